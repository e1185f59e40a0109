/*
 * Drives the game's OpenGL frame loop and connects the native engine with the Android side. Most
 * public methods pass their arguments unchanged to static methods on Fishing. onDrawFrame has two
 * phases. While Fishing's m_Tex2DInit is set, it loads textures over several frames and draws the
 * loading screen. After that, each frame runs the native frame and reads the request bitmask from
 * ndkLureLoad00. It then acts on ads, sound, stored times, lure and map textures and the Google
 * Play queue, and sleeps to keep a fixed frame time. Shared state lives in static fields of
 * Fishing and of this class, so all of it is effectively global.
 */
package jp.torletor.fishing;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileDescriptor;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GTRenderer implements GLSurfaceView.Renderer {
	/**
	 * Pixel buffer for the most recent font texture; Texture2DLoadFont2 reallocates it on every
	 * call and passes it to Tex2DLoader2.
	 */
	static int[] pixels;

	public static String playerNameBuf="";
	public static boolean NowInputFlg=false;

	/**
	 * Last banner visibility chosen by a native ad request; onDrawFrame re-applies it on every
	 * game frame and again whenever the ad cycle wraps.
	 */
	static boolean up_down_flg=true;
	/**
	 * Set true by the first loading frame and by request 0x40, false by request 0x20; nothing here
	 * reads it.
	 */
	static boolean ad_left_flg=false;

    /**
     * Used to turn a millisecond gap into whole days by integer division, so any gap shorter than
     * a full day yields 0.
     */
    final static int MILLIS_OF_DAY = 60*60*24*1000;	// 86400000(millis)

	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs every time the GL context is created, not only once per process.
		JNIInit();
    }
     
	@Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		// Rebuild textures after a resume
		if(Fishing.resumeFlag){
			// The flag is cleared before the rebuild so the three native texture calls run once
			// per resume; they keep this order: loader rebuild, delete, then rebuild.
			Fishing.resumeFlag=false;
			TexLoaderRebuild();
			Tex2DDelete();
			Tex2DRebuild();
		}
    }

