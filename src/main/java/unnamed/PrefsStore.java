package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over one named SharedPreferences file.
 */
public class PrefsStore {

    private final SharedPreferences preferences;

    public PrefsStore(Context context, String name) {
        // The application context lets the store outlive the caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as null here, but as 0 in getInt and getLong.
        return preferences.getString(key, null);
    }


    public void putString(String key, String value) {
        // apply writes to disk in the background. The new value is readable at once in this
        // process.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** A flag kept with putBoolean; false when never set. */
    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }


    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }



    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
