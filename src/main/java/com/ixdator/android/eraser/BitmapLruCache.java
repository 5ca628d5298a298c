/*
 * Bounds the in-memory history bitmaps by their total bytes rather than by their count, because
 * sizeOf charges each bitmap its getByteCount.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * History bitmaps by key, limited by their size in bytes.
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {
	BitmapLruCache(EraserActivity activity, int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// For example, an 80 by 80 ARGB_8888 bitmap counts 25600 bytes against maxBytes.
		return bitmap.getByteCount();
	}
}
