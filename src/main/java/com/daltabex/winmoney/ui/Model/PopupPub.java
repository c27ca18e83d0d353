/*
 * Holds one popup record read from JSON: id, image, link and label as text, plus two nested
 * objects that the getters return as they are.
 */
package com.daltabex.winmoney.ui.Model;

import org.json.JSONObject;

public class PopupPub {

    private String id;
    private String imgURL;
    private String linkUrl;
    private String label;
    private JSONObject labelLang;
    private JSONObject  buttonlang;


    public PopupPub(JSONObject jsonObject) {
        this.id = jsonObject.optString("_id") ;
        this.imgURL = jsonObject.optString("imgURL") ;
        // The JSON key is "link"; the text fields become "" when absent.
        this.linkUrl = jsonObject.optString("link") ;
        this.label = jsonObject.optString("label") ;
        // optJSONObject returns null when the key is missing or is not an object, so labelLang and
        // buttonlang may both be null.
        this.labelLang = jsonObject.optJSONObject("labelLang") ;
        this.buttonlang = jsonObject.optJSONObject("buttonlang") ;

    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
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

    public JSONObject getLabelLang() {
        return labelLang;
    }

    public void setLabelLang(JSONObject labelLang) {
        this.labelLang = labelLang;
    }

    public JSONObject getButtonlang() {
        return buttonlang;
    }

    public void setButtonlang(JSONObject buttonlang) {
        this.buttonlang = buttonlang;
    }
}
