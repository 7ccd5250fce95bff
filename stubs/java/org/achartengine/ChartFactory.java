package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's ChartFactory (no registry serves the library): makes the chart
 * views, and the intent of a screen that shows a chart.
 */
public class ChartFactory {

    /** The intent extra with the chart screen's title. */
    public static final String TITLE = "title";

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new XYChart(XYChart.Kind.LINE, dataset, renderer, null));
    }

    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new XYChart(XYChart.Kind.SCATTER, dataset, renderer, null));
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new XYChart(XYChart.Kind.BAR, dataset, renderer, null));
    }

    /** format is a SimpleDateFormat pattern for the x labels; empty gives month and day. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, new XYChart(XYChart.Kind.TIME, dataset, renderer, format));
    }

    public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String activityTitle) {
        GraphicalActivity.chart = new XYChart(XYChart.Kind.LINE, dataset, renderer, null);
        Intent intent = new Intent(context, GraphicalActivity.class);
        intent.putExtra(TITLE, activityTitle);
        return intent;
    }
}