//////Google Analytics//////
	public void GoogleAnalyticsPage(String page){
		Log.d("testpas", "GTRenderer : GoogleAnalyticsPage page " + page);

		// The cast throws ClassCastException if the application object is not an AnalyticsApp.
		AnalyticsApp app = (AnalyticsApp) Fishing.fishing.getApplication();
		Tracker t = app.getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setPage(page);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void GoogleAnalyticsEvent(String category, String action){
		// Every event sent from here carries the fixed label "button", whatever the category and
		// action.
		Log.d("testpas", "GTRenderer : GoogleAnalyticsEvent category " + category + " action " + action);

		AnalyticsApp app = (AnalyticsApp) Fishing.fishing.getApplication();
		Tracker t = app.getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel("button").build());
	}

	////////////////////////
	public void GetNiftyTime(){
		// This and the following methods up to GetRankingTorophyOwnData forward their arguments
		// unchanged to the Fishing method of the same name; the only exceptions are the two
		// own-rank wrappers.
		Fishing.GetNiftyTime();
	}
	public void GetEventManagerData(){
		Fishing.GetEventManagerData();
	}
	public void GetEventData(int eventNum){
		Fishing.GetEventData(eventNum);
	}
	public void GetEventOwnData(int eventNum){
		Fishing.GetEventOwnData(eventNum);
	}
	public void GetEventRankingData(int eventNum){
		Fishing.GetEventRankingData(eventNum);
	}
	public void SetEventData(int eventNum,int team,int fish_num,int rank_point,String user_id){
		Fishing.SetEventData(eventNum,team,fish_num,rank_point,user_id);
	}
	public void SetEventErrorData(int eventNum,int team,int fish_num,int rank_point,int trophy,String user_id){
		Fishing.SetEventErrorData(eventNum,team,fish_num,rank_point,trophy, user_id);
	}
	public void SetEventFishData(int eventNum,int team,int fish_point,String user_id){
		Fishing.SetEventFishData(eventNum,team,fish_point,user_id);
	}
	public void GetEventOwnRank(int eventNum){
		// Passes -1 as the team, while GetEventOwnRankSub passes a real team to the same Fishing
		// method.
		Fishing.GetEventOwnRank(eventNum,-1);
	}
	public void GetEventOwnRankSub(int eventNum,int team){
		Fishing.GetEventOwnRank(eventNum,team);
	}
	public void GetEventOwnNowRank(int eventNum,int team,int point){
		Fishing.GetEventOwnNowRank(eventNum,team,point);
	}
	public void SetEventPrizeFlg(int eventNum){
		Fishing.SetEventPrizeFlg(eventNum);
	}
	public void GetOverallData(int eventNum){
		Fishing.GetOverallData(eventNum);
	}
	public void GetEventOverallOwnData(int eventNum){
		Fishing.GetEventOverallOwnData(eventNum);
	}
	public void SetOverallData(int eventNum,int team,int rank_point,String user_id){
		Fishing.SetOverallData(eventNum,team,rank_point,user_id);
	}
	public void GetOverallOwnRank(int eventNum){
		Fishing.GetOverallOwnRank(eventNum);
	}
	/////////////////////////////////////////
	public void SetProfileData(String name,int prof_list,int ranking_point,int authentication,int ban_flg,int now_event){
		Fishing.SetProfileData(name,prof_list,ranking_point,authentication,ban_flg,now_event);
	}
	public void SetProfileErrorData(String name,int prof_list,int ranking_point,int authentication,int ban_flg,int now_event){
		Fishing.SetProfileErrorData(name,prof_list,ranking_point,authentication,ban_flg,now_event);
	}
	public void GetProfileData(String object_id){
		Fishing.GetProfileData(object_id);
	}
	public void GetProfileOwnData(){
		Fishing.GetProfileOwnData();
	}
	public void SetRankingPointData(String user_id){
		Fishing.SetRankingPointData(user_id);
	}
	public void SetRankingPointErrorData(String user_id){
		Fishing.SetRankingPointErrorData(user_id);
	}
	public void GetRankingPointData(int ranking_point){
		Fishing.GetRankingPointData(ranking_point);
	}
	public void GetRankingTorophyData(int trophy){
		Fishing.GetRankingTorophyData(trophy);
	}
	public void GetRankingPointDataFromID(int ranking_point,String object_id){
		Fishing.GetRankingPointDataFromID(ranking_point,object_id);
	}
	public void GetRankingPointOwnRank(int ranking_point){
		Fishing.GetRankingPointOwnRank(ranking_point);
	}
	public void GetRankingTorophyOwnRank(int trophy){
		Fishing.GetRankingTorophyOwnRank(trophy);
	}

	public void GetRankingPointOwnData(int ranking_point){
		Fishing.GetRankingPointOwnData(ranking_point);
	}
	public void GetRankingTorophyOwnData(int trophy){
		Fishing.GetRankingTorophyOwnData(trophy);
	}

	////////////////////
	public void EventGetAllPrizeFlg(){
		Fishing.EventGetAllPrizeFlg();
	}
	public void ChallengeAdStart(){
		Fishing.ChallengeAdStart();
	}
	public void ChallengeAdEnd(){
		Fishing.ChallengeAdEnd();
	}

	public void AdsMovieCanShowCheck(){
		Fishing.AdsMovieCanShowCheck();
	}

	public void PushQuitGame(){
		Log.d("testpas", "-----PushQuitGame");
		// The force-exit flag is set before finish() so it is already true when the activity's
		// shutdown callbacks run.
		Fishing.m_isForceExit=true;

		Fishing.activity.finish();
	}

	public void SetPushBackKeyFlg(boolean flg){
		Log.d("testpas", "-----ClosePushBackView");
		// Unlike ClosePushBackView, this can set the back-key flag either way; both log the same
		// tag text.
		Fishing.mPushBackKey=flg;
	}

	public void ClosePushBackView(){
		Log.d("testpas", "-----ClosePushBackView");
		Fishing.mPushBackKey=false;
	}
	
	public void setPlayerNameBuf(String name){
		Log.d("testpas", "-----setPlayerNameBuf name " + name);
		playerNameBuf=name;
	}

	// Asks the edit handler to open (true) or close (false) the name input
	public void setPlayerName(boolean flg){
		Log.d("testpas", "-----setPlayerName flg " + flg);
		if(flg){
			// A fresh Message is built for each send because a Message instance cannot be queued
			// twice; the handler reads key "edit" as 1 to open or 0 to close.
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("edit",1);
			msg.setData(bundle);
			Fishing.editHandler.sendMessage(msg);
		}else{
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("edit",0);
			msg.setData(bundle);
			Fishing.editHandler.sendMessage(msg);
		}
	}

	@Override
    public void onDrawFrame(GL10 gl) {
		Fishing activity=(Fishing)Fishing.activity;
		
		// Loading phase: stays here every frame until the final texture load reports completion
		// below.
		if(activity.m_Tex2DInit == true){//TEXTURE2D INIT
			// The first loading frame loads one 2D texture, draws the loading screen and shows the
			// banner; the flag makes this branch run once.
			if(activity.m_LoadingImageLoadFlag == false){
				activity.m_LoadingImageLoadFlag = true;
				activity.BitmapLoadTexture2D();
				
				JNILoading();
				Fishing.adFlg=true;
				ad_left_flg=true;
				SetAdmob(true);
			}else{
				JNILoading();


				// Every frame in this state reloads the divide, map stream and map texture data,
				// then makes thirty BitmapLoadTexture2D calls; only the result of the last call is
				// checked.
				if(activity.m_Tex2DLoadFlag == true){//MAP LOADING
					activity.LoadDivideFile();
					activity.LoadMapStmFile();
					activity.BitmapLoadTextureMap();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();

					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();

					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();

					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();

					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();

					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();

					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();
					activity.BitmapLoadTexture2D();


					// Last texture loaded: loading is finished
					if (activity.BitmapLoadTexture2D() == true) {
						Fishing.pixels2D = null;

						activity.m_Tex2DLoadFlag = false;

						activity.m_Tex2DInit = false;

						ndkSetIsLoading(1);
					}
				}
			}
			
			// Hands the stored profile id to native code on every loading frame once it is
			// non-empty.
			if(Fishing.profileObjectId != null && !Fishing.profileObjectId.equals("")){
				Fishing.ndkFirstSetPlayerEventProfileID(Fishing.profileObjectId);
			}
		}else{
			// Only the ndkLureLoad00 result read just before the flag checks is used; the return
			// values of the earlier calls are discarded.
			ndkLureLoad00();

			SetAdmob(up_down_flg);

			ndkLureLoad00();

			// Nothing else runs this frame while a purchase is being started
			if(!startPurchase()){
				JNITest();

				ndkLureLoad00();

				// Multi-touch events are cleared after the native frame has consumed them.
				ClearMultiMotionEvent();

				// ret00 is a bitmask of native requests; each bit is tested on its own, so several
				// requests can be handled in the same frame.
				int ret00 = ndkLureLoad00();

				int ret01 = ndkLureLoad01();

				// Requests raised by the native side
				if(ret00>=1){
					if((ret00 & 0x00000002)>=1){
						// Clears only bit 0x2 of the native flag word, so other pending bits
						// survive. For example, 0x0A becomes 0x08. The other handlers reset the
						// whole word to 0, but every branch still runs because ret00 was read
						// beforehand.
						Fishing.ndkSetIsFlag(Fishing.ndkGetIsFlag()&0x7FFFFFFD);
						activity.loadFlag[0] = false;
						activity.BitmapLoadLure(0);
						activity.ndkLureTexureLoad();
					}
					// Sound on/off
					if((ret00 & 0x00000008)>=1){
						Fishing.ndkSetIsFlag(0);
						// A true native sound setting maps to sound off.
						boolean flag = activity.ndkGetIsSound();

						if(flag == false){
							Fishing.m_soundOffFlag=false;
						}else{
							Fishing.m_soundOffFlag=true;
						}

						// Volume is applied to the player only while music is playing: off sets it
						// to 0, and on stores 0.5 but sets the player to full volume 1.0.
						// Otherwise the level is only stored for later use.
						if (Fishing.m_MediaPlayer != null && Fishing.m_MediaPlayer.isPlaying()) {
							if(Fishing.m_soundOffFlag==true){
								Fishing.m_soundVolune = 0.0f;
								Fishing.m_MediaPlayer
										.setVolume(Fishing.m_soundVolune, Fishing.m_soundVolune);
							}else{
								Fishing.m_soundVolune = 0.5f;
								Fishing.m_MediaPlayer.setVolume(1.0f, 1.0f);
							}
						}else{
							if(Fishing.m_soundOffFlag==true){
								Fishing.m_soundVolune=0.0f;
							}else{
								Fishing.m_soundVolune=0.5f;
							}
						}
					}

					// Reopen push once a day has passed since the stored time
					if((ret00 & 0x00001000)>=1){
						Fishing.ndkSetIsFlag(0);

						// Both calendars start at the current instant; calendarPast's date and
						// time fields are then overwritten with the stored values.
						Calendar calendarNow = Calendar.getInstance();
						Calendar calendarPast = Calendar.getInstance();
						int now_year=calendarNow.get(Calendar.YEAR);
						int now_month=calendarNow.get(Calendar.MONTH)+1;
						int now_day=calendarNow.get(Calendar.DAY_OF_MONTH);
						int now_hour=calendarNow.get(Calendar.HOUR_OF_DAY);
						int now_minute=calendarNow.get(Calendar.MINUTE);
						int now_second=calendarNow.get(Calendar.SECOND);

						// Calendar.MONTH is zero-based and both months here are one-based (the
						// stored time from ndkSetTimeData also uses month+1), so both are set back
						// with month-1 before they are subtracted.
						calendarNow.set(now_year,now_month-1,now_day,now_hour,now_minute,now_second);

						int year=Fishing.ndkGetTimeData(0);
						int month=Fishing.ndkGetTimeData(1);
						int day=Fishing.ndkGetTimeData(2);
						int hour=Fishing.ndkGetTimeData(3);
						int minute=Fishing.ndkGetTimeData(4);
						int second=Fishing.ndkGetTimeData(5);

						calendarPast.set(year,month-1,day,hour,minute,second);
						// Stored time 10:00:00 and now 09:59:59 on the next day gives 86399000 /
						// 86400000 = 0, so push stays closed; one second later it gives 1.
						long pastDays=(calendarNow.getTimeInMillis() - calendarPast.getTimeInMillis()) / MILLIS_OF_DAY;

						Log.d("testpas","NDK_FLG_CHECK_PUSH_LIMIT pastDays:"+pastDays);
						// A clock set back before the stored time makes pastDays negative, so push
						// is not reopened.
						if(pastDays>=1){
							Fishing.ndkSetEndPushOpen();
						}
					}
					// Store the current time on the native side
					if((ret00 & 0x00002000)>=1){
						Fishing.ndkSetIsFlag(0);
						Calendar calendarNow = Calendar.getInstance();
						int year=calendarNow.get(Calendar.YEAR);
						// Stored one-based, which matches the month-1 applied when it is read back
						// above.
						int month=calendarNow.get(Calendar.MONTH)+1;
						int day=calendarNow.get(Calendar.DAY_OF_MONTH);
						int hour=calendarNow.get(Calendar.HOUR_OF_DAY);
						int minute=calendarNow.get(Calendar.MINUTE);
						int second=calendarNow.get(Calendar.SECOND);
						Fishing.ndkSetTimeData(year,month,day,hour,minute,second);
					}
					// Requests 0x200, 0x800 and 0x400 are only acknowledged by resetting the
					// native flag word.
					if((ret00 & 0x00000200)>=1){
						Fishing.ndkSetIsFlag(0);
					}
					if((ret00 & 0x00000800)>=1){
						Fishing.ndkSetIsFlag(0);
					}

					//admob_banner
					if((ret00 & 0x00000010)>=1){
						// 0x10 hides the banner, 0x20 and 0x40 show it with a different
						// ad_left_flg, and 0x100 hides it and clears adFlg. Each updates
						// up_down_flg so the per-frame SetAdmob call repeats the choice.
						Fishing.ndkSetIsFlag(0);
						Fishing.adFlg=true;
						SetAdmob(false);
						up_down_flg=false;
					}
					if((ret00 & 0x00000020)>=1){
						Fishing.ndkSetIsFlag(0);
						Fishing.adFlg=true;
						ad_left_flg=false;
						SetAdmob(true);
						up_down_flg=true;
					}
					if((ret00 & 0x00000040)>=1){
						Fishing.ndkSetIsFlag(0);
						Fishing.adFlg=true;
						ad_left_flg=true;
						SetAdmob(true);
						up_down_flg=true;
					}
					if((ret00 & 0x00000100)>=1){
						Fishing.ndkSetIsFlag(0);
						Fishing.adFlg=false;
						SetAdmob(false);
						up_down_flg=false;
					}

					if((ret00 & 0x00000400)>=1){
						Fishing.ndkSetIsFlag(0);
					}

					// Interstitial ad request
					if((ret00 & 0x00004000)>=1){
						Fishing.ndkSetIsFlag(0);
						Message msg=new Message();
						Bundle bundle=new Bundle();
						// The ad handler receives key "interstitial" with value 2.
						bundle.putInt("interstitial",2);
						msg.setData(bundle);
						Fishing.AdHandler.sendMessage(msg);
					}
				}


				// A result of 2 from ndkLureLoad01 reloads the lure 1 texture; only otherwise is
				// the map load state checked.
				if(ret01==2){
					activity.loadFlag[1] = false;
					activity.BitmapLoadLure(1);
				}else{
					int iNo=iMapLoadNoGet();
					// State 1 loads map texture 1 and then sets state 2, so the load runs once.
					if(iNo== 1) {
						System.out.println("vMapTexLoad ((Fishing) Fishing.activity).vMapTexLoad(1);");
						activity.vMapTexLoad(1);
						vMapLoadNoSet(2);
					}
				}

				// Switch the ad type at a fixed frame interval
				Fishing.adTim++;
				if(Fishing.adTim>=Fishing.adTimMax){
					Fishing.adTim=0;

					Fishing.adType++;
					if(Fishing.adType>=2){
						Fishing.adType=0;
					}

					if(Fishing.adType==0){

						Fishing.adTimMax=60*15;
					}else{


						Fishing.adTimMax=60*15;
					}

					// The banner is re-applied on a cycle wrap only while in-game ads are enabled.
					if(Fishing.gameAdFlag){
						SetAdmob(up_down_flg);
					}
				}

				// Google Play requests and sound are processed every game frame, after the native
				// frame has run.
				GooglePlayManagerMain();
				SoundMain();

				Fishing.syncEnd = System.currentTimeMillis();

				if(!Fishing.mIsInterstitial){
					Fishing.mIsInterstitialView=false;
				}

				// Re-syncs the banner whenever the wanted in-game state differs from the recorded
				// visible state.
				if(Fishing.gameAdFlag!=Fishing.adVisibleFlag){
					SetAdmob(Fishing.gameAdFlag);
				}
				// Frame rate limiting
				Fishing.syncWait = Fishing.SYNC_WAIT - (Fishing.syncEnd - Fishing.syncStart);
				if (Fishing.syncWait < 0)
					Fishing.syncWait = 0;
				else
					try { Thread.sleep(Fishing.syncWait); } catch (Exception e) {}
				// The next frame is timed from the planned wake time rather than from a fresh
				// clock reading.
				Fishing.syncStart = Fishing.syncEnd + Fishing.syncWait;
			}
		}

	}
	
    public void SoundMain() {
    	// Effect sound is ticked every frame; background music is ticked only once it exists.
    	Fishing.m_sound.main();
    	if(Fishing.m_bgmsound != null){
    		Fishing.m_bgmsound.main();
    	}
    }    
	
