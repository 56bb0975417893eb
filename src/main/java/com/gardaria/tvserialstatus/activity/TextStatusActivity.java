/*
 * Fetches the text statuses for the configured category from the server with a Volley POST and
 * lists them in a one-column RecyclerView. loadData shows a non-cancelable progress dialog, sends
 * the request and, on success, replaces AppConfig.AdConfig's shared text list with one map per
 * item holding its "text_message", the same list and key that TextDetailActivity pages through.
 * Each outcome (success, empty data, bad JSON or a request error) dismisses the dialog; a missing
 * network or a request error shows the connection panel, whose retry text calls loadData again. A
 * Facebook banner with an AdMob fallback is placed when the network is up at creation.
 */
package com.gardaria.tvserialstatus.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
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
import com.gardaria.tvserialstatus.adapter.TextAdapter;
import com.gardaria.tvserialstatus.utils.ApiRequest;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TextStatusActivity extends AppCompatActivity {
   /**
    * Tap target inside the connection panel that runs loadData again.
    */
   private TextView retryText;
   private Context activityContext;
   /**
    * Receives a new TextAdapter once the whole response has been parsed.
    */
   private RecyclerView list;
   private ProgressDialog progressDialog;
   private RelativeLayout advLayout;
   /**
    * Panel shown when there is no network or the request fails, and hidden again when a load
    * starts.
    */
   private RelativeLayout connectionLayout;

   /**
    * Can be called repeatedly from the retry text; each call either shows the connection panel at
    * once or shows the shared progress dialog and starts a fresh request.
    */
   private final void loadData() {
      AppConfig config = AppConfig.AdConfig;
      Context context = activityContext;

      if (config.isNetworkAvailable(context)) {
         RelativeLayout layout = connectionLayout;
         if (layout != null) {
            layout.setVisibility(View.GONE);
         }

         ProgressDialog dialog = progressDialog;
         if (dialog != null) {
            dialog.show();
         }

         // The endpoint is the configured base URL with the text status path appended; the body
         // carries the category name and the secure token.
         String url = AppConfig.AdConfig.getBaseUrl() + AppConfig.AdConfig.getTextStatusPath();
         HashMap params = new HashMap();
         params.put("category_name", AppConfig.AdConfig.getCategoryName());
         params.put("secure_token_key", AppConfig.AdConfig.getSecureToken());
         ApiRequest request = new ApiRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject jsonObject) {
               try {
                  JSONArray jsonArray = jsonObject.getJSONArray("data");
                  // A fresh list replaces the shared one before parsing, so entries from an
                  // earlier load are not kept.
                  AppConfig.AdConfig.setTextList(new ArrayList());
                  int length = jsonArray.length();

                  for (int i = 0; i < length; ++i) {
                     // The loop reuses the response parameter to hold the current item.
                     jsonObject = jsonArray.getJSONObject(i);
                     HashMap params = new HashMap();
                     params.put("text_message", jsonObject.getString("text_message"));
                     AppConfig.AdConfig.getTextList().add(params);
                     // The adapter is set and the dialog closed only on the last index, after all
                     // items are added: with 3 items this happens at i = 2 with all 3 entries in
                     // the list.
                     if (i == jsonArray.length() - 1) {
                        RecyclerView recyclerView = TextStatusActivity.this.getList();
                        if (recyclerView != null) {
                           Context listContext = TextStatusActivity.this.getActivityContext();

                           ArrayList data = AppConfig.AdConfig.getTextList();
                           TextAdapter adapter = new TextAdapter(listContext, data);
                           recyclerView.setAdapter(adapter);
                        }

                        ProgressDialog progressDialog = TextStatusActivity.this.getProgressDialog();
                        if (progressDialog != null) {
                           progressDialog.dismiss();
                        }
                     }
                  }

                  // an empty list never reaches the last item above
                  if (length == 0) {
                     ProgressDialog progressDialog = TextStatusActivity.this.getProgressDialog();
                     if (progressDialog != null) {
                        progressDialog.dismiss();
                     }
                  }
               } catch (JSONException e) {
                  ProgressDialog progressDialog = TextStatusActivity.this.getProgressDialog();
                  if (progressDialog != null) {
                     progressDialog.dismiss();
                  }
               }

            }
         }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
               // Errors dismiss the dialog and show the panel, whose retry text loads again.
               ProgressDialog progressDialog = TextStatusActivity.this.getProgressDialog();
               if (progressDialog != null) {
                  progressDialog.dismiss();
               }
               if (connectionLayout != null) {
                  connectionLayout.setVisibility(View.VISIBLE);
               }

            }
         }) {};
         // Volley caching is turned off so each load asks the server again.
         request.setShouldCache(false);
         context = activityContext;

         // A new request queue is created on every call to loadData.
         Volley.newRequestQueue(context).add(request); // VOLLEY REQUEST FOR API
      } else {
         // Without network no dialog is shown; only the connection panel appears.
         RelativeLayout layout = connectionLayout;
         if (layout != null) {
            layout.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_text_status);
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar = this.getSupportActionBar();
      actionBar.setTitle("Text Status"); // TOOLBAR NAME
      Context context = (Context) this;
      activityContext = context;

      AppConfig config = AppConfig.AdConfig;
      Context screenContext = activityContext;

      config.onPageShown(screenContext);
      this.advLayout = findViewById(R.id.layoutAdv);
      this.connectionLayout = findViewById(R.id.layoutConnection);
      this.list = findViewById(R.id.textList);
      this.retryText = findViewById(R.id.txtRetry);
      // A grid with one column lays the items out as a single vertical list.
      GridLayoutManager gridLayoutManager = new GridLayoutManager(activityContext, 1);
      RecyclerView recyclerView = this.list;
      if (recyclerView != null) {
         recyclerView.setLayoutManager(gridLayoutManager);
      }

      recyclerView = this.list;
      if (recyclerView != null) {
         recyclerView.setItemAnimator(new DefaultItemAnimator());
      }

      progressDialog = new ProgressDialog(activityContext);
      ProgressDialog dialog = progressDialog;
      if (progressDialog != null) {
         dialog.setMessage((CharSequence) this.getString(R.string.loading_data));
      }

      dialog = progressDialog;
      if (progressDialog != null) {
         // Not cancelable, so the dialog stays until one of the Volley callbacks or onDestroy
         // dismisses it.
         dialog.setCancelable(false);
      }

      if (this.retryText != null) {
         retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               TextStatusActivity.this.loadData();
            }
         });
      }

      // Runs the first load; the dialog stays up while the request is in flight.
      this.loadData(); // LOAD INITIAL DATA

      // Same banner logic as TextDetailActivity: a Facebook banner is tried first and an AdMob
      // smart banner replaces it in onError.
      if (AppConfig.AdConfig.isNetworkAvailable(context)) { // ENABLE ADV ADMOB AND FACEBOOK ADV
         RelativeLayout layout = this.advLayout;
         if (advLayout != null) {
            layout.removeAllViews();
         }

         AdView adView = new AdView(context, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
         layout = this.advLayout;
         if (advLayout != null) {
            layout.addView((View) adView);
         }

         AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
               RelativeLayout advContainer = TextStatusActivity.this.getAdvLayout();
               if (advContainer != null) {
                  advContainer.removeAllViews();
               }

               com.google.android.gms.ads.AdView admobView = new com.google.android.gms.ads.AdView((Context) TextStatusActivity.this);
               admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
               admobView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
               advContainer = TextStatusActivity.this.getAdvLayout();
               if (advContainer != null) {
                  advContainer.addView((View) admobView);
               }

               AdRequest adRequest = (new AdRequest.Builder()).build();
               admobView.loadAd(adRequest);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
         };
         // The listener is set before loadAd so that load errors reach onError.
         adView.setAdListener(adListener);
         adView.loadAd();
      }
   }

   @Override
   protected void onDestroy() {
      // Closes a dialog that is still showing during a load, so it is not left open past the
      // activity.
      if (progressDialog != null) {
         progressDialog.dismiss();
      }
      super.onDestroy();
   }

   /**
    * These getters let the anonymous Volley and ad listeners reach the activity's views, context
    * and dialog.
    */
   public final RelativeLayout getAdvLayout() {
      return advLayout;
   }

   public final RecyclerView getList() {
      return list;
   }

   public final Context getActivityContext() {
      return activityContext;
   }

   public final ProgressDialog getProgressDialog() {
      return progressDialog;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only the home (up) item is handled here, by going back; other items go to the superclass.
      if (item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      }
      onBackPressed();
      return true;
   }
}
