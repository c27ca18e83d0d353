// Stand-in for the Unity Ads SDK: no network, every video is watched to its end.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Rewarded videos: once initialized every placement is ready, and show() reports the video
 * started then finished (COMPLETED) to the listener, later on the main looper.
 */
public class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener,
                                  boolean testMode) {
        UnityAds.listener = listener;
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener target = listener;
        if (target == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (!initialized) {
            handler.post(() -> target.onUnityAdsError(UnityAdsError.NOT_INITIALIZED,
                    "Unity Ads is not initialized"));
            return;
        }
        handler.post(() -> {
            target.onUnityAdsStart(placementId);
            target.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
