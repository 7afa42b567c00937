package es.lorroto.asthma_info.graphics;

import android.content.Context;
import android.view.View;

/**
 * getView's type chooses which series a chart shows, as ChartManager does.
 */
public interface IDemoChart 
{
	/**
	   * The name of the chart.
	   */
	  static final String NAME = "name";
	  /**
	   * The description of the chart.
	   */
	  static final String DESC = "desc";

	  /**
	   * @return the chart name
	   */
	  String getName();

	  /**
	   * @return the chart description
	   */
	  String getDesc();

	  
	  View getView(Context context, int type);
	  
	  
}
