// Stand-in for the Google Mobile Ads SDK, which no package registry here serves: the ad service
// is not rebuilt. The banner is a plain view that the layouts colour; loadAd fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
