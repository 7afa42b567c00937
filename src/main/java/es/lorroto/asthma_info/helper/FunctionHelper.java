/*
 * Holds app-wide constants (service URLs, date patterns, preference keys, tint colours) and
 * stateless helpers behind one lazily created shared instance returned by getFunctionHelper. The
 * bitmap helpers copy a drawable's pixels and repaint those close to a fixed grey, and the date
 * helpers reparse strings between the SimpleDateFormat patterns defined here. Most methods turn
 * stored questionnaire answers into text: each asks DbHelper for the answer cursor of one question
 * number and one guid, parses the answer string with a QuestionType class, then fills a
 * string-resource placeholder or appends to a heading, and closes the cursor. The peak flow
 * template also calls getAveragePeakFlow, which walks every questionary, and isEmptyData is the
 * only method here that calls open on the DbHelper.
 */
package es.lorroto.asthma_info.helper;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import es.lorroto.asthma_info.classes.Med;
import es.lorroto.asthma_info.classes.QuestionType1;
import es.lorroto.asthma_info.classes.QuestionType12;
import es.lorroto.asthma_info.classes.QuestionType2;
import es.lorroto.asthma_info.classes.QuestionType3;
import es.lorroto.asthma_info.classes.QuestionType4;
import es.lorroto.asthma_info.ui.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.InputSource;

/**
 * Keeps no per-instance state, so the single shared instance only groups the helpers; every field
 * is static.
 */
public class FunctionHelper {
	
	/** Singleton instance */
	private static FunctionHelper INSTANCE = null;
	
	/** Pollen service URL */
	static public final String SERVICE_URL = "http://api.example/aha/getpollen.php?secureid=YOUR_SECURE_ID";
	
	/** Meteo medium term */
	static public final String URL_MIDDLE = "http://api.example/aha/getmeteo.php?secureid=YOUR_SECURE_ID&when=mediumterm&language=";
	
	/** Meteo tomorrow */
	static public final String URL_TOMORROW = "http://api.example/aha/getmeteo.php?secureid=YOUR_SECURE_ID&when=tomorrow&language=";
	
	/** Meteo today */
	static public final String URL_TODAY = "http://api.example/aha/getmeteo.php?secureid=YOUR_SECURE_ID&when=today&language=";
	
	/** Trainings-URL */
	static public final String TRAINING_URL = "http://api.example/aha/webservices/getschulungen.php?secureid=YOUR_WEBSERVICE_SECURE_ID&lang=";
	
	/** Sponsoren-URL */
	static public final String SPONSORS_URL = "http://api.example/aha/webservices/getsponsoren.php?secureid=YOUR_WEBSERVICE_SECURE_ID&lang=";
	
	/** Phone number */
	static public final String PHONE_NUMBER = "488";

	/** Format date */
	static public final String TIMESFORMATSHORT = "dd.MM.yyyy";
	/**
	 * Output pattern of fromSDateToEDate and fromJDateToSDate: day.month.year followed by 24-hour
	 * hour and minute.
	 */
	static public final String TIMESFORMAT = "dd.MM.yyyy HH:mm";
	
	/** Format time service */
	static public final String TIMESERVICEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Compact pattern with no separators, so parsing relies on each numeric field having its fixed
	 * width.
	 */
	static public final String TIMEJFORMAT = "yyyyMMddHHmm";
	/**
	 * Date-only form of TIMEJFORMAT, used on both sides of the short conversions between it and
	 * TIMESFORMATSHORT.
	 */
	static public final String TIMEJFORMATSHORT = "yyyyMMdd";
	
	/** Keys */
	static public String UPGRADE_MEDLIST_KEY = "upgrade_medlist";
	/**
	 * Unlike the other constants these keys are not final, so any class can reassign them.
	 */
	static public String SELECTABLELIST_KEY = "selectable";
	
