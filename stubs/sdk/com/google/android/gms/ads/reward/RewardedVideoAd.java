/*
 * Stand-in for a movie (rewarded video) ad, which is not served: a movie is ready at once on load
 * and used up when shown.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

public class RewardedVideoAd {
	private boolean loaded;
	private int shown;

	public RewardedVideoAd(Context context) {
	}

	/**
	 * Ready at once, where the SDK's load is asynchronous.
	 */
	public void loadAd() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			shown++;
		}
	}

	public int getShownCount() {
		return shown;
	}
}
