// Stand-in for MPAndroidChart 1.7 Chart: base View laying out the content, legend, description and no-data text; animates data in.
package com.github.mikephil.charting.charts;

import java.util.ArrayList;
import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.utils.Legend;

public abstract class Chart extends View {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float density;
	protected float phaseX = 1f, phaseY = 1f;
	protected boolean drawYValues = true;
	private final Legend legend = new Legend();
	private String description = "Description.";
	private String noDataTextDescription;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
		invalidate();
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
		invalidate();
	}

	/** Touch gestures are not handled by this stand-in. */
	public void setTouchEnabled(boolean enabled) {
	}

	public Legend getLegend() {
		return legend;
	}

	public void animateX(int durationMillis) {
		animatePhase(true, durationMillis);
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		animatePhase(true, durationMillisX);
		animatePhase(false, durationMillisY);
	}

	private void animatePhase(final boolean x, int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (x) {
					phaseX = (Float) animation.getAnimatedValue();
				} else {
					phaseY = (Float) animation.getAnimatedValue();
				}
				invalidate();
			}
		});
		animator.start();
	}

	protected abstract boolean hasData();

	/** Fills the legend's labels and colours. */
	protected abstract void collectLegend(List<String> labels, List<Integer> colors);

	protected abstract void drawData(Canvas canvas, RectF content);

	protected void textStyle(int color, float sizeDp, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(null);
		paint.setColor(color);
		paint.setTextSize(sizeDp * density);
		paint.setTextAlign(align);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textStyle(Color.BLACK, 12, Paint.Align.CENTER);
		if (!hasData()) {
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
			if (noDataTextDescription != null) {
				canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 16 * density, paint);
			}
			return;
		}
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		collectLegend(labels, colors);
		float form = 8 * density, xSpace = legend.getXEntrySpace() * density, ySpace = legend.getYEntrySpace() * density;
		textStyle(Color.BLACK, 10, Paint.Align.LEFT);
		float lineHeight = paint.getTextSize() + ySpace;
		RectF content = new RectF(0, 0, getWidth(), getHeight() - 16 * density);
		float x, y;
		boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
		if (right) {
			float widest = 0;
			for (String label : labels) {
				widest = Math.max(widest, paint.measureText(label));
			}
			content.right -= widest + form + 3 * xSpace;
			x = content.right + xSpace;
			y = (getHeight() - lineHeight * labels.size()) / 2f + paint.getTextSize();
		} else {
			content.bottom -= lineHeight;
			x = xSpace;
			y = getHeight() - 16 * density - ySpace;
		}
		for (int i = 0; i < labels.size(); i++) {
			paint.setColor(colors.get(i));
			float mid = y - paint.getTextSize() / 3f;
			if (legend.getForm() == Legend.LegendForm.LINE) {
				paint.setStrokeWidth(3 * density);
				canvas.drawLine(x, mid, x + form, mid, paint);
			} else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
				canvas.drawCircle(x + form / 2, mid, form / 2, paint);
			} else {
				canvas.drawRect(x, mid - form / 2, x + form, mid + form / 2, paint);
			}
			paint.setColor(Color.BLACK);
			canvas.drawText(labels.get(i), x + form + xSpace / 2, y, paint);
			if (right) {
				y += lineHeight;
			} else {
				x += form + xSpace + paint.measureText(labels.get(i)) + 2 * xSpace;
			}
		}
		drawData(canvas, content);
		textStyle(Color.BLACK, 10, Paint.Align.RIGHT);
		canvas.drawText(description, getWidth() - 8 * density, getHeight() - 5 * density, paint);
	}
}
