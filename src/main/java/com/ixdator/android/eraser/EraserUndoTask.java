/*
 * Loads one history bitmap from its PNG file in the background and hands it back to the activity's
 * click handling on the main thread. button() picks which history and which direction the replayed
 * click belongs to.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

/**
 * The cache-miss half of eraser undo: reads the entry from its file off the main thread, caches it
 * and runs the button's cache-hit branch. The other history tasks differ only in their button.
 */
class EraserUndoTask extends AsyncTask<Void, Void, Bitmap> {
	final EraserActivity activity;
	private final String key;

	EraserUndoTask(EraserActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	View button() {
		return activity.eraserUndoButton;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return ImageStore.decode(ImageStore.file(activity, key));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The bitmap is cached under key before the click is replayed, so that the replayed click
		// takes the cache-hit branch and does not start another task.
		activity.bitmapCache.put(key, bitmap);
		activity.onClick(button());
	}
}
