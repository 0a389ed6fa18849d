package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the albums (folders of photos and videos, and empty album folders) and the removable
 * storage roots.
 */
public class StorageHelper {

    private static final String MOUNT_TABLE = "/proc/mounts";
    private static final String REMOVABLE_ROOT = "/mnt/media_rw/";

    /**
     * The folders that hold a photo or video in MediaStore, each with one of its files as path,
     * then each empty folder under the saved album roots, with the folder as path.
     */
    public ArrayList<Album> getAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<Album>();
        // Keeps first-seen order and drops repeated folders across both tables and the roots. The
        // first file met in a folder becomes that album's path.
        LinkedHashSet<String> folders = new LinkedHashSet<String>();
        // Photos are read first, so a folder holding both kinds takes its name and path from a
        // photo row.
        for (Uri uri : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            // A null cursor skips that table rather than stopping the scan.
            if (cursor == null)
                continue;
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (folders.add(new File(path).getParent()))
                    albums.add(new Album(cursor.getString(1), path));
            }
            cursor.close();
        }
        String roots = PreferenceHelper.getStorageList(context);
        // With no saved roots, only folders that have media are returned.
        if (roots.equals(""))
            return albums;
        List<String> rootList = new Gson().fromJson(roots, new TypeToken<List<String>>() {
        }.getType());
        for (String root : rootList) {
            // listFiles gives null when the root is missing or is not a folder.
            File[] dirs = new File(root).listFiles();
            if (dirs == null)
                continue;
            for (File dir : dirs) {
                // list() is null for plain files, so only empty folders are added, and only if not
                // already listed.
                String[] content = dir.list();
                if (content != null && content.length == 0 && folders.add(dir.getPath()))
                    albums.add(new Album(dir.getName(), dir.getPath()));
            }
        }
        return albums;
    }

    /**
     * The mount points of removable storage in the mount table, such as /mnt/media_rw/ABCD-1234.
     */
    public ArrayList<String> getStoragePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        // Each mount-table line holds device, mount point, type and options, separated by spaces.
        // Field 1 is the mount point.
        try (BufferedReader reader = new BufferedReader(new FileReader(MOUNT_TABLE))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                // A point mounted twice is listed once.
                if (fields.length > 1 && fields[1].startsWith(REMOVABLE_ROOT) && !paths.contains(fields[1]))
                    paths.add(fields[1]);
            }
        } catch (IOException e) {
            // An unreadable table yields the paths read so far, possibly none.
            e.printStackTrace();
        }
        return paths;
    }
}
