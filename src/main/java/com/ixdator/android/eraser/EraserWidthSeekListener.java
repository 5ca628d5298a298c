/*
 * Forwards the seek bar's progress unchanged as the cursor offset in dp.
 * EraserImageView.moveCursor scales it by density, so progress 10 at density 2 lifts the cursor 20
 * pixels.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

/**
 * width_seekbar: how far above the finger the cursor sits, in dp.
 */
final class EraserWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final EraserActivity activity;

	EraserWidthSeekListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.eraserImageView.setCursorOffsetDip(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
