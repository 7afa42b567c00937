/*
 * Abstract base for one questionnaire answer. Subclasses write their fields as a JSON-like string
 * in Save and rebuild them from that string in Load(String). The String constructor runs the
 * subclass Load before the subclass's own field initializers.
 */
package es.lorroto.asthma_info.classes;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;

public abstract class Question {
    public abstract void Load(int i);
    public abstract void Save(String guid, int nQuestion, String date, DbHelper dbHelper);
    public abstract void Load(String s);
    public Question(){}
    public Question(String s)
    {
        Load(s);
    }
    public abstract int GetValue();
    public String GetStringValue(){ return null;}
    public int[] GetMultipleValue(){ return null; };

    public abstract String GetTemplate(Context ctx, int q_number);
}
