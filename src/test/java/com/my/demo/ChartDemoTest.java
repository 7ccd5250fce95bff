/*
 * Starts PbaDemoActivity under Robolectric and checks that its chart container holds exactly one
 * child, an AChartEngine GraphicalView.
 */
package com.my.demo;

import android.view.ViewGroup;

import org.achartengine.GraphicalView;
import org.achartengine.chartdemo.demo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart demo shows the chart its configurer built.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartDemoTest {

    @Test
    public void demoShowsItsChart() {
        PbaDemoActivity demo = Robolectric.buildActivity(PbaDemoActivity.class).setup().get();
        ViewGroup chart = (ViewGroup) demo.findViewById(R.id.chart);
        // A count of one also fails if the chart is added twice or not at all.
        assertEquals(1, chart.getChildCount());
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);
    }
}
