/*
 * Records a yes/no answer plus a list of Med entries. Save writes {boolean, meds:[...]} using each
 * Med's getJson, and Load(String) parses that text back into new Med objects. GetValue always
 * returns 0 and the template is empty, so the stored string is the only carrier of this answer.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionType12 extends Question {

    public boolean yes;
    public ArrayList<Med> meds;

    public QuestionType12()
    {
        this.meds = new ArrayList<Med>();
    }
    public QuestionType12(String s)
    {
        // Load runs inside super(s). meds has no field initializer here, so the list that Load
        // assigns is kept. If parsing fails before the list is created, meds stays null.
        super(s);
    }
    @Override
    public void Save(String guid, int nQuestion, String date, DbHelper dbHelper) {
        // For example, yes=true with one Med (3, "A", "2") gives {boolean:true,meds:[{id:3,
        // name:"A", dosis:"2"}]}.
        String answer = "{boolean:" + this.yes + ",meds:[" + this.getMedsJson() + "]}";
        dbHelper.insertAnswer(nQuestion,answer,guid);
    }

    public String getMedsJson(){
        String med = "";

        // A comma goes between entries only. An empty list yields "", which makes "meds:[]".
        for(int i=0;i < meds.size();i++)
        {
            med = med + meds.get(i).getJson();
            if (i<meds.size()-1)
            {
                med+=",";
            }
        }

        return med;

    }
    @Override
    public int GetValue() {
        return 0;
    }

    @Override
    public void Load(int i) {

    }

    @Override
    public void Load(String answer) {
        try {
            JSONObject jsonObject = new JSONObject(answer);
            this.yes = jsonObject.getBoolean("boolean");
            JSONArray jsonMeds = jsonObject.getJSONArray("meds");

            // Each Load replaces the list rather than adding to it. If a later entry fails, the
            // entries read before it are kept.
            this.meds = new ArrayList<Med>();
            for(int i=0;i<jsonMeds.length();i++)
            {
                JSONObject jsonMed = jsonMeds.getJSONObject(i);
                long id = jsonMed.getLong("id");
                String name = jsonMed.getString("name");
                String dosis = jsonMed.getString("dosis");

                meds.add(new Med(id,name,dosis));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String GetTemplate(Context ctx, int q_number) {
        return "";
    }

}
