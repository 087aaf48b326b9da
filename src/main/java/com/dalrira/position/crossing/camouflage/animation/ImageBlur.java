package com.dalrira.position.crossing.camouflage.animation;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageBlur {

	/**
	 * Shrinks the picture by scale, then box-blurs the small copy with the given radius, first
	 * along the rows and then along the columns. The result is the small copy; a view stretches it
	 * back when it draws it.
	 */
	public static Bitmap getFastImageBlur(Bitmap bitmap, int radius, int scale, Context context) {
		int w = Math.max(1, bitmap.getWidth() / scale);
		int h = Math.max(1, bitmap.getHeight() / scale);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		blur(pixels, temp, w, h, radius, true);
		blur(temp, pixels, w, h, radius, false);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	// Each pixel becomes the average of the pixels within radius of it on its row or column.
	private static void blur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int i = -radius; i <= radius; i++) {
					int sx = horizontal ? x + i : x;
					int sy = horizontal ? y : y + i;
					if (sx < 0 || sx >= w || sy < 0 || sy >= h)
						continue;
					int c = src[sy * w + sx];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				dst[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
