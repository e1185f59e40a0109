/*
 * Stand-in for the Google Mobile Ads interstitial, which is not served: an ad is ready at once on
 * load; show() marks it showing until close(), which the person closing it (or a test) calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;
	private boolean showing;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Loaded at once, where the SDK loads from an AdRequest asynchronously.
	 */
	public void loadAd() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		showing = true;
	}

	public boolean isShowing() {
		return showing;
	}

	public void close() {
		showing = false;
		listener.onAdClosed();
	}
}
