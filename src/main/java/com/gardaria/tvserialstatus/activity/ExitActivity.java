/*
 * Screen shown when the user backs out of HomeActivity: it offers rate, exit and cancel actions,
 * lists stores from AppConfig's shared list in a three-column grid, and shows a banner ad.
 * onCreate binds the views and registers the activity as click listener for the three labels, so
 * onClick dispatches on the view id. The banner starts as a Facebook Audience Network view and,
 * only if that load reports an error, is swapped for an AdMob banner in the same container.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.adapter.StatusAdapter;
import com.gardaria.tvserialstatus.utils.AppConfig;

public final class ExitActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Banner container; it is emptied before the first banner is added and again when the fallback
     * replaces it.
     */
    private LinearLayout adLayout;
    private RecyclerView adList;
    private TextView rateLabel;
    private TextView exitLabel;
    private TextView cancelLabel;
    /**
     * Set to this activity in onCreate; onClick and the adapter read it, so it is null before
     * onCreate runs.
     */
    private Context context;
    
    /**
     * Lets the anonymous ad listener reach the banner container when it swaps banners.
     */
    public final LinearLayout getAdLayout() {
        return this.adLayout;
    }
    
    @Override
    public void onClick(final View view) {
        final String noPackageName = null;
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        }
        else {
            viewId = null;
        }
        // Ids are tested in turn: rate, then exit, then cancel; a null view or any other id falls
        // through with no action.
        if (viewId == null || viewId != R.id.lblRate) {
            if (viewId == null || viewId != R.id.lblExit) {
                if (viewId != null && viewId == R.id.lblCancel) {
                    // The started HomeActivity runs its onCreate again, so its launch counter
                    // advances and its dialogs may show.
                    this.startActivity(new Intent((Context)this.context, (Class<?>)HomeActivity.class));
                    this.finish();
                }
            }
            else {
                // Closes this activity and every activity below it in the current task that shares
                // its affinity, instead of returning to the home screen.
                this.finishAffinity();
            }
        }
        else {
            // Builds a market: details URI from this app's package name so a store app can open
            // its page; this screen stays in the back stack.
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ((this.context != null) ? this.context.getPackageName() : noPackageName)));
            this.startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_exit);
        final Context context = this.context = (Context)this;
        this.adLayout = (LinearLayout)this.findViewById(R.id.layoutAdv);
        this.rateLabel = (TextView)this.findViewById(R.id.lblRate);
        this.exitLabel = (TextView)this.findViewById(R.id.lblExit);
        this.cancelLabel = (TextView)this.findViewById(R.id.lblCancel);
        this.adList = (RecyclerView)this.findViewById(R.id.listAdv);
        final Context gridContext = this.context;
        // Three columns per row for the store entries.
        final GridLayoutManager layout = new GridLayoutManager(gridContext, 3);
        final RecyclerView adList = this.adList;
        if (adList != null) {
            adList.setLayoutManager(layout);
        }
        final RecyclerView animatedList = this.adList;
        if (animatedList != null) {
            animatedList.setItemAnimator(new DefaultItemAnimator());
        }
        final RecyclerView adapterList = this.adList;
        if (adapterList != null) {
            final Context adapterContext = this.context;
            // The adapter reads the store list held by AppConfig, which DataResponseListener fills
            // from the request HomeActivity sends.
            adapterList.setAdapter(new StatusAdapter(adapterContext, AppConfig.INSTANCE.getStoreList()));
        }
        final TextView rateLabel = this.rateLabel;
        if (rateLabel != null) {
            rateLabel.setOnClickListener((View.OnClickListener)this);
        }
        final TextView exitLabel = this.exitLabel;
        if (exitLabel != null) {
            exitLabel.setOnClickListener((View.OnClickListener)this);
        }
        final TextView cancelLabel = this.cancelLabel;
        if (cancelLabel != null) {
            cancelLabel.setOnClickListener((View.OnClickListener)this);
        }

        // Without a network no banner is created, so the container keeps whatever the layout file
        // gave it.
        if (AppConfig.INSTANCE.isNetworkAvailable(context)) {
            if (this.adLayout != null) {
                // Clearing first leaves the Facebook banner as the container's only child.
                this.adLayout.removeAllViews();
            }
            final AdView adView = new AdView(this.context, AppConfig.INSTANCE.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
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
                    final LinearLayout adLayout = ExitActivity.this.getAdLayout();
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView((Context)ExitActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adView.setAdUnitId(AppConfig.INSTANCE.getAdmobBannerId());
                    final LinearLayout bannerLayout = ExitActivity.this.getAdLayout();
                    if (bannerLayout != null) {
                        bannerLayout.addView((View)adView);
                    }
                    // The AdMob banner gets a default request and no listener, so a second failure
                    // leaves its empty view in place.
                    adView.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onLoggingImpression(final Ad ad) {
                }
            });
            // Loading starts only after the listener is attached, so a failure still reaches
            // onError.
            adView.loadAd();
        }
    }
}
