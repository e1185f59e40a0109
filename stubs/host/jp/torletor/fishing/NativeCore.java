/*
 * Stand-in for the game's native core (libfishing), which is not rebuilt: Robolectric shadows of
 * the native methods of the project's classes. Request queues answer "nothing requested" (-1 or 0)
 * until a run or a test queues a request; setters record what they receive in `received`, so a run
 * can print it and a test can check it. No game logic.
 */
package jp.torletor.fishing;

import java.io.FileDescriptor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Each recording shadow calls record, which copies every int[] argument before appending the
 * argument list under the native name, so a caller that reuses its pixel array does not change
 * what calls and last return. Stream-file shadows record the file number, offset and length but
 * not the descriptor, and return 0. ndkLureLoad01 returns lureLoad01 once and then clears it to 0.
 * Play requests are read by index, each kind check giving 1 or 0, until
 * ndkGooglePlayManagerSendDataArrayClear empties the list. reset puts every field back to its
 * start value, with purchaseId at -1.
 */
public class NativeCore {
	/** Every call received, by native name, each with its arguments (arrays copied). */
	public static final Map<String, List<List<Object>>> received = new LinkedHashMap<>();
	public static final Queue<Integer> bgmEvents = new ArrayDeque<>();
	public static final Queue<Integer> bgmPauseEvents = new ArrayDeque<>();
	public static final Queue<Integer> soundEvents = new ArrayDeque<>();
	/** Google Play requests: each {kind, id, param}, kind one of the PLAY_ constants. */
	public static final List<int[]> playRequests = new ArrayList<>();
	public static final int PLAY_LOGIN = 0, PLAY_LOGOUT = 1, PLAY_ACHIEVEMENT = 2, PLAY_ALL_LEADERBOARD = 3,
			PLAY_LEADERBOARD = 4, PLAY_REPORT_ACHIEVEMENT = 5, PLAY_INCREMENT_ACHIEVEMENT = 6, PLAY_REPORT_SCORE = 7;
	public static int isFlag;
	public static int lureLoad01;
	public static int mapLoadNo;
	public static int purchaseId = -1;
	public static boolean soundOff;
	public static int[] timeData = new int[6];
	public static int eventLoadCount;
	public static int eventAsyncLoadCount;
	/** The current round: the event server version last set. */
	public static int serverVersion;
	public static int trophyCount;
	public static int[] rankingPoints = new int[5];

	public static void reset() {
		received.clear();
		bgmEvents.clear();
		bgmPauseEvents.clear();
		soundEvents.clear();
		playRequests.clear();
		isFlag = lureLoad01 = mapLoadNo = eventLoadCount = eventAsyncLoadCount = serverVersion = trophyCount = 0;
		rankingPoints = new int[5];
		purchaseId = -1;
		soundOff = false;
		timeData = new int[6];
	}

