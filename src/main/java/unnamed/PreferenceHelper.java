/*
 * Each pair of list methods reads and writes one string under its own key in the default shared
 * preferences, the same file ParamHelper uses. No parsing happens here, so callers convert the
 * JSON with Gson and must treat "" as an empty list before parsing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the stored image, video and storage lists as JSON text in the app's preferences. A list
 * never saved reads as "".
 */
public class PreferenceHelper {

    private static final String IMAGE_LIST = "image_list";
    private static final String VIDEO_LIST = "video_list";
    private static final String STORAGE_LIST = "storage_list";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void save(Context context, String key, String json) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a read right after a save sees the new text.
        prefs(context).edit().putString(key, json).apply();
    }

    public static String getImageList(Context context) {
        return get(context, IMAGE_LIST);
    }

    public static void saveImageList(Context context, String json) {
        save(context, IMAGE_LIST, json);
    }

    public static String getVideoList(Context context) {
        return get(context, VIDEO_LIST);
    }

    public static void saveVideoList(Context context, String json) {
        save(context, VIDEO_LIST, json);
    }

    public static String getStorageList(Context context) {
        return get(context, STORAGE_LIST);
    }

    public static void saveStorageList(Context context, String json) {
        save(context, STORAGE_LIST, json);
    }
}
