/*
 * Wraps Firebase Analytics in a singleton. initInstance must run once with a Context before
 * getOurInstance returns anything but null; after that, screen views and select-content events go
 * through the one stored analytics object.
 */
package com.daltabex.winmoney.ui.Model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Track {
    private static Track ourInstance=null;
    private FirebaseAnalytics mFirebaseAnalytics;


    public static void initInstance(Context context){
        // Later calls are ignored, so the first Context passed in decides the analytics instance.
        if(ourInstance == null){
            ourInstance = new Track(context);
        }
    }

    private Track(Context context) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    private Track() {
    }

    public static Track getOurInstance() {
        return ourInstance;
    }

    public void trackScreen(Activity context,String screenName,String screenClass){
        mFirebaseAnalytics.setCurrentScreen(context, screenName, screenClass);
    }

    public void trackItem(String id,String name,String type){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        // The three arguments go into the standard item id, item name and content type parameters
        // of a select_content event.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