	static void record(String name, Object... args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof int[]) {
				args[i] = ((int[]) args[i]).clone();
			}
		}
		received.computeIfAbsent(name, k -> new ArrayList<>()).add(Arrays.asList(args));
	}

	public static List<List<Object>> calls(String name) {
		return received.getOrDefault(name, new ArrayList<>());
	}

	/** The arguments of the last call of that name, or null. */
	public static List<Object> last(String name) {
		List<List<Object>> calls = calls(name);
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	static int file(String name, int no, long offset, long length) {
		record(name, no, offset, length);
		return 0;
	}

	static int poll(Queue<Integer> queue) {
		Integer event = queue.poll();
		return event == null ? -1 : event;
	}

	@Implements(Fishing.class)
	public static class FishingShadow extends ShadowActivity {
		@Implementation protected void ndkLureTexureLoad() { record("ndkLureTexureLoad"); }
		@Implementation protected boolean ndkGetIsSound() { return soundOff; }
		@Implementation protected static void ndkPushBackKey() { record("ndkPushBackKey"); }
		@Implementation protected static int ndkGetIsFlag() { return isFlag; }
		@Implementation protected static void ndkSetIsFlag(int aFlag) { isFlag = aFlag; }
		@Implementation protected static int ndkGetTimeData(int aIndex) { return timeData[aIndex]; }
		@Implementation protected static void ndkSetTimeData(int year, int month, int day, int hour, int minute, int second) {
			timeData = new int[] {year, month, day, hour, minute, second};
		}
		@Implementation protected static void ndkSetEndPushOpen() { record("ndkSetEndPushOpen"); }
		@Implementation protected static void Tex2DLoader(int aNo, int aWidth, int aHeight, int[] pix) { record("Tex2DLoader", aNo, aWidth, aHeight, pix); }
		@Implementation protected static void TexMapLoader(int aNo, int aWidth, int aHeight, int[] pix) { record("TexMapLoader", aNo, aWidth, aHeight, pix); }
		@Implementation protected static void TexLureLoader(int aSlot, int aWidth, int aHeight, int[] pix) { record("TexLureLoader", aSlot, aWidth, aHeight, pix); }
		@Implementation protected static int ndkDivideFile(FileDescriptor fd, long offset, long length) { return file("ndkDivideFile", 0, offset, length); }
		@Implementation protected static int ndkMapStmFile(int file_no, FileDescriptor fd, long offset, long length) { return file("ndkMapStmFile", file_no, offset, length); }
		@Implementation protected static int ndkMapStmFileMax(int file_no, int length) { record("ndkMapStmFileMax", file_no, length); return 0; }
		@Implementation protected static void ndkAddEventLoadCount(int aCount) { eventLoadCount += aCount; }
		@Implementation protected static void ndkAddEventAsyncLoadCount(int aCount) { eventAsyncLoadCount += aCount; }
		@Implementation protected static void ndkFirstSetPlayerEventProfileID(String objectId) { record("ndkFirstSetPlayerEventProfileID", objectId); }
		@Implementation protected static void ndkSetEventConnectErrorFlg(boolean flg) { record("ndkSetEventConnectErrorFlg", flg); }
		@Implementation protected static void ndkSetEventServerConectFlg(boolean flg) { record("ndkSetEventServerConectFlg", flg); }
		@Implementation protected static void ndkSetEventAggregateFlg(boolean flg) { record("ndkSetEventAggregateFlg", flg); }
		@Implementation protected static void ndkSetEventServerVersion(int version) { record("ndkSetEventServerVersion", version); serverVersion = version; }
		@Implementation protected static void ndkSetEventStateType(int state) { record("ndkSetEventStateType", state); }
		@Implementation protected static void ndkSetLastDay(int day) { record("ndkSetLastDay", day); }
		@Implementation protected static void ndkSetEventMinCourseDay(int day) { record("ndkSetEventMinCourseDay", day); }
		@Implementation protected static void ndkSetEventPointDay(int day) { record("ndkSetEventPointDay", day); }
		@Implementation protected static void ndkSetEventCourseDay(int day) { record("ndkSetEventCourseDay", day); }
		@Implementation protected static void ndkSetEventRemainingTime(int time) { record("ndkSetEventRemainingTime", time); }
		@Implementation protected static void ndkSetPrizeFlg(boolean flg) { record("ndkSetPrizeFlg", flg); }
		@Implementation protected static void ndkSetPlayerRank(int rank) { record("ndkSetPlayerRank", rank); }
		@Implementation protected static void ndkSetPlayerRankToIndex(int index, int rank) { record("ndkSetPlayerRankToIndex", index, rank); }
		@Implementation protected static void ndkSetOverallPlayerRank(int rank) { record("ndkSetOverallPlayerRank", rank); }
		@Implementation protected static void ndkSetTotalPlayerRank(int rank) { record("ndkSetTotalPlayerRank", rank); }
		@Implementation protected static void ndkSetTotalPlayerScore(int score) { record("ndkSetTotalPlayerScore", score); }
		@Implementation protected static void ndkSetTotalRankingData(int rank, String name, int point, String objectId) { record("ndkSetTotalRankingData", rank, name, point, objectId); }
		@Implementation protected static void ndkSetPurchaseResult(int lure_no, boolean paid) { record("ndkSetPurchaseResult", lure_no, paid); }
		@Implementation protected static void ndkSetAdsMovieCanShow(boolean flg) { record("ndkSetAdsMovieCanShow", flg); }
		@Implementation protected static int ndkGetEventServerVersion() { return serverVersion; }
		@Implementation protected static int ndkGetTrophyCount() { return trophyCount; }
		@Implementation protected static int ndkGetRankingPoint(int aNo) { return rankingPoints[aNo]; }
		@Implementation protected static void ndkSetEventRankingData(int rank, String name, int point) { record("ndkSetEventRankingData", rank, name, point); }
		@Implementation protected static void ndkSetEventFishRankingData(int rank, String name, int point) { record("ndkSetEventFishRankingData", rank, name, point); }
		@Implementation protected static void ndkSetEventOwnData(int team, int fishNum, int point) { record("ndkSetEventOwnData", team, fishNum, point); }
		@Implementation protected static void ndkSetEventAllPrizeFlg(int eventNum, boolean flg) { record("ndkSetEventAllPrizeFlg", eventNum, flg); }
		@Implementation protected static void ndkSetOverallRankingData(int rank, String name, int point) { record("ndkSetOverallRankingData", rank, name, point); }
		@Implementation protected static void ndkSetOverallOwnData(int team, int point) { record("ndkSetOverallOwnData", team, point); }
		@Implementation protected static void ndkSetProfileData(String objectId, String name, int prof_list, int ranking_point, int authentication, int ban_flg, int now_event, int trophy) {
			record("ndkSetProfileData", objectId, name, prof_list, ranking_point, authentication, ban_flg, now_event, trophy);
		}
	}

	@Implements(GTRenderer.class)
	public static class RendererShadow {
		@Implementation protected int ndkLureLoad00() { return isFlag; }
		@Implementation protected int ndkLureLoad01() { int ret = lureLoad01; lureLoad01 = 0; return ret; }
		@Implementation protected int ndkSetIsLoading(int aIsFlag) { record("ndkSetIsLoading", aIsFlag); return 0; }
		@Implementation protected void JNIInit() { record("JNIInit"); }
		@Implementation protected void JNITest() { record("JNITest"); }
		@Implementation protected void JNILoading() { record("JNILoading"); }
		@Implementation protected int getPurchaseId() { return purchaseId; }
		@Implementation protected static void vMapLoadNoSet(int aMapNo) { mapLoadNo = aMapNo; }
		@Implementation protected static int iMapLoadNoGet() { return mapLoadNo; }
		@Implementation protected static int ndkGooglePlayManagerGetSendDataArraySize() { return playRequests.size(); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataBeginLogin(int index) { return isPlay(index, PLAY_LOGIN); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataBeginLogout(int index) { return isPlay(index, PLAY_LOGOUT); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataBeginAchievement(int index) { return isPlay(index, PLAY_ACHIEVEMENT); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataBeginAllLeaderboard(int index) { return isPlay(index, PLAY_ALL_LEADERBOARD); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataBeginLeaderboard(int index) { return isPlay(index, PLAY_LEADERBOARD); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataReportAchievement(int index) { return isPlay(index, PLAY_REPORT_ACHIEVEMENT); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataIncrementAchievement(int index) { return isPlay(index, PLAY_INCREMENT_ACHIEVEMENT); }
		@Implementation protected static int ndkGooglePlayManagerIsSendDataReportScore(int index) { return isPlay(index, PLAY_REPORT_SCORE); }
		@Implementation protected static int ndkGooglePlayManagerGetSendDataID(int index) { return playRequests.get(index)[1]; }
		@Implementation protected static int ndkGooglePlayManagerGetSendDataParam(int index) { return playRequests.get(index)[2]; }
		@Implementation protected static void ndkGooglePlayManagerSendDataArrayClear() { playRequests.clear(); }
		@Implementation protected void Tex2DRebuild() { record("Tex2DRebuild"); }
		@Implementation protected void Tex2DDelete() { record("Tex2DDelete"); }
		@Implementation protected void TexLoaderRebuild() { record("TexLoaderRebuild"); }
		@Implementation protected static int ndkMapStmFile2(int file_no, FileDescriptor fd, long offset, long length) { return file("ndkMapStmFile2", file_no, offset, length); }
		@Implementation protected static int ndkMapStmFileMax2(int file_no, int length) { record("ndkMapStmFileMax2", file_no, length); return 0; }
		@Implementation protected static int ndkFishStmFile(int file_no, FileDescriptor fd, long offset, long length) { return file("ndkFishStmFile", file_no, offset, length); }
		@Implementation protected static int ndkFishStmFileMax(int file_no, int length) { record("ndkFishStmFileMax", file_no, length); return 0; }
		@Implementation protected static void Tex2DLoader2(int aNo, int aWidth, int aHeight, int[] pix) { record("Tex2DLoader2", aNo, aWidth, aHeight, pix); }

		static int isPlay(int index, int kind) {
			return playRequests.get(index)[0] == kind ? 1 : 0;
		}
	}

	@Implements(GTSurfaceView.class)
	public static class SurfaceViewShadow extends ShadowGLSurfaceView {
		@Implementation protected void UpdateMultiMotionEvent(int ID, int MotionType, int x, int y) { record("UpdateMultiMotionEvent", ID, MotionType, x, y); }
	}

	@Implements(BgmPlayer.class)
	public static class BgmShadow {
		@Implementation protected int ndkBgmEvent() { return poll(bgmEvents); }
		@Implementation protected int ndkBgmPauseEvent() { return poll(bgmPauseEvents); }
	}

	@Implements(SoundPlayer.class)
	public static class SoundShadow {
		@Implementation protected int ndkSoundEvent() { return poll(soundEvents); }
	}

	@Implements(Font.class)
	public static class FontShadow {
		@Implementation protected static int ndkSetHeight(int height) { record("ndkSetHeight", height); return 0; }
		@Implementation protected static int ndkSetBitmapWidth(int width) { record("ndkSetBitmapWidth", width); return 0; }
		@Implementation protected static int ndkSetBitmapHeight(int height) { record("ndkSetBitmapHeight", height); return 0; }
	}
}
