// Stand-in for MPAndroidChart 1.7 LineDataSet: a line series with its stroke and point circles.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LineDataSet extends DataSet {

	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int circleColor = Color.rgb(140, 234, 255);
	private DashPathEffect dashPathEffect;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		dashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
	}

	public DashPathEffect getDashPathEffect() {
		return dashPathEffect;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	/** The area under the line is only filled when filling is switched on, which this stand-in leaves off. */
	public void setFillColor(int color) {
	}

	public void setFillAlpha(int alpha) {
	}
}
