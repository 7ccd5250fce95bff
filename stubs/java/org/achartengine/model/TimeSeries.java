package org.achartengine.model;

import java.util.Date;

/**
 * Stand-in for AChartEngine's TimeSeries (no registry serves the library): a series whose x
 * values are dates, kept as milliseconds.
 */
public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date date, double value) {
        add(date.getTime(), value);
    }
}
