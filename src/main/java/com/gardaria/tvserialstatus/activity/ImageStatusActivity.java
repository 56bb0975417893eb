/*
 * Loads the image list for a configured category from a server and shows it as a two-column grid.
 * loadImages checks the network, posts category_name and secure_token_key to the base URL plus the
 * image endpoint, and rebuilds AppConfig.AdConfig's shared image list from the "data" array, one
 * map with an "image" key per item. ImageDetailActivity reads that same list by index, so the
 * order set here is the order paged there. When offline or when the request fails,
 * connectionLayout is shown, and its retry text calls loadImages again through retryLoad. onCreate
 * sets up the views and the dialog before its final loadImages call, because the loader and its
 * callbacks use them.
 */
package com.gardaria.tvserialstatus.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.gardaria.tvserialstatus.adapter.WallpaperAdapter;
import com.gardaria.tvserialstatus.utils.ApiRequest;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageStatusActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Retry text inside connectionLayout; a click on it reruns loadImages.
     */
    private TextView retryButton;
    private RelativeLayout connectionLayout;
    private LinearLayout adLayout;
    /**
     * Set to the activity in onCreate; loadImages and its callbacks throw NullPointerException if
     * it is still null.
     */
    private Context context;

    private final void loadImages() {
        AppConfig adConfig = AppConfig.AdConfig;
        Context currentContext = this.context;
        if (currentContext == null) {
            throw new NullPointerException();
        }
        // Checked first, so no request is queued when offline and the connection layout is shown
        // instead.
        boolean online = adConfig.isNetworkAvailable(currentContext);
        if (online) {
            RelativeLayout layout = this.connectionLayout;
            if (layout != null) {
                // Hidden on each online attempt, so a retry that finds a network removes the
                // earlier offline notice.
                layout.setVisibility(View.GONE);
            }
            ProgressDialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.show();
            }

            String url = AppConfig.AdConfig.getBaseUrl()
                    + AppConfig.AdConfig.getImageEndpoint();
            HashMap params = new HashMap();
            params.put("category_name", AppConfig.AdConfig.getCategoryName());
            params.put("secure_token_key", AppConfig.AdConfig.getSecureToken());

            ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray data = response.getJSONArray("data");
                                // A missing "data" array throws before this point and leaves the
                                // old list. After this line, a successful response replaces the
                                // earlier entries instead of appending. If getJSONObject or
                                // getString throws partway, the list keeps only the items read so
                                // far, and no adapter is set.
                                AppConfig.AdConfig.setImageList(new ArrayList<HashMap<String, String>>());
                                int length = data.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    HashMap image = new HashMap();
                                    image.put("image", jsonObject.getString("image"));
                                    AppConfig.AdConfig.getImageList().add(image);
                                    // Show the list once the last item has been read
                                    if (i == data.length() - 1) {
                                        RecyclerView view = recyclerView;
                                        if (view != null) {
                                            Context adapterContext = context;
                                            if (adapterContext == null) {
                                                throw new NullPointerException();
                                            }
                                            // The adapter gets the shared list itself, the same
                                            // one ImageDetailActivity later pages through.
                                            view.setAdapter(new WallpaperAdapter(adapterContext, AppConfig.AdConfig.getImageList()));
                                        }
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                }
                                // An empty list never reaches the last item above.
                                if (length == 0 && progressDialog != null)
                                    progressDialog.dismiss();
                            } catch (JSONException e) {
                                // A parse failure closes the dialog but, unlike a network error,
                                // does not show the retry layout.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request leaves the shared list untouched and offers Retry.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (connectionLayout != null)
                                connectionLayout.setVisibility(View.VISIBLE);
                        }
                    }
            ) {};
            // Volley caching is off, so every load and retry goes to the server.
            jsonObjReq.setShouldCache(false);
            Context requestContext = this.context;
            if (requestContext == null) {
                throw new NullPointerException();
            }
            // A new request queue is created on every call to loadImages.
            Volley.newRequestQueue(requestContext)
                    .add(jsonObjReq);

        } else {
            RelativeLayout layout = this.connectionLayout;
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Used by the banner error callback to reach adLayout from the anonymous listener.
     */
    public final LinearLayout getAdLayout() {
        return adLayout;
    }

    public final Context getActivityContext() {
        return context;
    }

    public final ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_status);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new NullPointerException();
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar1 = getSupportActionBar();
        if (actionBar1 == null) {
            throw new NullPointerException();
        }
        actionBar1.setTitle("Image Status");
        context = this;
        AppConfig adConfig = AppConfig.AdConfig;
        Context context = this.context;
        if (context == null) {
            throw new NullPointerException();
        }
        adConfig.onPageShown(context);

        connectionLayout = (RelativeLayout) findViewById(R.id.layoutConnection);
        recyclerView = (RecyclerView) findViewById(R.id.listImage);
        retryButton = (TextView) findViewById(R.id.txtRetry);
        adLayout = (LinearLayout) findViewById(R.id.layoutAdv);

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
        RecyclerView recyclerView1 = this.recyclerView;
        if (recyclerView1 != null) {
            recyclerView1.setLayoutManager(gridLayoutManager);
        }
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            recyclerView2.setItemAnimator(new DefaultItemAnimator());
        }
        // Created before loadImages runs, since the loader shows it. setCancelable(false) below
        // keeps it up until a response or an error arrives.
        this.progressDialog = new ProgressDialog(this.context);
        ProgressDialog dialog1 =
                this.progressDialog;
        if (dialog1 != null) {
            dialog1.setMessage(
                    getString(R.string.loading_data));
        }
        ProgressDialog dialog2 =
                this.progressDialog;
        if (dialog2 != null) {
            dialog2.setCancelable(false);
        }
        TextView retryView = this.retryButton;
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // retryLoad is the static path to the private loadImages, so a click after a
                    // failure starts a new request.
                    ImageStatusActivity.retryLoad(ImageStatusActivity.this);
                }
            });
        }
        // Banner setup follows the same sequence as ImageDetailActivity: a Facebook banner first,
        // an AdMob banner on error, and only when online.
        if (AppConfig.AdConfig.isNetworkAvailable(this.context)) {
            LinearLayout layout1 = this.adLayout;
            if (layout1 != null) {
                layout1.removeAllViews();
            }
            // A Facebook banner 50dp high, added to adLayout before its load starts.
            AdView bannerView = new AdView(this.context, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
            LinearLayout layout2 = this.adLayout;
            if (layout2 != null) {
                layout2.addView((View) bannerView);
            }
            bannerView.setAdListener(new AdListener() {
                public void onError(Ad ad, AdError adError) {
                    // Fall back to an AdMob banner when the Facebook banner fails
                    LinearLayout layout = ImageStatusActivity.this.getAdLayout();
                    if (layout != null) {
                        layout.removeAllViews();
                    }
                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(ImageStatusActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
                    LinearLayout layout1 = ImageStatusActivity.this.getAdLayout();
                    if (layout1 != null) {
                        layout1.addView((View) adView);
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                }

                public void onAdClicked(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }

                public void onAdLoaded(Ad ad) {
                }
            });
            bannerView.loadAd();
        }
        // Called last because the loader needs connectionLayout, recyclerView and the progress
        // dialog, all assigned above.
        loadImages();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that a dialog still showing for an unfinished
        // request does not outlive the activity.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Static entry point used by the retry listener. It calls loadImages on the given activity,
     * which runs the network check and the request again.
     */
    public static final void retryLoad(ImageStatusActivity activity) {
        activity.loadImages();
    }


}