	/** Image url meteo */
	static public final String OZON_IMAGE = "http://www.bafu.admin.ch/luft/luftbelastung/aktuell/04393/" +
			"index.html?webgrab_path=aHR0cDovL2JhZnUubWV0ZW90ZXN0LmNoL2lkYi10YWJlbGxlbi9pbWcvbWFwcy9vMy9vM19nZXJtYW4ucG5n&phproxy=1&lang=";
	
	/**
	 * Like OZON_IMAGE, this ends with "lang=", so callers append a language code before loading
	 * it, for example through loadDrawable.
	 */
	static public final String FEINSTAUB_IMAGE = "http://www.bafu.admin.ch/luft/luftbelastung/aktuell/pm10karte/" +
			"index.html?webgrab_path=aHR0cDovL2JhZnUubWV0ZW90ZXN0LmNoL2lkYi10YWJlbGxlbi9pbWcvbWFwcy9wbTEwL3BtMTBfZ2VybWFuLnBuZw%3D%3D&phproxy=1&lang=";
    
	/** Guide pages */
	static public final String[] GUIDE_URL = {
		"praevention.html",
		"asthmaanfall.html",
		"atemerleichterung.html",
		"reiseundasthma.html",
		"schuleundasthma.html",
		"sportundasthma.html",
		"schwangerschaftundasthma.html",
		"asthmatherapie.html",
		"kontaktfragen.html"
	};
	
	/** Test menu pages */
	static public final String[] TEST_MENU = {
		"operation.html",
	};
	
	/** Threshold */
	static final int THRESHOLD = 50;
	
    /**
     * From color
     */
    static final int FROM_COLOR[] = {117, 117, 117};
    
    /**
     * Red color
     */
    public static final int TO_RED_COLOR = Color.argb(255, 255, 0, 0);
    
    /**
     * Green color
     */
    public static final int TO_GREEN_COLOR = Color.argb(255, 0, 255, 0);
    
    /**
     * Blue color
     */
    public static final int TO_BLUE_COLOR = Color.argb(255, 0, 0, 255);
    
    /**
     * Every colour constant is fully opaque (alpha 255), and each can be passed as to_color_res to
     * adjust, which writes the whole ARGB value into matching pixels.
     */
    public static final int TO_YELLOW_COLOR = Color.argb(255, 255, 255, 0);
    
    public static final int TO_ORANGE_COLOR = Color.argb(255, 255, 165, 0);
    
    public static final int TO_VIOLET_COLOR = Color.argb(255, 238, 130, 238);
    
    public static final int TO_GREY_COLOR = Color.argb(255, 180, 180, 180);
	
	/**
	 * Return only instance of functions 
	 * 
	 * @return instance 
	 */
	public static FunctionHelper getFunctionHelper() {
		// Created on the first call; every later call returns that same object.
		if (INSTANCE == null)
			INSTANCE = new FunctionHelper();
		
		return INSTANCE;
	}
	
	/** 
	 * Private constructor; use getFunctionHelper()
	 */
	private FunctionHelper() { }
	
	/**
     * Replace the pixels close to FROM_COLOR with the given color
     */
    public Drawable adjust(Resources res, Drawable d, int to_color_res) {
    	// The cast requires a BitmapDrawable; any other Drawable subclass throws
    	// ClassCastException here.
    	Bitmap b = ((BitmapDrawable)d).getBitmap();
    
    	// Works on a mutable ARGB_8888 copy so setPixel is allowed and the source drawable's
    	// bitmap is left unchanged.
    	Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
    
	// i walks columns (x) and j walks rows (y), so the whole image is visited, with one getPixel
	// call per pixel.
	for (int i = 0; i < bitmap.getWidth(); i++) {
	    for (int j = 0; j < bitmap.getHeight(); j++) {
	        // match compares only red, green and blue, but setPixel writes the full ARGB value, so
	        // a matching pixel takes the alpha of to_color_res (255 for the TO_ constants) even if
	        // it was transparent.
	        if (match(bitmap.getPixel(i, j)))
	            bitmap.setPixel(i, j, to_color_res);
	    }
	}
    
    	// Passing res lets the new drawable scale the bitmap for the screen density.
    	return new BitmapDrawable(res, bitmap);
    }
    
