/*
 * Exercises the renderer's online calls against an in-memory NCMBObject store and checks the
 * values the core is handed through NativeCore. Rows placed with row() stand for other players.
 * Every test starts with an empty, online store, server version 3 and the local name "me". After
 * each test both event load counters must be back at zero, so every query path, errors included,
 * has to release each unit it adds. Callbacks are treated as finished once a call returns, so
 * assertions follow straight after each call.
 */
package jp.torletor.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;
import com.nifty.cloud.mb.SaveCallback;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Renderer used as the entry point for every online call under test.
	 */
	GTRenderer core;

	@Before
	public void start() {
		// Each test starts with an empty store and online mode; server version 3 is the normal
		// case, and other versions are used below to make own reads come back as -1.
		NCMBObject.server.clear();
		NCMBObject.offline = false;
		core = GameRun.start().m_GLView.mRenderer;
		NativeCore.serverVersion = 3;
		Fishing.localPlayerName = "me";
	}

	@After
	public void loadCountsAreBackAtZero() {
		// These counters are checked after every test, so a leak on any path, error paths
		// included, fails the test that caused it.
		assertEquals(0, NativeCore.eventLoadCount);
		assertEquals(0, NativeCore.eventAsyncLoadCount);
	}

	/** Another player's row, saved straight to the server. */
	static NCMBObject row(String className, String name, String key, Object value, Object... more) {
		NCMBObject obj = new NCMBObject(className);
		obj.put("playerName", name);
		obj.put(key, value);
		// Extra fields come as key, value pairs, so an odd count would index past the end of more.
		for (int i = 0; i < more.length; i += 2) {
			obj.put((String) more[i], more[i + 1]);
		}
		// Save errors are ignored, and callers expect the row to be in the store once this
		// returns.
		obj.saveInBackground(new SaveCallback() {
			@Override
			public void done(NCMBException e) {
			}
		});
		return obj;
	}

	static List<NCMBObject> find(String className) {
		List<NCMBObject> found = new ArrayList<>();
		NCMBQuery.<NCMBObject>getQuery(className).findInBackground(new FindCallback<NCMBObject>() {
			@Override
			public void done(List<NCMBObject> objects, NCMBException e) {
				// The list is read right after the call, so this relies on the callback having run
				// before findInBackground returns.
				found.addAll(objects);
			}
		});
		return found;
	}

	static List<Object> call(Object... args) {
		return Arrays.asList(args);
	}

	static String day(long offsetMillis) {
		// Etc/GMT-4 is UTC+4, since POSIX-style zone names invert the sign, so day(0) is today's
		// date in that zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Etc/GMT-4"));
		return format.format(new Date(new Date().getTime() + offsetMillis));
	}

	static NCMBObject commonEvent(String startDate) {
		// For this stored version of 12345, the core is handed server version 345.
		return row(Fishing.COMMON_EVENT_CLASS, "", "version", 12345, "eventState", 1, "startDate", startDate,
				"firstDate", "", "lastDate", "", "pointDate", "");
	}

	@Test
	public void niftyTimeGivesTheCoreTheEventClock() throws Exception {
		String start = day(0);
		commonEvent(start);
		core.GetNiftyTime();
		assertEquals(call(345), NativeCore.last("ndkSetEventServerVersion"));
		assertEquals(call(1), NativeCore.last("ndkSetEventStateType"));
		assertEquals(call(false), NativeCore.last("ndkSetEventConnectErrorFlg"));
		assertEquals(call(true), NativeCore.last("ndkSetEventServerConectFlg"));
		assertEquals(call(0), NativeCore.last("ndkSetEventCourseDay"));
		// Reading the clock rewrites the row with playerName commonUpdate, so the row's updatedAt
		// serves as the server time.
		NCMBObject saved = find(Fishing.COMMON_EVENT_CLASS).get(0);
		assertEquals("commonUpdate", saved.getString("playerName"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Etc/GMT-4"));
		// Remaining time packs hours times 100 plus minutes, counting down from 35:59 at the
		// start; 90 minutes in gives (35 - 1) * 100 + 59 - 30 = 3429.
		int minutes = (int) ((saved.getUpdatedAt().getTime() - format.parse(start).getTime()) / 60000);
		assertEquals(call((35 - minutes / 60) * 100 + 59 - minutes % 60), NativeCore.last("ndkSetEventRemainingTime"));
		assertEquals(call(Fishing.differenceDays(format.parse("2020/04/03"), format.parse(start))), NativeCore.last("ndkSetLastDay"));
	}

	@Test
	public void niftyTimeBeforeTheStartDateWaitsAndWithoutARowReportsAnError() {
		// A start two days ahead puts the event in state 2 with last day -1, and the server is
		// never marked as connected.
		commonEvent(day(2 * 86400000L));
		core.GetNiftyTime();
		assertEquals(call(2), NativeCore.last("ndkSetEventStateType"));
		assertEquals(call(-1), NativeCore.last("ndkSetLastDay"));
		assertNull(NativeCore.last("ndkSetEventServerConectFlg"));
		// With no row the error flag is set; offline, both calls set it again, three times in all.
		NCMBObject.server.clear();
		core.GetNiftyTime();
		assertEquals(call(true), NativeCore.last("ndkSetEventConnectErrorFlg"));
		NCMBObject.offline = true;
		core.GetEventManagerData();
		core.GetNiftyTime();
		assertEquals(3, NativeCore.calls("ndkSetEventConnectErrorFlg").size());
	}

	@Test
	public void eventManagerDataReadsTheRowWithoutSavingIt() {
		Date updated = commonEvent("").getUpdatedAt();
		core.GetEventManagerData();
		assertEquals(call(345), NativeCore.last("ndkSetEventServerVersion"));
		assertEquals(call(1), NativeCore.last("ndkSetEventStateType"));
		// The row's updatedAt is unchanged, so reading it did not save it.
		assertEquals(updated, find(Fishing.COMMON_EVENT_CLASS).get(0).getUpdatedAt());
	}

	@Test
	public void eventRowsAreSavedOnceAndRankedBestFirst() {
		// Here the last three digits of Sort are the score, so 3000500 counts as 500, and the
		// 2000900 row is left out of the ranking.
		row("Event1", "A", "Sort", 3000500);
		row("Event1", "stale", "Sort", 2000900);
		row("Event1", "B", "Sort", 3000500);
		core.SetEventData(1, 2, 7, 100, "u1");
		String id = Fishing.niftyData.getEventObjectId(1);
		// The second save reuses the stored object id, so the class holds the 3 rows plus one own
		// row.
		core.SetEventData(1, 2, 8, 300, "u1");
		assertEquals(id, Fishing.LoadNiftyCloudData().getEventObjectId(1));
		assertEquals(4, find("Event1").size());
		core.GetEventRankingData(1);
		// Equal scores share a rank and the next rank skips one, so A and B are 1 and me is 3.
		assertEquals(Arrays.asList(call(1, "A", 500), call(1, "B", 500), call(3, "me", 300)), NativeCore.calls("ndkSetEventRankingData"));
		core.SetEventFishData(1, 2, 40, "u1");
		core.GetEventData(1);
		assertEquals(Arrays.asList(call(1, "me", 40)), NativeCore.calls("ndkSetEventFishRankingData"));
		// Error data adds a row on every call, stores trophy 9 and leaves the own event id
		// unchanged.
		core.SetEventErrorData(1, 2, 8, 300, 9, "u1");
		core.SetEventErrorData(1, 2, 8, 300, 9, "u1");
		assertEquals(2, find("EventErrorData").size());
		assertEquals(9, find("EventErrorData").get(0).getInt("trophy"));
		assertEquals(id, Fishing.niftyData.getEventObjectId(1));
	}

	@Test
	public void ownEventDataAndRanksFollowTheRound() {
		row("Event0", "A", "Sort", 3000500);
		row("Event0", "B", "Sort", 3000500);
		// The 4000001 row is not counted above the player, so only A and B are, giving own rank 3.
		row("Event0", "next", "Sort", 4000001);
		core.SetEventData(0, 1, 7, 300, "u1");
		core.GetEventOwnData(0);
		assertEquals(call(1, 7, 300), NativeCore.last("ndkSetEventOwnData"));
		core.GetEventOwnRank(0);
		assertEquals(call(3), NativeCore.last("ndkSetPlayerRank"));
		// The sub rank is sent together with the index 2 it was asked for.
		core.GetEventOwnRankSub(0, 2);
		assertEquals(call(2, 3), NativeCore.last("ndkSetPlayerRankToIndex"));
		// A live score of 600 beats both rows at 500, so the rank is 1.
		core.GetEventOwnNowRank(0, -1, 600);
		assertEquals(call(1), NativeCore.last("ndkSetPlayerRank"));
		// With server version 4 the own row is not used, so own data and rank come back as -1.
		NativeCore.serverVersion = 4;
		core.GetEventOwnData(0);
		assertEquals(call(-1, -1, -1), NativeCore.last("ndkSetEventOwnData"));
		core.GetEventOwnRank(0);
		assertEquals(call(-1), NativeCore.last("ndkSetPlayerRank"));
	}

	@Test
	public void prizeFlagsAreReadAndCleared() {
		core.SetEventData(5, 1, 7, 300, "u1");
		core.SetEventData(6, 1, 7, 300, "u1");
		// Sets the prize flag directly on event 5's stored row, outside the save path.
		NCMBObject.server.stream().filter(obj -> obj.getObjectId().equals(Fishing.niftyData.getEventObjectId(5))).findFirst().get().put("prizeFlg", true);
		core.EventGetAllPrizeFlg();
		// All 14 event slots are reported, with slot 5 true and slot 6 false.
		assertEquals(14, NativeCore.calls("ndkSetEventAllPrizeFlg").size());
		assertEquals(call(5, true), NativeCore.calls("ndkSetEventAllPrizeFlg").get(5));
		assertEquals(call(6, false), NativeCore.calls("ndkSetEventAllPrizeFlg").get(6));
		// Clearing event 5's flag makes the next rank read report the flag as false.
		core.SetEventPrizeFlg(5);
		core.GetEventOwnRank(5);
		assertEquals(call(false), NativeCore.last("ndkSetPrizeFlg"));
	}

	@Test
	public void queryErrorsLeaveTheCoresDataAlone() {
		core.SetEventData(0, 1, 7, 300, "u1");
		// Offline, the save gets no id, and none of the reads hand the core ranks or ranking rows.
		NCMBObject.offline = true;
		core.SetEventData(1, 1, 7, 300, "u1");
		assertNull(Fishing.niftyData.getEventObjectId(1));
		core.GetEventOwnRank(0);
		core.GetEventRankingData(0);
		core.GetOverallOwnRank(0);
		core.GetRankingPointOwnRank(0);
		core.GetRankingPointDataFromID(0, "x");
		assertNull(NativeCore.last("ndkSetPlayerRank"));
		assertNull(NativeCore.last("ndkSetEventRankingData"));
		assertNull(NativeCore.last("ndkSetTotalRankingData"));
	}

	@Test
	public void overallRowsAreSavedRankedAndRead() {
		row("Overall2", "A", "Point", 3000900);
		// Point 3000900 counts as 900 and the 2000950 row is left out, so A ranks 1 and me ranks 2
		// with 400.
		row("Overall2", "old", "Point", 2000950);
		core.SetOverallData(2, 1, 400, "u1");
		core.GetOverallData(2);
		assertEquals(Arrays.asList(call(1, "A", 900), call(2, "me", 400)), NativeCore.calls("ndkSetOverallRankingData"));
		core.GetEventOverallOwnData(2);
		assertEquals(call(1, 400), NativeCore.last("ndkSetOverallOwnData"));
		core.GetOverallOwnRank(2);
		assertEquals(call(2), NativeCore.last("ndkSetOverallPlayerRank"));
		NativeCore.serverVersion = 4;
		// Version 4 again makes own overall data read as -1, -1.
		core.GetEventOverallOwnData(2);
		assertEquals(call(-1, -1), NativeCore.last("ndkSetOverallOwnData"));
	}

	@Test
	public void profilesAreSavedOnceAndRead() {
		NativeCore.trophyCount = 12;
		// The second save updates the same row, keeping the id while the name and last value
		// change; trophyCount 12 is appended when the row is read.
		core.SetProfileData("me", 1, 2, 3, 0, 4);
		String id = Fishing.profileObjectId;
		core.SetProfileData("me2", 1, 2, 3, 0, 5);
		assertEquals(id, Fishing.LoadNiftyCloudData().getProfileObjectId());
		core.GetProfileOwnData();
		assertEquals(call(id, "me2", 1, 2, 3, 0, 5, 12), NativeCore.last("ndkSetProfileData"));
		String other = row("ProfileData", "A", "onlineAchievement", 7).getObjectId();
		// Fields the other row lacks come back as 0, with its onlineAchievement 7 in last place.
		core.GetProfileData(other);
		assertEquals(call(other, "A", 0, 0, 0, 0, 0, 7), NativeCore.last("ndkSetProfileData"));
		// Error data goes to its own class, so ProfileData still holds just the own row and A.
		core.SetProfileErrorData("me", 1, 2, 3, 0, 4);
		assertEquals(1, find("ProfileErrorData").size());
		assertEquals(2, find("ProfileData").size());
	}

	@Test
	public void rankingPointsAreSavedRankedAndRead() {
		// Here a point counts by its last three digits, so 300000900 is 900, while the 400000001
		// and 200000950 rows are left out.
		row("RankingPointData", "A", "rankingPoint1", 300000900L);
		row("RankingPointData", "B", "rankingPoint1", 300000900L);
		row("RankingPointData", "next", "rankingPoint1", 400000001L);
		row("RankingPointData", "old", "rankingPoint1", 200000950L);
		// Index 1 of rankingPoints is the score saved, and saving twice keeps a single own row, so
		// 4 + 1 = 5.
		NativeCore.rankingPoints = new int[] {0, 500, 0, 0, 0};
		core.SetRankingPointData("u1");
		core.SetRankingPointData("u1");
		assertEquals(5, find("RankingPointData").size());
		core.GetRankingPointData(1);
		String own = Fishing.niftyData.getTotalObjectId();
		// A and B tie at 900, and me is third with 500, carrying the own object id.
		assertEquals(call(3, "me", 500, own), NativeCore.last("ndkSetTotalRankingData"));
		assertEquals(call(1, "B", 900), NativeCore.calls("ndkSetTotalRankingData").get(1).subList(0, 3));
		// Read by id, the row gives rank 3 and score 500 with an empty name and id.
		core.GetRankingPointDataFromID(1, own);
		assertEquals(call(3, "", 500, ""), NativeCore.last("ndkSetTotalRankingData"));
		core.GetRankingPointOwnRank(1);
		assertEquals(call(3), NativeCore.last("ndkSetTotalPlayerRank"));
		assertEquals(call(500), NativeCore.last("ndkSetTotalPlayerScore"));
		core.GetRankingPointOwnData(1);
		assertEquals(call(500), NativeCore.last("ndkSetTotalPlayerScore"));
		// Under server version 0 the own rank reads -1, and after going back to 3 the read by id
		// gives -1 values.
		NativeCore.serverVersion = 0;
		core.SetRankingPointErrorData("u1");
		assertEquals(1, find("RankingPointErrorData").size());
		core.SetRankingPointData("u1");
		core.GetRankingPointOwnRank(0);
		assertEquals(call(-1), NativeCore.last("ndkSetTotalPlayerRank"));
		NativeCore.serverVersion = 3;
		core.GetRankingPointDataFromID(1, own);
		assertEquals(call(-1, "", -1, ""), NativeCore.last("ndkSetTotalRankingData"));
	}

	@Test
	public void trophyRanksCountHigherProfiles() {
		row("ProfileData", "A", "onlineAchievement", 80);
		row("ProfileData", "B", "onlineAchievement", 50);
		// 1000000001 is at or above the cap, so it is never counted.
		row("ProfileData", "X", "onlineAchievement", 1000000001L);
		NativeCore.trophyCount = 60;
		core.SetProfileData("me", 1, 2, 3, 0, 4);
		core.GetRankingTorophyData(0);
		// Profiles at 80, 60 and 50 rank 1, 2 and 3, with me second at trophyCount 60.
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(NativeCore.calls("ndkSetTotalRankingData").stream().map(c -> c.get(0)).toArray()));
		assertEquals(call(2, "me", 60, Fishing.profileObjectId), NativeCore.calls("ndkSetTotalRankingData").get(1));
		core.GetRankingTorophyOwnRank(0);
		assertEquals(call(2), NativeCore.last("ndkSetTotalPlayerRank"));
		NativeCore.trophyCount = 90;
		// Reading own data sends no rank, and the next rank query finds no counted profile above,
		// so the rank is 1.
		core.GetRankingTorophyOwnData(0);
		assertEquals(2, NativeCore.calls("ndkSetTotalPlayerRank").size());
		assertEquals(call(2), NativeCore.last("ndkSetTotalPlayerRank"));
		core.GetRankingTorophyOwnRank(0);
		assertEquals(call(1), NativeCore.last("ndkSetTotalPlayerRank"));
	}

	/** Opens the name input as the core does and confirms name in it. */
	AlertDialog enterName(String name) {
		// The dialog is posted to the main looper, so the looper must be idled before the dialog
		// shows.
		core.setPlayerName(true);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing() && GTRenderer.NowInputFlg);
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals(GTRenderer.playerNameBuf, edit.getText().toString());
		edit.setText(name);
		// Confirming also runs on the main looper, hence the second idle.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void confirmedNameIsKeptAndRewrittenOnTheOwnRows() {
		// Own rows in three classes are written first, so the rename has rows to rewrite.
		core.SetEventData(1, 0, 1, 100, "u1");
		core.SetOverallData(2, 0, 100, "u1");
		core.SetEventFishData(3, 0, 10, "u1");
		core.setPlayerNameBuf("me");
		AlertDialog dialog = enterName("Hanako");
		// Confirming closes the dialog, clears the input flag and stores the name both in memory
		// and in the saved cloud data.
		assertFalse(dialog.isShowing() || GTRenderer.NowInputFlg);
		assertEquals("Hanako", GTRenderer.playerNameBuf);
		assertEquals("Hanako", Fishing.localPlayerName);
		assertEquals("Hanako", Fishing.LoadNiftyCloudData().getLocalPlayerName());
		core.GetEventRankingData(1);
		core.GetOverallData(2);
		core.GetEventData(3);
		assertEquals("Hanako", NativeCore.last("ndkSetEventRankingData").get(1));
		assertEquals("Hanako", NativeCore.last("ndkSetOverallRankingData").get(1));
		assertEquals("Hanako", NativeCore.last("ndkSetEventFishRankingData").get(1));
	}

	@Test
	public void nameWithoutStoredRowsIsKeptForTheNextStartAndTheInputCloses() {
		int received = Fishing.reciveCount;
		enterName("Jiro");
		// With no own rows stored, no server answer is counted.
		assertEquals(received, Fishing.reciveCount);
		GameRun.start();
		assertEquals("Jiro", Fishing.localPlayerName);
		core.setPlayerName(true);
		shadowOf(Looper.getMainLooper()).idle();
		// setPlayerName(false) closes an open input and clears the flag.
		core.setPlayerName(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing() || GTRenderer.NowInputFlg);
	}
}
