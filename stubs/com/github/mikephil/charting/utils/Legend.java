// Stand-in for MPAndroidChart 1.7 Legend: where a chart draws its legend and with which form.
package com.github.mikephil.charting.utils;

public class Legend {

	/**
	 * Only two positions exist here; MPAndroidChart also offers centred and right-aligned legend
	 * placements.
	 */
	public enum LegendPosition {
		RIGHT_OF_CHART, BELOW_CHART_LEFT
	}

	public enum LegendForm {
		SQUARE, CIRCLE, LINE
	}

	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
	private LegendForm form = LegendForm.SQUARE;
	private float xEntrySpace = 6f;
	private float yEntrySpace = 5f;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public LegendPosition getPosition() {
		return position;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}

	public void setXEntrySpace(float dp) {
		xEntrySpace = dp;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setYEntrySpace(float dp) {
		yEntrySpace = dp;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}
}