////////////Vibration////////////////////
	public void VibrationActive(long tiemMs){
		// Passes the duration in milliseconds to the activity.
		Log.d("testpas", "VibrationActive" + tiemMs);
		((Fishing)Fishing.activity).VibrationActive(tiemMs);
	}

	////////////// Admob /////////////////////
	// Does nothing
	public static void SetAdmob(boolean aFlag) {
	}
	
	/**
	 * ndkLureLoad00 returns the request bitmask read above; ndkLureLoad01 returns 2 when the lure
	 * 1 texture should be reloaded.
	 */
	public native int ndkLureLoad00();
	public native int ndkLureLoad01();
	public native int ndkSetIsLoading(int aIsFlag);

	public native void JNIInit();
	public native void JNITest();
	public native void JNILoading();
	public native void ClearMotionEvent();
	public native void ClearMultiMotionEvent();
	public native int  getPurchaseId();	

//stm load
	public void LoadStmMap(int aMapNo){
		// Map numbers 0, 1 and 2 select their own raw resources, and any other value selects the
		// fourth.
		Fishing.m_map_file_afd=new AssetFileDescriptor[1];
		if(aMapNo==0){
			Fishing.m_map_file_afd[0] = Fishing.activity.getResources().openRawResourceFd(R.raw.map10);
		}else if(aMapNo==1) {
			Fishing.m_map_file_afd[0] = Fishing.activity.getResources().openRawResourceFd(R.raw.map20);
		}else if(aMapNo==2) {
			Fishing.m_map_file_afd[0] = Fishing.activity.getResources().openRawResourceFd(R.raw.map30);
		}else{
			Fishing.m_map_file_afd[0] = Fishing.activity.getResources().openRawResourceFd(R.raw.map40);
		}

		for (int i = 0; i < 1; i++) {
			if (Fishing.m_map_file_afd[i] != null) {
				FileDescriptor file = Fishing.m_map_file_afd[i].getFileDescriptor();
				// Offset and length are cast to int before being widened back to long for the
				// native call.
				int         offset  = (int)Fishing.m_map_file_afd[i].getStartOffset();
				int         length  = (int)Fishing.m_map_file_afd[i].getLength();

				ndkMapStmFile2(i, file, offset, length);
				ndkMapStmFileMax2(i, 1);
			}
		}

		for (int i = 0; i < 1; i++) {
			// The descriptor reference is dropped once native code has received the file, offset
			// and length.
			Fishing.m_map_file_afd[i] = null;
		}
	}
	
	public void LoadStmFish(int aFishNo){
		// aFishNo indexes FISH_STM_RES directly, so a value outside the array throws
		// ArrayIndexOutOfBoundsException.
		AssetFileDescriptor afd = Fishing.activity.getResources().openRawResourceFd(Fishing.FISH_STM_RES[aFishNo]);
		ndkFishStmFile(0, afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ndkFishStmFileMax(0, 1);
	}

	public void Texture2DLoadFont2(String aStr,int aWidth,int aTexWidth,int aColor,int aId){
		Log.d("testpas", "Texture2DLoadFont2 : [" + aStr + "] " + aWidth + " / " + aTexWidth + " / " + aColor + " Start!!!");
		int width;
		int height;
		int str_max= Integer.MAX_VALUE;
		int enterPos;
		Bitmap baseMap;
		int start=0;
		// The line count starts at 1 and adds one per newline. For example, "ab\ncd\n" gives 3,
		// because a trailing newline counts as a line.
		int enterCnt=1;
		// Count the lines
		while(str_max!=0){
			enterPos=aStr.substring(start).indexOf("\n");
			if(enterPos==-1){
				str_max=0;
			}else{
				start+=enterPos+1;
				enterCnt++;
			}
		}

		Log.d("testpas", "font size " + aWidth + " color " + aColor);
		// Font size and colour must be set before the height is sent to native code and before the
		// bitmap is built from the text and line count.
		Font.setSize(aWidth);
		Font.setColor(aColor);
		Font.ndkSetHeight((int)Font.getHeight());
		baseMap = Font.getBitmap(aStr,aTexWidth,enterCnt);
		width = baseMap.getWidth();
		height = baseMap.getHeight();
		// The buffer is sized for the whole bitmap, but at most 1024 by 1024 pixels are copied
		// into it.
		pixels = new int[width * height];
		Log.d("testpas", "bitmap width " + width + " hetght " + height);
		int maxWidth=1024;
		int maxHeight=1024;

		// A 1500x40 bitmap is copied as its left 1024x40 part; the stride equals the clamped
		// width, so the copied rows are packed tightly.
		if(width>=maxWidth){
			width=maxWidth;
		}
		if(height>=maxHeight){
			height=maxHeight;
		}
		baseMap.getPixels(pixels, 0, width, 0, 0, width, height);
		System.out.println("tex 2d loader2 ");
		// The copied pixels are ARGB ints as returned by Bitmap.getPixels.
		Tex2DLoader2(aId,width,height,pixels);
		if(baseMap!=null){
			boolean flg=true;
			// Retries recycle every 100 ms until the bitmap reports it has been recycled.
			while(flg){
				baseMap.recycle();
				if(baseMap.isRecycled()){
					break;
				}
				try { Thread.sleep(100); } catch (Exception e) {}
			}
		}
		// Each font texture adds a fixed 100 ms pause on the GL thread.
		try { Thread.sleep(100); } catch (Exception e) {}
		Log.d("testpas", "Texture2DLoadFont : [" + aStr + "] " + aWidth + " / " + aTexWidth + " / " + aColor + " End!!!");
	}

	// Forwards queued Google Play requests from the native side
	private void GooglePlayManagerMain(){
		int data_array_size = ndkGooglePlayManagerGetSendDataArraySize();
		if(data_array_size > 0){
			// Each queued entry is checked against the request kinds in a fixed order, and the
			// first match wins. An ID and a parameter are read only for kinds that need them.
			for(int i = 0; i < data_array_size; i++){
				if(ndkGooglePlayManagerIsSendDataBeginLogin(i) != 0){
					Fishing.beginLogin();
				}else if(ndkGooglePlayManagerIsSendDataBeginLogout(i) != 0){
					Fishing.beginLogout();
				}else if(ndkGooglePlayManagerIsSendDataBeginAchievement(i) != 0){
					Fishing.beginAchievement();
				}else if(ndkGooglePlayManagerIsSendDataBeginAllLeaderboard(i) != 0){
					Fishing.beginAllLeaderboard();
				}else if(ndkGooglePlayManagerIsSendDataBeginLeaderboard(i) != 0){
					int leaderboard_id = ndkGooglePlayManagerGetSendDataID(i);
					Fishing.beginLeaderboard(leaderboard_id);
				}else if(ndkGooglePlayManagerIsSendDataReportAchievement(i) != 0){
					int send_data_id = ndkGooglePlayManagerGetSendDataID(i);
					Fishing.ReportAchievement(send_data_id);
				}else if(ndkGooglePlayManagerIsSendDataIncrementAchievement(i) != 0){
					int send_data_id = ndkGooglePlayManagerGetSendDataID(i);
					int increment = ndkGooglePlayManagerGetSendDataParam(i);
					Fishing.incrementAchievement(send_data_id, increment);
				}else if(ndkGooglePlayManagerIsSendDataReportScore(i) != 0){
					int send_data_id = ndkGooglePlayManagerGetSendDataID(i);
					int score = ndkGooglePlayManagerGetSendDataParam(i);
					Fishing.ReportScore(send_data_id, score);
				}
			}
			// The native queue is cleared after every entry has been forwarded, and only when it
			// was non-empty.
			ndkGooglePlayManagerSendDataArrayClear();
		}
	}

	//////////////Purchase//////////////////////
	private void setPurchaseId(){
		// Copies the purchase choice from native code into Fishing.purchaseId.
		int ChoiceId=getPurchaseId();
		Fishing.purchaseId=ChoiceId;
	}

	// Starts the requested purchase once billing is set up
	private boolean startPurchase(){
		boolean flg=false;

		// Both 19 and -1 mean no purchase, and any other id indexes Fishing.requestId. This method
		// does not change purchaseId, so game work is skipped on every frame until another part of
		// the program resets it.
		if(Fishing.purchaseId!=19){
			if( Fishing.mHelper!=null){
				if( Fishing.purchaseId!=19 && Fishing.purchaseId!=-1 ){
					int lure_no=Fishing.purchaseId;
					Fishing.StartPurchase(Fishing.requestId[lure_no]);
					flg=true;
				}
			}
		}
		return flg;
	}

	////////////// vMap/////////////////////
	public static native void 	vMapLoadNoSet(int aMapNo);
	public static native int iMapLoadNoGet();

	///////////// ndkGooglePlayManager	////////////
	public static native int ndkGooglePlayManagerGetSendDataArraySize();
	public static native int ndkGooglePlayManagerIsSendDataBeginLogin(int index);
	public static native int ndkGooglePlayManagerIsSendDataBeginLogout(int index);
	public static native int ndkGooglePlayManagerGetSendDataID(int index);
	public static native int ndkGooglePlayManagerIsSendDataBeginAchievement(int index);
	public static native int ndkGooglePlayManagerIsSendDataBeginAllLeaderboard(int index);
	public static native int ndkGooglePlayManagerIsSendDataBeginLeaderboard(int index);
	public static native int ndkGooglePlayManagerIsSendDataReportAchievement(int index);
	public static native int ndkGooglePlayManagerIsSendDataIncrementAchievement(int index);
	public static native int ndkGooglePlayManagerIsSendDataReportScore(int index);
	public static native int ndkGooglePlayManagerGetSendDataParam(int index);
	public static native void ndkGooglePlayManagerSendDataArrayClear();

	/**
	 * Used in onSurfaceChanged to rebuild textures after a resume.
	 */
	public native void Tex2DRebuild();
	public native void Tex2DDelete();
	public native void TexLoaderRebuild();

	/**
	 * Receive map stream data as a file descriptor with its offset and length, plus the number of
	 * files.
	 */
	public static native int ndkMapStmFile2(int file_no,FileDescriptor fd,long offset,long length);
	public static native int ndkMapStmFileMax2(int file_no,int length);

	public static native int ndkFishStmFile(int file_no,FileDescriptor fd,long offset,long length);
	public static native int ndkFishStmFileMax(int file_no,int length);

	/**
	 * Uploads a width by height block of ARGB pixels under texture id aNo.
	 */
	public static native void Tex2DLoader2(int aNo,int aWidth,int aHeight,int[] pix);
}
