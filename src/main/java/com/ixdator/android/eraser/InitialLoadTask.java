/*
 * Runs in two halves. doInBackground decodes the source picture and, after recreation, the saved
 * bitmaps. onPostExecute then builds every bitmap and canvas the activity draws on, hands them to
 * eraserImageView, and only at the end makes the back and confirm buttons clickable.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Loads the picture of the Intent's Uri as the original and sets up the bitmaps and canvases. A
 * first start pushes entry 0 of both histories; after recreation workBitmap and the mask are read
 * from the files of the saved entries 0 instead. Then the saved tool is selected.
 */
final class InitialLoadTask extends AsyncTask<Void, Void, Bitmap[]> {
	private final EraserActivity activity;

	InitialLoadTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap[] doInBackground(Void... params) {
		Bitmap original;
		try (InputStream in = activity.getContentResolver().openInputStream(activity.getIntent().getData())) {
			original = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// An empty eraser undo list means a first start; the null third element carries that fact
		// to onPostExecute.
		if (activity.eraserUndoKeys.isEmpty()) {
			return new Bitmap[] { original, original, null };
		}
		return new Bitmap[] { original,
				ImageStore.decode(ImageStore.file(activity, activity.eraserUndoKeys.get(0))),
				ImageStore.decode(ImageStore.file(activity, activity.extractorUndoKeys.get(0))) };
	}

	@Override
	protected void onPostExecute(Bitmap[] bitmaps) {
		int width = bitmaps[0].getWidth();
		int height = bitmaps[0].getHeight();
		activity.originalBitmap = bitmaps[0];
		// The bitmap is copied as mutable ARGB_8888 because a Canvas needs a mutable bitmap. On a
		// first start bitmaps[1] is the original itself, and the original must stay unchanged for
		// the faint layer and for repair.
		activity.workBitmap = bitmaps[1].copy(Config.ARGB_8888, true);
		activity.eraserCanvas = new Canvas(activity.workBitmap);
		// On a first start the mask is a new, fully transparent bitmap the size of the picture.
		activity.extractorBitmap = bitmaps[2] == null ? Bitmap.createBitmap(width, height, Config.ARGB_8888)
				: bitmaps[2].copy(Config.ARGB_8888, true);
		activity.extractorCanvas = new Canvas(activity.extractorBitmap);
		activity.eraserSnapshot = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		activity.snapshotCanvas = new Canvas(activity.eraserSnapshot);
		activity.imageRight = width;
		activity.imageBottom = height;

		activity.eraserImageView.setOriginalBitmap(activity.originalBitmap);
		activity.eraserImageView.setImageBitmaps(activity.workBitmap, activity.extractorBitmap);
		// A first start has no history files yet, so both entries 0 are pushed. After recreation
		// the restored keys already have files, and only the buttons are refreshed.
		if (bitmaps[2] == null) {
			activity.pushEraserHistory();
			activity.pushExtractorHistory();
		} else {
			activity.updateEraserHistoryButtons(true);
			activity.updateExtractorHistoryButtons(true);
		}
		activity.selectToolButton(activity.selectedEraserButtonId, activity.selectedExtractorButtonId);
		// Enabled last, once every bitmap above has been set.
		activity.backButton.setClickable(true);
		activity.confirmButton.setClickable(true);
	}
}
