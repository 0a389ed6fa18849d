/*
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: the
 * external images and video tables in SQLite. As on a device, an insert fills title, bucket and
 * date_modified from the file. Registered through Robolectric by the start and the tests, never
 * in the manifest.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, emptied each time the provider is created,
        // unlike the device provider, which keeps its database in files.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"images", "video"})
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " title TEXT, datetaken INTEGER, date_modified INTEGER, bucket_display_name TEXT,"
                            + " bucket_id TEXT, orientation INTEGER DEFAULT 0, duration INTEGER, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/external/images/media[/id] or content://media/external/video/media[/id]. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        // Only the images and video tables exist in this stub; the device provider also serves
        // audio and files URIs, which throw here.
        if (!table.equals("images") && !table.equals("video"))
            throw new IllegalArgumentException("Unknown URI " + uri);
        return table;
    }

    /** A URI that ends in an id narrows the selection to that row. */
    private static String selection(Uri uri, String selection) {
        return uri.getPathSegments().size() < 4 ? selection
                : DatabaseUtils.concatenateWhere(selection, MediaStore.MediaColumns._ID + " = ?");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() < 4 ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        String name = file.getName();
        File folder = file.getParentFile();
        row.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase().hashCode()));
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return (table(uri).equals("images") ? "image/*" : "video/*");
    }
}
