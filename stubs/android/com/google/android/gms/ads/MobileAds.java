// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here): keeps the application id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
