/*
 * Only stores settings, which XYChart reads again on every draw. Each per-scale array gets its
 * size once, from the constructor's scale count, so a scale index outside 0 to count minus 1
 * throws ArrayIndexOutOfBoundsException.
 */
package org.achartengine.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (no registry serves the library): how a
 * chart and its axes are drawn, with one y range, title, alignment and label colour per scale.
 * An axis bound left unset is taken from the data. Besides the library's settings it carries the
 * extras the app's charts use: a target line with its text, marks on the highest and lowest
 * point, and values written over the bars. The chart does not scroll, zoom or take clicks, so
 * those settings, and the legend's, are accepted and change nothing.
 */
public class XYMultipleSeriesRenderer {

    private final int scaleNumber;
    private final double[] xMin;
    private final double[] xMax;
    private final double[] yMin;
    private final double[] yMax;
    private final String[] yTitle;
    private final Align[] yAxisAlign;
    private final Align[] yLabelsAlign;
    private final int[] yLabelsColor;
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final SortedMap<Double, String> xTextLabels = new TreeMap<Double, String>();

    private String chartTitle = "";
    private String xTitle = "";
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int xLabels = 5;
    private int yLabels = 5;
    private int[] margins = { 20, 30, 10, 20 };
    private Align xLabelsAlign = Align.CENTER;
    private float axisTitleTextSize = 12;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float pointSize = 3;
    private float xLabelsAngle;
    private float xLabelsPadding;
    private float yLabelsPadding;
    private boolean showGrid;
    private boolean showGridX;
    private boolean showCustomTextGrid;
    private double barSpacing;

