package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.chart.XYChart;

/**
 * Stand-in for AChartEngine's GraphicalActivity (no registry serves the library): the screen
 * that ChartFactory's intents open, showing the chart last handed to it.
 */
public class GraphicalActivity extends Activity {

    static XYChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(ChartFactory.TITLE);
        if (title != null) {
            setTitle(title);
        }
        if (chart != null) {
            setContentView(new GraphicalView(this, chart));
        }
    }
}
