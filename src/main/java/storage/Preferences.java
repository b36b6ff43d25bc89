/*
 * Reads and writes the private "settings" preference file, fetched again on each call. Every value
 * is held as a string.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvodex.themes.App;

/**
 * App settings, stored as strings; getInt reads a missing key as 0.
 */
public class Preferences {
    public static SharedPreferences prefs() {
        return App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        // Values are parsed from strings, so "15" gives 15. A non-numeric stored value throws
        // NumberFormatException.
        return Integer.parseInt(prefs().getString(key, "0"));
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
