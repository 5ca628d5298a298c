/*
 * Covers how touches on the picture view are read: a two-finger pinch, the move tool, the cursor
 * offset set by the width seek bar, and the fill tool in marker mode. screen() has to follow the
 * view's current zoom and pan for these checks to hold.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.easy.cut.cdcmade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureViewTest extends EraserTestSupport {
	@Test
	public void pinchZoomsInAfterUndoingTheUnfinishedStrokeAndErasingStillHitsTheCursor() throws Exception {
		start(picture());
		Rect before = activity.eraserImageView.getVisibleRectOnImage();
		PointF first = screen(30, 40);

		// The first finger erases at once. When a second finger lands, that unfinished stroke is
		// undone, so (30,40) is green again.
		touch(MotionEvent.ACTION_DOWN, first);
		assertEquals(0, alpha(activity.workBitmap, 30, 40));
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, first, screen(50, 40));
		assertEquals(GREEN, activity.workBitmap.getPixel(30, 40));
		// The fingers spread from 20 to 40 picture pixels apart around x 40. This zooms in about
		// their midpoint, leaving a smaller visible area still centred near (40,40).
		touch(MotionEvent.ACTION_MOVE, screen(20, 40), screen(60, 40));
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, screen(30, 40), screen(50, 40));
		touch(MotionEvent.ACTION_UP, screen(30, 40));

		Rect after = activity.eraserImageView.getVisibleRectOnImage();
		assertTrue(after.width() < before.width() && after.height() < before.height());
		assertEquals(40, after.centerX(), 1);
		assertEquals(40, after.centerY(), 1);
		// After the zoom, a drag still erases where it is drawn, and a point five pixels below it
		// stays green.
		drag(40, 30, 40, 32);
		assertEquals(0, alpha(activity.workBitmap, 40, 31));
		assertEquals(GREEN, activity.workBitmap.getPixel(40, 36));
	}

	@Test
	public void moveToolDragsThePictureWithoutEditingIt() throws Exception {
		start(picture());
		click(R.id.btn_water_shed);
		PointF corner = screen(0, 0);

		// These points are raw screen coordinates, so the 30 by 10 drag must shift the picture's
		// origin by exactly that much.
		touch(MotionEvent.ACTION_DOWN, new PointF(100, 100));
		touch(MotionEvent.ACTION_MOVE, new PointF(130, 110));
		touch(MotionEvent.ACTION_UP, new PointF(130, 110));

		assertEquals(corner.x + 30, screen(0, 0).x, 0.01);
		assertEquals(corner.y + 10, screen(0, 0).y, 0.01);
		assertTrue(activity.workBitmap.sameAs(activity.originalBitmap));
	}

	@Test
	public void cursorOffsetErasesThatFarAboveTheFinger() throws Exception {
		start(picture());
		PointF finger = screen(40, 60);
		// Screen pixels per picture pixel. At progress 20 the erase lands 20 dp above the finger,
		// for example 10 picture pixels at density 1 and scale 2.
		double scale = screen(1, 0).x - screen(0, 0).x;

		((SeekBar) activity.findViewById(R.id.width_seekbar)).setProgress(20);
		touch(MotionEvent.ACTION_DOWN, finger);
		touch(MotionEvent.ACTION_UP, finger);

		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(0, alpha(activity.workBitmap, 40, (int) (60 - 20 * density / scale)));
		assertEquals(GREY, activity.workBitmap.getPixel(40, 60));
	}

	@Test
	public void fillTapInsideABlueRingTurnsTheInsideBlueAndADragOnlyMoves() throws Exception {
		start(picture());
		click(R.id.btn_marker);
		Paint ring = new Paint();
		ring.setColor(Color.BLUE);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(3);
		activity.extractorCanvas.drawCircle(40, 40, 15, ring);
		click(R.id.tool_fill);
		// A drag with the fill tool only moves the view and adds no history entry.
		touch(MotionEvent.ACTION_DOWN, new PointF(100, 100));
		touch(MotionEvent.ACTION_MOVE, new PointF(120, 100));
		touch(MotionEvent.ACTION_UP, new PointF(120, 100));
		assertEquals(1, activity.extractorUndoKeys.size());

		// (30,45) lies about 11 pixels from the centre, inside the 15-pixel ring, and turns blue.
		// (40,60) lies 20 away and stays clear.
		PointF center = screen(40, 40);
		touch(MotionEvent.ACTION_DOWN, center);
		touch(MotionEvent.ACTION_UP, center);

		Bitmap mask = activity.extractorBitmap;
		assertEquals(Color.BLUE, mask.getPixel(40, 40));
		assertEquals(Color.BLUE, mask.getPixel(30, 45));
		assertEquals(0, mask.getPixel(5, 5));
		assertEquals(0, mask.getPixel(40, 60));
		assertEquals(2, activity.extractorUndoKeys.size());
	}
}
