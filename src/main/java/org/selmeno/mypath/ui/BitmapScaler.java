/*
 * Decodes a bitmap from a resource or a byte array and keeps a copy scaled to the given width,
 * with its height in proportion.
 */
package org.selmeno.mypath.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes an image and scales it to a given width, keeping its aspect ratio.
 */
public class BitmapScaler {
	private Bitmap mScaled;

	public BitmapScaler(Resources resources, int id, int width) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		// decodeResource returns null when it can't decode, and that is turned into an IOException
		// here.
		if (bitmap == null)
			throw new IOException("Unable to decode resource " + id);

		this.mScaled = scale(bitmap, width);
	}

	public BitmapScaler(byte[] data, int width) {
		this.mScaled = scale(BitmapFactory.decodeByteArray(data, 0, data.length), width);
	}

	public Bitmap getScaled() {
		return mScaled;
	}

	private static Bitmap scale(Bitmap bitmap, int width) {
		// The float cast keeps the ratio from being cut to an integer. For example, 400×300 scaled
		// to width 200 gives height 300·200/400 = 150.
		int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
