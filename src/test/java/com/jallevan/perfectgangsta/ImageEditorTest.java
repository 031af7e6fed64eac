package com.jallevan.perfectgangsta;

import static com.jallevan.perfectgangsta.Host.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jallevan.editor.ImageEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The editor as the layout inflates it (handle size 15, minimum scale 0.2), 360x480 over the photo, with a
 * 200x200 item placed: scale 0.9, centre (180, 240), handles at (90, 150) rotate, (270, 150) close, (270, 330) scale.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {

	private MainActivity activity;
	private ImageEditor editor;

	@Before
	public void placeItem() {
		activity = startWithCamera();
		photo(activity);
		place(activity, 0);
		editor = activity.findViewById(R.id.ibg);
	}

	private List<?> images() {
		return field(editor, "images");
	}

	private PointF item(int i, String name) {
		return field(images().get(i), name);
	}

	private void touch(int action, float x, float y) throws InterruptedException {
		if (action == MotionEvent.ACTION_DOWN) {
			// a press of its own: not a quick second tap (the editor reads the wall clock)
			Thread.sleep(260);
		}
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(float fromX, float fromY, float toX, float toY) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	private static boolean blue(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 80;
	}

	@Test
	public void scaleRuleDragRotateAndClose() throws Exception {
		// 0.9 is the scale an item gets when placed.
		assertEquals(0.9f, item(0, "scale").x, 0.001f);
		touch(MotionEvent.ACTION_DOWN, 270, 330);
		// Scale handle from (270, 330) to (315, 375): its offset from the centre grows from (90,
		// 90) to (135, 135), so the scale becomes 0.9 × 135/90 = 1.35 on both axes.
		touch(MotionEvent.ACTION_MOVE, 315, 375);
		assertEquals(1.35f, item(0, "scale").x, 0.01f);
		assertEquals(1.35f, item(0, "scale").y, 0.01f);
		// across the centre's vertical axis: pinned at the minimum
		touch(MotionEvent.ACTION_MOVE, 170, 340);
		assertEquals(0.2f, item(0, "scale").x, 0.001f);
		touch(MotionEvent.ACTION_MOVE, 315, 375);
		// back in the quadrant, but below the minimum
		touch(MotionEvent.ACTION_MOVE, 181, 241);
		// An offset of (1, 1) gives 1.35 × 1/135 = 0.01, which is below 0.2, so the scale stays
		// pinned.
		assertEquals(0.2f, item(0, "scale").x, 0.001f);
		touch(MotionEvent.ACTION_UP, 181, 241);

		// now the handles lie 20 px from the centre
		drag(180, 300, 180, 350);
		// The press at (180, 300) is outside the 40x40 item, yet the selected item still moves by
		// the drag's 50 px.
		assertEquals(new PointF(180, 290), item(0, "position"));
		// The rotate handle at (160, 270) lies at -135° from the centre (180, 290). Released at
		// (280, 290), which is 0°, it turns the item by 135°.
		drag(160, 270, 280, 290);
		assertEquals(135f, (float) field(images().get(0), "rotation"), 0.001f);
		// turned 135°: the close handle sits below the centre
		touch(MotionEvent.ACTION_DOWN, 180, 310);
		// The close offset (20, -20) turned 135° becomes (0, 20), so the press at (180, 310)
		// removes the only item.
		assertTrue(images().isEmpty());
	}

	@Test
	public void wideItemHandlesSitOnItsCorners() throws Exception {
		// Empties the editor, so the wide item is the only one.
		editor.reset();
		// 80x40 at scale 2.25: corners at (90, 195), (270, 195), (270, 285) and (90, 285)
		editor.addImageResource(R.drawable.btn_save);
		assertTrue(Color.red(draw(editor).getPixel(270, 195)) > 200);
		touch(MotionEvent.ACTION_DOWN, 90, 195);
		// A move that leaves the finger on the rotate handle must leave the rotation at 0.
		touch(MotionEvent.ACTION_MOVE, 90, 195);
		assertEquals(0f, (float) field(images().get(0), "rotation"), 0.01f);
		touch(MotionEvent.ACTION_UP, 90, 195);
		// Scale handle offset (90, 45) becomes (135, 67.5), a factor of 1.5: 2.25 × 1.5 = 3.375.
		drag(270, 285, 315, 307.5f);
		assertEquals(3.375f, item(0, "scale").x, 0.01f);
	}

	@Test
	public void quickSecondTapPicksNearestAndDeletionSelectsLast() throws Exception {
		activity.findViewById(R.id.addItem).performClick();
		place(activity, 1);
		// The second item is placed at the centre and selected, so this drag moves it.
		drag(180, 240, 180, 100);
		assertEquals(new PointF(180, 100), item(1, "position"));
		touch(MotionEvent.ACTION_DOWN, 180, 230);
		touch(MotionEvent.ACTION_UP, 180, 230);
		// No sleep before this press, so it is a quick second tap. It selects the item nearest
		// (180, 230), which is item 0 at (180, 240), not item 1 at (180, 100).
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 230, 0));
		touch(MotionEvent.ACTION_UP, 180, 230);
		drag(180, 240, 200, 240);
		assertEquals(new PointF(200, 240), item(0, "position"));
		assertEquals(new PointF(180, 100), item(1, "position"));
		// the first item's close handle: the other, the last, is selected and moves
		touch(MotionEvent.ACTION_DOWN, 290, 150);
		// Item 0 is at (200, 240) with scale 0.9: the close offset (90, -90) puts the handle at
		// (290, 150).
		assertEquals(1, images().size());
		drag(180, 100, 180, 120);
		// The remaining item is now index 0.
		assertEquals(new PointF(180, 120), item(0, "position"));
	}

	@Test
	public void frameAndHandleIconsDrawnOnlyInEditMode() throws Exception {
		Bitmap drawn = draw(editor);
		// Handle icons at three corners: blue rotate, red close, green scale.
		assertTrue(blue(drawn.getPixel(90, 150)));
		assertTrue(Color.red(drawn.getPixel(270, 150)) > 200 && Color.green(drawn.getPixel(270, 150)) < 80);
		assertTrue(Color.green(drawn.getPixel(270, 330)) > 150 && Color.red(drawn.getPixel(270, 330)) < 80);
		// handles of size 15: the 30 px rotate icon ends short of (90, 172)
		assertFalse(blue(drawn.getPixel(90, 172)));
		int frame = 0;
		// Counts drawn pixels on the top edge between the handles. More than 20 means a frame line
		// is drawn.
		for (int x = 110; x < 250; x++) {
			frame += Color.alpha(drawn.getPixel(x, 150)) > 0 ? 1 : 0;
		}
		assertTrue(frame > 20);

		// Leaves edit mode: drags are ignored and handles are not drawn until definalize.
		editor.finalize();
		drag(180, 240, 200, 240);
		assertEquals(new PointF(180, 240), item(0, "position"));
		assertFalse(blue(draw(editor).getPixel(90, 150)));
		editor.definalize();
		drag(180, 240, 200, 240);
		assertEquals(new PointF(200, 240), item(0, "position"));
	}

	@Test
	public void eraserModeStopsEditingUntilReset() throws Exception {
		editor.SetEraserMode();
		assertTrue(editor.IsEraserMode());
		// An item added in eraser mode cannot be dragged either.
		editor.addImageResource(R.drawable.logo);
		drag(180, 240, 200, 240);
		assertEquals(1, images().size());
		assertEquals(new PointF(180, 240), item(0, "position"));
		assertFalse(blue(draw(editor).getPixel(90, 150)));
		// reset also leaves eraser mode.
		editor.reset();
		assertTrue(images().isEmpty());
		assertFalse(editor.IsEraserMode());
		editor.addImageResource(R.drawable.logo);
		assertEquals(1, images().size());
		editor.SetEraserMode();
		editor.SetNormalMode();
		assertFalse(editor.IsEraserMode());
	}
}
