package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYSeries (no registry serves the library): the points of one
 * series, kept in x order, drawn against the y scale it names.
 */
public class XYSeries {

    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    /** Points with the same x keep the order they were added in. */
    public synchronized void add(double x, double y) {
        int index = points.size();
        while (index > 0 && points.get(index - 1)[0] > x) {
            index--;
        }
        points.add(index, new double[] { x, y });
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    /** The smallest x; Double.MAX_VALUE while the series is empty. */
    public synchronized double getMinX() {
        return points.isEmpty() ? Double.MAX_VALUE : points.get(0)[0];
    }

    /** The largest x; -Double.MAX_VALUE while the series is empty. */
    public synchronized double getMaxX() {
        return points.isEmpty() ? -Double.MAX_VALUE : points.get(points.size() - 1)[0];
    }

    /** The smallest y; Double.MAX_VALUE while the series is empty. */
    public synchronized double getMinY() {
        double min = Double.MAX_VALUE;
        for (double[] point : points) {
            min = Math.min(min, point[1]);
        }
        return min;
    }

    /** The largest y; -Double.MAX_VALUE while the series is empty. */
    public synchronized double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) {
            max = Math.max(max, point[1]);
        }
        return max;
    }
}
