/*
 * Dismisses the exit-marker dialog through cancel and changes no activity state, so marker mode
 * and its mask remain.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Exit-marker dialog, negative button: marker mode stays.
 */
final class ExitExtractorCancelListener implements DialogInterface.OnClickListener {
	ExitExtractorCancelListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
