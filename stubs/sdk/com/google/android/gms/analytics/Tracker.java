/*
 * Stand-in for the Google Analytics SDK's tracker: each hit sent is kept in `sent`, with the
 * tracking id and the page set at the time, in place of the analytics server.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> sent = new ArrayList<>();
	private final String trackingId;
	private String page;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> full = new HashMap<>(hit);
		full.put("&tid", trackingId);
		full.put("&dp", page);
		sent.add(full);
	}
}
