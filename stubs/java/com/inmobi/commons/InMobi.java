// Stand-in for the InMobi SDK's set-up call; it keeps nothing.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {

    public static void initialize(Context context, String appId) {
    }
}
