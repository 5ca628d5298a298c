/*
 * Keeps its own zoom and pan in scale, offsetX and offsetY, and in onDraw draws up to three bitmap
 * layers plus a brush circle. The activity feeds it bitmaps, mode, brush size and cursor offset
 * through the setters, reads the brush position and radius back in picture pixels, and routes
 * touches to handleTouch for panning and zooming. In fill mode a tap floods the mask here, and the
 * view then calls back into the activity to record the result.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Shows workBitmap through its own zoom and pan, fitted to the view at first. Repair (mode 3) and
 * the marker modes (5 blue, 6 red, 7 clear, 8 fill) show the original faintly beneath it, the
 * marker modes the mask over it. Picture pixels map to the screen as offset + picture * scale.
 */
public class EraserImageView extends ImageView {
	/**
	 * Converts dp values such as the brush size and the cursor offset to screen pixels.
	 */
	private final float density = getResources().getDisplayMetrics().density;
	/**
	 * A touch that moves further than this from where it went down no longer counts as a tap.
	 */
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private final Paint faintPaint = new Paint();
	private final Paint maskPaint = new Paint();
	/**
	 * An anti-aliased outline for the brush circle.
	 */
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap workBitmap;
	private Bitmap extractorBitmap;
	private Bitmap originalBitmap;
	private int mode;
	private boolean cursorVisible;
	private double cursorOffsetDip;
	private double brushSizeDip;
	/**
	 * Screen pixels per picture pixel; it stays 1 until fitImage runs.
	 */
	private double scale = 1;
	private double offsetX;
	private double offsetY;
	/**
	 * The cursor position in screen pixels, set by moveCursor.
	 */
	private double cursorX;
	private double cursorY;
	// Focus and spread of the fingers at the last touch event, and where the first one went down.
	private float[] lastFocus;
	private float[] downFocus;
	/**
	 * True from ACTION_DOWN until a second finger arrives or the focus moves beyond touchSlop.
	 */
	private boolean tap;

