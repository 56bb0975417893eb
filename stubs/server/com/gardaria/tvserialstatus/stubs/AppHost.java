// The start command's host: Robolectric stands in for the device. It starts the API replacement,
// launches the app from SplashActivity and follows it to the Home screen, printing what it shows.
package com.gardaria.tvserialstatus.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gardaria.tvserialstatus.activity.HomeActivity;
import com.gardaria.tvserialstatus.activity.SplashActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void launch() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Splash: " + splash.getTitle());
            settle(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Splash opened " + next.getComponent().getShortClassName()
                    + " with the token " + AppConfig.INSTANCE.getSecureToken());

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            settle(() -> AppConfig.INSTANCE.getStoreList().size() > 1);
            System.out.println("Home: " + home.getSupportActionBar().getTitle() + ", "
                    + AppConfig.INSTANCE.getStoreList().size() + " apps in the store list");
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, giving the app's background work time, until done or 10 s pass. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
