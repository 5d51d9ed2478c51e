/*
 * STAND-IN, not the real library. Replaces data.BarDataSet from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/**
 * One named series of bars with its settings, kept in plain fields.
 */
public class BarDataSet {

	public final List<BarEntry> yVals;
	public final String label;

	public int color = 0;
	public float barSpacePercent = 0f;
	public boolean drawValues = true;
	public Typeface valueTypeface = null;
	public float valueTextSize = 0f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setBarSpacePercent(float percent) {
		this.barSpacePercent = percent;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	public void setValueTypeface(Typeface typeface) {
		this.valueTypeface = typeface;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}
}
