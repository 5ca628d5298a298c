/*
 * Runs an image editor in which the selected tool button decides what a touch on the
 * EraserImageView does. Manual-size strokes erase pixels through eraserCanvas. Repair strokes copy
 * pixels back from originalBitmap. Auto-threshold taps start a flood fill, and marker strokes
 * paint into a separate mask (extractorBitmap) that feeds the native watershed step. Each finished
 * stroke pushes a copy of the edited bitmap onto one of two undo histories. A history is a list of
 * string keys whose bitmaps live in an LRU cache and are handed to background tasks; on a cache
 * miss they are decoded back from ImageStore files. Index 0 of an undo list is the current state,
 * so undoing needs at least two entries. Undone keys move to the front of the matching redo list.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ads.sdk.core.Utils.LifecycleHelper;
import com.ads.sdk.core.Utils.TSResourceUtil;
import com.ads.sdk.core.Views.TSBannerAdViewEx;
import com.easy.cut.cdcmade.R;

import java.io.File;
import java.util.ArrayList;

public class EraserActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * The edited view; every touch path converts screen positions to image coordinates through its
	 * cursor methods before drawing.
	 */
	EraserImageView eraserImageView;
	FrameLayout brightFrame;
	LinearLayout toolbarContainer;
	/**
	 * Eraser history entries are copies of this bitmap, runWaterShed writes its result into it,
	 * and repair reads it to see which pixels are still kept.
	 */
	Bitmap workBitmap;
	/**
	 * Erasing strokes, repair results and history restores are all drawn through this canvas.
	 */
	Canvas eraserCanvas;
	/**
	 * Unedited source pixels: repair copies them back through srcInPaint, and finishExtraction
	 * puts this bitmap back into the view.
	 */
	Bitmap originalBitmap;

	/**
	 * Marker strokes paint blue or red into this mask; its copies form the extractor history and
	 * runWaterShed reads it as the image array.
	 */
	Bitmap extractorBitmap; // マスク画像
	Canvas extractorCanvas; // マスク画像への描画
	/**
	 * Scratch bitmap for repair: it is cleared and rebuilt on every repair event, then copied into
	 * eraserCanvas over dirtyRect only.
	 */
	Bitmap eraserSnapshot;
	Canvas snapshotCanvas;
	/**
	 * Reused by every repair event; holds the bounding box of the latest segment, padded by half
	 * the brush width and clamped to the image.
	 */
	Rect dirtyRect;

	/**
	 * Marker paint; selectTool switches its colour and transfer mode, and its stroke width is set
	 * at each ACTION_DOWN.
	 */
	Paint eraserPaint;
	/**
	 * CLEAR transfer mode turns the pixels under a manual-size stroke fully transparent.
	 */
	Paint clearPaint;
	/**
	 * Its colour matrix turns every pixel that is not fully transparent into opaque white (see
	 * onCreate), giving repair a mask of the pixels still kept.
	 */
	Paint colorFilterPaint;
	/**
	 * Paints the repair brush area as opaque white into the snapshot, so that area counts as kept
	 * as well.
	 */
	Paint cursorPaint;
	/**
	 * SRC_IN keeps the original's pixels only where the snapshot is already non-transparent.
	 */
	Paint srcInPaint;
	/**
	 * SRC replaces the destination pixels in dirtyRect outright, transparency included.
	 */
	Paint srcPaint;

	Button brightButton;
	Button paintBlueButton;
	Button paintRedButton;
	Button clearButton;
	Button fillToolButton;
	Button extractorUndoButton;
	Button extractorRedoButton;
	Button markerButton;
	Button autoThresholdButton;
	Button manualSizeButton;
	Button repairButton;
	Button waterShedButton;

	TextView sizeLabel;
	SeekBar sizeSeekBar;
	TextView sizeValueText;
	Button eraserUndoButton;
	Button eraserRedoButton;

	/**
	 * Created lazily from workBitmap the first time marker mode is entered, and shown in the view
	 * while extracting. runWaterShed reads it as the marker array. This class never sets it back
	 * to null, so later marker sessions reuse the same copy.
	 */
	Bitmap markerBitmap = null;

	/**
	 * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState; a saved and
	 * a restored value must use the same key.
	 */
	private final String undoEraserKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
	private final String redoEraserKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
	private final String undoExtractorKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
	private final String redoExtractorKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
	private final String eraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
	private final String autoThresholdKey = "KEY_OF_AUTO_THRESHOLD";
	private final String selectedEraserKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
	private final String selectedExtractorKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";

	/**
	 * Index 0 holds the newest key. In the undo lists that key is the state now on screen; in the
	 * redo lists it is the next state to reapply.
	 */
	ArrayList<String> eraserUndoKeys;
	ArrayList<String> eraserRedoKeys;
	ArrayList<String> extractorUndoKeys;
	ArrayList<String> extractorRedoKeys;

	/**
	 * Maps history keys to bitmaps; every lookup that misses falls back to decoding the ImageStore
	 * file for that key.
	 */
	LruCache<String, Bitmap> bitmapCache;
	SeekBar widthSeekBar;
	Button backButton;
	Button confirmButton;
	TextView widthTitleText;
	/**
	 * Brush size shared by the marker, manual and repair tools; defaults to 15 and seeds the size
	 * seek bar.
	 */
	double eraserWidthDip;
	/**
	 * Defaults to 25 and is shown on the size seek bar while the auto-threshold tool is selected.
	 */
	double autoThreshold;
	int selectedEraserButtonId;
	int selectedExtractorButtonId;
	/**
	 * Previous cursor point in image coordinates; each ACTION_MOVE draws a segment from here to
	 * the new point and then updates it.
	 */
	double lastX;
	double lastY;
	boolean touchConsumed = false;
	/**
	 * Upper bounds used to clamp the repair dirty rectangle.
	 */
	double imageRight;
	double imageBottom;
	/**
	 * Only ACTION_DOWN sets this, so one stroke keeps a single width from start to finish.
	 */
	double brushWidth;
	/**
	 * True while the marker tool is active. It disables eraser undo and redo, and it makes the
	 * other tool buttons ask before leaving when extractor history exists.
	 */
	boolean extractorMode = false;
	/**
	 * Set from the result of runWaterShed; finishExtraction pushes eraser history only when it is
	 * true.
	 */
	boolean waterShedDone = false;
	private boolean initialized = false;
	/**
	 * Set when a second pointer appears; while it is set, single-finger events are swallowed until
	 * the final ACTION_UP.
	 */
	Boolean twoFingerActive = false;
	/**
	 * Compared against 5 when a second finger lands, to tell an accidental one-finger start from a
	 * real stroke.
	 */
	int moveCount = 0;
	/**
	 * Saved under KEY_OF_IS_BRIGHT and drives updateBrightIcon.
	 */
	boolean brightMode = true;

	// 画像解析
	static {
		// Must run before any native method is called, so the library is loaded when the class
		// itself is initialised.
		System.loadLibrary("eraser");
	}

	/**
	 * Selects one marker sub-tool and deselects the other three, records the id for saving, and
	 * sets the view mode and eraserPaint to match. An id matching none of the four buttons changes
	 * nothing. Fill takes no brush width, so it disables the size controls.
	 */
	private void selectTool(int buttonId) {

		if (buttonId == paintBlueButton.getId()) {
			selectedExtractorButtonId = buttonId;
			paintBlueButton.setSelected(true);
			paintRedButton.setSelected(false);
			clearButton.setSelected(false);
			fillToolButton.setSelected(false);

			eraserImageView.setMode(5);

			eraserPaint.setColor(Color.BLUE);
			eraserPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));

			eraserImageView.setCursorVisible(true);

			setToolsEnabled(true);
		} else if (buttonId == paintRedButton.getId()) {
			selectedExtractorButtonId = buttonId;
			paintBlueButton.setSelected(false);
			paintRedButton.setSelected(true);
			clearButton.setSelected(false);
			fillToolButton.setSelected(false);

			eraserImageView.setMode(6);

			eraserPaint.setColor(Color.RED);
			eraserPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));

			eraserImageView.setCursorVisible(false);

			setToolsEnabled(true);
		} else if (buttonId == clearButton.getId()) {
			selectedExtractorButtonId = buttonId;
			paintBlueButton.setSelected(false);
			paintRedButton.setSelected(false);
			clearButton.setSelected(true);
			fillToolButton.setSelected(false);

			eraserImageView.setMode(7);
			eraserPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));

			setToolsEnabled(true);
		} else if (buttonId == fillToolButton.getId()) {
			selectedExtractorButtonId = buttonId;
			paintBlueButton.setSelected(false);
			paintRedButton.setSelected(false);
			clearButton.setSelected(false);
			fillToolButton.setSelected(true);

			eraserImageView.setMode(8);

			setToolsEnabled(false);
		}
	}

	/**
	 * The size and width seek bars and their labels are always enabled or disabled together.
	 */
	private void setToolsEnabled(Boolean enabled) {
		sizeLabel.setEnabled(enabled);
		sizeValueText.setEnabled(enabled);
		sizeSeekBar.setEnabled(enabled);
		widthTitleText.setEnabled(enabled);
		widthSeekBar.setEnabled(enabled);
	}

	/**
	 * Passing false disables both buttons, for example while a push is in progress. With true,
	 * undo shows size - 1 because index 0 is the current state, so 3 keys show "2". Redo shows the
	 * full size. In extractor mode both stay disabled.
	 */
	void updateEraserHistoryButtons(boolean enabled) {
		if (!enabled) {
			eraserUndoButton.setEnabled(false);
			eraserRedoButton.setEnabled(false);
		} else {
			if (eraserUndoKeys.size() > 1 && !extractorMode) {
				eraserUndoButton.setEnabled(true);
				eraserUndoButton.setText("" + (eraserUndoKeys.size() - 1));
			} else {
				eraserUndoButton.setEnabled(false);
				eraserUndoButton.setText(getText(R.string.undo));
			}
			if(eraserRedoKeys.size() > 0 && !extractorMode) {
				eraserRedoButton.setEnabled(true);
				eraserRedoButton.setText("" + eraserRedoKeys.size());
			} else {
				eraserRedoButton.setEnabled(false);
				eraserRedoButton.setText(getText(R.string.redo));
			}
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the toolbar's space in the layout, so the rest of the
	 * screen does not shift.
	 */
	private void setExtractorVisible(Boolean visible) {
		if (visible) {
			toolbarContainer.setVisibility(View.VISIBLE);
		} else {
			toolbarContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same rules as updateEraserHistoryButtons without the extractorMode check: undo shows size -
	 * 1 steps and redo shows size.
	 */
	void updateExtractorHistoryButtons(boolean enabled) {
		if (!enabled) {
			extractorUndoButton.setEnabled(false);
			extractorRedoButton.setEnabled(false);
		} else {
			if (extractorUndoKeys.size() > 1) {
				extractorUndoButton.setEnabled(true);
				extractorUndoButton.setText("" + (extractorUndoKeys.size() - 1));
			} else {
				extractorUndoButton.setEnabled(false);
				extractorUndoButton.setText(getText(R.string.undo));
			}
			if(extractorRedoKeys.size() > 0) {
				extractorRedoButton.setEnabled(true);
				extractorRedoButton.setText("" + extractorRedoKeys.size());
			} else {
				extractorRedoButton.setEnabled(false);
				extractorRedoButton.setText(getText(R.string.redo));
			}
		}
	}

	// Restores the second newest eraser state and drops the newest one from the history.
	static void discardLatestEraserHistory(EraserActivity activity) {
		if (activity.eraserUndoKeys.size() > 1) {
			String key = activity.eraserUndoKeys.get(1);
			Bitmap bitmap = activity.bitmapCache.get(key);
			// Cache miss: the state is decoded from its file and cached again before it is drawn.
			if(bitmap == null){
				File file = ImageStore.file(activity, key);
				bitmap = ImageStore.decode(file);
				activity.bitmapCache.put(key, bitmap);
			}
			activity.eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
			activity.eraserCanvas.drawBitmap(bitmap, 0, 0, null);
			// The newest key leaves the undo list without going to the redo list;
			// EraserHistoryDropTask receives that key.
			String removedKey = activity.eraserUndoKeys.remove(0);
			new EraserHistoryDropTask(activity, removedKey).execute();
		}
	}

	/**
	 * Disables the eraser buttons and does not re-enable them itself. The key is inserted at index
	 * 0 and cached synchronously, so an undo that follows immediately finds the bitmap in memory.
	 * The same copy goes to EraserPushTask.
	 */
	final void pushEraserHistory() {
		updateEraserHistoryButtons(false);
		Bitmap copy = workBitmap.copy(Config.ARGB_8888, true);
		String key = ImageStore.createKey();
		eraserUndoKeys.add(0, key);
		bitmapCache.put(key, copy);
		new EraserPushTask(this, copy, key).execute();
	}

	/**
	 * Redraws the state at index 0, the one recorded by the last push, without changing any list.
	 * The two-finger gesture uses this to wipe what the first finger drew before the second one
	 * arrived.
	 */
	private void undoEraser() {
		if (eraserUndoKeys.size() > 0) {
			String key = eraserUndoKeys.get(0);
			Bitmap bitmap = bitmapCache.get(key);
			if(bitmap == null){
				File file = ImageStore.file(this, key);
				bitmap = ImageStore.decode(file);
				bitmapCache.put(key, bitmap);
			}
			eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
			eraserCanvas.drawBitmap(bitmap, 0, 0, null);
			eraserImageView.invalidate();
		}
	}

	/**
	 * Same pattern as pushEraserHistory, for the mask: copy, new key at index 0, cache, then
	 * ExtractorPushTask.
	 */
	void pushExtractorHistory() {
		updateExtractorHistoryButtons(false);
		Bitmap copy = extractorBitmap.copy(Config.ARGB_8888, true);
		String key = ImageStore.createKey();
		bitmapCache.put(key, copy);
		extractorUndoKeys.add(0, key);
		new ExtractorPushTask(this, copy, key).execute();
	}

	/**
	 * Restores index 0 of the extractor history without changing the lists, discarding the partly
	 * drawn marker stroke.
	 */
	private void undoExtractor() {
		if (extractorUndoKeys.size() > 0) {
			String key = extractorUndoKeys.get(0);
			Bitmap bitmap = bitmapCache.get(key);
			if(bitmap == null){
				File file = ImageStore.file(this, key);
				bitmap = ImageStore.decode(file);
				bitmapCache.put(key, bitmap);
			}
			extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
			extractorCanvas.drawBitmap(bitmap, 0, 0, null);
			eraserImageView.invalidate();
		}
	}

	/**
	 * Called after each marker stroke and after each extractor undo or redo that is served from
	 * the cache.
	 */
	void reloadHistoryState() {
		new ExtractorResetTask(this).execute();
	}

	/**
	 * Swaps the frame background and the button icon to match brightMode; onCreate calls it after
	 * restoring that flag.
	 */
	final void updateBrightIcon() {
		Resources resources = getResources();
		if (brightMode) {
			brightFrame.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_bright_frame_bright));
			brightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bright_on, 0, 0);
		} else {
			brightFrame.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_bright_frame_dark));
			brightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bright_off, 0, 0);
		}
	}

	/**
	 * Implemented in the native library loaded in the static block.
	 */
	final native void nativeFloodFill(int[] pixels, int width, int height, int startX, int startY);

	private native boolean nativeWaterShed(int[] markers, int[] image, int width, int height);

	/**
	 * Switches the main tool, selecting exactly one of the five buttons when resId matches one of
	 * them. Marker also restores the extractor sub-tool passed in. Auto threshold reuses
	 * sizeSeekBar for autoThreshold, and the other sizes show eraserWidthDip. The view is
	 * invalidated in every case.
	 */
	final void selectToolButton(int resId, int selectedExtractor) {
		if (resId == markerButton.getId()) {
			markerButton.setSelected(true);
			autoThresholdButton.setSelected(false);
			manualSizeButton.setSelected(false);
			repairButton.setSelected(false);
			waterShedButton.setSelected(false);
			// Runs only when entering marker mode, so clicking the marker button again does not
			// reset the view or the size.
			if (!extractorMode) {
				extractorMode = true;

				sizeLabel.setText(getResources().getString(R.string.marker_size));
				sizeSeekBar.setProgress((int) eraserWidthDip);
				updateSizeLabel();

				updateEraserHistoryButtons(false);
				if (markerBitmap == null) {
					markerBitmap = workBitmap.copy(Config.ARGB_8888, true);
				}
				eraserImageView.setOriginalBitmap(markerBitmap);
			}
			setExtractorVisible(true);
			selectTool(selectedExtractor);
		} else if (resId == autoThresholdButton.getId()) {
			markerButton.setSelected(false);
			autoThresholdButton.setSelected(true);
			manualSizeButton.setSelected(false);
			repairButton.setSelected(false);
			waterShedButton.setSelected(false);
			sizeLabel.setText(getResources().getString(R.string.auto_threshold));
			sizeSeekBar.setProgress((int) autoThreshold);
			updateSizeLabel();

			eraserImageView.setMode(1);
			eraserImageView.setCursorVisible(false);

			setToolsEnabled(true);
			setExtractorVisible(false);
		} else if (resId == manualSizeButton.getId()) {
			markerButton.setSelected(false);
			autoThresholdButton.setSelected(false);
			manualSizeButton.setSelected(true);
			repairButton.setSelected(false);
			waterShedButton.setSelected(false);
			sizeLabel.setText(getResources().getString(R.string.manual_size));
			sizeSeekBar.setProgress((int) eraserWidthDip);
			updateSizeLabel();

			eraserImageView.setMode(2);
			eraserImageView.setCursorVisible(false);

			setToolsEnabled(true);
			setExtractorVisible(false);
		} else if (resId == repairButton.getId()) {
			markerButton.setSelected(false);
			autoThresholdButton.setSelected(false);
			manualSizeButton.setSelected(false);
			repairButton.setSelected(true);
			waterShedButton.setSelected(false);
			sizeLabel.setText(getResources().getString(R.string.repair_size));
			sizeSeekBar.setProgress((int) eraserWidthDip);
			updateSizeLabel();

			eraserImageView.setMode(3);
			eraserImageView.setCursorVisible(true);

			setToolsEnabled(true);
			setExtractorVisible(false);
		} else if (resId == waterShedButton.getId()) {
			markerButton.setSelected(false);
			autoThresholdButton.setSelected(false);
			manualSizeButton.setSelected(false);
			repairButton.setSelected(false);
			waterShedButton.setSelected(true);
			eraserImageView.setMode(4);
			setToolsEnabled(false);
			setExtractorVisible(false);
		}
		eraserImageView.invalidate();
	}

	/**
	 * Pads single digits with a space, so 5 shows as " 5" and takes two characters like 10 to 50.
	 */
	final void updateSizeLabel() {
		int progress = sizeSeekBar.getProgress();
		if (progress < 10) {
			sizeValueText.setText(" " + progress);
		} else {
			sizeValueText.setText(String.valueOf(progress));
		}
	}

	/**
	 * extractorMode is cleared first because updateEraserHistoryButtons(true) enables nothing
	 * while it is true. A successful watershed has already written workBitmap, so that result
	 * becomes a new eraser history entry before the view goes back to originalBitmap.
	 */
	final void finishExtraction() {
		extractorMode = false;

		if (waterShedDone) {
			waterShedDone = false;
			pushEraserHistory();
		}

		updateEraserHistoryButtons(true);

		eraserImageView.setOriginalBitmap(originalBitmap);
		new ResetMaskTask(this).execute();
	}

	/**
	 * Copies both bitmaps into int arrays of width * height sized from markerBitmap; 1000 by 800
	 * gives 800,000 ints each. The markers array is written to workBitmap whatever the native call
	 * returns, and only the flag depends on the result.
	 */
	final boolean runWaterShed() {
		int width = markerBitmap.getWidth();
		int height = markerBitmap.getHeight();
		int length = width * height;
		int[] markers = new int[length];
		int[] sources = new int[length];
		markerBitmap.getPixels(markers, 0, width, 0, 0, width, height);
		extractorBitmap.getPixels(sources, 0, width, 0, 0, width, height);

		boolean result = nativeWaterShed(markers, sources, width, height);
		workBitmap.setPixels(markers, 0, width, 0, 0, width, height);
		waterShedDone = result;

		return result;
	}

	/**
	 * The cursor must lie at least one pixel inside the visible region: with left 0 and right 100,
	 * x = 0 or x = 100 returns early and x = 1 to 99 goes on. Pixels that are already transparent
	 * are ignored. FloodFillTask does the fill on the region's bounds.
	 */
	final void floodFillAtCursor() {
		int cursorX = (int) eraserImageView.getCursorPointXOnImage();
		int cursorY = (int) eraserImageView.getCursorPointYOnImage();

		Rect roi = eraserImageView.getVisibleRectOnImage();
		if (roi == null) {
			return;
		}
		int roiLeft = roi.left;
		int roiTop = roi.top;
		int roiRight = roi.right;
		int roiBottom = roi.bottom;

		int roiWidth = roiRight - roiLeft;
		int roiHeight = roiBottom - roiTop;

		if (roiWidth == 0 || roiHeight == 0) {
			return;
		}
		if (cursorX < roiLeft + 1 || cursorY < roiTop + 1 || cursorX > roiRight - 1 || cursorY > roiBottom - 1) {
			return; // 範囲外
		}
		if (Color.alpha(workBitmap.getPixel(cursorX, cursorY)) == 0) {
			return; // 透明
		}
		new FloodFillTask(this, roiWidth, cursorY, roiTop, cursorX, roiLeft, roiHeight).execute();

	}

	/**
	 * The listener objects receive this activity; the dialog itself changes no state.
	 */
	public final void confirmStopEditing() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog))
		.setTitle(getResources().getText(R.string.dialog_title_stop_editing))
		.setMessage(getResources().getText(R.string.dialog_message_stop_editing))
		.setPositiveButton(
				getResources().getText(R.string.stop_editing),
				new StopEditingConfirmListener(this))
				.setNegativeButton(getResources().getText(R.string.cancel), new StopEditingCancelListener(this))
				.show();
	}

	/**
	 * Main UI Button.
	 */
	@Override
	public void onClick(View button) {

		if (button.getId() != R.id.btn_auto_threshold) {
			touchConsumed = false;
		}

		switch (button.getId()) {
		// The four marker sub-tools only change the tool settings and redraw.
		case R.id.tool_paint_blue:
		case R.id.tool_paint_red:
		case R.id.tool_clear:
		case R.id.tool_fill:
			selectTool(button.getId());
			eraserImageView.invalidate();
			break;
		// Needs two entries, because index 0 is what is on screen. On a cache hit the previous
		// state is drawn at once and the current key moves to the front of the redo list. On a
		// miss ExtractorUndoTask gets the key, and the buttons stay disabled here.
		case R.id.btn_extractor_undo:
			if (extractorUndoKeys.size() > 1) {
				updateExtractorHistoryButtons(false);

				String key = extractorUndoKeys.get(1);
				Bitmap undoBitmap = bitmapCache.get(key);
				if(undoBitmap != null){
					extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
					extractorCanvas.drawBitmap(undoBitmap, 0, 0, null);
					eraserImageView.invalidate();

					String extractorFirstKey = extractorUndoKeys.get(0);
					extractorRedoKeys.add(0, extractorFirstKey);

					// remove(Object) drops the first matching key, which is index 0 here, since
					// the key was read from that index.
					extractorUndoKeys.remove(extractorFirstKey);

					updateExtractorHistoryButtons(true);
					reloadHistoryState();
				} else {
					new ExtractorUndoTask(this, key).execute();
				}
			}
			break;
		// Mirror of undo: the first redo key is drawn and moves back to index 0 of the undo list.
		// A cache miss is handed to ExtractorRedoTask.
		case R.id.btn_extractor_redo:
			if (extractorRedoKeys.size() > 0) {
				updateExtractorHistoryButtons(false);

				String key = extractorRedoKeys.get(0);
				Bitmap redoBitmap = bitmapCache.get(key);
				if(redoBitmap != null){
					extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
					extractorCanvas.drawBitmap(redoBitmap, 0, 0, null);
					eraserImageView.invalidate();

					extractorUndoKeys.add(0, key);
					extractorRedoKeys.remove(key);

					updateExtractorHistoryButtons(true);
					reloadHistoryState();
				} else {
					new ExtractorRedoTask(this, key).execute();
				}
			}
			break;
		// Same flow as extractor undo on the eraser history, without reloadHistoryState.
		case R.id.btn_eraser_undo:
			if (eraserUndoKeys.size() > 1) {
				updateEraserHistoryButtons(false);

				String key = eraserUndoKeys.get(1);
				Bitmap undoBitmap = bitmapCache.get(key);
				if(undoBitmap != null){
					eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
					eraserCanvas.drawBitmap(undoBitmap, 0, 0, null);
					eraserImageView.invalidate();
					String eraserFirstKey = eraserUndoKeys.get(0);
					eraserRedoKeys.add(0, eraserFirstKey);

					eraserUndoKeys.remove(eraserFirstKey);
					updateEraserHistoryButtons(true);
				} else {
					new EraserUndoTask(this, key).execute();
				}
			}
			break;
		case R.id.btn_eraser_redo:
			if (eraserRedoKeys.size() > 0) {
				updateEraserHistoryButtons(false);

				String key = eraserRedoKeys.get(0);
				Bitmap redoBitmap = bitmapCache.get(key);
				if(redoBitmap != null) {
					eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
					eraserCanvas.drawBitmap(redoBitmap, 0, 0, null);
					eraserImageView.invalidate();

					eraserUndoKeys.add(0, key);
					eraserRedoKeys.remove(key);
					updateEraserHistoryButtons(true);
				} else {
					new EraserRedoTask(this, key).execute();
				}
			}
			break;
		// Passes the remembered sub-tool, so the extractor toolbar comes back with the last
		// choice.
		case R.id.btn_marker:
			selectToolButton(button.getId(), selectedExtractorButtonId);
			break;
		case R.id.btn_auto_threshold:
		case R.id.btn_manual_size:
		case R.id.btn_repair_size:
		case R.id.btn_water_shed:
			// Leaving marker mode is immediate when no extractor history would be lost (fewer than
			// two undo keys and no redo keys). Otherwise a dialog asks first, and the clicked
			// button goes to the confirm listener.
			if (extractorMode) {
				if (extractorUndoKeys.size() < 2 && extractorRedoKeys.size() == 0) {
					finishExtraction();
					selectToolButton(button.getId(), selectedExtractorButtonId);
				} else {
					new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog))
					.setTitle(getResources().getText(R.string.dialog_title_exit_extractor))
					.setMessage(getResources().getText(R.string.dialog_message_exit_extractor))
					.setPositiveButton(
							getResources().getText(R.string.exit_extractor),
							new ExitExtractorConfirmListener(this, button))
							.setNegativeButton(getResources().getText(R.string.cancel),
									new ExitExtractorCancelListener(this))
									.show();
				}
			} else {
				selectToolButton(button.getId(), selectedExtractorButtonId);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_eraser);

		LifecycleHelper.onActivityCreated(this);
		mAdBannerView = (TSBannerAdViewEx) findViewById(TSResourceUtil.getId(this, "ad_banner_id"));

		backButton = (Button) findViewById(R.id.btn_back);
		widthSeekBar = (SeekBar) findViewById(R.id.width_seekbar);
		widthTitleText = (TextView) findViewById(R.id.width_title);
		Button menuButton = (Button) findViewById(R.id.btn_menu);
		confirmButton = (Button) findViewById(R.id.btn_search);

		// Back and confirm buttons start unclickable.
		backButton.setOnClickListener(new UndoButtonListener(this));
		backButton.setClickable(false);
		menuButton.setOnClickListener(new ToolbarButtonListener(this));
		confirmButton.setOnClickListener(new ExtractorButtonListener(this));
		confirmButton.setClickable(false);

		brightFrame = (FrameLayout) findViewById(R.id.bright_frame);
		brightButton = (Button) findViewById(R.id.bright_button);
		brightButton.setOnClickListener(new BrightToggleListener(this));

		brightMode = true;
		if (savedInstanceState != null) {
			brightMode = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
		}
		updateBrightIcon();

		// ImageView Settings
		eraserImageView = (EraserImageView) findViewById(R.id.eraser_image_view);

		eraserImageView.setOnTouchListener(this);
		toolbarContainer = (LinearLayout) findViewById(R.id.extractor_toolbar);
		paintBlueButton = (Button) findViewById(R.id.tool_paint_blue);
		paintRedButton = (Button) findViewById(R.id.tool_paint_red);
		clearButton = (Button) findViewById(R.id.tool_clear);
		fillToolButton = (Button) findViewById(R.id.tool_fill);
		extractorUndoButton = (Button) findViewById(R.id.btn_extractor_undo);
		extractorRedoButton = (Button) findViewById(R.id.btn_extractor_redo);
		paintBlueButton.setOnClickListener(this);
		paintRedButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		fillToolButton.setOnClickListener(this);
		extractorUndoButton.setOnClickListener(this);
		extractorRedoButton.setOnClickListener(this);

		paintBlueButton.setSelected(false);
		paintRedButton.setSelected(false);
		clearButton.setSelected(false);
		fillToolButton.setSelected(false);

		sizeLabel = (TextView) findViewById(R.id.txt_label_size);
		sizeSeekBar = (SeekBar) findViewById(R.id.size_seekbar);
		sizeValueText = (TextView) findViewById(R.id.txt_selected_size);
		eraserUndoButton = (Button) findViewById(R.id.btn_eraser_undo);
		eraserRedoButton = (Button) findViewById(R.id.btn_eraser_redo);
		eraserUndoButton.setOnClickListener(this);
		eraserRedoButton.setOnClickListener(this);
		markerButton = (Button) findViewById(R.id.btn_marker);
		autoThresholdButton = (Button) findViewById(R.id.btn_auto_threshold);
		manualSizeButton = (Button) findViewById(R.id.btn_manual_size);
		repairButton = (Button) findViewById(R.id.btn_repair_size);
		waterShedButton = (Button) findViewById(R.id.btn_water_shed);
		markerButton.setOnClickListener(this);
		autoThresholdButton.setOnClickListener(this);
		manualSizeButton.setOnClickListener(this);
		repairButton.setOnClickListener(this);
		waterShedButton.setOnClickListener(this);

		markerButton.setSelected(false);
		autoThresholdButton.setSelected(false);
		manualSizeButton.setSelected(false);
		repairButton.setSelected(false);
		waterShedButton.setSelected(false);

		// Paint for draw on bitmap.
		eraserPaint = new Paint();
		// Antialiasing is off, so marker strokes contain only the paint's exact colour, with no
		// blended edge pixels.
		eraserPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));
		eraserPaint.setStrokeCap(Cap.ROUND);
		eraserPaint.setStrokeJoin(Join.ROUND);
		eraserPaint.setAntiAlias(false);
		eraserPaint.setColor(Color.BLUE);

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		clearPaint.setStrokeCap(Cap.ROUND);
		clearPaint.setStrokeJoin(Join.ROUND);
		clearPaint.setAntiAlias(true);

		// Each output channel is 255 times the input alpha plus 0, clamped to 255. Alpha 0 gives
		// transparent black, and any alpha of 1 or more gives 255 on every channel, so the result
		// is opaque white.
		float[] matrix = {
				0, 0, 0, 255, 0, //
				0, 0, 0, 255, 0, //
				0, 0, 0, 255, 0, //
				0, 0, 0, 255, 0, //
		};
		ColorMatrix colorMatrix = new ColorMatrix(matrix);
		ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		colorFilterPaint = new Paint();
		colorFilterPaint.setColorFilter(colorFilter);

		cursorPaint = new Paint();
		cursorPaint.setColor(Color.WHITE);
		cursorPaint.setStrokeCap(Cap.ROUND);
		cursorPaint.setStrokeJoin(Join.ROUND);
		cursorPaint.setAntiAlias(true);

		srcInPaint = new Paint();
		srcInPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

		srcPaint = new Paint();
		srcPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));

		dirtyRect = new Rect();

		// Seek Bar Settings
		widthSeekBar.setMax(90);
		widthSeekBar.setProgress(90);
		eraserImageView.setCursorOffsetDip(widthSeekBar.getProgress());
		widthSeekBar.setOnSeekBarChangeListener(new EraserWidthSeekListener(this));

		// Shared size range of 0 to 50 for the brush sizes and the auto threshold.
		sizeSeekBar.setMax(50);
		sizeSeekBar.setOnSeekBarChangeListener(new SizeSeekListener(this));

		// LRU Cache setup
		long totalMemory = Runtime.getRuntime().totalMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long usedMemory = totalMemory - freeMemory;
		long availableMemory = maxMemory - usedMemory;
		availableMemory /= 4;
		bitmapCache = new BitmapLruCache(this, (int) availableMemory);

		// Use history lists.
		if (savedInstanceState != null) {
			// Only keys are restored; their bitmaps come back through the cache or the ImageStore
			// files.
			eraserUndoKeys = savedInstanceState.getStringArrayList(undoEraserKey);
			eraserRedoKeys = savedInstanceState.getStringArrayList(redoEraserKey);
		} else {
			eraserUndoKeys = new ArrayList<>();
			eraserRedoKeys = new ArrayList<>();
		}

		// History buttons start disabled.
		updateEraserHistoryButtons(false);

		if (savedInstanceState != null) {
			extractorUndoKeys = savedInstanceState.getStringArrayList(undoExtractorKey);
			extractorRedoKeys = savedInstanceState.getStringArrayList(redoExtractorKey);
		} else {
			extractorUndoKeys = new ArrayList<>();
			extractorRedoKeys = new ArrayList<>();
		}

		updateExtractorHistoryButtons(false);

		// Fresh-start defaults; onRestoreInstanceState runs after onCreate and overwrites them
		// when there is saved state.
		eraserWidthDip = 15;
		autoThreshold = 25;
		if (savedInstanceState != null) {
			selectedEraserButtonId = savedInstanceState.getInt(selectedEraserKey);
			selectedExtractorButtonId = savedInstanceState.getInt(selectedExtractorKey);
		} else {
			selectedEraserButtonId = manualSizeButton.getId();
			selectedExtractorButtonId = paintBlueButton.getId();
		}

		// Size controls stay disabled until a tool is selected.
		setToolsEnabled(false);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityPaused(this);
		mAdBannerView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts back so the default handling does not finish the activity, and asks for
		// confirmation instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmStopEditing();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		mAdBannerView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// Bundle.getDouble returns 0.0 for a missing key.
			eraserWidthDip = savedInstanceState.getDouble(eraserWidthKey);
			autoThreshold = savedInstanceState.getDouble(autoThresholdKey);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		LifecycleHelper.onActivityResumed(this);
		mAdBannerView.onResume();
		super.onResume();
		// The flag is not saved in the bundle, so InitialLoadTask runs once per activity instance,
		// including a recreated one, not on every resume.
		if (!initialized) {
			initialized = true;
			new InitialLoadTask(this).execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only history keys and settings are saved, not bitmaps; restoring relies on those keys
		// still resolving to files.
		outState.putStringArrayList(undoEraserKey, eraserUndoKeys);
		outState.putStringArrayList(redoEraserKey, eraserRedoKeys);
		outState.putStringArrayList(undoExtractorKey, extractorUndoKeys);
		outState.putStringArrayList(redoExtractorKey, extractorRedoKeys);
		outState.putDouble(eraserWidthKey, eraserWidthDip);
		outState.putDouble(autoThresholdKey, autoThreshold);
		outState.putBoolean("KEY_OF_IS_BRIGHT", brightMode);

		// Falls back to the manual-size id when no other main tool is selected; the extractor id
		// below falls back to blue the same way.
		int id = manualSizeButton.getId();
		if (markerButton.isSelected()) {
			id = markerButton.getId();
		} else if (autoThresholdButton.isSelected()) {
			id = autoThresholdButton.getId();
		} else if (repairButton.isSelected()) {
			id = repairButton.getId();
		} else if (waterShedButton.isSelected()) {
			id = waterShedButton.getId();
		}
		outState.putInt(selectedEraserKey, id);

		id = paintBlueButton.getId();
		if (paintRedButton.isSelected()) {
			id = paintRedButton.getId();
		} else if (clearButton.isSelected()) {
			id = clearButton.getId();
		} else if (fillToolButton.isSelected()) {
			id = fillToolButton.getId();
		}
		outState.putInt(selectedExtractorKey, id);

		// super is called after the custom values are written.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only the editor view is handled; touches on any other view are not consumed.
		if (view.getId() != R.id.eraser_image_view) {
			return false;
		}
		touchConsumed = false;
		// Watershed and fill skip the two-finger handling and go straight to the view below.
		if (waterShedButton.isSelected() || fillToolButton.isSelected()) {
			// these tools pass every touch to the image view below
		} else {
			// moveCount counts the moves since the first finger went down.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				moveCount = 0;
			} else if(event.getAction()==MotionEvent.ACTION_MOVE){
				moveCount++;
			}
			// On the first multi-touch event, fewer than 5 moves (say 3) counts as an accidental
			// start, so the last saved state is restored. Five or more (say 7) keeps the stroke
			// and pushes history. Every multi-touch event then goes to the view's handleTouch.
			if (event.getPointerCount() > 1) {
				if (!twoFingerActive) {
					twoFingerActive = true;
					if (moveCount < 5) {
						// タッチ数が2になっても移動時間が短ければ、アンドゥ
						if (markerButton.isSelected()) {
							undoExtractor();
						} else if (manualSizeButton.isSelected()) {
							undoEraser();
						} else if (repairButton.isSelected()) {
							undoEraser();
						}
					} else {
						// マイクロタッチでないので履歴プッシュ
						if (markerButton.isSelected()) {
							pushExtractorHistory();
						} else if (manualSizeButton.isSelected()) {
							pushEraserHistory();
						} else if (repairButton.isSelected()) {
							pushEraserHistory();
						}
					}
				}
				return eraserImageView.handleTouch(event);
			}
			// ACTION_POINTER_UP does not equal ACTION_UP, so the remaining finger cannot draw
			// until every finger has lifted.
			if (twoFingerActive) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					twoFingerActive = false;
					return eraserImageView.handleTouch(event);
				}else {
					return true;
				}
			}
		}

		// When the fill sub-tool is selected this branch is skipped and the last branch sends
		// events to the view. A stroke is a dot at ACTION_DOWN, segments on ACTION_MOVE, and a
		// history push plus reload at ACTION_UP.
		if (markerButton.isSelected() && !fillToolButton.isSelected()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Doubling the cursor radius makes the stroke width match the cursor, and the
				// first dot uses that radius again.
				brushWidth = 2 * eraserImageView.getCursorRadiusOnImage();
				eraserPaint.setStrokeWidth((float) brushWidth);

				double screenX = event.getX();
				double screenY = event.getY();

				eraserImageView.moveCursor(screenX, screenY);
				double imageX = eraserImageView.getCursorPointXOnImage();
				double imageY = eraserImageView.getCursorPointYOnImage();

				lastX = imageX;
				lastY = imageY;

				extractorCanvas.drawCircle((float) imageX, (float) imageY, (float) brushWidth / 2f, eraserPaint);
				eraserImageView.invalidate();

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				double screenX = event.getX();
				double screenY = event.getY();
				eraserImageView.moveCursor(screenX, screenY);
				double imageX = eraserImageView.getCursorPointXOnImage();
				double imageY = eraserImageView.getCursorPointYOnImage();
				extractorCanvas.drawLine((float) lastX, (float) lastY, (float) imageX, (float) imageY, eraserPaint);

				eraserImageView.invalidate();

				lastX = imageX;
				lastY = imageY;
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pushExtractorHistory();
				reloadHistoryState();
				return true;
			}

		} else if (autoThresholdButton.isSelected()) {

			// Down and move only track the cursor; the fill runs once, at the lift position.
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

				double screenX = event.getX();
				double screenY = event.getY();
				eraserImageView.moveCursor(screenX, screenY);

				eraserImageView.invalidate();

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				double screenX = event.getX();
				double screenY = event.getY();
				eraserImageView.moveCursor(screenX, screenY);

				eraserImageView.invalidate();

				floodFillAtCursor();

				return true;
			}

		} else if (manualSizeButton.isSelected()) {

			// Same stroke pattern as the marker, but it clears pixels of the edited bitmap, and
			// ACTION_UP pushes eraser history.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				brushWidth = 2 * eraserImageView.getCursorRadiusOnImage();
				clearPaint.setStrokeWidth((float) brushWidth);

				double screenX = event.getX();
				double screenY = event.getY();

				eraserImageView.moveCursor(screenX, screenY);
				double imageX = eraserImageView.getCursorPointXOnImage();
				double imageY = eraserImageView.getCursorPointYOnImage();

				lastX = imageX;
				lastY = imageY;

				eraserCanvas.drawCircle((float) imageX, (float) imageY, (float) brushWidth / 2f, clearPaint);
				eraserImageView.invalidate();

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				double screenX = event.getX();
				double screenY = event.getY();

				eraserImageView.moveCursor(screenX, screenY);
				double imageX = eraserImageView.getCursorPointXOnImage();
				double imageY = eraserImageView.getCursorPointYOnImage();

				eraserCanvas.drawLine((float) lastX, (float) lastY, (float) imageX, (float) imageY, clearPaint);
				eraserImageView.invalidate();

				lastX = imageX;
				lastY = imageY;
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pushEraserHistory();
				return true;
			}

		} else if (repairButton.isSelected()) {

			// lastX and lastY equal the new point here, so the dirty rectangle is a square: point
			// 100 with width 20 gives 90 to 110, clamped to the image.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				brushWidth = 2 * eraserImageView.getCursorRadiusOnImage();
				cursorPaint.setStrokeWidth((float) brushWidth);

				double screenX = event.getX();
				double screenY = event.getY();

				eraserImageView.moveCursor(screenX, screenY);
				double imageX = eraserImageView.getCursorPointXOnImage();
				double imageY = eraserImageView.getCursorPointYOnImage();

				lastX = imageX;
				lastY = imageY;

				int left = (int) Math.max(0, Math.min(imageX, lastX) - brushWidth / 2);
				int top = (int) Math.max(0, Math.min(imageY, lastY) - brushWidth / 2);
				int right = (int) Math.min(imageRight, Math.max(imageX, lastX) + brushWidth / 2);
				int bottom = (int) Math.min(imageBottom, Math.max(imageY, lastY) + brushWidth / 2);

				dirtyRect.set(left, top, right, bottom);

				// Kept pixels and the brush area become opaque in the snapshot. SRC_IN then fills
				// them with original pixels, and SRC copies the result back. Pixels under the
				// brush reappear while erased pixels elsewhere stay transparent.
				snapshotCanvas.drawColor(Color.BLACK, Mode.CLEAR);
				snapshotCanvas.drawBitmap(this.workBitmap, dirtyRect, dirtyRect, this.colorFilterPaint);
				snapshotCanvas.drawCircle((float) imageX, (float) imageY, (float) brushWidth / 2f, cursorPaint);
				snapshotCanvas.drawBitmap(this.originalBitmap, dirtyRect, dirtyRect, this.srcInPaint);
				eraserCanvas.drawBitmap(this.eraserSnapshot, dirtyRect, dirtyRect, this.srcPaint);
				eraserImageView.invalidate();

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				double screenX = event.getX();
				double screenY = event.getY();

				eraserImageView.moveCursor(screenX, screenY);
				double imageX = eraserImageView.getCursorPointXOnImage();
				double imageY = eraserImageView.getCursorPointYOnImage();

				// The rectangle spans the whole segment plus half the width: from (100,100) to
				// (130,110) with width 20 it gives 90, 90, 140, 120.
				int left = (int) Math.max(0, Math.min(imageX, lastX) - brushWidth / 2);
				int top = (int) Math.max(0, Math.min(imageY, lastY) - brushWidth / 2);
				int right = (int) Math.min(imageRight, Math.max(imageX, lastX) + brushWidth / 2);
				int bottom = (int) Math.min(imageBottom, Math.max(imageY, lastY) + brushWidth / 2);

				dirtyRect.set(left, top, right, bottom);

				snapshotCanvas.drawColor(Color.BLACK, Mode.CLEAR);
				snapshotCanvas.drawBitmap(this.workBitmap, dirtyRect, dirtyRect, this.colorFilterPaint);
				snapshotCanvas.drawLine((float) lastX, (float) lastY, (float) imageX, (float) imageY, cursorPaint);
				snapshotCanvas.drawBitmap(this.originalBitmap, dirtyRect, dirtyRect, this.srcInPaint);
				eraserCanvas.drawBitmap(this.eraserSnapshot, dirtyRect, dirtyRect, this.srcPaint);
				eraserImageView.invalidate();
				lastX = imageX;
				lastY = imageY;
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pushEraserHistory();
				return true;
			}

		} else if (waterShedButton.isSelected() || fillToolButton.isSelected()) {
			return eraserImageView.handleTouch(event);
		}
		// Events not handled above, such as ACTION_CANCEL, are not consumed.
		return false;
	}

	/**
	 * Assigned in onCreate and forwarded the pause, resume and destroy calls.
	 */
	private TSBannerAdViewEx mAdBannerView;
}
