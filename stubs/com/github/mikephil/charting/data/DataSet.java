// Stand-in for MPAndroidChart 1.7 DataSet: the entries of one series, its label and colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import android.graphics.Color;

public abstract class DataSet {

	private final ArrayList<Entry> yVals;
	private final String label;
	private int[] colors = { Color.rgb(140, 234, 255) };

	public DataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setColor(int color) {
		colors = new int[] { color };
	}

	/** The colour of entry i; the colours repeat when there are fewer than entries. */
	public int getColor(int i) {
		return colors[i % colors.length];
	}
}
