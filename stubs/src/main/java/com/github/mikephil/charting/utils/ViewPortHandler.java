/*
 * STAND-IN, not the real library. Replaces utils.ViewPortHandler from MPAndroidChart 2.x
 * (com.github.mikephil.charting), which no registry reachable here serves. It holds only the
 * members stat/MyStatisticsCharts calls; the app uses it only as a parameter type. Nothing is
 * drawn.
 */
package com.github.mikephil.charting.utils;

/**
 * Empty: nothing is drawn, so there is no view port to describe.
 */
public class ViewPortHandler {
}
