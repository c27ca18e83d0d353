// Stand-in for the Unity Ads SDK: no network, nothing sent.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Settings given to Unity Ads (e.g. "gdpr.consent"): kept in memory only. */
public class MetaData {

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /** Nothing to send them to here. */
    public void commit() {
    }
}
