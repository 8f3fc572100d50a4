// Stand-in for the ad service's full-screen ad: it fetches and shows no ad, it only logs and
// tells its listener, so that the app builds and runs without the ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private String adUnitId;
	private AdListener adListener = new AdListener();

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Loads at once: there is no ad service to ask. */
	public void loadAd(AdRequest request) {
		// An unset ad unit ID just logs as null here, whereas the real InterstitialAd throws
		// IllegalStateException if loadAd comes first.
		Log.i(TAG, "loaded " + adUnitId);
		adListener.onAdLoaded();
	}

	public void show() {
		Log.i(TAG, "shown " + adUnitId);
	}
}
