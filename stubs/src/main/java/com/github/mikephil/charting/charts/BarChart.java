/*
 * STAND-IN, not the real library. Replaces charts.BarChart from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. The chart keeps what it is given in plain fields
 * so a test can read it. Nothing is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;

/**
 * A plain View that can be inflated from XML (tag com.github.mikephil.charting.charts.BarChart).
 */
public class BarChart extends BarLineChartBase<BarData> {

	public final Legend legend = new Legend();
	public boolean drawBarShadow = false;
	public boolean drawValueAboveBar = true;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDrawBarShadow(boolean enabled) {
		this.drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		this.drawValueAboveBar = enabled;
	}
}
