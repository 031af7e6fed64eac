package com.jallevan.perfectgangsta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Plays the phone's and the user's parts for the start and the tests, through Robolectric's shadows. */
class Host {

	/**
	 * Set by start(). Read it after a recreation or for lifecycle calls such as pause and resume.
	 */
	static ActivityController<MainActivity> controller;

	/** A back camera (id 0), a front camera (id 1) and the installed app's signing certificate. */
	static void phone() {
		// facing is set to the id: id 0 faces back (CAMERA_FACING_BACK = 0) and id 1 faces front
		// (CAMERA_FACING_FRONT = 1).
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x07})};
	}

	/** The launcher's start: MainActivity created, shown and focused. */
	static MainActivity start() {
		phone();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Called directly so the activity's focus handling runs before the looper is idled.
		controller.get().onWindowFocusChanged(true);
		// Runs the main-looper work that creation and focus posted.
		idle();
		return controller.get();
	}

	/** The start with CAMERA granted. */
	static MainActivity startWithCamera() {
		// Granted before start so the activity already holds CAMERA while it is created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return start();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static <T> T field(Object object, String name) {
		return ReflectionHelpers.getField(object, name);
	}

	/** The camera screen, then a shot. */
	static void photo(MainActivity activity) {
		click(activity, R.id.start_btn);
		shoot(activity);
	}

	/** A shot, and the next preview frame: white in its top-left quarter, black elsewhere. */
	static void shoot(MainActivity activity) {
		click(activity, R.id.shot);
		Camera camera = field(activity, "mCam");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 size is a full Y plane plus a half-height interleaved VU plane. For 640x480 that is
		// 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			int x = i % size.width;
			int y = i / size.width;
			// Bytes past the Y plane are chroma, and 128 is neutral. Luma 235 is video-range white
			// and 16 is black.
			frame[i] = (byte) (y >= size.height ? 128 : x < size.width / 2 && y < size.height / 2 ? 235 : 16);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}

	/** Taps thumbnail k of the catalogue's first page. */
	static void place(MainActivity activity, int k) {
		// Child 0 of tlist is the page indicator and child 1 the pager. The pager's child 0 is
		// taken as the first page, which holds while the pager is still on page 0.
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.tlist)).getChildAt(1);
		((ViewGroup) pager.getChildAt(0)).getChildAt(k).performClick();
		idle();
	}

	static String log(String tag) {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}

	/** What a view shows. */
	static Bitmap draw(View view) {
		// The view must already be laid out: createBitmap throws on a zero width or height.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}
}
