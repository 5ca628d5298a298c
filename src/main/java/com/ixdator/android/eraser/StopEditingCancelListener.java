/*
 * Cancels the stop-editing dialog and changes nothing else, so the activity keeps running with its
 * edits.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Stop-editing dialog, negative button: editing goes on.
 */
final class StopEditingCancelListener implements DialogInterface.OnClickListener {
	StopEditingCancelListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
