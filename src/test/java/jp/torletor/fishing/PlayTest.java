package jp.torletor.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.android.vending.billing.IabHelper;
import com.google.android.gms.games.GamesClient;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * The renderer shadow answers the core's Google Play queries from this list by index, and its
	 * array-clear call empties it.
	 */
	static void play(int kind, int id, int param) {
		NativeCore.playRequests.add(new int[] {kind, id, param});
	}

	/** The core asks for a purchase as it does through JNI. */
	static void requestPurchase(Fishing fishing, int lure) throws Exception {
		// The renderer shadow's getPurchaseId returns this value and nothing clears it, so it is
		// still set on every later frame.
		NativeCore.purchaseId = lure;
		Method setPurchaseId = GTRenderer.class.getDeclaredMethod("setPurchaseId");
		setPurchaseId.setAccessible(true);
		setPurchaseId.invoke(fishing.m_GLView.mRenderer);
	}

	@Test
	public void playGamesRequestsReachTheGamesService() {
		Fishing fishing = GameTest.game();
		// These are requested before login: the frame empties the list without starting any
		// screen.
		play(NativeCore.PLAY_ACHIEVEMENT, 0, 0);
		play(NativeCore.PLAY_REPORT_ACHIEVEMENT, 1, 0);
		GameRun.frame(fishing);
		assertNull(shadowOf(fishing).getNextStartedActivityForResult());
		assertTrue(NativeCore.playRequests.isEmpty());
		play(NativeCore.PLAY_LOGIN, 0, 0);
		play(NativeCore.PLAY_REPORT_ACHIEVEMENT, 2, 0);
		play(NativeCore.PLAY_INCREMENT_ACHIEVEMENT, 3, 5);
		play(NativeCore.PLAY_REPORT_SCORE, 1, 900);
		play(NativeCore.PLAY_ACHIEVEMENT, 0, 0);
		play(NativeCore.PLAY_ALL_LEADERBOARD, 0, 0);
		play(NativeCore.PLAY_LEADERBOARD, 4, 0);
		GameRun.frame(fishing);
		GamesClient games = Fishing.m_GamesClient;
		// Only achievement_02 is unlocked, so achievement 1 from before login was dropped rather
		// than replayed; ids become two-digit names, so 3 gives achievement_03 and 1 gives
		// leaderboard_01.
		assertEquals(Arrays.asList("achievement_02"), Arrays.asList(games.unlocked.toArray()));
		assertEquals(5, (int) games.steps.get("achievement_03"));
		assertEquals(900L, (long) games.scores.get("leaderboard_01"));
		// Robolectric returns the most recently started activity first, so the screens come back
		// in the reverse of their queued order.
		Intent leaderboard = shadowOf(fishing).getNextStartedActivityForResult().intent;
		assertEquals("leaderboard_04", leaderboard.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARDS, shadowOf(fishing).getNextStartedActivityForResult().intent.getAction());
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(fishing).getNextStartedActivityForResult().intent.getAction());
		play(NativeCore.PLAY_LOGOUT, 0, 0);
		GameRun.frame(fishing);
		assertFalse(games.isConnected());
	}

	@Test
	public void purchaseStartsOncePerRequestAndAnswersUnpaid() throws Exception {
		Fishing fishing = GameTest.game();
		requestPurchase(fishing, 4);
		// One request gets two frames yet only one result, although purchaseId stays 4 on the
		// second frame.
		GameRun.frame(fishing);
		GameRun.frame(fishing);
		assertEquals(Arrays.asList(Arrays.asList(4, false)), NativeCore.calls("ndkSetPurchaseResult"));
		assertEquals(1, NativeCore.calls("JNITest").size());
		// answerPaid is used up by the next purchase of lure_05, which lure 5 asks for.
		IabHelper.answerPaid("lure_05");
		requestPurchase(fishing, 5);
		GameRun.frame(fishing);
		assertEquals(Arrays.asList(5, true), NativeCore.last("ndkSetPurchaseResult"));
		requestPurchase(fishing, 19);
		GameRun.frame(fishing);
		requestPurchase(fishing, -1);
		GameRun.frame(fishing);
		// Lures 19 and -1, the core's nothing-requested value, bring no result: only the calls for
		// lures 4 and 5 remain.
		assertEquals(2, NativeCore.calls("ndkSetPurchaseResult").size());
		assertEquals(3, NativeCore.calls("JNITest").size());
	}

	@Test
	public void interstitialShowsUntilClosedAndDropsTouches() {
		Fishing fishing = GameTest.game();
		NativeCore.isFlag = 0x4000;
		GameRun.frame(fishing);
		assertTrue(Fishing.m_Interstitial.isShowing());
		assertTrue(Fishing.mIsInterstitial && Fishing.mIsInterstitialView);
		long now = SystemClock.uptimeMillis();
		fishing.m_GLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(NativeCore.last("UpdateMultiMotionEvent"));
		// close() runs the ad listener at once, so mIsInterstitial clears without a frame;
		// mIsInterstitialView is checked only after one.
		Fishing.m_Interstitial.close();
		assertFalse(Fishing.mIsInterstitial);
		GameRun.frame(fishing);
		assertFalse(Fishing.mIsInterstitialView);
	}

	@Test
	public void movieAdShowsOnceUntilTheNextLoad() {
		GTRenderer core = GameTest.game().m_GLView.mRenderer;
		core.AdsMovieCanShowCheck();
		assertEquals(Arrays.asList(true), NativeCore.last("ndkSetAdsMovieCanShow"));
		core.ChallengeAdStart();
		assertEquals(1, Fishing.m_MovieAd.getShownCount());
		core.AdsMovieCanShowCheck();
		assertEquals(Arrays.asList(false), NativeCore.last("ndkSetAdsMovieCanShow"));
		core.ChallengeAdEnd();
		core.AdsMovieCanShowCheck();
		assertEquals(Arrays.asList(true), NativeCore.last("ndkSetAdsMovieCanShow"));
	}
}
