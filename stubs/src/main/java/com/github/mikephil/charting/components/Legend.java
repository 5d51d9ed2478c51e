/*
 * STAND-IN, not the real library. Replaces components.Legend from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Settings of a chart's legend, kept in plain fields.
 */
public class Legend {

	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	public enum LegendForm {
		SQUARE
	}

	public LegendPosition position = null;
	public LegendForm form = null;
	public float formSize = 0f;
	public Typeface typeface = null;
	public float textSize = 0f;
	public float xEntrySpace = 0f;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setFormSize(float size) {
		this.formSize = size;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public void setXEntrySpace(float space) {
		this.xEntrySpace = space;
	}
}
