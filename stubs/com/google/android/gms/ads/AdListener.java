// Stand-in for the ad service's listener, so that the app builds and runs without the ad service.
package com.google.android.gms.ads;

/** Told by {@link InterstitialAd} how loading went; does nothing by itself. */
public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
