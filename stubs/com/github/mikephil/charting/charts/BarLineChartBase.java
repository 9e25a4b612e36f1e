// Stand-in for MPAndroidChart 1.7 BarLineChartBase: the axis settings of LineChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BarLineChartBase extends Chart {

	public enum BorderPosition {
		LEFT, RIGHT, TOP, BOTTOM
	}

	protected String unit = "";
	protected boolean startAtZero = true;
	protected BorderPosition[] borderPositions = { BorderPosition.BOTTOM, BorderPosition.LEFT };
	protected boolean drawVerticalGrid = true;
	protected boolean drawGridBackground = true;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The unit appended to the y-axis labels. */
	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
		invalidate();
	}

	public void setBorderPositions(BorderPosition[] borderPositions) {
		this.borderPositions = borderPositions;
		invalidate();
	}

	/** Highlighting follows touch, which this stand-in does not handle. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
	}

	public void setDrawVerticalGrid(boolean enabled) {
		drawVerticalGrid = enabled;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}
}
