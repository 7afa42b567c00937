/*
 * Holds a yes/no flag, an integer option and free text. Save writes them under the keys boolean,
 * option and text, and Load(String) reads those same keys back. GetValue returns the option.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionType3 extends Question {

    public int option;
    public String text;
    public boolean yes;

    public QuestionType3()
    {

    }
    public QuestionType3(String s)
    {
        super(s);
    }
    @Override
    public void Save(String guid, int nQuestion, String date, DbHelper dbHelper) {
        // Text is quoted as a JSON string. A null text is saved as "null" and loads back as that
        // string.
        String answer = "{boolean:" + this.yes + ",option:" + this.option + ",text:" + JSONObject.quote(String.valueOf(this.text)) + "}";
        dbHelper.insertAnswer(nQuestion,answer,guid);
    }

    @Override
    public int GetValue() {
        // Returns option unchanged, through the same string round trip as in QuestionType2.
        return Integer.parseInt(String.valueOf(this.option));
    }

    @Override
    public void Load(int i) {

    }

    @Override
    public void Load(String answer) {
        try {
            JSONObject jsonObject = new JSONObject(answer);
            // Keys are read in order, so if "option" is missing, text keeps its previous value.
            this.yes = jsonObject.getBoolean("boolean");
            this.option = jsonObject.getInt("option");
            this.text = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String GetTemplate(Context ctx, int q_number) {
        return "";
    }

}
