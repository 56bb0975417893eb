/*
 * Shows the text statuses held in AppConfig.AdConfig.getTextList() one per page in a ViewPager,
 * opening at the index passed as the "pos" extra, and lets the user copy the current text or send
 * it to WhatsApp, Instagram, Facebook or a share chooser. The pager reports page changes to
 * onPageSelected, which keeps currentPosition in step, and onClick reads the "text_message" entry
 * at that index for whichever button was tapped. AppConfig.AdConfig.onPageShown is called once on
 * creation and again on each page change. When the network is up at creation, a Facebook banner is
 * placed in advLayout, and an AdMob banner replaces it if that banner fails to load.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.adapter.TextPagerAdapter;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class TextDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
   /**
    * Index into AppConfig.AdConfig.getTextList() that every button in onClick reads; it starts at
    * initialPosition and then follows the value passed to onPageSelected(int).
    */
   private int currentPosition;
   /**
    * Page index from the "pos" intent extra, 0 when the extra is absent; read once in onCreate to
    * choose the first page.
    */
   private int initialPosition;
   /**
    * The activity itself, kept for the adapter and for the onPageShown calls made from the
    * listener callbacks.
    */
   private Context activityContext;
   private TextPagerAdapter adapter;
   private ViewPager pager;
   private ImageView copyButton;
   private ImageView instaButton;

   private ImageView whatsappButton;
   private ImageView moreButton;
   private LinearLayout buttonLayout;
   /**
    * Container for the banner; its children are cleared and replaced by the ad code in onCreate
    * and again by the fallback in the ad listener's onError.
    */
   private LinearLayout advLayout;
   private ImageView facebookButton;

   @Override
   public void onPageSelected(int position) {
      // Later button taps read this index, so a swipe to page 4 makes Copy take the text of list
      // item 4.
      currentPosition = position;
      // Counted on every page change, in addition to the one call made in onCreate.
      AppConfig.AdConfig.onPageShown(activityContext);
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   /**
    * Lets the anonymous ad listener reach the banner container when it swaps in the AdMob view.
    */
   public final LinearLayout getAdvLayout() {
      return advLayout;
   }

   @Override
   public void onClick(View view) {
      // Boxed so a null view gives a null id; every comparison below checks for null first, and a
      // null id ends in the silent return.
      Integer currentId = view != null ? view.getId() : null;
      Context toastContext;
      String message;
      // Each branch below either returns after launching an app or sets toastContext and message
      // for the single toast at the end.
      if (currentId != null && currentId == R.id.btnCopy) {
         Object clipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE);

         // Each list item is a map whose "text_message" entry holds the status text;
         // currentPosition must be a valid index into the list.
         ClipData myClip = ClipData.newPlainText("text", (String) ((HashMap) AppConfig.AdConfig.getTextList().get(currentPosition)).get("text_message"));

         // The copy is done only when the service is returned; the toast below is shown in both
         // cases.
         if (clipboardManager != null) {
            ((ClipboardManager) clipboardManager).setPrimaryClip(myClip);
         }
         toastContext = this;
         message = "Text Copied";
      } else if (currentId == null || currentId != R.id.btnWhatsapp) {
         if (currentId != null && currentId == R.id.btnInsta) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Restricting the intent to one package means startActivity throws
            // ActivityNotFoundException when that app is absent, which the catch turns into a
            // toast.
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_TEXT, (String) ((HashMap) AppConfig.AdConfig.getTextList().get(currentPosition)).get("text_message"));
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
               startActivity(shareIntent);
               // Returning here skips the toast, which is meant only for copy and for failed
               // launches.
               return;
            } catch (ActivityNotFoundException ex) {
               toastContext = getApplicationContext();
               message = "Instagram Not Installed";
            }
         } else if (currentId != null && currentId == R.id.btnFb) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.katana");
            // Add data to the intent, the receiving app will decide
            // what to do with it.
            shareIntent.putExtra(Intent.EXTRA_TEXT, (String) ((HashMap) AppConfig.AdConfig.getTextList().get(currentPosition)).get("text_message"));
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
               startActivity(shareIntent);
               return;
            } catch (ActivityNotFoundException ex) {
               toastContext = getApplicationContext();
               message = "Facebook Not Installed";
            }
         } else if (currentId != null && currentId == R.id.btnMore) {

            // No package is set; the chooser titled "Share Text" lets the user pick any app that
            // accepts text/plain, so there is no not-installed message in this branch.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, (String) ((HashMap) AppConfig.AdConfig.getTextList().get(currentPosition)).get("text_message"));
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share Text");
            startActivity(chooserIntent);
            return;
         } else {
            // Any other clicked view does nothing and shows no toast.
            return;
         }
      } else {
         Intent sendIntent = new Intent();
         sendIntent.setAction(Intent.ACTION_SEND);
         sendIntent.setPackage("com.whatsapp");
         sendIntent.setType("text/plain");
         // This key string is the value of Intent.EXTRA_TEXT, the same extra the other share
         // intents use.
         sendIntent.putExtra("android.intent.extra.TEXT", (String) ((HashMap) AppConfig.AdConfig.getTextList().get(currentPosition)).get("text_message"));
         try {
            startActivity(sendIntent);
            return;
         } catch (ActivityNotFoundException e) {
            toastContext = this.getApplicationContext();
            message = "Whatsapp have not been installed.";
         }
      }
      // Reached only from the copy branch or a caught launch failure, both of which set
      // toastContext and message.
      Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_text_detail);
      ActionBar actionBar = this.getSupportActionBar();
      // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar = this.getSupportActionBar();
      actionBar.setTitle("Text Status");
      Context context = (Context) this;
      activityContext = context;
      AppConfig config = AppConfig.AdConfig;
      Context pageContext = activityContext;
      // Counts the first page shown; onPageSelected counts the later ones.
      config.onPageShown(pageContext);
      initialPosition = this.getIntent().getIntExtra("pos", 0);
      // Seeded here because the listener is added only after setCurrentItem, so the first page
      // shown is never passed to onPageSelected(int).
      currentPosition = initialPosition;
      this.copyButton = this.findViewById(R.id.btnCopy);
      this.whatsappButton = this.findViewById(R.id.btnWhatsapp);
      this.instaButton = this.findViewById(R.id.btnInsta);
      this.facebookButton = this.findViewById(R.id.btnFb);
      this.moreButton = this.findViewById(R.id.btnMore);
      this.buttonLayout = this.findViewById(R.id.layoutButton);
      this.advLayout = this.findViewById(R.id.layoutAdv);
      this.pager = this.findViewById(R.id.pager);
      pageContext = activityContext;

      ArrayList textList = AppConfig.AdConfig.getTextList();
      // The adapter is built from the list that onClick indexes with the page position, so page
      // positions and list indexes line up.
      adapter = new TextPagerAdapter(pageContext, textList);
      ViewPager viewPager = this.pager;
      if (viewPager != null) {
         viewPager.setAdapter(this.adapter);
      }

      viewPager = this.pager;
      if (viewPager != null) {
         viewPager.setCurrentItem(initialPosition);
      }

      viewPager = this.pager;
      if (viewPager != null) {
         // From here on every page change updates currentPosition and calls onPageShown.
         viewPager.addOnPageChangeListener(this);
      }


      // Every share button routes to onClick, which tells them apart by view id; a button missing
      // from the layout is left without a listener.
      if (this.copyButton != null) {
         this.copyButton.setOnClickListener((View.OnClickListener) this);
      }

      if (this.whatsappButton != null) {
         this.whatsappButton.setOnClickListener((View.OnClickListener) this);
      }

      if (this.instaButton != null) {
         this.instaButton.setOnClickListener((View.OnClickListener) this);
      }

      if (this.facebookButton != null) {
         this.facebookButton.setOnClickListener((View.OnClickListener) this);
      }

      if (this.moreButton != null) {
         this.moreButton.setOnClickListener((View.OnClickListener) this);
      }

      // Ads are set up only if the network is available at creation; nothing later retries them.
      if (AppConfig.AdConfig.isNetworkAvailable(context)) { // ENANBLE ADV
         LinearLayout layout = this.advLayout;
         if (layout != null) {
            // Clears the container so only the new banner is shown.
            layout.removeAllViews();
         }

         // Facebook banner 50 dp high, using the configured placement id.
         AdView adView = new AdView(context, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
         layout = this.advLayout;
         if (layout != null) {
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
               LinearLayout advContainer = TextDetailActivity.this.getAdvLayout();
               if (advContainer != null) {
                  advContainer.removeAllViews();
               }

               com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView((Context) TextDetailActivity.this);
               adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
               adView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
               advContainer = TextDetailActivity.this.getAdvLayout();
               if (advContainer != null) {
                  advContainer.addView((View) adView);
               }

               AdRequest adRequest = (new AdRequest.Builder()).build();
               adView.loadAd(adRequest);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
         };
         // The listener is attached before loadAd so a load error reaches onError.
         adView.setAdListener(adListener);
         adView.loadAd();
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only the home (up) item is handled here, by going back as the system back key would; other
      // items go to the superclass.
      if (item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      }
      onBackPressed();
      return true;
   }
}
