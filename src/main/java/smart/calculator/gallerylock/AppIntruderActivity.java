/*
 * Shows every file in the private intruders folder as a square thumbnail in a grid, newest first.
 * Opening the screen writes "isNew" false at once. onResume rebuilds the list from disk every
 * time, so pictures saved while the screen was away appear on return. A button opens
 * IntruderSettingActivity, and intruderDir is the single place that names the folder.
 */
package smart.calculator.gallerylock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calculator.hide.photo.videolock.R;
import com.dalvidex.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The pictures the lock screen took of intruders, newest first. Opening it clears "isNew".
 */
public class AppIntruderActivity extends AppCompatActivity {

    /**
     * Set on each create and never cleared here, so it refers to the latest instance.
     */
    public static AppIntruderActivity instance;
    ArrayList<File> pictures = new ArrayList<>();

    public static File intruderDir(Context context) {
        // Inside the app's private files directory. The folder may not exist yet, which listFiles
        // reports as null.
        return new File(context.getFilesDir(), "intruders");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder);
        instance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isNew", false).commit();
        findViewById(R.id.btnIntruderSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), IntruderSettingActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        File[] files = intruderDir(this).listFiles();
        // listFiles gives null when the folder is missing or cannot be read. That becomes an empty
        // list, so the empty message shows instead of a crash.
        pictures = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed so later timestamps come first: a picture modified at
                // 2000 ms sorts before one at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        findViewById(R.id.tvEmpty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        // 110 dp is converted to pixels once per resume and shared by every grid cell.
        final int size = MediaUtils.dpToPixels(this, 110);
        ((GridView) findViewById(R.id.gvIntruders)).setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses the recycled view when the grid offers one; only a newly made view gets
                // the fixed square size and centre crop.
                ImageView picture = (ImageView) view;
                if (picture == null) {
                    picture = new ImageView(getContext());
                    picture.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // A file Glide cannot decode shows the error drawable in its cell.
                Glide.with(getContext()).load(getItem(position).getAbsolutePath()).error(R.drawable.error_image).into(picture);
                return picture;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves as Back. super still runs, so the event is not marked as handled
        // here.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
