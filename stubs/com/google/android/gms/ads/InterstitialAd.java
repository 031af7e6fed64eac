// Stand-in for Google Mobile Ads' InterstitialAd: a load makes it loaded at once; show plays an ad
// that the user closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		Log.d(TAG, "loaded");
		if (listener != null) {
			// This is called before loadAd returns; the real SDK calls back later.
			listener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.d(TAG, "shown");
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
