// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here). No ad server is
// reachable, so a load answers "no fill" and nothing is ever loaded to show. The tests read how
// many loads were asked for in requestCount.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static int requestCount;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        requestCount++;
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
