/*
 * Stores and reads single long and string values in the application's default SharedPreferences,
 * one key per call; writes go through apply, so they return before the value reaches disk.
 */
package com.app.base.service.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the application's default preferences.
 */
public class SharedPreferenceService {
    private final SharedPreferences preferences;

    public SharedPreferenceService(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * getLong throws ClassCastException when the key holds a string, so keys used for long values
     * must differ from those used for string values.
     */
    public long getValue(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
