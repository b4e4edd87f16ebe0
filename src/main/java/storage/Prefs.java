/*
 * Reads return the given default when a key is missing. Each write opens its own editor and
 * applies it, so memory holds the new value at once while the disk write happens in the
 * background.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store, kept in the app's default SharedPreferences file.
 */
public class Prefs {

    private final SharedPreferences prefs;

    public Prefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        // As with SharedPreferences, a value stored under another type throws ClassCastException.
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Same as putInt.
     */
    public void put(String key, int value) {
        putInt(key, value);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
