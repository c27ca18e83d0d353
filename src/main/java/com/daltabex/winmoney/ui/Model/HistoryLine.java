/*
 * Turns one history entry from JSON into text info and status, integer type and credits, and a UTC
 * timestamp, with getters and a few setters over the result.
 */
package com.daltabex.winmoney.ui.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class HistoryLine
{

    private String info;
    private String status;
    private int  credits;
    private Date dateOpe;
    private int type;

    public HistoryLine(JSONObject ope){

        this.info = ope.optString("info");
        this.status = ope.optString("status");
        // optInt yields 0 when type or credits is absent or not numeric, so a real 0 cannot be
        // told apart from a missing value.
        this.type = ope.optInt("type");
        this.credits = ope.optInt("credits");
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Assigned before parsing, so an unparseable date leaves the time of construction; an
        // empty or absent date also gives the current time.
        this.dateOpe = new Date();
        try{
            this.dateOpe =  ope.optString("date").equals("")? new Date() : sdf.parse(ope.optString("date"));
        }catch (ParseException e ) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getStatus() {
        return status;
    }

    public void setDateOpe(Date dateOpe) {
        this.dateOpe = dateOpe;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
