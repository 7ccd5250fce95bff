package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's BarChart (no registry serves the library): its bar type. STACKED
 * draws the bars of every series at the same x, each later series over the earlier ones.
 */
public class BarChart {

    public enum Type {
        STACKED
    }
}
