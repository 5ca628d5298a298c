/*
 * One seek bar drives two values. The selection state of autoThresholdButton picks which value
 * receives the progress, and the size label is refreshed after either.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

/**
 * size_seekbar: the threshold while auto threshold is selected, otherwise the brush size in dp.
 */
final class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final EraserActivity activity;

	SizeSeekListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (activity.autoThresholdButton.isSelected()) {
			activity.autoThreshold = progress;
		} else {
			activity.eraserWidthDip = progress;
			// The brush size also goes to the view, which redraws the cursor circle at the new
			// diameter.
			activity.eraserImageView.setBrushSizeDip(progress);
		}
		activity.updateSizeLabel();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
