/*
 * Runs a twelve-question test inside one activity, plus a final summary page. Each initQuestionN
 * method shows one ViewFlipper page, fills its widgets from entry N-1 of questions.questions, sets
 * currentQuestion and installs a new OnNextBackListener. The action bar back and next items and
 * the hardware back key all go through that listener. Its handlers copy the widget state back into
 * the question object and then call the neighbouring initQuestion method, so answers survive
 * moving in either direction. Leaving question 12 forward saves the questions and opens the
 * confirm page, which fills an HTML journal template from the database. Edits to the dose of a
 * question-12 med come back through onClickOK.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.classes.Med;
import es.lorroto.asthma_info.classes.QuestionType1;
import es.lorroto.asthma_info.classes.QuestionType12;
import es.lorroto.asthma_info.classes.QuestionType2;
import es.lorroto.asthma_info.classes.QuestionType3;
import es.lorroto.asthma_info.classes.QuestionType4;
import es.lorroto.asthma_info.classes.Questions;
import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.DialogHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

public class QuestionsActivity extends FragmentActivity implements DosisDialog.OnDosisListener 
{
	/**
	 * Child indexes for vf_questions.setDisplayedChild, so they must follow the order of the
	 * flipper's children. Questions 2 to 7, 10 and 11 all reuse the QUESTION_TYPE_2 page.
	 */
	private static final int QUESTION_TYPE_1 = 0;
	private static final int QUESTION_TYPE_2 = 1;
	private static final int QUESTION_TYPE_3 = 2;
	private static final int QUESTION_TYPE_4 = 3;
	private static final int QUESTION_TYPE_12 = 4;
	private static final int QUESTION_CONFIRM = 5;
	
	/**
	 * Used only as the text after the slash in the "n/12" counter; navigation is bounded by the
	 * initQuestion chain, not by this value.
	 */
	private static final String TOTAL_QUESTIONS = "12";
	
	TextView tv_question;
	TextView tv_answers;
	TextView tv_question_number;
	Spinner sp_1;
	Spinner sp_2;
	Spinner sp_3;
	Spinner sp_single;
	RadioButton r_1;
	RadioButton r_2;
	LinearLayout ll_which;
	Spinner sp_which;
	EditText et_other;
	RadioButton r_12_1;
	RadioButton r_12_2;
	LinearLayout ll_add_medikamente;
	Button btn_add_medikamente;
	ListView lv_meds;
	Button btn_new_test;
	LinearLayout ll_4option;
	RadioButton r_41;
	RadioButton r_42;
	LinearLayout ll_4which;
	EditText et_4other;
	ViewFlipper vf_questions;
	
	/**
	 * 1 to 12 while a question page is shown and 13 on the confirm page; onPrepareOptionsMenu and
	 * onBackPressed branch on it.
	 */
	int currentQuestion;
	/**
	 * Answer model: questions.questions holds one object per question at index number minus one.
	 * Each page casts its entry to the type its widgets edit, for example index 7 to
	 * QuestionType4.
	 */
	Questions questions;
	/**
	 * Replaced by initListMeds; the list click listener and onClickOK read it at the time of the
	 * event, so they always use the latest adapter.
	 */
	MedsListAdapter mla;
	FunctionHelper functionHelper;
	DialogHelper dialogHelper;
	DbHelper dbHelper;
	private View other_title_tv;
	/**
	 * Swapped by each initQuestion method, so it always holds the save-and-move handlers of the
	 * page on screen. It is null only until initQuestion1 runs in onCreate.
	 */
	OnNextBackListener onNextBackListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Order matters: the widget lookups need setContentView, initListeners needs lv_meds, and
	    // initQuestion1 needs both the widgets and initialised answers.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.questions_activity);

	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    functionHelper = FunctionHelper.getFunctionHelper();
	    dialogHelper=DialogHelper.getDialogHelper();
	    dbHelper = new DbHelper(this);
	    
	    questions = Questions.getQuestions();
	    
	    initControls();
	    initListeners();
	    
	    // Runs before initQuestion1 so page 1 reads a freshly initialised answer set, the same
	    // order the new-test button uses.
	    questions.initQuestions();
	    
	    initQuestion1();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) // Menu Principal
	{
		getMenuInflater().inflate(R.menu.main,menu);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem itemBack=menu.findItem(R.id.action_back);
		MenuItem itemNext=menu.findItem(R.id.action_next);
		
		// Case 1 and default give the same result; only the confirm page (13) hides Next, whose
		// handler there does nothing.
		switch (currentQuestion)
		{
		case 1:
			itemBack.setVisible(true);
			itemNext.setVisible(true);
			break;
		case 13: // the last question cannot go next!
			itemBack.setVisible(true);
			itemNext.setVisible(false);
			break;
		default:
			itemBack.setVisible(true);
			itemNext.setVisible(true);
			break;
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result=true;
		
    	// There is no early return, so home also falls to the final else and reaches
    	// super.onOptionsItemSelected after finish().
    	if (item.getItemId() == android.R.id.home)
 	    {
 	        finish();
 	    }

    	if (item.getItemId()==R.id.action_back)
	    {
    		// Back goes through the page's handler, which stores the current answer before showing
    		// the previous page. onBackPressed is the fallback when no page is set up.
    		if (onNextBackListener!=null)
    			onNextBackListener.onClickBack();
    		else
    			onBackPressed();
	    }
    	else if (item.getItemId()==R.id.action_next)
	    {
    		// With no listener, Next is consumed and nothing happens.
    		if (onNextBackListener!=null)
    			onNextBackListener.onClickNext();    		
	    } 
    	else
    		result=super.onOptionsItemSelected(item);
    	
	    return result;
	}
	
	@Override
 	public void onResume()
	{
		// onResume also runs right after onCreate and when returning from MedikamenteActivity
		// opened on question 12. Rebuilding the adapter makes lv_meds show question 12's meds list
		// as it is now.
		super.onResume();
		initListMeds();
	}

	/**
	 * Only caches view references and sets the title; it must run after setContentView, or
	 * findViewById returns null.
	 */
	public void initControls()
	{
		getActionBar().setTitle(R.string.title_test);
		tv_question=(TextView) findViewById(R.id.tv_question);
		tv_answers=(TextView) findViewById(R.id.tv_answers);
		tv_question_number=(TextView) findViewById(R.id.tv_question_number);
		vf_questions=(ViewFlipper) findViewById(R.id.vf_questions);
		sp_1 = (Spinner) findViewById(R.id.sp_1);
		sp_2 = (Spinner) findViewById(R.id.sp_2);
		sp_3 = (Spinner) findViewById(R.id.sp_3);
		sp_single = (Spinner) findViewById(R.id.sp_single);		
		r_1 = (RadioButton) findViewById(R.id.r_1);
		r_2 = (RadioButton) findViewById(R.id.r_2);
		ll_which=(LinearLayout) findViewById(R.id.ll_which);
		et_other = (EditText) findViewById(R.id.et_other);
		sp_which=(Spinner) findViewById(R.id.sp_which);
		
		r_12_1=(RadioButton) findViewById(R.id.r_12_1);
		r_12_2=(RadioButton) findViewById(R.id.r_12_2);
		ll_add_medikamente=(LinearLayout) findViewById(R.id.ll_add_medikamente);
		btn_add_medikamente=(Button) findViewById(R.id.btn_add_medikamente);
		lv_meds=(ListView) findViewById(R.id.lv_meds);
		btn_new_test=(Button) findViewById(R.id.btn_new_test);
		
		ll_4option=(LinearLayout) findViewById(R.id.ll_4option);
		r_41 = (RadioButton) findViewById(R.id.r_41);
		r_42 = (RadioButton) findViewById(R.id.r_42);
		ll_4which=(LinearLayout) findViewById(R.id.ll_4which);
		et_4other=(EditText) findViewById(R.id.et_4other);
		other_title_tv = findViewById(R.id.other_title_tv);
	}

	/**
	 * A tap on a med of question 12 asks for its dose, which onClickOK stores.
	 */
	public void initListeners()
	{
		// The position given to DosisDialog is the same index onClickOK later passes to
		// mla.getItem, so it must still match the meds list when the dialog answers.
		lv_meds.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DosisDialog.getInstance(mla.getMedName(position), position, mla.getMedDosis(position),
						getString(R.string.ok), getString(R.string.cancel)).show(getSupportFragmentManager(), "dosis");
			}
		});
	}
	
	/**
	 * Installs a new adapter on every call, which drops the spinner's current selection, so
	 * callers set the selection afterwards.
	 */
	public void initSpinner(String [] options,Spinner sp)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(R.layout.spinner_simple_item);
        sp.setAdapter(adapter);
	}
	
	

	public void initQuestion1()
	{
		QuestionType1 q1;
		String [] answers;
		
		// option1 to option3 are positions in the test_q1 array, one per spinner, and all three
		// spinners share the same answer list.
		q1=(QuestionType1) questions.questions.get(0);
		vf_questions.setDisplayedChild(QUESTION_TYPE_1);
		tv_question_number.setText("1"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_1);
		
		answers=getResources().getStringArray(R.array.test_q1);
		
		int pos=q1.option1;
		initSpinner(answers,sp_1);
		// Passing false applies the stored position without animation. It has to come after
		// initSpinner, because the new adapter resets the selection.
		sp_1.setSelection(pos,false);
		
		pos=q1.option2;
		initSpinner(answers,sp_2);
		sp_2.setSelection(pos,false);
		
		pos=q1.option3;
		initSpinner(answers,sp_3);
		sp_3.setSelection(pos,false);
		
		currentQuestion=1;
		
		// Back on page 1 leaves the activity through onBackPressed without storing the three
		// spinner positions; only Next saves them.
		onNextBackListener=new OnNextBackListener()
		{

			@Override
			public void onClickNext() {
				QuestionType1 q1=(QuestionType1) questions.questions.get(0);;
				q1.option1=sp_1.getSelectedItemPosition();
				q1.option2=sp_2.getSelectedItemPosition();
				q1.option3=sp_3.getSelectedItemPosition();
				initQuestion2();
			}

			@Override
			public void onClickBack() {
				onBackPressed();
			}
		};
		
		// Makes the system call onPrepareOptionsMenu again, so the back and next items match the
		// new currentQuestion.
		invalidateOptionsMenu();
	}
	
	/**
	 * First page of the single-spinner pattern shared by questions 2 to 7, 10 and 11. Only the
	 * question string, answer array and list index differ.
	 */
	public void initQuestion2()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("2"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_2);

		answers=getResources().getStringArray(R.array.test_q2);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(1);
		// sp_single was just given this question's array, so the stored option is an index into
		// test_q2, not into the previous page's list.
		sp_single.setSelection(q.option,false);
		
		currentQuestion=2;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(1);
				// Must be stored before moving on, because the next page replaces sp_single's
				// adapter and the position would be lost.
				q.option=sp_single.getSelectedItemPosition();
				initQuestion3();
			}

			@Override
			public void onClickBack() {
				// Back also stores the position, so coming forward again restores this answer.
				QuestionType2 q=(QuestionType2) questions.questions.get(1);
				q.option=sp_single.getSelectedItemPosition();

				initQuestion1();
			}
		};
		
		invalidateOptionsMenu();
	}

	/**
	 * Same single-spinner page as question 2, bound to list index 2 and test_q3.
	 */
	public void initQuestion3()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("3"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_3);
		answers=getResources().getStringArray(R.array.test_q3);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(2);
		sp_single.setSelection(q.option,false);
		
		currentQuestion=3;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(2);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion4();
			}

			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(2);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion2();
			}
			
		};
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Single-spinner page at list index 3 with test_q4; its handlers lead to 5 and 3.
	 */
	public void initQuestion4()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("4"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_4);
		answers=getResources().getStringArray(R.array.test_q4);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(3);
		sp_single.setSelection(q.option,false);
	
		currentQuestion=4;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(3);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion5();
			}

			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(3);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion3();
			}
			
		};

		invalidateOptionsMenu();
	}

	/**
	 * Single-spinner page at list index 4 with test_q5.
	 */
	public void initQuestion5()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("5"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_5);
		answers=getResources().getStringArray(R.array.test_q5);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(4);
		sp_single.setSelection(q.option,false);
		
		currentQuestion=5;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(4);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion6();
			}
			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(4);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion4();
			}
		};

		invalidateOptionsMenu();
	}
	
	/**
	 * Single-spinner page at list index 5 with test_q6.
	 */
	public void initQuestion6()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("6"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_6);
		answers=getResources().getStringArray(R.array.test_q6);
		initSpinner(answers,sp_single);
		QuestionType2 q=(QuestionType2) questions.questions.get(5);
		sp_single.setSelection(q.option,false);
		
		currentQuestion=6;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(5);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion7();
			}
			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(5);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion5();
			}
		};

		invalidateOptionsMenu();
	}

	/**
	 * Single-spinner page at list index 6 with test_q7; Next leads to the checkbox page of
	 * question 8.
	 */
	public void initQuestion7()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("7"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_7);
		answers=getResources().getStringArray(R.array.test_q7);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(6);
		sp_single.setSelection(q.option,false);
		
		currentQuestion=7;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(6);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion8();
			}
			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(6);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion6();
			}
		};

		invalidateOptionsMenu();
	}

	/**
	 * Question 8 has a no/yes pair and a section revealed on yes. That section holds one checkbox
	 * per test_q8 entry and a free-text field shown when the last box is ticked.
	 */
	public void initQuestion8()
	{
		QuestionType4 q=(QuestionType4) questions.questions.get(7);
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_4);
		tv_question_number.setText("8"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_8);

		r_41.setText(R.string.no);
		r_42.setText(R.string.yes);
		// Both radios are set from q.yes, so exactly one starts checked. r_41 means no and r_42
		// means yes.
		r_41.setChecked(!q.yes);
		r_42.setChecked(q.yes);
		
		// These click listeners only toggle the section's visibility; the yes/no answer is read
		// from r_42 when the page is left.
		r_41.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ll_4which.setVisibility(View.GONE);				
			}
		});

		r_42.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ll_4which.setVisibility(View.VISIBLE);
			}
		});
		
		
		et_4other.setText(q.text);
		
		if (q.yes)
			ll_4which.setVisibility(View.VISIBLE);
		else
			ll_4which.setVisibility(View.GONE);
			
		answers = getResources().getStringArray(R.array.test_q8);
		
		// Clearing first keeps revisits from adding duplicates. After the loop, child i is the
		// checkbox for answers[i], which both handlers rely on.
		ll_4option.removeAllViews();
		for (int i=0;i<answers.length;i++)
		{
			String l_option=answers[i];
			CheckBox chk=new CheckBox(this);
			chk.setText(l_option);
			chk.setTextColor(0xFF000000);
			
			// When q.option is null the boxes keep CheckBox's default unchecked state. Otherwise
			// q.option[i] == 1 ticks box i.
			if (q.option!=null)
			{
				if (q.option[i]==1)
					chk.setChecked(true);
				else
					chk.setChecked(false);
			}
			
			//add a listener to last option
			if(i == answers.length - 1)
			{
				// Attached after the setChecked above, so restoring a stored tick does not fire
				// it. et_4other and its title change visibility only when the user toggles the
				// last box.
				chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							et_4other.setVisibility(View.VISIBLE);
							other_title_tv.setVisibility(View.VISIBLE);
						}
						else{
							et_4other.setVisibility(View.GONE);
							other_title_tv.setVisibility(View.GONE);
						}
						
					}
				});
			}
			ll_4option.addView(chk);
		}
		
		currentQuestion=8;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType4 q=(QuestionType4) questions.questions.get(7);
				
				String [] answers=getResources().getStringArray(R.array.test_q8);
				// One entry per answer, in child order. Example: with four options and the first
				// and last boxes ticked, data becomes {1, 0, 0, 1}.
				int [] data=new int[answers.length];
				
				for (int i=0;i<ll_4option.getChildCount();i++)
				{
					CheckBox chk=(CheckBox) ll_4option.getChildAt(i);
					
					if (chk.isChecked())
						data[i]=1;
					else
						data[i]=0;
				}
				q.option=data;
				
				// yes and text are stored even when the answer is no, so the typed text is still
				// there if yes is picked later.
				q.yes=r_42.isChecked();
				q.text=et_4other.getText().toString();
				
				
				initQuestion9();
			}

			@Override
			public void onClickBack() {
				// Back stores exactly what Next stores, so the page restores the same way from
				// either direction.
				QuestionType4 q=(QuestionType4) questions.questions.get(7);
				
				String [] answers=getResources().getStringArray(R.array.test_q8);
				int [] data=new int[answers.length];
				
				for (int i=0;i<ll_4option.getChildCount();i++)
				{
					CheckBox chk=(CheckBox) ll_4option.getChildAt(i);
					
					if (chk.isChecked())
						data[i]=1;
					else
						data[i]=0;
				}
				q.option=data;
				
				q.yes=r_42.isChecked();
				q.text=et_4other.getText().toString();
				
				initQuestion7();
			}
		};

		invalidateOptionsMenu();
	}
	
	public void initQuestion9()
	{
		// Question 9 uses the QuestionType3 page: a no/yes pair plus ll_which, which for this
		// question shows only the text field.
		QuestionType3 q=(QuestionType3) questions.questions.get(8);
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_3);
		tv_question_number.setText("9"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_9);

		r_1.setText(R.string.no);
		r_2.setText(R.string.yes);
		r_1.setChecked(!q.yes);
		r_2.setChecked(q.yes);

		// sp_which sits inside ll_which but this question does not use it, so it stays hidden even
		// when yes reveals the section.
		sp_which.setVisibility(View.GONE);
		
		et_other.setText(q.text);

		if (!q.yes)
			ll_which.setVisibility(View.GONE);
		else
		{
			ll_which.setVisibility(View.VISIBLE);
			et_other.setVisibility(View.VISIBLE);
		}

		r_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ll_which.setVisibility(View.GONE);
			}
		});
		
		r_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ll_which.setVisibility(View.VISIBLE);
				et_other.setVisibility(View.VISIBLE);
			}
		});
		
		currentQuestion=9;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType3 q=(QuestionType3) questions.questions.get(8);
				// yes is true whenever r_1 (no) is unchecked. The text is stored whatever the
				// answer.
				q.yes=!r_1.isChecked();
				q.text=et_other.getText().toString();

				initQuestion10();
			}
			@Override
			public void onClickBack() {
				QuestionType3 q=(QuestionType3) questions.questions.get(8);
				q.yes=!r_1.isChecked();
				q.text=et_other.getText().toString();

				initQuestion8();
			}
		};
		
		invalidateOptionsMenu();
	}

	/**
	 * Single-spinner page at list index 9 with test_q10; Back returns to the question-9 page.
	 */
	public void initQuestion10()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("10"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_10);
		answers=getResources().getStringArray(R.array.test_q10);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(9);
		sp_single.setSelection(q.option,false);
		
		currentQuestion=10;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(9);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion11();
			}
			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(9);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion9();
			}
		};
		
		invalidateOptionsMenu();
	}

	/**
	 * Single-spinner page at list index 10 with test_q11; Next opens question 12.
	 */
	public void initQuestion11()
	{
		String [] answers;
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_2);
		tv_question_number.setText("11"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_11);
		answers=getResources().getStringArray(R.array.test_q11);
		initSpinner(answers,sp_single);
		
		QuestionType2 q=(QuestionType2) questions.questions.get(10);
		sp_single.setSelection(q.option,false);
		
		currentQuestion=11;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType2 q=(QuestionType2) questions.questions.get(10);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion12();
			}
			@Override
			public void onClickBack() {
				QuestionType2 q=(QuestionType2) questions.questions.get(10);
				q.option=sp_single.getSelectedItemPosition();
				initQuestion10();
			}
		};
		
		invalidateOptionsMenu();
	}

	/**
	 * Question 12 has a no/yes pair and, on yes, a list of meds with a button that opens
	 * MedikamenteActivity to add more.
	 */
	public void initQuestion12()
	{
		QuestionType12 q=(QuestionType12) questions.questions.get(11);
		
		vf_questions.setDisplayedChild(QUESTION_TYPE_12);
		tv_question_number.setVisibility(View.VISIBLE);
		tv_question.setVisibility(View.VISIBLE);
		
		tv_question_number.setText("12"+"/"+TOTAL_QUESTIONS);
		tv_question.setText(R.string.question_12);
		r_12_1.setText(R.string.no);
		r_12_2.setText(R.string.yes);
		r_12_1.setChecked(!q.yes);
		r_12_2.setChecked(q.yes);
		
		if (q.yes)
			ll_add_medikamente.setVisibility(View.VISIBLE);
		else
			ll_add_medikamente.setVisibility(View.GONE);

		// Rebuilds the adapter around question 12's object. onResume repeats this after the
		// started activity returns.
		initListMeds();

		r_12_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ll_add_medikamente.setVisibility(View.GONE);
			}
		});
		
		r_12_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ll_add_medikamente.setVisibility(View.VISIBLE);
			}
		});
		
		btn_add_medikamente.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intentMedikamente=new Intent(getApplicationContext(),MedikamenteActivity.class);
				intentMedikamente.putExtra(FunctionHelper.SELECTABLELIST_KEY,true);
				// After that activity finishes, onResume rebuilds the meds list for this page.
				startActivity(intentMedikamente);
			}
		});
		
		currentQuestion=12;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
				QuestionType12 q=(QuestionType12) questions.questions.get(11);
				
				q.yes=!r_12_1.isChecked();
				// Save runs before initQuestionConfirm, whose showJournal builds the summary from
				// DbHelper queries keyed by questions.getGuid().
				questions.Save(getApplicationContext());
				
				initQuestionConfirm();
			}
			@Override
			public void onClickBack() {
				QuestionType12 q=(QuestionType12) questions.questions.get(11);
				
				// Back stores the yes/no choice but does not call Save; only Next does.
				q.yes=!r_12_1.isChecked();
				
				initQuestion11();
			}
		};
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Final page: it clears the header texts, renders the journal, and wires the button that
	 * starts a new test from page 1.
	 */
	public void initQuestionConfirm()
	{
		vf_questions.setDisplayedChild(QUESTION_CONFIRM);
		
		tv_question_number.setText("");
		tv_question.setText("");
		
		showJournal();
	
		btn_new_test.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Same order as onCreate: reset the answers, then show page 1, which reads them.
				questions.initQuestions();
				initQuestion1();
			}
		});

		// 13 makes onPrepareOptionsMenu hide Next, matching the empty onClickNext below.
		currentQuestion=13;
		
		onNextBackListener=new OnNextBackListener()
		{
			@Override
			public void onClickNext() {
			}
			@Override
			public void onClickBack() {
				// Going back reopens question 12, and moving forward from there calls Save again.
				initQuestion12();
			}
		};

		invalidateOptionsMenu();
	}
	
	/**
	 * Builds the summary by loading the journal template, replacing each {placeholder} with a
	 * fragment from FunctionHelper, and rendering the result as HTML. It uses its own DbHelper,
	 * opened here and closed in finally. If any step throws, the trace is printed and tv_answers
	 * keeps its previous text, since setText is the last step.
	 */
	protected void showJournal()
	{
		DbHelper dbHelper=new DbHelper(this);
		dbHelper.open();
		
		try
		{
			// Cargamos la plantilla y la rellanmos con los datos
			String guid=questions.getGuid();

			String source=getResources().getString(R.string.journal_template);
			
			// Sustituimos los datos del Peak-flow
			String pf_template=functionHelper.getPeakFlowTemplate(QuestionsActivity.this, guid, dbHelper);
			// String.replace swaps every occurrence of the placeholder; if the template lacks it,
			// the string is unchanged.
			source = source.replace("{peakflow_template}", pf_template);

			// Sustituimos los datos del A.C.T.
			String act_template=functionHelper.getACTTemplate(QuestionsActivity.this, guid, dbHelper);
			source = source.replace("{act_template}", act_template);

			// Sustituimos los datos de la pregunta 7
			String q7_template=functionHelper.getQuestion7Template(this, guid, dbHelper);
			source = source.replace("{question_7_template}", q7_template);
						
			// Sustituimos los datos de la pregunta 8
			String q8_template=functionHelper.getQuestion8Template(this, guid, dbHelper);
			source = source.replace("{question_8_template}", q8_template);
									
			// Sustituimos los datos de la pregunta 9
			String q9_template=functionHelper.getQuestion9Template(this, guid, dbHelper);
			source = source.replace("{question_9_template}", q9_template);
								
			// Sustituimos los datos de la pregunta 10
			String q10_template=functionHelper.getQuestion10Template(this, guid, dbHelper);
			source = source.replace("{question_10_template}", q10_template);
														
			// Sustituimos los datos de la pregunta 11
			String q11_template=functionHelper.getQuestion11Template(this, guid, dbHelper);
			source = source.replace("{question_11_template}", q11_template);
																
			// Sustituimos los datos de la pregunta 12
			String q12_template=functionHelper.getQuestion12Template(this, guid, dbHelper);
			source = source.replace("{question_12_template}", q12_template);
																				
			// Sustituimos la fecha del cuestionario
			 Cursor c=dbHelper.fetchQuestionaryByGuid(guid);
			 // Only the first row is used. With no row, {test_date} stays in the output literally.
			 if (c.moveToNext())
			 {
				 String date=c.getString(c.getColumnIndex("date"));
				 date=functionHelper.fromJDateToSDate(date);
				 
				 source = source.replace("{test_date}", date);
			 }
			 c.close();
			
			// Html.fromHtml turns the filled template into styled text that the TextView can show.
			Spanned html=Html.fromHtml(source);
			tv_answers.setText(html);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on both success and failure, so the connection opened above is always closed.
			dbHelper.close();
		}
	}

	
	/**
	 * The adapter holds question 12's object rather than a copy of its list, so it reads meds at
	 * draw time. A new adapter is made on each call.
	 */
	public void initListMeds()
	{
		QuestionType12 qt12=(QuestionType12)questions.get(11);
		
		mla=new MedsListAdapter(qt12);
		lv_meds.setAdapter(mla);
	}

	/**
	 * Read-only view over question12.meds with a tappable name per row; rows are built fresh each
	 * time and never recycled.
	 */
	private class MedsListAdapter extends BaseAdapter
	{
		 QuestionType12 question12;

		 public MedsListAdapter(QuestionType12 question12)
		 {
		    this.question12=question12;
		 }
		
		 @Override
		 public int getCount() 
		 {
			 // The count follows meds as it is now; onClickOK calls notifyDataSetChanged after
			 // changing an entry.
			 return question12.meds.size();
		 }

		 @Override
		 public Object getItem(int index) 
		 {
			 return question12.meds.get(index);			
		 }
		
		 public String getMedName(int index) 
		 {
			 String name=null;
			
			 // Out-of-range indexes give null instead of throwing; getView relies on this to skip
			 // the name.
			 if (index>=0 && index<getCount())
			 {
				 Med med=(Med)getItem(index);
				 name=med.name;
			 }
			
			 return name;
		 }
		
		 public String getMedDosis(int index) 
		 {
			 String dosis=null;
			
			 // Same bounds check as getMedName; the result is what DosisDialog shows as the
			 // current dose.
			 if (index>=0 && index<getCount())
			 {
				 Med med=(Med)getItem(index);
				 dosis=med.dosis;
			 }
			
			 return dosis;
		 }
		
		 @Override
		 public long getItemId(int id)
		 {
		    // Every row reports id 0; the click listener and onClickOK work by position only.
		    return 0;
		 }

		 @Override
		 public View getView(final int position, View view, ViewGroup parent) 
		 {
		 	// convertView is ignored, so each call builds new views.
		 	LinearLayout ll_main=new LinearLayout(QuestionsActivity.this);
		 	ll_main.setOrientation(LinearLayout.VERTICAL);
		 	ll_main.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		 	
		 	TextView tv_med_name=new TextView(QuestionsActivity.this);
		 	tv_med_name.setTextSize(20);
		 	tv_med_name.setTypeface(null,Typeface.BOLD);
		 	tv_med_name.setTextColor(Color.BLACK);
			 
		 	String name=getMedName(position);
		 	// A null name leaves the text empty and without padding.
		 	if (name!=null)
		 	{
		 		tv_med_name.setText(name);

				 tv_med_name.setPadding(20,20,20,20);
		 	}
		 		
			// ll_sub is added empty under the name and gets no children here.
			LinearLayout ll_sub=new LinearLayout(QuestionsActivity.this);
			LinearLayout.LayoutParams ll_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_sub.setLayoutParams(ll_params);
			ll_sub.setOrientation(LinearLayout.VERTICAL);
			
			ll_main.addView(tv_med_name);
			ll_main.addView(ll_sub);
		
		 	return ll_main;		 
		 }
	}
	
	
	@Override
	public void onClickOK(int pos, String dosis) 
	{
		if (mla!=null)
		{
			// pos comes from the DosisDialog opened in initListeners. getItem does no bounds
			// check, so pos must be valid for the current meds list. The Med is changed in place,
			// so the dose is kept in question 12's object, and notifyDataSetChanged redraws the
			// list.
			Med med=(Med) mla.getItem(pos);
			med.dosis=dosis;
			mla.notifyDataSetChanged();
		}
	}

	/**
	 * Cancel leaves the med's dose as it was.
	 */
	@Override
	public void onClickCancel() {
	}

	/**
	 * Shows a YesNoDialog with the personal-data text when FunctionHelper.isEmptyData reports
	 * true; otherwise it does nothing.
	 */
	public void sendData()
	{
		if (FunctionHelper.getFunctionHelper().isEmptyData(this,dbHelper))
			YesNoDialog.getInstance(null,getString(R.string.personal_data_dlg_text),getString(R.string.ok),getString(R.string.cancel)).show(getSupportFragmentManager(),"ask");
	}
	
	@Override
	public void onBackPressed()
	{
		// Only page 1 leaves the activity. Every other page, the confirm page included, goes to
		// its previous page through the current handler, which stores the answer first.
		if (currentQuestion==1)
			super.onBackPressed();
		else
			{
			if (onNextBackListener!=null)
    			onNextBackListener.onClickBack();
    		else
    			super.onBackPressed();			
			}
	}
	
	/**
	 * Each page sets one of these. onClickNext stores the page's answer and shows the next page;
	 * onClickBack stores it where the page does so and shows the previous one.
	 */
	public interface OnNextBackListener
	{
		void onClickNext();
		void onClickBack();
	}
}
