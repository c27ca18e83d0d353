/*
 * Holds one lottery read from a JSON object: text id, type, lotteryNum, winner and ticketGagnant,
 * integer prixTicket, maxTicket and cagnotte, and the array of played tickets. The constructor
 * does all the reading, and the rest are plain accessors.
 */
package com.daltabex.winmoney.ui.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lottery {

    private String id ;
    private String type;
    private String lotteryNum;
    private String winner;
    private String ticketGagnant;

    /**
     * These are boxed Integers but are filled from optInt, so after construction they hold 0
     * rather than null for missing keys; only the setters can make them null.
     */
    private Integer prixTicket;
    private Integer maxTicket;
    private Integer cagnotte;

    /**
     * The constructor replaces this empty default with optJSONArray, which returns null when the
     * key is absent or not an array, so getTicketsPlayed can return null.
     */
    private JSONArray ticketsPlayed = new JSONArray();

    public Lottery(JSONObject obj) {

        this.id = obj.optString("_id");
        this.lotteryNum = obj.optString("lotteryNum");
        this.type = obj.optString("type");
        this.winner = obj.optString("winner");
        this.ticketGagnant = obj.optString("ticketGagnant");
        this.prixTicket = obj.optInt("prixTicket");
        this.maxTicket = obj.optInt("maxTicket");
        this.cagnotte = obj.optInt("cagnotte");
        this.ticketsPlayed = obj.optJSONArray("ticketsPlayed");


    }

    public String getTicketGagnant() {
        return ticketGagnant;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLotteryNum() {
        return lotteryNum;
    }

    public void setLotteryNum(String lotteryNum) {
        this.lotteryNum = lotteryNum;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public Integer getPrixTicket() {
        return prixTicket;
    }

    public void setPrixTicket(Integer prixTicket) {
        this.prixTicket = prixTicket;
    }

    public Integer getMaxTicket() {
        return maxTicket;
    }

    public void setMaxTicket(Integer maxTicket) {
        this.maxTicket = maxTicket;
    }

    public Integer getCagnotte() {
        return cagnotte;
    }

    public void setCagnotte(Integer cagnotte) {
        this.cagnotte = cagnotte;
    }

    public JSONArray getTicketsPlayed() {
        return ticketsPlayed;
    }

    public void setTicketsPlayed(JSONArray ticketsPlayed) {
        this.ticketsPlayed = ticketsPlayed;
    }
}
