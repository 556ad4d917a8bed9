package com.soltera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: a ring of hues around a disc that shows the current colour. Touching the ring
 * previews the colour in the centre; lifting the finger reports it once through colorChanged.
 * setCenterPaintColor only repaints the centre and reports nothing.
 */
public class ColorPickerView extends View {

	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
			0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private ColorPickerListener.OnColorChangedListener listener;
	private Paint ringPaint;
	private Paint centerPaint;

	/** Wanted size of the whole wheel, ring thickness and centre radius, in pixels */
	private int wantedSize;
	private float ringWidth;
	private float centerRadius;

	private boolean trackingRing = false;

	public ColorPickerView(Context context, ColorPickerListener.OnColorChangedListener l, int color) {
		super(context);
		listener = l;

		float density = context.getResources().getDisplayMetrics().density;
		wantedSize = (int) (220 * density);
		ringWidth = 36 * density;
		centerRadius = 36 * density;

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(new SweepGradient(0, 0, COLORS, null));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringWidth);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Colours like 0x00BFFF come without alpha; they are shown opaque.
		centerPaint.setColor(color | 0xFF000000);
	}

	/**
	 * Shows a colour in the centre, e.g. the device's current one, without reporting it.
	 */
	public void setCenterPaintColor(int rgb) {
		centerPaint.setColor(rgb | 0xFF000000);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(wantedSize, widthMeasureSpec);
		int h = resolveSize(wantedSize, heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float ringRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawCircle(0, 0, ringRadius(), ringPaint);
		canvas.drawCircle(0, 0, centerRadius, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		double dist = Math.sqrt(x * x + y * y);
		boolean onRing = Math.abs(dist - ringRadius()) <= ringWidth / 2f;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			trackingRing = onRing;
			if (!trackingRing) {
				return false;
			}
			// A scrolling parent must not take the drag away from the wheel.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			pick(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (trackingRing) {
				pick(x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (trackingRing) {
				trackingRing = false;
				pick(x, y);
				if (listener != null) {
					listener.colorChanged(centerPaint.getColor());
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			trackingRing = false;
			return true;
		}
		return true;
	}

	/**
	 * Takes the colour at the angle of (x, y) around the centre into the centre disc.
	 */
	private void pick(float x, float y) {
		float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
		if (unit < 0) {
			unit += 1;
		}
		centerPaint.setColor(interpColor(unit));
		invalidate();
	}

	private static int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	private static int interpColor(float unit) {
		if (unit <= 0) {
			return COLORS[0];
		}
		if (unit >= 1) {
			return COLORS[COLORS.length - 1];
		}
		float p = unit * (COLORS.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = COLORS[i];
		int c1 = COLORS[i + 1];
		return Color.argb(255, ave(Color.red(c0), Color.red(c1), p), ave(Color.green(c0), Color.green(c1), p),
				ave(Color.blue(c0), Color.blue(c1), p));
	}
}
