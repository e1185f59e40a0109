/*
 * Lazily creates one analytics Tracker per TrackerName, using the tracking id from string
 * resources, and caches it for the whole application. getTracker is synchronized, so concurrent
 * first calls build only one tracker.
 */
package jp.torletor.fishing;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsApp extends Application {
	public enum TrackerName {
		APP_TRACKER,
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return mTrackers.get(trackerId);
	}
}
