/*
 * Stores one string under the key more in a private preferences file; getMore returns an empty
 * string until putMore has run, and apply writes in the background.
 */
package apps.picediting.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the developer id that SplashActivity stores and ShareActivity's More button reads.
 */
public class PreferenceHelper {
    private static final String PREFS_NAME = "PicEditingPrefs";
    private static final String KEY_MORE = "more";
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putMore(String more) {
        preferences.edit().putString(KEY_MORE, more).apply();
    }

    public String getMore() {
        return preferences.getString(KEY_MORE, "");
    }
}
