/*
 * Draws a demo chart with two colored base series and one extra green series. onCreate registers a
 * configurer with setupChart, and then attachChart builds the view into the chart container. In
 * the configurer, the parameter named dataSet is the multiple-series renderer and dataRenderer is
 * the dataset.
 */
package com.my.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.chartdemo.demo.R;

public class SimpleActivity extends Activity {
	private ChartBuilder chartBuilder=new ChartBuilder();
	protected ViewGroup chartContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_data);
		
		setupChart();
		attachChart();
	}
	
	public void setupChart() {
		chartBuilder.setConfigurer(new ChartBuilder.ChartConfigurer() {
			
			@Override
			public void configure(XYSeriesRenderer renderer1, XYSeries series1,
					XYSeriesRenderer renderer2, XYSeries series2, XYMultipleSeriesRenderer dataSet, XYMultipleSeriesDataset dataRenderer) {
				
				renderer1.setColor(Color.BLUE);
				renderer2.setColor(Color.RED);
				dataSet.setZoomButtonsVisible(false);
				dataSet.setShowGridX(true);
				dataSet.setYTitle("第一轴");
				// Title for the second y axis, scale index 1.
				dataSet.setYTitle("第二轴", 1);
				// Extra series on scale 0 with the points (0,1), (2,0), (3,1), (4,0) and (5,1).
				XYSeries series = new XYSeries(
						"第二根", 0);
				series.clear();
				double[] xData = new double[] { 0, 2, 3, 4, 5 };
				double[] yData = new double[] { 1, 0, 1, 0, 1 };
				for (int i = 0; i < xData.length; i++) {
					series.add(xData[i], yData[i]);
				}
				// The series and its green renderer are added together, so the dataset list and
				// the renderer list keep the same order.
				dataRenderer.addSeries(series);
				XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
				seriesRenderer.setColor(Color.GREEN);
				dataSet.addSeriesRenderer(seriesRenderer);
				renderer2.setChartValuesTextSize(15.0f);
				renderer2.setDisplayChartValues(true);
				renderer2.setPointStyle(PointStyle.CIRCLE);
				renderer2.setLineWidth(2.0f);
				dataSet.setShowLegend(false);
			}
		});
	}
	
	public void attachChart() {
		chartContainer = (ViewGroup) findViewById(R.id.chart);
		GraphicalView view = chartBuilder.build(this);
		// Clearing first keeps a repeated call from stacking charts.
		chartContainer.removeAllViews();
		chartContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
