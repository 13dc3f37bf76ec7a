/*
 * Stands in for the media content provider with an in-memory SQLite database holding an images
 * table and a video table of the same shape. Tests register it under the "media" authority and
 * fill it with add. The app's queries and deletes arrive through the ContentResolver and run
 * against the table chosen from the URI. Every cursor handed out is remembered, so openCursors can
 * show whether the app closed them. Insert and update store nothing.
 */
package smart.calculator.gallerylock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests (the "media" authority, which the host provides): one table
 * of pictures and one of videos, with _data as column 1 as the app reads it. A selection is
 * wrapped in parentheses, as the real store does.
 */
public class TestMediaStore extends ContentProvider {

    SQLiteDatabase db;
    /**
     * Grows with every query and is never pruned, so openCursors counts over the provider's whole
     * life.
     */
    final java.util.List<Cursor> handedOut = new java.util.ArrayList<>();

    public static TestMediaStore register() {
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives a memory-only database, which is lost when the provider goes.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT)");
        }
        return true;
    }

    static String table(Uri uri) {
        // A URI with a "video" path segment goes to video; every other URI, including unknown
        // ones, goes to images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    /** Adds a row for a file of the given folder (bucket), taken at the given time. */
    public void add(Uri uri, String path, String bucket, long taken) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        // The id is derived from the folder name, so two files added under "Camera" share one
        // bucket_id and group together.
        row.put("bucket_id", bucket.hashCode());
        row.put("bucket_display_name", bucket);
        row.put("datetaken", taken);
        db.insert(table(uri), null, row);
    }

    public int count(Uri uri) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table(uri), null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = projection == null ? "*" : android.text.TextUtils.join(",", projection);
        // Columns and sort order are pasted into the SQL as given; only selectionArgs are bound to
        // the ? placeholders.
        Cursor cursor = db.rawQuery("SELECT " + columns + " FROM " + table(uri)
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), selectionArgs);
        handedOut.add(cursor);
        return cursor;
    }

    /** How many cursors handed out by query are still open. */
    public int openCursors() {
        int open = 0;
        for (Cursor cursor : handedOut) if (!cursor.isClosed()) open++;
        return open;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
}
