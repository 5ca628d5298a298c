/*
 * Opens the activity on the test picture and checks that it shows unchanged, grey outside and
 * green in the square. It also checks that the eraser and extractor histories each start with
 * exactly one state whose file ImageStore has written.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenPictureTest extends EraserTestSupport {
	@Test
	public void opensThePictureWithOneEntryInEachHistory() throws Exception {
		start(picture());

		assertEquals(GREY, activity.workBitmap.getPixel(5, 5));
		assertEquals(GREEN, activity.workBitmap.getPixel(40, 40));
		assertEquals(1, activity.eraserUndoKeys.size());
		assertEquals(1, activity.extractorUndoKeys.size());
		assertTrue(ImageStore.file(activity, activity.eraserUndoKeys.get(0)).exists());
		assertTrue(ImageStore.file(activity, activity.extractorUndoKeys.get(0)).exists());
	}
}
