/*
 * Wraps the app's SQLite database of questionnaires, answers, medications, and personal and doctor
 * settings. open creates the SQLiteOpenHelper and the writable database that every insert, update,
 * delete and fetch uses, so open must be called before any of them, and close ends the session.
 * Questionnaires and their answers share a guid, which deleteQuestionary and the answer fetches
 * use to link them. Fetches return open cursors whose column order follows their projection
 * arrays, and callers read columns by index.
 */
package es.lorroto.asthma_info.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper 
{
	/**
	 * These column names serve both as ContentValues keys and as query projection entries.
	 */
	public static final String KEY_ID = "_id";
    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME = "name";
    public static final String KEY_LASTNAME = "lastname";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_DATE = "date";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_ANSWER = "answer";
    public static final String KEY_MORNING = "morning";
    public static final String KEY_MIDDAY = "midday";
    public static final String KEY_EVENING = "evening";
    public static final String KEY_CUSTOM = "custom";

    public static final String KEY_TYPE = "type";


    
    private static final String DATABASE_NAME = "asthma";
    private static final String TABLENAME_QUESTIONARY = "questionary";
    private static final String TABLENAME_ANSWERS = "answers";
    private static final String TABLENAME_MEDS = "meds";
    private static final String TABLENAME_PERSONAL_SETTINGS = "personal_settings";
    private static final String TABLENAME_DR_SETTINGS = "dr_settings";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; new databases run
     * only onCreate.
     */
    private static final int DATABASE_VERSION = 2;
    
    /**
     * Needed only for databases created at version 1; TABLE_PERSONAL_SETTINGS_CREATE already
     * includes the email column for new installs.
     */
    private static final String ALTER_TABLE_ADD_PERSONAL_EMAIL = "alter table " + TABLENAME_PERSONAL_SETTINGS + " ADD COLUMN " + KEY_EMAIL + " text;";
    
    /**
     * The date column holds the text passed to insertQuestionary, so the sorting and equality
     * tests in the fetches below compare that text.
     */
    private static final String TABLE_QUESTIONARY_CREATE =
            "create table " + TABLENAME_QUESTIONARY + " (_id integer primary key autoincrement, "
                    + "guid text not null, date date not null);";
    
    private static final String TABLE_QUESTIONARY_DROP ="DROP TABLE IF EXISTS " + TABLENAME_QUESTIONARY + ";"; 
    
    /**
     * Answers are linked to a questionnaire only by the guid text, with no foreign key, so
     * deleteQuestionary removes them itself.
     */
    private static final String TABLE_ANSWERS_CREATE =
            "create table " + TABLENAME_ANSWERS + " (_id integer primary key autoincrement, "
                    + "guid text not null, question int not null,answer text not null);";
    
    private static final String TABLE_ANSWERS_DROP ="DROP TABLE IF EXISTS " + TABLENAME_ANSWERS + ";"; 

    private static final String TABLE_MEDS_CREATE =
            "create table " + TABLENAME_MEDS + " (_id integer primary key autoincrement, "
                    + "name text not null,custom boolean not null);";
    
    private static final String TABLE_MEDS_DROP ="DROP TABLE IF EXISTS " + TABLENAME_MEDS + ";"; 

    private static final String TABLE_PERSONAL_SETTINGS_CREATE =
            "create table " + TABLENAME_PERSONAL_SETTINGS + " (_id integer primary key autoincrement, "
                    + "name text not null, lastname text not null, email text not null,date date not null);";
    
    private static final String TABLE_PERSONAL_SETTINGS_DROP ="DROP TABLE IF EXISTS " + TABLENAME_PERSONAL_SETTINGS + ";"; 

    private static final String TABLE_DR_SETTINGS_CREATE =
            "create table " + TABLENAME_DR_SETTINGS + " (_id integer primary key autoincrement, "
                    + "name text not null,email text not null);";
    
    private static final String TABLE_DR_SETTINGS_DROP ="DROP TABLE IF EXISTS " + TABLENAME_DR_SETTINGS + ";"; 

    
    private final Context ctx;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when no database file exists yet and creates all five tables at the current
         * schema.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            db.execSQL(TABLE_QUESTIONARY_CREATE);
        	db.execSQL(TABLE_ANSWERS_CREATE);
			db.execSQL(TABLE_MEDS_CREATE);
			db.execSQL(TABLE_PERSONAL_SETTINGS_CREATE);
			db.execSQL(TABLE_DR_SETTINGS_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {

			Log.w("Example", "Upgrading database, this will drop tables and recreate.");

			// Steps are keyed on oldVersion, so an upgrade from any earlier version applies every
			// later step; the version 1 to 2 step is the only one so far.
			if (oldVersion < 2)
			{
				db.execSQL(ALTER_TABLE_ADD_PERSONAL_EMAIL);
			}
        }
    }  
    
    public DbHelper(Context ctx)
    {
        this.ctx = ctx;
    }

    
    public DbHelper open() throws SQLException
    {
        dbHelper = new DatabaseHelper(ctx);
        // On first use, getWritableDatabase creates or upgrades the file, which triggers onCreate
        // or onUpgrade.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
        // Closes what open opened; dbHelper is only set by open.
        dbHelper.close();
    }

    
    public long insertQuestionary(String guid, String date)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GUID, guid);
        initialValues.put(KEY_DATE, date);
        // insert returns the new row id, or -1 if the row could not be written.
        return db.insert(TABLENAME_QUESTIONARY, null, initialValues);
    }
    
    public long insertAnswer(int question, String answer, String guid)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GUID, guid);
        initialValues.put(KEY_QUESTION, question);
        initialValues.put(KEY_ANSWER, answer);
        return db.insert(TABLENAME_ANSWERS, null, initialValues);
    }

    public long insertMed(String name, boolean custom)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_CUSTOM, custom);
        return db.insert(TABLENAME_MEDS, null, initialValues);
    }

    public int EditMed(long med_id, String name, boolean custom)
    {
    	ContentValues newValues = new ContentValues();
        newValues.put(KEY_NAME, name);
        newValues.put(KEY_CUSTOM, custom);
    	// Returns the number of rows updated, which is 0 when no medication has that id.
    	return db.update(TABLENAME_MEDS, newValues, KEY_ID + "=?", new String[]{ String.valueOf(med_id)});
    }
    
    /**
     * Answers are deleted first, then the questionnaire. The result reflects only the
     * questionnaire delete, so true means a questionnaire row with this guid existed.
     */
    public boolean deleteQuestionary(String guid)
    {
        db.delete(TABLENAME_ANSWERS, KEY_GUID + "=?", new String[]{String.valueOf(guid)});
        return db.delete(TABLENAME_QUESTIONARY, KEY_GUID + "=?", new String[]{String.valueOf(guid)}) > 0;
    }

    
    /**
     * The date must equal the stored text exactly. When several questionnaires share it, only the
     * guid of the first row (column 1) is deleted.
     */
    public boolean deleteQuestionaryByDate(String date)
    {
    	boolean deleted = false;
        Cursor c = fetchQuestionaryByDate(date);
        if(c.moveToNext())
        {
        	String guid = c.getString(1);
        	deleted = deleteQuestionary(guid);
        }
        c.close();
        return deleted;
    }

    //deletes the questionaries but not their answers
    public boolean clearQuestions()
    {
    	// Returns false only if delete throws; clearing an empty table still returns true.
    	try
    	{
    		db.delete(TABLENAME_QUESTIONARY, null, null);
    		return true;
    	}
    	catch(Exception e)
    	{
    		return false;	
    	}
       
    }
    
    public long InsertPersonalSettings(String name, String lastname, String email,
			String birthdate)
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_LASTNAME, lastname);
        initialValues.put(KEY_EMAIL, email);
        initialValues.put(KEY_DATE, birthdate);
        return db.insert(TABLENAME_PERSONAL_SETTINGS, null, initialValues);
    }

	public long InsertDrSettings(String name, String email)
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_EMAIL, email);
        return db.insert(TABLENAME_DR_SETTINGS, null, initialValues);
	}
    
    public boolean clearPersonalData()
    {
    	try
    	{
    		db.delete(TABLENAME_PERSONAL_SETTINGS, null, null);
    		return true;
    	}
    	catch(Exception e)
    	{
    		return false;	
    	}
       
    }

	public boolean clearDrData()
	{
		try
    	{
    		db.delete(TABLENAME_DR_SETTINGS, null, null);
    		return true;
    	}
    	catch(Exception e)
    	{
    		return false;	
    	}
    	
	}

	public boolean clearMeds()
	{
		try
    	{
    		db.delete(TABLENAME_MEDS, null, null);
    		return true;
    	}
    	catch(Exception e)
    	{
    		return false;	
    	}
    	
	}

