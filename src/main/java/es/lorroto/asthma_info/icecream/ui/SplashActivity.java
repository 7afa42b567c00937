/*
 * Shows a splash image for SPLASHTIME milliseconds, then on the first run reloads the med table
 * from the med_list resource and opens MainActivity. onCreate posts a delayed STOPSPLASH message
 * to a handler whose callback is this activity, and handleMessage answers it by calling upgradeDB.
 * A preference flag limits the med refresh to one run.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

public class SplashActivity extends FragmentActivity implements Handler.Callback {

	// SPLASHTIME: in milliseconds
	// STOPSPLASH: signal code to inform Handler that Splashtime has elapsed
	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 4000;

	private Handler splashHandler;
	private ImageView splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		// Created in onCreate on the main thread, so its messages are handled on the main thread,
		// where views may be changed.
		splashHandler = new Handler(this);

		splashScreen();
	}

	@Override
	protected void onDestroy() {
		// A splash left before SPLASHTIME opens nothing and leaves the med table as it is.
		splashHandler.removeMessages(STOPSPLASH);
		super.onDestroy();
	}

	// refresh all meds that are available for the app
	protected void refreshMedList() {
		DbHelper dbHelper = new DbHelper(this);
		dbHelper.open();

		// clean table
		dbHelper.clearMeds(false);

		// get meds from resources
		String[] meds_list = getResources().getStringArray(R.array.med_list);
		// Every array entry is passed to insertMed in order; duplicates in the resource are passed
		// as they come.
		for (String med : meds_list) {
			dbHelper.insertMed(med, false);
		}

		dbHelper.close();
	}

	private void splashScreen() {
		splash = (ImageView) findViewById(R.id.splashscreen);
		splash.setImageResource(R.drawable.splash_aha_640x960);

		Message msg = new Message();
		msg.what = STOPSPLASH;
		if (splashHandler.sendMessageDelayed(msg, SPLASHTIME)) {
		}
		;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;

		switch (msg.what) {
		case STOPSPLASH:
			upgradeDB();
			result = true;
			break;
		}
		return result;
	}

	void upgradeDB() {
		if (splash != null) {
			splash.setVisibility(View.GONE);
		}

		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		// Defaults to true, so a missing key means the refresh runs; afterwards the key is set to
		// false and later launches skip it.
		boolean upgrade = sp.getBoolean(FunctionHelper.UPGRADE_MEDLIST_KEY, true);
		if (upgrade) {
			refreshMedList();

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(FunctionHelper.UPGRADE_MEDLIST_KEY, false);
			editor.commit();
		}

		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		// finish removes the splash from the back stack, so pressing back in MainActivity does not
		// return here.
		finish();
	}
}
