/*
 * STAND-IN, not the real library. Replaces charts.BarLineChartBase from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves: what BarChart and
 * LineChart share of the members stat/MyStatisticsCharts calls. The chart keeps what it is given
 * in plain fields so a test can read it. Nothing is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * A plain View that can be inflated from XML, holding the data of type T it is given.
 */
public abstract class BarLineChartBase<T> extends View {

	public final XAxis xAxis = new XAxis();
	public final YAxis axisLeft = new YAxis();
	public final YAxis axisRight = new YAxis();
	public T data = null;

	public String description = null;
	public boolean pinchZoom = true;
	public boolean drawGridBackground = true;
	public float visibleXRangeMaximum = -1f;
	public float viewX = 0f;
	public boolean scaleYEnabled = true;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		this.data = data;
	}

	public T getData() {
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

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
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
