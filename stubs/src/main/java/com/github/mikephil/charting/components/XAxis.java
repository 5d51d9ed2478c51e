/*
 * STAND-IN, not the real library. Replaces components.XAxis from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Settings of a chart's x axis, kept in plain fields.
 */
public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	public XAxisPosition position = null;
	public Typeface typeface = null;
	public float textSize = 0f;
	public int spaceBetweenLabels = 0;
	public boolean drawGridLines = true;
	public int gridColor = 0;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
		this.spaceBetweenLabels = spaceCharacters;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}
}
