package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's PointStyle (no registry serves the library): how a series marks its
 * points. POINT marks them with a dot only.
 */
public enum PointStyle {
    POINT, CIRCLE, DIAMOND
}
