/*
 * A single shared holder for a fixed questionnaire of twelve Question objects, where list position
 * i is stored as question number i+1. Save writes one questionnaire row under a fresh GUID and
 * then one answer row per question. Load reads the answers for a GUID back into the matching
 * positions. get takes a zero-based index, while the stored numbers start at 1.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;
import android.database.Cursor;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class Questions {
    /**
     * Created on the first getQuestions call and reused after that.
     */
    private static Questions INSTANCE = null;
    public ArrayList<Question> questions = new ArrayList<Question>();
    /**
     * Replaced on every Save, so after saving, getGuid returns the id just written.
     */
    String guid = UUID.randomUUID().toString();

    public String getGuid(){
        return this.guid;
    }
    public static Questions getQuestions(){
        if (INSTANCE == null){
            INSTANCE = new Questions();
        }
        return INSTANCE;
    }

    private Questions(){
        initQuestions();
    }

    public void initQuestions(){
        // Clearing first lets the shared instance be reset to blank answers; any answers loaded
        // before are dropped.
        this.questions.clear();
        // This order fixes the question numbers: type 1 is number 1, types 4 and 3 are 8 and 9,
        // and type 12 is number 12.
        questions.add(new QuestionType1());     //Peak Flow
        questions.add(new QuestionType2());
        questions.add(new QuestionType2());
        questions.add(new QuestionType2());
        questions.add(new QuestionType2());
        questions.add(new QuestionType2());
        questions.add(new QuestionType2());
        questions.add(new QuestionType4());
        questions.add(new QuestionType3());
        questions.add(new QuestionType2());
        questions.add(new QuestionType2());
        questions.add(new QuestionType12());
    }

    public Question get(int index)
    {
        return this.questions.get(index);
    }

    public void Save(Context ctx)
    {
        this.guid = UUID.randomUUID().toString();
        DbHelper dbHelper = new DbHelper(ctx);
        // The date is formatted once and passed to every answer's Save, though the shown
        // subclasses do not use it.
        SimpleDateFormat sdf = new SimpleDateFormat(FunctionHelper.TIMEJFORMAT);
        String date = sdf.format(new Date());

        dbHelper.open();
        // The questionnaire row is inserted before its answers, all under the same GUID.
        dbHelper.insertQuestionary(this.guid,date);

        for (int i=0;i<this.questions.size();i++)
        {
            this.questions.get(i).Save(this.guid,i+1,date,dbHelper);
        }

        dbHelper.close();
    }

    public void Load(DbHelper dbHelper, String guid){
        dbHelper.open();
        Cursor cursor = dbHelper.fetchAnswersByGuid(guid);
        while(cursor.moveToNext()){
            int q_number = cursor.getInt(cursor.getColumnIndex("question"));
            String q_answer = cursor.getString(cursor.getColumnIndex("answer"));

            // Stored numbers 1 to 12 map to indices 0 to 11; any other number throws
            // IndexOutOfBoundsException. Questions with no stored row keep their current values,
            // because Load does not call initQuestions.
            questions.get(q_number-1).Load(q_answer);
        }
        cursor.close();
    }
}
