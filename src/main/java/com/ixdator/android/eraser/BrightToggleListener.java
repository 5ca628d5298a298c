/*
 * Flips the activity's brightMode flag on each click, then has the activity refresh the bright
 * icon from the new value.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * bright_button: switches the frame behind the picture between bright and dark.
 */
final class BrightToggleListener implements View.OnClickListener {
	private final EraserActivity activity;

	BrightToggleListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.brightMode = !activity.brightMode;
		activity.updateBrightIcon();
	}
}
