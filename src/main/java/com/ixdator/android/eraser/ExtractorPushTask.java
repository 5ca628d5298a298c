/*
 * Reuses EraserPushTask with the marker redo list, so pushing a mask entry drops the marker redo
 * files; only the buttons it re-enables differ.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

/**
 * Writes the file of a new marker history entry, as EraserPushTask does for the eraser lists.
 */
final class ExtractorPushTask extends EraserPushTask {
	ExtractorPushTask(EraserActivity activity, Bitmap bitmap, String key) {
		super(activity, bitmap, key, activity.extractorRedoKeys);
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.updateExtractorHistoryButtons(true);
	}
}
