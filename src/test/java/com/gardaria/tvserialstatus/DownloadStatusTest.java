/*
 * Drives the screen that shows one saved video, opened with the file's path and name as intent
 * extras. It checks that the title is the file name, that the share buttons start either a generic
 * send intent or one aimed at a package, and that a target the package manager can't resolve gives
 * a toast. It then checks that confirming the delete menu item removes the file and finishes the
 * screen.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.gardaria.tvserialstatus.activity.DownloadStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadStatusTest extends RobolectricBase {
    @Test
    public void theSavedVideoIsSharedAndDeletedAfterAsking() throws Exception {
        // mkdirs runs first because createNewFile fails when the parent folder does not exist.
        appFolder().mkdirs();
        File video = new File(appFolder(), "1700000000001.mp4");
        assertTrue(video.createNewFile());
        Intent intent = new Intent(app, DownloadStatusActivity.class)
                .putExtra("url", video.getPath()).putExtra("name", video.getName());
        DownloadStatusActivity activity = Robolectric.buildActivity(DownloadStatusActivity.class, intent).setup().get();
        assertEquals("1700000000001.mp4", activity.getSupportActionBar().getTitle());

        clickText(activity, "Share");
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A null package means the system picks the receiver, unlike the app-specific buttons
        // below.
        assertEquals(null, share.getPackage());
        assertEquals(video.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        clickText(activity, "Facebook");
        assertEquals("com.facebook.katana", nextStarted().getPackage());
        // From here a started intent must resolve to an installed activity, so the next target
        // fails and the screen falls back to its toast.
        shadowOf(app).checkActivities(true);
        clickText(activity, "WhatsApp");
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.delet);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The file is still there while the dialog is open; deletion waits for the positive
        // button.
        assertTrue(video.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the tasks queued on the main looper before the file and the finishing state
        // are checked.
        idle();
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
    }
}
