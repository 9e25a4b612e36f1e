// Stand-in for MPAndroidChart 1.7 LineChart: y labels with unit, grid, borders, x labels and (dashed) lines through circles.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase {

	private static final int Y_LABELS = 5;

	private LineData data;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected boolean hasData() {
		return data != null;
	}

	@Override
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		for (LineDataSet set : data.getDataSets()) {
			labels.add(set.getLabel());
			colors.add(set.getColor(0));
		}
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (min > max || startAtZero) {
			min = Math.min(0, min > max ? 0 : min);
		}
		if (max <= min) {
			max = min + 1;
		}
		textStyle(Color.BLACK, 10, Paint.Align.RIGHT);
		String widest = String.format("%.1f %s", max, unit);
		List<String> xVals = data.getXVals();
		float lastLabel = xVals.isEmpty() ? 0 : paint.measureText(xVals.get(xVals.size() - 1)) / 2f;
		RectF content = new RectF(area.left + paint.measureText(widest) + 8 * density, area.top + 10 * density,
				area.right - Math.max(10 * density, lastLabel + 2 * density), area.bottom - paint.getTextSize() - 8 * density);
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		paint.setStrokeWidth(density);
		for (int i = 0; i < Y_LABELS; i++) {
			float value = min + (max - min) * i / (Y_LABELS - 1);
			float y = content.bottom - content.height() * i / (Y_LABELS - 1);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(content.left, y, content.right, y, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(String.format("%.1f %s", value, unit), content.left - 4 * density, y + paint.getTextSize() / 3f, paint);
		}
		float step = xVals.size() > 1 ? content.width() / (xVals.size() - 1) : 0;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xVals.size(); i++) {
			float x = content.left + step * i;
			if (drawVerticalGrid) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			paint.setColor(Color.BLACK);
			canvas.drawText(xVals.get(i), x, content.bottom + paint.getTextSize() + 4 * density, paint);
		}
		paint.setColor(Color.BLACK);
		for (BorderPosition border : borderPositions) {
			float l = content.left, t = content.top, r = content.right, b = content.bottom;
			canvas.drawLine(border == BorderPosition.RIGHT ? r : l, border == BorderPosition.BOTTOM ? b : t,
					border == BorderPosition.LEFT ? l : r, border == BorderPosition.TOP ? t : b, paint);
		}
		for (LineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getYVals();
			int shown = (int) Math.ceil(entries.size() * phaseX);
			Path path = new Path();
			float[] xs = new float[shown], ys = new float[shown];
			for (int i = 0; i < shown; i++) {
				Entry e = entries.get(i);
				xs[i] = content.left + step * e.getXIndex();
				ys[i] = content.bottom - (e.getVal() * phaseY - min) / (max - min) * content.height();
				if (i == 0) {
					path.moveTo(xs[i], ys[i]);
				} else {
					path.lineTo(xs[i], ys[i]);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor(0));
			paint.setStrokeWidth(set.getLineWidth() * density);
			paint.setPathEffect(set.getDashPathEffect());
			canvas.drawPath(path, paint);
			textStyle(set.getCircleColor(), 9, Paint.Align.CENTER);
			for (int i = 0; i < shown; i++) {
				canvas.drawCircle(xs[i], ys[i], set.getCircleSize() * density / 2f, paint);
				if (drawYValues) {
					canvas.drawText(String.format("%.1f", entries.get(i).getVal()), xs[i], ys[i] - set.getCircleSize() * density, paint);
				}
			}
		}
	}
}
