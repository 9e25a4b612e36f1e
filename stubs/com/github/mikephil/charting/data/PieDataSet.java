// Stand-in for MPAndroidChart 1.7 PieDataSet: the slices of a pie and the gap between them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet {

	private float sliceSpace;

	public PieDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}
}
