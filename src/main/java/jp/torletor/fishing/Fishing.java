package jp.torletor.fishing;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import java.io.FileDescriptor;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class Fishing extends Activity {
	static {
		System.loadLibrary("fishing");
	}

	public static Fishing fishing;
	public static Activity activity;
	public static Context m_context;

	//--------------------------------------------------
	//  BGM / SE
	//--------------------------------------------------
	public static MediaPlayer m_MediaPlayer;
	public static int m_BgmPlayNo;
	public static float m_soundVolune;
	public static boolean m_BgmResumePause;
	public static SoundPlayer m_sound;
	public static BgmPlayer m_bgmsound;
	public static SoundPool m_soundPool;
	public static int[] m_soundIds;
	public static int[] m_streamIds;
	public static boolean m_soundOffFlag;
	static final int[] SOUND_RES = {R.raw.se00, R.raw.se01, R.raw.se02, R.raw.se03};

	public static boolean resumeFlag;
	public static boolean m_isForceExit;
	public static boolean mPushBackKey;

	public static Handler editHandler;
	public static Handler AdHandler;
	public static boolean mIsInterstitial;
	public static boolean mIsInterstitialView;
	public static boolean adFlg;
	public static int adTim;
	public static int adTimMax = 60 * 15;
	public static int adType;
	public static boolean gameAdFlag;
	public static boolean adVisibleFlag;

	// Frame wait: one frame every SYNC_WAIT millis
	public static final long SYNC_WAIT = 16;
	public static long syncStart;
	public static long syncEnd;
	public static long syncWait;

	//--------------------------------------------------
	//  Loading
	//--------------------------------------------------
	public static int[] pixels2D;
	public static AssetFileDescriptor[] m_map_file_afd;
	static final int[] TEX2D_RES = {R.drawable.loading, R.drawable.tex00, R.drawable.tex01};
	static final int[] MAP_STM_RES = {R.raw.map10, R.raw.map20, R.raw.map30, R.raw.map40};
	static final int[] FISH_STM_RES = {R.raw.fish00, R.raw.fish01, R.raw.fish02};
	static final int[] MAP_TEX_RES = {R.drawable.maptex00, R.drawable.maptex01};
	static final int NUM_FONT_SIZE = 24;

	boolean m_Tex2DInit;
	boolean m_LoadingImageLoadFlag;
	boolean m_Tex2DLoadFlag;
	boolean[] loadFlag = new boolean[2];
	int m_Tex2DNo;
	GTSurfaceView m_GLView;

	//--------------------------------------------------
	//  Online
	//--------------------------------------------------
	// Sort and Point hold round * ROUNDOFFSET + score
	public static final int ROUNDOFFSET = 1000000;
	static final String NIFTY_DATA_FILE = "NiftyCloudData.dat";
	static NiftyCloudData niftyData;
	public static String profileObjectId;
	public static String localPlayerName;
	public static int reciveCount;
	public static int sendCount;
	public static String startDayString = "";
	public static String firstDayString = "";
	public static String lastDayString = "";
	public static String pointDayString = "";
	public static int courseDay;

	//--------------------------------------------------
	//  Purchase
	//--------------------------------------------------
	public static int purchaseId = -1;
	public static Object mHelper;
	public static String[] requestId = new String[19];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("testpas", "Fishing onCreate");
		fishing = this;
		activity = this;
		m_context = getApplicationContext();

		m_MediaPlayer = null;
		m_BgmPlayNo = 0;
		m_soundVolune = -1;
		m_BgmResumePause = false;
		resumeFlag = false;
		m_isForceExit = false;
		mPushBackKey = false;
		purchaseId = -1;

		m_soundPool = new SoundPool(SOUND_RES.length, AudioManager.STREAM_MUSIC, 0);
		m_soundIds = new int[SOUND_RES.length];
		m_streamIds = new int[SOUND_RES.length];
		for (int i = 0; i < SOUND_RES.length; i++) {
			m_soundIds[i] = m_soundPool.load(this, SOUND_RES[i], 1);
			m_streamIds[i] = -1;
		}
		m_sound = new SoundPlayer(this);
		m_bgmsound = new BgmPlayer(this);

		editHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		AdHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		niftyData = LoadNiftyCloudData();
		profileObjectId = niftyData.getProfileObjectId();
		localPlayerName = niftyData.getLocalPlayerName();

		m_Tex2DInit = true;
		m_Tex2DLoadFlag = true;
		m_GLView = new GTSurfaceView(this);
		setContentView(m_GLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_GLView.onPause();
		// The GL context goes with the surface: the next onSurfaceChanged rebuilds the textures
		resumeFlag = true;
		if (m_MediaPlayer != null && m_MediaPlayer.isPlaying()) {
			m_MediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_GLView.onResume();
		if (m_MediaPlayer != null && !m_BgmResumePause) {
			m_MediaPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_MediaPlayer != null) {
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
		m_soundPool.release();
		// Quit from the game menu ends the process too
		if (m_isForceExit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The core is told once; ClosePushBackView or SetPushBackKeyFlg opens it again
			if (!mPushBackKey) {
				mPushBackKey = true;
				ndkPushBackKey();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//--------------------------------------------------
	//  Texture / file loading
	//--------------------------------------------------
	// Copies the bitmap's pixels into pixels2D, the buffer handed to the core
	private int[] BitmapPixels(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		pixels2D = new int[width * height];
		bitmap.getPixels(pixels2D, 0, width, 0, 0, width, height);
		return pixels2D;
	}

	// Loads the next 2D texture: the loading image first, the number-font strip last.
	// Returns true once all are loaded.
	public boolean BitmapLoadTexture2D() {
		Bitmap bitmap = null;
		if (m_Tex2DNo < TEX2D_RES.length) {
			bitmap = BitmapFactory.decodeResource(getResources(), TEX2D_RES[m_Tex2DNo]);
		} else if (m_Tex2DNo == TEX2D_RES.length) {
			Font.setSize(NUM_FONT_SIZE);
			Font.setColor(0xffffffff);
			bitmap = Font.getNumFontBitmap(Font.NUM_FONT_WIDRH * Font.NUM_FONT_NUM);
			Font.ndkSetBitmapWidth(bitmap.getWidth());
			Font.ndkSetBitmapHeight(bitmap.getHeight());
		}
		if (bitmap != null) {
			Tex2DLoader(m_Tex2DNo, bitmap.getWidth(), bitmap.getHeight(), BitmapPixels(bitmap));
			bitmap.recycle();
			m_Tex2DNo++;
		}
		return m_Tex2DNo > TEX2D_RES.length;
	}

	public void LoadDivideFile() {
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.divide);
		ndkDivideFile(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	public void LoadMapStmFile() {
		m_map_file_afd = new AssetFileDescriptor[MAP_STM_RES.length];
		for (int i = 0; i < MAP_STM_RES.length; i++) {
			m_map_file_afd[i] = getResources().openRawResourceFd(MAP_STM_RES[i]);
			ndkMapStmFile(i, m_map_file_afd[i].getFileDescriptor(), m_map_file_afd[i].getStartOffset(), m_map_file_afd[i].getLength());
			ndkMapStmFileMax(i, MAP_STM_RES.length);
		}
	}

	public void BitmapLoadTextureMap() {
		vMapTexLoad(0);
	}

	public void vMapTexLoad(int aNo) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MAP_TEX_RES[aNo]);
		TexMapLoader(aNo, bitmap.getWidth(), bitmap.getHeight(), BitmapPixels(bitmap));
		bitmap.recycle();
	}

	public void BitmapLoadLure(int aSlot) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lure);
		TexLureLoader(aSlot, bitmap.getWidth(), bitmap.getHeight(), BitmapPixels(bitmap));
		bitmap.recycle();
		loadFlag[aSlot] = true;
	}

	public void VibrationActive(long tiemMs) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(tiemMs);
	}

	//--------------------------------------------------
	//  Online
	//--------------------------------------------------
	// Whole days from earlier to later; negative when later comes first
	static int differenceDays(Date later, Date earlier) {
		return (int) Math.floorDiv(later.getTime() - earlier.getTime(), 24 * 60 * 60 * 1000L);
	}

	static int differenceMinutes(Date later, Date earlier) {
		return (int) Math.floorDiv(later.getTime() - earlier.getTime(), 60 * 1000L);
	}

	static NiftyCloudData LoadNiftyCloudData() {
		try (ObjectInputStream in = new ObjectInputStream(m_context.openFileInput(NIFTY_DATA_FILE))) {
			return (NiftyCloudData) in.readObject();
		} catch (Exception e) {
			return new NiftyCloudData();
		}
	}

	static void SaveNiftyCloudData() {
		try (ObjectOutputStream out = new ObjectOutputStream(m_context.openFileOutput(NIFTY_DATA_FILE, Context.MODE_PRIVATE))) {
			out.writeObject(niftyData);
		} catch (Exception e) {
			Log.d("testnifty", "NiftyCloudData save failed." + e);
		}
	}

	public static void GetNiftyTime() {}
	public static void GetEventManagerData() {}
	public static void GetEventData(int eventNum) {}
	public static void GetEventOwnData(int eventNum) {}
	public static void GetEventRankingData(int eventNum) {}
	public static void SetEventData(int eventNum, int team, int fish_num, int rank_point, String user_id) {}
	public static void SetEventErrorData(int eventNum, int team, int fish_num, int rank_point, int trophy, String user_id) {}
	public static void SetEventFishData(int eventNum, int team, int fish_point, String user_id) {}
	public static void GetEventOwnRank(int eventNum, int team) {}
	public static void GetEventOwnNowRank(int eventNum, int team, int point) {}
	public static void SetEventPrizeFlg(int eventNum) {}
	public static void GetOverallData(int eventNum) {}
	public static void GetEventOverallOwnData(int eventNum) {}
	public static void SetOverallData(int eventNum, int team, int rank_point, String user_id) {}
	public static void GetOverallOwnRank(int eventNum) {}
	public static void SetProfileData(String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event) {}
	public static void SetProfileErrorData(String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event) {}
	public static void GetProfileData(String object_id) {}
	public static void GetProfileOwnData() {}
	public static void SetRankingPointData(String user_id) {}
	public static void SetRankingPointErrorData(String user_id) {}
	public static void GetRankingPointData(int ranking_point) {}
	public static void GetRankingTorophyData(int trophy) {}
	public static void GetRankingPointDataFromID(int ranking_point, String object_id) {}
	public static void GetRankingPointOwnRank(int ranking_point) {}
	public static void GetRankingTorophyOwnRank(int trophy) {}
	public static void GetRankingPointOwnData(int ranking_point) {}
	public static void GetRankingTorophyOwnData(int trophy) {}
	public static void EventGetAllPrizeFlg() {}

	//--------------------------------------------------
	//  Google Play Games / Purchase / Ads
	//--------------------------------------------------
	public static void beginLogin() {}
	public static void beginLogout() {}
	public static void beginAchievement() {}
	public static void beginAllLeaderboard() {}
	public static void beginLeaderboard(int id) {}
	public static void ReportAchievement(int id) {}
	public static void incrementAchievement(int id, int increment) {}
	public static void ReportScore(int id, int score) {}
	public static void StartPurchase(String productId) {}
	public static void ChallengeAdStart() {}
	public static void ChallengeAdEnd() {}
	public static void AdsMovieCanShowCheck() {}

	//--------------------------------------------------
	//  Native
	//--------------------------------------------------
	public native void ndkLureTexureLoad();
	public native boolean ndkGetIsSound();
	public static native void ndkPushBackKey();
	public static native int ndkGetIsFlag();
	public static native void ndkSetIsFlag(int aFlag);
	public static native int ndkGetTimeData(int aIndex);
	public static native void ndkSetTimeData(int year, int month, int day, int hour, int minute, int second);
	public static native void ndkSetEndPushOpen();

	public static native void Tex2DLoader(int aNo, int aWidth, int aHeight, int[] pix);
	public static native void TexMapLoader(int aNo, int aWidth, int aHeight, int[] pix);
	public static native void TexLureLoader(int aSlot, int aWidth, int aHeight, int[] pix);
	public static native int ndkDivideFile(FileDescriptor fd, long offset, long length);
	public static native int ndkMapStmFile(int file_no, FileDescriptor fd, long offset, long length);
	public static native int ndkMapStmFileMax(int file_no, int length);

	public static native void ndkAddEventLoadCount(int aCount);
	public static native void ndkAddEventAsyncLoadCount(int aCount);
	public static native void ndkFirstSetPlayerEventProfileID(String objectId);
	public static native void ndkSetEventConnectErrorFlg(boolean flg);
	public static native void ndkSetEventServerConectFlg(boolean flg);
	public static native void ndkSetEventAggregateFlg(boolean flg);
	public static native void ndkSetEventServerVersion(int version);
	public static native void ndkSetEventStateType(int state);
	public static native void ndkSetLastDay(int day);
	public static native void ndkSetEventMinCourseDay(int day);
	public static native void ndkSetEventPointDay(int day);
	public static native void ndkSetEventCourseDay(int day);
	public static native void ndkSetEventRemainingTime(int time);
	public static native void ndkSetPrizeFlg(boolean flg);
	public static native void ndkSetPlayerRank(int rank);
	public static native void ndkSetPlayerRankToIndex(int index, int rank);
	public static native void ndkSetOverallPlayerRank(int rank);
	public static native void ndkSetTotalPlayerRank(int rank);
	public static native void ndkSetTotalPlayerScore(int score);
	public static native void ndkSetTotalRankingData(int rank, String name, int point, String objectId);
}
