// Stand-in for the VK SDK's activity hooks: it keeps the application context for the session.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class VKUIHelper {

	private static Context applicationContext;

	public static void onCreate(Activity activity) {
		applicationContext = activity.getApplicationContext();
	}

	public static void onResume(Activity activity) {
		applicationContext = activity.getApplicationContext();
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	static Context getApplicationContext() {
		return applicationContext;
	}
}
