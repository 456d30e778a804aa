/*
 * Stand-in for the AdMob banner view, which this build can't have: ads are not rebuilt. It takes
 * the place that the layouts give it and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
