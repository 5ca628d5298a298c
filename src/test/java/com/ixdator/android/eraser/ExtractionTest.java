/*
 * Drives the activity through its colour-threshold eraser and its marker mode, and checks pixels
 * and history lengths. Each test starts on the shared test picture, a grey field with a green
 * square, and sends clicks and touches in picture pixels, which screen() maps to screen points.
 * Marker tests depend on order: a blue mark on the object changes nothing by itself, and the cut
 * appears only once a red mark on the background follows it.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.easy.cut.cdcmade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtractionTest extends EraserTestSupport {
	/**
	 * A tap is a down and an up at the same point, with no move between them.
	 */
	private void tap(double x, double y) {
		PointF point = screen(x, y);
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
	}

	@Test
	public void autoThresholdErasesTheTappedColourArea() throws Exception {
		Bitmap picture = picture();
		// The two strips are offset from GREEN by 0x141414 (20 per channel) and 0x1E1E1E (30 per
		// channel). With the automatic threshold of 25, a tap on the square reaches the first
		// strip but not the second.
		for (int y = 20; y < 60; y++) {
			for (int x = 20; x < 25; x++) {
				picture.setPixel(x, y, GREEN + 0x141414);
				picture.setPixel(x + 35, y, GREEN + 0x1E1E1E);
			}
		}
		start(picture);
		click(R.id.btn_auto_threshold);
		assertEquals(25, activity.autoThreshold, 0);

		// The green area, together with the 20-off strip, is cleared. The 30-off strip and the
		// grey stay, and the history grows from the opening entry to two.
		tap(40, 40);
		assertEquals(0, activity.workBitmap.getPixel(40, 40));
		assertEquals(0, activity.workBitmap.getPixel(22, 40));
		assertEquals(GREEN + 0x1E1E1E, activity.workBitmap.getPixel(57, 40));
		assertEquals(GREY, activity.workBitmap.getPixel(10, 40));
		assertEquals(2, activity.eraserUndoKeys.size());

		// A second tap on the transparent spot neither spreads into the grey nor adds a history
		// entry.
		tap(40, 40);
		assertEquals(GREY, activity.workBitmap.getPixel(10, 40));
		assertEquals(2, activity.eraserUndoKeys.size());
	}

	/** Marker mode with a blue stroke on the green square, then a red one on the grey background. */
	private void markObjectAndBackground() throws Exception {
		start(picture());
		click(R.id.btn_marker);
		drag(30, 40, 50, 40);
		// Blue alone leaves the picture as it was opened, and no watershed has run.
		assertTrue(activity.workBitmap.sameAs(activity.originalBitmap));
		assertFalse(activity.waterShedDone);
		click(R.id.tool_paint_red);
		drag(5, 5, 75, 5);
	}

	/**
	 * The cut follows the square's edge: points just inside opposite corners keep their colour,
	 * far from the blue stroke at y 40.
	 */
	private void assertExtracted() {
		assertEquals(0, activity.workBitmap.getPixel(10, 70));
		assertEquals(0, activity.workBitmap.getPixel(70, 40));
		assertEquals(GREEN, activity.workBitmap.getPixel(21, 21));
		assertEquals(GREEN, activity.workBitmap.getPixel(58, 58));
	}

	@Test
	public void markedBackgroundIsCutAwayAndBlueMarksAloneCutNothing() throws Exception {
		markObjectAndBackground();

		assertExtracted();
		assertTrue(activity.waterShedDone);
	}

	@Test
	public void markerUndoAndRedoRestoreTheMaskAndExtractAgain() throws Exception {
		markObjectAndBackground();

		// The second pass empties bitmapCache before each click, so undo and redo must read the
		// states back from their files.
		for (boolean fromFiles : new boolean[] { false, true }) {
			if (fromFiles) {
				activity.bitmapCache.evictAll();
			}
			// Undo drops the red stroke and keeps the blue one, so the picture returns to the
			// original.
			click(R.id.btn_extractor_undo);
			assertEquals(0, activity.extractorBitmap.getPixel(40, 5));
			assertEquals(Color.BLUE, activity.extractorBitmap.getPixel(40, 40));
			assertTrue(activity.workBitmap.sameAs(activity.originalBitmap));
			if (fromFiles) {
				activity.bitmapCache.evictAll();
			}
			click(R.id.btn_extractor_redo);
			assertEquals(Color.RED, activity.extractorBitmap.getPixel(40, 5));
			assertExtracted();
		}
	}

	@Test
	public void leavingMarkerModeAsksOnlyAfterMarks() throws Exception {
		start(picture());
		click(R.id.btn_marker);
		// With no marks made, switching tool leaves marker mode without a dialog.
		click(R.id.btn_manual_size);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.findViewById(R.id.btn_manual_size).isSelected());

		click(R.id.btn_marker);
		drag(30, 40, 50, 40);
		click(R.id.tool_paint_red);
		drag(5, 5, 75, 5);
		click(R.id.btn_repair_size);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.extractorMode);
		assertTrue(activity.findViewById(R.id.btn_marker).isSelected());

		click(R.id.btn_repair_size);
		// Accepting the dialog applies the cut. The eraser history gains one entry, and the
		// extractor history falls back to one entry. The mask matches a new blank bitmap, so it is
		// fully transparent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(activity.extractorMode);
		assertTrue(activity.findViewById(R.id.btn_repair_size).isSelected());
		assertEquals(2, activity.eraserUndoKeys.size());
		assertEquals(0, activity.workBitmap.getPixel(10, 70));
		assertEquals(1, activity.extractorUndoKeys.size());
		Bitmap mask = activity.extractorBitmap;
		assertTrue(mask.sameAs(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), mask.getConfig())));
		assertNull(activity.markerBitmap);
	}
}
