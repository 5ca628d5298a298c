/*
 * Renders the activity once, only to produce a picture of the screen to look at; it asserts
 * nothing.
 */
package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts EraserActivity on the picture file -Dimage=FILE and writes what the window shows to
 * target/screen.png. Left out of the test run: mvn test -Dtest=ScreenLauncher -Dimage=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {
	@Test
	public void start() throws Exception {
		// AsyncTask work runs inline, so loading the picture completes within setup and the looper
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without the image property, new File(null) throws a NullPointerException.
		Uri picture = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
		EraserActivity activity = Robolectric.buildActivity(EraserActivity.class,
				new Intent(Intent.ACTION_EDIT, picture)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A zero width or height makes
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		ImageStore.write(screen, new File("target/screen.png"));
	}
}
