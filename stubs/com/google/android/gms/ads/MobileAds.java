// Stand-in for the Google Mobile Ads SDK, which no package registry here serves: the ad service
// is not rebuilt. It only lets the app's calls run; nothing is initialised or fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
