/*
 * Tests the text list screen and the text detail pager. The list fetches statuses into AppConfig's
 * shared text list and passes the tapped position to the detail screen; offline it shows a retry
 * panel, and destroying it during a load closes its progress dialog. The detail screen reads the
 * same shared list, so the test fills it before starting the activity. Its buttons act on
 * whichever page is current: copy to the clipboard, send to a given package, open a chooser, or
 * show a toast when the app is not installed.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gardaria.tvserialstatus.activity.TextDetailActivity;
import com.gardaria.tvserialstatus.activity.TextStatusActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class TextStatusTest extends RobolectricBase {
    @Test
    public void textsLoadInOneColumnAndATapOpensTheDetailAtThatPosition() throws Exception {
        TextStatusActivity activity = Robolectric.buildActivity(TextStatusActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.textList);
        settle(() -> list.getChildCount() == 3);
        // The second row shows the second text the server returns, so rows keep server order.
        assertEquals("Family drama never gets old.", ((TextView) list.getChildAt(1).findViewById(R.id.textview)).getText().toString());
        assertEquals(3, AppConfig.INSTANCE.getTextList().size());

        list.getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(TextDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row's index travels as pos.
        assertEquals(1, detail.getIntExtra("pos", -1));
    }

    @Test
    public void offlineShowsTheConnectionPanelWhoseRetryLoadsAgain() throws Exception {
        setOnline(false);
        TextStatusActivity activity = Robolectric.buildActivity(TextStatusActivity.class).setup().get();
        View panel = activity.findViewById(R.id.layoutConnection);
        assertEquals(View.VISIBLE, panel.getVisibility());

        setOnline(true);
        // Retry hides the panel before the reload completes.
        activity.findViewById(R.id.txtRetry).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        settle(() -> AppConfig.INSTANCE.getTextList().size() == 3);
        assertEquals(3, AppConfig.INSTANCE.getTextList().size());
    }

    @Test
    public void leavingWhileLoadingClosesTheDialog() {
        // Only create runs, so the load has started and its dialog is showing but no results have
        // arrived.
        ActivityController<TextStatusActivity> controller = Robolectric.buildActivity(TextStatusActivity.class).create();
        assertTrue(controller.get().getProgressDialog().isShowing());
        controller.destroy();
        // Destroying the activity must dismiss the dialog so it does not outlive the screen.
        assertFalse(controller.get().getProgressDialog().isShowing());
    }

    @Test
    public void detailCopiesAndSharesTheTextOfTheCurrentPage() throws Exception {
        for (String text : new String[]{"first", "second", "third"}) {
            HashMap<String, String> status = new HashMap<>();
            status.put("text_message", text);
            AppConfig.INSTANCE.getTextList().add(status);
        }
        // pos 1 opens the pager on the second text.
        Intent intent = new Intent(app, TextDetailActivity.class).putExtra("pos", 1);
        TextDetailActivity activity = Robolectric.buildActivity(TextDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Copy takes the text of the page opened through pos.
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // After the pager moved to the third page, the send carries the third text.
        activity.findViewById(R.id.btnWhatsapp).performClick();
        Intent whatsapp = nextStarted();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("third", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnMore).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that carries the current page's text.
        assertEquals("third", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // From here targets that don't resolve fail, so each missing app produces its own toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btnInsta).performClick();
        assertEquals("Instagram Not Installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnFb).performClick();
        assertEquals("Facebook Not Installed", ShadowToast.getTextOfLatestToast());
    }
}
