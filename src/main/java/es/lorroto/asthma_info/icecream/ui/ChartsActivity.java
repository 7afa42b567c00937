/*
 * Builds a plain list screen from the charts_menu string array and passes the tapped row index on
 * as the chart type. The order of that array therefore decides which of the chart types 0 to 3
 * each row opens.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.lorroto.asthma_info.ui.R;

/**
 * Lists the charts of charts_menu; a row opens GraphActivity with its position as "chartType".
 */
public class ChartsActivity extends Activity {

	ListView lv_menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_menu);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The bar title is the Statistik entry of test_menu, picked by the index ListMenuFragment
		// uses for that row.
		getActionBar().setTitle(getResources().getStringArray(R.array.test_menu)[ListMenuFragment.TEST_MENU_STATISTIK]);

		lv_menu = (ListView) findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new ArrayAdapter<String>(this, R.layout.list_menu_item, R.id.tv_item,
				getResources().getStringArray(R.array.charts_menu)));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChartsActivity.this, GraphActivity.class);
				intent.putExtra("chartType", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes this screen, and the item still goes on to the default handling below.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
