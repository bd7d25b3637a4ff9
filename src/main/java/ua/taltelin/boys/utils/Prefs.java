/*
 * Wraps one private preferences file named "prefs" behind a single eager instance. Every call
 * fetches that file through SApp's context, so none may run before SApp.onCreate has set it.
 */
package ua.taltelin.boys.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ua.taltelin.boys.SApp;

/**
 * Process-wide access to the app's SharedPreferences. A missing value loads as 0, or null for a
 * String.
 */
public class Prefs {

    private static final Prefs ourInstance = new Prefs();

    public static Prefs getInstance() {
        return ourInstance;
    }

    /**
     * Looked up on each call rather than cached in a field, since the context is not available
     * when the instance is built.
     */
    private SharedPreferences preferences() {
        return SApp.getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply writes to disk in the background, but a load in the same process right after
        // already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public String loadString(String key) {
        return preferences().getString(key, null);
    }

    public void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public int loadInt(String key) {
        return preferences().getInt(key, 0);
    }

    public void saveLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public long loadLong(String key) {
        return preferences().getLong(key, 0);
    }
}
