package es.lorroto.asthma_info.graphics;

import android.content.Context;
import android.graphics.Color;

import es.lorroto.asthma_info.ui.R;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the renderer and dataset of a chart. Types 0 to 2 show one series (peak flow, ACT,
 * quality of life); type 3 shows all three, in that order.
 */
public abstract class AbstractDemoChart implements IDemoChart
{
	private static final int[] COLORS = { Color.BLUE, Color.GREEN, Color.RED };

	private static final int[] LEGENDS = { R.string.peakLegend, R.string.ACTLegend, R.string.qualityLegend };

	protected int[] getColors(int type)
	{
		return type == 3 ? COLORS : new int[] { COLORS[type] };
	}

	protected String[] getTitles(int type, Context context)
	{
		String[] titles = new String[LEGENDS.length];
		for (int i = 0; i < titles.length; i++)
		{
			titles[i] = context.getString(LEGENDS[i]);
		}
		return type == 3 ? titles : new String[] { titles[type] };
	}

	/**
	 * One series renderer per colour, each with the point style at the same index.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++)
		{
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor)
	{
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Series i is titled titles[i] and pairs xValues[i] with yValues[i] point by point.
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues)
	{
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++)
		{
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++)
			{
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
}
