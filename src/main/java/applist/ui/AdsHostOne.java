/*
 * Lists each subdirectory of albumRoot() in a grid and reloads through VaultLoader on every resume
 * and after an album is made. The loader reports back through onLoadStarted and onLoaded. onLoaded
 * swaps in a fresh album list, which the inner adapter and the click handler both read by
 * position. The root folder, the video flag and the static instance slot are hooks, so a subclass
 * can change which page this is without touching the flow.
 */
package applist.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnorex.processes.VaultLoader;
import com.bumptech.glide.Glide;
import com.calculator.hide.photo.videolock.R;
import com.callbacks.LoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import smart.calculator.gallerylock.AlbumViewerActivity;
import smart.calculator.gallerylock.GalleryUtils;
import vault.model.VaultEntry;

/**
 * The Pictures page of the vault home: the albums under <vault>/Images1769. A tap opens the album;
 * the button makes a new one by name.
 */
public class AdsHostOne extends Fragment implements LoadCallback, AdapterView.OnItemClickListener {

    /**
     * Set by register() in onCreate, so it points to the last page created. AdsHostTwo overrides
     * register() to fill its own field instead, which leaves this one to the Pictures page.
     */
    public static AdsHostOne instance;

    View rootView;
    GridView gridView;
    TextView statusText;
    /**
     * onLoaded replaces this list rather than clearing it. The adapter and onItemClick read the
     * field at call time, so both see the new list once it is swapped.
     */
    ArrayList<VaultEntry> albums = new ArrayList<>();
    AlbumAdapter adapter = new AlbumAdapter();

    /** The folder whose albums this page lists. */
    protected String albumRoot() {
        return GalleryUtils.vaultPath + "/Images1769";
    }

    protected boolean videoPage() {
        return false;
    }

    protected void register() {
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_albums, container, false);
        statusText = (TextView) rootView.findViewById(R.id.textView2);
        gridView = (GridView) rootView.findViewById(R.id.gridView1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        rootView.findViewById(R.id.btnNewAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewAlbumDialog();
            }
        });
        ((AdView) rootView.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure the root and any missing parent folders exist before the loader lists it, so
        // a first visit finds an empty folder.
        new File(albumRoot()).mkdirs();
        // Reloads on every resume, so albums made or emptied on other screens show up when the
        // user returns here.
        new VaultLoader(getActivity(), albumRoot()).loadVault(this);
    }

    @Override
    public void onLoadStarted() {
        statusText.setText(getString(R.string.loading));
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaded(ArrayList<VaultEntry> entries) {
        // The load can finish after the fragment is detached. getString below needs an attached
        // fragment, so a late result is dropped.
        if (!isAdded()) return;
        albums = new ArrayList<>();
        for (VaultEntry entry : entries) {
            // Only directories count as albums; loose files in the root are left out of the grid.
            if (new File(entry.path).isDirectory()) albums.add(entry);
        }
        adapter.notifyDataSetChanged();
        // After a load the text is always the empty-state message, but it is shown only when no
        // album was found. Hiding it also removes the loading text set in onLoadStarted.
        statusText.setText(getString(R.string.no_albums));
        statusText.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AlbumViewerActivity.class);
        // position indexes albums directly, which matches the grid because the adapter draws from
        // the same list.
        intent.putExtra("path", albums.get(position).path);
        startActivity(intent);
    }

    void showNewAlbumDialog() {
        final EditText nameField = new EditText(getActivity());
        nameField.setHint(R.string.album_name);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_album)
                .setView(nameField)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed first, so a name made only of spaces is refused like
                        // an empty one.
                        String name = nameField.getText().toString().trim();
                        if (name.isEmpty()) {
                            GalleryUtils.showToast(getActivity(), getString(R.string.album_name_empty));
                            return;
                        }
                        // mkdirs does nothing for an album that already exists, so a duplicate
                        // name just reloads the page. A name containing a slash creates nested
                        // folders.
                        new File(albumRoot(), name).mkdirs();
                        // Reloads through the same callback, so the new album appears without
                        // waiting for the next resume.
                        new VaultLoader(getActivity(), albumRoot()).loadVault(AdsHostOne.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setAdsVisible(boolean visible) {
        // rootView is null until onCreateView runs, so a call made before then is ignored.
        if (rootView != null) {
            rootView.findViewById(R.id.rl_ad).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.raw_item_folders, parent, false);
            }
            VaultEntry album = albums.get(position);
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // case is treated as an empty album. The count covers every entry, subfolders
            // included.
            File[] files = new File(album.path).listFiles();
            int count = files == null ? 0 : files.length;
            File newest = null;
            // Picks the most recently modified entry as the cover. The comparison is strict, so on
            // equal times the earlier entry in the listing wins. Example: times 5, 9, 9 pick the
            // first 9.
            for (int i = 0; i < count; i++) {
                if (newest == null || files[i].lastModified() > newest.lastModified()) newest = files[i];
            }
            ((TextView) view.findViewById(R.id.tvAlbumName)).setText(album.name + " (" + count + ")");
            ImageView thumb = (ImageView) view.findViewById(R.id.ivAlbumThumb);
            // The play badge shows only on the Videos page, and only when the album has entries.
            view.findViewById(R.id.ivPlaybtn).setVisibility(videoPage() && count > 0 ? View.VISIBLE : View.GONE);
            int placeholder = videoPage() ? R.drawable.error_video : R.drawable.error_image;
            // An empty album gets the placeholder directly. Otherwise Glide falls back to the same
            // placeholder if the newest entry fails to load.
            if (newest == null) {
                thumb.setImageResource(placeholder);
            } else {
                Glide.with(getActivity()).load(newest.getAbsolutePath()).centerCrop().error(placeholder).into(thumb);
            }
            return view;
        }
    }
}
