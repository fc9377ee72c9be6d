/*
 * Stand-in for the ad SDK's banner view (the ad service is not rebuilt here). It only shows a
 * plain grey "Ad" box where the banner would be, and requests nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Loads an ad for the request: the stand-in has no ad service, so nothing is loaded. */
    public void loadAd(AdRequest request) {
    }
}
