/*
 * Stand-in for PublisherInterstitialAd of Google Play services ads (play-services-ads), which the
 * registry here does not serve on the support-library line. Only the members the app calls
 * (ads/InterstitialManager). No ad network is reachable, so an ad is never loaded and show() only
 * reports that, as the library does for an ad that has not loaded.
 */
package com.google.android.gms.ads.doubleclick;

import android.util.Log;

public final class PublisherInterstitialAd {

	public boolean isLoaded() {
		// Always false, unlike the library, where a loaded ad gives true.
		return false;
	}

	public void show() {
		Log.w("Ads", "The interstitial has not loaded.");
	}
}
