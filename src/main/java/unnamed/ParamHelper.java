package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's numeric settings: the value Settings saved, else the app's default.
 */
public class ParamHelper {

    /** The slideshow step in seconds when Settings has saved none. */
    public static final int DEFAULT_SLIDESHOW_INTERVAL = 3;

    public static int getInt(Context context, String name) {
        // Every name falls back to the slideshow default of 3 when nothing is saved under it.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(name, DEFAULT_SLIDESHOW_INTERVAL);
    }

    public static void setInt(Context context, String name, int value) {
        // apply() makes the value visible to getInt at once and writes it to disk later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(name, value).apply();
    }
}