    /**
     * Same recolouring as the Resources overload but returns the raw Bitmap; the two loops must be
     * kept in step if the matching changes.
     */
    public Bitmap adjust(Drawable d, int to_color_res) {
    	Bitmap b = ((BitmapDrawable)d).getBitmap();
    
    	Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
    
	for (int i = 0; i < bitmap.getWidth(); i++) {
	    for (int j = 0; j < bitmap.getHeight(); j++) {
	        if (match(bitmap.getPixel(i, j)))
	            bitmap.setPixel(i, j, to_color_res);
	    }
	}
    
    	return bitmap;
    }
    
    /**
     * Match colors
     * 
     * @return true if the pixel is within THRESHOLD of FROM_COLOR on every channel
     */
    private boolean match(int pixel) {
    	// Each channel must lie strictly within THRESHOLD of 117, which means 68 to 166. A pixel
    	// (160,100,70) matches with differences 43, 17 and 47, while (167,117,117) fails because
    	// its red difference of 50 is not below 50.
    	if (	Math.abs(Color.red(pixel) - FROM_COLOR[0]) < THRESHOLD &&
        	Math.abs(Color.green(pixel) - FROM_COLOR[1]) < THRESHOLD &&
        	Math.abs(Color.blue(pixel) - FROM_COLOR[2]) < THRESHOLD)
    		return true;
    	else
    		return false;
	}
    
    /**
     * Convert String to InputSource
     */
    public InputSource convertString2InputSource(String str) {
    	// Set String
    	ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
    	// No encoding is set on the InputSource, so the parser works out the charset from the
    	// bytes themselves. getBytes encodes with the platform default charset.
    	InputSource is = new InputSource();
    	
    	is.setByteStream(in);
    	
    	return is;
    }
    
    /**
     * Load drawable
     */
    public Drawable loadDrawable(String str) throws IOException {
    	// A malformed address throws MalformedURLException, which is an IOException, so the
    	// declared throws clause covers it.
    	URL url = new URL(str);  
    	
    	// The cast assumes the URL's content handler returns a stream; another content type throws
    	// ClassCastException.
    	InputStream in = (InputStream)url.getContent();
    	Drawable d = Drawable.createFromStream(in, "drawable");
    	in.close();
    		
		return d;
    }
    
    /**
     * From service date (sdate)","yyyy-MM-dd HH:mm:ss" to end date (edate), "dd.MM.yyyy HH:mm"
     */
    public String fromSDateToEDate(String dd) throws ParseException {
    	// Get date simple format
    	SimpleDateFormat dfFrom = new SimpleDateFormat(TIMESERVICEFORMAT);
    	// New formatter instances are made on every call because SimpleDateFormat is not safe to
    	// share between threads. Parse and format both use the device's default time zone, so the
    	// hour is not shifted; seconds in the input are dropped from the output.
    	SimpleDateFormat dfTo = new SimpleDateFormat(TIMESFORMAT);
    	 
    	// parse reads from the start of the string and ignores any text left over. It throws
    	// ParseException only if the beginning does not fit the pattern, and because the formatter
    	// is lenient by default, out-of-range fields such as month 13 roll over instead of
    	// failing.
    	Date d = dfFrom.parse(dd);
    		
    	return dfTo.format(d);
    }
    
    /**
     * From jquery date, "yyyyMMddHHmm", to "dd.MM.yyyy HH:mm"
     */
    public String fromJDateToSDate(String dd) throws ParseException {
    	// Get date simple format
    	SimpleDateFormat dfFrom = new SimpleDateFormat(TIMEJFORMAT);
    	// Reads the compact year-month-day-hour-minute form and writes the same instant as
    	// day.month.year hour:minute.
    	SimpleDateFormat dfTo = new SimpleDateFormat(TIMESFORMAT);
    	 
    	Date d = dfFrom.parse(dd);
    		
    	return dfTo.format(d);
    }
    
