/*
 * Draws a horizontal progress bar and, once setText has given it a number, paints that number with
 * a "%" centred over the bar on each redraw. setText stores the string and invalidates, so the
 * next onDraw uses it. A null or empty string leaves the bar without a label.
 */
package cn.com.eomdou.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/** A horizontal progress bar with the percentage written over it. */
public class MyProgressBar extends ProgressBar {
	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		// Uses the platform's horizontal style, so a bare or XML-inflated instance is always a
		// horizontal bar.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.DKGRAY);
		// 14sp is converted to pixels with the display metrics, so the label follows the user's
		// font-size setting.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	// text is the percent number, e.g. "42"
	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text == null || text.length() == 0) {
			return;
		}
		String s = text + "%";
		paint.getTextBounds(s, 0, s.length(), bounds);
		// bounds is measured from the baseline, so centerY is negative. Subtracting it moves the
		// baseline below the middle and centres the glyphs, e.g. height 40 and centerY -7 give a
		// baseline at 27.
		canvas.drawText(s, getWidth() / 2 - bounds.centerX(),
				getHeight() / 2 - bounds.centerY(), paint);
	}
}
