/*
 * Lazily makes one instance, bound to the application context, over the private preferences file
 * named PhotoStudio; setStringValue stores a string under a key.
 */
package com.LorsaLia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the editor's choices in the app's shared preferences.
 */
public class PreferencesManager {
    private static PreferencesManager instance;
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("PhotoStudio", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        if (instance == null) instance = new PreferencesManager(context.getApplicationContext());
        return instance;
    }

    public void setStringValue(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
