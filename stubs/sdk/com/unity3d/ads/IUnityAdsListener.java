// Stand-in for the Unity Ads SDK: no network, every video is watched to its end.
package com.unity3d.ads;

/** Told how a Unity Ads video goes, on the main thread. */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
