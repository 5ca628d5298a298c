/*
 * Saves a pushed state to its file and discards the redo entries it replaces. The constructor
 * empties the shared redo list at once on the caller's thread and keeps a private copy of its
 * keys. doInBackground then writes the new file and drops each copied key's bitmap and file, and
 * onPostExecute re-enables the buttons.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Writes the file of a new eraser history entry. A new entry drops the redo list with its bitmaps
 * and files; then the list's buttons are enabled again.
 */
class EraserPushTask extends AsyncTask<Void, Void, Void> {
	final EraserActivity activity;
	private final Bitmap bitmap;
	private final String key;
	private final ArrayList<String> droppedKeys;

	EraserPushTask(EraserActivity activity, Bitmap bitmap, String key) {
		// The short form serves the eraser history; ExtractorPushTask passes the marker redo list
		// instead.
		this(activity, bitmap, key, activity.eraserRedoKeys);
	}

	EraserPushTask(EraserActivity activity, Bitmap bitmap, String key, ArrayList<String> redoKeys) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.key = key;
		// The keys are copied before the list is cleared, so the background loop still knows which
		// files to delete once the shared list is empty.
		droppedKeys = new ArrayList<>(redoKeys);
		redoKeys.clear();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ImageStore.write(bitmap, ImageStore.file(activity, key));
		for (String dropped : droppedKeys) {
			EraserHistoryDropTask.drop(activity, dropped);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.updateEraserHistoryButtons(true);
	}
}
