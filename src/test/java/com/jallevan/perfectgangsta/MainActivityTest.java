/*
 * Drives MainActivity through Robolectric as a user would: the Host helpers start it, shoot a
 * synthetic preview frame and tap catalogue thumbnails. The tests then check the private
 * gameState, view visibility, dialogs, started intents and the logs under the InterstitialAd and
 * Tracker tags. The states walked through are 0 menu, 1 camera preview, 2 catalogue, 3 editing a
 * placed item and 4 finished picture, and finished() and twoPictures() build the later ones. The
 * promo tests run a local HTTP server on port 8089 that serves files from stubs/promo.
 */
package com.jallevan.perfectgangsta;

import static com.jallevan.perfectgangsta.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * True only for VISIBLE, so a view that is INVISIBLE or GONE counts as not shown.
	 */
	private static boolean shows(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int state(MainActivity activity) {
		return field(activity, "gameState");
	}

	/**
	 * Assumes the photo view holds a BitmapDrawable; any other drawable fails with
	 * ClassCastException rather than an assertion.
	 */
	private static Bitmap photoShown(MainActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv)).getDrawable()).getBitmap();
	}

	/**
	 * The thresholds are loose because the shot passes through JPEG. The frame's white quarter has
	 * luma 235 and neutral chroma 128, so it comes back near 235 per channel, not 255.
	 */
	private static boolean white(int pixel) {
		return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
	}

	/**
	 * Reaches state 4 by taking a front-camera photo, placing thumbnail 0 of page 0 and pressing
	 * ok.
	 */
	private static MainActivity finished() {
		MainActivity activity = startWithCamera();
		photo(activity);
		place(activity, 0);
		click(activity, R.id.ok);
		return activity;
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds of wall time. It drains the main looper
	 * each round so that results posted back from other threads are delivered. The final assert
	 * fails the test if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void startShowsMenuLoadsAdsAndAsksForCamera() {
		// CAMERA is not granted here, so the activity asks for it at start.
		MainActivity activity = start();
		assertTrue(shows(activity, R.id.menu) && shows(activity, R.id.catlist));
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adVi)).getText().toString());
		assertTrue(log("InterstitialAd").contains("loaded"));
		assertTrue(log("Tracker").startsWith("MainActivity "));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(108, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
	}

	@Test
	public void cameraPermissionThenCameraScreen() {
		MainActivity activity = startWithCamera();
		// CAMERA was granted before start, so no request is made.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Revoking the permission after start makes start_btn ask again and stay in the menu.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		click(activity, R.id.start_btn);
		assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(0, state(activity));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Delivering the grant recreates the activity, so the controller now holds a new instance
		// and the rest of the test works on recreated.
		activity.onRequestPermissionsResult(108, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_GRANTED});
		idle();
		MainActivity recreated = controller.get();
		assertNotSame(activity, recreated);
		// The camera the recreated activity holds before start_btn; it is checked below to be
		// either reused or released.
		Camera held = field(recreated, "mCam");
		click(recreated, R.id.start_btn);
		assertEquals(1, state(recreated));
		// a 640x480 preview turned to portrait on a 360 px wide surface
		for (int id : new int[]{R.id.surface_camera, R.id.screen}) {
			// Worked size: the 640x480 preview turned to portrait is 480x640, and at 360 px wide
			// it is 640 * 360 / 480 = 480 high, for both views.
			ViewGroup.LayoutParams size = recreated.findViewById(id).getLayoutParams();
			assertEquals(360, size.width);
			assertEquals(480, size.height);
		}
		Camera camera = field(recreated, "mCam");
		// with two cameras, id 1 is the one chosen from the start
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());
		// the camera opened on resume is kept or released, not left held
		assertTrue(camera == held || shadowOf(held).isReleased());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
	}

	@Test
	public void frontPhotoIsTurnedMirroredScaledAndShown() {
		MainActivity activity = startWithCamera();
		photo(activity);
		Bitmap shown = photoShown(activity);
		// The shown photo has the same 360x480 size as the preview surface.
		assertEquals(360, shown.getWidth());
		assertEquals(480, shown.getHeight());
		// mirrored, then turned 90°: the frame's top-left quarter ends bottom right
		assertTrue(white(shown.getPixel(350, 470)));
		assertFalse(white(shown.getPixel(350, 10)) || white(shown.getPixel(10, 470)));
		// The shot starts the flash view's animation and moves straight to the catalogue.
		assertTrue(activity.findViewById(R.id.flash).getAnimation().hasStarted());
		assertEquals(2, state(activity));
		assertTrue(shows(activity, R.id.catlist));
	}

	@Test
	public void switchCameraOpensTheOtherAndShowsInterstitial() {
		MainActivity activity = startWithCamera();
		click(activity, R.id.start_btn);
		Camera front = field(activity, "mCam");
		click(activity, R.id.useOtherCamera);
		Camera back = field(activity, "mCam");
		// Switching releases the front camera (id 1), opens id 0 and shows an interstitial.
		assertTrue(shadowOf(front).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isPreviewing());
		assertTrue(log("InterstitialAd").contains("shown"));
		// the back camera's photo is turned, not mirrored: the top-left quarter ends top right
		shoot(activity);
		assertTrue(white(photoShown(activity).getPixel(350, 10)));
	}

	@Test
	public void galleryPhotoOpensCatalogueAndCancelReopensPreview() throws Exception {
		MainActivity activity = startWithCamera();
		click(activity, R.id.start_btn);
		click(activity, R.id.more_btn);
		// more_btn starts a chooser for a result, wrapping a request for any image content.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The test pauses first, as leaving for the picker would, so that a cancelled pick is
		// shown to restart the preview before resume.
		controller.pause();
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertTrue(shadowOf((Camera) field(activity, "mCam")).isPreviewing());
		controller.resume();

		// A real 50x40 JPEG, so the DATA-column path below decodes to a bitmap of known width.
		File file = new File(activity.getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// a document provider without the DATA column: the catalogue opens over no photo
		Uri document = Uri.parse("content://documents/image/8");
		RoboCursor noPath = new RoboCursor();
		noPath.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DISPLAY_NAME));
		noPath.setResults(new Object[][]{{"gallery.jpg"}});
		shadowOf(activity.getContentResolver()).setCursor(document, noPath);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(document));
		// The activity still moves to the catalogue even though no file path could be read.
		assertEquals(2, state(activity));

		Uri uri = Uri.parse("content://gallery/picked/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][]{{file.getPath()}});
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		// With a DATA column the path is decoded and shown in fromgal, 50 px wide like the file
		// written above.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		ImageView fromgal = activity.findViewById(R.id.fromgal);
		assertTrue(shows(activity, R.id.fromgal) && shows(activity, R.id.catlist));
		assertEquals(50, ((BitmapDrawable) fromgal.getDrawable()).getBitmap().getWidth());
		assertEquals(2, state(activity));
	}

	/**
	 * Drags across 90% of the pager's width in ten steps, starting 5 px in from the edge the
	 * finger leaves; direction -1 drags leftwards to the next page. Example with width 360 and
	 * direction -1: x starts at 355 and ends at 355 - 9 * 36 = 31.
	 */
	private static void swipe(ViewPager pager, int direction) {
		long time = SystemClock.uptimeMillis();
		float x = direction < 0 ? pager.getWidth() - 5 : 5;
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 9; i++) {
			x += direction * pager.getWidth() / 10f;
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		// the finger rests before it lifts (no fling), then the pager settles
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, x, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 200, 0));
		// Fifty 20 ms steps give the pager a second of looper time, and each step calls
		// computeScroll to advance its scroll until the page settles.
		for (int i = 0; i < 50; i++) {
			later(20);
			pager.computeScroll();
		}
	}

	/**
	 * Picks the child whose left edge equals the scroll offset, which is the fully shown page,
	 * because the pager also keeps neighbouring pages as children. It throws if no page is
	 * aligned, for example after an unsettled swipe.
	 */
	private static ViewGroup currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ViewGroup) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	@Test
	public void catalogueSwipesThroughSixPagesOfNine() {
		MainActivity activity = start();
		ViewGroup tlist = activity.findViewById(R.id.tlist);
		// The indicator is tlist's first child and the pager its second, the same layout
		// Host.place relies on.
		assertTrue(tlist.getChildAt(0) instanceof CirclePageIndicator);
		ViewPager pager = (ViewPager) tlist.getChildAt(1);
		assertEquals(6, pager.getAdapter().getCount());
		String[] titles = activity.getResources().getStringArray(R.array.categories);
		TextView title = activity.findViewById(R.id.cattitle);
		// Six swipes for six pages: the last one, from page 5, has no next page, so the pager
		// stays on 5 and the swipe back lands on 4.
		for (int page = 0; page < 6; page++) {
			assertEquals(page, pager.getCurrentItem());
			assertEquals(titles[page], title.getText().toString());
			assertEquals(9, currentPage(pager).getChildCount());
			swipe(pager, -1);
		}
		swipe(pager, 1);
		assertEquals(titles[4], title.getText().toString());
		click(activity, R.id.back2menu);
		assertTrue(shows(activity, R.id.menu));
		assertEquals(0, state(activity));
	}

	@Test
	public void tappedThumbnailIsPlacedOnThePhoto() {
		MainActivity activity = startWithCamera();
		photo(activity);
		place(activity, 0);
		assertEquals(3, state(activity));
		assertTrue(shows(activity, R.id.rePhoto) && shows(activity, R.id.addItem) && shows(activity, R.id.ok));
		assertFalse(shows(activity, R.id.catlist));
		View editor = activity.findViewById(R.id.ibg);
		Bitmap item = BitmapFactory.decodeResource(activity.getResources(), R.drawable.caps_bandana_02);
		// The item is drawn centred on the editor, so the 200x200 drawable's centre pixel (100,
		// 100) lands on the editor's middle pixel.
		assertEquals(item.getPixel(100, 100), draw(editor).getPixel(editor.getWidth() / 2, editor.getHeight() / 2));
	}

	@Test
	public void addItemThenRePhotoClearsItems() {
		MainActivity activity = startWithCamera();
		photo(activity);
		place(activity, 0);
		View editor = activity.findViewById(R.id.ibg);
		click(activity, R.id.addItem);
		// addItem goes back to the catalogue without clearing the item already placed.
		assertEquals(2, state(activity));
		place(activity, 1);
		assertEquals(2, ((List<?>) field(editor, "images")).size());
		// The newly placed item, index 1, becomes the selected layer.
		assertEquals(1, (int) field(editor, "currentLayer"));
		click(activity, R.id.rePhoto);
		// rePhoto returns to the camera and empties the editor.
		assertEquals(1, state(activity));
		assertTrue(((List<?>) field(editor, "images")).isEmpty());
		assertTrue(shows(activity, R.id.shot));
	}

	@Test
	public void finishCapturesThePictureAndBackReturnsToEditing() {
		MainActivity activity = finished();
		assertEquals(4, state(activity));
		assertTrue(shows(activity, R.id.repeat) && shows(activity, R.id.saveMenu));
		assertFalse(shows(activity, R.id.ok));
		// The composed picture is stored in the bitmap field at the 360x480 editor size, and its
		// centre (180, 240) holds the item's centre pixel.
		Bitmap picture = field(activity, "bitmap");
		assertEquals(360, picture.getWidth());
		assertEquals(480, picture.getHeight());
		Bitmap item = BitmapFactory.decodeResource(activity.getResources(), R.drawable.caps_bandana_02);
		assertEquals(item.getPixel(100, 100), picture.getPixel(180, 240));
		// no rotate handle (blue) at the item's top-left corner: the photo shows there
		assertTrue(Color.blue(picture.getPixel(90, 150)) < 100);
		assertTrue(log("InterstitialAd").contains("shown"));
		// Back from the finished picture returns to editing (state 3), not to the menu.
		activity.onBackPressed();
		assertEquals(3, state(activity));
		assertTrue(shows(activity, R.id.ok));
		assertFalse(shows(activity, R.id.repeat));
	}

	@Test
	public void saveWritesJpegAndTellsMediaScanner() {
		MainActivity activity = finished();
		click(activity, R.id.save);
		// Saves go under PerfectGangsta in the app's external pictures directory, named t_, digits
		// and .jpg, and one save leaves exactly one file.
		File[] saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PerfectGangsta").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("t_\\d+\\.jpg"));
		assertEquals(360, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan request is the last broadcast and carries the saved file's Uri.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.saved), shadowOf(dialog).getMessage().toString());
		assertTrue(log("Tracker").contains("action=Save"));
	}

	/**
	 * Expected share text: title, description, hash and the target's link resource, joined by
	 * single spaces.
	 */
	private static String text(MainActivity activity, int url) {
		return activity.getString(R.string.post_title) + " " + activity.getString(R.string.post_desc) + " "
				+ activity.getString(R.string.hash) + " " + activity.getString(url);
	}

	@Test
	public void shareSendsTheJpegWithText() {
		MainActivity activity = finished();
		click(activity, R.id.share);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(text(activity, R.string.def_url), send.getStringExtra(Intent.EXTRA_TEXT));
		// The stream Uri's path decodes directly to the 360 px wide picture.
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(360, BitmapFactory.decodeFile(picture.getPath()).getWidth());
	}

	@Test
	public void instagramGetsTheShareWhenInstalledElseChooser() {
		MainActivity activity = finished();
		click(activity, R.id.instagram);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(activity, R.string.in_url), send.getStringExtra(Intent.EXTRA_TEXT));

		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		instagram.activityInfo.name = "com.instagram.android.Share";
		// After a resolver is registered for the Instagram package, the next click sends straight
		// to that package.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/*"), instagram);
		click(activity, R.id.instagram);
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.instagram.android", send.getPackage());
	}

	/**
	 * Checks that the latest dialog is the VK post preview, with title, description and link, and
	 * returns the picture in its ImageView.
	 */
	private static Bitmap vkDialogImage(MainActivity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.contains(activity.getString(R.string.post_desc)) && message.contains(activity.getString(R.string.vk_url)));
		assertEquals(activity.getString(R.string.post_title), shadowOf(dialog).getTitle().toString());
		ImageView image = (ImageView) shadowOf(dialog).getView();
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void vkAuthorisesThenSharesPictureOrLogo() {
		MainActivity activity = startWithCamera();
		click(activity, R.id.vk);
		// The click itself shows no dialog; it appears only after 200 ms of looper time.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		later(200);
		// Before any picture the dialog carries a 120 px wide image; after a finished picture it
		// carries the 360 px picture.
		assertEquals(120, vkDialogImage(activity).getWidth());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		photo(activity);
		place(activity, 0);
		click(activity, R.id.ok);
		click(activity, R.id.vk);
		assertEquals(360, vkDialogImage(activity).getWidth());
		assertTrue(log("Tracker").contains("action=VK"));
	}

	/**
	 * Serves every path from stubs/promo relative to the working directory, except /news.php when
	 * news is given. Each request's path and query are recorded in asked, which must be
	 * thread-safe because the handler runs off the test thread. Creation fails if localhost port
	 * 8089 is taken.
	 */
	private static HttpServer promoServer(List<String> asked, byte[] news) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(exchange.getRequestURI().toString());
			byte[] body = path.equals("/news.php") && news != null ? news : Files.readAllBytes(new File("stubs/promo" + path).toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Waits for windowDialog to exist, then finishes a picture, goes back to editing and finishes
	 * again. The closing second of looper time lets delayed dialogs appear.
	 */
	private static MainActivity twoPictures() throws Exception {
		MainActivity activity = startWithCamera();
		await(() -> field(activity, "windowDialog") != null);
		photo(activity);
		place(activity, 0);
		click(activity, R.id.ok);
		activity.onBackPressed();
		click(activity, R.id.ok);
		later(1000);
		return activity;
	}

	@Test
	public void promoDialogShowsAfterSecondPictureAndYesOpensLink() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer server = promoServer(asked, null);
		try {
			MainActivity activity = twoPictures();
			// The first request is the news query, carrying a word-character lang and this app's
			// package.
			assertTrue(asked.get(0).matches("/news\\.php\\?lang=\\w+&package=com\\.jallevan\\.perfectgangsta"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Try our other photo apps!", ((TextView) dialog.findViewById(R.id.alert_text)).getText().toString());
			ImageView image = dialog.findViewById(R.id.alert_image);
			assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("market://search?q=photo%20stickers", open.getDataString());
			// A second news request follows the click, and await polls for it because it arrives
			// on the server's thread.
			await(() -> asked.stream().filter(uri -> uri.startsWith("/news.php")).count() == 2);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void promoAnswerThatIsNotJsonShowsNoDialog() throws Exception {
		HttpServer server = promoServer(new CopyOnWriteArrayList<String>(), "<html>busy</html>".getBytes());
		try {
			MainActivity activity = twoPictures();
			// The HTML answer leaves the promo dialog hidden, although the dialog object exists,
			// and the picture flow still ends in state 4.
			assertEquals(4, state(activity));
			assertFalse(((AlertDialog) field(activity, "windowDialog")).isShowing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void repeatBackMenuKeyPauseAndResume() {
		MainActivity activity = finished();
		click(activity, R.id.repeat);
		// Repeat from the finished picture goes back to the menu and hides the editor.
		assertEquals(0, state(activity));
		assertTrue(shows(activity, R.id.menu));
		assertFalse(shows(activity, R.id.ibg));
		assertTrue(log("Tracker").contains("action=Repeat"));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

		click(activity, R.id.start_btn);
		Camera camera = field(activity, "mCam");
		// Pausing releases the camera and clears mCam; resuming opens the front camera (id 1)
		// again.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(field(activity, "mCam"));
		controller.resume();
		assertNotNull(field(activity, "mCam"));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// an unknown state falls back to the menu
		ReflectionHelpers.callInstanceMethod(activity, "setGameState", ClassParameter.from(int.class, 7));
		// setGameState is private, so it is called by reflection with 7, a state value the
		// activity does not use.
		assertEquals(0, state(activity));
		click(activity, R.id.start_btn);
		// Back from the camera returns to the menu without finishing, and a second back from the
		// menu finishes the activity.
		activity.onBackPressed();
		assertEquals(0, state(activity));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hashesAndRotation() {
		// The expected lower-case hex digests for the string "abc" and for no bytes, covering both
		// the String and byte[] overloads.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MainActivity.getHash("abc"));
		assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", MainActivity.getHash(new byte[0]));
		int[] pixels = new int[200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % 20 < 10 ? Color.RED : Color.BLUE;
		}
		// A 20x10 source with columns 0-9 red and columns 10-19 blue.
		Bitmap source = Bitmap.createBitmap(pixels, 20, 10, Bitmap.Config.ARGB_8888);
		Bitmap turned = MainActivity.RotateBitmap(source, 90, false);
		assertEquals(10, turned.getWidth());
		// A quarter turn clockwise gives a 10x20 result whose (5, 3) comes from source (3, 4),
		// which is red. With mirroring the same spot reads from column 16, which is blue.
		assertEquals(Color.RED, turned.getPixel(5, 3));
		assertEquals(Color.BLUE, MainActivity.RotateBitmap(source, 90, true).getPixel(5, 3));
	}
}
