/*
 * One class covers the library's abstract XYChart and its line, scatter, bar and time subclasses,
 * picking the drawing by Kind. Each call to draw recomputes the plot rectangle from the margins
 * and each scale's range from the data. It then paints, in order, the margins colour, the
 * background, the titles, the x and y labels with their grid lines, the axes, the series, and the
 * bar values, max/min marks and target line.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for AChartEngine's XY charts (no registry serves the library): draws a dataset with
 * its renderer on a canvas, as lines, points, bars or a line over time. Each series is drawn
 * against its own scale; series without a series renderer are not drawn.
 */
public class XYChart {

    public enum Kind {
        LINE, SCATTER, BAR, TIME
    }

    private final Kind kind;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float left;
    private float top;
    private float right;
    private float bottom;
    private double[][] ranges;

    public XYChart(Kind kind, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String dateFormat) {
        this.kind = kind;
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat == null || dateFormat.length() == 0 ? "MM/dd" : dateFormat;
    }

    public void draw(Canvas canvas, int width, int height) {
        int[] margins = renderer.getMargins();
        top = margin(margins, 0);
        left = margin(margins, 1);
        bottom = height - margin(margins, 2);
        right = width - margin(margins, 3);
        if (right <= left || bottom <= top) {
            return;
        }
        if (Color.alpha(renderer.getMarginsColor()) != 0) {
            canvas.drawColor(renderer.getMarginsColor());
        }
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        ranges = new double[renderer.getScalesCount()][];
        for (int scale = 0; scale < ranges.length; scale++) {
            ranges[scale] = range(scale);
        }
        drawTitles(canvas, width, height);
        drawXLabels(canvas);
        for (int scale = 0; scale < ranges.length; scale++) {
            drawYLabels(canvas, scale);
        }
        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int scale = 0; scale < ranges.length; scale++) {
            float axisX = renderer.getYAxisAlign(scale) == Align.RIGHT ? right : left;
            canvas.drawLine(axisX, top, axisX, bottom, paint);
        }
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i));
        }
        drawBarValues(canvas);
        drawMaxMin(canvas);
        drawTarget(canvas);
    }

    private static float margin(int[] margins, int index) {
        return index < margins.length ? margins[index] : 0;
    }

    /** minX, maxX, minY, maxY of a scale: the renderer's bounds, else the data's. */
    private double[] range(int scale) {
        double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (series.getScaleNumber() == scale && series.getItemCount() > 0) {
                range[0] = Math.min(range[0], series.getMinX());
                range[1] = Math.max(range[1], series.getMaxX());
                range[2] = Math.min(range[2], series.getMinY());
                range[3] = Math.max(range[3], series.getMaxY());
            }
        }
        double[] set = { renderer.getXAxisMin(scale), renderer.getXAxisMax(scale),
                renderer.getYAxisMin(scale), renderer.getYAxisMax(scale) };
        for (int k = 0; k < 4; k++) {
            if (!Double.isNaN(set[k])) {
                range[k] = set[k];
            } else if (range[k] == Double.MAX_VALUE || range[k] == -Double.MAX_VALUE) {
                range[k] = k % 2;
            }
        }
        if (kind == Kind.BAR && Double.isNaN(set[2])) {
            range[2] = Math.min(range[2], 0);
        }
        for (int k = 0; k < 4; k += 2) {
            if (range[k + 1] <= range[k]) {
                range[k + 1] = range[k] + 1;
            }
        }
        return range;
    }

    private float toX(double x, int scale) {
        double[] range = ranges[Math.min(scale, ranges.length - 1)];
        return (float) (left + (x - range[0]) / (range[1] - range[0]) * (right - left));
    }

    private float toY(double y, int scale) {
        double[] range = ranges[Math.min(scale, ranges.length - 1)];
        return (float) (bottom - (y - range[2]) / (range[3] - range[2]) * (bottom - top));
    }

    private void drawTitles(Canvas canvas, int width, int height) {
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(renderer.getChartTitleTextSize());
        canvas.drawText(text(renderer.getChartTitle()), width / 2f, paint.getTextSize(), paint);
        paint.setTextSize(renderer.getAxisTitleTextSize());
        canvas.drawText(text(renderer.getXTitle()), (left + right) / 2, height - 2, paint);
        for (int scale = 0; scale < ranges.length; scale++) {
            boolean atRight = renderer.getYAxisAlign(scale) == Align.RIGHT;
            float x = atRight ? width - paint.getTextSize() : paint.getTextSize();
            canvas.save();
            canvas.rotate(atRight ? 90 : -90, x, (top + bottom) / 2);
            canvas.drawText(text(renderer.getYTitle(scale)), x, (top + bottom) / 2, paint);
            canvas.restore();
        }
    }

    private void drawXLabels(Canvas canvas) {
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(renderer.getXLabelsAlign());
        float y = bottom + renderer.getLabelsTextSize() + renderer.getXLabelsPadding();
        double[] range = ranges[0];
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            if (label.getKey() >= range[0] && label.getKey() <= range[1]) {
                float x = toX(label.getKey(), 0);
                drawXLabel(canvas, text(label.getValue()), x, y);
                if (renderer.isShowCustomTextGrid() || renderer.isShowGridX() || renderer.isShowGrid()) {
                    drawGridLine(canvas, x, top, x, bottom);
                }
            }
        }
        int count = renderer.getXLabels();
        // When any x text label is set, the numeric x labels are left out. AChartEngine behaves
        // differently: it draws both kinds unless the x label count is set to 0.
        if (!renderer.getXTextLabels().isEmpty() || count <= 0) {
            return;
        }
        for (int i = 0; i <= count; i++) {
            double value = range[0] + i * (range[1] - range[0]) / count;
            float x = toX(value, 0);
            String text = kind == Kind.TIME
                    ? new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date((long) value))
                    : format(value);
            drawXLabel(canvas, text, x, y);
            if (renderer.isShowGridX() || renderer.isShowGrid()) {
                drawGridLine(canvas, x, top, x, bottom);
            }
        }
    }

    private void drawXLabel(Canvas canvas, String text, float x, float y) {
        paint.setColor(renderer.getXLabelsColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.rotate(renderer.getXLabelsAngle(), x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    private void drawYLabels(Canvas canvas, int scale) {
        int count = renderer.getYLabels();
        if (count <= 0) {
            return;
        }
        boolean atRight = renderer.getYAxisAlign(scale) == Align.RIGHT;
        float x = atRight ? right + renderer.getYLabelsPadding() + 2 : left - renderer.getYLabelsPadding() - 2;
        double[] range = ranges[scale];
        for (int i = 0; i <= count; i++) {
            double value = range[2] + i * (range[3] - range[2]) / count;
            float y = toY(value, scale);
            paint.setColor(renderer.getYLabelsColor(scale));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(renderer.getLabelsTextSize());
            paint.setTextAlign(renderer.getYLabelsAlign(scale));
            canvas.drawText(format(value), x, y + paint.getTextSize() / 3, paint);
            if (scale == 0 && renderer.isShowGrid()) {
                drawGridLine(canvas, left, y, right, y);
            }
        }
    }

    private void drawGridLine(Canvas canvas, float x0, float y0, float x1, float y1) {
        paint.setColor(renderer.getGridColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        int scale = series.getScaleNumber();
        int n = series.getItemCount();
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        if (kind == Kind.BAR) {
            paint.setStyle(Paint.Style.FILL);
            double[] range = ranges[Math.min(scale, ranges.length - 1)];
            float halfWidth = (float) ((right - left) / Math.max(1, range[1] - range[0] + 1)
                    / (1 + Math.max(0, renderer.getBarSpacing())) / 2);
            float base = toY(Math.max(range[2], Math.min(range[3], 0)), scale);
            for (int i = 0; i < n; i++) {
                float x = toX(series.getX(i), scale);
                float y = toY(series.getY(i), scale);
                canvas.drawRect(x - halfWidth, Math.min(y, base), x + halfWidth, Math.max(y, base), paint);
            }
        } else {
            if (kind != Kind.SCATTER && n > 1) {
                Path path = new Path();
                for (int i = 0; i < n; i++) {
                    float x = toX(series.getX(i), scale);
                    float y = toY(series.getY(i), scale);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            }
            for (int i = 0; i < n; i++) {
                drawPoint(canvas, seriesRenderer, toX(series.getX(i), scale), toY(series.getY(i), scale));
            }
        }
        if (seriesRenderer.isDisplayChartValues()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesRenderer.getColor());
            paint.setTextSize(seriesRenderer.getChartValuesTextSize());
            paint.setTextAlign(Align.CENTER);
            float lastX = -Float.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                float x = toX(series.getX(i), scale);
                if (x - lastX >= seriesRenderer.getDisplayChartValuesDistance() || i == 0) {
                    canvas.drawText(format(series.getY(i)), x,
                            toY(series.getY(i), scale) - seriesRenderer.getChartValuesSpacing(), paint);
                    lastX = x;
                }
            }
        }
    }

    private void drawPoint(Canvas canvas, XYSeriesRenderer seriesRenderer, float x, float y) {
        float size = renderer.getPointSize();
        paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        switch (seriesRenderer.getPointStyle()) {
            case CIRCLE:
                canvas.drawCircle(x, y, size, paint);
                break;
            case DIAMOND:
                Path diamond = new Path();
                diamond.moveTo(x, y - size);
                diamond.lineTo(x + size, y);
                diamond.lineTo(x, y + size);
                diamond.lineTo(x - size, y);
                diamond.close();
                canvas.drawPath(diamond, paint);
                break;
            default:
                if (kind == Kind.SCATTER) {
                    canvas.drawPoint(x, y, paint);
                }
                break;
        }
    }

    /** The renderer's bar values, each over the highest point of its index among the series. */
    private void drawBarValues(Canvas canvas) {
        List<Double> values = renderer.getBarValues();
        if (values == null || dataset.getSeriesCount() == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getBarValuesColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Align.CENTER);
        for (int i = 0; i < values.size(); i++) {
            XYSeries first = dataset.getSeriesAt(0);
            if (i >= first.getItemCount()) {
                break;
            }
            double highest = -Double.MAX_VALUE;
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                XYSeries series = dataset.getSeriesAt(s);
                if (i < series.getItemCount()) {
                    highest = Math.max(highest, series.getY(i));
                }
            }
            String text = renderer.getBarValuesPrefix()
                    + String.format(Locale.US, "%." + renderer.getBarValuesDecimals() + "f", values.get(i));
            canvas.drawText(text, toX(first.getX(i), first.getScaleNumber()),
                    toY(highest, first.getScaleNumber()) - paint.getTextSize() / 2, paint);
        }
    }

    private void drawMaxMin(Canvas canvas) {
        if (!renderer.isShowMaxMin() || dataset.getSeriesCount() == 0 || renderer.getSeriesRendererCount() == 0) {
            return;
        }
        XYSeries series = dataset.getSeriesAt(0);
        if (series.getItemCount() == 0) {
            return;
        }
        int max = 0;
        int min = 0;
        for (int i = 1; i < series.getItemCount(); i++) {
            max = series.getY(i) > series.getY(max) ? i : max;
            min = series.getY(i) < series.getY(min) ? i : min;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getSeriesRendererAt(0).getColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Align.CENTER);
        int scale = series.getScaleNumber();
        canvas.drawText(format(series.getY(max)), toX(series.getX(max), scale),
                toY(series.getY(max), scale) - paint.getTextSize() / 2, paint);
        if (min != max) {
            canvas.drawText(format(series.getY(min)), toX(series.getX(min), scale),
                    toY(series.getY(min), scale) + paint.getTextSize() * 1.5f, paint);
        }
    }

    private void drawTarget(Canvas canvas) {
        if (!renderer.isShowTarget()) {
            return;
        }
        float y = toY(renderer.getTargetValue(), 0);
        int alpha = Math.round(255 * Math.max(0, Math.min(1, renderer.getTargetLineAlpha())));
        paint.setColor(renderer.getLabelsColor());
        paint.setAlpha(alpha);
        paint.setStrokeWidth(renderer.getTargetLineWidth());
        canvas.drawLine(left, y, right, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getTargetTextSize());
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText(text(renderer.getTargetText()), right, y - renderer.getTargetLineWidth() - 2, paint);
        paint.setAlpha(255);
    }

    /** A title or label that was set to null draws as nothing. */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Whole numbers without decimals, others with up to two. */
    private static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.2f", value).replaceAll("0+$", "");
    }
}
