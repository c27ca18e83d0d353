/*
 * Performs one blocking HTTP POST of a parameter map as a JSON body and keeps the reply text for
 * the caller. The two-argument constructor sets the map, the URL and the JSON content type,
 * setUserToken supplies the token header, postNonAsync sends and reads, and getResponse returns
 * what it stored. Because the call blocks, it must run off the main thread, as AppelAsync does
 * from doInBackground.
 */
package com.daltabex.winmoney.ui.Network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBack {

    /**
     * JSON media type used for both Accept and Content-type; set only by the two-argument
     * constructor.
     */
    private String headerType;

    private Map mList;
    private String mUrl;
    private String mResponse;
    private String userToken;

    /**
     * Leaves every field null; postNonAsync then needs mList and mUrl from the setters, and
     * headerType has no setter.
     */
    public MessageBack() {
    }

    public MessageBack(Map mList, String mUrl) {

        this.mList = mList;
        this.mUrl = mUrl;
        headerType= "application/json";
    }

    // Setters
    public void setmList(Map mList){this.mList=mList;}
    private void setmResponse(String sreponse) {this.mResponse = sreponse;}
    public void setmUrl(String url) {this.mUrl = url;}
    public void setUserToken(String token){this.userToken= token;}

    // Getters
    public Map getList() {return mList;}
    private String getUserToken(){return userToken; }
    public String getUrl() {return mUrl;}
    public String getResponse() {return mResponse;}


    /**
     * On return, mResponse holds either the body lines joined without line breaks or, after any
     * IOException, {"error": message}.
     */
    public void postNonAsync() {
        JSONObject jsonParam = constructJSONFromMap(mList);

        try {
            URL url = new URL(mUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", headerType);
            // Sends the token set before the call; AppelAsync reads it from SaveSharedPreferences.
            urlConnection.setRequestProperty("x-access-token",getUserToken());
            urlConnection.setRequestProperty("Content-type", headerType );
            // The default locale as language_COUNTRY, for example fr_FR.
            urlConnection.setRequestProperty("x-country", Locale.getDefault().toString());

            String output = jsonParam.toString();

            urlConnection.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.write(output.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            // debug
            Log.d("URL POST : ", mUrl);
            Log.d("Post parameters", String.valueOf(jsonParam.names()));
            Log.d("Response Code", String.valueOf(responseCode));

            BufferedReader br = new BufferedReader(
                    new InputStreamReader((urlConnection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String output2;
            while ((output2 = br.readLine()) != null) {
                sb.append(output2);
            }
            br.close();
            setmResponse(sb.toString());
            Log.d("Response Full ", sb.toString());

            } catch (IOException e) {

            Map mErrList = new HashMap();
            mErrList.put("error",e.getMessage());
            setmResponse(constructJSONFromMap(mErrList).toString());
            e.printStackTrace();
        }

    }

    /**
     * Copies each entry into a new JSONObject; keys must be Strings or the cast throws. A
     * JSONException, such as one from a null key, is printed, and the entries added before it are
     * still returned.
     */
    private JSONObject constructJSONFromMap(Map mList) {

        JSONObject jsonObject = new JSONObject();
        try {
            for (Object cle : mList.keySet()) {
                jsonObject.put((String) cle, mList.get(cle));
                Log.d("Variable : ", String.valueOf(cle));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsonObject.names());

        return jsonObject;
    }
}
