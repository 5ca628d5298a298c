/*
 * Opens the stop-editing question through the activity's confirmStopEditing; the two StopEditing
 * listeners handle the answer.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * btn_menu: asks whether to stop editing.
 */
final class ToolbarButtonListener implements View.OnClickListener {
	private final EraserActivity activity;

	ToolbarButtonListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.confirmStopEditing();
	}
}
