/*
 * Stores a single integer choice as {option:n}; Load(String) restores it and GetValue returns it.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionType2 extends Question {

    public int option;
    public QuestionType2()
    {

    }


    public QuestionType2(String s)
    {
        super(s);
    }
    @Override
    public void Save(String guid, int nQuestion, String date, DbHelper dbHelper) {
        String answer = "{option:" + this.option + "}";
        dbHelper.insertAnswer(nQuestion,answer,guid);
    }

    @Override
    public int GetValue() {
        // Going through the string returns the same int, for example 3 gives "3" and then 3.
        return Integer.parseInt(String.valueOf(this.option));
    }

    @Override
    public void Load(int i) {

    }

    @Override
    public void Load(String answer) {
        try {
            JSONObject jsonObject = new JSONObject(answer);
            // On a parse failure option keeps its prior value, which is 0 for a new instance.
            this.option = jsonObject.getInt("option");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String GetTemplate(Context ctx, int q_number) {
        return "";
    }

}
