/*
 * Stand-in for the Google Play Games sign-in and games services, which are not served: signs in at
 * once on connect, keeps unlocked and incremented achievements and submitted scores in memory,
 * and hands out plain intents for the achievements and leaderboards screens.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
	public final Set<String> unlocked = new HashSet<>();
	public final Map<String, Integer> steps = new HashMap<>();
	public final Map<String, Long> scores = new HashMap<>();
	private boolean connected;

	public GamesClient(Context context) {
	}

	public void connect() {
		connected = true;
	}

	public void signOut() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("GamesClient must be connected.");
		}
	}

	public void unlockAchievement(String id) {
		checkConnected();
		unlocked.add(id);
	}

	public void incrementAchievement(String id, int numSteps) {
		checkConnected();
		// Steps add up with no ceiling here, while Play Games stops at the achievement's total.
		steps.merge(id, numSteps, Integer::sum);
	}

	public void submitScore(String leaderboardId, long score) {
		checkConnected();
		// Always keeps the larger score, while Play Games can rank smaller scores as better.
		scores.merge(leaderboardId, score, Math::max);
	}

	public Intent getAchievementsIntent() {
		checkConnected();
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public Intent getAllLeaderboardsIntent() {
		checkConnected();
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return getAllLeaderboardsIntent().putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
