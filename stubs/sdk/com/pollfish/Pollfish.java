// Stand-in for the Pollfish SDK: no network, no survey here.
package com.pollfish;

import android.app.Activity;

import com.pollfish.builder.Params;

/** Starts Pollfish: no survey exists here, so nothing is shown and no listener is called. */
public class Pollfish {

    private static Params params;

    private Pollfish() {
    }

    public static void initWith(Activity activity, Params params) {
        Pollfish.params = params;
    }

    /** The params of the last initWith (null before), so that a test can finish a survey. */
    public static Params getParams() {
        return params;
    }
}
