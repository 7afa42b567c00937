/*
 * Shows three web views, each loading a remote weather page for a different period (today,
 * tomorrow, medium term) in the language given by the app's string resources, under an action bar
 * with an up arrow. onCreate sets the layout and then runs initControls, which does all the setup.
 * initListeners, onResume and the nested web client add nothing to default behaviour.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.lorroto.asthma_info.ui.R;

public class WeatherActivity extends Activity {

	WebView	wv_today;
	WebView	wv_middle;
	WebView	wv_tomorrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControls, because findViewById only finds views in the
		// current content view.
		setContentView(R.layout.weather_activity);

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
		// Neither branch returns early, so the home and back items still reach the super call
		// after finishing the activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		if (item.getItemId() == R.id.action_back) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	public void initControls() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// This resource value becomes the language query parameter of all three URLs, so each
		// locale's strings decide the language of the pages.
		String lang = getResources().getString(R.string.lang);

		getActionBar().setTitle(R.string.title_weather);

		wv_today = (WebView) findViewById(R.id.wv_today);
		wv_today.getSettings().setJavaScriptEnabled(true);
		wv_today.loadUrl(
				"https://meteo.example/aha/getmeteo.php?secureid=YOUR_SECURE_ID&when=today&language=" + lang);
		// Setting any WebViewClient keeps links followed inside this view instead of handing them
		// to an external browser.
		wv_today.setWebViewClient(new myWebClient());

		wv_middle = (WebView) findViewById(R.id.wv_middle);
		wv_middle.getSettings().setJavaScriptEnabled(true);
		wv_middle.loadUrl(
				"https://meteo.example/aha/getmeteo.php?secureid=YOUR_SECURE_ID&when=mediumterm&language=" + lang);
		wv_middle.setWebViewClient(new myWebClient());

		wv_tomorrow = (WebView) findViewById(R.id.wv_tomorrow);
		wv_tomorrow.getSettings().setJavaScriptEnabled(true);
		wv_tomorrow.loadUrl(
				"https://meteo.example/aha/getmeteo.php?secureid=YOUR_SECURE_ID&when=tomorrow&language=" + lang);
		wv_tomorrow.setWebViewClient(new myWebClient());

	}

	public void initListeners() {

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public class myWebClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
		}
	}

}
