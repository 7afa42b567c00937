package es.lorroto.asthma_info.classes;

import org.json.JSONObject;

public class Med {
    public String name;
    public String dosis;
    public long _id;

    public Med(long _id,String name, String dosis)
    {
        this.name = name;
        this.dosis = dosis;
        this._id = _id;
    }

    /**
     * Keys are unquoted and values quoted as JSON strings; QuestionType12.Load reads this back
     * through org.json.
     */
    public String getJson(){
        return "{id:" + this._id + ", name:" + JSONObject.quote(this.name) + ", dosis:" + JSONObject.quote(this.dosis) + "}";
    }
}
