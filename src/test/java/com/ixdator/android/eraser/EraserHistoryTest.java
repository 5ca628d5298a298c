/*
 * Drives strokes, undo, redo, repair, back and recreation through touches and clicks. It checks
 * both the pixels of workBitmap and the key lists and files of the histories. Index 0 of an undo
 * list is the newest state, as the back and recreation tests rely on.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.SeekBar;

import com.easy.cut.cdcmade.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraserHistoryTest extends EraserTestSupport {
	@Test
	public void strokeErasesUnderItAndCountsOneUndo() throws Exception {
		start(picture());

		// One stroke through three points along row 10.
		drag(10, 10, 40, 10, 70, 10);

		assertEquals(0, alpha(activity.workBitmap, 40, 10));
		assertEquals(0, alpha(activity.workBitmap, 70, 10));
		// Six pixels below the row the grey stays, so the brush does not reach that far.
		assertEquals(GREY, activity.workBitmap.getPixel(40, 16));
		assertEquals(GREEN, activity.workBitmap.getPixel(40, 40));
		// Three points still make one history step, shown as the count on the undo button.
		assertEquals("1", ((Button) activity.findViewById(R.id.btn_eraser_undo)).getText().toString());
	}

	@Test
	public void undoAndRedoFromTheCacheAndFromTheFiles() throws Exception {
		start(picture());
		drag(10, 10, 70, 10);

		// The first pass finds the entries in bitmapCache. The second pass empties the cache
		// before each click, so the undo and redo tasks must read the PNG files.
		for (boolean fromFiles : new boolean[] { false, true }) {
			if (fromFiles) {
				activity.bitmapCache.evictAll();
			}
			click(R.id.btn_eraser_undo);
			assertEquals(GREY, activity.workBitmap.getPixel(40, 10));
			// Undo moves the stroke's key to the redo list.
			assertEquals(1, activity.eraserRedoKeys.size());
			if (fromFiles) {
				activity.bitmapCache.evictAll();
			}
			click(R.id.btn_eraser_redo);
			assertEquals(0, alpha(activity.workBitmap, 40, 10));
			// Two undo keys: the start state and the stroke.
			assertEquals(2, activity.eraserUndoKeys.size());
		}

		click(R.id.btn_eraser_undo);
		File redone = ImageStore.file(activity, activity.eraserRedoKeys.get(0));
		// A new stroke after undo must empty the redo list, delete the redo file and disable the
		// redo button.
		drag(10, 70, 70, 70);
		assertTrue(activity.eraserRedoKeys.isEmpty());
		assertFalse(redone.exists());
		assertFalse(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
	}

	@Test
	public void repairBringsBackTheOriginal() throws Exception {
		start(picture());
		drag(10, 10, 70, 10);

		click(R.id.btn_repair_size);
		// Repairing from x 30 to 50 brings back the original at 40, while x 65, outside that
		// stretch, stays erased.
		drag(30, 10, 50, 10);

		assertEquals(GREY, activity.workBitmap.getPixel(40, 10));
		assertEquals(0, alpha(activity.workBitmap, 65, 10));
	}

	@Test
	public void backDropsTheNewestStateForGood() throws Exception {
		start(picture());
		drag(10, 10, 70, 10);
		// The key of the first stroke's state, which is the newest at this point.
		String newest = activity.eraserUndoKeys.get(0);
		drag(10, 70, 70, 70);
		// Undo moves the second stroke to the redo list, which leaves the first stroke newest
		// again.
		click(R.id.btn_eraser_undo);
		ArrayList<String> redo = new ArrayList<>(activity.eraserRedoKeys);

		click(R.id.btn_back);

		// Back drops the first stroke's state without touching redo: the picture returns to the
		// start, one undo key remains, and the dropped file is gone.
		assertEquals(GREY, activity.workBitmap.getPixel(40, 10));
		assertEquals(1, activity.eraserUndoKeys.size());
		assertEquals(redo, activity.eraserRedoKeys);
		assertFalse(ImageStore.file(activity, newest).exists());
	}

	@Test
	public void recreationKeepsPixelsHistoriesSizesAndTool() throws Exception {
		start(picture());
		drag(10, 10, 70, 10);
		// The threshold is set while auto threshold is selected and the width while repair is
		// selected, so each value is stored separately.
		click(R.id.btn_auto_threshold);
		((SeekBar) activity.findViewById(R.id.size_seekbar)).setProgress(30);
		click(R.id.btn_repair_size);
		((SeekBar) activity.findViewById(R.id.size_seekbar)).setProgress(20);
		ArrayList<String> eraserKeys = new ArrayList<>(activity.eraserUndoKeys);
		ArrayList<String> markerKeys = new ArrayList<>(activity.extractorUndoKeys);

		recreate();

		// After recreation the stroke, both key lists, both sizes, the selected tool and the undo
		// count must all match.
		assertEquals(0, alpha(activity.workBitmap, 40, 10));
		assertEquals(GREEN, activity.workBitmap.getPixel(40, 40));
		assertEquals(eraserKeys, activity.eraserUndoKeys);
		assertEquals(markerKeys, activity.extractorUndoKeys);
		assertEquals(20, activity.eraserWidthDip, 0);
		assertEquals(30, activity.autoThreshold, 0);
		assertTrue(activity.findViewById(R.id.btn_repair_size).isSelected());
		assertEquals("1", ((Button) activity.findViewById(R.id.btn_eraser_undo)).getText().toString());
	}
}