	public EraserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 80 of 255 keeps the original faint beneath workBitmap, and the mask is drawn at
		// 128, about half.
		faintPaint.setAlpha(80);
		maskPaint.setAlpha(128);
		cursorPaint.setStyle(Style.STROKE);
		cursorPaint.setStrokeWidth(2 * density);
		cursorPaint.setColor(Color.MAGENTA);
	}

	void setImageBitmaps(Bitmap workBitmap, Bitmap extractorBitmap) {
		this.workBitmap = workBitmap;
		this.extractorBitmap = extractorBitmap;
		// Refits on every new picture, so the zoom and pan are reset.
		fitImage();
	}

	void setOriginalBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
		invalidate();
	}

	void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	void setCursorVisible(boolean visible) {
		cursorVisible = visible;
		invalidate();
	}

	void setCursorOffsetDip(double dip) {
		cursorOffsetDip = dip;
	}

	void setBrushSizeDip(double dip) {
		brushSizeDip = dip;
		invalidate();
	}

	/** Puts the cursor cursorOffsetDip above the touch. */
	void moveCursor(double screenX, double screenY) {
		cursorX = screenX;
		// For example, an offset of 30 dp at density 2 puts the cursor 60 pixels above the finger.
		cursorY = screenY - cursorOffsetDip * density;
	}

	double getCursorPointXOnImage() {
		// This inverts offset + picture * scale: screen x 150 with offsetX 50 and scale 2 is
		// picture x 50.
		return (cursorX - offsetX) / scale;
	}

	double getCursorPointYOnImage() {
		return (cursorY - offsetY) / scale;
	}

	double getCursorRadiusOnImage() {
		// brushSizeDip is a diameter, so 20 dp at density 2 and scale 2 gives a radius of 10
		// picture pixels.
		return brushSizeDip * density / 2 / scale;
	}

	/** The part of the picture inside the view, in picture pixels; null before a picture is set. */
	Rect getVisibleRectOnImage() {
		if (workBitmap == null) {
			return null;
		}
		int width = workBitmap.getWidth();
		int height = workBitmap.getHeight();
		// Floor on the near edges and ceil on the far edges widen the rectangle to whole pixels,
		// and clamp keeps it inside the picture. For example, width 80, scale 2, offsetX -40 and a
		// 100-pixel-wide view give left 20 and right 70.
		return new Rect(clamp(Math.floor(-offsetX / scale), width), clamp(Math.floor(-offsetY / scale), height),
				clamp(Math.ceil((getWidth() - offsetX) / scale), width),
				clamp(Math.ceil((getHeight() - offsetY) / scale), height));
	}

	private static int clamp(double value, int max) {
		return (int) Math.max(0, Math.min(max, value));
	}

	private void fitImage() {
		// Before layout the view's size is 0; onSizeChanged calls this again once the size is
		// known.
		if (workBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The smaller ratio fits the whole picture, and the offsets centre it: a 400 by 200 view
		// and an 80 by 80 picture give scale 2.5, offsetX 100 and offsetY 0.
		scale = Math.min((double) getWidth() / workBitmap.getWidth(), (double) getHeight() / workBitmap.getHeight());
		offsetX = (getWidth() - workBitmap.getWidth() * scale) / 2;
		offsetY = (getHeight() - workBitmap.getHeight() * scale) / 2;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		fitImage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (workBitmap == null) {
			return;
		}
		canvas.save();
		canvas.translate((float) offsetX, (float) offsetY);
		canvas.scale((float) scale, (float) scale);
		// The original goes down first, so the erased parts of workBitmap show it through them.
		if (mode == 3 || mode >= 5) {
			canvas.drawBitmap(originalBitmap, 0, 0, faintPaint);
		}
		canvas.drawBitmap(workBitmap, 0, 0, null);
		if (mode >= 5) {
			canvas.drawBitmap(extractorBitmap, 0, 0, maskPaint);
		}
		canvas.restore();
		// The circle is drawn after restore, so it is in screen pixels and keeps its size at any
		// zoom.
		if (cursorVisible) {
			canvas.drawCircle((float) cursorX, (float) cursorY, (float) (brushSizeDip * density / 2), cursorPaint);
		}
	}

	/**
	 * Moves the picture with the fingers' focus and zooms it by their spread; in fill mode a tap
	 * without moving fills the mask.
	 */
	boolean handleTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The first finger's position starts both the tap check and the pan reference.
			downFocus = focus(event, -1);
			tap = true;
			lastFocus = downFocus;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Resetting the reference to the new focus keeps the next move from jumping.
			tap = false;
			lastFocus = focus(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifting finger is left out of the new reference, because the next move reports
			// only the remaining fingers.
			lastFocus = focus(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			float[] now = focus(event, -1);
			// Zoom needs two or more fingers and a nonzero previous spread, which also avoids
			// dividing by zero; one finger gives factor 1, a pure pan.
			double factor = event.getPointerCount() > 1 && lastFocus[2] > 0 ? now[2] / lastFocus[2] : 1;
			// Keeps the picture point under the old focus under the new focus. For example, focus
			// 100, offsetX 0, scale 1 and factor 2 give offsetX -100 and scale 2, and picture x
			// 100 lands on screen x 100 again.
			offsetX = now[0] - (lastFocus[0] - offsetX) * factor;
			offsetY = now[1] - (lastFocus[1] - offsetY) * factor;
			scale *= factor;
			lastFocus = now;
			if (tap && Math.hypot(now[0] - downFocus[0], now[1] - downFocus[1]) > touchSlop) {
				tap = false;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mode == 8 && tap) {
				// Fills at the picture point under the finger itself, not under the raised cursor.
				fillMask((int) Math.floor((event.getX() - offsetX) / scale), (int) Math.floor((event.getY() - offsetY) / scale));
			}
			break;
		}
		return true;
	}

	/** Mean position of the fingers but the skipped one, and their mean distance from it. */
	private static float[] focus(MotionEvent event, int skip) {
		float x = 0;
		float y = 0;
		float spread = 0;
		// With a skipped finger, the means are taken over one finger fewer.
		int count = event.getPointerCount() - (skip < 0 ? 0 : 1);
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i) / count;
				y += event.getY(i) / count;
			}
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				// The spread is measured from the mean just computed: fingers at (0, 0) and (10,
				// 0) give focus (5, 0) and spread 5.
				spread += Math.hypot(event.getX(i) - x, event.getY(i) - y) / count;
			}
		}
		return new float[] { x, y, spread };
	}

	/**
	 * Turns the 4-connected area of the mask that has the colour of (x, y) blue, and records it as a
	 * marker stroke is recorded.
	 */
	private void fillMask(int x, int y) {
		int width = extractorBitmap.getWidth();
		int height = extractorBitmap.getHeight();
		// A point off the mask does nothing.
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		int[] pixels = new int[width * height];
		extractorBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int target = pixels[y * width + x];
		// This return is needed because the loop marks visited pixels by turning them blue; with a
		// blue target those pixels would still match and be pushed again.
		if (target == Color.BLUE) {
			return;
		}
		// Each pixel turns blue as it is pushed, so none is pushed twice.
		int[] stack = new int[pixels.length];
		int size = 0;
		pixels[y * width + x] = Color.BLUE;
		stack[size++] = y * width + x;
		while (size > 0) {
			int p = stack[--size];
			// Left and right are -1 at the row edges, so the fill never wraps onto the next row.
			// Up and down fall outside the array at the top and bottom and are rejected below.
			int[] neighbours = { p % width > 0 ? p - 1 : -1, p % width < width - 1 ? p + 1 : -1, p - width, p + width };
			for (int q : neighbours) {
				if (q >= 0 && q < pixels.length && pixels[q] == target) {
					pixels[q] = Color.BLUE;
					stack[size++] = q;
				}
			}
		}
		// The pixels are written back in one call before the activity records the mask as a new
		// marker entry and reloads the history state.
		extractorBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		EraserActivity activity = (EraserActivity) getContext();
		activity.pushExtractorHistory();
		activity.reloadHistoryState();
		invalidate();
	}
}
