/*
 * Stand-in for the AdMob start-up call: ads are not rebuilt, so there is nothing to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
