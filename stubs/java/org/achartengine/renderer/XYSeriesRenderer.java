/*
 * Holds one series' drawing settings as plain fields with getters and setters, starting at
 * AChartEngine's defaults. Unlike AChartEngine's class, which extends SimpleSeriesRenderer, this
 * stub has no superclass.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine's XYSeriesRenderer (no registry serves the library): how one series
 * is drawn, with its values written over its points when asked.
 */
public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private PointStyle pointStyle = PointStyle.POINT;
    private float lineWidth = 1;
    private boolean fillPoints;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private float chartValuesSpacing = 5;
    private int displayChartValuesDistance = 100;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }

    public void setChartValuesSpacing(float chartValuesSpacing) {
        this.chartValuesSpacing = chartValuesSpacing;
    }

    /** The least distance in pixels between two values written on the chart. */
    public int getDisplayChartValuesDistance() {
        return displayChartValuesDistance;
    }

    public void setDisplayChartValuesDistance(int displayChartValuesDistance) {
        this.displayChartValuesDistance = displayChartValuesDistance;
    }
}
