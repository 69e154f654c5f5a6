package com.braneno.bus.telolet.player.mania;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes the gallery's asset streams for ImageLoader; null when the data is not an image.
 */
final class BitmapDecoder {
	
	private BitmapDecoder() {
	}
	
	/**
	 * The stream is left open for the caller to close; partial or unknown data gives null.
	 */
	static Bitmap decode(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}
}
