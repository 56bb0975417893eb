/*
 * Keeps the app's settings in the private SharedPreferences file named tvserialstatus and mirrors
 * three of them into static state. Callers get a helper from Companion.getInstance, write through
 * put or putString, and call load to copy the rated flag, launch count and disclaimer status into
 * Companion. Companion's getters serve those copies, which change only when load runs again, so a
 * value written through put is not seen by shouldShowRating or the getters until the next load.
 * Key strings come from Companion so that readers and writers use the same names.
 */
package com.gardaria.tvserialstatus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the app's SharedPreferences. Reads and writes go straight to the store; load() copies the
 * rating, launch count and disclaimer values into the shared accessor, where Home reads them.
 */
public final class PreferenceHelper {
    /**
     * The single shared accessor; its fields act as the cache that load fills, so every helper
     * instance writes into the same three values.
     */
    public static final PreferenceHelper.PrefsAccessor Companion = new PreferenceHelper.PrefsAccessor();

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // MODE_PRIVATE limits the file to this app; the tests open the same name and mode to check
        // what was written.
        this.preferences = context.getSharedPreferences("tvserialstatus", Context.MODE_PRIVATE);
    }

    /**
     * Missing keys fall back to false and 0, so a first launch reads as not rated, zero launches
     * and disclaimer status 0.
     */
    public final void load() {
        Companion.rated = preferences.getBoolean(Companion.getRatedKey(), false);
        Companion.launchCount = preferences.getInt(Companion.getLaunchCountKey(), 0);
        Companion.disclaimerStatus = preferences.getInt(Companion.getDisclaimerKey(), 0);
    }

    public final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public final void putString(String key, String value) {
        // apply writes to disk in the background and reports no failure, but the in-memory
        // preferences hold the new value at once, so a read straight afterwards sees it.
        preferences.edit().putString(key, value).apply();
    }

    public final void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public final void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static final class PrefsAccessor {
        private boolean rated;
        private int launchCount;
        private int disclaimerStatus;

        private PrefsAccessor() {
        }

        /**
         * Each call builds a new helper; all of them share one preferences file and the Companion
         * cache.
         */
        public final PreferenceHelper getInstance(Context context) {
            return new PreferenceHelper(context);
        }

        public final String getTokenKey() {
            return "token";
        }

        public final String getLastDateKey() {
            return "last_date";
        }

        public final String getRatedKey() {
            return "rated";
        }

        public final String getLaunchCountKey() {
            return "launch_count";
        }

        public final String getDisclaimerKey() {
            return "disclaimer";
        }

        /**
         * True while the rated flag is unset.
         */
        public final boolean shouldShowRating() {
            return !rated;
        }

        public final int getLaunchCount() {
            return launchCount;
        }

        public final int getDisclaimerStatus() {
            return disclaimerStatus;
        }
    }
}
