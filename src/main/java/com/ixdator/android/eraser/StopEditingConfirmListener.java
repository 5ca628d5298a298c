/*
 * Calls finish on the activity it was built with, closing the editing screen as soon as the
 * positive button is pressed.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Stop-editing dialog, positive button: closes the screen.
 */
final class StopEditingConfirmListener implements DialogInterface.OnClickListener {
	private final EraserActivity activity;

	StopEditingConfirmListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
