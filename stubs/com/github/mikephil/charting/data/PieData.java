// Stand-in for MPAndroidChart 1.7 PieData: slice labels plus the one PieDataSet.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData {

	private final ArrayList<String> xVals;
	private final PieDataSet dataSet;

	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}
}
