/*
 * Stand-in for AChartEngine, which no public registry serves. It draws no chart: it only keeps
 * the dataset and the renderer settings that the app gives it, so that a run can read them.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND, TRIANGLE, SQUARE
}
