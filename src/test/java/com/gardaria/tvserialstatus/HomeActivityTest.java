/*
 * Covers the home screen's launch logic, which depends on stored preferences: a disclaimer dialog
 * until it is accepted, a rating dialog on the sixth launch until the user rates, a store-list
 * fetch when the list is not already filled, and the buttons that open other screens. Each test
 * writes preferences before startHome, because the activity reads them while it is set up.
 * ShadowDialog.reset clears the last recorded dialog, so a later launch can be shown to open no
 * dialog at all.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.tvserialstatus.activity.ExitActivity;
import com.gardaria.tvserialstatus.activity.HomeActivity;
import com.gardaria.tvserialstatus.activity.ImageStatusActivity;
import com.gardaria.tvserialstatus.activity.TextStatusActivity;
import com.gardaria.tvserialstatus.activity.VideoStatusActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class HomeActivityTest extends RobolectricBase {
    private HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchShowsTheDisclaimerUntilOkAndFetchesTheStoreList() throws Exception {
        HomeActivity home = startHome();
        AlertDialog disclaimer = latestDialog();
        assertTrue(disclaimer.isShowing());
        // launch_count goes from its default 0 to 1 during the first setup.
        assertEquals(1, prefs().getInt("launch_count", -1));
        LinearLayout adLayout = home.findViewById(R.id.layoutAdv);
        assertTrue(adLayout.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // The store list is filled from the local API server in the background, and three entries
        // come back.
        settle(() -> AppConfig.INSTANCE.getStoreList().size() == 3);
        assertEquals(3, AppConfig.INSTANCE.getStoreList().size());
        // Disclaimer status stays 0 while the dialog is open; only the positive button stores 1.
        assertEquals(0, prefs().getInt("disclaimer", 0));
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, prefs().getInt("disclaimer", 0));

        // After the reset a null dialog proves the second launch showed none, since disclaimer is
        // now 1.
        ShadowDialog.reset();
        startHome();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingIsAskedOnTheSixthLaunchUntilRated() {
        // A stored count of 5 makes this setup the sixth launch, which asks for a rating;
        // disclaimer 1 keeps the disclaimer dialog from showing instead.
        prefs().edit().putInt("disclaimer", 1).putInt("launch_count", 5).apply();
        startHome();
        AlertDialog rating = latestDialog();
        TextView title = rating.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.rate_app), title.getText().toString());
        // Asking for the rating resets the count to 0 instead of raising it to 6.
        assertEquals(0, prefs().getInt("launch_count", -1));
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rating.isShowing());
        // Declining closes the dialog but leaves rated false, so the prompt can appear again.
        assertFalse(prefs().getBoolean("rated", false));

        // The count is set back to 5 by hand to reach the prompt again without five more launches.
        prefs().edit().putInt("launch_count", 5).apply();
        ShadowDialog.reset();
        startHome();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = nextStarted();
        assertEquals("market://details?id=com.gardaria.tvserialstatus", market.getDataString());
        // Accepting both opens the store page and stores rated as true.
        assertTrue(prefs().getBoolean("rated", false));

        ShadowDialog.reset();
        startHome();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // With rated true this launch leaves launch_count at 0 and shows no dialog.
        assertEquals(0, prefs().getInt("launch_count", -1));
    }

    @Test
    public void aStoreListOfTwoIsNotFetchedAgain() throws Exception {
        // Two entries already in the list should stop the fetch; if it ran, the list would grow
        // past two.
        AppConfig.INSTANCE.getStoreList().add(new HashMap<String, String>());
        AppConfig.INSTANCE.getStoreList().add(new HashMap<String, String>());
        startHome();
        // The condition is expected to stay false; the assertion below then confirms the size is
        // still two.
        settle(() -> AppConfig.INSTANCE.getStoreList().size() > 2);
        assertEquals(2, AppConfig.INSTANCE.getStoreList().size());
    }

    @Test
    public void buttonsOpenTheStatusScreensShareTheAppAndBackOpensExit() {
        // Disclaimer 1 keeps a dialog from covering the buttons that are clicked by their text.
        prefs().edit().putInt("disclaimer", 1).apply();
        HomeActivity home = startHome();
        clickText(home, "Image Status");
        assertEquals(ImageStatusActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickText(home, "Text Status");
        assertEquals(TextStatusActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickText(home, "Video Status");
        assertEquals(VideoStatusActivity.class.getName(), nextStarted().getComponent().getClassName());

        clickText(home, "Share App");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app link goes out as a send intent wrapped in a chooser, so the real intent is read
        // from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("TV Serial Status App"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.gardaria.tvserialstatus"));

        // Back on Home starts the exit screen instead of just closing.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
