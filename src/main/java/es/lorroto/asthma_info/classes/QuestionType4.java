/*
 * Holds a yes/no flag, several integer options and free text. The options are saved as a JSON
 * array and exposed through GetMultipleValue, while GetValue is always 0. Load(String) reads back
 * the format that Save writes.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionType4 extends Question {

    public int[] option;
    public String text;
    public boolean yes;

    public QuestionType4()
    {

    }
    public QuestionType4(String s)
    {
        super(s);
    }
    @Override
    public void Save(String guid, int nQuestion, String date, DbHelper dbHelper) {
        // For example option {1,4}, yes=false and text "x" give
        // {boolean:false,option:[1,4],text:"x"}. A null option array gives "option:[]".
        String answer = "{boolean:" + this.yes + ",option:[" + this.OptionToString() + "],text:" + JSONObject.quote(String.valueOf(this.text)) + "}";
        dbHelper.insertAnswer(nQuestion,answer,guid);
    }

    @Override
    public int GetValue() {
        return 0;
    }

    @Override
    public int[] GetMultipleValue() {
        // Returns the field itself, so a caller that changes the array changes this answer.
        return option;
    }

    @Override
    public void Load(int i) {

    }

    @Override
    public void Load(String answer) {
        try {
            JSONObject jsonObject = new JSONObject(answer);
            this.yes = jsonObject.getBoolean("boolean");
            JSONArray array = jsonObject.getJSONArray("option");
            // The array is sized from the JSON, so after Load an empty JSON array gives a length-0
            // array, not null.
            this.option = new int[array.length()];
            for (int i=0;i<this.option.length;i++)
            {
                this.option[i]= array.getInt(i);
            }
            this.text = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String GetTemplate(Context ctx, int q_number) {
        return "";
    }

    public String OptionToString(){
        String values = "";

        if (this.option != null){
            for(int i=0;i < this.option.length;i++)
            {
                // An empty result marks the first element, since String.valueOf of an int is never
                // empty.
                if (values.equals("")){
                    values = String.valueOf(this.option[i]);
                }else{
                    values = values + "," + String.valueOf(this.option[i]);
                }
            }
        }
        return values;
    }

}
