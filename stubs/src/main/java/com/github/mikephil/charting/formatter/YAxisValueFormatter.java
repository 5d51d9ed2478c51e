/*
 * STAND-IN, not the real library. Replaces formatter.YAxisValueFormatter from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls. Nothing is drawn.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Turns a value-axis value into its label text.
 */
public interface YAxisValueFormatter {

	String getFormattedValue(float value, YAxis yAxis);
}
