/*
 * Represents one offer parsed from a JSON object in the constructor; the rest of the class is
 * getters and a few setters over those fields, with no further logic.
 */
package com.daltabex.winmoney.ui.Model;

import org.json.JSONObject;

public class Cpl
{

    private String id;
    private String imgURL;
    private String linkUrl;
    private String labelCpl;
    private String stress_zone;
    private String infoCpl;
    private int reward;
    private String product;

    /**
     * Kept as the raw text of "homeReward", unlike reward, which is read as an int.
     */
    private String homeReward;

    private String type;

    /**
     * Missing keys give "" for the text fields and 0 for reward, so no field is null after
     * construction.
     */
    public Cpl(JSONObject jsonObject) {
        this.id = jsonObject.optString("_id") ;
        this.imgURL = jsonObject.optString("imgURL") ;
        // The JSON key is "link", not "linkUrl".
        this.linkUrl = jsonObject.optString("link") ;
        this.labelCpl = jsonObject.optString("labelCpl") ;
        this.stress_zone = jsonObject.optString("stress_zone") ;
        this.infoCpl = jsonObject.optString("infoCpl") ;
        this.product = jsonObject.optString("product") ;
        this.type = jsonObject.optString("type") ;
        this.homeReward = jsonObject.optString("homeReward") ;
        // optInt also converts a numeric string such as "12" to 12, while a non-numeric value such
        // as "abc" reads as 0.
        this.reward = jsonObject.optInt("reward") ;
    }

    public String getProduct() {
        return product;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStress_zone() {
        return stress_zone;
    }

    public String getType() {
        return type;
    }

    public void setStress_zone(String stress_zone) {
        this.stress_zone = stress_zone;
    }

    public String getInfoCpl() {
        return infoCpl;
    }

    public String getLabelCpl() {
        return labelCpl;
    }

    public String getId() {
        return id;
    }

    public int getReward() {
        return reward;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }




    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getHomeReward() {
        return homeReward;
    }

    public void setHomeReward(String homeReward) {
        this.homeReward = homeReward;
    }
}
