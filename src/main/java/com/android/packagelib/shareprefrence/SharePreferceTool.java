/*
 * Wraps one private SharedPreferences file as a process-wide singleton that reads and writes
 * strings and ints by key. Reads go through getAll, so a value stored as either type can be read
 * back as the other. Every write commits before returning.
 */
package com.android.packagelib.shareprefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (one preferences file): strings and ints by key.
 */
public class SharePreferceTool {

    private static final String FILE_NAME = "nts_cache";

    private static SharePreferceTool instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private SharePreferceTool(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Prefers the application context, so the singleton holds that rather than the caller's
     * context. The instance is rebuilt only when that context differs by identity from the one it
     * was built with.
     */
    public static synchronized SharePreferceTool getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new SharePreferceTool(appContext);
        }
        return instance;
    }

    /** The value saved under key as text; "" when there is none. */
    public String getString(String key) {
        Object value = preferences.getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The value saved under key as a number; 0 when there is none or it is not a number. */
    public int getInt(String key) {
        // An Integer is returned as it is. Any other value is trimmed and parsed, so a stored " 42
        // " gives 42 and "abc" gives 0.
        Object value = preferences.getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public void setCache(String key, String value) {
        // commit writes before it returns, so a getString or getInt straight after sees the new
        // value.
        preferences.edit().putString(key, value).commit();
    }

    public void setCache(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /** Removes every saved value. */
    public void clearCache() {
        preferences.edit().clear().commit();
    }
}
