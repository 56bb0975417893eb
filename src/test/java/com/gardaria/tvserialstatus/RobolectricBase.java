/*
 * Shared base for the Robolectric tests: before each test it resets the FileProvider path cache
 * and AppConfig, and it offers helpers to wait for background work, drain the main looper, read
 * the app's preferences file, find the app folder, switch network state, take the next started
 * intent and click a view by its visible text.
 */
package com.gardaria.tvserialstatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardaria.tvserialstatus.stubs.ApiServer;
import com.gardaria.tvserialstatus.stubs.AppHost;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the API replacement once and gives each test a fresh AppConfig with the server's token. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {
    /**
     * The token the server accepts; tests that need a different one set it after startApp.
     */
    protected static final String TOKEN = "tvs-local-token-2026";
    /**
     * Static so one server outlives each test instance; it is started once and never stopped here,
     * so its recorded reports add up across tests.
     */
    protected static ApiServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = ApiServer.start();
        }
        app = RuntimeEnvironment.getApplication();
        // Each test has its own external storage folder; FileProvider keeps the first one it saw.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The token is set after both resets, so every test starts with the accepted token unless
        // it sets another.
        AppConfig.INSTANCE.initConfig();
        AppConfig.INSTANCE.initDefaults();
        AppConfig.INSTANCE.setSecureToken(TOKEN);
    }

    protected static void settle(BooleanSupplier done) throws InterruptedException {
        // Callers pass a condition that turns true once the background work they wait for is done.
        AppHost.settle(done);
    }

    protected static void idle() {
        // Runs every task already queued on the main looper, such as work posted by dialog
        // buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        // Must use the same name and mode as PreferenceHelper so tests see the values the app
        // wrote.
        return app.getSharedPreferences("tvserialstatus", Context.MODE_PRIVATE);
    }

    protected File appFolder() {
        // Built on each call because the external storage directory differs between tests.
        return new File(Environment.getExternalStorageDirectory(), AppConfig.INSTANCE.getFolderName());
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi info marks the device online; a null active network info marks it
        // offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected Intent nextStarted() {
        // Removes the intent from the queue, so successive calls return successive starts, and
        // null once none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the view that shows this text, as a person would find it on the screen. */
    protected static void clickText(Activity activity, String text) {
        // The search starts at the decor view so views outside the content layout, such as the
        // action bar title, are found too.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /**
     * Depth-first in child order, so when two views show the same text the one earlier in the tree
     * wins. contentEquals compares characters whatever the CharSequence type, for example a styled
     * title.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
