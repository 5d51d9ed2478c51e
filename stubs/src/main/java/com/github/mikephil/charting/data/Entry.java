/*
 * STAND-IN, not the real library. Replaces data.Entry from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set at the x position xIndex (an index into the chart's x labels).
 */
public class Entry {

	public final float val;
	public final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}
}
