/*
 * Calls the activity's runWaterShed on a background thread, and back on the main thread only
 * invalidates eraserImageView so the result is drawn.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Runs the watershed extraction of the current marks off the main thread, then redraws.
 */
final class ExtractorResetTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;

	ExtractorResetTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.runWaterShed();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.eraserImageView.invalidate();
	}
}
