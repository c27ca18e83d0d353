// Stand-in for the Fyber SDK: no network, no offers here.
package com.fyber;

import android.app.Activity;

/** Start settings of the offerwall SDK: kept, never sent anywhere. */
public class Fyber {

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber start() {
        return this;
    }
}
