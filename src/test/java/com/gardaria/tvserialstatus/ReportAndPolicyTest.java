/*
 * Exercises the report screen, which sends a reason, a description, the video id and a fixed
 * category to the local API server, and the privacy policy screen, which loads a web page with a
 * banner ad below it. Reports are read back from the server's record starting at the count taken
 * before the test, because the server is shared by every test in the run.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.gardaria.tvserialstatus.activity.PrivacyPolicyActivity;
import com.gardaria.tvserialstatus.activity.ReportVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ReportAndPolicyTest extends RobolectricBase {
    @Test
    public void aReportNeedsADescriptionAndIsSentWithItsReason() throws Exception {
        Intent intent = new Intent(app, ReportVideoActivity.class).putExtra("videoId", "2");
        ReportVideoActivity activity = Robolectric.buildActivity(ReportVideoActivity.class, intent).setup().get();
        EditText description = activity.findViewById(R.id.txtDesc);
        int before = server.getReports().size();

        // The submit control carries the txtRetry id; with an empty description it only shows a
        // toast and sends nothing, so the first stored report is the first one from the loop.
        activity.findViewById(R.id.txtRetry).performClick();
        assertEquals("Please enter a description.", ShadowToast.getTextOfLatestToast());

        int[] buttons = {R.id.rButton1, R.id.rButton2, R.id.rButton3};
        String[] reasons = {"Copyright", "Sexual", "Other"};
        for (int i = 0; i < buttons.length; i++) {
            ((RadioGroup) activity.findViewById(R.id.rGroup)).check(buttons[i]);
            description.setText("report " + i);
            activity.findViewById(R.id.txtRetry).performClick();
            // The description field is cleared once the report is accepted, which marks the
            // request as finished.
            settle(() -> description.length() == 0);
            assertEquals("Video Reported.", ShadowToast.getTextOfLatestToast());
            Map<String, String> report = server.getReports().get(before + i);
            assertEquals(reasons[i], report.get("video_report"));
            assertEquals("report " + i, report.get("report_description"));
            assertEquals("2", report.get("video_id"));
            // video_report_cat is always video, and video_id comes from the videoId extra.
            assertEquals("video", report.get("video_report_cat"));
        }
    }

    @Test
    public void privacyPolicyLoadsThePageAboveABanner() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview1);
        // The last loaded URL is read through the WebView's shadow, since nothing is rendered.
        assertEquals("http://policy.example/privacy/app/", shadowOf(webView).getLastLoadedUrl());
        LinearLayout adLayout = activity.findViewById(R.id.layoutAdv);
        // The banner is added as the first child of layoutAdv.
        assertTrue(adLayout.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
