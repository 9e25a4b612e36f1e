// Stand-in for MPAndroidChart 1.7 PieChart: slices drawn as arcs, with hole, centre text and slice labels/values.
package com.github.mikephil.charting.charts;

import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart {

	private PieData data;
	private Entry[] highlighted;
	private int holeColor = Color.WHITE;
	private float holeRadius = 50f;
	private boolean drawHole = true;
	private boolean drawCenterText = true;
	private String centerText;
	private float rotationAngle = 270f;
	private boolean drawXValues = true;
	private boolean usePercentValues;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	/** Highlighted slices are drawn pulled out; null highlights none. */
	public void highlightValues(Entry[] entries) {
		highlighted = entries;
		invalidate();
	}

	public void setHoleColor(int color) {
		holeColor = color;
		invalidate();
	}

	/** In percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
		invalidate();
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
		invalidate();
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
		invalidate();
	}

	public void setCenterText(String text) {
		centerText = text;
		invalidate();
	}

	public void setRotationAngle(float degrees) {
		rotationAngle = degrees;
		invalidate();
	}

	/** Rotating by touch is not handled by this stand-in. */
	public void setRotationEnabled(boolean enabled) {
	}

	public void setDrawXValues(boolean enabled) {
		drawXValues = enabled;
		invalidate();
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
		invalidate();
	}

	@Override
	protected boolean hasData() {
		return data != null;
	}

	@Override
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		List<Entry> entries = data.getDataSet().getYVals();
		for (int i = 0; i < entries.size(); i++) {
			labels.add(data.getXVals().get(entries.get(i).getXIndex()));
			colors.add(data.getDataSet().getColor(i));
		}
	}

	@Override
	protected void drawData(Canvas canvas, RectF content) {
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		float sum = 0;
		for (Entry e : entries) {
			sum += e.getVal();
		}
		float cx = content.centerX(), cy = content.centerY();
		float radius = Math.min(content.width(), content.height()) / 2f - 10 * density;
		if (radius <= 0) {
			return;
		}
		float pull = 8 * density;
		RectF oval = new RectF();
		float angle = rotationAngle;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; sum > 0 && i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = e.getVal() / sum * 360f * phaseX * phaseY;
			double mid = Math.toRadians(angle + sweep / 2);
			boolean hl = highlighted != null && Arrays.asList(highlighted).contains(e);
			float dx = hl ? pull * (float) Math.cos(mid) : 0, dy = hl ? pull * (float) Math.sin(mid) : 0;
			oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
			angle += sweep;
		}
		float hole = drawHole ? radius * holeRadius / 100f : 0;
		if (drawHole) {
			paint.setColor(holeColor);
			canvas.drawCircle(cx, cy, hole, paint);
		}
		angle = rotationAngle;
		for (int i = 0; sum > 0 && i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = e.getVal() / sum * 360f * phaseX * phaseY;
			double mid = Math.toRadians(angle + sweep / 2);
			float r = (radius + hole) / 2f;
			float x = cx + r * (float) Math.cos(mid), y = cy + r * (float) Math.sin(mid);
			textStyle(Color.WHITE, 11, Paint.Align.CENTER);
			if (drawXValues) {
				canvas.drawText(data.getXVals().get(e.getXIndex()), x, y, paint);
				y += paint.getTextSize();
			}
			if (drawYValues) {
				String value = usePercentValues ? String.format("%.1f %%", e.getVal() / sum * 100) : String.format("%.1f", e.getVal());
				canvas.drawText(value, x, y, paint);
			}
			angle += sweep;
		}
		if (drawCenterText && centerText != null) {
			textStyle(Color.BLACK, 12, Paint.Align.CENTER);
			canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3f, paint);
		}
	}
}
