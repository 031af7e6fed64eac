/*
 * Hands out one analytics tracker per TrackerName for the whole application. The first request
 * creates it from the GoogleAnalytics instance for PROPERTY_ID, and later requests return the
 * cached one. Synchronization stops two concurrent first calls from each creating a tracker.
 */
package com.jallevan.perfectgangsta;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application {

	// The analytics property that the app's hits go to.
	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
