package es.lorroto.asthma_info.classes;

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
     * Keys are unquoted; QuestionType12.Load reads this back through org.json.
     */
    public String getJson(){
        return "{id:" + this._id + ", name:\"" + this.name + "\", dosis:\"" + this.dosis + "\"}";
    }
}
