package com.my.demo;

import android.content.Context;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds a two-axis line chart: two series (the first on the left axis, the second on the right),
 * each with its own renderer. The configurer fills and styles them before the view is made.
 */
public class ChartBuilder {

	public interface ChartConfigurer {
		void configure(XYSeriesRenderer renderer1, XYSeries series1, XYSeriesRenderer renderer2,
				XYSeries series2, XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset);
	}

	private ChartConfigurer configurer;

	public void setConfigurer(ChartConfigurer configurer) {
		this.configurer = configurer;
	}

	public GraphicalView build(Context context) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(2);
		XYSeries series1 = new XYSeries("", 0);
		XYSeries series2 = new XYSeries("", 1);
		XYSeriesRenderer renderer1 = new XYSeriesRenderer();
		XYSeriesRenderer renderer2 = new XYSeriesRenderer();
		dataset.addSeries(series1);
		dataset.addSeries(series2);
		renderer.addSeriesRenderer(renderer1);
		renderer.addSeriesRenderer(renderer2);
		if (configurer != null) {
			configurer.configure(renderer1, series1, renderer2, series2, renderer, dataset);
		}
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}
}
