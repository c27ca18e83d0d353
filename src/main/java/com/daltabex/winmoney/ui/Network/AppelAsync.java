/*
 * Sends one POST to the backend off the main thread, then routes the reply by a tag string to a
 * handler that updates MainActivity (or FirstConnectActivity), the User singleton and
 * SaveSharedPreferences. onPreExecute turns the relative path into a full URL and builds a
 * MessageBack with the stored token. doInBackground runs its blocking post, and onPostExecute
 * reads the response on the UI thread and switches on mTagCall. Handlers read both the server
 * reply and the request map mList, so credit changes come from the amounts sent, not from amounts
 * returned. The activity passed in must be the type that the chosen handler casts to.
 */
package com.daltabex.winmoney.ui.Network;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.FirstConnectActivity;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.ClassPaiement;
import com.daltabex.winmoney.ui.Model.ClickWin;
import com.daltabex.winmoney.ui.Model.Cpl;
import com.daltabex.winmoney.ui.Model.HistoryLine;
import com.daltabex.winmoney.ui.Model.Lottery;
import com.daltabex.winmoney.ui.Model.PopupPub;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Void, Void, Void: execute takes no arguments, no progress is reported, and the result is left in
 * msgSendDM instead of being returned. An AsyncTask instance can be executed only once, so every
 * call builds a new one, as alimUser does for the push token.
 */
