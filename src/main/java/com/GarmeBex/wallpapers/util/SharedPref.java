/*
 * Stores the dark mode choice in the private "settings" preferences file. It reads false until a
 * value is saved. setNightMode writes with apply, so the call returns before the disk write.
 */
package com.GarmeBex.wallpapers.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in the "settings" preferences file.
 */
public class SharedPref {
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isNightMode() {
        return sharedPreferences.getBoolean("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        sharedPreferences.edit().putBoolean("night_mode", nightMode).apply();
    }
}
