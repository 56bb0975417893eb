/*
 * Lets the user report a video. The video id comes from the launching intent's "videoId" extra, a
 * radio group picks the reason, and a text field holds the description. onCheckedChanged keeps the
 * chosen reason in a field, and a tap on the retry text sends it with the description to
 * sendReport. sendReport posts the form with Volley and shows a non-cancelable progress dialog
 * until the success or error listener closes it. When the network is available, the ad container
 * gets a Facebook banner, with an AdMob smart banner loaded instead if that fails.
 */
package com.gardaria.tvserialstatus.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.utils.ApiRequest;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ReportVideoActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * These static accessors let the anonymous Volley listeners reach private fields through the
     * activity they are given.
     */
    public static final LinearLayout getAdLayout(ReportVideoActivity activity) {
        return activity.adLayout;
    }

    public static final EditText getDescEdit(ReportVideoActivity activity) {
        return activity.descEdit;
    }

    public final ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    private LinearLayout adLayout;

    private Context context;

    private EditText descEdit;

    /**
     * Starts empty and changes only in onCheckedChanged, so a report sent before any radio button
     * is checked carries an empty reason.
     */
    private String reason = "";

    private RadioGroup radioGroup;

    /**
     * Read once in onCreate; if the extra is missing it stays null and sendReport throws before
     * building a request.
     */
    private String videoId;

    private TextView retryText;

    private ProgressDialog progressDialog;

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String reason;
        switch (checkedId) {
            case R.id.rButton1:
                reason = "Copyright";
                break;
            case R.id.rButton2:
                reason = "Sexual";
                break;
            default:
                reason = "Other";
        }
        this.reason = reason;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_video);
        final Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");

        final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            Intrinsics.throwNpe();
        }
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        android.support.v7.app.ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(supportActionBar2, "supportActionBar!!");
        supportActionBar2.setTitle((CharSequence) "Report Video");

        final Context contextR = (android.content.Context) this;
        context = contextR;
        // The dialog is not cancelable, so the user cannot dismiss it; only the Volley success or
        // error listener closes it.
        progressDialog = new ProgressDialog(context);
        if (progressDialog != null) {
            progressDialog.setMessage((CharSequence) getResources().getString(R.string.loading_data));
        }
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
        }
        adLayout = (LinearLayout) findViewById(R.id.layoutAdv);

        radioGroup = (RadioGroup) findViewById(R.id.rGroup);
        descEdit = (EditText) findViewById(R.id.txtDesc);
        // retryText is the only view given this click listener, so onClick always means a send
        // attempt.
        retryText = (TextView) findViewById(R.id.txtRetry);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }
        if (retryText != null) {
            retryText.setOnClickListener(this);
        }

        android.content.Context context = contextR;
        final AppConfig appConfig = AppConfig.AdConfig;
        // Same ad flow as the privacy screen: the Facebook banner first, and an AdMob smart banner
        // only from onError.
        if (appConfig.isNetworkAvailable(context)) {
            if (adLayout != null) {
                adLayout.removeAllViews();
            }

            final AdView adView = new AdView(context, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
            if (adLayout != null) {
                adLayout.addView(adView);
            }
            // Only onError acts; it clears the container so the failed Facebook view is replaced,
            // not stacked.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Intrinsics.checkParameterIsNotNull(ad, "ad");
                    Intrinsics.checkParameterIsNotNull(adError, "adError");
                    // Fall back to an AdMob banner when the Facebook banner fails
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    final com.google.android.gms.ads.AdView bannerView = new com.google.android.gms.ads.AdView(ReportVideoActivity.this);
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

    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only an empty description is rejected, with a toast. Text made only of spaces, such as " ",
     * has length 1 and is sent.
     */
    public void onClick(View view) {
        if (String.valueOf(descEdit != null ? descEdit.getText() : null).length() > 0) {
            String r = reason;
            String desc = String.valueOf(descEdit != null ? descEdit.getText() : null);
            sendReport(r, desc);
        } else {
            Toast.makeText(getApplicationContext(), (CharSequence) getResources().getString(R.string.enter_desc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing at all when the network is unavailable: no dialog, no toast and no request. The
     * endpoint is the base URL followed by the report path, both taken from AppConfig.
     */
    private void sendReport(String reason, String desc) {
        AppConfig appConfig = AppConfig.AdConfig;
        android.content.Context context = this.context;
        if (context == null) {
            Intrinsics.throwNpe();
        }
        if (appConfig.isNetworkAvailable(context)) {
            final String url = AppConfig.AdConfig.getBaseUrl() + AppConfig.AdConfig.getReportVideoPath();

            if (progressDialog != null) {
                progressDialog.show();
            }

            // Five form fields are sent. The secure token is the one SplashActivity put into
            // AppConfig before this screen could open.
            Map params = new HashMap();
            String a = videoId;
            if (a == null) {
                Intrinsics.throwNpe();
            }
            params.put("video_id", a);
            params.put("video_report", reason);
            params.put("report_description", desc);
            params.put("video_report_cat", AppConfig.AdConfig.getReportCategory());
            params.put("secure_token_key", AppConfig.AdConfig.getSecureToken());

            // A POST carrying these form fields, with one listener for success and one for errors;
            // the anonymous subclass adds nothing.
            final ApiRequest apiRequest = new ApiRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    // On success the dialog closes, a toast confirms, and the description is
                    // cleared. The chosen reason and the radio selection stay as they were.
                    if (getProgressDialog() != null) {
                        getProgressDialog().dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Video Reported.", Toast.LENGTH_SHORT).show();
                    if (getDescEdit(ReportVideoActivity.this) != null) {
                        getDescEdit(ReportVideoActivity.this).setText("");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // On failure the dialog is closed and a message shown; the description is
                    // kept so the user can retry.
                    if (getProgressDialog() != null) {
                        getProgressDialog().dismiss();

                    }
                    Toast.makeText(getApplicationContext(), "Video not reported.", Toast.LENGTH_SHORT).show();
                }
            }) {
            };
            // Turns off Volley's response caching for this request, so each tap is a real network
            // round trip.
            apiRequest.setShouldCache(false);
            // Each send creates a new RequestQueue from the stored activity context.
            Volley.newRequestQueue((context)).add((Request) apiRequest);
        }
    }

}
