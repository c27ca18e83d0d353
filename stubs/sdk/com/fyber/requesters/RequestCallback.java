// Stand-in for the Fyber SDK: no network, no offers here.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/** What a Fyber request answers, on the main thread. */
public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
