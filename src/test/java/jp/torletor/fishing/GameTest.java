/*
 * Drives the Fishing activity under Robolectric through GameRun and checks what reaches
 * NativeCore, which the tests read as a log of core calls. In that log, calls(name) gives every
 * recorded argument list and last(name) gives the latest one or null. Most tests first bring the
 * game past loading with game(), then set NativeCore request fields such as isFlag, bgmEvents or
 * soundEvents and run one frame to see them served. Media player, sound pool, vibrator and process
 * state are read through Robolectric shadows, so each assertion depends on the order of frames the
 * test runs.
 */
package jp.torletor.fishing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Advances the game by one frame through GameRun, which is where the core's pending requests
	 * get served.
	 */
	static void frame(Fishing fishing) {
		GameRun.frame(fishing);
	}

	/**
	 * Starts the activity and runs loading through GameRun, so a test begins in the game state
	 * with the loading calls already recorded.
	 */
	static Fishing game() {
		Fishing fishing = GameRun.start();
		GameRun.load(fishing);
		return fishing;
	}

	/**
	 * The shadow keeps the data source the BGM player was given, so comparing it with raw(id)
	 * tells which track is loaded.
	 */
	static String track() {
		return shadowOf(Fishing.m_MediaPlayer).getDataSource().toString();
	}

	/**
	 * Builds the android.resource URI for a raw resource in the same DataSource string form that
	 * track() returns.
	 */
	static String raw(int id) {
		return DataSource.toDataSource("android.resource://jp.torletor.fishing/" + id).toString();
	}

	@Test
	public void startSetsUpSoundsHandlersAndTheRenderer() {
		Fishing fishing = GameRun.start();
		assertSame(fishing, Fishing.fishing);
		assertSame(fishing, Fishing.activity);
		assertSame(fishing.getApplicationContext(), Fishing.m_context);
		// Four sound ids are loaded, and every stream slot starts at -1, meaning no stream is
		// held.
		assertEquals(4, Fishing.m_soundIds.length);
		assertTrue(Fishing.m_soundIds[3] > 0);
		assertArrayEquals(new int[] {-1, -1, -1, -1}, Fishing.m_streamIds);
		assertTrue(Fishing.editHandler != null && Fishing.AdHandler != null && Fishing.m_sound != null && Fishing.m_bgmsound != null);
		assertSame(fishing.m_GLView, ((android.view.ViewGroup) fishing.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(1, NativeCore.calls("JNIInit").size());
		assertNull(Fishing.profileObjectId);
	}

	@Test
	public void storedNiftyCloudDataIsReadBackAndTheProfileIdSentWhileLoading() {
		GameRun.start();
		// The first start only writes the stored cloud data, and the second start must read it
		// back into the statics.
		Fishing.niftyData.setProfileObjectId("prof1");
		Fishing.niftyData.setLocalPlayerName("Taro");
		Fishing.SaveNiftyCloudData();
		Fishing fishing = GameRun.start();
		assertEquals("prof1", Fishing.profileObjectId);
		assertEquals("Taro", Fishing.localPlayerName);
		// Loading returns 2 here, and the profile id read back is handed to the core twice.
		assertEquals(2, GameRun.load(fishing));
		assertEquals(2, NativeCore.calls("ndkFirstSetPlayerEventProfileID").size());
		assertEquals(Arrays.asList("prof1"), NativeCore.last("ndkFirstSetPlayerEventProfileID"));
	}

	@Test
	public void loadingHandsEveryTextureAndFileToTheCoreThenEnds() {
		Fishing fishing = GameRun.start();
		// The first loading frame hands over only texture 0 at 64 by 64 and does not yet report
		// loading as done.
		frame(fishing);
		assertEquals(1, NativeCore.calls("Tex2DLoader").size());
		assertEquals(Arrays.asList(0, 64, 64), NativeCore.calls("Tex2DLoader").get(0).subList(0, 3));
		assertEquals(0xff204080, ((int[]) NativeCore.calls("Tex2DLoader").get(0).get(3))[0]);
		assertNull(NativeCore.last("ndkSetIsLoading"));
		// The second frame loads textures 1 to 3, and each pixel array holds width times height
		// entries, e.g. 64 * 64 = 4096.
		frame(fishing);
		List<List<Object>> textures = NativeCore.calls("Tex2DLoader");
		assertEquals(4, textures.size());
		for (int i = 0; i < 4; i++) {
			List<Object> texture = textures.get(i);
			assertEquals(i, texture.get(0));
			assertEquals((int) texture.get(1) * (int) texture.get(2), ((int[]) texture.get(3)).length);
		}
		assertEquals(Arrays.asList(512), NativeCore.last("ndkSetBitmapWidth"));
		assertEquals(44L, NativeCore.last("ndkDivideFile").get(2));
		// Map file offsets step by 8 from 12, so map 0 is at 12 and map 3 is at 36.
		for (int i = 0; i < 4; i++) {
			assertEquals(Arrays.asList(i, 12L + 8 * i), Arrays.asList(NativeCore.calls("ndkMapStmFile").get(i).get(0), NativeCore.calls("ndkMapStmFile").get(i).get(2)));
		}
		assertEquals(Arrays.asList(0, 64, 64), NativeCore.last("TexMapLoader").subList(0, 3));
		// Loading is reported done, the 2D init flag is cleared and the shared pixel buffer is
		// dropped.
		assertEquals(Arrays.asList(1), NativeCore.last("ndkSetIsLoading"));
		assertFalse(fishing.m_Tex2DInit);
		assertNull(Fishing.pixels2D);
		// A third frame must not report loading again.
		frame(fishing);
		assertEquals(1, NativeCore.calls("ndkSetIsLoading").size());
		assertEquals(1, NativeCore.calls("JNITest").size());
	}

	@Test
	public void gameFramesServeTheCoresRequests() {
		Fishing fishing = game();
		// Flag 0x2 with lureLoad01 = 2 asks for lure textures, and one frame loads lures 0 and 1
		// and then clears the flag.
		NativeCore.isFlag = 0x2;
		NativeCore.lureLoad01 = 2;
		frame(fishing);
		assertEquals(Arrays.asList(0, 1), Arrays.asList(NativeCore.calls("TexLureLoader").get(0).get(0), NativeCore.calls("TexLureLoader").get(1).get(0)));
		assertEquals(1, NativeCore.calls("ndkLureTexureLoad").size());
		assertTrue(fishing.loadFlag[0] && fishing.loadFlag[1]);
		assertEquals(0, NativeCore.isFlag);
		assertEquals(1, NativeCore.calls("TexMapLoader").size());
		// A map request loads that map and moves mapLoadNo on to 2, after which the next frame
		// loads no further map.
		NativeCore.mapLoadNo = 1;
		frame(fishing);
		assertEquals(Arrays.asList(1, 64, 64), NativeCore.last("TexMapLoader").subList(0, 3));
		assertEquals(2, NativeCore.mapLoadNo);
		frame(fishing);
		assertEquals(2, NativeCore.calls("TexMapLoader").size());
		assertEquals(3, NativeCore.calls("JNITest").size());
		assertEquals(Fishing.SYNC_WAIT, Fishing.syncWait);
	}

	@Test
	public void lureRequestKeepsTheOtherFlags() {
		Fishing fishing = game();
		// Clearing the lure bit must leave the other bits set, so 0x82 becomes 0x80.
		NativeCore.isFlag = 0x2 | 0x80;
		frame(fishing);
		assertEquals(0x80, NativeCore.isFlag);
	}

	@Test
	public void soundOnOffSetsTheVolume() {
		Fishing fishing = game();
		// The first toggle comes before any BGM player exists, so turning sound off must work
		// without one; the later toggles run while track 1 is playing.
		NativeCore.soundOff = true;
		NativeCore.isFlag = 0x8;
		frame(fishing);
		NativeCore.bgmEvents.add(1);
		frame(fishing);
		NativeCore.soundOff = true;
		NativeCore.isFlag = 0x8;
		frame(fishing);
		assertTrue(Fishing.m_soundOffFlag);
		assertEquals(0f, Fishing.m_soundVolune, 0);
		assertEquals(0f, shadowOf(Fishing.m_MediaPlayer).getLeftVolume(), 0);
		NativeCore.soundOff = false;
		NativeCore.isFlag = 0x8;
		frame(fishing);
		assertFalse(Fishing.m_soundOffFlag);
		// Turning sound back on sets the effect volume to 0.5, while the BGM player goes to full
		// volume 1.
		assertEquals(0.5f, Fishing.m_soundVolune, 0);
		assertEquals(1f, shadowOf(Fishing.m_MediaPlayer).getLeftVolume(), 0);
	}

	@Test
	public void pushReopensOnceADayHasPassed() {
		Fishing fishing = game();
		// Flag 0x2000 stores the current time in the core's timeData, with the year first.
		NativeCore.isFlag = 0x2000;
		frame(fishing);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), NativeCore.timeData[0]);
		// Flag 0x1000 with a stored time less than a day old opens nothing.
		NativeCore.isFlag = 0x1000;
		frame(fishing);
		assertNull(NativeCore.last("ndkSetEndPushOpen"));
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -25);
		// timeData keeps months 1-based, hence the +1 on Calendar's 0-based month; going back 25
		// hours passes the one-day mark, so the push opens once.
		NativeCore.timeData = new int[] {past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH),
				past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), past.get(Calendar.SECOND)};
		NativeCore.isFlag = 0x1000;
		frame(fishing);
		assertEquals(1, NativeCore.calls("ndkSetEndPushOpen").size());
	}

	@Test
	public void pauseAndResumeStopAndRestartTheBgmAndRebuildTextures() {
		Fishing fishing = game();
		NativeCore.bgmEvents.add(0);
		frame(fishing);
		assertTrue(Fishing.m_MediaPlayer.isPlaying());
		assertNull(NativeCore.last("Tex2DRebuild"));
		GameRun.controller.pause();
		assertFalse(Fishing.m_MediaPlayer.isPlaying());
		GameRun.controller.resume();
		assertTrue(Fishing.m_MediaPlayer.isPlaying());
		// Two surface changes rebuild the textures once, so a repeated resize does not reload
		// them.
		fishing.m_GLView.mRenderer.onSurfaceChanged(GameRun.gl(), 1280, 720);
		fishing.m_GLView.mRenderer.onSurfaceChanged(GameRun.gl(), 1280, 720);
		assertEquals(1, NativeCore.calls("TexLoaderRebuild").size());
		assertEquals(1, NativeCore.calls("Tex2DRebuild").size());
		// After the core pauses the BGM, leaving and returning to the activity keeps it stopped
		// instead of resuming it.
		NativeCore.bgmPauseEvents.add(0);
		frame(fishing);
		GameRun.controller.pause().resume();
		assertFalse(Fishing.m_MediaPlayer.isPlaying());
	}

	@Test
	public void backKeyTellsTheCoreOnceAndQuitEndsTheProcess() {
		Fishing fishing = game();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key is consumed, and while the first press is still pending a second press is
		// not passed to the core.
		assertTrue(fishing.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		fishing.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, NativeCore.calls("ndkPushBackKey").size());
		assertTrue(Fishing.mPushBackKey);
		// Closing the back view clears the pending flag, so the next press reaches the core again.
		fishing.m_GLView.mRenderer.ClosePushBackView();
		assertFalse(Fishing.mPushBackKey);
		fishing.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, NativeCore.calls("ndkPushBackKey").size());
		fishing.m_GLView.mRenderer.SetPushBackKeyFlg(false);
		assertFalse(Fishing.mPushBackKey);
		// Quitting finishes the activity, and destroying it then kills the process.
		fishing.m_GLView.mRenderer.PushQuitGame();
		assertTrue(fishing.isFinishing());
		GameRun.controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void bgmRequestsPlayTheirTrackAndPause() {
		Fishing fishing = game();
		// A pause request before any track has played must not fail.
		NativeCore.bgmPauseEvents.add(0);
		frame(fishing);
		NativeCore.bgmEvents.add(1);
		frame(fishing);
		// BGM requests 0, 1 and 2 play bgm_01_a, bgm_02_a and bgm_03_a, each looping.
		assertEquals(raw(R.raw.bgm_02_a), track());
		assertTrue(Fishing.m_MediaPlayer.isPlaying() && Fishing.m_MediaPlayer.isLooping());
		android.media.MediaPlayer first = Fishing.m_MediaPlayer;
		Fishing.m_soundVolune = 0.5f;
		// Asking for the track that is already playing keeps the same player and applies
		// m_soundVolune to it.
		NativeCore.bgmEvents.add(1);
		frame(fishing);
		assertSame(first, Fishing.m_MediaPlayer);
		assertEquals(0.5f, shadowOf(first).getLeftVolume(), 0);
		// Switching tracks releases the old player, which ends in state END.
		NativeCore.bgmEvents.add(0);
		frame(fishing);
		assertEquals(raw(R.raw.bgm_01_a), track());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		NativeCore.bgmEvents.add(2);
		frame(fishing);
		assertEquals(raw(R.raw.bgm_03_a), track());
		NativeCore.bgmPauseEvents.add(0);
		frame(fishing);
		assertFalse(Fishing.m_MediaPlayer.isPlaying());
		assertTrue(Fishing.m_BgmResumePause);
		// Asking for the paused track again resumes it and clears m_BgmResumePause instead of
		// building a new player.
		NativeCore.bgmEvents.add(2);
		frame(fishing);
		assertFalse(Fishing.m_BgmResumePause);
		assertTrue(Fishing.m_MediaPlayer.isPlaying());
	}

	@Test
	public void soundEventsPlayLoopAndStopTheirSound() {
		Fishing fishing = game();
		// As the assertions show, 0x0101 plays se01 once, while 0x0203 plays se02 looping and
		// keeps its stream id in slot 2.
		NativeCore.soundEvents.addAll(Arrays.asList(0x0101, 0x0203));
		frame(fishing);
		assertEquals(0, shadowOf(Fishing.m_soundPool).getResourcePlaybacks(R.raw.se01).get(0).loop);
		assertEquals(-1, shadowOf(Fishing.m_soundPool).getResourcePlaybacks(R.raw.se02).get(0).loop);
		assertNotEquals(-1, Fishing.m_streamIds[2]);
		// 0x0204 empties slot 2 again, and 0x0305 plays se03 without keeping a stream id in slot
		// 3.
		NativeCore.soundEvents.addAll(Arrays.asList(0x0204, 0x0305));
		frame(fishing);
		assertEquals(-1, Fishing.m_streamIds[2]);
		assertTrue(shadowOf(Fishing.m_soundPool).wasResourcePlayed(R.raw.se03));
		assertEquals(-1, Fishing.m_streamIds[3]);
	}

	@Test
	public void touchesOfTwoPointersReachTheCore() {
		Fishing fishing = game();
		long now = SystemClock.uptimeMillis();
		// Each core call carries pointer id, action code, x and y, and a single touch gives code 2
		// on down and 4 on up.
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[0].id = 0;
		ids[1].id = 1;
		at[1].x = 50;
		at[1].y = 60;
		// 0x105 is ACTION_POINTER_DOWN for pointer index 1, so the new pointer gets code 2 and the
		// pointer already down gets code 0.
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, 0x105, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(Arrays.asList(Arrays.asList(0, 2, 10, 20), Arrays.asList(0, 4, 30, 40), Arrays.asList(0, 0, 0, 0), Arrays.asList(1, 2, 50, 60)),
				NativeCore.calls("UpdateMultiMotionEvent"));
		// ACTION_POINTER_UP at index 0 gives code 4 to pointer 0 and code 0 to pointer 1; a move
		// then gives 3 and the final up gives 4.
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		MotionEvent.PointerProperties[] second = {ids[1]};
		MotionEvent.PointerCoords[] secondAt = {at[1]};
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, second, secondAt, 0, 0, 1, 1, 0, 0, 0, 0));
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, second, secondAt, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(Arrays.asList(Arrays.asList(0, 4, 0, 0), Arrays.asList(1, 0, 50, 60), Arrays.asList(1, 3, 50, 60), Arrays.asList(1, 4, 50, 60)),
				NativeCore.calls("UpdateMultiMotionEvent").subList(4, 8));
	}

	@Test
	public void textMapAndFishLoadsHandTheCoreTheirData() {
		Fishing fishing = game();
		GTRenderer renderer = fishing.m_GLView.mRenderer;
		// Three lines of text at size 20 and width 100 come back under id 7 as a texture 128 wide
		// whose height is a power of two.
		renderer.Texture2DLoadFont2("ab\ncd\nef", 20, 100, 0xffffffff, 7);
		List<Object> text = NativeCore.last("Tex2DLoader2");
		assertEquals(Arrays.asList(7, 128), text.subList(0, 2));
		int height = (int) text.get(2);
		assertEquals(0, height & (height - 1));
		// Map numbers above 3 fall back to map 3, so map 4 loads at offset 12 + 8 * 3 = 36.
		for (int map = 0; map < 5; map++) {
			renderer.LoadStmMap(map);
			assertEquals(Arrays.asList(0, 12L + 8 * Math.min(map, 3)), Arrays.asList(NativeCore.last("ndkMapStmFile2").get(0), NativeCore.last("ndkMapStmFile2").get(2)));
		}
		// Fish 2 is read from offset 14.
		renderer.LoadStmFish(2);
		assertEquals(14L, NativeCore.last("ndkFishStmFile").get(2));
		assertEquals(Arrays.asList(0, 1), NativeCore.last("ndkFishStmFileMax"));
	}

	@Test
	public void vibrationAndAnalyticsGoThroughTheirServices() {
		Fishing fishing = game();
		fishing.m_GLView.mRenderer.VibrationActive(300);
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) fishing.getSystemService(android.content.Context.VIBRATOR_SERVICE));
		assertEquals(300, vibrator.getMilliseconds());
		// A page view sends its name as &dp, and an event sends its category and action with the
		// label button.
		fishing.m_GLView.mRenderer.GoogleAnalyticsPage("Title");
		fishing.m_GLView.mRenderer.GoogleAnalyticsEvent("Shop", "buy");
		List<Map<String, String>> sent = ((AnalyticsApp) RuntimeEnvironment.getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER).sent;
		assertEquals(2, sent.size());
		assertEquals("Title", sent.get(0).get("&dp"));
		assertEquals(Arrays.asList("event", "Shop", "buy", "button"), Arrays.asList(sent.get(1).get("&t"), sent.get(1).get("&ec"), sent.get(1).get("&ea"), sent.get(1).get("&el")));
	}

	@Test
	public void differenceDaysIsNegativeBeforeTheStartDate() {
		Date start = new Date(1_000_000_000_000L);
		// Days are floored, not truncated: one minute before the start gives -1, one millisecond
		// short of a day gives 0 and a full day gives 1.
		assertEquals(-1, Fishing.differenceDays(new Date(start.getTime() - 60_000), start));
		assertEquals(0, Fishing.differenceDays(new Date(start.getTime() + 86_399_999), start));
		assertEquals(1, Fishing.differenceDays(new Date(start.getTime() + 86_400_000), start));
		// Minutes are floored the same way, so 1 ms before the start gives -1.
		assertEquals(-1, Fishing.differenceMinutes(new Date(start.getTime() - 1), start));
	}
}
