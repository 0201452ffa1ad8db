/*
 * Wraps one private SharedPreferences file, epaper_prefs, with typed getters and setters. Each
 * getInstance call builds a new wrapper, but all of them read and write the same file, so a value
 * written through one is seen by the others.
 */
package com.kp.epaperpdf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings. A key that was never written reads as null, 0 or false. */
public class AppPrefs {
    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        // Using the application context keeps the wrapper from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("epaper_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while the in-memory value is visible at once.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