    private boolean showTarget;
    private double targetValue;
    private float targetLineAlpha = 1;
    private float targetLineWidth = 2;
    private int targetTextSize = 12;
    private String targetText = "";
    private boolean showMaxMin;
    private List<Double> barValues;
    private String barValuesPrefix = "";
    private int barValuesDecimals = 1;
    private int barValuesColor = Color.WHITE;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        this.scaleNumber = scaleNumber;
        xMin = nans(scaleNumber);
        xMax = nans(scaleNumber);
        yMin = nans(scaleNumber);
        yMax = nans(scaleNumber);
        yTitle = new String[scaleNumber];
        Arrays.fill(yTitle, "");
        yAxisAlign = new Align[scaleNumber];
        Arrays.fill(yAxisAlign, Align.LEFT);
        yLabelsAlign = new Align[scaleNumber];
        Arrays.fill(yLabelsAlign, Align.RIGHT);
        yLabelsColor = new int[scaleNumber];
        Arrays.fill(yLabelsColor, Color.LTGRAY);
    }

    private static double[] nans(int length) {
        double[] values = new double[length];
        Arrays.fill(values, Double.NaN);
        return values;
    }

    public int getScalesCount() {
        return scaleNumber;
    }

    public void setXAxisMin(double min) {
        setXAxisMin(min, 0);
    }

    public void setXAxisMin(double min, int scale) {
        xMin[scale] = min;
    }

    public void setXAxisMax(double max) {
        setXAxisMax(max, 0);
    }

    public void setXAxisMax(double max, int scale) {
        xMax[scale] = max;
    }

    public void setYAxisMin(double min) {
        setYAxisMin(min, 0);
    }

    public void setYAxisMin(double min, int scale) {
        yMin[scale] = min;
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }

    public void setYAxisMax(double max, int scale) {
        yMax[scale] = max;
    }

    /** NaN while unset. */
    public double getXAxisMin(int scale) {
        return xMin[scale];
    }

    public double getXAxisMax(int scale) {
        return xMax[scale];
    }

    public double getYAxisMin(int scale) {
        return yMin[scale];
    }

    public double getYAxisMax(int scale) {
        return yMax[scale];
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public SortedMap<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        seriesRenderers.add(index, renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public String getYTitle(int scale) {
        return yTitle[scale];
    }

    public void setYTitle(String title) {
        setYTitle(title, 0);
    }

    public void setYTitle(String title, int scale) {
        yTitle[scale] = title;
    }

    public Align getYAxisAlign(int scale) {
        return yAxisAlign[scale];
    }

    public void setYAxisAlign(Align align, int scale) {
        yAxisAlign[scale] = align;
    }

    public Align getYLabelsAlign(int scale) {
        return yLabelsAlign[scale];
    }

    public void setYLabelsAlign(Align align) {
        setYLabelsAlign(align, 0);
    }

    public void setYLabelsAlign(Align align, int scale) {
        yLabelsAlign[scale] = align;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor[scale];
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    public Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setXLabelsAlign(Align align) {
        xLabelsAlign = align;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getXLabels() {
        return xLabels;
    }

    /**
     * The chart draws exactly count plus one x labels, evenly spaced over the range, and none when
     * count is 0 or less. For example, 0 to 10 with count 5 gives 0, 2, 4, 6, 8, 10. AChartEngine
     * treats the count as approximate and rounds its labels to even steps.
     */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    /** Top, left, bottom, right, in pixels. */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    public void setXLabelsAngle(float angle) {
        xLabelsAngle = angle;
    }

    public float getXLabelsPadding() {
        return xLabelsPadding;
    }

    public void setXLabelsPadding(float padding) {
        xLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    /** Lines across the chart at the x labels. */
    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    /** Lines across the chart at the x text labels. */
    public boolean isShowCustomTextGrid() {
        return showCustomTextGrid;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    /** The gap between bars, as a share of a bar's width. */
    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public boolean isShowTarget() {
        return showTarget;
    }

    public void setShowTarget(boolean show) {
        showTarget = show;
    }

    /** The y, on the first scale, of the target line. */
    public double getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(double value) {
        targetValue = value;
    }

    public float getTargetLineAlpha() {
        return targetLineAlpha;
    }

    public void setTargetLineAlpha(float alpha) {
        targetLineAlpha = alpha;
    }

    public float getTargetLineWidth() {
        return targetLineWidth;
    }

    public void setTargetLineWidth(float width) {
        targetLineWidth = width;
    }

    public int getTargetTextSize() {
        return targetTextSize;
    }

    public void setTargetTextSize(int size) {
        targetTextSize = size;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(String text) {
        targetText = text;
    }

    /** Writes the values of the first series' highest and lowest points beside them. */
    public boolean isShowMaxMin() {
        return showMaxMin;
    }

    public void setShowMaxMin(boolean show) {
        showMaxMin = show;
    }

    /** Values written over the bars, one per point in order; null for none. */
    public List<Double> getBarValues() {
        return barValues;
    }

    public void setBarValues(List<Double> values) {
        barValues = values;
    }

    public String getBarValuesPrefix() {
        return barValuesPrefix;
    }

    public void setBarValuesPrefix(String prefix) {
        barValuesPrefix = prefix;
    }

    public int getBarValuesDecimals() {
        return barValuesDecimals;
    }

    public void setBarValuesDecimals(int decimals) {
        barValuesDecimals = decimals;
    }

    public int getBarValuesColor() {
        return barValuesColor;
    }

    public void setBarValuesColor(int color) {
        barValuesColor = color;
    }

    /** Sizes are given in pixels here, so the context is not needed. */
    public void setContext(Context context) {
    }

    public void setPanLimits(double[] limits) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomRate(float rate) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setLegendHeight(int height) {
    }

    /**
     * This stub ignores the flag and draws no tick marks. In AChartEngine it turns the axis tick
     * marks on or off.
     */
    public void setShowTickMarks(boolean show) {
    }

    /**
     * This stub ignores the flag, so x labels keep the formatting XYChart gives them. In
     * AChartEngine it sets whether the x labels are rounded.
     */
    public void setXRoundedLabels(boolean rounded) {
    }

    public void setDisplayValues(boolean display) {
    }
}
