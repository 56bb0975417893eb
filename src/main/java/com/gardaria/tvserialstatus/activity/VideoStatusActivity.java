/*
 * Hosts three video status screens, latest, popular and downloads, under a bottom navigation bar
 * and swaps the matching fragment into R.id.MainFrame. onCreate loads the preference helper,
 * builds the bar with latest selected, shows LatestFragment directly and only then registers this
 * activity as the tab listener. onTabSelected then sets the title, replaces the fragment and calls
 * AppConfig.AdConfig.onPageShown; the first screen shown in onCreate does not reach that call.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.fragment.DownloadFragment;
import com.gardaria.tvserialstatus.fragment.LatestFragment;
import com.gardaria.tvserialstatus.fragment.PopularFragment;
import com.gardaria.tvserialstatus.utils.AppConfig;
import com.gardaria.tvserialstatus.utils.PreferenceHelper;

final public class VideoStatusActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {
   private BottomNavigationBar navigationBar;

   /**
    * The activity itself, passed to the preference helper and to onPageShown.
    */
   private Context context;

   /**
    * Obtained from PreferenceHelper.Companion.getInstance and loaded once in onCreate.
    */
   private PreferenceHelper dataHelper;

   @Override
   public void onTabSelected(int position) {
      // Positions 0 to 2 build a new fragment each time; any other position changes nothing but
      // still calls onPageShown.
      Fragment fragment = null;
      switch (position) {
         case 0: {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar
                    .setTitle(this.getResources().getString(R.string.latest_vs));
            fragment = new LatestFragment();
            // replace removes whatever fragment MainFrame holds, so only one screen is attached at
            // a time.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.MainFrame, fragment).commit();
            break;
         }
         case 1: {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar
                    .setTitle(this.getResources().getString(R.string.popupar_vs));
            fragment = new PopularFragment();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.MainFrame, fragment).commit();
            break;
         }
         case 2: {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar
                    .setTitle(this.getResources().getString(R.string.my_download));
            fragment = new DownloadFragment();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.MainFrame, fragment).commit();
            break;
         }
      }

      AppConfig config = AppConfig.AdConfig;
      Context context = this.context;
      config.onPageShown(context);
   }

   @Override
   public void onTabUnselected(int position) {
   }

   /**
    * Reselecting the current tab does nothing, so the shown fragment is kept.
    */
   @Override
   public void onTabReselected(int position) {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_video_status);
      ActionBar actionBar = this.getSupportActionBar();
      // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar = this.getSupportActionBar();
      actionBar.setTitle("Video Status");
      context = this;
      PreferenceHelper.PrefsAccessor accessor = PreferenceHelper.Companion;
      Context helperContext = this.context;

      dataHelper = accessor.getInstance(helperContext);
      PreferenceHelper helper = this.dataHelper;
      if (helper != null) {
         helper.load();
      }

      this.navigationBar = (BottomNavigationBar) this.findViewById(R.id.bottom_navigation_bar);
      BottomNavigationBar bar;

      // Latest Item
      bar = this.navigationBar;
      if (bar != null) {
         // The order items are added gives their positions: latest 0, popular 1, download 2,
         // matching the switch in onTabSelected(int).
         bar.addItem((new BottomNavigationItem(R.drawable.home, getResources().getString(R.string.latest)))
                 .setActiveColorResource(R.color.colorPrimary));
      }

      // Popupar Item
      bar = this.navigationBar;
      if (bar != null) {
         bar.addItem((new BottomNavigationItem(R.drawable.fire, getResources().getString(R.string.popupar)))
                 .setActiveColorResource(R.color.colorPrimary));
      }

      // Download Item
      bar = this.navigationBar;
      if (bar != null) {
         bar.addItem((new BottomNavigationItem(R.drawable.ic_file_download_black_24dp, getResources().getString(R.string.download)))
                 .setActiveColorResource(R.color.colorPrimary));
      }

      bar = this.navigationBar;
      if (bar != null) {
         // Position 0 is marked selected before initialise, matching the LatestFragment added
         // below.
         bar.setFirstSelectedPosition(0);
      }

      bar = this.navigationBar;
      if (bar != null) {
         bar.initialise();
      }

      // The first screen is added here directly, because the listener is not yet registered and
      // initialise cannot reach onTabSelected; so no onPageShown call or title change happens for
      // it, and the title stays "Video Status".
      LatestFragment fragment = new LatestFragment();
      this.getSupportFragmentManager().beginTransaction().replace(R.id.MainFrame, fragment).commit();
      bar = this.navigationBar;
      if (bar != null) {
         // From here on, taps on tabs reach onTabSelected.
         bar.setTabSelectedListener((BottomNavigationBar.OnTabSelectedListener) this);
      }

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
