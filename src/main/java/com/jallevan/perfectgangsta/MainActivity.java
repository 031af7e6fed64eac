/*
 * Runs a camera sticker flow. The activity shows a live preview from one device camera and grabs a
 * single preview frame when the shot button sets a flag. The user then places catalog overlays on
 * that frame through an ImageEditor, and the layered screen is flattened into one bitmap to save
 * or share. The integer gameState picks which views are visible: 0 menu, 1 live camera, 2 catalog
 * open, 3 overlay placed, 4 final image; Back lowers it by one. On start it also fetches a JSON
 * promo, downloads its image and builds a dialog that is shown after the second finished picture.
 * The camera is opened in onResume, released in onPause, and bound to the surface by CloseView and
 * surfaceCreated.
 */
package com.jallevan.perfectgangsta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevan.editor.ImageEditor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.util.VKUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Camera currently held, or null once it has been released or a failed open has left it unset.
	 * It is opened in onResume, CloseView and the camera switch, and released in onPause and the
	 * camera switch.
	 */
	private Camera mCam;
	private SurfaceView mCamSV;
	private SurfaceHolder mCamSH;

	/**
	 * Last captured preview frame after rotation and scaling; it is shown in the iv view
	 * underneath the overlays.
	 */
	private Bitmap cam_bmp;

	/**
	 * Preview size in pixels that surfaceCreated computes from the surface width and the camera
	 * aspect ratio.
	 */
	private int w;
	private int h;

	/**
	 * Base server URL read from resources; onCreate appends news.php to it to form LIST_URL.
	 */
	private String _URL = "";
	private String VK_APP = "";
	/**
	 * Permissions requested whenever VK authorization is started, both from postVKWall and after
	 * an expired token.
	 */
	private static final String[] sMyScope = new String[]{VKScope.WALL, VKScope.PHOTOS};

	private String TAG = "perfectt";

	/**
	 * Promo dialog, which stays null until DownloadImageTask has finished; the state 4 handler
	 * checks for null before showing it.
	 */
	private AlertDialog windowDialog;
	private boolean needBeforeGal = false;

	/**
	 * These five strings are filled from the first object of the promo JSON in
	 * RequestTask.onPostExecute.
	 */
	private String windowLink = "";
	private String windowText = "";
	private String imageLink = "";
	private String windowButtonYes = "";
	private String windowButtonNo = "";
	private String LIST_URL = "";
	private String MY_LANG = "";

	/**
	 * Current step of the flow; setGameState writes it only at its end, after the views have been
	 * switched.
	 */
	private int gameState = 0;
	/**
	 * Counts entries into state 4. It is sent as the analytics label, and reaching exactly 2
	 * schedules the promo dialog.
	 */
	private int news_counter = 0;
	/**
	 * Index into bgs.get(category) of the overlay that state 3 adds. A thumbnail click sets it,
	 * and a gallery pick sets it to -1.
	 */
	private int choosed = 0;
	private ViewPager viewPager = null;
	private final int AD_WAITING = 5000;
	/**
	 * bgs and bgs_small are parallel: the same outer and inner index gives a full overlay and its
	 * thumbnail. onCreate fills one inner list only, and category stays 0.
	 */
	private ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<ArrayList<Integer>>();
	private int counter = 0;
	private int MAX_AD = 7;
	/**
	 * Set by the shot button on the UI thread and cleared by onPreviewFrame, so exactly one
	 * following frame is captured.
	 */
	private boolean screenshot = false;
	private int category = 0;
	private ImageEditor bg = null;
	/**
	 * Flattened screen image made in state 4. Save, share and the Instagram path skip their work
	 * while it is still null.
	 */
	private Bitmap bitmap;
	BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * Last file written by save or share; each write replaces it with a new timestamped name.
	 */
	private File imageFile;
	/**
	 * Camera index that is opened next; the switch button toggles it between 0 and 1.
	 */
	private int currentCameraId = 0;

	private String vk_text = "";

	private SharedPreferences sPref;

	private String vk_title = "";
	private String vk_link = "";

	private AlphaAnimation flashAnim;
	/**
	 * Image to attach to the VK post. It is copied from bitmap at click time so that a post
	 * resumed after login still has it.
	 */
	private Bitmap vk_bitmap;
	private int adCounter = 0;

	/**
	 * Makes sure onWindowFocusChanged builds the catalog only once.
	 */
	private boolean catalogCreated = false;
	/**
	 * Nine thumbnails per page laid out three per row give a 3x3 grid on each catalog page.
	 */
	private int ON_PAGE = 9;
	private int IN_ROW = 3;
	/**
	 * Page whose title is shown. It starts at -1 so that the first scroll callback, at position 0,
	 * sets the title.
	 */
	private int currentpage = -1;
	public InterstitialAd interstitial;
	public Tracker t;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set Portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

		_URL = getString(R.string.adUrl);
		VK_APP = getString(R.string.vk_id);

		VKUIHelper.onCreate(this);
		VKSdk.initialize(sdkListener, VK_APP);

		vk_link = "https://play.google.com/store/apps/details?id=" + getPackageName();

		// Diagnostics only: logs the VK certificate fingerprint and, for each package signature,
		// the Base64 SHA digest; any failure is only logged.
		Log.d("vk hash key", "" + VKUtil.getCertificateFingerprint(this, getPackageName())[0]);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.jallevan.perfectgangsta",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("fb hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}

		// Get tracker.
		t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("MainActivity");

		// With more than one camera, index 1 is used first; with a single camera it stays 0.
		if (Camera.getNumberOfCameras() > 1) {
			currentCameraId = 1;
		}

		// The interstitial loads once here and reloads in onAdClosed, so a fresh ad is ready for
		// the next show in state 4 or on a camera switch.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.banner_inter));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// The same test device ids are added to both the interstitial request and the banner
		// request.
		String[] testers = getResources().getStringArray(R.array.testersId);
		for (int i = 0; i < testers.length; i++) {
			adRequestBuilder.addTestDevice(testers[i]);
		}
		final AdRequest adRequest = adRequestBuilder.build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				interstitial.loadAd(adRequest);
			}

			@Override
			public void onAdLoaded() {

			}
		});
		interstitial.loadAd(adRequest);

		// The banner gets a request of its own, built from a separate builder.
		AdView adView = (AdView) this.findViewById(R.id.adVi);
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for (int i = 0; i < testers.length; i++) {
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}
		AdRequest adRequestBanner = adRequestBannerBuilder.build();
		adView.loadAd(adRequestBanner);

		// One category list filled with 54 overlays in a fixed order. Every full drawable is added
		// together with its _but thumbnail so their indices match, giving ceil(54 / 9) = 6 catalog
		// pages.
		bgs.add(new ArrayList<Integer>());
		bgs_small.add(new ArrayList<Integer>());
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandana_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandana_02_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_01_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_03_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_04_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_05);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_05_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_06_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_07_but);
		bgs.get(bgs.size() - 1).add(R.drawable.caps_bandanas_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.caps_bandanas_09_but);

		bgs.get(bgs.size() - 1).add(R.drawable.gangsta_staff_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.gangsta_staff_08_but);

		bgs.get(bgs.size() - 1).add(R.drawable.glasses_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_01_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_02_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_03_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_04_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_05);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_05_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_06_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_07_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_08_but);
		bgs.get(bgs.size() - 1).add(R.drawable.glasses_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.glasses_09_but);

		bgs.get(bgs.size() - 1).add(R.drawable.jewels_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_01_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_02_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_03_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_04_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_05);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_05_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_06_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_07_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_08_but);
		bgs.get(bgs.size() - 1).add(R.drawable.jewels_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.jewels_09_but);

		bgs.get(bgs.size() - 1).add(R.drawable.logos_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_01_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_02_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_03_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_04_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_05);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_05_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_06_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_07_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_08_but);
		bgs.get(bgs.size() - 1).add(R.drawable.logos_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.logos_09_but);

		bgs.get(bgs.size() - 1).add(R.drawable.scars_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_01_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_02_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_03_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_04_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_05);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_05_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_06_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_07_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_08_but);
		bgs.get(bgs.size() - 1).add(R.drawable.scars_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.scars_09_but);

		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_01_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_02_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_03_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_04_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_05);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_05_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_06_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_07_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_08_but);
		bgs.get(bgs.size() - 1).add(R.drawable.smoke_alcohol_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.smoke_alcohol_09_but);


		Typeface TitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/ARIALN.TTF");
		((TextView) findViewById(R.id.choose_text)).setTypeface(TitleTypeface);

		// Flash overlay fades from opaque to clear in 200 ms. Fill-after keeps it clear, and
		// onAnimationEnd then hides it.
		flashAnim = new AlphaAnimation(1f, 0f);
		flashAnim.setDuration(200);
		flashAnim.setFillAfter(true);
		flashAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.flash).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Only raises the flag; the actual capture happens in the next onPreviewFrame call.
		findViewById(R.id.shot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				screenshot = true;
			}
		});
		// Consuming every touch keeps taps on the menu from reaching the views behind it.
		findViewById(R.id.menu).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		// Without camera permission it asks for it; onRequestPermissionsResult then recreates the
		// activity. Otherwise it enters the live camera state.
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_DENIED) {
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},108);
				} else {
					setGameState(1);
				}
			}
		});

		ImageView repeat = (ImageView) findViewById(R.id.repeat);
		repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setGameState(0);
			}
		});
		findViewById(R.id.rePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setGameState(1);
			}
		});
		findViewById(R.id.addItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setGameState(2);
			}
		});
		MY_LANG = Locale.getDefault().getLanguage();
		LIST_URL = _URL + "news.php";

		Log.d(TAG, "Our ad path: " + LIST_URL);
		// Starts the promo chain: RequestTask parses the JSON, then DownloadImageTask builds
		// windowDialog from the image.
		new RequestTask().execute(LIST_URL + "?lang=" + MY_LANG + "&package=" + getPackageName()); //Список новых приложений

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setGameState(4);
			}
		});
		bg = (ImageEditor) findViewById(R.id.ibg);

		// Writes bitmap as JPEG at quality 80 under the app's external pictures directory, in
		// PerfectGangsta, with a millisecond timestamp name. It then asks the media scanner to
		// index the file and shows a confirmation.
		ImageView save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Save").setLabel(String.valueOf(news_counter)).build());
				if (bitmap != null) {
					File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/PerfectGangsta/");
					// mkdirs is harmless when the directory already exists, so every click can
					// call it.
					wallpaperDirectory.mkdirs();
					String mPath = "t_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
					imageFile = new File(wallpaperDirectory, mPath);

					try {
						OutputStream fout = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
						fout.flush();
						fout.close();
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(imageFile);
						mediaScanIntent.setData(contentUri);
						sendBroadcast(mediaScanIntent);
						AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
						builder1.setMessage(getString(R.string.saved));
						builder1.setCancelable(true);

						builder1.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert11 = builder1.create();
						alert11.show();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Writes the same kind of JPEG file as save, then hands its file Uri and caption to
		// createInstagramIntent.
		findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Instagram").setLabel(String.valueOf(news_counter)).build());

				if (bitmap != null) {
					File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/PerfectGangsta/");
					wallpaperDirectory.mkdirs();
					String mPath = "t_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
					imageFile = new File(wallpaperDirectory, mPath);

					try {
						OutputStream fout = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
						fout.flush();
						fout.close();
						createInstagramIntent(Uri.fromFile(imageFile), getString(R.string.post_title) + " " + getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.in_url));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// No null check on bitmap here: postVKWall attaches the logo drawable when vk_bitmap is
		// null.
		ImageView vk = (ImageView) findViewById(R.id.vk);
		vk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("VK").setLabel(String.valueOf(news_counter)).build());
				vk_bitmap = bitmap;
				vk_text = getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.vk_url);
				vk_title = getString(R.string.post_title);
				postVKWall();
			}
		});
		// Same file write as save, then a plain ACTION_SEND through createShareIntent.
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Share").setLabel(String.valueOf(news_counter)).build());
				if (bitmap != null) {
					File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/PerfectGangsta/");
					wallpaperDirectory.mkdirs();
					String mPath = "t_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
					imageFile = new File(wallpaperDirectory, mPath);

					try {
						OutputStream fout = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
						fout.flush();
						fout.close();
						createShareIntent(Uri.fromFile(imageFile), getString(R.string.post_title) + " " + getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.def_url));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Opens a picker for any image; the result comes back in onActivityResult under
		// SELECT_PICTURE.
		findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("FromGallery").setLabel(String.valueOf(news_counter)).build());
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
			}
		});
		findViewById(R.id.back2menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setGameState(0);
			}
		});
		ImageView useOtherCamera = (ImageView) findViewById(R.id.useOtherCamera);
		// With a single camera the switch button is hidden and never gets a listener.
		if (Camera.getNumberOfCameras() == 1) {
			Log.d("", "Just one camera :((");
			useOtherCamera.setVisibility(View.INVISIBLE);
		} else {
			useOtherCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The preview callback is cleared before stopPreview and release, so no frame
					// arrives for a released camera.
					if (mCam != null) {
						mCam.setPreviewCallback(null);
						mCam.stopPreview();
						mCam.release();
						mCam = null;
					}
					if (currentCameraId == 0) {
						currentCameraId = 1;
					} else {
						currentCameraId = 0;
					}
					try {
						mCam = Camera.open(currentCameraId);//we can open camera
					} catch (Exception e) {
					}
					// Rebinds the newly opened camera to the holder and restarts the preview; if
					// the open failed, mCam is null and surfaceCreated does nothing.
					MainActivity.this.surfaceCreated(mCamSH);
					if (interstitial != null && interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
		}
		mCamSV = (SurfaceView) findViewById(R.id.surface_camera);
		mCamSH = mCamSV.getHolder();
		// The activity receives the surface callbacks, and surfaceCreated starts the preview once
		// the surface exists.
		mCamSH.addCallback(this);
		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		findViewById(R.id.catlist).setKeepScreenOn(true);

		// The activity always starts on the menu, and permission is requested up front so the
		// camera can open in onResume.
		setGameState(0);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},108);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// 108 is the request code both permission requests use. On a grant, recreate reruns
		// onCreate and onResume so the camera opens; a denial or empty results change nothing.
		switch (requestCode) {
			case 108: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					MainActivity.this.recreate();
				}
				return;
			}
		}
	}

	private final VKSdkListener sdkListener = new VKSdkListener() {
		@Override
		public void onCaptchaError(VKError captchaError) {
		}

		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			// An expired token starts a new authorization; a successful login then arrives in
			// onReceiveNewToken.
			VKSdk.authorize(sMyScope);
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {
		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
			// After a new token, the pending post is retried 200 ms later through vkHandler on the
			// main thread.
			vkHandler.postDelayed(vkRunnable, 200);
		}

		@Override
		public void onAcceptUserToken(VKAccessToken token) {
		}
	};

	/**
	 * Switches the visible views for a state and records it. Case 1 also resets the editor and
	 * starts the camera, 3 adds the chosen overlay, 4 flattens the screen into bitmap, and any
	 * other value falls back to the menu as 0.
	 */
	private void setGameState(int state) {
		switch (state) {
			case 1:
				findViewById(R.id.fromgal).setVisibility(View.INVISIBLE);
				findViewById(R.id.menu).setVisibility(View.INVISIBLE);
				findViewById(R.id.catlist).setVisibility(View.INVISIBLE);
				findViewById(R.id.fromgal).setVisibility(View.INVISIBLE);
				findViewById(R.id.ok).setVisibility(View.INVISIBLE);
				findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE);
				findViewById(R.id.addItem).setVisibility(View.INVISIBLE);
				bg.setVisibility(View.INVISIBLE);
				// Clears overlays placed on an earlier picture before the new capture.
				bg.reset();

				findViewById(R.id.more_btn).setVisibility(View.VISIBLE);
				if (Camera.getNumberOfCameras() > 1) {
					findViewById(R.id.useOtherCamera).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.shot).setVisibility(View.VISIBLE);

				// CloseView opens and binds the camera, then surfaceCreated sizes the views and
				// starts the preview; the call order matters because sizing reads mCam.
				CloseView();
				MainActivity.this.surfaceCreated(mCamSH);
				break;
			// Only opens the catalog on top; the captured frame and any placed overlays stay as
			// they are.
			case 2:
				findViewById(R.id.catlist).setVisibility(View.VISIBLE);
				break;
			case 3:
				// Uses choosed as set by the thumbnail click that led here, taking the full-size
				// drawable from bgs rather than the thumbnail.
				bg.addImageResource(bgs.get(category).get(choosed));
				bg.setVisibility(View.VISIBLE);
				findViewById(R.id.iv).setVisibility(View.VISIBLE);
				findViewById(R.id.shot).setVisibility(View.INVISIBLE);

				findViewById(R.id.rePhoto).setVisibility(View.VISIBLE);
				findViewById(R.id.addItem).setVisibility(View.VISIBLE);
				findViewById(R.id.ok).setVisibility(View.VISIBLE);
				findViewById(R.id.more_btn).setVisibility(View.INVISIBLE);
				findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);
				findViewById(R.id.menu).setVisibility(View.INVISIBLE);
				findViewById(R.id.catlist).setVisibility(View.INVISIBLE);
				findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
				findViewById(R.id.saveMenu).setVisibility(View.INVISIBLE);
				findViewById(R.id.save).setVisibility(View.INVISIBLE);
				findViewById(R.id.vk).setVisibility(View.INVISIBLE);
				findViewById(R.id.instagram).setVisibility(View.INVISIBLE);
				// Presumably puts the editor back into edit mode after a finalize in state 4,
				// since Back from 4 lands here.
				bg.definalize();

				break;
			case 4:
				findViewById(R.id.rePhoto).setVisibility(View.INVISIBLE);
				findViewById(R.id.addItem).setVisibility(View.INVISIBLE);
				findViewById(R.id.ok).setVisibility(View.INVISIBLE);
				findViewById(R.id.repeat).setVisibility(View.VISIBLE);
				findViewById(R.id.saveMenu).setVisibility(View.VISIBLE);
				findViewById(R.id.save).setVisibility(View.VISIBLE);
				findViewById(R.id.vk).setVisibility(View.VISIBLE);
				findViewById(R.id.instagram).setVisibility(View.VISIBLE);
				findViewById(R.id.shot).setVisibility(View.INVISIBLE);
				findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);

				// The editor is finalized before the drawing cache is read, so the capture shows
				// its finished look. createBitmap copies the cache, and the copy stays valid after
				// the cache is disabled.
				bg.finalize();
				findViewById(R.id.iv).setVisibility(View.VISIBLE);

				findViewById(R.id.screen).setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(findViewById(R.id.screen).getDrawingCache());
				findViewById(R.id.screen).setDrawingCacheEnabled(false);
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
				// The counter only rises, so the dialog is scheduled once, on the second completed
				// picture, and shown one second later.
				news_counter++;
				if (news_counter == 2) {
					Handler dialogHdl = new Handler();
					Runnable dialogUpdater = new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							// the dialog only exists once its image has been downloaded
							if (windowDialog != null && !imageLink.trim().equals("")) {
								windowDialog.show();
								// BUTTON2 is the negative button and BUTTON1 the positive one;
								// both get a colored background and bold 20 sp white text.
								Button b = windowDialog.getButton(DialogInterface.BUTTON2);
								Button b2 = windowDialog.getButton(DialogInterface.BUTTON1);
								if (b != null) {
									b.setBackgroundColor(Color.parseColor("#ff796a"));
								}
								b.setTextColor(Color.parseColor("#ffffff"));
								b.setTypeface(null, Typeface.BOLD);
								b.setTextSize(20);

								if (b2 != null) {
									b2.setBackgroundColor(Color.parseColor("#95dc72"));
								}
								b2.setTextColor(Color.parseColor("#ffffff"));
								b2.setTypeface(null, Typeface.BOLD);
								b2.setTextSize(20);
							}
						}
					};
					dialogHdl.postDelayed(dialogUpdater, 1000);
				}
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Done " + String.valueOf(choosed)).setLabel(String.valueOf(news_counter)).build());
				break;

			// Any state outside 1 to 4, including Back from 1, returns to the menu with the editor
			// cleared. Forcing 0 keeps gameState in range for onBackPressed.
			default:
				bg.reset();
				bg.setVisibility(View.INVISIBLE);
				t.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Repeat").setLabel(String.valueOf(news_counter)).build());

				findViewById(R.id.catlist).setVisibility(View.VISIBLE);
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				state = 0;
				break;
		}
		gameState = state;
	}

	private static final int SELECT_PICTURE = 1;

	private void checkAd() {
	}

	/**
	 * Reads a string from the preferences file named var_ plus the package name; a missing key or
	 * any exception gives an empty string.
	 */
	private String getVar(String key) {
		String s = "";
		try {
			sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
			s = sPref.getString(key, "");
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Writes into the same preferences file that getVar reads; commit saves synchronously, and
	 * failures are ignored.
	 */
	private void setVar(String key, String val) {
		try {
			sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString(key, val);
			ed.commit();
		} catch (Exception e) {

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on the first focus gain, after layout, because CreateChooser needs the real width
		// of tlist; before layout getWidth returns 0.
		if (catalogCreated == false) {

			catalogCreated = true;
			CreateChooser(bgs.get(category), (RelativeLayout) findViewById(R.id.tlist));
		}
	}

	/**
	 * Builds the paged thumbnail grid. items gives only the count, while the images come from
	 * bgs_small.get(category) by the same index k, so both lists must line up. k runs on across
	 * pages, so page 2 begins at item 9.
	 */
	private void CreateChooser(final List<Integer> items, final RelativeLayout v) {
		List<View> pages = new ArrayList<View>();
		int width = v.getWidth();
		int offset = 80;
		for (int k = 0, i = 0; i < (Math.ceil((float) items.size() / ON_PAGE)); i++) {
			RelativeLayout boxesLayout = new RelativeLayout(this);
			for (int j = 0; j < ON_PAGE && k < items.size(); k++, j++) {
				final ImageView boxView = new ImageView(this);
				// Each cell is a square one third of the container width. For width 720 a cell is
				// 240, and j = 4 sits at left (4 % 3) * 240 = 240 and top floor(4 / 3) * 240 + 80
				// = 320.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / IN_ROW, width / IN_ROW);
				int left = (int) ((float) (j % IN_ROW) * width / IN_ROW);
				int top = (int) (Math.floor((float) j / IN_ROW) * (float) width / IN_ROW) + offset;
				lp.topMargin = top;
				lp.leftMargin = left;
				boxView.setPadding(7, 7, 7, 7);
				boxView.setLayoutParams(lp);
				boxView.setImageResource(bgs_small.get(category).get(k));
				// A copy of k is kept per cell, because the listener runs later, after the loop
				// has moved k on.
				final int index = k;
				boxView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						choosed = index;
						setGameState(3);
					}
				});
				boxesLayout.addView(boxView);
			}
			pages.add(boxesLayout);
		}
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, pages);
		viewPager = new ViewPager(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// The indicator and page titles are added only when there is more than one page; titles
		// come from the categories array by page index, so it needs an entry per page.
		if (Math.ceil((float) items.size() / ON_PAGE) > 1) {
			final String[] cattitles = getResources().getStringArray(R.array.categories);
			final CirclePageIndicator circlePageIndicator = new CirclePageIndicator(this);
			circlePageIndicator.setFillColor(Color.WHITE);
			circlePageIndicator.setStrokeColor(Color.TRANSPARENT);
			circlePageIndicator.setPageColor(Color.parseColor("#77ffffff"));
			circlePageIndicator.setRadius(10);
			circlePageIndicator.setViewPager(viewPager);
			circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					// Scroll callbacks fire repeatedly while dragging; comparing with currentpage
					// updates the title only when the position changes.
					if (currentpage != position) {
						currentpage = position;
						((TextView) MainActivity.this.findViewById(R.id.cattitle)).setText(cattitles[position]);
						Log.d(TAG, "page is " + String.valueOf(position));
					}
				}

				@Override
				public void onPageSelected(int i) {

				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});
			RelativeLayout.LayoutParams cplp = new RelativeLayout.LayoutParams(width, 20);
			// Three rows of width / 3 fill exactly width pixels, so the indicator sits 20 px below
			// the grid, whose top is at offset.
			cplp.topMargin = width + offset + 20;
			cplp.leftMargin = 0;
			circlePageIndicator.setLayoutParams(cplp);
			v.addView(circlePageIndicator);
		}
		v.addView(viewPager);
	}

	/**
	 * Downloads the promo image off the main thread, then builds the dialog on the main thread; a
	 * failed download yields a null bitmap.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {


		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap icon = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return icon;
		}

		protected void onPostExecute(Bitmap result) {
			// The dialog is built even when result is null; the image view then shows an empty
			// drawable.
			BitmapDrawable dialogIcon = new BitmapDrawable(result);
			AlertDialog.Builder windowDialogBuilder = new AlertDialog.Builder(MainActivity.this);
			LayoutInflater inflater = getLayoutInflater();

			View linearlayout = inflater.inflate(R.layout.alert_dialog, null);
			windowDialogBuilder.setView(linearlayout);

			ImageView dialogIcons = (ImageView) linearlayout.findViewById(R.id.alert_image);
			dialogIcons.setImageDrawable(dialogIcon);

			TextView dialogText = (TextView) linearlayout.findViewById(R.id.alert_text);
			dialogText.setText(windowText);
			// Both buttons re-run the promo request, which refreshes the promo fields and builds a
			// new dialog. The positive button also opens windowLink in a viewer.
			windowDialogBuilder.setPositiveButton(windowButtonYes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//отсылаем ака показ
					new RequestTask().execute(LIST_URL + "?lang=" + MY_LANG + "&package=" + getPackageName()); //Список новых приложений

					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(windowLink)));
				}
			}).setNegativeButton(windowButtonNo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// отсылаем ака показ
					new RequestTask().execute(LIST_URL + "?lang=" + MY_LANG + "&package=" + getPackageName()); //Список новых приложений
				}
			});
			windowDialog = windowDialogBuilder.create();
		}
	}

	/**
	 * GET request whose response body is parsed as the promo. Any non-200 status or I/O error
	 * leaves the result as an empty string.
	 */
	class RequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = "";
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				} else {
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first, so a failed parse leaves it empty, and the state 4 check then skips
			// the dialog.
			imageLink = "";
			try {
				// Expects an array whose first object has link, text, image, button_yes and
				// button_no. Fields are read in that order, so a missing key keeps the ones read
				// before it and skips the rest.
				JSONArray jArray = new JSONArray(result);
				JSONObject jObject = jArray.getJSONObject(0);
				windowLink = jObject.getString("link");
				windowText = jObject.getString("text");
				imageLink = jObject.getString("image");
				windowButtonYes = jObject.getString("button_yes");
				windowButtonNo = jObject.getString("button_no");

			} catch (JSONException e) {

			}

			// Runs even when parsing failed; the download of an empty link fails and yields null.
			new DownloadImageTask().execute(imageLink);

		}
	}

	/**
	 * Without a live VK session it only starts authorization; sdkListener calls this method again
	 * after a new token. With a session it opens the share dialog, attaching vk_bitmap as PNG or
	 * the logo drawable when it is null.
	 */
	private void postVKWall() {

		if (!VKSdk.wakeUpSession()) {
			VKSdk.authorize(sMyScope);
		} else {

			VKShareDialog sh = new VKShareDialog();
			if (vk_bitmap != null) {
				sh.setAttachmentImages(new VKUploadImage[]{
						new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())
				});
			} else {
				sh.setAttachmentImages(new VKUploadImage[]{
						new VKUploadImage(BitmapFactory.decodeResource(getResources(), R.drawable.logo), VKImageParameters.pngImage())
				});
			}
			sh.setText(vk_text).setAttachmentLink(vk_title, getString(R.string.vk_url))
					.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
						public void onVkShareComplete(int postId) {

						}

						public void onVkShareCancel() {

						}
					}).show(getSupportFragmentManager(), "VK_SHARE_DIALOG");


		}
	}

	/**
	 * Sends an image with caption text. If any activity that handles the send belongs to a package
	 * starting with com.instagram.android, the intent targets that package directly; otherwise a
	 * chooser opens.
	 */
	private void createInstagramIntent(Uri uri, String str) {


		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType("image/*");

		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, str);

		boolean sel = false;
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
		for (ResolveInfo info : matches) {
			// toLowerCase makes the prefix match regardless of how the package name is cased.
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
				share.setPackage(info.activityInfo.packageName);
				sel = true;
				break;
			}
		}
		if (!sel) {
			startActivity(Intent.createChooser(share, "Share to"));
		} else {
			startActivity(share);
		}


	}

	/**
	 * Sends the image with its caption to whatever activity the system resolves, without a
	 * chooser.
	 */
	private void createShareIntent(Uri uri, String str) {

		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType("image/*");

		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, str);

		startActivity(share);

	}

	/**
	 * Handler created while the activity is built, on the main thread, so vkRunnable runs
	 * postVKWall there.
	 */
	private Handler vkHandler = new Handler();
	private Runnable vkRunnable = new Runnable() {
		@Override
		public void run() {
			postVKWall();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the VK helper first so that VK login results are handled, whatever
		// this activity does next.
		VKUIHelper.onActivityResult(requestCode, resultCode, data);
		// A canceled or failed result of any request falls to the else branch, which rebinds and
		// restarts the camera preview.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					boolean hasRow = cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					findViewById(R.id.menu).setVisibility(View.INVISIBLE);
					findViewById(R.id.catlist).setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) findViewById(R.id.fromgal);
					// The picture is read through the MediaStore DATA column. If the provider has
					// no such column, row or path, picturePath is null and decodeFile returns null.
					imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
					imageView.setVisibility(View.VISIBLE);
					// A gallery image replaces the camera frame, and -1 marks that no overlay is
					// chosen until a thumbnail click in the opened catalog sets one.
					choosed = -1;
					setGameState(2);
				}
			}
		} else {
			CloseView();
			MainActivity.this.surfaceCreated(mCamSH);
		}
	}

	/**
	 * SHA-1 of the UTF-8 bytes of str, as lowercase hex with two characters per byte, so 40
	 * characters in all.
	 */
	public static String getHash(String str) {
		MessageDigest digest = null;
		byte[] input = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			input = digest.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertToHex(input);
	}

	/**
	 * SHA-1 of the raw bytes, in the same hex form as the String version.
	 */
	public static String getHash(byte[] data) {
		MessageDigest digest = null;
		byte[] input = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			input = digest.digest(data);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return convertToHex(input);
	}

	/**
	 * Each byte gives its high nibble, then its low nibble. For byte 0xA7 (-89), -89 >>> 4 is
	 * 0x0FFFFFFA, and & 0x0F leaves 10, giving 'a'; then -89 & 0x0F is 7, giving '7', so the
	 * output is "a7".
	 */
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (byte aData : data) {
			int halfbyte = (aData >>> 4) & 0x0F;
			int two_halfs = 0;
			// The do-while body runs twice, with two_halfs at 0 and then 1; the second pass reads
			// the low nibble set at the end of the first.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) buf.append((char) ('0' + halfbyte));
				else buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = aData & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Hides the result and share views, shows the capture controls, then ensures a camera is open
	 * and sends its frames to this activity. Binding alone does not start the preview;
	 * surfaceCreated does that.
	 */
	private void CloseView() {
		findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
		findViewById(R.id.saveMenu).setVisibility(View.INVISIBLE);
		findViewById(R.id.save).setVisibility(View.INVISIBLE);
		findViewById(R.id.vk).setVisibility(View.INVISIBLE);
		findViewById(R.id.instagram).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv).setVisibility(View.INVISIBLE);
		findViewById(R.id.shot).setVisibility(View.VISIBLE);
		if (Camera.getNumberOfCameras() > 1) {
			findViewById(R.id.useOtherCamera).setVisibility(View.VISIBLE);
		}

		// Opens currentCameraId unless a camera is already held, as after onResume. Failures, such
		// as the camera being in use or permission being denied, are swallowed and leave mCam
		// unchanged.
		try {
			if (mCam == null) mCam = Camera.open(currentCameraId);//we can open camera
			if (mCam != null) {
				mCam.setPreviewDisplay(mCamSH);
				mCam.setPreviewCallback(this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves one state down: from 4 to 3 reopens editing, from 3 to 2 reopens the catalog,
		// from 1 goes to the menu, and only from 0 does the activity close.
		if (gameState > 0) {
			setGameState(gameState - 1);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("state", "OnPause");
		// Releasing on pause lets other apps use the camera. Clearing the callback first means no
		// frame arrives after the release.
		if (mCam != null) {
			mCam.setPreviewCallback(null);
			mCam.stopPreview();
			mCam.release();
			mCam = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
		Log.d("state", "onResume");
		try {
			// Reopens the camera index last used; a failure leaves mCam null, and the later bind
			// steps then do nothing.
			mCam = Camera.open(currentCameraId);//we can open camera
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key keeps the default menu handling from running.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true; // pretend we handled it
		}
		return super.onKeyDown(keyCode, event); // continue with normal handling
	}

	// ============== SurfaceHolder.Callback ===================

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Called by the system when the surface appears, and directly after camera switches and
	 * returns to state 1. In portrait the height is the width times the aspect ratio: a 640x480
	 * preview has aspect 1.333, so a 720 px wide surface becomes 720x960 with the display rotated
	 * 90 degrees.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCam != null) {
				mCam.setPreviewDisplay(holder);
				mCam.setPreviewCallback(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mCam != null) {
			Camera.Size previewSize = mCam.getParameters().getPreviewSize();
			float aspect = (float) previewSize.width / previewSize.height;
			int previewSurfaceWidth = mCamSV.getWidth();
			int previewSurfaceHeight = mCamSV.getHeight();

			// set preview size and make any resize, rotate or
			// reformatting changes here
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				mCam.setDisplayOrientation(90);
				w = previewSurfaceWidth;
				h = (int) (previewSurfaceWidth * aspect);
			} else {
				mCam.setDisplayOrientation(0);
				w = previewSurfaceWidth;
				h = (int) (previewSurfaceWidth / aspect);
			}

			// set up layout size
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
			mCamSV.getHolder().setFixedSize(w, h);
			mCamSV.setLayoutParams(lp);

			// The screen container gets the same size as the preview, so the picture flattened in
			// state 4 matches the camera frame area.
			RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(w, h);
			findViewById(R.id.screen).setLayoutParams(lpr);

			// start preview with new settings
			mCam.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// ==============Camera.PreviewCallback===================
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// The camera is opened on the main thread, so this callback runs there and may change
		// views. The flag is cleared before the work, so only one frame is taken per click.
		if (screenshot == true) {
			screenshot = false;

			Camera.Parameters parameters = camera.getParameters();
			int width = parameters.getPreviewSize().width;
			int height = parameters.getPreviewSize().height;

			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			Rect rect = new Rect(0, 0, width, height);
			// Preview frames are taken as NV21 and compressed to a full-frame JPEG at quality 100
			// so that BitmapFactory can decode them.
			YuvImage yuvimage = new YuvImage(
					data,
					ImageFormat.NV21, width, height, null);
			yuvimage.compressToJpeg(rect, 100, outstr);
			// In portrait the frame is turned 90 degrees; for camera index 1 it is also mirrored.
			// A 640x480 frame becomes 480x640 and is then scaled to the surface size, for example
			// 720x960.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				if (currentCameraId == 0) {
					cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90, false);
				} else {
					cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90, true);
				}
			} else {
				cam_bmp = BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size());
			}
			// Scaling is skipped while the surface has no size yet, so createScaledBitmap never
			// gets a zero dimension.
			if (mCamSV.getWidth() > 0 && mCamSV.getHeight() > 0) {
				cam_bmp = Bitmap.createScaledBitmap(cam_bmp, mCamSV.getWidth(), mCamSV.getHeight(), false);
			}
			((ImageView) findViewById(R.id.iv)).setImageDrawable(new BitmapDrawable(getResources(), cam_bmp));
			// State 2 opens the catalog over the frozen frame, and the flash overlay then fades
			// out.
			setGameState(2);

			ImageView flash = (ImageView) findViewById(R.id.flash);
			flash.setVisibility(View.VISIBLE);
			flash.clearAnimation();
			flash.startAnimation(flashAnim);

		}
	}

	/**
	 * preScale mirrors horizontally before postRotate applies the turn, so a flipped image is
	 * mirrored first and then rotated; filtering smooths the resampling.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip) {
		Matrix matrix = new Matrix();
		if (flip == true) {
			matrix.preScale(-1.0f, 1.0f);
		}
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}

}
