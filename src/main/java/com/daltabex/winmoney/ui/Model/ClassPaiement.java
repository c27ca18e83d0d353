/*
 * Builds a payment record from one JSON object by reading the "email" text, the integer "value"
 * and a UTC timestamp; getters and setters then expose these three fields.
 */
package com.daltabex.winmoney.ui.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ClassPaiement {

    private int  credits;
    private Date dateOpe;
    private String info;

    public ClassPaiement(JSONObject ope){

        this.info = ope.optString("email");
        this.credits = ope.optInt("value");
        // The pattern expects a literal T and Z, and setting GMT makes the parsed instant UTC
        // rather than device time.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Set before the try, so a parse failure leaves the time of construction instead of null.
        this.dateOpe = new Date();
        try{
            this.dateOpe =  ope.optString("date").equals("")? new Date() : sdf.parse(ope.optString("date"));
        }catch (ParseException e ) {
            e.printStackTrace();
        }
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public Date getDateOpe() {
        return dateOpe;
    }

    public int getCredits() {
        return credits;
    }

    public String getInfo() {
        return info;
    }

    public void setDateOpe(Date dateOpe) {
        this.dateOpe = dateOpe;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
