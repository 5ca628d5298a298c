/*
 * Replays eraserRedoButton after loading an eraser redo entry; everything else is inherited from
 * EraserUndoTask.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * The cache-miss half of eraser redo, as EraserUndoTask.
 */
final class EraserRedoTask extends EraserUndoTask {
	EraserRedoTask(EraserActivity activity, String key) {
		super(activity, key);
	}

	@Override
	View button() {
		return activity.eraserRedoButton;
	}
}
