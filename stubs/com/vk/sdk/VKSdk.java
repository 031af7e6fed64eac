// Stand-in for the VK SDK's session: no VK server is reached. authorize plays the user's login at
// once; the session is kept in the app's preferences, as a saved token would be.
package com.vk.sdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VKSdk {

	private static final String SESSION_KEY = "vk_session";
	private static VKSdkListener listener;

	public static void initialize(VKSdkListener sdkListener, String appId) {
		listener = sdkListener;
	}

	public static boolean wakeUpSession() {
		return preferences().getBoolean(SESSION_KEY, false);
	}

	public static void authorize(String... scope) {
		preferences().edit().putBoolean(SESSION_KEY, true).apply();
		// This is called before authorize returns; the real login answers later.
		listener.onReceiveNewToken(new VKAccessToken());
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(VKUIHelper.getApplicationContext());
	}
}
