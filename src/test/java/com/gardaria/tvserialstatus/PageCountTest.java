/*
 * Checks how the text detail pager counts page changes toward interstitial ad requests, using a
 * request counter exposed by the ad class. Moves to pages 1 and 2 add nothing and the move to page
 * 3 adds one request, so the fourth page shown triggers it. Once offline, moves to pages 4, 5, 0
 * and 1 add none, so requests are only made while a network is active.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gardaria.tvserialstatus.activity.TextDetailActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class PageCountTest extends RobolectricBase {
    @Test
    public void everyFourthPageShownAsksForAnInterstitialWhileOnline() {
        // Six empty entries give the pager enough pages; their content is never read.
        for (int i = 0; i < 6; i++) {
            AppConfig.INSTANCE.getTextList().add(new HashMap<String, String>());
        }
        // The counter is static and shared across tests, so only the difference from this baseline
        // is compared.
        int requests = InterstitialAd.requestCount;
        TextDetailActivity activity = Robolectric.buildActivity(TextDetailActivity.class,
                new Intent(app, TextDetailActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals(requests, InterstitialAd.requestCount);
        pager.setCurrentItem(3);
        assertEquals(requests + 1, InterstitialAd.requestCount);

        setOnline(false);
        for (int page = 4; page < 6; page++) {
            pager.setCurrentItem(page);
        }
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        // Without a network the count stays at one extra request even after four more page
        // changes.
        assertEquals(requests + 1, InterstitialAd.requestCount);
    }
}
