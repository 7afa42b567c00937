/*
 * Shows one chart, chosen by the "chartType" intent extra and built by ChartManager, inside the
 * ll_content layout, with a segmented radio group that picks the time window. onCreate reads the
 * extra and creates the manager. initControls then sets the title, picks the starting zoom and
 * adds the chart view. initListeners must run after initControls, because it uses segmentedRadios
 * and chartView, which initControls assigns. On each radio change it calls the matching
 * ChartManager zoom setter and invalidates the chart view so it redraws.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;

import es.lorroto.asthma_info.graphics.ChartManager;
import es.lorroto.asthma_info.ui.R;

public class GraphActivity extends Activity {

	int chartType;
	ChartManager chartManager;
	LinearLayout ll_content;
	View chartView;
	SegmentedRadioGroup segmentedRadios;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_activity);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    Bundle b = getIntent().getExtras();
	    // The value is used as an index into the charts_menu string array in initControls, so the
	    // extra must be a valid position in that array.
	    chartType = b.getInt("chartType", -1);
	    
	    chartManager = new ChartManager(this, chartType);
	    
	    initControls();
	    initListeners();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu); 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    	}
		switch (item.getItemId()) {
    	case R.id.action_back:
    		onBackPressed(); 
    	}
		return super.onOptionsItemSelected(item);
	}

	
	protected void initControls() {
		segmentedRadios = (SegmentedRadioGroup)findViewById(R.id.segment_text);
		
		String[] menu = getResources().getStringArray(R.array.charts_menu);
		// The title is the charts_menu entry at position chartType.
		getActionBar().setTitle(menu[chartType]);
		ll_content = (LinearLayout)findViewById(R.id.ll_content);
		chartView = chartManager.getView(this, chartType);
		
		/*
		 * If less than 1 week, zoom should be on 1 week, 
		 * else: zoom on 3 months
		 */
		if(chartManager.isLessThanOneWeek()) {
			// This button is checked before initListeners attaches the listener, so the check does
			// not call setZoom1W; the short-range setter below applies the zoom instead.
			RadioButton radioButton = (RadioButton) findViewById(R.id.r_1w);
			radioButton.setChecked(true);
			chartManager.setZoom_ifLessThanOneWeek();
		}
		else { // Default = 3M
			RadioButton radioButton = (RadioButton) findViewById(R.id.r_3m);
			radioButton.setChecked(true);
			chartManager.setZoom3M();
		}
		
		// The view is added only after its first zoom has been set.
		ll_content.addView(chartView);
	}
	
	protected void initListeners() {
		segmentedRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.r_1w:
					chartManager.setZoom1W();
					break;
				case R.id.r_3m:
					chartManager.setZoom3M();
					break;
				case R.id.r_6m:
					chartManager.setZoom6M();
					break;
				case R.id.r_1j:
					chartManager.setZoom1J();
					break;
				case R.id.r_2j:
					chartManager.setZoom2J();
					break;
				case R.id.r_5j:
					chartManager.setZoom5J();
					break;
				default:
					break;

				}
				// Runs for every checked change, including ids not matched above, so the chart
				// always redraws with the current zoom.
				chartView.invalidate();
			}
		});
	}	
}
