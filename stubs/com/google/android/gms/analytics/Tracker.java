// Stand-in for Google Analytics' Tracker: each hit is logged with the screen name instead of sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String screenName = "";

	public void setScreenName(String name) {
		screenName = name;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", screenName + " " + params);
	}
}
