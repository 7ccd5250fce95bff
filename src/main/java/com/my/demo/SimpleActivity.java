package com.my.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import org.achartengine.a.n;
import org.achartengine.b.g;
import org.achartengine.b.h;
import org.achartengine.b_2;
import org.achartengine.c.e;
import org.achartengine.c.f;
import org.achartengine.chartdemo.demo.R;

/**
 * Demo with one extra series built here, with its own renderer, shown beside the series the
 * callback receives.
 */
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
			public void configure(f renderer1, h series1,
					f renderer2, h series2, e dataSet, g dataRenderer) {
				
				renderer1.a(Color.BLUE);
				renderer2.a(Color.RED);
				dataSet.c(false);
				dataSet.d(true);
				dataSet.e("第一轴");
				dataSet.b("第二轴", 1);
				h series = new h(
						"第二根", 0);
				series.c();
				// x jumps from 0 to 2, so the points need not be evenly spaced.
				double[] xData = new double[] { 0, 2, 3, 4, 5 };
				double[] yData = new double[] { 1, 0, 1, 0, 1 };
				for (int i = 0; i < xData.length; i++) {
					series.a(xData[i], yData[i]);
				}
				dataRenderer.a(series);
				f seriesRenderer = new f();
				seriesRenderer.a(Color.GREEN);
				dataSet.a(seriesRenderer);
				renderer2.a(15.0f);
				renderer2.a(true);
				renderer2.a(n.CIRCLE);
				renderer2.c(2.0f);
				dataSet.g(false);
			}
		});
	}
	
	public void attachChart() {
		chartContainer = (ViewGroup) findViewById(R.id.chart);
		b_2 view = chartBuilder.build(this);
		// Clearing first means a repeated attachChart replaces the chart instead of stacking a
		// second view.
		chartContainer.removeAllViews();
		chartContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
