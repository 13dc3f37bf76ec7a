/*
 * Keeps one private preferences file whose keys are bare file names and whose values are source
 * folders. Two hidden files with the same name share one key, so the later save replaces the
 * earlier folder.
 */
package data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, for each hidden file name, the folder it came from, so a restore can offer it as
 * "Original Path".
 */
public class AppDataStore {

    private final SharedPreferences store;

    public AppDataStore(Context context) {
        store = context.getSharedPreferences("hidden_files", Context.MODE_PRIVATE);
    }

    public void saveOriginalPath(String fileName, String folder) {
        // commit writes synchronously on the calling thread before returning; its success result
        // is not checked.
        store.edit().putString(fileName, folder).commit();
    }

    /** The recorded folder, or "" when none is recorded. */
    public String getOriginalPath(String fileName) {
        return store.getString(fileName, "");
    }

    public void removeOriginalPath(String fileName) {
        store.edit().remove(fileName).commit();
    }
}
