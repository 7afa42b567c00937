/*
 * Lists the stored questionnaires (tests) by date, filtered through the action bar dropdown (last
 * test, week, month, year, all). It flips to a detail page that renders one test as HTML, and to a
 * send page that emails an HTML body built next to it. The guids list runs parallel to the list
 * entries: loadJournal fills both in the same order, so a list position is also an index into
 * guids. The addresses are re-read in onResume, and showJournal rebuilds email_body for the test
 * on screen. The ViewFlipper children are 0 list, 1 detail and 2 send page, and the back action
 * steps down one child at a time.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The dialog listener methods are the callbacks from YesNoDialog (personal data prompt) and
 * DeleteJournalDialog (delete confirmation).
 */
public class JournalActivity extends FragmentActivity implements YesNoDialog.OnYesNoDialogListener,
	DeleteJournalDialog.OnDeleteJournalDialogListener
{
	//get DbHelper.
	DbHelper dbHelper;
	
	// Options for filtering the journal
	public static final int OPTION_FILTER_TEST=0;
	/**
	 * These values are the positions of the dropdown entries from journal_filter. reloadJournal
	 * maps the selected position to a loader, and any other position loads nothing.
	 */
	public static final int OPTION_FILTER_WEEK=1;
	public static final int OPTION_FILTER_MONTH=2;
	public static final int OPTION_FILTER_YEAR=3;
	public static final int OPTION_FILTER_ALL=4;
	
	//ListView with Journal items.
	ListView lv_journal;
	
	//TextView to set answers
	TextView tv_answers;

	//RadioButtons
	RadioButton rb_arzt;
	/**
	 * When rb_arzt is checked, the doctor's address goes into the To field. When rb_blank is
	 * checked, no recipient is set.
	 */
	RadioButton rb_blank;
	
	//to flip between select listView and the full description for a user exam.
	ViewFlipper vs_journal;
	
	//FunctionHelper
	FunctionHelper functionHelper;

	//Temp variables for send email procedures
	String email_To;
	String email_cc;
	/**
	 * Filled by showJournal for the test last shown and sent as the HTML text of the email.
	 */
	String email_body;
	String email_subject;
	String email_From;
	/**
	 * Formats the cutoff dates passed to fetchQuestionaryFromDate in the
	 * FunctionHelper.TIMEJFORMAT pattern.
	 */
	SimpleDateFormat jDateFormat;
	
	//Send button
	Button btn_send;
	Button btn_send2;
	
	/**
	 * Entry i is the GUID of the test at list position i. Each loadJournal call replaces the list.
	 */
	ArrayList<String> guids;
	
	//Position of the test on screen, so that onResume can build its body again
	int journal_position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionHelper = FunctionHelper.getFunctionHelper();
		jDateFormat = new SimpleDateFormat(FunctionHelper.TIMEJFORMAT);
		setContentView(R.layout.journal_activity);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
		dbHelper = new DbHelper(this);
		dbHelper.open();
		
		// The doctor's address must be read before initControls, which uses email_To to decide
		// whether the doctor option is enabled and checked.
		Cursor c = dbHelper.fetchDrData();
		if(c.moveToNext()) {
			email_To = c.getString(c.getColumnIndex("email"));
		}
		c.close();
		// The helper is opened only around each query. Every loader and showJournal opens and
		// closes it again.
		dbHelper.close();
		
		// The patient's address (email_cc) is read in onResume, which always follows.
		email_subject = getResources().getString(R.string.email_subject);
		
		initControls();
		initListeners();	
		loadAll();
		invalidateOptionsMenu();
	}

	public void setJournalAdapter(ArrayList<String> dates) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.test_menu_item, R.id.tv_item, dates);
		lv_journal.setAdapter(adapter);
	}

	/**
	 * Reads the "date" and "guid" columns of each row, converting the date for display. A row
	 * whose date fails to parse is skipped in both lists, which keeps list positions and guids
	 * aligned.
	 */
	public void loadJournal(Cursor cursor, ArrayList<String> dates) {
		guids = new ArrayList<String>();
		while(cursor.moveToNext()) {
			String dd = cursor.getString(cursor.getColumnIndex("date"));
			String guid = cursor.getString(cursor.getColumnIndex("guid"));

			try {
			String date = functionHelper.fromJDateToSDate(dd);
			dates.add(date);
			guids.add(guid);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads every questionnaire and replaces the list contents.
	 */
	public void loadAll() {
		  dbHelper.open();
		  Cursor cursor = dbHelper.fetchAllQuestionary();
		  ArrayList<String> dates = new ArrayList<String>();
		  loadJournal(cursor, dates);
		  cursor.close();
		  dbHelper.close();
		  setJournalAdapter(dates);
	}

	public void loadLastQuestion() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		
		dbHelper.open();
		Cursor cursor = dbHelper.fetchLastQuestion();
		ArrayList<String> dates = new ArrayList<String>();
		
    	loadJournal(cursor, dates);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.test_menu_item, R.id.tv_item, dates);
        lv_journal.setAdapter(adapter);
        cursor.close();
        dbHelper.close();
        // The "last test" filter goes straight to the detail page when a test exists. guids was
        // just refilled by loadJournal.
        if(guids.size() > 0) { //Show journal only if there is any journal in database.
        	showJournal(0);
        }
	}

	public void load1Week() {
		Calendar cal = Calendar.getInstance();
		// The cutoff is now minus 7 days at the same time of day. Only questionnaires the helper
		// returns from that formatted date onward are listed.
		cal.add(Calendar.DATE, -7);
		
		dbHelper.open();
		Cursor cursor = dbHelper.fetchQuestionaryFromDate(jDateFormat.format(cal.getTime()));
		ArrayList<String> dates = new ArrayList<String>();
		
    	loadJournal(cursor, dates);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.test_menu_item, R.id.tv_item, dates);
        lv_journal.setAdapter(adapter);
        cursor.close();
        dbHelper.close();
	}

	public void load1Month() {
		Calendar cal = Calendar.getInstance();
		// Calendar clamps the day of the month, so going back one month from day 31 into a 30-day
		// month gives day 30.
		cal.add(Calendar.MONTH, -1);
		
		dbHelper.open();
		Cursor cursor = dbHelper.fetchQuestionaryFromDate(jDateFormat.format(cal.getTime()));
		ArrayList<String> dates = new ArrayList<String>();
		
    	loadJournal(cursor, dates);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.test_menu_item, R.id.tv_item, dates);
        lv_journal.setAdapter(adapter);
        cursor.close();
        dbHelper.close();
	}

	public void load1Year() {
		Calendar cal = Calendar.getInstance();
		// The cutoff is now minus one year.
		cal.add(Calendar.YEAR, -1);
		
		dbHelper.open();
		Cursor cursor = dbHelper.fetchQuestionaryFromDate(jDateFormat.format(cal.getTime()));
		ArrayList<String> dates = new ArrayList<String>();
		
    	loadJournal(cursor, dates);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.test_menu_item, R.id.tv_item, dates);
        lv_journal.setAdapter(adapter);
        cursor.close();
        dbHelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu); 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVar = true;
		// This switch only finishes on Up. The item still reaches the second switch, where Up
		// falls to default and returns the superclass result.
		switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    	}
		switch (item.getItemId()) {
    	case R.id.action_back:
    		// Steps back one flipper page. From the send page (2) it goes to the detail page (1)
    		// with standard navigation and the title shown. From the detail page (1) it returns to
    		// the list (0) with the dropdown restored and the title hidden. On the list it acts as
    		// the system back.
    		int viewDisplayed = vs_journal.getDisplayedChild();
    		if(viewDisplayed > 0) {
    			vs_journal.setDisplayedChild(viewDisplayed-1);
    			if(viewDisplayed-1 == 0) {
    			    getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    		        getActionBar().setDisplayShowTitleEnabled(false);
    			}
    			else {
    				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    			    getActionBar().setDisplayShowTitleEnabled(true);	
    			}
    			invalidateOptionsMenu();
    		}
    		else {
    			onBackPressed();
    		}
    		break;
    	default:
    		returnVar = super.onOptionsItemSelected(item);
    	} 
    	return returnVar;
	}

	public void initControls() {
		ActionBar actionBar = getActionBar();

		lv_journal = (ListView)findViewById(R.id.lv_journal);
		tv_answers = (TextView)findViewById(R.id.tv_answers);
		vs_journal = (ViewFlipper)findViewById(R.id.vs_journal);
		
		rb_arzt = (RadioButton)findViewById(R.id.rb_arzt);
		rb_blank = (RadioButton)findViewById(R.id.rb_blank);
		
		// The title is hidden while the dropdown is shown and appears again on the detail and send
		// pages.
		getActionBar().setTitle(R.string.title_journal);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				R.layout.simple_dropdown_item_1line_white,
				getResources().getStringArray(R.array.journal_filter));
		// set the view for the Dropdown list
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_white);
		// Set the Adapter
	  
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Every dropdown selection reloads the list for that filter position.
				reloadJournal(itemPosition);
				return false;
			}
		});
        
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send2 = (Button)findViewById(R.id.btn_send2);
        
        // Depends on email_To already being read in onCreate. With no doctor address the doctor
        // option is disabled and the blank option is checked.
        if(email_To == null || email_To.isEmpty()) {
        	rb_arzt.setEnabled(false);
        	rb_blank.setChecked(true);
        }
        else {
        	rb_arzt.setChecked(true);
        }
	}

	public void initListeners() {
		lv_journal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail page for the clicked test and refreshes the menu for the new
				// page.
				showJournal(position);
				invalidateOptionsMenu();
			}
		});
	
		lv_journal.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(
					AdapterView<?> adapter, View view,
					int pos, long id) {
				//To KNOW which DATE are we deleting.
				String journal = lv_journal.getItemAtPosition(pos).toString();
				DeleteJournalDialog.getInstance(journal, guids.get(pos), null, 
						getString(R.string.delete), getString(R.string.cancel))
						.show(getSupportFragmentManager(), "delete_journal");
				return true;
			}
		});
		
		btn_send2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String to = email_To;
			    // Without a doctor address a message is shown, and the chooser still opens below.
			    if(to == null || to.trim().equals("")) {
			    	Toast.makeText(JournalActivity.this, R.string.send_email_nodir, Toast.LENGTH_LONG).show();
			    }
			    
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
				emailIntent.setType("text/html");

				//If the DOCTOR radiobutton is pressed, we assign the DOCTOR's email
				if(rb_arzt.isChecked()) {
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {to});
				} 
				//We add the patient's email
				if(email_cc != null && !email_cc.trim().isEmpty()) {
					emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] {email_cc});
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email_subject);

				// email_body comes from the last showJournal call. The send page is reached from
				// the detail page, which builds it.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(email_body));
				String text = getResources().getString(R.string.chooser_text);
				startActivity(Intent.createChooser(emailIntent, text)); 
			}
		});
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//If there is no personal data...
				if(functionHelper.isEmptyData(JournalActivity.this, dbHelper)) {
					YesNoDialog.getInstance(null, 
										getString(R.string.personal_data_dlg_text), 
										getString(R.string.ok), 
										getString(R.string.cancel))
										.show(getSupportFragmentManager(), "ask");
				}
				else {
					vs_journal.setDisplayedChild(2);
			    	invalidateOptionsMenu();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-read on every resume so data entered in settings (opened from onClickYes) enables
		// the doctor option and reaches the cc and the body of the test on screen.
		dbHelper.open();
		Cursor c = dbHelper.fetchDrData();
		if(c.moveToNext()) {
			email_To = c.getString(c.getColumnIndex("email"));
		}
		c.close();
		
		c = dbHelper.fetchPersonalData(); 
		if(c.moveToNext()) {
			email_cc = c.getString(c.getColumnIndex("email"));
		}
		c.close();
		dbHelper.close();
		
		// Rebuilds the body of the test on screen, keeping the view displayed.
		int viewDisplayed = vs_journal.getDisplayedChild();
		// On the detail or send page, the test is rebuilt with fresh data. showJournal always
		// flips to page 1, so the previous page is restored afterward: from the send page (2) this
		// returns to 2.
		if(viewDisplayed > 0) {
			showJournal(journal_position);
			vs_journal.setDisplayedChild(viewDisplayed);
		}
		
		// Only the enabled state changes here, so a selection the user made is kept.
		if(email_To == null || email_To.isEmpty()) {
        	rb_arzt.setEnabled(false);
        }
        else {
        	rb_arzt.setEnabled(true);
        }
	}

	/**
	 * Records the position for onResume, flips to the detail page and switches the bar to standard
	 * navigation. It uses its own DbHelper, closed in finally. Any exception stops the build: the
	 * text view keeps its earlier text and email_body holds only the parts added before the
	 * failure.
	 */
	protected void showJournal(int position) {
		journal_position = position;
		vs_journal.setDisplayedChild(1);
		ActionBar actionBar = getActionBar();
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    actionBar.setDisplayShowTitleEnabled(true);
		
		DbHelper dbHelper = new DbHelper(JournalActivity.this);
		dbHelper.open();
		try {
			// Starts from empty so that parts from a previously shown test do not carry over.
			email_body = ""; //Reset
			
			// Get the GUID of the test
			String guid = guids.get(position);
			
			//Get the journal template in a basic HTML structure for showing in HTML textView
			String source = getResources().getString(R.string.journal_template);
	
			//Personal data and examination date
			Cursor c_personal;
			
			//peakflow_template
			String pf_template = functionHelper.getPeakFlowTemplate(
					JournalActivity.this, guid, dbHelper);
			// String.replace substitutes every occurrence of the placeholder with the HTML that
			// FunctionHelper returns for this GUID.
			source = source.replace("{peakflow_template}", pf_template);
					
			//act_template
			String act_template = functionHelper.getACTTemplate(
					JournalActivity.this, guid, dbHelper);
			source = source.replace("{act_template}", act_template);

			//question_7_template
			String q7_template = functionHelper.getQuestion7Template(
					JournalActivity.this, guid, dbHelper);
			source = source.replace("{question_7_template}", q7_template);

			//question_8_template
			String q8_template = functionHelper.getQuestion8Template(
					JournalActivity.this, guid, dbHelper);			
			source = source.replace("{question_8_template}", q8_template);
			
			//question_9_template
			String q9_template = functionHelper.getQuestion9Template(
					JournalActivity.this, guid, dbHelper);
			source = source.replace("{question_9_template}", q9_template);
			
			//question_10_template
			String q10_template = functionHelper.getQuestion10Template(
					JournalActivity.this, guid, dbHelper);
			source = source.replace("{question_10_template}", q10_template);
			
			//question_11_template
			String q11_template = functionHelper.getQuestion11Template(
					JournalActivity.this, guid, dbHelper);
			source = source.replace("{question_11_template}", q11_template);
			
			//question_12_template
			String q12_template = functionHelper.getQuestion12Template(
					JournalActivity.this, guid, dbHelper);
			source = source.replace("{question_12_template}", q12_template);

			//Get date.
			Cursor c = dbHelper.fetchQuestionaryByGuid(guid);
			// If no row matches the GUID, the {test_date} placeholder stays in the text unchanged.
			if(c.moveToNext()) {
				String date = c.getString(c.getColumnIndex("date"));
				date = functionHelper.fromJDateToSDate(date);
				source = source.replace("{test_date}", date);
			}
			c.close();
			
			// Get name, lastname and birth date
			
			c_personal = dbHelper.fetchPersonalData(); 
			if(c_personal.moveToNext()) {
				String name = c_personal.getString(c_personal.getColumnIndex("name"));
				String lastname = c_personal.getString(c_personal.getColumnIndex("lastname"));
				c_personal.getString(c_personal.getColumnIndex("email"));
				
				// Assignment, not append, so the email begins with the name line. If there is no
				// personal row, the body starts directly with the screen HTML.
				email_body = name + " " + lastname + "<br/>";
				// A birth date that fails to convert is ignored, leaving only the name line.
				try {
					String birth = functionHelper.fromJDateToSDateShort(c_personal.getString(c_personal.getColumnIndex(
									"date")));
					email_body += birth + "<br/><br/>";
				}
				catch(Exception e) { }
			}
			c_personal.close();
			
			/*
			 * In order to send the information through e-mail we generate new templates for each
			 * field that we send.
			 */

			//Regular info at the top
			email_body += source + "<br/><br/>";
			
			//PeakFlow
			email_body += functionHelper.getPeakFlowEmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";
			
			//ACT value
			email_body += functionHelper.getACTEmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Lebensqualitaet
			email_body += functionHelper.getLebensqualitaetEmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";
			
			//Question 1
			email_body += functionHelper.getQuestion1EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 2
			email_body += functionHelper.getQuestion2EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 3
			
			email_body += functionHelper.getQuestion3EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 4
			email_body += functionHelper.getQuestion4EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";
			
			//Question 5
			
			email_body += functionHelper.getQuestion5EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 6
			email_body += functionHelper.getQuestion6EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 7
			email_body += functionHelper.getQuestion7EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 8
			email_body += functionHelper.getQuestion8EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			//Question 9
			email_body += functionHelper.getQuestion9EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";
		
			//Question 10
			email_body += functionHelper.getQuestion10EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";
			
			//Question 11
			email_body += functionHelper.getQuestion11EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";
			//Question 12
			email_body += functionHelper.getQuestion12EmailTemplate(
					JournalActivity.this, guid, dbHelper) + "<br/><br/>";

			/*
			 * In order to show it on screen, we convert the HTML template
			 * into styled text.
			 */
			Spanned html = Html.fromHtml(source);
			// The screen shows only the filled template. The extra email sections built above go
			// only into email_body.
			tv_answers.setText(html);
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	public void onClickYes() {
		// onResume runs when settings closes, which picks up the newly entered data.
		startActivity(new Intent(this, SettingsActivity.class));
	}
	
	public void onClickNo() {	}
	public void onClickCancel() { }

	/**
	 * Deletes by GUID, then reloads with the dropdown's current filter so the list and guids match
	 * the database again.
	 */
	public void onClickDeleteJournal(String guid) {
		dbHelper.open();
		dbHelper.deleteQuestionary(guid);
		dbHelper.close();		
		reloadJournal(getActionBar().getSelectedNavigationIndex());
	}

	/**
	 * A position with no matching case leaves the list and guids as they were, but the menu is
	 * still refreshed.
	 */
	private void reloadJournal(int item_position) {
		switch(item_position) {
		case OPTION_FILTER_TEST: loadLastQuestion(); break;
		case OPTION_FILTER_WEEK: load1Week(); break;
		case OPTION_FILTER_MONTH: load1Month(); break;
		case OPTION_FILTER_YEAR: load1Year(); break;
		case OPTION_FILTER_ALL: loadAll(); break;
		}
		invalidateOptionsMenu();
	}
}
