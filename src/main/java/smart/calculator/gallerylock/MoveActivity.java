/*
 * Offers the folders next to the source album as move targets and hands the move to
 * FolderMoveTask. onCreate lists the source's parent and keeps every directory other than the
 * source. The folders go into albums and their names into a parallel list for the ListView, so one
 * position indexes both. The task reports back through onFolderMoved, which shows a toast, sets
 * RESULT_OK and closes the screen.
 */
package smart.calculator.gallerylock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnorex.processes.FolderMoveTask;
import com.calculator.hide.photo.videolock.R;
import com.callbacks.RenameListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the other albums of the same kind as "srcFolder"; a tap moves the files of "listItems"
 * there and returns RESULT_OK.
 */
public class MoveActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, RenameListener {

    /**
     * Paths of the files to move, passed on unchanged from the intent to the task.
     */
    ArrayList<String> listItems;
    ArrayList<File> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_restore_chooser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.move_to_album);
        listItems = getIntent().getStringArrayListExtra("listItems");
        // "srcFolder" is required: a missing extra makes new File(null) throw.
        File source = new File(getIntent().getStringExtra("srcFolder"));
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null for a missing or unreadable parent, which leaves both lists empty
        // and shows the no-album message.
        File[] siblings = source.getParentFile().listFiles();
        if (siblings != null) {
            for (File album : siblings) {
                // The source itself is left out, so files cannot be moved onto their own album.
                if (album.isDirectory() && !album.equals(source)) {
                    albums.add(album);
                    names.add(album.getName());
                }
            }
        }
        ((TextView) findViewById(R.id.textView1)).setText(names.isEmpty()
                ? getString(R.string.no_other_album) : getString(R.string.move_to_album));
        ListView list = (ListView) findViewById(R.id.lvDirs);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File target = albums.get(position);
        // moveAll receives this activity as its RenameListener, so completion arrives in
        // onFolderMoved.
        new FolderMoveTask(this, target.getName(), target.getAbsolutePath(), listItems).moveAll(this);
    }

    @Override
    public void onFolderMoved(String destination) {
        // showToast posts to the main looper, so this works on whichever thread the task calls
        // back.
        GalleryUtils.showToast(getApplicationContext(), getString(R.string.files_moved));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
