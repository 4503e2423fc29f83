/*
 * Packs float channels into a square ARGB pixel grid and wraps that grid as a Bitmap.
 */
package com.zalbevex.androidlib.util;

import android.graphics.Bitmap;

public class PixelBuffer {

	private int[] pixels;
	private int size;

	public PixelBuffer(int amount, boolean potRequired) {
		// The side is the smallest square that holds amount pixels; with potRequired it is rounded
		// up, e.g. 30 gives ceil(5.48)=6, then 5 smeared to 7, plus 1 = 8.
		int size = (int) Math.ceil(Math.sqrt(amount));
		if (potRequired) {
			// round up to the next power of two
			size = size - 1;
			size |= size >> 1;
			size |= size >> 2;
			size |= size >> 4;
			size |= size >> 8;
			size |= size >> 16;
			size = size + 1;
		}
		this.size = size;
		pixels = new int[size * size];
	}

	public void writeChannel(float[] channel, int offset, int stride) {
		for (int i = 0; i < channel.length; ++i) {
			// Maps 0..1 to 0..65535 with rounding and shifts it into the red and green bytes with
			// opaque alpha: 1.0 gives 0xffffff00, and 0.5 gives 0xff800000.
			int value = (int) (channel[i] * 65535 + 0.5f);
			pixels[offset + i * stride] = 0xff000000 | (value << 8);
		}
	}

	public Bitmap createBitmap() {
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}

}
