/*
 * Holds the tool button whose click raised the dialog. On confirm it ends the extraction first and
 * then selects that button's tool together with the current selectedExtractorButtonId.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

/**
 * Exit-marker dialog, positive button: ends the extraction and selects the tool that was clicked.
 */
final class ExitExtractorConfirmListener implements DialogInterface.OnClickListener {
	private final EraserActivity activity;
	private final View button;

	ExitExtractorConfirmListener(EraserActivity activity, View button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finishExtraction();
		activity.selectToolButton(button.getId(), activity.selectedExtractorButtonId);
	}
}
