/*
 * STAND-IN, not the real library. Replaces data.LineDataSet from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * One named line with its settings, kept in plain fields.
 */
public class LineDataSet {

	public final List<Entry> yVals;
	public final String label;

	public float lineWidth = 0f;
	public float circleSize = 0f;
	public int color = 0;
	public int circleColor = 0;
	public ValueFormatter valueFormatter = null;
	public Typeface valueTypeface = null;
	public float valueTextSize = 0f;
	public boolean drawCubic = false;
	public boolean drawValues = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public void setCircleSize(float size) {
		this.circleSize = size;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public void setValueTypeface(Typeface typeface) {
		this.valueTypeface = typeface;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	public void setDrawCubic(boolean enabled) {
		this.drawCubic = enabled;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}
}
