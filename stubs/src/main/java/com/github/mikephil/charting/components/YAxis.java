/*
 * STAND-IN, not the real library. Replaces components.YAxis from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Settings of a chart's left or right value axis, kept in plain fields.
 */
public class YAxis {

	public Typeface typeface = null;
	public float textSize = 0f;
	public YAxisValueFormatter valueFormatter = null;
	public int gridColor = 0;
	public boolean drawGridLines = true;
	public boolean enabled = true;

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public void setValueFormatter(YAxisValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
