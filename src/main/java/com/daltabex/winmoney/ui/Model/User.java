/*
 * Keeps the current user as a process-wide singleton. initInstance creates it once with an idfa
 * and a remote-config object, setUserParams then fills or refreshes most fields from a JSON
 * object, and the getters and small predicates answer from that state. Several yes/no checks are
 * derived rather than stored: premium, rate-app and first-wheel come from whether a date is null,
 * while daily eligibility and the nbPub reset compare calendar days. getOurInstance returns null
 * until initInstance or setOurInstance has run.
 */
package com.daltabex.winmoney.ui.Model;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Shared by all callers; setOurInstance can replace it, including with null.
     */
    private static User ourInstance;
    private String idUser;

    private int credits;
    private String idfa;

    private JSONArray tabFilleul ;
    private JSONArray popup_read;
    private JSONArray cplFilled ;

    private String codeInvite;
    private String token;

    private Date last_connexion;
    private String email;
    private String name;
    private String age;

    private Date lastDailyReward;
    private Date lastEditProfil;
    private Date lastRateApp;
    private Date lastDatePremium;
    private Date lastWheel;

    private boolean isRiche = false;
    private boolean isChomeur = false;
    private boolean isVersionToChange = false;
    private boolean hasReadPopup = false;

    private int nb_connexion;
    //tapjoy
    private int credits_tapjoy;
    private int credits_pending;

    private ArrayList<String> ticketLot;

    private String tokenPush;


    private int nbPub;
    private String datePub;
    private FirebaseRemoteConfig mfirebaseConfig;





    private User() {

        this.popup_read = new JSONArray();
        this.tabFilleul = new JSONArray();
        this.cplFilled = new JSONArray();
        this.ticketLot = new ArrayList<String>();
    }

    /**
     * The collections start empty so that counts and list reads work before setUserParams has run.
     */
    private User(String idfa, FirebaseRemoteConfig mfirebaseConfig) {
        this.setIdfa(idfa);
        this.mfirebaseConfig = mfirebaseConfig;
        this.popup_read = new JSONArray();
        this.tabFilleul = new JSONArray();
        this.cplFilled = new JSONArray();
        this.ticketLot = new ArrayList<String>();
    }

    public static void initInstance(String idfa, FirebaseRemoteConfig config){
        // Only the first call creates the object; idfa or config values from later calls are
        // ignored.
        if(ourInstance ==null){
                ourInstance = new User(idfa, config);
        }

    }


    /**
     * Overwrites fields on each call, including idfa, so the value given to initInstance is
     * replaced by the one in obj, or by "" when that key is absent. popup_read takes optJSONArray
     * directly and so becomes null when its key is missing, unlike tabFilleul and cplFilled.
     */
    public void setUserParams(JSONObject obj){
        this.idUser = obj.optString("_id");
        this.idfa = obj.optString("idfa");
        this.credits = obj.optInt("credits");
        this.nbPub = obj.optInt("nbPub");
        this.nb_connexion = obj.optInt("nb_connexion");
        this.email = obj.optString("email");
        this.age = obj.optString("age");
        this.datePub = obj.optString("datePub");
        this.isVersionToChange = obj.optBoolean("versionUpdate");
        this.hasReadPopup = obj.optBoolean("hasReadPopup");

        // share
        this.codeInvite = obj.optString("code_invite");

        // popups
        this.popup_read = obj.optJSONArray("popup_read");

        // An absent list means an empty one.
        this.tabFilleul = obj.optJSONArray("invited") == null ? new JSONArray() : obj.optJSONArray("invited");
        this.cplFilled = obj.optJSONArray("cplFilled") == null ? new JSONArray() : obj.optJSONArray("cplFilled");

        // ticket lots
        JSONArray ticketsPlayed = obj.optJSONArray("ticketsPlayed") == null ? new JSONArray() : obj.optJSONArray("ticketsPlayed");
        Log.d("USER ", "setUserParams: "+ticketsPlayed.length());
        try{
            // Only the first element of each inner array is kept, as text. The list is read anew
            // on each call.
            ticketLot.clear();
            // For example, ticketsPlayed [[12,"a"],[7]] gives ticketLot ["12","7"]. If element i
            // is not an array or is empty, getJSONArray or get throws and the loop stops with
            // entries 0 to i-1 kept.
            for(int i = 0 ; i < ticketsPlayed.length();i++){
                Log.d("USER ", "setUserParams: "+ticketsPlayed.getJSONArray(i).get(0).toString());
                ticketLot.add(ticketsPlayed.getJSONArray(i).get(0).toString());
            }
        }catch (JSONException e){
            Log.e("ERR", "setUserParams: "+e.getMessage());
        }


        // tapjoy
        this.credits_tapjoy = obj.optInt("credits_tapjoy");
        this.credits_pending = obj.optInt("credits_pending");

        this.isRiche = obj.optBoolean("isRiche");
        this.isChomeur = obj.optBoolean("isChomeur");



        // dates
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // GMT makes the trailing literal Z mean UTC, as in ClassPaiement and HistoryLine.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // All six dates share one try, so a parse failure on one line leaves that date and every
        // later date in this block at their previous values.
        try{
            // An empty lastEditProfil becomes now, while the next four empty dates become null;
            // that null is what isDailyAllowed, hasRateApp and isFirstWheel test.
            this.lastEditProfil = obj.optString("lastEditProfil").equals("")? new Date() : sdf.parse(obj.optString("lastEditProfil"));
            this.lastDailyReward = obj.optString("lastDailyReward").equals("")? null : sdf.parse(obj.optString("lastDailyReward"));
            this.lastRateApp = obj.optString("lastRateApp").equals("")? null : sdf.parse(obj.optString("lastRateApp"));
            this.lastWheel = obj.optString("lastSpinWheel").equals("")? null : sdf.parse(obj.optString("lastSpinWheel"));
            this.last_connexion = obj.optString("last_connexion").equals("")? null : sdf.parse(obj.optString("last_connexion"));
            // Here only the text "null" means not premium, which is what optString gives for a
            // JSON null value; any other text, an empty one included, goes to the parser.
            this.lastDatePremium = !"null".equals(obj.optString("premium"))? sdf.parse(obj.optString("premium")) : null;
        }catch (ParseException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Once nbPub reaches 50, it is reset to 0 unless datePub equals today's local date written as
     * year/month/day with no zero padding, so the fifth day of the third month ends in /3/5. Below
     * 50 the stored count is returned unchanged, and the reset changes only this object.
     */
    public int getNbPub() {
        if(nbPub >=50){
            Calendar c = Calendar.getInstance();
            Date today = new Date();
            c.setTime(today);

            // Calendar.MONTH is zero-based, hence the +1; Calendar.getInstance uses the device
            // time zone, unlike the GMT days used in isDailyAllowed.
            String dateActual = c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH) ;

            if(!dateActual.equals(datePub)){
                nbPub = 0;
            }
        }
        return nbPub;
    }

    public Date getLast_connexion() {
        return last_connexion;
    }

    public void setCredits_pending(int credits_pending) {
        this.credits_pending = credits_pending;
    }

    public int getNb_connexion() {
        return nb_connexion;
    }

    public void setNb_connexion(int nb_connexion) {
        this.nb_connexion = nb_connexion;
    }

    public boolean isChomeur() {
        return isChomeur;
    }

    public int getCredits_pending() {
        return credits_pending;
    }

    public void setNbPub(int nbPub) {
        this.nbPub = nbPub;
    }

    public boolean isVersionToChange() {
        return isVersionToChange;
    }

    public void setVersionToChange(boolean versionToChange) {
        isVersionToChange = versionToChange;
    }

    public FirebaseRemoteConfig getMfirebaseConfig() {
        return mfirebaseConfig;
    }

    /**
     * Returns the live list that setUserParams clears and refills, so a caller holding it sees
     * later refreshes.
     */
    public ArrayList<String> getTicketLot() {
        return ticketLot;
    }

    public boolean isRiche() {
        return isRiche;
    }

    /**
     * Counts the entries of the "invited" array stored by setUserParams.
     */
    public int getNbFilleuls() {
        return getTabFilleul().length();
    }
    public int getNbFilled() {
        return cplFilled.length();
    }

    /**
     * True once lastRateApp is set, either parsed from JSON or through setLastRateApp.
     */
    public boolean hasRateApp(){

        return (getLastRateApp()!= null) ? true : false;
    }
    /**
     * True while lastWheel is null, that is when "lastSpinWheel" was empty or setLastWheel(null)
     * was called.
     */
    public boolean isFirstWheel(){

        return (getLastWheel()!= null) ? false : true;
    }
    /**
     * Allows the reward when none was recorded; otherwise it is allowed only when today's GMT day
     * differs from the day of the last reward.
     */
    public boolean isDailyAllowed(){
        if(lastDailyReward ==null){
            return true;
        }
        // Formatting both dates as GMT yyyy-MM-dd compares calendar days, not 24-hour spans: a
        // reward at 23:50 GMT allows another at 00:10 GMT, twenty minutes later.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentDay = fmt.format(new Date());
        String dayLastReward = fmt.format(lastDailyReward);

        return (currentDay.equals(dayLastReward))? false : true;
    }

    public boolean isHasReadPopup() {
        return hasReadPopup;
    }


    public Date getLastDatePremium() {
        return lastDatePremium;
    }

    public void setLastDatePremium(Date lastDatePremium) {
        this.lastDatePremium = lastDatePremium;
    }

    /**
     * Premium depends only on whether lastDatePremium is present; its value is never compared with
     * the current time.
     */
    public boolean isPremium() {
        return lastDatePremium!= null? true: false;
    }

    public Date getLastWheel() {
        return lastWheel;
    }

    public void setLastWheel(Date lastWheel) {
        this.lastWheel = lastWheel;
    }

    public Date getLastRateApp() {
        return lastRateApp;
    }

    public void setLastRateApp(Date lastRateApp) {
        this.lastRateApp = lastRateApp;
    }

    public String getTokenPush() {
        return tokenPush;
    }

    public void setTokenPush(Context c,String tokenPush) {

        this.tokenPush = tokenPush;
    }

    public int getCredits_tapjoy() {
        return credits_tapjoy;
    }

    public void setCredits_tapjoy(int credits_tapjoy) {
        this.credits_tapjoy = credits_tapjoy;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public Date getLastDailyReward() {
        return lastDailyReward;
    }

    public Date getLastEditProfil() {
        return lastEditProfil;
    }

    public void setLastDailyReward(Date lastDailyReward) {
        this.lastDailyReward = lastDailyReward;
    }

    public void setLastEditProfil(Date lastEditProfil) {
        this.lastEditProfil = lastEditProfil;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONArray getTabFilleul() {
        return tabFilleul;
    }


    public String getCodeInvite() {
        return codeInvite;
    }

    public int getCredits() {
        return credits;
    }

    /**
     * Returns "" rather than null, which covers the time before setUserParams has set email.
     */
    public String getEmail() {
        return this.email == null ? "" : this.email;
    }

    public String getIdfa() {
        return idfa;
    }


    public static User getOurInstance() {
        return ourInstance;
    }


    /***
     * SETTERS AND GETTERS
     */





    public void setCodeInvite(String codeInvite) {
        this.codeInvite = codeInvite;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public static void setOurInstance(User ourInstance) {
        User.ourInstance = ourInstance;
    }

    public void setTabFilleul(JSONArray tabFilleul) {
        this.tabFilleul = tabFilleul;
    }

    public JSONArray getPopup_read() {
        return popup_read;
    }

    public void setPopup_read(JSONArray popup_read) {
        this.popup_read = popup_read;
    }
}
