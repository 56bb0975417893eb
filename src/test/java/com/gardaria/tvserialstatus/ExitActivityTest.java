/*
 * Checks the exit screen: a three-column grid built from AppConfig's store list, whose items open
 * each entry's store_link, plus labels that open the app's own store page, go back to Home or just
 * close. Two entries go into the shared store list before the activity starts, so the grid shows
 * exactly those. settle waits until both rows are laid out, because the tap below needs the second
 * child.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gardaria.tvserialstatus.activity.ExitActivity;
import com.gardaria.tvserialstatus.activity.HomeActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class ExitActivityTest extends RobolectricBase {
    @Test
    public void gridOpensStoreLinksAndTheLabelsRateExitOrCancel() throws Exception {
        for (String name : new String[]{"Daily Quotes", "Cricket Scores"}) {
            HashMap<String, String> store = new HashMap<>();
            store.put("name", name);
            // Each link is made unique from the name's hashCode, so the intent can be matched to
            // the second entry.
            store.put("store_link", "market://details?id=" + name.hashCode());
            store.put("icon", "http://localhost:8089/media/icon1.png");
            AppConfig.INSTANCE.getStoreList().add(store);
        }
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        RecyclerView grid = exit.findViewById(R.id.listAdv);
        settle(() -> grid.getChildCount() == 2);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Children are in list order, so index 1 is the second entry put in.
        assertEquals("Cricket Scores", ((TextView) grid.getChildAt(1).findViewById(R.id.lblTitle)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + "Cricket Scores".hashCode(), store.getDataString());

        exit.findViewById(R.id.lblRate).performClick();
        assertEquals("market://details?id=com.gardaria.tvserialstatus", nextStarted().getDataString());
        exit.findViewById(R.id.lblCancel).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Cancel both starts Home and finishes this screen.
        assertTrue(exit.isFinishing());

        // A fresh activity is built because the first one is already finishing after cancel.
        ExitActivity leaving = Robolectric.buildActivity(ExitActivity.class).setup().get();
        leaving.findViewById(R.id.lblExit).performClick();
        // Exit only finishes the screen; no other activity is checked here.
        assertTrue(leaving.isFinishing());
    }
}
