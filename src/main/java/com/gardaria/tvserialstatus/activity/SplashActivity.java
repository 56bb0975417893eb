/*
 * Full-screen launch screen that prepares app-wide configuration and then opens HomeActivity.
 * onCreate sets up Crashlytics, the AdMob SDK, the stored preferences and AppConfig. It then
 * compares the stored last-fetch date with today to decide between reusing the stored secure token
 * and reading it once from the Firebase "users" node. Both paths end with the same check of three
 * runtime permissions. If all are granted, navigateToHome opens Home after 500 ms; otherwise they
 * are requested, and onRequestPermissionsResult navigates when the answer arrives.
 */
package com.gardaria.tvserialstatus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.utils.AppConfig;
import com.gardaria.tvserialstatus.utils.PreferenceHelper;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SplashActivity extends AppCompatActivity {

    /**
     * Today's date as "dd/MM/yyyy", set in onCreate. It is compared with the stored last-fetch
     * date and saved after a Firebase read.
     */
    private String currentDate;
    private String[] permissions;
    private PreferenceHelper prefs;
    private DatabaseReference usersRef;
    private FirebaseDatabase database;

    private Context context;

    /**
     * Shared by both permission requests and matched in onRequestPermissionsResult, so results for
     * other codes do not navigate.
     */
    private final int requestCode = 111;

    /**
     * Implemented in the native-lib library, which the static block loads; onCreate hands its
     * result to AppConfig.setNativeValue.
     */
    public final native String stringFromJNI();

    /**
     * These static wrappers let the anonymous Firebase listener call private members of the
     * activity it is given.
     */
    public static final boolean hasPermissions(SplashActivity activity) {
        return activity.checkPermissions();
    }

    public static final void goToHome(SplashActivity activity) {
        activity.navigateToHome();
    }

    public static final String[] getPermissions(SplashActivity activity) {
        return activity.permissions;
    }

    public final PreferenceHelper getPrefs() {
        return prefs;
    }

    public final String getCurrentDate() {
        return currentDate;
    }

    /**
     * The Companion class holds no state or methods beyond its constructors.
     */
    public static final SplashActivity.Companion Companion = new SplashActivity.Companion((DefaultConstructorMarker) null);

    /**
     * The empty override makes Back do nothing, so the splash ends only by navigating to Home.
     */
    public void onBackPressed() {
    }

    /**
     * Reads "users" once and stores a token taken from the result. If usersRef is null the method
     * returns without navigating.
     */
    private final void loadUserData() {
        DatabaseReference database = this.usersRef;
        if (database != null) {
            // A single read: a later change to "users" neither stores the token again nor repeats
            // the navigation.
            database.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The value's text is cut to the characters from index 7 up to length minus 2.
                    // For example, a 12-character string yields the 4 characters at indexes 7 to
                    // 10. Text shorter than 8 characters, including "null" for a missing value,
                    // makes subSequence throw. The same cut string is set in AppConfig and saved
                    // in preferences.
                    Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                    // Cut the fixed-length prefix and the trailing character off the snapshot value
                    AppConfig.AdConfig.setSecureToken(String.valueOf(dataSnapshot.getValue()).subSequence(7, String.valueOf(dataSnapshot.getValue()).length() - 1).toString());
                    PreferenceHelper pre = SplashActivity.this.getPrefs();
                    if (pre != null) {
                        pre.putString(PreferenceHelper.Companion.getTokenKey(), String.valueOf(dataSnapshot.getValue()).subSequence(7, String.valueOf(dataSnapshot.getValue()).length() - 1).toString());
                    }
                    PreferenceHelper pre1 = SplashActivity.this.getPrefs();
                    if (pre1 != null) {
                        // Saving today's date marks the token as fetched today, so later launches
                        // on the same day take onCreate's reuse path.
                        String dateKey = PreferenceHelper.Companion.getLastDateKey();
                        String date = getCurrentDate();
                        if (date == null) {
                            Intrinsics.throwNpe();
                        }
                        pre1.putString(dateKey, date);
                    }
                    // The same permission branch as the reuse path in onCreate.
                    if (hasPermissions(SplashActivity.this)) {
                        goToHome(SplashActivity.this);
                    } else {
                        SplashActivity splashActivity = SplashActivity.this;
                        Activity activity = (Activity) splashActivity;
                        String[] requested = getPermissions(splashActivity);
                        if (requested == null) {
                            Intrinsics.throwNpe();
                        }

                        // The answer arrives in onRequestPermissionsResult under this request
                        // code.
                        ActivityCompat.requestPermissions(activity, requested, requestCode);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Intrinsics.checkParameterIsNotNull(error, "error");
                    // Back is ignored here, so Home opens rather than leaving the splash stuck.
                    goToHome(SplashActivity.this);
                }
            });
        }
    }

    /**
     * Returns false at the first permission not granted and true only when all are granted.
     * permissions is set in onCreate before either caller can run.
     */
    private final boolean checkPermissions() {
        String[] required = this.permissions;
        if (required == null) {
            Intrinsics.throwNpe();
        }
        int count = required.length;

        for (int index = 0; index < count; ++index) {
            String permission = required[index];
            if (ContextCompat.checkSelfPermission((android.content.Context) this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Waits 500 ms before opening Home. finish then removes the splash, so Back from Home does not
     * return to it.
     */
    private final void navigateToHome() {
        (new Handler()).postDelayed((Runnable) (new Runnable() {
            public final void run() {
                android.content.Intent intent = new Intent((android.content.Context) SplashActivity.this, HomeActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }), 500L);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is called a few lines
        // below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.context = (android.content.Context) this;
        Fabric.with(this.context, new Crashlytics());
        setContentView(R.layout.activity_splash);

        // stringFromJNI works only because the static block has already loaded native-lib.
        AppConfig.AdConfig.setNativeValue(stringFromJNI());
        MobileAds.initialize(this.context, AppConfig.AdConfig.getAdmobAppId());

        PreferenceHelper.PrefsAccessor accessor = PreferenceHelper.Companion;
        android.content.Context context = this.context;
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // The preferences are loaded here, before onCreate reads the last-fetch date and the token
        // from them.
        prefs = accessor.getInstance(context);
        PreferenceHelper p = prefs;
        if (p != null) {
            p.load();
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        this.database = database;
        usersRef = database != null ? database.getReference("users") : null;

        AppConfig.AdConfig.initConfig();
        AppConfig.AdConfig.initDefaults();

        // These three permissions are checked together by checkPermissions and requested together
        // when any is missing.
        permissions = (new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE"});

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Formatted with the device's default time zone, so the first launch on each new calendar
        // day fetches a fresh token.
        currentDate = dateFormat.format(new Date());

        PreferenceHelper pref = prefs;
        String strDate = null;

        if (pref != null) {
            // The default date differs from any current date, so a first launch with nothing
            // stored takes the Firebase path.
            strDate = pref.getString(PreferenceHelper.Companion.getLastDateKey(), "01/01/2000");
        }

        Boolean fetchedToday = null;

        if (strDate != null) {
            fetchedToday = strDate.equals(currentDate);
        }

        // fetchedToday is null only when prefs is null, and then onCreate throws here.
        if (fetchedToday == null) {
            Intrinsics.throwNpe();
        }

        // Token already fetched today: reuse the stored one instead of querying the database
        if (fetchedToday) {
            AppConfig appConfig = AppConfig.AdConfig;
            PreferenceHelper pre = this.prefs;
            String str = null;
            if (pre != null) {
                // This fallback value is used when no token has been saved yet.
                str = pre.getString(PreferenceHelper.Companion.getTokenKey(), "tokan");
            }

            if (str == null) {
                Intrinsics.throwNpe();
            }

            appConfig.setSecureToken(str);
            if (this.checkPermissions()) {
                this.navigateToHome();
            } else {
                SplashActivity splashActivity = this;
                Activity activity = (Activity) splashActivity;
                String[] requested = getPermissions(splashActivity);
                if (requested == null) {
                    Intrinsics.throwNpe();
                }
                ActivityCompat.requestPermissions(activity, requested, requestCode);
            }
        } else {
            this.loadUserData();
        }
    }

    /**
     * Navigates whenever the request code matches, whatever grantResults contain, so Home opens
     * even if some permissions are denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        if (requestCode == this.requestCode) {
            this.navigateToHome();
        }
    }

    public SplashActivity() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Runs once when the class loads, so the native method can be called from onCreate.
        System.loadLibrary("native-lib");
    }
}
