/*
 * Holds one clickable offer read from a JSON object, with every field kept as text, and checks
 * saved preferences to see whether its id has already been seen.
 */
package com.daltabex.winmoney.ui.Model;

import android.content.Context;
import android.util.Log;

import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import org.json.JSONObject;

public class ClickWin {

    private String id;
    private String imgURL;
    private String labelCpl;
    private String credits;
    private String idTemplate;

    public ClickWin(JSONObject jsonObject) {
        this.id = jsonObject.optString("_id") ;
        this.imgURL = jsonObject.optString("imgURL") ;
        // The JSON "reward" value is stored in credits as text; optString gives "" when the key is
        // absent.
        this.credits = jsonObject.optString("reward") ;
        this.labelCpl = jsonObject.optString("labelCpl") ;
        this.idTemplate = jsonObject.optString("idTemplate") ;

    }

    /**
     * True when the value returned by SaveSharedPreferences.getPrefTabCpl contains this id; the
     * same lookup is also written to the debug log first.
     */
    public boolean isViewed(Context context){
        Log.d("CONNARD", "isViewed: "+SaveSharedPreferences.getPrefTabCpl(context)+" id  : "+id);
        return SaveSharedPreferences.getPrefTabCpl(context).contains(id);
    }
    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getCredits() {
        return credits;
    }

    public String getLabelCpl() {
        return labelCpl;
    }

    public String getId() {
        return id;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getIdTemplate() {
        return idTemplate;
    }

    public void setIdTemplate(String idTemplate) {
        this.idTemplate = idTemplate;
    }
}
