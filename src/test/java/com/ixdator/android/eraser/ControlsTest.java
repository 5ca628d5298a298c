/*
 * Checks the screen's controls through their views: the bright toggle and its survival across
 * recreation, the size bar's routing to brush width or threshold, the stop-editing question from
 * the back key and the menu button, and the PNG that the done button returns.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easy.cut.cdcmade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends EraserTestSupport {
	/**
	 * Reads the top-left pixel of bright_frame's background bitmap as the frame colour.
	 */
	private int frameColour() {
		return ((BitmapDrawable) activity.findViewById(R.id.bright_frame).getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void brightButtonSwapsTheFrameAndSurvivesRecreation() throws Exception {
		start(picture());
		int bright = frameColour();

		click(R.id.bright_button);
		int dark = frameColour();
		// Only the relative luminance is checked, so the exact colours are free to change.
		assertTrue(Color.luminance(dark) < Color.luminance(bright));

		recreate();
		// One click from the starting state leaves brightMode false, and recreation must keep both
		// the flag and the darker frame.
		assertFalse(activity.brightMode);
		assertEquals(dark, frameColour());
	}

	@Test
	public void sizeBarSetsTheBrushWidthOrTheThreshold() throws Exception {
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(GREY);
		start(picture);
		SeekBar size = (SeekBar) activity.findViewById(R.id.size_seekbar);
		size.setProgress(5);
		// The label shows the width with a leading space.
		assertEquals(" 5", ((TextView) activity.findViewById(R.id.txt_selected_size)).getText().toString());

		// Row 100.5 is the middle of pixel row 100, so the brush reaches equally far above and
		// below it.
		drag(20, 100.5, 180, 100.5);
		int cleared = 0;
		for (int y = 80; y < 120; y++) {
			// Counts the pixels of column 100 that the stroke left mostly transparent, which gives
			// the brush diameter in picture pixels.
			cleared += alpha(activity.workBitmap, 100, y) < 128 ? 1 : 0;
		}
		double scale = screen(1, 0).x - screen(0, 0).x;
		// The expected value is 5 dp in screen pixels divided by the screen pixels per picture
		// pixel, with a tolerance of one pixel.
		assertEquals(5 * activity.getResources().getDisplayMetrics().density / scale, cleared, 1);

		click(R.id.btn_auto_threshold);
		// With auto threshold selected, the bar moves only autoThreshold, and eraserWidthDip keeps
		// the earlier 5.
		size.setProgress(12);
		assertEquals(12, activity.autoThreshold, 0);
		assertEquals(5, activity.eraserWidthDip, 0);
	}

	@Test
	public void backKeyAndMenuAskBeforeStopping() throws Exception {
		start(picture());
		// Back must be consumed and must raise the question; its negative button leaves the
		// activity running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		click(R.id.btn_menu);
		// The menu button raises the same question, and its positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void doneReturnsThePictureAsAPng() throws Exception {
		start(picture());
		// The stroke makes the saved picture differ from the source.
		drag(10, 10, 70, 10);

		click(R.id.btn_search);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		Bitmap saved = BitmapFactory.decodeFile(result.getData().getPath());
		// sameAs compares the pixels, which holds because PNG is lossless.
		assertTrue(saved.sameAs(activity.workBitmap));
		// The file lies in the files folder, not in the cache folder used for history.
		assertTrue(result.getData().getPath().startsWith(activity.getFilesDir().getPath()));
	}
}
