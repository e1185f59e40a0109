/*
 * Hosts the native fishing game on an OpenGL surface and is the Java side that the native core
 * calls for sound, textures, raw files, vibration, ads, purchases, Play Games and the online
 * rankings. onCreate fills the static fields that the static methods rely on, so it must run
 * before any of them: the activity, sound pool, handlers, ad objects, game client, billing helper
 * and the locally saved cloud ids. Each online call builds an NCMB query or row and raises the
 * core's load count before the request. The reply lowers the count again and pushes results back
 * through native setters. Scores are packed with the round number in the upper digits, so one
 * class holds every round and queries filter to the current one. The ids of the player's own rows
 * live in NiftyCloudData, which is written to a private file after a first save.
 */
package jp.torletor.fishing;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.games.GamesClient;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;
import com.nifty.cloud.mb.SaveCallback;

import java.io.FileDescriptor;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public class Fishing extends Activity {
	static {
		// Runs when the class initialises, before onCreate, so the native methods below are bound
		// before anything can call them.
		System.loadLibrary("fishing");
	}

	/**
	 * These static references let the static methods and native callbacks reach resources and
	 * start activities; they always point to the most recently created instance.
	 */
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
	/**
	 * Both arrays use the same index as SOUND_RES: the pool sample id and a stream id that starts
	 * at -1 before any play.
	 */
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
	/**
	 * Holds the descriptors whose fd, offset and length LoadMapStmFile passes to the core, one per
	 * MAP_STM_RES entry.
	 */
	public static AssetFileDescriptor[] m_map_file_afd;
	/**
	 * Index order matters: BitmapLoadTexture2D hands entry i to the core as texture i, and the
	 * number-font strip becomes texture 3, one past the end.
	 */
	static final int[] TEX2D_RES = {R.drawable.loading, R.drawable.tex00, R.drawable.tex01};
	static final int[] MAP_STM_RES = {R.raw.map10, R.raw.map20, R.raw.map30, R.raw.map40};
	static final int[] FISH_STM_RES = {R.raw.fish00, R.raw.fish01, R.raw.fish02};
	static final int[] MAP_TEX_RES = {R.drawable.maptex00, R.drawable.maptex01};
	static final int NUM_FONT_SIZE = 24;

	boolean m_Tex2DInit;
	boolean m_LoadingImageLoadFlag;
	boolean m_Tex2DLoadFlag;
	/**
	 * One flag per lure slot, set by BitmapLoadLure; only slots 0 and 1 exist.
	 */
	boolean[] loadFlag = new boolean[2];
	/**
	 * Next texture index for BitmapLoadTexture2D; it starts at 0 as a field default and is not
	 * reset in onCreate.
	 */
	int m_Tex2DNo;
	GTSurfaceView m_GLView;

	//--------------------------------------------------
	//  Online
	//--------------------------------------------------
	// Sort and Point hold round * ROUNDOFFSET + score
	public static final int ROUNDOFFSET = 1000000;
	static final String NIFTY_DATA_FILE = "NiftyCloudData.dat";
	static final String COMMON_EVENT_CLASS = "CommonEvent";
	static final int EVENT_MAX = 14;
	static final int OVERALL_MAX = 5;
	static final int RANKING_POINT_MAX = 5;
	/**
	 * Same packing for the five rankingPoint columns, with room for eight score digits; it is a
	 * long, so round * offset is computed in long arithmetic.
	 */
	static final long RANKING_POINT_OFFSET = 100000000L;
	/**
	 * Exclusive upper bound of onlineAchievement in the trophy ranking and in the trophy rank
	 * count.
	 */
	static final long ACHIEVEMENT_MAX = 1000000000L;
	/**
	 * Each ranking query returns at most this many rows.
	 */
	static final int RANKING_MAX = 100;
	/**
	 * Locally persisted ids of the player's own cloud rows and the player name; loaded in onCreate
	 * and written by SaveNiftyCloudData.
	 */
	static NiftyCloudData niftyData;
	public static String profileObjectId;
	public static String localPlayerName;
	/**
	 * Counters of completed queries and saves, incremented in the reply callbacks whether or not
	 * the request failed.
	 */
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
	public static IabHelper mHelper;
	/**
	 * Product ids from R.array.purchase_ids; a product's index here is the lure number reported to
	 * the core.
	 */
	public static String[] requestId;
	static final int RC_REQUEST = 10001;

	//--------------------------------------------------
	//  Google Play Games / Ads
	//--------------------------------------------------
	static final int RC_UNUSED = 5001;
	static GamesClient m_GamesClient;
	static String[] ACHIEVEMENT_IDS;
	static String[] LEADERBOARD_IDS;
	static InterstitialAd m_Interstitial;
	static RewardedVideoAd m_MovieAd;
	AlertDialog m_NameDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("testpas", "Fishing onCreate");
		fishing = this;
		activity = this;
		m_context = getApplicationContext();

		// Statics outlive an activity instance, so they are reset here each time the activity is
		// created.
		m_MediaPlayer = null;
		m_BgmPlayNo = 0;
		m_soundVolune = -1;
		m_BgmResumePause = false;
		resumeFlag = false;
		m_isForceExit = false;
		mPushBackKey = false;
		purchaseId = -1;

		// The pool allows as many simultaneous streams as there are effects, and all samples are
		// loaded up front; loading is asynchronous, so a sample may not play until it has finished
		// loading.
		m_soundPool = new SoundPool(SOUND_RES.length, AudioManager.STREAM_MUSIC, 0);
		m_soundIds = new int[SOUND_RES.length];
		m_streamIds = new int[SOUND_RES.length];
		for (int i = 0; i < SOUND_RES.length; i++) {
			m_soundIds[i] = m_soundPool.load(this, SOUND_RES[i], 1);
			m_streamIds[i] = -1;
		}
		m_sound = new SoundPlayer(this);
		m_bgmsound = new BgmPlayer(this);

		// Name entry: "edit" 1 opens the input, 0 closes it
		editHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// getInt reads 0 when the key "edit" is absent, so a message without it closes the
				// dialog.
				if (msg.getData().getInt("edit") == 1) {
					ShowNameInput();
				} else if (m_NameDialog != null) {
					m_NameDialog.dismiss();
				}
			}
		};

		mIsInterstitial = false;
		m_Interstitial = new InterstitialAd(this);
		// Closing the ad clears the busy flag and loads the next ad, so a later request finds one
		// ready.
		m_Interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				mIsInterstitial = false;
				m_Interstitial.loadAd();
			}
		});
		m_Interstitial.loadAd();
		AdHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only the value 2 shows an ad, and only when one is loaded; otherwise the request
				// is dropped, not queued.
				if (msg.getData().getInt("interstitial") == 2 && m_Interstitial.isLoaded()) {
					mIsInterstitial = true;
					mIsInterstitialView = true;
					m_Interstitial.show();
				}
			}
		};
		// Loaded now so that AdsMovieCanShowCheck can report it ready; ChallengeAdEnd loads the
		// next one.
		m_MovieAd = new RewardedVideoAd(this);
		m_MovieAd.loadAd();

		m_GamesClient = new GamesClient(this);
		ACHIEVEMENT_IDS = getResources().getStringArray(R.array.achievement_ids);
		LEADERBOARD_IDS = getResources().getStringArray(R.array.leaderboard_ids);
		requestId = getResources().getStringArray(R.array.purchase_ids);
		mHelper = null;
		// The helper is published in mHelper only when setup succeeds, so mHelper stays null until
		// then and after a failed setup.
		final IabHelper helper = new IabHelper(this);
		helper.startSetup(success -> mHelper = success ? helper : null);

		// Must follow the m_context assignment above, because LoadNiftyCloudData opens the file
		// through it.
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
		// BGM is paused only when it is playing.
		if (m_MediaPlayer != null && m_MediaPlayer.isPlaying()) {
			m_MediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_GLView.onResume();
		// A player that was not playing before the pause is started here too, unless
		// m_BgmResumePause is set.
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
		// The pool cannot be used after this; a new one is made in the next onCreate.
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
			// Back is always consumed, so the default handling never finishes the activity; the
			// core decides what happens.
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
		// A new array is made on each call and kept in the static field. It holds width * height
		// ARGB values in row order, so 256 x 128 gives 32768.
		pixels2D = new int[width * height];
		bitmap.getPixels(pixels2D, 0, width, 0, 0, width, height);
		return pixels2D;
	}

	// Loads the next 2D texture: the loading image first, the number-font strip last.
	// Returns true once all are loaded.
	public boolean BitmapLoadTexture2D() {
		Bitmap bitmap = null;
		// With three resources, calls 1 to 3 load textures 0 to 2. Call 4 builds the font strip as
		// texture 3 and returns true, since 4 > 3. Later calls load nothing and keep returning
		// true.
		if (m_Tex2DNo < TEX2D_RES.length) {
			bitmap = BitmapFactory.decodeResource(getResources(), TEX2D_RES[m_Tex2DNo]);
		} else if (m_Tex2DNo == TEX2D_RES.length) {
			Font.setSize(NUM_FONT_SIZE);
			Font.setColor(0xffffffff);
			bitmap = Font.getNumFontBitmap(Font.NUM_FONT_WIDRH * Font.NUM_FONT_NUM);
			// The core receives the font bitmap size through separate calls before it gets the
			// pixels.
			Font.ndkSetBitmapWidth(bitmap.getWidth());
			Font.ndkSetBitmapHeight(bitmap.getHeight());
		}
		if (bitmap != null) {
			Tex2DLoader(m_Tex2DNo, bitmap.getWidth(), bitmap.getHeight(), BitmapPixels(bitmap));
			// The pixels were already copied into pixels2D, so the bitmap can be recycled right
			// away.
			bitmap.recycle();
			m_Tex2DNo++;
		}
		return m_Tex2DNo > TEX2D_RES.length;
	}

	public void LoadDivideFile() {
		// Raw resources are read from inside the package file, so the core gets the descriptor
		// plus this resource's start offset and length in it.
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.divide);
		ndkDivideFile(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	public void LoadMapStmFile() {
		m_map_file_afd = new AssetFileDescriptor[MAP_STM_RES.length];
		for (int i = 0; i < MAP_STM_RES.length; i++) {
			m_map_file_afd[i] = getResources().openRawResourceFd(MAP_STM_RES[i]);
			ndkMapStmFile(i, m_map_file_afd[i].getFileDescriptor(), m_map_file_afd[i].getStartOffset(), m_map_file_afd[i].getLength());
			// Called on every pass with the same total, the number of map files.
			ndkMapStmFileMax(i, MAP_STM_RES.length);
		}
	}

	public void BitmapLoadTextureMap() {
		// Only map texture 0 is loaded here; other indexes go through vMapTexLoad directly.
		vMapTexLoad(0);
	}

	public void vMapTexLoad(int aNo) {
		// aNo must be 0 or 1, the indexes of MAP_TEX_RES.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MAP_TEX_RES[aNo]);
		TexMapLoader(aNo, bitmap.getWidth(), bitmap.getHeight(), BitmapPixels(bitmap));
		bitmap.recycle();
	}

	public void BitmapLoadLure(int aSlot) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lure);
		TexLureLoader(aSlot, bitmap.getWidth(), bitmap.getHeight(), BitmapPixels(bitmap));
		bitmap.recycle();
		// aSlot must be 0 or 1, the size of loadFlag; the flag is set only after the core has the
		// pixels.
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
		// floorDiv rounds down, so 36 hours gives 1 and minus one millisecond gives -1, not 0; the
		// long result is cut to int.
		return (int) Math.floorDiv(later.getTime() - earlier.getTime(), 24 * 60 * 60 * 1000L);
	}

	static int differenceMinutes(Date later, Date earlier) {
		// Minutes use the same rounding: 90 seconds gives 1 and -30 seconds gives -1.
		return (int) Math.floorDiv(later.getTime() - earlier.getTime(), 60 * 1000L);
	}

	static NiftyCloudData LoadNiftyCloudData() {
		// Any failure, such as no file yet or an unreadable one, yields a fresh NiftyCloudData
		// instead of an exception.
		try (ObjectInputStream in = new ObjectInputStream(m_context.openFileInput(NIFTY_DATA_FILE))) {
			return (NiftyCloudData) in.readObject();
		} catch (Exception e) {
			return new NiftyCloudData();
		}
	}

	static void SaveNiftyCloudData() {
		// MODE_PRIVATE replaces the whole file each time; a failed save is only logged, and the
		// ids stay in memory until the next save.
		try (ObjectOutputStream out = new ObjectOutputStream(m_context.openFileOutput(NIFTY_DATA_FILE, Context.MODE_PRIVATE))) {
			out.writeObject(niftyData);
		} catch (Exception e) {
			Log.d("testnifty", "NiftyCloudData save failed." + e);
		}
	}

	// A query for one of the player's own rows; with no objectId stored it finds nothing
	static NCMBQuery<NCMBObject> OwnQuery(String className, String objectId) {
		NCMBQuery<NCMBObject> query = NCMBQuery.getQuery(className);
		query.whereEqualTo("objectId", objectId);
		return query;
	}

	// The player's own row: a new one the first time, the stored one after
	static NCMBObject OwnObject(String className, String objectId) {
		// Every save through this row also rewrites playerName with the current local name.
		NCMBObject obj = new NCMBObject(className);
		obj.setObjectId(objectId);
		obj.put("playerName", localPlayerName);
		return obj;
	}

	// Saves a row; keep, if given, gets the objectId to store in NiftyCloudData
	static void SaveObject(final NCMBObject obj, final Consumer<String> keep) {
		// The core's load count goes up before the request and down in the reply on every path, so
		// it returns to its old value once the save completes.
		ndkAddEventLoadCount(1);
		obj.saveInBackground(new SaveCallback() {
			@Override
			public void done(NCMBException e) {
				sendCount++;
				System.out.println("SaveObject niftycount send:" + sendCount);
				if (e != null) {
					Log.d("testnifty", "check update faild." + e);
				} else if (keep != null) {
					keep.accept(obj.getObjectId());
					SaveNiftyCloudData();
				}
				ndkAddEventLoadCount(-1);
			}
		});
	}

	// Hands on the rows found; a failed query hands on nothing
	static void Find(NCMBQuery<NCMBObject> query, final Consumer<List<NCMBObject>> found) {
		ndkAddEventLoadCount(1);
		query.findInBackground(new FindCallback<NCMBObject>() {
			@Override
			public void done(List<NCMBObject> objList, NCMBException e) {
				reciveCount++;
				// On failure the consumer is not called, so callers push nothing to the core.
				if (e != null) {
					Log.d("testnifty", "check failed." + e);
				} else {
					found.accept(objList);
				}
				ndkAddEventLoadCount(-1);
			}
		});
	}

	// Hands on the first row found, or null when there is none
	static void FindFirst(NCMBQuery<NCMBObject> query, final Consumer<NCMBObject> found) {
		Find(query, objList -> found.accept(objList.isEmpty() ? null : objList.get(0)));
	}

	interface RankingRow {
		void set(int rank, NCMBObject obj, int point);
	}

	// Rows whose key lies above base and below base + offset, best first; tied values share a rank
	static void FindRanking(String className, final String key, final long base, long offset, final RankingRow row) {
		NCMBQuery<NCMBObject> query = NCMBQuery.getQuery(className);
		// Both bounds are exclusive, so a value equal to base, which is a zero score, is left out.
		query.whereGreaterThan(key, base);
		query.whereLessThan(key, base + offset);
		query.addOrderByDescending(key);
		query.setLimit(RANKING_MAX);
		Find(query, objList -> {
			// Example: values 500, 500 and 300 above base get ranks 1, 1 and 3; each point is the
			// value minus base.
			int rank = 0;
			for (int i = 0; i < objList.size(); i++) {
				if (i == 0 || objList.get(i).getLong(key) != objList.get(i - 1).getLong(key)) {
					rank = i + 1;
				}
				row.set(rank, objList.get(i), (int) (objList.get(i).getLong(key) - base));
			}
		});
	}

	// The score of a round-packed value, or -1 when there is none for this round
	static int RoundPoint(NCMBObject obj, String key, long offset) {
		// Example with offset 1000000 in round 3: 3000250 gives 250, while a value from round 2
		// gives -1.
		if (obj == null || obj.getLong(key) / offset != ndkGetEventServerVersion()) {
			return -1;
		}
		return (int) (obj.getLong(key) % offset);
	}

	public static void GetNiftyTime() {
		ndkAddEventLoadCount(1);
		// Raises the load count directly; the reply goes to CommonEventFindCallback.
		NCMBQuery.<NCMBObject>getQuery(COMMON_EVENT_CLASS).findInBackground(new CommonEventFindCallback());
	}

	public static void GetEventManagerData() {
		FindFirst(NCMBQuery.<NCMBObject>getQuery(COMMON_EVENT_CLASS), obj -> {
			// The error flag turns true only when the query succeeds with no row; a failed query
			// sets nothing at all.
			ndkSetEventConnectErrorFlg(obj == null);
			if (obj != null) {
				// The version is reduced modulo 1000 before the core stores it, so 1203 becomes
				// 203.
				ndkSetEventServerVersion(obj.getInt("version") % 1000);
				ndkSetEventStateType(obj.getInt("eventState"));
			}
		});
	}

	public static void SetEventData(final int eventNum, int team, int fish_num, int rank_point, String user_id) {
		NCMBObject obj = OwnObject("Event" + eventNum, niftyData.getEventObjectId(eventNum));
		obj.put("Sort", ndkGetEventServerVersion() * ROUNDOFFSET + rank_point);
		obj.put("team", team);
		obj.put("fishNum", fish_num);
		obj.put("userId", user_id);
		// keep stores the objectId from the first save; later saves update that same row.
		SaveObject(obj, id -> niftyData.setEventObjectId(eventNum, id));
	}

	public static void SetEventFishData(final int eventNum, int team, int fish_point, String user_id) {
		NCMBObject obj = OwnObject("EventFish" + eventNum, niftyData.getEventFishObjectId(eventNum));
		obj.put("Sort", ndkGetEventServerVersion() * ROUNDOFFSET + fish_point);
		obj.put("team", team);
		obj.put("userId", user_id);
		SaveObject(obj, id -> niftyData.setEventFishObjectId(eventNum, id));
	}

	public static void SetEventErrorData(int eventNum, int team, int fish_num, int rank_point, int trophy, String user_id) {
		// A null objectId makes a new row each time, so every error report is kept separately.
		NCMBObject obj = OwnObject("EventErrorData", null);
		obj.put("eventNum", eventNum);
		obj.put("team", team);
		obj.put("fishNum", fish_num);
		obj.put("rankPoint", rank_point);
		obj.put("trophy", trophy);
		obj.put("userId", user_id);
		// keep is null, so no id is stored for these rows.
		SaveObject(obj, null);
	}

	public static void GetEventRankingData(int eventNum) {
		// base is cast to long before multiplying, so the query bounds are long values.
		FindRanking("Event" + eventNum, "Sort", (long) ndkGetEventServerVersion() * ROUNDOFFSET, ROUNDOFFSET,
				(rank, obj, point) -> ndkSetEventRankingData(rank, obj.getString("playerName"), point));
	}

	public static void GetEventData(int eventNum) {
		FindRanking("EventFish" + eventNum, "Sort", (long) ndkGetEventServerVersion() * ROUNDOFFSET, ROUNDOFFSET,
				(rank, obj, point) -> ndkSetEventFishRankingData(rank, obj.getString("playerName"), point));
	}

	public static void GetEventOwnData(int eventNum) {
		FindFirst(OwnQuery("Event" + eventNum, niftyData.getEventObjectId(eventNum)), obj -> {
			int point = RoundPoint(obj, "Sort", ROUNDOFFSET);
			// Without a current-round score, team and fishNum are also sent as -1 instead of being
			// read from the row.
			ndkSetEventOwnData(point == -1 ? -1 : obj.getInt("team"), point == -1 ? -1 : obj.getInt("fishNum"), point);
		});
	}

	public static void GetEventOwnRank(int eventNum, int team) {
		// Uses the async load count instead of the one the other online calls use; the round is
		// read now and passed to the callback.
		ndkAddEventAsyncLoadCount(1);
		OwnQuery("Event" + eventNum, niftyData.getEventObjectId(eventNum))
				.findInBackground(new EventOwnRankFindCallback(ndkGetEventServerVersion(), eventNum, team));
	}

	public static void GetEventOwnNowRank(int eventNum, final int team, int point) {
		int round = ndkGetEventServerVersion();
		NCMBQuery<NCMBObject> query = NCMBQuery.getQuery("Event" + eventNum);
		// Counts rows of the same round with a strictly higher packed value, and the rank is that
		// count plus one. Four better rows give rank 5, and ties share the better rank.
		query.whereGreaterThan("Sort", round * ROUNDOFFSET + point);
		query.whereLessThan("Sort", (round + 1) * ROUNDOFFSET);
		ndkAddEventLoadCount(1);
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, NCMBException e) {
				reciveCount++;
				// team -1 sends the overall rank, any other team sends the rank for that index,
				// and a failed count sends nothing.
				if (e == null && team != -1) {
					ndkSetPlayerRankToIndex(team, count + 1);
				} else if (e == null) {
					ndkSetPlayerRank(count + 1);
				}
				ndkAddEventLoadCount(-1);
			}
		});
	}

	public static void SetEventPrizeFlg(int eventNum) {
		// No load count is raised for this request.
		OwnQuery("Event" + eventNum, niftyData.getEventObjectId(eventNum)).findInBackground(new EventPrizeFlgFindCallback());
	}

	public static void EventGetAllPrizeFlg() {
		// eventNum copies the loop index because the lambda needs an effectively final value; the
		// 14 queries start without waiting for each other.
		for (int i = 0; i < EVENT_MAX; i++) {
			final int eventNum = i;
			// A missing row reports false; a failed query reports nothing for that event.
			FindFirst(OwnQuery("Event" + i, niftyData.getEventObjectId(i)),
					obj -> ndkSetEventAllPrizeFlg(eventNum, obj != null && obj.getBoolean("prizeFlg")));
		}
	}

	public static void SetOverallData(final int eventNum, int team, int rank_point, String user_id) {
		NCMBObject obj = OwnObject("Overall" + eventNum, niftyData.getOverallObjectId(eventNum));
		// Same round packing as Sort, stored under the key Point.
		obj.put("Point", ndkGetEventServerVersion() * ROUNDOFFSET + rank_point);
		obj.put("team", team);
		obj.put("userId", user_id);
		SaveObject(obj, id -> niftyData.setOverallObjectId(eventNum, id));
	}

	public static void GetOverallData(int eventNum) {
		FindRanking("Overall" + eventNum, "Point", (long) ndkGetEventServerVersion() * ROUNDOFFSET, ROUNDOFFSET,
				(rank, obj, point) -> ndkSetOverallRankingData(rank, obj.getString("playerName"), point));
	}

	public static void GetEventOverallOwnData(int eventNum) {
		FindFirst(OwnQuery("Overall" + eventNum, niftyData.getOverallObjectId(eventNum)), obj -> {
			int point = RoundPoint(obj, "Point", ROUNDOFFSET);
			ndkSetOverallOwnData(point == -1 ? -1 : obj.getInt("team"), point);
		});
	}

	public static void GetOverallOwnRank(int eventNum) {
		ndkAddEventLoadCount(1);
		// The round is read at request time, so the reply is checked against the round it asked
		// about.
		OwnQuery("Overall" + eventNum, niftyData.getOverallObjectId(eventNum))
				.findInBackground(new OverallOwnRankFindCallback(ndkGetEventServerVersion(), eventNum));
	}

	static NCMBObject ProfileObject(NCMBObject obj, String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event) {
		obj.put("playerName", name);
		obj.put("profList", prof_list);
		obj.put("rankingPoint", ranking_point);
		obj.put("authentication", authentication);
		obj.put("banFlg", ban_flg);
		obj.put("nowEvent", now_event);
		// The trophy count comes from the core at save time, not from the arguments; the trophy
		// ranking sorts on this field.
		obj.put("onlineAchievement", ndkGetTrophyCount());
		return obj;
	}

	public static void SetProfileData(String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event) {
		// keep updates both the static id and niftyData before SaveObject writes the file.
		SaveObject(ProfileObject(OwnObject("ProfileData", profileObjectId), name, prof_list, ranking_point, authentication, ban_flg, now_event), id -> {
			profileObjectId = id;
			niftyData.setProfileObjectId(id);
		});
	}

	public static void SetProfileErrorData(String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event) {
		// A fresh NCMBObject, so each error report is a new row and no id is kept.
		SaveObject(ProfileObject(new NCMBObject("ProfileErrorData"), name, prof_list, ranking_point, authentication, ban_flg, now_event), null);
	}

	public static void GetProfileData(String object_id) {
		FindFirst(OwnQuery("ProfileData", object_id), obj -> {
			// A missing row or a failed query leaves the core's profile untouched.
			if (obj != null) {
				ndkSetProfileData(obj.getObjectId(), obj.getString("playerName"), obj.getInt("profList"), obj.getInt("rankingPoint"),
						obj.getInt("authentication"), obj.getInt("banFlg"), obj.getInt("nowEvent"), obj.getInt("onlineAchievement"));
			}
		});
	}

	public static void GetProfileOwnData() {
		GetProfileData(profileObjectId);
	}

	static NCMBObject RankingPointObject(NCMBObject obj, String user_id) {
		for (int i = 0; i < RANKING_POINT_MAX; i++) {
			// Each of the five columns packs the round with that column's point; the product is
			// long because RANKING_POINT_OFFSET is long, so round 3 and 123 give 300000123.
			obj.put("rankingPoint" + i, ndkGetEventServerVersion() * RANKING_POINT_OFFSET + ndkGetRankingPoint(i));
		}
		obj.put("userId", user_id);
		return obj;
	}

	public static void SetRankingPointData(String user_id) {
		SaveObject(RankingPointObject(OwnObject("RankingPointData", niftyData.getTotalObjectId()), user_id), id -> niftyData.setTotalObjectId(id));
	}

	public static void SetRankingPointErrorData(String user_id) {
		SaveObject(RankingPointObject(OwnObject("RankingPointErrorData", null), user_id), null);
	}

	public static void GetRankingPointData(int ranking_point) {
		// Each column is ranked on its own, and ranking_point picks the column.
		FindRanking("RankingPointData", "rankingPoint" + ranking_point, ndkGetEventServerVersion() * RANKING_POINT_OFFSET, RANKING_POINT_OFFSET,
				(rank, obj, point) -> ndkSetTotalRankingData(rank, obj.getString("playerName"), point, obj.getObjectId()));
	}

	public static void GetRankingPointDataFromID(int ranking_point, String object_id) {
		ndkAddEventLoadCount(1);
		OwnQuery("RankingPointData", object_id).findInBackground(new TotalRankingFindCallback(ranking_point, ndkGetEventServerVersion()));
	}

	public static void GetRankingPointOwnRank(int ranking_point) {
		ndkAddEventLoadCount(1);
		OwnQuery("RankingPointData", niftyData.getTotalObjectId()).findInBackground(new RankingPointOwnRankFindCallback(ranking_point, ndkGetEventServerVersion()));
	}

	public static void GetRankingPointOwnData(final int ranking_point) {
		// Sends -1 when the row is missing or from another round; a failed query sends nothing.
		FindFirst(OwnQuery("RankingPointData", niftyData.getTotalObjectId()),
				obj -> ndkSetTotalPlayerScore(RoundPoint(obj, "rankingPoint" + ranking_point, RANKING_POINT_OFFSET)));
	}

	public static void GetRankingTorophyData(int trophy) {
		// Base 0 with offset ACHIEVEMENT_MAX ranks every profile holding 1 to ACHIEVEMENT_MAX - 1
		// trophies, and each point is the raw count.
		FindRanking("ProfileData", "onlineAchievement", 0, ACHIEVEMENT_MAX,
				(rank, obj, point) -> ndkSetTotalRankingData(rank, obj.getString("playerName"), point, obj.getObjectId()));
	}

	public static void GetRankingTorophyOwnRank(int trophy) {
		NCMBQuery<NCMBObject> query = NCMBQuery.getQuery("ProfileData");
		// Counts profiles with more trophies than the core's current count; the reply goes to
		// TotalRankCountCallback.
		query.whereGreaterThan("onlineAchievement", ndkGetTrophyCount());
		query.whereLessThan("onlineAchievement", ACHIEVEMENT_MAX);
		ndkAddEventLoadCount(1);
		query.countInBackground(new TotalRankCountCallback());
	}

	public static void GetRankingTorophyOwnData(int trophy) {
		ndkAddEventLoadCount(1);
		OwnQuery("ProfileData", profileObjectId).findInBackground(new TrophyOwnRankFindCallback());
	}

	//--------------------------------------------------
	//  Google Play Games / Purchase / Ads
	//--------------------------------------------------
	public static void beginLogin() {
		m_GamesClient.connect();
	}

	public static void beginLogout() {
		m_GamesClient.signOut();
	}

	public static void beginAchievement() {
		// Play Games calls are skipped silently while the client is not connected; beginLogin
		// starts the connection.
		if (m_GamesClient.isConnected()) {
			activity.startActivityForResult(m_GamesClient.getAchievementsIntent(), RC_UNUSED);
		}
	}

	public static void beginAllLeaderboard() {
		if (m_GamesClient.isConnected()) {
			activity.startActivityForResult(m_GamesClient.getAllLeaderboardsIntent(), RC_UNUSED);
		}
	}

	public static void beginLeaderboard(int id) {
		if (m_GamesClient.isConnected()) {
			activity.startActivityForResult(m_GamesClient.getLeaderboardIntent(LEADERBOARD_IDS[id]), RC_UNUSED);
		}
	}

	public static void ReportAchievement(int id) {
		if (m_GamesClient.isConnected()) {
			m_GamesClient.unlockAchievement(ACHIEVEMENT_IDS[id]);
		}
	}

	public static void incrementAchievement(int id, int increment) {
		if (m_GamesClient.isConnected()) {
			m_GamesClient.incrementAchievement(ACHIEVEMENT_IDS[id], increment);
		}
	}

	public static void ReportScore(int id, int score) {
		if (m_GamesClient.isConnected()) {
			m_GamesClient.submitScore(LEADERBOARD_IDS[id], score);
		}
	}

	// Starts the purchase flow of a lure; the core learns whether it was paid
	public static void StartPurchase(String productId) {
		// The request is taken: the next frames start nothing more
		purchaseId = -1;
		// The SKU's index in requestId is the lure number, and a SKU that is not in the list gives
		// -1.
		mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
				(paid, sku) -> ndkSetPurchaseResult(Arrays.asList(requestId).indexOf(sku), paid));
	}

	public static void ChallengeAdStart() {
		m_MovieAd.show();
	}

	public static void ChallengeAdEnd() {
		// Loads the next video so that a later AdsMovieCanShowCheck can report it ready.
		m_MovieAd.loadAd();
	}

	public static void AdsMovieCanShowCheck() {
		ndkSetAdsMovieCanShow(m_MovieAd.isLoaded());
	}

	//--------------------------------------------------
	//  Player name
	//--------------------------------------------------
	void ShowNameInput() {
		final EditText edit = new EditText(this);
		edit.setText(GTRenderer.playerNameBuf);
		// NowInputFlg stays true until the dialog is dismissed in any way, OK included.
		GTRenderer.NowInputFlg = true;
		m_NameDialog = new AlertDialog.Builder(this).setTitle(R.string.player_name).setView(edit)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> SetLocalPlayerName(edit.getText().toString()))
				.setOnDismissListener(dialog -> GTRenderer.NowInputFlg = false)
				.show();
	}

	static void SetLocalPlayerName(String name) {
		// Updates the renderer buffer, the static name used by OwnObject and the saved file, then
		// rewrites the name on the existing server rows.
		GTRenderer.playerNameBuf = name;
		GTRenderer.NowInputFlg = false;
		localPlayerName = name;
		niftyData.setLocalPlayerName(name);
		SaveNiftyCloudData();
		EventAllSetPlayerName();
	}

	// Rewrites playerName on the player's own rows: event (A), overall (B) and event fish (C)
	static void EventAllSetPlayerName() {
		// Overall rows exist only for the first OVERALL_MAX events, and an event without a stored
		// id is skipped, so no request is sent for it.
		for (int i = 0; i < EVENT_MAX; i++) {
			if (niftyData.getEventObjectId(i) != null) {
				// Each request raises the load count before it starts.
				ndkAddEventLoadCount(1);
				OwnQuery("Event" + i, niftyData.getEventObjectId(i)).findInBackground(new PlayerNameFindCallbackA());
			}
			if (i < OVERALL_MAX && niftyData.getOverallObjectId(i) != null) {
				ndkAddEventLoadCount(1);
				OwnQuery("Overall" + i, niftyData.getOverallObjectId(i)).findInBackground(new PlayerNameFindCallbackB());
			}
			if (niftyData.getEventFishObjectId(i) != null) {
				ndkAddEventLoadCount(1);
				OwnQuery("EventFish" + i, niftyData.getEventFishObjectId(i)).findInBackground(new PlayerNameFindCallbackC());
			}
		}
	}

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

	/**
	 * The loaders take width, height and width * height ARGB pixels as produced by BitmapPixels.
	 */
	public static native void Tex2DLoader(int aNo, int aWidth, int aHeight, int[] pix);
	public static native void TexMapLoader(int aNo, int aWidth, int aHeight, int[] pix);
	public static native void TexLureLoader(int aSlot, int aWidth, int aHeight, int[] pix);
	public static native int ndkDivideFile(FileDescriptor fd, long offset, long length);
	public static native int ndkMapStmFile(int file_no, FileDescriptor fd, long offset, long length);
	public static native int ndkMapStmFileMax(int file_no, int length);

	/**
	 * Raised by 1 before each online request and lowered by 1 when that request completes.
	 */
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
	public static native int ndkGetEventServerVersion();
	public static native int ndkGetTrophyCount();
	public static native int ndkGetRankingPoint(int aNo);
	public static native void ndkSetEventRankingData(int rank, String name, int point);
	public static native void ndkSetEventFishRankingData(int rank, String name, int point);
	public static native void ndkSetEventOwnData(int team, int fishNum, int point);
	public static native void ndkSetEventAllPrizeFlg(int eventNum, boolean flg);
	public static native void ndkSetOverallRankingData(int rank, String name, int point);
	public static native void ndkSetOverallOwnData(int team, int point);
	public static native void ndkSetPurchaseResult(int lure_no, boolean paid);
	public static native void ndkSetAdsMovieCanShow(boolean flg);
	public static native void ndkSetProfileData(String objectId, String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event, int trophy);
}
