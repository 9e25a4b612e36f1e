/*
 * Turns a stock SeekBar upright. It swaps width and height when the bar is measured and sized,
 * rotates the canvas before the parent draws, and maps the touch height to progress itself. The
 * parent therefore lays out and draws a horizontal bar along the view's height. setProgress
 * re-runs the swapped sizing so the thumb follows the value.
 */
package cn.com.eomdou.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar drawn bottom to top: the bottom is 0, the top is the max. */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent sizes its track from the swapped values, so the track's length is the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The parent measured with swapped specs, and swapping its result back gives the upright
		// size.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 rotation the drawing lies above the view. Shifting by -height brings it
		// back, with the parent's left end at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the thumb is placed from the rotated size
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			if (height > 0) {
				float y = event.getY() - getPaddingTop();
				// The distance from the top is inverted: max 100, track 200 and y 50 give 100 - 25
				// = 75, which is then clamped to 0..max.
				int progress = getMax() - (int) (getMax() * y / height);
				setProgress(Math.max(0, Math.min(getMax(), progress)));
			}
			return true;
		}
		return false;
	}
}
