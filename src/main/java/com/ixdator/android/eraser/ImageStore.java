/*
 * Maps each random UUID key to a PNG file in the cache folder and reads and writes those files;
 * every history task goes through it.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

/**
 * History bitmaps as PNG files in the cache folder, one file per key.
 */
final class ImageStore {
	private ImageStore() {
	}

	static String createKey() {
		return UUID.randomUUID().toString();
	}

	static File file(Context context, String key) {
		return new File(context.getCacheDir(), key + ".png");
	}

	static Bitmap decode(File file) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	static void write(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality value. The checked IOException is rewrapped so that
			// background tasks can call this without declaring it.
			bitmap.compress(CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
