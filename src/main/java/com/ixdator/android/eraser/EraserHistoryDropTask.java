/*
 * Deletes one history entry in the background, from both the bitmap cache and the cache folder.
 * Then, on the main thread, it re-enables the eraser history buttons and redraws the view.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Drops a discarded eraser state for good, its bitmap and its file, then enables the eraser
 * history buttons again.
 */
final class EraserHistoryDropTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;
	private final String key;

	EraserHistoryDropTask(EraserActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	/**
	 * Static and synchronous so that EraserPushTask and ResetMaskTask can drop entries inside
	 * their own doInBackground.
	 */
	static void drop(EraserActivity activity, String key) {
		activity.bitmapCache.remove(key);
		ImageStore.file(activity, key).delete();
	}

	@Override
	protected Void doInBackground(Void... params) {
		drop(activity, key);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.updateEraserHistoryButtons(true);
		activity.eraserImageView.invalidate();
	}
}
