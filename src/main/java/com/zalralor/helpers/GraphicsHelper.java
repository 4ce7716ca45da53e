package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class GraphicsHelper {

	/**
	 * Scales the source to cover width x height below the offset (x, y), crops that window out and
	 * box-blurs it with the radius. Returns a new bitmap of width x height.
	 */
	public static Bitmap blur(Context context, Bitmap src, int radius, int width, int height, int x, int y) {
		// Both sizes are clamped to at least 1 so that createBitmap gets a valid size.
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		// The larger ratio makes the scaled source cover the whole window, offset included. For
		// example, a 100x100 source with w=300, h=100 and y=50 gives max(3, 1.5) = 3, so the
		// scaled image is 300x300 and covers rows 50..150.
		float scale = Math.max((float) (w + x) / src.getWidth(), (float) (h + y) / src.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The translation is applied after the scale, so the offset is in scaled pixels.
		matrix.postTranslate(-x, -y);

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The filter flag smooths the source while it is scaled.
		new Canvas(result).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

		int[] pixels = new int[w * h];
		int[] pass = new int[w * h];
		result.getPixels(pixels, 0, w, 0, 0, w, h);
		// Runs a horizontal pass into the pass buffer, then a vertical pass back into pixels,
		// which setPixels then writes. A radius of 0 leaves the pixels unchanged.
		boxBlur(pixels, pass, w, h, radius, true);
		boxBlur(pass, pixels, w, h, radius, false);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * One pass: each pixel becomes the average of the pixels within the radius along a row or a
	 * column.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int length = horizontal ? w : h;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int pos = horizontal ? x : y;
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so edge pixels average fewer neighbours.
				// With radius 2, position 0 averages 3 pixels.
				for (int i = Math.max(0, pos - radius); i <= Math.min(length - 1, pos + radius); i++) {
					int c = horizontal ? in[y * w + i] : in[i * w + x];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					n++;
				}
				out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
	}

	/**
	 * Perceived brightness, 0..255.
	 */
	public static int getBrightness(int color) {
		// The weights add up to 1000, so white gives 255. Pure red gives 255*299/1000 = 76.
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	/**
	 * "#RRGGBB" for CSS.
	 */
	public static String removeAlpha(int color) {
		// The mask drops the alpha and %06X zero-pads. For example, 0x8000FF00 gives "#00FF00".
		return String.format("#%06X", 0xFFFFFF & color);
	}

	/**
	 * The drawable decoded and scaled to the width, keeping its aspect ratio; null if it is not a
	 * bitmap.
	 */
	public static Bitmap getScaledBitmap(int drawableRes, int width) {
		Bitmap src = BitmapFactory.decodeResource(App.get().getResources(), drawableRes);
		if (src == null)
			return null;
		// Multiplying before dividing keeps the aspect ratio in integer maths. A 400x300 source at
		// width 200 gives height 150; the result is at least 1.
		int height = Math.max(1, src.getHeight() * width / src.getWidth());
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
}
