/*
 * Tests the splash screen's token handling: with no token saved for today it takes one from the
 * server, stores it with today's date and opens Home; with today's date already saved it reuses
 * the stored token. It also checks that back does not close the splash and that Home still opens
 * after the requested permissions are denied.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.gardaria.tvserialstatus.activity.HomeActivity;
import com.gardaria.tvserialstatus.activity.SplashActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivityTest extends RobolectricBase {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * Uses the dd/MM/yyyy pattern the saved last_date must match for a launch to count as the same
     * day.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @Test
    public void firstLaunchOfTheDayTakesTheTokenFromTheDatabaseAndOpensHome() throws Exception {
        // All three permissions are granted up front so the flow is not held by a permission
        // request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A null token proves the value checked later came from the server.
        AppConfig.INSTANCE.setSecureToken(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Back does not finish the splash screen.
        assertFalse(splash.isFinishing());

        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(TOKEN, AppConfig.INSTANCE.getSecureToken());
        assertEquals(TOKEN, prefs().getString("token", null));
        assertEquals(today, prefs().getString("last_date", null));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void laterLaunchTheSameDayReusesTheSavedTokenAndAsksForMissingPermissions() throws Exception {
        // A saved date equal to today makes the splash reuse the saved token instead of fetching.
        prefs().edit().putString("last_date", today).putString("token", "saved-today").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("saved-today", AppConfig.INSTANCE.getSecureToken());

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        // The request asks for all three permissions together.
        assertEquals(3, request.requestedPermissions.length);
        // Drops any start already queued so the check below sees the one that follows the
        // permission result.
        nextStarted();
        // -1 is PERMISSION_DENIED, so all three are refused, yet Home still opens and the saved
        // token is kept.
        splash.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{-1, -1, -1});
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("saved-today", AppConfig.INSTANCE.getSecureToken());
    }
}
