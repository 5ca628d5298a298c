/*
 * Gives each test a started screen and finger gestures given in picture pixels. start writes the
 * picture to a temporary PNG and launches EraserActivity on its file Uri, and idle then delivers
 * the load and every later task result. screen finds the mapping from picture to screen by probing
 * the view's cursor, and drag and touch turn picture points into MotionEvents sent to
 * eraser_image_view.
 */
package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.SeekBar;

import com.easy.cut.cdcmade.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts EraserActivity on a picture as the program does and sends touches to eraser_image_view.
 * AsyncTasks run at once; idle() then delivers their results on the main looper.
 */
abstract class EraserTestSupport {
	/**
	 * Opaque colours, so the alpha is 255 wherever they remain.
	 */
	static final int GREY = 0xFF808080;
	static final int GREEN = 0xFF20A040;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ActivityController<EraserActivity> controller;
	EraserActivity activity;

	@Before
	public void runTasksAtOnce() {
		// The executor runs doInBackground at once on the calling thread; onPostExecute still
		// waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A picture: grey, with a green square over (20, 20) to (60, 60). */
	static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Config.ARGB_8888);
		bitmap.eraseColor(GREY);
		for (int y = 20; y < 60; y++) {
			for (int x = 20; x < 60; x++) {
				bitmap.setPixel(x, y, GREEN);
			}
		}
		return bitmap;
	}

	/** Starts the screen on the picture with the cursor offset at 0, so the cursor is under the finger. */
	EraserActivity start(Bitmap picture) throws Exception {
		File file = folder.newFile("picture.png");
		ImageStore.write(picture, file);
		// setup drives the activity through create, start, resume and becoming visible.
		controller = Robolectric.buildActivity(EraserActivity.class,
				new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup();
		activity = controller.get();
		// Delivers the results of the tasks started during setup.
		idle();
		((SeekBar) activity.findViewById(R.id.width_seekbar)).setProgress(0);
		return activity;
	}

	void recreate() {
		// The controller destroys the activity and rebuilds it from its saved state, and the new
		// instance replaces activity.
		controller.recreate();
		activity = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The screen point where the cursor lands on the picture point (x, y), by the view's own mapping. */
	PointF screen(double x, double y) {
		EraserImageView view = activity.eraserImageView;
		// Two probes 100 pixels apart on one row. x0 and y0 give the picture point under screen
		// (0, 0) after the cursor offset, and perPixel gives picture pixels per screen pixel,
		// which is 1 / scale.
		view.moveCursor(0, 0);
		double x0 = view.getCursorPointXOnImage();
		double y0 = view.getCursorPointYOnImage();
		view.moveCursor(100, 0);
		double perPixel = (view.getCursorPointXOnImage() - x0) / 100;
		// This inverts the probe: with scale 2 and offsetX 40, x0 is -20 and perPixel 0.5, so
		// picture x 10 maps to screen x 60. The same perPixel serves for y because the view uses a
		// single scale.
		return new PointF((float) ((x - x0) / perPixel), (float) ((y - y0) / perPixel));
	}

	/** Touches down, moves and lifts one finger along the picture points x0, y0, x1, y1, .... */
	void drag(double... points) {
		// All points are mapped before the first event, so the probing moveCursor calls never fall
		// between the gesture's events.
		PointF[] screen = new PointF[points.length / 2];
		for (int i = 0; i < screen.length; i++) {
			screen[i] = screen(points[2 * i], points[2 * i + 1]);
		}
		for (int i = 0; i < screen.length; i++) {
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, screen[i]);
		}
		// The finger lifts at the last point.
		touch(MotionEvent.ACTION_UP, screen[screen.length - 1]);
	}

	/** Sends one touch event with a finger at each of the screen points. */
	void touch(int action, PointF... fingers) {
		PointerProperties[] properties = new PointerProperties[fingers.length];
		PointerCoords[] coords = new PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			properties[i] = new PointerProperties();
			// Pointer ids run 0, 1, and so on in order.
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = fingers[i].x;
			coords[i].y = fingers[i].y;
		}
		long time = SystemClock.uptimeMillis();
		// The down time and the event time are equal. After the coordinates come meta state,
		// button state, x and y precision 1, then device, edge flags, source and flags, all 0.
		send(MotionEvent.obtain(time, time, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void send(MotionEvent event) {
		// Dispatch goes through the view and any touch listener set on it, as a real touch would.
		activity.eraserImageView.dispatchTouchEvent(event);
		// The event is recycled after dispatch, and idle then delivers the results of any tasks
		// the touch started.
		event.recycle();
		idle();
	}

	static int alpha(Bitmap bitmap, int x, int y) {
		// The unsigned shift leaves only the top byte, so 0xFF808080 gives 255.
		return bitmap.getPixel(x, y) >>> 24;
	}
}
