/*
 * Main menu activity: opens the image, text and video status screens, shares the app, and routes
 * the back button to ExitActivity. onCreate loads preferences and shows a banner ad with a
 * Facebook-to-AdMob fallback. It then advances a launch counter that triggers a rating prompt,
 * shows a disclaimer until acknowledged and subscribes to a Firebase topic. When AppConfig's store
 * list holds at most one entry, it posts a request whose reply DataResponseListener appends to
 * that list.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.utils.AppConfig;
import com.gardaria.tvserialstatus.utils.PreferenceHelper;

import java.util.HashMap;

public final class HomeActivity extends AppCompatActivity
{
    /**
     * Set to this activity in onCreate; fetchStoreList, onBackPressed and shareApp read it.
     */
    private Context context;
    /**
     * Loaded in onCreate; the dialog button callbacks reach it through getPrefs to store the rated
     * and disclaimer flags.
     */
    private PreferenceHelper prefs;
    private LinearLayout adLayout;
    
    /**
     * Runs only when a network is available. It sends the application id and token to base URL
     * plus data path. Results are appended by DataResponseListener, and errors are ignored.
     */
    private final void fetchStoreList() {
        if (AppConfig.INSTANCE.isNetworkAvailable(this.context)) {
            // Base URL and data path are joined with no separator, so any slash between them must
            // come from one of the two values.
            final String url = AppConfig.INSTANCE.getBaseUrl() + AppConfig.INSTANCE.getDataPath();
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("application_id", AppConfig.INSTANCE.getApplicationId());
            params.put("secure_token_key", AppConfig.INSTANCE.getSecureToken());
            // URL and params are passed twice: once for StatusRequest's own fields and once to the
            // ApiRequest constructor, along with the POST method and the two shared listeners.
            final StatusRequest request = new StatusRequest(url, params, Request.Method.POST, url, params, DataResponseListener.INSTANCE, ErrorResponseListener.INSTANCE);
            // With caching off, each call goes to the server rather than replaying an earlier
            // stored reply.
            request.setShouldCache(false);
            // A new request queue is built for each call.
            Volley.newRequestQueue(this.context).add(request);
        }
    }
    
    public final LinearLayout getAdLayout() {
        return this.adLayout;
    }
    
    public final PreferenceHelper getPrefs() {
        return this.prefs;
    }
    
    @Override
    public void onBackPressed() {
        // Back opens ExitActivity instead of leaving; this activity is not finished, so it stays
        // below the exit screen.
        this.startActivity(new Intent(this.context, (Class)ExitActivity.class));
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_home);
        final Context context = this.context = (Context)this;
        this.prefs = PreferenceHelper.Companion.getInstance(this.context);
        final PreferenceHelper prefs = this.prefs;
        if (prefs != null) {
            // Load runs before the rating and disclaimer checks below, which read through
            // PreferenceHelper.Companion.
            prefs.load();
        }
        this.adLayout = (LinearLayout)this.findViewById(R.id.layoutAdv);
        // Only with a network: the container is cleared, a Facebook banner is added, and its
        // listener handles a failed load.
        if (AppConfig.INSTANCE.isNetworkAvailable(context)) {
            if (this.adLayout != null) {
                this.adLayout.removeAllViews();
            }
            final AdView adView = new AdView(context, AppConfig.INSTANCE.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
            if (this.adLayout != null) {
                this.adLayout.addView((View)adView);
            }
            adView.setAdListener((AdListener)new AdListener() {
                @Override
                public void onAdClicked(final Ad ad) {
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                }

                @Override
                public void onError(final Ad ad, final AdError adError) {
                    // Replace the failed Facebook banner with an AdMob banner
                    final LinearLayout adLayout = HomeActivity.this.getAdLayout();
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView((Context)HomeActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adView.setAdUnitId(AppConfig.INSTANCE.getAdmobBannerId());
                    final LinearLayout bannerLayout = HomeActivity.this.getAdLayout();
                    if (bannerLayout != null) {
                        bannerLayout.addView((View)adView);
                    }
                    adView.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onLoggingImpression(final Ad ad) {
                }
            });
            // Loading starts after the listener is attached, so an error reaches onError.
            adView.loadAd();
        }
        final Boolean shouldShowRating = PreferenceHelper.Companion.shouldShowRating();
        // When this is false, the launch counter is neither advanced nor reset.
        if (shouldShowRating) {
            // Ask for a rating once the launch counter reaches 5, then restart the count
            final int launchCount = PreferenceHelper.Companion.getLaunchCount();
            int nextCount;
            // Example: a stored 4 becomes 5 with no dialog; on the next onCreate 5 shows the
            // dialog and writes 0, so the prompt appears every sixth onCreate while rating stays
            // enabled.
            if (launchCount == 5) {
                nextCount = 0;
                new AlertDialog.Builder(context).setTitle(this.getResources().getString(R.string.rate_app)).setMessage(this.getResources().getString(R.string.rate_desc)).setPositiveButton(this.getResources().getString(R.string.ratenow), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        final Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://details?id=" + HomeActivity.this.getPackageName()));
                        HomeActivity.this.startActivity(intent);
                        final PreferenceHelper prefs = HomeActivity.this.getPrefs();
                        if (prefs != null) {
                            // Only Rate now sets the rated flag; Later writes nothing, and the
                            // counter has already been reset to 0.
                            prefs.put(PreferenceHelper.Companion.getRatedKey(), true);
                        }
                    }
                }).setNegativeButton(this.getResources().getString(R.string.later), NoOpClickListener.INSTANCE).show();
            }
            else {
                nextCount = launchCount + 1;
            }
            if (this.prefs != null) {
                this.prefs.put(PreferenceHelper.Companion.getLaunchCountKey(), nextCount);
            }
        }
        // Only the OK button writes 1, so closing the dialog any other way leaves 0 and shows it
        // again on the next onCreate.
        if (PreferenceHelper.Companion.getDisclaimerStatus() == 0) {
            new AlertDialog.Builder(context).setTitle(this.getResources().getString(R.string.disclaimer)).setMessage(this.getResources().getString(R.string.disclaimer_desc)).setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int which) {
                    final PreferenceHelper prefs = HomeActivity.this.getPrefs();
                    if (prefs != null) {
                        prefs.put(PreferenceHelper.Companion.getDisclaimerKey(), 1);
                    }
                }
            }).show();
        }
        // Subscribes to the topic named in resources on every onCreate; the completion listener
        // does not act on the result.
        FirebaseMessaging.getInstance().subscribeToTopic(this.getResources().getString(R.string.firebase_set_topic)).addOnCompleteListener(TaskCompleteListener.INSTANCE);
        // Fetches only when the shared list has zero or one entries, so a list already filled
        // earlier in this process is not requested again.
        if (AppConfig.INSTANCE.getStoreList().size() <= 1) {
            this.fetchStoreList();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every onCreate and on each return to the screen; values onCreate read from
        // AppConfig come from what it held before this call.
        AppConfig.INSTANCE.loadConfig(this.context);
    }
    
    /**
     * Has the View-parameter signature of an android:onClick handler; the view is ignored, as in
     * the two methods below.
     */
    public final void openImage(final View view) {
        this.startActivity(new Intent((Context)this, (Class)ImageStatusActivity.class));
    }
    
    public final void openText(final View view) {
        this.startActivity(new Intent((Context)this, (Class)TextStatusActivity.class));
    }
    
    public final void openVideo(final View view) {
        this.startActivity(new Intent((Context)this, (Class)VideoStatusActivity.class));
    }
    
    /**
     * Opens a chooser for a plain-text share whose subject is the app name and whose body adds the
     * store link.
     */
    public final void shareApp(final View view) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", (this.context == null) ? null : this.context.getResources().getString(R.string.app_name));
        intent.putExtra("android.intent.extra.TEXT", "\nDownload " + ((this.context == null) ? null : this.context.getResources().getString(R.string.app_name)) + " App for Lattest Video Status" + "\n\n" + "https://play.google.com/store/apps/details?id=com.gardaria.tvserialstatus" + " \n\n");
        this.startActivity(Intent.createChooser(intent, (CharSequence)"choose one"));
    }
}
