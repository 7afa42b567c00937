/*
 * Lists the medicines stored in the local database, filtered by the name typed in the search box,
 * and lets the user add, edit and delete them through dialogs whose callbacks write to DbHelper.
 * Each change ends in refreshListView, which opens the database, fetches a cursor, swaps it into a
 * new MedCursorAdapter, closes the database and re-checks rows. When launched with the
 * selectable-list extra, the list becomes multiple-choice and mirrors its checked rows into the
 * meds list of question 11 in the shared Questions object. Row text is reformatted when the stored
 * name has the form name|type|active ingredient.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import es.lorroto.asthma_info.classes.Med;
import es.lorroto.asthma_info.classes.QuestionType12;
import es.lorroto.asthma_info.classes.Questions;
import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.DialogHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

public class MedikamenteActivity extends FragmentActivity implements AddMedicamentDialog.OnMedicamentDialogListener, EditMedicamentDialog.OnEditMedicamentDialogListener {

	DialogHelper dialogHelper;
	DbHelper dbHelper;
	
	ListView lv_medikamente;
	EditText et_search;
	ImageButton ib_search;
	/**
	 * Read once in onCreate before the views are built; it decides the title, the choice mode, the
	 * row layout and which click listeners are installed.
	 */
	boolean isSelectable;
	public long selectedItemId;
	
	/**
	 * Owns the cursor currently on screen; setAdapter closes it when a new one replaces it and
	 * onDestroy closes the last one.
	 */
	SimpleCursorAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.medikamente_activity);

		dbHelper = new DbHelper(this);
		
		dialogHelper = DialogHelper.getDialogHelper();
		
		Bundle extras = getIntent().getExtras();
		// Without extras the screen opens in plain edit mode.
		isSelectable = false;
		
		if (extras != null)
			isSelectable = extras.getBoolean(FunctionHelper.SELECTABLELIST_KEY, false);
		
		// initControls must run first, because the listeners are attached to views it looks up.
		initControls();
		initListeners();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}	

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mAdapter != null)
			mAdapter.getCursor().close();
	}
	
	public void initControls(){
		ib_search = (ImageButton) this.findViewById(R.id.ib_search);
		et_search = (EditText) this.findViewById(R.id.et_search);
		lv_medikamente = (ListView) this.findViewById(R.id.lv_medikamente);
		
		if (isSelectable){
			getActionBar().setTitle(R.string.add_medikamente);
			lv_medikamente.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		else
		{
			// Title is the fifth entry of the test_menu array.
			getActionBar().setTitle(this.getResources().getStringArray(R.array.test_menu)[4]);
		}
			
        // An empty filter loads every medicine.
        refreshListView("");
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        
        menu.findItem(R.id.action_add).setVisible(true);

		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        if (item.getItemId() == R.id.action_add) {
        	// The entered name comes back through onClickAdd.
        	DialogFragment dlg = AddMedicamentDialog.getInstance(this.getString(R.string.add_medikamente), this.getString(R.string.add), this.getString(R.string.cancel));
        	dlg.show(getSupportFragmentManager(), "add_medicament");
        	ret = true;
        }
        else{
        	if (item.getItemId() == R.id.action_back) {
            	this.onBackPressed();
            }
            // action_back also falls through to the default handling after going back.
            ret= super.onOptionsItemSelected(item);
        }

        return ret;
    }
	
	public void initListeners(){
			
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				// Only a real Enter key event triggers the search; an editor action with a null
				// event does nothing. Returning false leaves the default editor handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					ib_search.performClick();
				
				return false;
			}
			
		});
		
		ib_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = et_search.getText().toString();
				refreshListView(name);
			}
		});
		
		// Selectable mode: a tap toggles the selection and a long press edits. Otherwise a tap
		// edits.
		if (isSelectable){
			lv_medikamente.setOnItemClickListener(isSelectableListener);
			lv_medikamente.setOnItemLongClickListener(isMenuable);
		}
		else{
			lv_medikamente.setOnItemClickListener(isEditableListener);
			lv_medikamente.setOnLongClickListener(null);	
		}
	}

	public void setAdapter(Cursor cursor){

		final String[] FROM = { "name" };
		final int[] TO = { R.id.tv_item };
		int res = 0;
		
		// The multiple-choice layout is needed so rows can show a checked state.
		if (isSelectable)
			res = R.layout.medlist_multiple_choice_item;
		else
			res = R.layout.medlist_simple_item;
		
		// The cursor of the list shown so far is no longer needed.
		if (mAdapter != null)
			mAdapter.getCursor().close();
		mAdapter = new MedCursorAdapter(this, res, cursor);
		
		lv_medikamente.setAdapter(mAdapter);
	}
	
	@SuppressWarnings("deprecation")
	public void refreshListView(String name){
		Cursor cursor;
		
		dbHelper.open();
		
		// A filter of only spaces counts as empty, so "  " lists everything; any other text is
		// passed untrimmed.
		if (name.trim().isEmpty()){
			cursor = dbHelper.fetchAllMeds();
		}
		else{
			cursor = dbHelper.fetchMedsByName(name);
		}

		this.setAdapter(cursor);
		
		dbHelper.close();

		// Check selected items
		Questions questions = Questions.getQuestions();
		// Question 11 is expected to be a QuestionType12, and its meds list holds the current
		// selection.
		QuestionType12 q12 = (QuestionType12) questions.questions.get(11);
		// A new adapter drops all check marks, so each row id is compared with every selected med
		// id. For example, if meds holds ids 3 and 7, the rows with those ids are checked again.
		for (int i=0, size=lv_medikamente.getCount(); i<size; i++){
			for (int j=0; j<q12.meds.size(); j++){
				Med med = q12.meds.get(j);
				if (med._id == lv_medikamente.getItemIdAtPosition(i))
					lv_medikamente.setItemChecked(i, true);
			}				
		}	
	}
	
	public AdapterView.OnItemLongClickListener isMenuable = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// The adapter item is the cursor moved to the pressed row, so its name column is the
			// raw stored name.
			Cursor c = (Cursor) adapter.getItemAtPosition(position);
			String name = c.getString(c.getColumnIndex("name"));
			DialogFragment dlg = EditMedicamentDialog.getInstance(getString(R.string.add_medikamente), id, name, getString(R.string.edit), getString(R.string.delete));
			dlg.show(getSupportFragmentManager(), "edit_medicament");
			
			return true;
		}
	
	};
	
	public AdapterView.OnItemClickListener isSelectableListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int item, long id)
		{						
			Questions questions = Questions.getQuestions();
			CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.tv_item);
			QuestionType12 q12 = (QuestionType12) questions.questions.get(11);
			Med med;
			
			// The id is re-read from the adapter position rather than taken from the parameter.
			id = adapter.getItemIdAtPosition(item);
			
			// By the time this runs, the list has already toggled the row, so unchecked means the
			// row was just deselected.
			if (!ctv.isChecked()){
				// We remove from object the deselected item
				int index = -1;
				int size = q12.meds.size();
				// The loop keeps the last matching index, so one entry is removed per deselection.
				for (int i=0; i<size; i++){
					med = q12.meds.get(i);
					if (id == med._id)
						index = i;
				}
				if (index >= 0)
					q12.meds.remove(index);
			}
			else
			{
				// We add to object the selected item
				med = new Med(id, ctv.getText().toString(), "");
				q12.meds.add(med);
			}
			
		}
		
	};
	
	public AdapterView.OnItemClickListener isEditableListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			Cursor c = (Cursor) adapter.getItemAtPosition(position);
			String name = c.getString(c.getColumnIndex("name"));
			// The dialog gets the row id and the raw stored name; its result arrives in
			// onClickEditMed or onClickDeleteMed.
			DialogFragment dlg = EditMedicamentDialog.getInstance(getString(R.string.add_medikamente), id, name, getString(R.string.edit), getString(R.string.delete));
			dlg.show(getSupportFragmentManager(), "edit_medicament");
		}
	};
	
	public class MedCursorAdapter extends SimpleCursorAdapter{

		public MedCursorAdapter(Context context, int layout, Cursor c){
			// The flag lets the adapter watch the cursor for content changes.
			super(context, layout, c, new String[] {"name"}, new int[] {R.id.tv_item}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}
				
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			super.bindView(view, context, cursor);
			
			// The row layout's root view is expected to carry the tv_item id.
			if (view.getId() == R.id.tv_item){
				String name = cursor.getString(cursor.getColumnIndex("name"));
				
				TextView tv = (TextView) view;
				
				// Splits on a literal pipe. For example, "Foo|2|bar" becomes "Foo, " plus typ_list
				// entry 2 plus ", bar". Names that do not split into exactly three parts are shown
				// as stored.
				String[] med_split = name.split("\\|");
				
				// Stored format: name|type|active ingredient
				if (med_split.length == 3){
					
					String med = med_split[0].trim();
					
					String typ_str = "", active_ingredient = "";
					int typ = 0;

					try {
						// A type that is not a number leaves typ at 0, so the first typ_list entry
						// is shown.
						typ = Integer.parseInt(med_split[1].trim());
					} catch (Exception e) {

					}

					typ_str = MedikamenteActivity.this.getResources().getStringArray(R.array.typ_list)[typ];
					
					active_ingredient = med_split[2];

					name = med + ", " + typ_str + ", " + active_ingredient;

				}
					
				tv.setText(name);
				    		
			}
		}
		
	}

	/*	Dialog Callbacks	*/
	@Override
	public void onClickAdd(String name) {
		// Blank names are ignored, and the list stays as it is.
		if (!name.trim().isEmpty()){
			dbHelper.open();
			
			dbHelper.insertMed(name, true);
			
			dbHelper.close();
			
			// Refreshing with the current search text keeps the user's filter.
			String search = et_search.getText().toString();
			refreshListView(search);
		}
	}
	@Override
	public void onClickCancel() {
	}

	@Override
	public void onClickEditMed(long med_id, String name) {
		
		if (!name.trim().isEmpty()){
			dbHelper.open();
			
			dbHelper.EditMed(med_id, name, true);
			
			dbHelper.close();
			
			String search = et_search.getText().toString();
			refreshListView(search);
		}
	}
	
	@Override
	public void onClickDeleteMed(long med_id) {
		
		dbHelper.open();
		
		boolean deleted = dbHelper.deleteMed(med_id);
		
		dbHelper.close();
		
		// The list is reloaded only when deleteMed reports success.
		if (deleted){
			String search = et_search.getText().toString();
			refreshListView(search);
		}
	}
}
