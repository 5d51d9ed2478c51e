/*
 * STAND-IN, not the real library. Replaces data.LineData from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/**
 * The x labels and the lines of one line chart, with the settings for all of them, kept in plain
 * fields.
 */
public class LineData {

	public final List<String> xVals;
	public final List<LineDataSet> dataSets;

	public Typeface valueTypeface = null;
	public float valueTextSize = 0f;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public void setValueTypeface(Typeface typeface) {
		this.valueTypeface = typeface;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}
}
