/*
 * Turns the NV21 bytes into RGB pixel by pixel with the usual full-range coefficients, clamping
 * each channel to 0–255. It then builds an ARGB bitmap of the whole frame, crops the requested
 * rectangle, and JPEG-compresses it at the given quality into the stream.
 */
package com.jallevan.perfectgangsta;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/** The host's NV21 → JPEG encoder, which Robolectric leaves empty: converts the frame and writes the JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {

	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		byte[] data = real.getYuvData();
		int w = real.getWidth();
		int h = real.getHeight();
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int luma = data[y * w + x] & 0xff;
				// Chroma follows the w*h luma bytes, with one row of V,U pairs per two pixel rows.
				// With w=4, h=2, pixel (3, 1) reads V at 8 + 0 + 2 = 10.
				int uv = w * h + (y / 2) * w + (x & ~1);
				int v = (data[uv] & 0xff) - 128;
				int u = (data[uv + 1] & 0xff) - 128;
				argb[y * w + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
						| clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
			}
		}
		Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		return Bitmap.createBitmap(frame, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
