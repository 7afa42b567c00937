package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one page: the "url" extra, or the inline HTML of the "content" extra when given, under the
 * "title" extra. "adjust_zoom" fits the page to the screen and lets the user zoom.
 */
public class WebviewActivity extends Activity {

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
		if (title != null)
			getActionBar().setTitle(title);

		// Links stay inside the web view.
		webView.setWebViewClient(new WebViewClient());
		if (extras.getBoolean("adjust_zoom", false)) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}

		String content = extras.getString("content");
		if (content != null)
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		else
			webView.loadUrl(extras.getString("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
