/*
 * STAND-IN, not the real library. Replaces data.BarData from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * The x labels and the bar series of one bar chart, with the settings for all of them, kept in
 * plain fields.
 */
public class BarData {

	public final List<String> xVals;
	public final List<BarDataSet> dataSets;

	public ValueFormatter valueFormatter = null;
	public float valueTextSize = 0f;
	public Typeface valueTypeface = null;
	public float groupSpace = 0f;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	public void setValueTypeface(Typeface typeface) {
		this.valueTypeface = typeface;
	}

	public void setGroupSpace(float percent) {
		this.groupSpace = percent;
	}
}
