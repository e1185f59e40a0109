/*
 * Stand-in for Google Play in-app billing, which is not served. Every purchase answers unpaid;
 * only a test's own call to answerPaid makes the next purchase of that product answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(boolean success);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean paid, String sku);
	}

	private static final Set<String> paidForTest = new HashSet<>();

	public IabHelper(Context context) {
	}

	/** For tests only: the next purchase of sku answers paid. */
	public static void answerPaid(String sku) {
		paidForTest.add(sku);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(true);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// Answers at once, where the real helper answers only after the purchase screen's activity
		// result comes back.
		listener.onIabPurchaseFinished(paidForTest.remove(sku), sku);
	}
}
