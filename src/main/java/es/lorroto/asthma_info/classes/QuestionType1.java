/*
 * Holds three ints that together form a peak-flow reading. Save stores them as {option1, option2,
 * option3}, Load(String) reads that format back, and GetTemplate fills a string resource with the
 * digits joined together.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionType1 extends Question {

    public int option1;
    public int option2;
    public int option3;
    public QuestionType1()
    {

    }
    public QuestionType1(String s)
    {
        super(s);
    }


    @Override
    public void Save(String guid, int nQuestion, String date, DbHelper dbHelper) {
        String answer = "{option1:" + this.option1 + ", option2:" + this.option2 + ",option3:" + this.option3 + "}";
        dbHelper.insertAnswer(nQuestion,answer,guid);
    }

    @Override
    public int GetValue() {
        // The three values are joined as text and then parsed: 4,5,0 gives "450" and then 450, and
        // 0,8,0 gives "080" and then 80.
        int val = Integer.parseInt(String.valueOf(option1)+String.valueOf(option2)+String.valueOf(option3));
        return val;
    }

    @Override
    public void Load(String answer) {
        try {
            JSONObject jsonObject = new JSONObject(answer);
            // A missing key throws before the later fields are read, so those keep their previous
            // values; the exception is only printed.
            this.option1 = jsonObject.getInt("option1");
            this.option2 = jsonObject.getInt("option2");
            this.option3 = jsonObject.getInt("option3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Load(int i) {

    }

    @Override
    public String GetTemplate(Context ctx, int q_number) {
        String template = "";
        // Only question number 1 has a template; any other number returns an empty string.
        switch (q_number){
            case 1:
                template = ctx.getResources().getString(R.string.peakflow_template);
                String value = new StringBuilder(String.valueOf(this.option1))
                        .append(String.valueOf(this.option2))
                        .append(String.valueOf(this.option3))
                .toString();
                // The same digits as in GetValue but left unparsed, so leading zeros stay: 0,8,0
                // appears as "080".
                template = template.replace("{peakflow_value}", value);
                break;
        }
        return template;
    }

}
