/*
 * Copies a rectangle of workBitmap into an int array, lets nativeFloodFill change the array in
 * place, and writes it back at the same position.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Erases by colour inside the visible rectangle of workBitmap: the native fill clears the area
 * around the start point, then the result is redrawn and pushed as one eraser history entry.
 */
final class FloodFillTask extends AsyncTask<Void, Void, Void> {
	private final EraserActivity activity;
	private final int width;
	private final int height;
	private final int left;
	private final int top;
	private final int x;
	private final int y;

	/**
	 * The arguments come in the order width, y, top, x, left, height. x and y are picture
	 * coordinates, and left and top are the rectangle's corner.
	 */
	FloodFillTask(EraserActivity activity, int width, int y, int top, int x, int left, int height) {
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.x = x;
		this.y = y;
	}

	@Override
	protected Void doInBackground(Void... params) {
		int[] pixels = new int[width * height];
		activity.workBitmap.getPixels(pixels, 0, width, left, top, width, height);
		// The start point is made relative to the rectangle: with left 20, top 10, x 35 and y 15,
		// the fill starts at (15, 5) of the array.
		activity.nativeFloodFill(pixels, width, height, x - left, y - top);
		activity.workBitmap.setPixels(pixels, 0, width, left, top, width, height);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.eraserImageView.invalidate();
		// The push comes after the pixels are back in workBitmap, so the history entry holds the
		// filled picture.
		activity.pushEraserHistory();
	}
}
