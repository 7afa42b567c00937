/*
 * Shows a settings list that flips to a personal-data form or a doctor form, loads their saved
 * values from the database on creation and writes them back when a form's button is pressed.
 * onCreate runs initControls, which binds the views and fills the forms through updateData, and
 * then initListeners, which needs those views to be bound already. The date fields mYear, mMonth
 * and mDay are shared by the database load, the date picker callback and updateDisplay, which
 * renders them into the birth date field. The view flipper's displayed child decides the action
 * bar title and whether the back menu item shows.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingsActivity extends Activity {
	FunctionHelper functionHelper = FunctionHelper.getFunctionHelper();

	ViewFlipper vf_more;
	ListView lv_settings;
	String[] settings;
	Button btn_personal, btn_dr;

	// picker
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Date currently shown in the birth date field; mMonth is zero-based as in Calendar and
	 * DatePicker, so updateDisplay adds one when rendering it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	// Input Text
	EditText et_birthdate;
	EditText et_email;
	EditText et_lastname;
	EditText et_name;
	EditText et_dr_name;
	EditText et_dr_email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		initControls();
		initListeners();
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Activity-managed dialogs are built on the first showDialog for an id and then
			// reused, so the picker starts on the date held when it was first created.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	// need to create the option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item_back = menu.findItem(R.id.action_back);

		int displayedView = vf_more.getDisplayedChild();

		// Show the back action only while a sub view is displayed
		item_back.setVisible(false);
		if (displayedView > 0) {
			item_back.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity, but the action_back check still runs after it, and both
		// cases fall through to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		if (item.getItemId() == R.id.action_back) {
			gotoHome();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns to child 0, the settings list, and invalidates the menu so onPrepareOptionsMenu
	 * hides the back item again.
	 */
	public void gotoHome() {
		getActionBar().setTitle(R.string.title_settings);

		vf_more.setDisplayedChild(0);
		invalidateOptionsMenu();
	}

	public void initControls() {
		getActionBar().setTitle(R.string.title_settings);

		lv_settings = (ListView) findViewById(R.id.lv_settings);
		settings = getResources().getStringArray(R.array.settings_menu);
		// The row order of settings_menu matters: initListeners maps position 0 to flipper child 1
		// and position 1 to child 2, and uses the same entries as titles.
		lv_settings.setAdapter(new ArrayAdapter<String>(this, R.layout.test_menu_item, R.id.tv_item, settings));

		vf_more = (ViewFlipper) findViewById(R.id.vf_more);

		et_birthdate = (EditText) findViewById(R.id.et_birthdate);
		btn_personal = (Button) findViewById(R.id.btn_personal);
		btn_dr = (Button) findViewById(R.id.btn_dr);

		et_name = (EditText) findViewById(R.id.et_name);
		et_lastname = (EditText) findViewById(R.id.et_lastname);
		et_birthdate = (EditText) findViewById(R.id.et_birthdate);
		et_email = (EditText) findViewById(R.id.et_email);
		et_dr_name = (EditText) findViewById(R.id.et_dr_name);
		et_dr_email = (EditText) findViewById(R.id.et_dr_email);

		updateData();
	}

	public void initListeners() {
		lv_settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// Any other position changes neither the view nor the title, but the menu is still
				// invalidated.
				if (pos == 0) {
					vf_more.setDisplayedChild(1);
					getActionBar().setTitle(settings[0]);
				}
				if (pos == 1) {
					vf_more.setDisplayedChild(2);
					getActionBar().setTitle(settings[1]);
				}

				// force menu icons to be refreshed
				invalidateOptionsMenu();
			}
		});

		et_birthdate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every touch event, not only a tap; returning false lets the field
				// handle the touch as well.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});

		btn_personal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DbHelper dbHelper = new DbHelper(SettingsActivity.this);

				String name = et_name.getText().toString();
				String lastname = et_lastname.getText().toString();
				String birthdate = et_birthdate.getText().toString();
				String email = et_email.getText().toString();

				// Clearing before inserting keeps at most one personal row. If the date fails to
				// parse, the stored row stays and the form stays open.
				dbHelper.open();
				try {
					// The displayed text, such as "7.5.1990 ", is converted by FunctionHelper
					// before storing; a ParseException skips both the clear and the insert.
					String date = functionHelper.fromSDateToJDateShort(birthdate);
					dbHelper.clearPersonalData();
					dbHelper.InsertPersonalSettings(name, lastname, email, date);
				} catch (ParseException e) {
					e.printStackTrace();
					dbHelper.close();
					return;
				}
				dbHelper.close();

				gotoHome();
			}
		});

		btn_dr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DbHelper dbHelper = new DbHelper(SettingsActivity.this);

				String name = et_dr_name.getText().toString();
				String email = et_dr_email.getText().toString();

				// Empty fields are passed on as empty strings, since nothing here checks the input
				// before replacing the stored doctor row.
				dbHelper.open();
				dbHelper.clearDrData();
				dbHelper.InsertDrSettings(name, email);
				dbHelper.close();

				gotoHome();
			}
		});
	}

	private void updateDisplay() {
		// Example: mDay 7, mMonth 4 and mYear 1990 give "7.5.1990 ", with a trailing space.
		et_birthdate.setText(new StringBuilder().append(mDay).append(".").append(mMonth + 1).append(".").append(mYear)
				.append(" "));
	}

	private void updateData() {
		DbHelper dbHelper = new DbHelper(this);
		dbHelper.open();
		Cursor c_personal = dbHelper.fetchPersonalData();
		// Only the first row is read; with no row the date falls back to today and the text fields
		// keep their layout values.
		if (c_personal.moveToNext()) {
			et_name.setText(c_personal.getString(c_personal.getColumnIndex("name")));
			et_lastname.setText(c_personal.getString(c_personal.getColumnIndex("lastname")));
			et_email.setText(c_personal.getString(c_personal.getColumnIndex("email")));

			// the birth date is stored as yyyyMMdd
			SimpleDateFormat dfTo = new SimpleDateFormat(FunctionHelper.TIMEJFORMATSHORT);

			String personal_birth = c_personal.getString(c_personal.getColumnIndex("date"));

			// If parsing fails, the current date stays in d, so the picker and the field show
			// today.
			Date d = new Date();
			try {
				d = dfTo.parse(personal_birth);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat day_format = new SimpleDateFormat("dd");
			mDay = Integer.parseInt(day_format.format(d));

			SimpleDateFormat month_format = new SimpleDateFormat("MM");
			// Subtracting one turns the calendar month into the zero-based month that mMonth and
			// DatePicker use.
			mMonth = Integer.parseInt(month_format.format(d)) - 1;

			SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
			mYear = Integer.parseInt(year_format.format(d));
		} else {
			// get the current date
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		c_personal.close();

		Cursor c_dr = dbHelper.fetchDrData();
		if (c_dr.moveToNext()) {
			// Reads columns by position, so this depends on the doctor table's column order, with
			// index 1 taken as the name and 2 as the email.
			et_dr_name.setText(c_dr.getString(1));
			et_dr_email.setText(c_dr.getString(2));
		}
		c_dr.close();

		dbHelper.close();

		// display the selected date
		updateDisplay();
	}
}
