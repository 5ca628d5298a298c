/*
 * Saves the finished picture under a fresh random name in the app's files folder, which is
 * separate from the cache folder used for history. It then returns the file as a file Uri with
 * RESULT_OK and closes the screen.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * btn_search, done: writes workBitmap as a PNG into the files folder and returns its Uri.
 */
final class ExtractorButtonListener implements View.OnClickListener {
	private final EraserActivity activity;

	ExtractorButtonListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		File file = new File(activity.getFilesDir(), ImageStore.createKey() + ".png");
		// PNG is lossless, so the returned file decodes to pixels equal to workBitmap.
		ImageStore.write(activity.workBitmap, file);
		activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		activity.finish();
	}
}