    /**
     * From sdate, "dd.MM.yyyy", to (jdate) "yyyyMMdd"
     */
    public String fromSDateToJDate(String dd) throws ParseException {
    	// Get date simple format
    	SimpleDateFormat dfTo = new SimpleDateFormat(TIMEJFORMATSHORT);
    	// Turns a dotted day.month.year string into the compact yearmonthday form; the time of day
    	// is neither read nor written.
    	SimpleDateFormat dfFrom = new SimpleDateFormat(TIMESFORMATSHORT);
    	
    	Date d = dfFrom.parse(dd);
    		
    	return dfTo.format(d);
    }
    
    /**
     * From jquery date, "yyyyMMdd", to "dd.MM.yyyy"
     */
    public String fromJDateToSDateShort(String dd) throws ParseException {
    	// Get date simple format
    	SimpleDateFormat dfFrom = new SimpleDateFormat(TIMEJFORMATSHORT);
    	// Reverse of fromSDateToJDateShort: compact yearmonthday becomes day.month.year.
    	SimpleDateFormat dfTo = new SimpleDateFormat(TIMESFORMATSHORT);
    	 
    	Date d = dfFrom.parse(dd);
    		
    	return dfTo.format(d);
    }
    
    /**
     * From sdate, "dd.MM.yyyy", to (jdate) "yyyyMMdd"
     */
    public String fromSDateToJDateShort(String dd) throws ParseException {
    	// Get date simple format
    	SimpleDateFormat dfTo = new SimpleDateFormat(TIMEJFORMATSHORT);
    	// Dotted day.month.year in, compact yearmonthday out, with the same patterns as
    	// fromSDateToJDate.
    	SimpleDateFormat dfFrom = new SimpleDateFormat(TIMESFORMATSHORT);
    	 
    	Date d = dfFrom.parse(dd);
    		
    	return dfTo.format(d);
    }
    
    
    /**
     * Returns an empty string when the guid has no answer to question 1. getAveragePeakFlow does
     * not use the guid: it always averages the newest questionaries in the database, and it opens
     * its own cursors while this one is still open.
     */
    public String getPeakFlowTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(1, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// average
        	int avg = getAveragePeakFlow(dbHelper);
        	
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType1 question1 = new QuestionType1(answer);
    		
    		// template
    		template = ctx.getResources().getString(R.string.peakflow_template); 
    		// Concatenates the three option fields as text, so options 4, 5 and 0 give "450".
    		String value = String.valueOf(question1.option1)+String.valueOf(question1.option2)+String.valueOf(question1.option3);
    		// String.replace swaps every occurrence, so the placeholder may appear more than once
    		// in the resource.
    		template = template.replace("{peakflow_value}", value);
    		template = template.replace("{peakflow_average}", String.valueOf(avg));
    	}
    	// Closed on both the answered and unanswered paths.
    	cursor.close();
    	
