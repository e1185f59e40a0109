/*
 * Stand-in for the Google Mobile Ads ad listener: told when an interstitial is closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * This is abstract here, while the SDK's AdListener gives its callbacks empty bodies.
	 */
	public abstract void onAdClosed();
}
