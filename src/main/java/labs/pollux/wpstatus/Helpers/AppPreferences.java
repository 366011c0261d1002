/*
 * Reads and writes int and boolean settings by key in one private SharedPreferences file. Each
 * getPrefs call builds a new wrapper over that same file, so wrappers made at different times see
 * the same values.
 */
package labs.pollux.wpstatus.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept across runs. Values not yet set read 0 and false.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "wpstatus_prefs";
    private SharedPreferences mPrefs;

    private AppPreferences(Context context) {
        // The application context is taken, so the same file is opened whichever activity or
        // service passes its context.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getPrefs(Context context) {
        return new AppPreferences(context);
    }

    public int getIntValue(String key) {
        return mPrefs.getInt(key, 0);
    }

    public boolean getBooleanValue(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void setIntValue(String key, int value) {
        // apply writes to disk in the background, but a later get on the same file already sees
        // the new value.
        mPrefs.edit().putInt(key, value).apply();
    }

    public void setBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
