/*
 * STAND-IN, not the real library. Replaces charts.LineChart from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. The chart keeps what it is given in plain fields
 * so a test can read it. Nothing is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

/**
 * A plain View that can be inflated from XML (tag com.github.mikephil.charting.charts.LineChart).
 */
public class LineChart extends BarLineChartBase<LineData> {

	public boolean highlightPerTapEnabled = true;
	public boolean touchEnabled = true;
	public boolean dragEnabled = true;
	public boolean scaleEnabled = true;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
		this.highlightPerTapEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}
}
