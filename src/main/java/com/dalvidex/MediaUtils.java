/*
 * Static helpers for media screens. One builds MediaItems from a cursor's id and path columns,
 * adding each file's last-modified time. Another reads a video's duration through a
 * caller-supplied MediaMetadataRetriever and formats it as a clock string. A third converts dp to
 * pixels with the display metrics.
 */
package com.dalvidex;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MediaUtils {
    public static String sharedPath;

    /**
     * Builds a media item list from the rows of a cursor and closes the cursor
     * when it had rows.
     *
     * @param cursor   holds an id in column 0 and a file path in column 1
     * @param callback handed to every created item
     */
    public static List<MediaItem> loadItems(Cursor cursor, MediaCallback callback) {
        List<MediaItem> items = new ArrayList<MediaItem>();

        // A null cursor or one with no rows returns an empty list, and in that case the cursor is
        // not closed here.
        if (cursor != null && cursor.moveToFirst()) {

            do {
                int idColumn = 0;
                int thumbUriColumn = 1;
                String imageUri;
                int id;

                imageUri = cursor.getString(thumbUriColumn);
                id = cursor.getInt(idColumn);
                // File.lastModified gives 0 when the file at the path does not exist or cannot be
                // read.
                items.add(new MediaItem(id, imageUri, callback, getLastModified(imageUri), false));
            } while (cursor.moveToNext());

            cursor.close();
        }

        return items;
    }

    private static long getLastModified(String imageUri) {
        File file = new File(imageUri);
        return file.lastModified();
    }

    public static String formatDuration(String file, MediaMetadataRetriever mediaMetadataRetriever) {
        int totalSeconds;

        try {
            // If setDataSource fails, the outer catch returns "?:??" instead of a duration.
            mediaMetadataRetriever.setDataSource(file);

            String duration = null;
            try {
                Log.e("file", file);
                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                Log.e("getDurationMark", e.toString());
            }

            // Missing or empty duration metadata is treated as "0", which formats as "00:00".
            if (duration != null) {
                if (duration.isEmpty()) {
                    duration = "0";
                }
            } else {
                duration = "0";
            }

            // Milliseconds are cut to whole seconds. For example, 3725400 ms becomes 3725 s, split
            // into 1 h, 2 min and 5 s, giving "1:02:05"; 65000 ms gives "01:05". A non-numeric
            // value throws and is turned into "?:??".
            totalSeconds = Integer.parseInt(duration) / 1000;

            int pHour = totalSeconds / 3600;
            int pMinute = (totalSeconds % 3600) / 60;
            int pSecond = totalSeconds % 60;

            StringBuilder builder = new StringBuilder();
            // The hour part appears only when it is above zero, while minutes and seconds are
            // always two digits.
            if (pHour > 0) {
                builder.append(pHour);
                builder.append(":");
            }

            if (pMinute < 10) {
                builder.append("0");
                builder.append(pMinute);
            } else {
                builder.append(pMinute);
            }

            builder.append(":");

            if (pSecond < 10) {
                builder.append("0");
                builder.append(pSecond);
            } else {
                builder.append(pSecond);
            }

            return builder.toString();
        } catch (Exception ex) {
            Log.e("getDurationMark", ex.toString());

            return "?:??";
        }
    }

    public static int dpToPixels(Context context, int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, so 25 dp at
        // density 1.5 gives 37.5, stored as 37.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