//delete custom or not custom
	public boolean clearMeds(boolean custom)
	{
		try
    	{
			// insertMed stores the boolean through ContentValues as 1 or 0, so custom entries are
			// matched with "1" and the others with "0".
			String val = "0";
    		if(custom)
    			val = "1";
    		
    		db.delete(TABLENAME_MEDS, KEY_CUSTOM + "=?", new String[]{val});
    		return true;
    	}
    	catch(Exception e)
    	{
    		return false;	
    	}
		
	}
	
	public boolean deleteMed(long id)
    {
        // True when a row with this id was removed.
        return db.delete(TABLENAME_MEDS, KEY_ID + "=?" , new String[]{String.valueOf(id)}) > 0;
    }
	
	
	public Cursor fetchPersonalData()
    {
    	// Columns come back as id, name, lastname, email, date; the date column holds the
    	// birthdate given to InsertPersonalSettings.
    	return db.query(TABLENAME_PERSONAL_SETTINGS, new String[] 
    			{KEY_ID, KEY_NAME, KEY_LASTNAME, KEY_EMAIL, KEY_DATE}, null, null, null, null, null);
    }
    
    public Cursor fetchDrData()
    {
    	return db.query(TABLENAME_DR_SETTINGS, new String[] 
    			{KEY_ID, KEY_NAME, KEY_EMAIL}, null, null, null, null, null);
    }
    
    
    public Cursor fetchAllMeds()
    {
    	// COLLATE LOCALIZED orders names by the device locale rather than by raw character codes.
    	return db.query(TABLENAME_MEDS, new String[] 
    			{KEY_ID, KEY_NAME}, null, null, null, null, KEY_NAME + " COLLATE LOCALIZED ASC");
    }
    
    public Cursor fetchMedsByName(String name)
    {
    	// Substring match: name is wrapped in % wildcards, so "sal" matches any name containing
    	// it. A % or _ inside name also acts as a wildcard. The value is bound as an argument, not
    	// concatenated into the SQL.
    	return db.query(TABLENAME_MEDS, new String[] 
    			{KEY_ID, KEY_NAME}, KEY_NAME + " like ?", new String[] {"%" + name + "%"}, null, null, KEY_NAME + " COLLATE LOCALIZED ASC");
    }
    
    public Cursor fetchAllQuestionary()
    {
    	// Newest first by date text. ChartManager relies on this order, and on guid being at
    	// column 1 and date at column 2.
    	return db.query(TABLENAME_QUESTIONARY, new String[] 
    			{KEY_ID, KEY_GUID, KEY_DATE}, null, null, null, null, KEY_DATE + " DESC");
    }
    
    public Cursor fetchQuestionaryByGuid(String guid)
    {
    	return db.query(TABLENAME_QUESTIONARY, new String[] 
    			{KEY_ID, KEY_GUID, KEY_DATE}, KEY_GUID + "=?", new String[] {guid}, null, null, null);
    }

    public Cursor fetchQuestionaryByDate(String date)
    {
    	return db.query(TABLENAME_QUESTIONARY, new String[] 
    			{KEY_ID, KEY_GUID, KEY_DATE}, KEY_DATE + "=?", new String[] {String.valueOf(date)}, null, null, KEY_DATE + " DESC");
    }

    public Cursor fetchQuestionaryFromDate(String date)
    {
    	return db.query(TABLENAME_QUESTIONARY, new String[] 
    			{KEY_ID, KEY_GUID, KEY_DATE}, KEY_DATE + ">=?", new String[] {String.valueOf(date)}, null, null, KEY_DATE + " DESC");
    }
    
    public Cursor fetchLastQuestion()
    {
    	// The limit of "1" returns only the questionnaire with the greatest date text.
    	return db.query(TABLENAME_QUESTIONARY, new String[] 
    			{KEY_ID, KEY_GUID, KEY_DATE}, null, null, null, null, KEY_DATE + " DESC", "1");
    }
    
    public Cursor fetchAnswersByGuid(String guid)
    {
    	return db.query(TABLENAME_ANSWERS, new String[]
    			{KEY_ID, KEY_GUID,KEY_QUESTION, KEY_ANSWER},
    			KEY_GUID + "=?", new String[] {String.valueOf(guid)}, null, null, KEY_QUESTION + " ASC");
    }
    
    /**
     * The question number is an int and is written into the selection directly, while the guid is
     * bound as an argument. Column 3 of the result is the answer text.
     */
    public Cursor fetchAnswersByGuidAndQuestion(int question, String guid)
    {
    	return db.query(TABLENAME_ANSWERS, new String[]
    			{KEY_ID, KEY_GUID,KEY_QUESTION, KEY_ANSWER},
    			KEY_GUID + "=?" + " AND " + KEY_QUESTION + " = " + String.valueOf(question), new String[] {String.valueOf(guid)}, null, null, KEY_QUESTION + " ASC");
    }

    /**
     * Builds one selection for several question numbers; for {2,3} it becomes guid=? AND
     * (question=2 OR question=3). The closing parenthesis is added after the last number, so the
     * array must hold at least one.
     */
    public Cursor fetchAnswersByGuidAndQuestion(int[] questions, String guid)
    {
    	String query = KEY_GUID + "=? AND (";
    	
    	for(int i = 0; i < questions.length; i++)
    	{
    		query += KEY_QUESTION + "=" + questions[i];
    		if(i < questions.length-1)
    			query += " OR ";
    		else
    			query += ")";
    	}
    	
    	// Rows come back in ascending question order.
    	return db.query(TABLENAME_ANSWERS, new String[]
    			{KEY_ID, KEY_GUID,KEY_QUESTION, KEY_ANSWER},
    			query, new String[] {String.valueOf(guid)}, null, null, KEY_QUESTION + " ASC");
    }
    
}