    	return template;
	}
    
    /**
     * Adds up a weight for each answer row of questions 2 to 6 and chooses a result block from the
     * total. Unlike the per-question methods, an empty cursor still yields a filled template,
     * because a total of 0 chooses the below-20 block.
     */
    public String getACTTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(new int[] {2,3,4,5,6} , guid);
    	String template = "";
    	int val = 0;
    	int value = 0;
    	
    	while (cursor.moveToNext()) {
    		// Reads the answer by column position 3 instead of by name, so this depends on the
    		// column order of the query behind fetchAnswersByGuidAndQuestion.
    		QuestionType2 q2 = new QuestionType2(cursor.getString(3));
    		value = q2.GetValue();
    		// calc
    		switch (value) {
	    		// Weights by value: 0→3, 1→2, 2→5, 3→1, 4→3; any other value adds nothing. Values
	    		// 0, 2, 2, 4 and 1 give 3+5+5+3+2 = 18.
	    		case 0:
	    			val+=3;
	    			break;
	    		case 1:
	    			val+=2;
	    			break;
	    		case 2:
	    			val+=5;
	    			break;
	    		case 3:
	    			val+=1;
	    			break;
	    		case 4:
	    			val+=3;
	    			break;
    		}
    	}
    	cursor.close();
    	
    	// template
    	template = ctx.getResources().getString(R.string.act_template);
    	String template_value;
    	// With one row per question, the highest possible total is 25, reached only when every
    	// value is 2. 18 falls below 20, and 20 to 24 takes the middle block.
    	if (val >= 25) {
    		// equal or more than 25
    		template_value = ctx.getResources().getString(R.string.act_25);
    	} else if (val < 20) {
    		// lower than 20
    		template_value = ctx.getResources().getString(R.string.act_less_20);
    	} else {
    		// between 20 and 24
    		template_value = ctx.getResources().getString(R.string.act_20_24);
    	}
    	template = template.replace("{act_result_block}", template_value); 
    	
    	return template;
	}
    
    /**
     * Returns an empty string if question 7 has no answer. The parsed option is used directly as
     * an index into test_q7, so it must be a valid position in that array.
     */
    public String getQuestion7Template(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(7, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question7 = new QuestionType2(answer);
    		
    		// template
    		template = ctx.getResources().getString(R.string.question_7_template); 
    		String[] answers = ctx.getResources().getStringArray(R.array.test_q7);
    		String value = answers[question7.option];
    		template = template.replace("{question_7}", value);
    	}
    	cursor.close();
    	
    	return template;
	}
    
    /**
     * Yields text only when the answer says yes; a "no" answer or a missing answer both return an
     * empty string.
     */
    public String getQuestion8Template(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(8, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType4 question8 = new QuestionType4(answer);
    		
    		// array
    		String[] answers = ctx.getResources().getStringArray(R.array.test_q8);
    		
    		// template
    		if (question8.yes) {
	    		// ja-Block
    			template = ctx.getResources().getString(R.string.question_8_template);
	    		String q_template = ctx.getResources().getString(R.string.question_8_ja);
	    		String value = "";
	    		// Joins the labels of every option flagged 1 with ", ". Flags {1,0,1} give
	    		// "label0, label2", and test_q8 must have at least as many entries as the flag
	    		// array.
	    		for (int i=0; i<question8.option.length; i++) {
	    			if (question8.option[i] == 1) {
	    				if (value.equals(""))
	    					value = answers[i];
	    				else
	    					value += ", "+answers[i];
	    			}
	    		}
	    		// The inner ja block is filled first and then substituted into the outer template,
	    		// which uses the same placeholder name.
	    		q_template = q_template.replace("{question_8}", value);
	    		
	    		template = template.replace("{question_8}", q_template);
    		} 
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion9Template(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(9, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType3 question9 = new QuestionType3(answer);
    		
    		// template
    		template = ctx.getResources().getString(R.string.question_9_template);
    		// Yes inserts the free text typed by the user inside the ja block; otherwise the fixed
    		// nein block is used.
    		if (question9.yes) {
    			// template
	    		String q_template = ctx.getResources().getString(R.string.question_9_ja);
	    		String value = question9.text;
	    		q_template = q_template.replace("{question_9}", value);
	    		
	    		template = template.replace("{question_9}", q_template);
    		} else {
    			String q_template = ctx.getResources().getString(R.string.question_9_nein);
    			template = template.replace("{question_9}", q_template);
    		}
    	}
    	cursor.close();
    	
    	return template;
    }
    
    public String getQuestion10Template(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(10, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType2 question10 = new QuestionType2(answer);
    		
    		// template
    		template = ctx.getResources().getString(R.string.question_10_template);
    		// The option is stored counting from zero and shown counting from one, so option 0
    		// prints "1".
    		String value = String.valueOf(question10.option + 1);
    		template = template.replace("{question_10}", value);
    	}
    	cursor.close();
    	
    	return template;
    }
    
    public String getQuestion11Template(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(11, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType2 question11 = new QuestionType2(answer);
    		
    		// template
    		template = ctx.getResources().getString(R.string.question_11_template);
    		// Option 0 gets its own fixed text, so element 0 of test_q11 is never read on this
    		// path; higher options pick their label from the array.
    		if (question11.option > 0) {
	    		String[] answers = ctx.getResources().getStringArray(R.array.test_q11);
	    		String q_template = ctx.getResources().getString(R.string.question_11_more);
	    		String value = answers[question11.option];
	    		q_template = q_template.replace("{question_11}", value);
	    		
	    		template = template.replace("{question_11}", q_template);
    		} else {
    			String value = ctx.getResources().getString(R.string.question_11_0);
    			template = template.replace("{question_11}", value);
    		}
    	}
    	cursor.close();
    	
    	return template;
    }
    
    public String getQuestion12Template(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(12, guid);
    	String template = "";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType12 question12 = new QuestionType12(answer);
    		
    		// template
    		if (question12.yes) {
    			// ja-Block
    			template = ctx.getResources().getString(R.string.question_12_template);
	    		String list = "";
	    		for (int i=0; i<question12.meds.size(); i++) {
	    			Med m = question12.meds.get(i);
	    			list += m.name+ " "+m.dosis+"<br/>";
	    		}
	    		template = template.replace("{question_12}", list);
    		} 
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getPeakFlowEmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(1, guid);
    	// Starts from the legend, so the result is never empty: without an answer it is the legend
    	// alone, and with one it becomes "legend: 450" for options 4, 5 and 0.
    	String template = ctx.getResources().getString(R.string.peakLegend);
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType1 question1 = new QuestionType1(answer);
    		
    		// value
    		String value = String.valueOf(question1.option1)+String.valueOf(question1.option2)+String.valueOf(question1.option3);
    		template+=": "+value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    /**
     * Uses the same weights as getACTTemplate but reports the raw total after the legend, so both
     * switch blocks must change together.
     */
    public String getACTEmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(new int[] {2,3,4,5,6} , guid);
    	String template = "";
    	int val = 0;
    	int value = 0;
    	
    	while (cursor.moveToNext()) {
    		QuestionType2 q2 = new QuestionType2(cursor.getString(3));
    		value = q2.GetValue();
    		// calc
    		switch (value) {
	    		case 0:
	    			val+=3;
	    			break;
	    		case 1:
	    			val+=2;
	    			break;
	    		case 2:
	    			val+=5;
	    			break;
	    		case 3:
	    			val+=1;
	    			break;
	    		case 4:
	    			val+=3;
	    			break;
    		}
    	}
    	cursor.close();
    	
    	// template
    	template = ctx.getResources().getString(R.string.ACTLegend)+": "+String.valueOf(val);
    	
    	return template;
	}
    
    public String getQuestion1EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(1, guid);
    	// Each email helper starts from the question heading plus an HTML break, so a missing
    	// answer still returns the heading with nothing after it.
    	String template = ctx.getResources().getString(R.string.question_1)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType1 question1 = new QuestionType1(answer);
    		
    		// value
    		String value = String.valueOf(question1.option1)+String.valueOf(question1.option2)+String.valueOf(question1.option3);
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion2EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(2, guid);
    	String template = ctx.getResources().getString(R.string.question_2)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question2 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q2);
    		// The stored option indexes test_q2 directly, with 0 mapping to the first label.
    		String value = answers[question2.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion3EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(3, guid);
    	String template = ctx.getResources().getString(R.string.question_3)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question3 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q3);
    		// The option indexes test_q3 directly and must lie within the array.
    		String value = answers[question3.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion4EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(4, guid);
    	String template = ctx.getResources().getString(R.string.question_4)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question4 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q4);
    		// The option indexes test_q4 directly and must lie within the array.
    		String value = answers[question4.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion5EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(5, guid);
    	String template = ctx.getResources().getString(R.string.question_5)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question5 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q5);
    		// The option indexes test_q5 directly and must lie within the array.
    		String value = answers[question5.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion6EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(6, guid);
    	String template = ctx.getResources().getString(R.string.question_6)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question6 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q6);
    		// The option indexes test_q6 directly and must lie within the array.
    		String value = answers[question6.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion7EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(7, guid);
    	String template = ctx.getResources().getString(R.string.question_7)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType2 question7 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q7);
    		// Same lookup as getQuestion7Template, but the label is appended after the heading
    		// instead of filling a placeholder.
    		String value = answers[question7.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion8EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(8, guid);
    	String template = ctx.getResources().getString(R.string.question_8)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
            String answer =cursor.getString(cursor.getColumnIndex("answer"));
            QuestionType4 question8 = new QuestionType4(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q8);
    		// Unlike getQuestion8Template, a "no" answer appends the localized "no" text. A yes
    		// with no flagged options leaves only the heading.
    		if (question8.yes) {
    			// ja-Block
	    		String value = "";
	    		for (int i=0; i<question8.option.length; i++) {
	    			if (question8.option[i] == 1) {
	    				if (value.equals(""))
	    					value = answers[i];
	    				else
	    					value += ", "+answers[i];
	    			}
	    		}
	    		template += value;
    		} else {
    			// nein
    			template += ctx.getResources().getString(R.string.no);
    		}
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion9EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(9, guid);
    	String template = ctx.getResources().getString(R.string.question_9)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType3 question9 = new QuestionType3(answer);
    		
    		// Yes appends the user's free text as it stands, and anything else appends the "no"
    		// string.
    		if (question9.yes) {
    			// value
	    		String value = question9.text;
	    		template+=value;
    		} else {
    			template += ctx.getResources().getString(R.string.no);
    		}
    	}
    	cursor.close();
    	
    	return template;
    }
    
    /**
     * Reads question 10 like getQuestion10Template and shows option plus one after the legend and
     * ": ". Without an answer, the result ends with ": ".
     */
    public String getLebensqualitaetEmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(10, guid);
    	String template = ctx.getResources().getString(R.string.qualityLegend)+": ";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType2 question10 = new QuestionType2(answer);
    		
    		// value
    		String value = String.valueOf(question10.option + 1);
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion10EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(10, guid);
    	String template = ctx.getResources().getString(R.string.question_10)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType2 question10 = new QuestionType2(answer);
    		
    		// value
    		String value = String.valueOf(question10.option + 1);
    		// Option 0 is shown as "1", matching the one-based scale used by the other question 10
    		// helpers.
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion11EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(11, guid);
    	String template = ctx.getResources().getString(R.string.question_11)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType2 question11 = new QuestionType2(answer);
    		
    		// array
            String[] answers = ctx.getResources().getStringArray(R.array.test_q11);
    		// Unlike getQuestion11Template, option 0 is not special-cased here: it prints element
    		// 0 of test_q11.
    		String value = answers[question11.option];
    		template+=value;
    	}
    	cursor.close();
    	
    	return template;
	}
    
    public String getQuestion12EmailTemplate(Context ctx, String guid, DbHelper dbHelper) {
    	Cursor cursor = dbHelper.fetchAnswersByGuidAndQuestion(12, guid);
    	String template = ctx.getResources().getString(R.string.question_12)+"<br/>";
    	
    	if (cursor.moveToNext()) {
    		// questionary
    		String answer =cursor.getString(cursor.getColumnIndex("answer"));
    		QuestionType12 question12 = new QuestionType12(answer);
    		
    		// Lists each medication as "name dosis" with an HTML break, or appends "no" for a no
    		// answer.
    		if (question12.yes) {
    			// ja-Block
	    		String list = "";
	    		for (int i=0; i<question12.meds.size(); i++) {
	    			Med m = question12.meds.get(i);
	    			list += m.name+ " "+m.dosis+"<br/>";
	    		}
	    		template += list;
    		} else {
    			template += ctx.getResources().getString(R.string.no);
    		}
    	}
    	cursor.close();
    	
    	return template;
	}
    
    /**
     * Averages the question 1 values of up to three newest questionaries that have one. It returns
     * the truncated integer mean, so 400, 420 and 415 sum to 1235 and give 411.
     */
    public int getAveragePeakFlow(DbHelper dbHelper) {
    	Cursor questionaries;
    	Cursor answers;
    	int avg = 0;
    	int counter = 0;
    	
    	questionaries = dbHelper.fetchAllQuestionary();
    	
    	// first (latest questionary): fetchAllQuestionary returns rows newest first
    	if (questionaries.moveToFirst()) {
    		String guid = questionaries.getString(questionaries.getColumnIndex("guid"));
    		answers = dbHelper.fetchAnswersByGuidAndQuestion(1, guid);
    		
    		// questionary
        	if (answers.moveToNext()) {
        		 String answer =answers.getString(answers.getColumnIndex("answer"));
        		 QuestionType1 q = new QuestionType1(answer);
        		 // Sums GetValue of the parsed answer, not the concatenated option text shown in
        		 // the templates.
        		 avg+=q.GetValue();
        		 
        		 counter++;
        	}
        	
        	answers.close();
    	}
    	
       	// other
    	while (	questionaries.moveToNext() && counter < 3) {
    		// The loop walks on from the latest row to older ones. Questionaries without a peak flow
    		// answer are passed over without being counted, so the average uses up to three
    		// answered ones however far back they lie.
    		String guid = questionaries.getString(questionaries.getColumnIndex("guid"));
    		answers = dbHelper.fetchAnswersByGuidAndQuestion(1, guid);
    		
    		// questionary
        	if (answers.moveToNext()) {
        		 String answer =answers.getString(answers.getColumnIndex("answer"));
        		 QuestionType1 q = new QuestionType1(answer);
        		 avg+=q.GetValue();
        		 
        		 counter++;
        	}
        	
        	answers.close();
    	}
    	// The per-questionary answer cursors are closed inside each step, and the outer cursor is
    	// closed here before the division.
    	questionaries.close();
    	
    	// no peakflow answers yet
    	if (counter == 0)
    		return 0;
    	
    	return avg / counter;
    }
    
    /**
     * Calls open on the DbHelper and leaves it open when it returns. Only the first personal row
     * and the first doctor row are read, and the ctx parameter is not used.
     */
    public boolean isEmptyData(Context ctx, DbHelper dbHelper) {
		// Validate user data
		String name = null;
		String lastname = null;
		String dr_name = null;
		String dr_email = null;
		
		dbHelper.open();
		
		Cursor c_personal = dbHelper.fetchPersonalData();
    	if (c_personal.moveToFirst()) {
    		// Retrieve personal data
			name = c_personal.getString(c_personal.getColumnIndex("name"));
			lastname = c_personal.getString(c_personal.getColumnIndex("lastname"));
    	}
    	c_personal.close();
    	
    	Cursor c_doctor = dbHelper.fetchDrData();
    	if (c_doctor.moveToFirst()) {
    		// Retrieve doctor data
			dr_name = c_doctor.getString(c_doctor.getColumnIndex("name"));
			dr_email = c_doctor.getString(c_doctor.getColumnIndex("email"));
    	}
    	c_doctor.close();
    	
    	// True if any of the four values is missing, which includes the case where either table
    	// has no row, because the variables then stay null.
    	return isNullOrEmpty(name) || isNullOrEmpty(lastname) || isNullOrEmpty(dr_name) || isNullOrEmpty(dr_email);
    }
    
    public boolean isNullOrEmpty(String data) {
    	// Trims first, so a value made only of spaces counts as empty: "  " returns true and " a "
    	// returns false.
    	return (data == null || data.trim().isEmpty());
    }
}
