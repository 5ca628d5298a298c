/*
 * Replays extractorUndoButton after loading a marker undo entry; everything else is inherited from
 * EraserUndoTask.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * The cache-miss half of marker undo, as EraserUndoTask.
 */
final class ExtractorUndoTask extends EraserUndoTask {
	ExtractorUndoTask(EraserActivity activity, String key) {
		super(activity, key);
	}

	@Override
	View button() {
		return activity.extractorUndoButton;
	}
}
