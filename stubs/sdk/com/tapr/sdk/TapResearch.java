// Stand-in for the TapResearch SDK: no network, no survey here.
package com.tapr.sdk;

/** Keeps the user id the app gives; there are no surveys to show. */
public class TapResearch {

    private static final TapResearch INSTANCE = new TapResearch();

    private String uniqueUserIdentifier;

    private TapResearch() {
    }

    public static TapResearch getInstance() {
        return INSTANCE;
    }

    public void setUniqueUserIdentifier(String uniqueUserIdentifier) {
        this.uniqueUserIdentifier = uniqueUserIdentifier;
    }
}
