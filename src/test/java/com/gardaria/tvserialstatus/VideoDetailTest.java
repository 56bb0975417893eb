/*
 * Robolectric tests of the video detail screen, each opened through openVideo with the name, link
 * and id of video "1". One test follows a video from view to download to a WhatsApp share,
 * checking that the counters server.getVideo reports each rise by one. Another denies the
 * permission request. A third clicks each menu item and reads the intents started. Counters are
 * compared with values read just before acting, not with fixed numbers.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gardaria.tvserialstatus.activity.PrivacyPolicyActivity;
import com.gardaria.tvserialstatus.activity.ReportVideoActivity;
import com.gardaria.tvserialstatus.activity.VideoDetailActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class VideoDetailTest extends RobolectricBase {
    /**
     * setup() takes the activity through create, start and resume, so any loading begun there is
     * already under way when the test gets it.
     */
    private VideoDetailActivity openVideo() {
        Intent intent = new Intent(app, VideoDetailActivity.class)
                .putExtra("VideoName", "Wedding Scene")
                .putExtra("VideoLink", "http://localhost:8089/media/video1.mp4")
                .putExtra("videoId", "1");
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    /**
     * Rethrows JSONException as an AssertionError, so the call fits inside settle conditions and a
     * bad field fails the test.
     */
    private int count(String field) {
        try {
            return server.getVideo("1").getInt(field);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theVideoIsViewedDownloadedAndSharedToWhatsappWhenComplete() throws Exception {
        // With these granted up front, the download click goes straight to DownloadManager; the
        // denied-permission test covers the other path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        // Baselines are read before the activity opens, because opening it is what reports the
        // view.
        int views = count("user_view");
        int downloads = count("user_download");
        VideoDetailActivity activity = openVideo();
        RecyclerView related = activity.findViewById(R.id.relatedRecyclerView);
        // Waits for both the related adapter and the view report; if views was 7, the condition
        // holds once the counter reads 8.
        settle(() -> related.getAdapter() != null && count("user_view") == views + 1);
        assertEquals(views + 1, count("user_view"));
        assertEquals(3, related.getAdapter().getItemCount());

        activity.findViewById(R.id.imgDownload).performClick();
        assertEquals("Download started.", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloadManager = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloadManager.getRequestCount());
        DownloadManager.Request request = downloadManager.getRequest(0);
        assertEquals("http://localhost:8089/media/video1.mp4", shadowOf(request).getUri().toString());
        settle(() -> count("user_download") == downloads + 1);
        assertEquals(downloads + 1, count("user_download"));

        // Completion is faked: the file the activity expects is created in appFolder, the system
        // broadcast is sent, and pending work is run with idle() before the share intent is read.
        appFolder().mkdirs();
        new File(appFolder(), activity.getDownloadedFileName()).createNewFile();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("video/mp4", share.getType());
        // The stream is a FileProvider content URI under the app_folder path, ending in the file
        // name the activity gave for the download.
        assertEquals("content://com.gardaria.tvserialstatus.fileprovider/app_folder/" + activity.getDownloadedFileName(),
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgain() {
        // No permissions are granted here, so the click asks for them instead of downloading.
        VideoDetailActivity activity = openVideo();
        activity.findViewById(R.id.imgDownload).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers every requested permission with -1, which is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        // assertSame shows that no new request followed the denial, because the last request is
        // still the very same object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void theMenuRatesOpensThePrivacyPolicyAndReportsTheVideo() {
        VideoDetailActivity activity = openVideo();
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals("market://details?id=com.gardaria.tvserialstatus", nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.reporvideo);
        Intent report = nextStarted();
        assertEquals(ReportVideoActivity.class.getName(), report.getComponent().getClassName());
        // The report screen must get the same videoId the detail screen was opened with.
        assertEquals("1", report.getStringExtra("videoId"));
    }
}
