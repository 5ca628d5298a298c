/*
 * Replays extractorRedoButton after loading a marker redo entry; everything else is inherited from
 * EraserUndoTask.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * The cache-miss half of marker redo, as EraserUndoTask.
 */
final class ExtractorRedoTask extends EraserUndoTask {
	ExtractorRedoTask(EraserActivity activity, String key) {
		super(activity, key);
	}

	@Override
	View button() {
		return activity.extractorRedoButton;
	}
}
