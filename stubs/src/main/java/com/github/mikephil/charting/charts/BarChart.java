/*
 * STAND-IN, not the real library. Replaces charts.BarChart from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. The chart keeps what it is given in plain fields
 * so a test can read it. Nothing is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * A plain View that can be inflated from XML (tag com.github.mikephil.charting.charts.BarChart).
 */
public class BarChart extends View {

	public final XAxis xAxis = new XAxis();
	public final YAxis axisLeft = new YAxis();
	public final YAxis axisRight = new YAxis();
	public final Legend legend = new Legend();
	public BarData data = null;

	public String description = null;
	public boolean pinchZoom = true;
	public boolean drawGridBackground = true;
	public boolean drawBarShadow = false;
	public boolean drawValueAboveBar = true;
	public float visibleXRangeMaximum = -1f;
	public float viewX = 0f;
	public boolean scaleYEnabled = true;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
	}

	public BarData getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		this.drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		this.drawValueAboveBar = enabled;
	}

	/**
	 * Kept only; no view window exists without drawing.
	 */
	public void setVisibleXRangeMaximum(float maxXRange) {
		this.visibleXRangeMaximum = maxXRange;
	}

	/**
	 * Kept only; no view window exists without drawing.
	 */
	public void moveViewToX(float xIndex) {
		this.viewX = xIndex;
	}

	public void setScaleYEnabled(boolean enabled) {
		this.scaleYEnabled = enabled;
	}
}
