/*
 * Delegates to the static EraserActivity.discardLatestEraserHistory. Unlike eraser undo, this
 * leaves the redo list as it was.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * btn_back: drops the newest eraser state for good.
 */
final class UndoButtonListener implements View.OnClickListener {
	private final EraserActivity activity;

	UndoButtonListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		EraserActivity.discardLatestEraserHistory(activity);
	}
}
