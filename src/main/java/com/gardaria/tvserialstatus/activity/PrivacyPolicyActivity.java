/*
 * Shows the privacy policy web page under an action bar with an up arrow. When the network is
 * available, it also puts a Facebook banner in the ad container and swaps in an AdMob smart banner
 * if the Facebook banner reports an error. onCreate does all of this setup in one pass, and
 * onOptionsItemSelected maps the up arrow to the back action. The only state is the two view
 * fields looked up in onCreate.
 */
package com.gardaria.tvserialstatus.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.utils.AppConfig;

public final class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Returns the ad container found in onCreate; it is null before onCreate runs or when the
     * layout has no layoutAdv view.
     */
    public final LinearLayout getAdLayout() {
        return adLayout;
    }

    private LinearLayout adLayout;

    private WebView webView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // throwNpe ends onCreate with a NullPointerException when the theme supplies no action
        // bar, so this screen needs a theme that has one.
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            Intrinsics.throwNpe();
        }
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        android.support.v7.app.ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(supportActionBar2, "supportActionBar!!");
        supportActionBar2.setTitle((CharSequence) "Privacy Policy");

        // findViewById may return null; each later use of these fields is guarded, so a missing
        // view only skips its own step.
        adLayout = (LinearLayout) findViewById(R.id.layoutAdv);
        webView = (WebView) findViewById(R.id.webview1);

        if (webView != null) {
            // The layout background shows behind the page while it loads and wherever the page
            // draws nothing.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs on every onCreate, so a recreated activity loads the page again.
        if (webView != null) {
            webView.loadUrl("http://policy.example/privacy/app/");
        }

        android.content.Context c = this;
        final AppConfig appConfig = AppConfig.AdConfig;
        // With no connection no ad view is created, and the container keeps whatever the layout
        // gave it.
        if (appConfig.isNetworkAvailable(c)) {
            if (adLayout != null) {
                // Clearing first leaves exactly one banner in the container.
                adLayout.removeAllViews();
            }

            final AdView adView = new AdView(c, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
            if (adLayout != null) {
                adLayout.addView(adView);
            }
            // Only onError does any work; the other callbacks just check their argument for null.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Intrinsics.checkParameterIsNotNull(ad, "ad");
                    Intrinsics.checkParameterIsNotNull(adError, "adError");
                    // Fall back to an AdMob banner when the Facebook banner fails
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    // The AdMob banner is built and loaded only inside onError, so each Facebook
                    // failure produces one AdMob request.
                    final com.google.android.gms.ads.AdView bannerView = new com.google.android.gms.ads.AdView(PrivacyPolicyActivity.this);
                    bannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    bannerView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
                    if (adLayout != null) {
                        adLayout.addView(bannerView);
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerView.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Intrinsics.checkParameterIsNotNull(ad, "ad");
                }

                public void onAdClicked(Ad ad) {
                    Intrinsics.checkParameterIsNotNull(ad, "ad");

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Intrinsics.checkParameterIsNotNull(ad, "ad");

                }
            });
            adView.loadAd();
        }
    }

    /**
     * The up arrow behaves like the back button and is reported as handled; every other item goes
     * to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
