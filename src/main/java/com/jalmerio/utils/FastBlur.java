package com.jalmerio.utils;

import android.graphics.Bitmap;

/** Blurs a bitmap with a box blur run across the rows and then down the columns. */
public class FastBlur {

	/**
	 * Returns sentBitmap blurred by radius pixels. The pixels are written into sentBitmap itself
	 * when canReuseInBitmap is true and it is mutable, else into a copy.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
			bitmap = sentBitmap.copy(config, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blur(pix, tmp, w, h, 1, w, radius);
		blur(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel of in with its neighbours within radius along one direction: lines
	 * of len pixels, step apart inside a line and lineStep apart from line to line.
	 */
	private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