public class AppelAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "CALLASYNC" ;
    /**
     * Holds a relative path at construction; onPreExecute replaces it with the base URL plus this
     * path, so callers must not pass an absolute URL.
     */
    private String mUrl;
    /**
     * Request parameters sent as the JSON body; handlers later read "value", "bet", "email" and
     * "age" back from it, so the map must keep those entries until onPostExecute.
     */
    private final Map mList;
    /**
     * Chooses the handler in onPostExecute; a tag with no case, such as "NONE", sends the request
     * and ignores the reply.
     */
    private final String mTagCall;
    /**
     * Created in onPreExecute, used by doInBackground and read in onPostExecute; null before
     * execute.
     */
    private MessageBack msgSendDM;
    /**
     * Context for preferences and Toasts, and the callback target that handlers cast to
     * MainActivity or FirstConnectActivity.
     */
    private final Activity mActivity;

    public AppelAsync(String mUrl, Map mList, String mTagCall, Activity mActivity) {
        this.mUrl = mUrl;
        this.mList = mList;
        this.mTagCall = mTagCall;
        this.mActivity = mActivity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The base URL comes from the backend.url system property, or the built-in default when it
        // is unset; the two are concatenated with no separator added, so the path must begin with
        // whatever separator the base needs.
        this.mUrl = System.getProperty("backend.url", "https://backend.example") + mUrl;
        msgSendDM = new MessageBack(mList, this.mUrl);
        // The token is read here, on the UI thread before the network call, so a token saved by an
        // earlier get-user reply is sent with later calls.
        msgSendDM.setUserToken(SaveSharedPreferences.getPrefToken(mActivity));


    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Blocks the worker thread until the reply is read; after a completed call or an
        // IOException, getResponse holds either the body or an {"error": message} JSON.
        msgSendDM.postNonAsync();
        return null;
    }

    @Override
    protected void onPostExecute(Void msg) {
        // Runs on the UI thread, so handlers may update views and show Toasts directly.
        String sresponse = msgSendDM.getResponse();
        // A String switch compares with equals; unmatched tags do nothing, and three cases
        // (including set-click-cpl and get-pognon) only log and ignore the reply.
        switch (mTagCall) {
            case "get-user":
                Log.d(TAG, "onPostExecute: get-user");
                alimUser(sresponse);
                break;
            case "get-old":
                Log.d(TAG, "onPostExecute: get-old");
                oldUser();
                break;
            case "upd-tapjoy":
                Log.d(TAG, "onPostExecute: get-histo");

                break;
            case "add-sponsor":
                Log.d(TAG, "onPostExecute: add-sponsor");
                alimAddParrain(sresponse);
                break;
            case "rate-app":
                Log.d(TAG, "onPostExecute: rate-app");
                // rate-app, receive-daily and receive-credits share updCredits: on success each
                // adds the request's "value" and increments NbPub.
                updCredits(sresponse, mList, mActivity);

                break;
            case "receive-daily":
                Log.d(TAG, "onPostExecute: receive-daily");
                updCredits(sresponse, mList, mActivity);

                break;
            case "get-histo":
                Log.d(TAG, "onPostExecute: get-histo");
                // The tag is passed through so MainActivity can tell the two history lists apart.
                alimHisto(sresponse, "get-histo");

                break;
            case "get-histo-credit":
                Log.d(TAG, "onPostExecute: get-histo-credit");
                alimHisto(sresponse, "get-histo-credit");

                break;
            case "receive-credits":
                Log.d(TAG, "onPostExecute: receive-credits");
                updCredits(sresponse, mList, mActivity);

                break;

            case "get-classPay":
                Log.d(TAG, "onPostExecute: get-classPay");
                alimGetClass(sresponse);

                break;
            case "pay-ticket":

                Log.d(TAG, "onPostExecute: pay-ticket");
                payTicket(sresponse, mList);

                break;

            case "get-lottery":
                Log.d(TAG, "onPostExecute: get-lottery");
                alimGetLottery(sresponse);

                break;
            case "set-click-cpl":
                Log.d(TAG, "onPostExecute: set-click-cpl");
                break;

            case "get-click":
                Log.d(TAG, "onPostExecute: get-click");
                alimGetClick(sresponse);

                break;
            case "launch-wheel":
                Log.d(TAG, "onPostExecute: launch-wheel");
                // Both wheel tags add the request's "bet" without reading the reply.
                updCreditsBet(mList, mActivity);

                break;
            case "result-wheel":
                Log.d(TAG, "onPostExecute: result-wheel");
                updCreditsBet(mList, mActivity);

                break;
            case "get-cpl-pop":
                Log.d(TAG, "onPostExecute: get-cpl-pop");
                alimPopupPub(sresponse);

                break;
            case "get-cpl-home":
                Log.d(TAG, "onPostExecute: get-cpl-home");

                alimGetCplHome(sresponse);
                break;

            case "get-cpl-uniq":
                Log.d(TAG, "onPostExecute: get-cpl-uniq");

                alimGetCplUniq(sresponse);
                break;

            case "become-premium-credits":
                Log.d(TAG, "onPostExecute: become-premium-credits");
                // A substring test on the raw body, not a parsed field; any reply without "ok"
                // shows the not-enough-credits Toast.
                if (sresponse.contains("ok")) {
                    updPremium(true);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.msgErrNotEnoughCredits), Toast.LENGTH_LONG).show();

                }
                break;
            case "become-premium":
                Log.d(TAG, "onPostExecute: become-premium");

                // false means premium was granted without spending credits, so updPremium skips
                // the 10000 deduction.
                updPremium(false);
                break;

            case "become-unpremium":
                Log.d(TAG, "onPostExecute: become-unpremium");

                updUnPremium();

                break;

            case "get-cpl":
                Log.d(TAG, "onPostExecute: get-cpl");
                alimGetCpl(sresponse);
                break;
            case "get-cpl-chomeur":
                Log.d(TAG, "onPostExecute: get-cpl-chomeur");
                alimGetCplChomeur(sresponse);
                break;
            case "upd-profile":
                Log.d(TAG, "onPostExecute: upd-profile");
                updProfile(sresponse, "upd-profile", mList, mActivity);
                break;
            case "upd-profile-paye":
                Log.d(TAG, "onPostExecute: upd-profile");
                // Same save as upd-profile, but updProfile also triggers validGainPopup after a
                // successful save.
                updProfile(sresponse, "upd-profile-paye", mList, mActivity);
                break;
            case "get-pognon":
                Log.d(TAG, "onPostExecute: upd-profile");
                break;

        }
    }

    /**
     * Ignores the reply and hands control to MainActivity.callGetUser.
     */
    private void oldUser() {
        ((MainActivity) mActivity).callGetUser();
    }

    /**
     * Parses a reply holding an optional token and a user object. If "user" is missing, optString
     * returns "", new JSONObject("") throws, and the catch shows the server-error Toast.
     */
    private void alimUser(String sresponse) {

        try {
            JSONObject jsonObject;

            jsonObject = new JSONObject(sresponse);
            JSONObject jsonUser;
            // A reply without "token" keeps the stored token.
            SaveSharedPreferences.setPrefToken(mActivity, jsonObject.optString("token", SaveSharedPreferences.getPrefToken(mActivity)));

            jsonUser = new JSONObject(jsonObject.optString("user"));
            // Missing fields are stored as empty strings rather than left unchanged.
            SaveSharedPreferences.setPrefCode(mActivity, jsonUser.optString("code_invite", ""));
            SaveSharedPreferences.setPrefCredits(mActivity, jsonUser.optString("credits", ""));
            SaveSharedPreferences.setPrefUserId(mActivity, jsonUser.optString("_id", ""));

            User.getOurInstance().setUserParams(jsonUser);
            // Set after setPrefToken so the User singleton holds the same token that later
            // requests send.
            User.getOurInstance().setToken(SaveSharedPreferences.getPrefToken(mActivity));
            SaveSharedPreferences.setPrefPremium(mActivity, User.getOurInstance().isPremium());
            //On envoie le token push pour mettre ajour le user
            Map statsList = new HashMap();
            // Reads the user id saved just above, so this must stay after setPrefUserId;
            // push_token is whatever onNewToken last stored.
            statsList.put("userId", SaveSharedPreferences.getPrefUserId(mActivity));
            statsList.put("push_token", SaveSharedPreferences.getPrefPush(mActivity));
            // Tag "NONE" has no case in onPostExecute, so the reply to this request is ignored.
            AppelAsync callPushToken = new AppelAsync(mActivity.getString(R.string.backserver_urlPushUpd), statsList, "NONE", mActivity);
            callPushToken.execute();
            ((MainActivity) mActivity).callSuiteInit();
            ((MainActivity) mActivity).updateValueCredits(User.getOurInstance().getCredits());


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, mActivity.getString(R.string.msgErrServer), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Success when "error" is missing or empty, since optString returns "" for a missing key; a
     * non-JSON reply only prints the stack trace and shows no Toast.
     */
    private void alimAddParrain(String sresponse) {
        try {
            JSONObject jsonObject = new JSONObject(sresponse);
            if (jsonObject.optString("error").equals("")) {
                ((FirstConnectActivity) mActivity).endActivity(true);
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.msgErrParrainInvalid), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of Cpl objects; an empty array runs the fallback pair callgoToHome then
     * the second MainActivity fallback call, instead of showing a list. A reply that is an object,
     * such as the {"error": ...} body from a failed post, throws JSONException and nothing is
     * shown.
     */
    private void alimGetCpl(String sresponse) {
        ArrayList<Cpl> listCpl = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(sresponse);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject jsonObject = jsonArray.getJSONObject(a);
                listCpl.add(new Cpl(jsonObject));
            }

            if (listCpl.size() == 0) {
                ((MainActivity) mActivity).callgoToHome();
                ((MainActivity) mActivity).fyberOfferWall();
            } else {
                ((MainActivity) mActivity).alimCpl(listCpl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void alimGetCplChomeur(String sresponse) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(sresponse);
            Cpl modelCpl = new Cpl(jsonObject);
            // An empty id reported by Cpl means there is nothing to show, so this takes the same
            // two-call fallback as an empty list in alimGetCpl.
            if (modelCpl.getId().equals("")) {
                ((MainActivity) mActivity).callgoToHome();
                ((MainActivity) mActivity).fyberOfferWall();
            } else {
                ((MainActivity) mActivity).alimCplChomeur(modelCpl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void alimGetCplHome(String sresponse) {
        // An empty body means there is nothing to show; there is no fallback navigation here, and
        // a Cpl with an empty id is still passed to callAlimHome.
        if ("".equals(sresponse)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(sresponse);
            Cpl modelCpl = new Cpl(jsonObject);

            ((MainActivity) mActivity).callAlimHome(modelCpl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same contract as alimGetCplChomeur, but the Cpl is delivered to alimCplUniq.
     */
    private void alimGetCplUniq(String sresponse) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(sresponse);
            Cpl modelCpl = new Cpl(jsonObject);

            if (modelCpl.getId().equals("")) {
                ((MainActivity) mActivity).callgoToHome();
                ((MainActivity) mActivity).fyberOfferWall();
            } else {
                ((MainActivity) mActivity).alimCplUniq(modelCpl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void alimPopupPub(String sresponse) {
        // The server's literal JSON null body means no popup; an empty string is not caught here
        // and throws JSONException instead.
        if ("null".equals(sresponse)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(sresponse);
            PopupPub popModel = new PopupPub(jsonObject);

            ((MainActivity) mActivity).alimPopupPub(popModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the list on even when it is empty; the empty case is left to alimClick.
     */
    private void alimGetClick(String sresponse) {
        ArrayList<ClickWin> listClick = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(sresponse);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject jsonObject = jsonArray.getJSONObject(a);
                listClick.add(new ClickWin(jsonObject));
            }

            ((MainActivity) mActivity).alimClick(listClick);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void alimGetLottery(String sresponse) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(sresponse);
            // A single Lottery object; a parse failure leaves the screen unchanged.
            Lottery modelLot = new Lottery(jsonObject);

            ((MainActivity) mActivity).alimLot(modelLot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On an empty "error", lowers the displayed credits by the request's "value" and then passes
     * the reply's "result" to payFragTicket; otherwise the server's error text is shown as a
     * Toast.
     */
    private void payTicket(String sresponse, Map mList) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(sresponse);
            if (jsonObject.optString("error").equals("")) {
                for (Object cle : mList.keySet()) {
                    Log.d("Variable : ", cle + " : " + mList.get(cle));
                    // Only an Integer "value" works, because other numeric types throw
                    // ClassCastException. For example, 500 credits and value 200 call
                    // updateValueCredits(300); with no "value" entry the credits are unchanged.
                    if (cle.equals("value")) {
                        ((MainActivity) mActivity).updateValueCredits(
                                User.getOurInstance().getCredits() - (Integer) mList.get(cle));

                    }
                }
                ((MainActivity) mActivity).payFragTicket(jsonObject.optString("result"));
            } else {

                Toast.makeText(mActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Expects an object with an "extract" array and a "total"; optJSONArray returns null when
     * extract is missing or is not an array.
     */
    private void alimGetClass(String sresponse) {
        ArrayList<ClassPaiement> listClass = new ArrayList<>();
        JSONObject jsonObject;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(sresponse);
            jsonArray = jsonObject.optJSONArray("extract");
            // Catches the NullPointerException that jsonArray.length() throws on that null, so
            // alimClass is skipped and only a log line is written.
            try {
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject jsonLigne = jsonArray.getJSONObject(a);
                    listClass.add(new ClassPaiement(jsonLigne));
                }

                ((MainActivity) mActivity).alimClass(listClass, jsonObject.optString("total"));
            } catch (NullPointerException e) {
                Log.e(TAG, "alimGetClass: " + e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void alimHisto(String sresponse, String tag) {
        ArrayList<HistoryLine> listHisto = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(sresponse);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject jsonObject = jsonArray.getJSONObject(a);
                listHisto.add(new HistoryLine(jsonObject));
            }

            ((MainActivity) mActivity).alimHisto(listHisto, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * result starts as "", so a reply that cannot be parsed counts as a failure. On "ok", the
     * email and age that were sent, not values from the reply, are copied into preferences and the
     * User singleton; both must be Strings in mList.
     */
    private void updProfile(String sresponse, String tag, Map mList, Activity mActivity) {
        JSONObject jsonObject;
        String result = "";
        try {
            jsonObject = new JSONObject(sresponse);
            result = jsonObject.optString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result.equals("ok")) {

            for (Object cle : mList.keySet()) {
                Log.d("Variable : ", cle + " : " + mList.get(cle));
                if (cle.equals("email")) {
                    SaveSharedPreferences.setPrefEmail(mActivity, (String) mList.get(cle));
                    User.getOurInstance().setEmail((String) mList.get(cle));
                }
                if (cle.equals("age")) {

                    SaveSharedPreferences.setPrefAge(mActivity, (String) mList.get(cle));
                    User.getOurInstance().setAge((String) mList.get(cle));
                }

            }
            // Only the paid variant reports back to MainActivity; plain upd-profile saves without
            // a callback.
            if (tag.equals("upd-profile-paye")) {
                ((MainActivity) mActivity).validGainPopup(tag);
            }

        }


    }

    /**
     * Stamps the premium start with the current time, stores the premium flag and updates the UI.
     * With isCredits true, two updateValueCredits calls run in order, each reading getCredits
     * afresh: with 12000 credits the first passes 2000, and the second passes the credits current
     * at that point plus 1000. With isCredits false only the +1000 call runs, so 500 becomes 1500.
     */
    private void updPremium(boolean isCredits) {
        User.getOurInstance().setLastDatePremium(new Date());
        SaveSharedPreferences.setPrefPremium(mActivity, true);

        ((MainActivity) mActivity).popmoi("be-premium", 1000);
        ((MainActivity) mActivity).updateLogoToPremium(true);

        if (isCredits) ((MainActivity) mActivity).updateValueCredits(
                User.getOurInstance().getCredits() - 10000);
        ((MainActivity) mActivity).updateValueCredits(
                User.getOurInstance().getCredits() + 1000);

    }

    /**
     * Undoes the date and flag set by updPremium; credits are not touched.
     */
    private void updUnPremium() {
        User.getOurInstance().setLastDatePremium(null);
        SaveSharedPreferences.setPrefPremium(mActivity, false);
        ((MainActivity) mActivity).updateLogoToPremium(false);

    }

    /**
     * Success means an empty or missing "error"; each success increments NbPub by one, even when
     * the request carries no "value".
     */
    private void updCredits(String sresponse, Map mList, Activity mActivity) {


        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(sresponse);

            if (jsonObject.optString("error").equals("")) {
                User.getOurInstance().setNbPub(User.getOurInstance().getNbPub() + 1);
                for (Object cle : mList.keySet()) {
                    Log.d("Variable : ", cle + " : " + mList.get(cle));
                    // Adds the Integer "value" that was sent: 100 credits with value 50 call
                    // updateValueCredits(150).
                    if (cle.equals("value")) {
                        ((MainActivity) mActivity).updateValueCredits(
                                User.getOurInstance().getCredits() + (Integer) mList.get(cle));

                    }
                }
            } else {

                Toast.makeText(mActivity, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the reply; the Integer "bet" from the request is added, so a negative bet lowers the
     * balance, for example 300 with bet -50 gives 250.
     */
    private void updCreditsBet(Map mList, Activity mActivity) {
        for (Object cle : mList.keySet()) {
            Log.d("Variable : ", cle + " : " + mList.get(cle));
            if (cle.equals("bet")) {
                ((MainActivity) mActivity).updateValueCredits(
                        User.getOurInstance().getCredits() + (Integer) mList.get(cle));

            }
        }

    }
}
