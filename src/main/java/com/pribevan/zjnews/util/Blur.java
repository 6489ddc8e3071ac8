/*
 * Blurs a bitmap by running a separable sliding-window box blur twice. Each pass averages a
 * 21-pixel window along every row into a scratch array, then along every column back into the
 * pixel array. apply works on a mutable ARGB_8888 copy, so the bitmap passed in is never changed.
 */
package com.pribevan.zjnews.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java.
 */
public class Blur {

	private static final int RADIUS = 10;
	private static final int PASSES = 2;

	/**
	 * Returns a blurred copy of the bitmap, or null for a null bitmap.
	 */
	public static Bitmap apply(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = result.getWidth();
		int height = result.getHeight();
		// Two full-size int arrays are needed, since a pass reads one while writing the other. A
		// 1000x800 bitmap takes 800000 ints, about 3.2 MB, for each.
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < PASSES; i++) {
			// Horizontal into buffer, then vertical back into pixels.
			blurLines(pixels, buffer, width, height, 1, width);
			// The vertical call swaps the roles. count is the height, and lines is the width. step
			// is width, so moving along a column skips one row. lineStep is 1, so column x starts
			// at index x.
			blurLines(buffer, pixels, height, width, width, 1);
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Blurs lines of length count, each starting at line * lineStep and stepping by step.
	 */
	private static void blurLines(int[] in, int[] out, int count, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// The window is clamped at the edges: the first and last pixel are repeated.
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int c = in[start + clamp(i, count) * step];
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			int size = RADIUS * 2 + 1;
			for (int i = 0; i < count; i++) {
				// The average is written before the window slides. Adding pixel i+11 and removing
				// pixel i-10 turns the window for i (i-10..i+10) into the window for i+1. Alpha is
				// taken with >>> so it stays 0..255, and integer division rounds each channel
				// down.
				out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
				int c1 = in[start + clamp(i + RADIUS + 1, count) * step];
				int c0 = in[start + clamp(i - RADIUS, count) * step];
				a += (c1 >>> 24) - (c0 >>> 24);
				r += ((c1 >> 16) & 0xff) - ((c0 >> 16) & 0xff);
				g += ((c1 >> 8) & 0xff) - ((c0 >> 8) & 0xff);
				b += (c1 & 0xff) - (c0 & 0xff);
			}
		}
	}

	private static int clamp(int i, int count) {
		return i < 0 ? 0 : (i >= count ? count - 1 : i);
	}
}
