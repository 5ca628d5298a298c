/*
 * Deletes every marker history file off the main thread. Then, on the main thread, it empties both
 * marker key lists, wipes the mask and restarts the marker history.
 */
package com.ixdator.android.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Clears the mask when marker mode ends: the marker history and its files are dropped, a blank
 * entry 0 is pushed, and markerBitmap is let go so the next marker mode copies the current picture.
 */
final class ResetMaskTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;
	private final ArrayList<String> droppedKeys = new ArrayList<>();

	ResetMaskTask(EraserActivity activity) {
		this.activity = activity;
		// The keys are copied when the task is made, so the lists can be cleared later without
		// losing what must be deleted.
		droppedKeys.addAll(activity.extractorUndoKeys);
		droppedKeys.addAll(activity.extractorRedoKeys);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (String key : droppedKeys) {
			EraserHistoryDropTask.drop(activity, key);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.extractorUndoKeys.clear();
		activity.extractorRedoKeys.clear();
		// CLEAR mode sets every pixel to transparent zero, whatever colour is passed.
		activity.extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
		activity.markerBitmap = null;
		// The push comes after the clear, so the new entry 0 stores the blank mask.
		activity.pushExtractorHistory();
		activity.eraserImageView.invalidate();
	}
}
