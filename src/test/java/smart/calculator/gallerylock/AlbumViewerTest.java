/*
 * Robolectric tests that drive the vault's album screen end to end, from opening a folder through
 * adding, sorting, deleting, restoring, sharing, moving and viewing. Each test starts with a fake
 * media store and a set-up MainActivity, then writes real files into a vault folder and opens
 * AlbumViewerActivity on it with a "path" extra. The tests then check files on disk, stored
 * original paths, toasts, started intents and the screen's items list. AsyncTasks run inline, and
 * the main looper is idled after each action, so loads, locks and tap animations finish before any
 * assertion reads their results.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;
import static smart.calculator.gallerylock.TestSupport.prefs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;
import com.dalvidex.NewImageAlbumActivity;
import com.dalvidex.NewImagePhotoActivity;
import com.lanmelio.NewVidePhotoActivity;
import com.lanmelio.NewVideoAlbumActivity;
import com.github.clans.fab.FloatingActionMenu;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import data.store.AppDataStore;
import media.adapter.MediaGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewerTest {

    /**
     * Fake media store, registered anew for each test; tests add rows with a path, a bucket name
     * and a date, and read back row counts and the number of cursors still open.
     */
    TestMediaStore media;
    /**
     * The album screen most recently opened; open() replaces it, so assertions after a second
     * open() see the new instance.
     */
    AlbumViewerActivity album;
    /**
     * The vault's picture album; nothing creates it here, and write() makes it on demand because
     * FileUtils creates missing parent folders.
     */
    File pictures;

    @Before
    public void openVault() {
        // Runs AsyncTask work on the calling thread, so a load or a lock started by a click has
        // finished by the next line instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = TestMediaStore.register();
        // The last test reads MainActivity.instance, so every test sets up the main screen before
        // opening an album.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        pictures = new File(GalleryUtils.vaultPath + "/Images1769/Pictures");
    }

    /**
     * Writes the file's own name as its content, so a later read of a destination shows which
     * source landed there. It stamps the given modification time, which the album sorts by:
     * old.jpg at 1000000 is older than new.jpg at 9000000.
     */
    static File write(File folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        FileUtils.writeStringToFile(file, name, "UTF-8");
        // The boolean result is ignored; every test that depends on order uses times far enough
        // apart that they cannot tie.
        file.setLastModified(time);
        return file;
    }

    void open(File folder) {
        Intent intent = new Intent(app(), AlbumViewerActivity.class).putExtra("path", folder.getAbsolutePath());
        // setup() runs create, start and resume, and idle() then lets the folder load post its
        // items.
        album = Robolectric.buildActivity(AlbumViewerActivity.class, intent).setup().get();
        idle();
    }

    GridView grid() {
        return (GridView) album.findViewById(R.id.gridView1);
    }

    String pathAt(int position) {
        // Index 0 is the first cell shown, so this reflects the current sort order.
        return album.items.get(position).path;
    }

    /** Taps a grid cell; the screen acts when the tap's animation ends. */
    static void tap(GridView grid, int position) {
        // Makes the shadow grid lay out its cells; without it getChildAt returns null and the
        // click has no view.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The screen reacts only when the tap animation ends, so one second of looper time is
        // advanced before the caller reads started intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void select(int... positions) {
        // Enters edit mode through the menu, then toggles cells on the adapter directly. Positions
        // follow the default newest-first order, so with a.jpg at 1000 and b.jpg at 2000,
        // select(1) picks a.jpg.
        shadowOf(album).clickMenuItem(R.id.item_edit);
        for (int position : positions) ((MediaGridAdapter) grid().getAdapter()).toggleSelection(position);
    }

    @Test
    public void showsNewestFirstAndSortsOldestFirst() throws Exception {
        write(pictures, "old.jpg", 1000000L);
        write(pictures, "new.jpg", 9000000L);
        open(pictures);
        // By default the newest file comes first.
        assertTrue(pathAt(0).endsWith("new.jpg"));
        // The loading/empty label is hidden once the folder has items.
        assertEquals(View.GONE, album.findViewById(R.id.tvLoading).getVisibility());
        shadowOf(album).clickMenuItem(R.id.item_sort);
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Choosing the "old" radio in the sort popup reorders at once, without reopening the
        // screen.
        popup.findViewById(R.id.radioOld).performClick();
        assertTrue(pathAt(0).endsWith("old.jpg"));
        // The choice is kept under the preference key isOldFirst, and the reopen below shows a new
        // screen reads it back.
        assertTrue(prefs().getBoolean("isOldFirst", false));
        open(pictures);
        assertTrue(pathAt(0).endsWith("old.jpg"));
    }

    @Test
    public void anEmptyAlbumSaysHowToAdd() {
        open(pictures);
        TextView empty = (TextView) album.findViewById(R.id.tvLoading);
        // With no files, the same label that shows loading becomes the hint for adding pictures.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app().getString(R.string.add_pictures_string), empty.getText().toString());
        album.findViewById(R.id.btnAddFolder1).performClick();
        // The add button opens the floating menu with an animation, so looper time is advanced
        // before checking that it is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((FloatingActionMenu) album.findViewById(R.id.fab)).isOpened());
    }

    @Test
    public void picturesPickedFromTheGalleryAreLockedIntoTheAlbum() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File first = write(camera, "a.jpg", 1000000L);
        File second = write(camera, "b.jpg", 2000000L);
        // A second a.jpg in another folder that shares the "Camera" bucket, so locking both forces
        // a name clash inside the vault.
        File sameName = new File(Environment.getExternalStorageDirectory(), "Backup/Camera/a.jpg");
        FileUtils.writeStringToFile(sameName, "backup", "UTF-8");
        media.add(TestMediaStore.IMAGES, first.getAbsolutePath(), "Camera", 1000000L);
        media.add(TestMediaStore.IMAGES, second.getAbsolutePath(), "Camera", 2000000L);
        // The backup row is dated 500000, older than both camera rows.
        media.add(TestMediaStore.IMAGES, sameName.getAbsolutePath(), "Camera", 500000L);
        open(pictures);
        album.findViewById(R.id.fabGallery).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        // The gallery button's intent is checked by resolving it through the package manager
        // rather than by reading a component from it.
        assertEquals(NewImageAlbumActivity.class.getName(),
                app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        NewImageAlbumActivity folders = Robolectric.buildActivity(NewImageAlbumActivity.class,
                new Intent(pick).setClass(app(), NewImageAlbumActivity.class)).setup().get();
        idle();
        GridView folderGrid = (GridView) folders.findViewById(R.id.gridView1);
        // All three rows share the bucket "Camera", so the folder grid shows a single folder.
        assertEquals(1, folderGrid.getAdapter().getCount());
        tap(folderGrid, 0);
        // Opening a folder must close every cursor the folder screen opened.
        assertEquals(0, media.openCursors());
        Intent choose = shadowOf(folders).getNextStartedActivity();
        assertEquals("Camera", choose.getStringExtra("albumName"));

        NewImagePhotoActivity chooser = Robolectric.buildActivity(NewImagePhotoActivity.class, choose).setup().get();
        idle();
        shadowOf(chooser).clickMenuItem(R.id.item_lock);
        // Locking with nothing ticked shows this toast and moves nothing.
        assertEquals("must select atleast One Picture", ShadowToast.getTextOfLatestToast());
        GridView photoGrid = (GridView) chooser.findViewById(R.id.gridview);
        shadowOf(photoGrid).populateItems();
        // Cells 1 and 2 are the camera a.jpg and the backup a.jpg, as the assertions below
        // confirm; b.jpg stays unticked.
        photoGrid.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        photoGrid.getChildAt(2).findViewById(R.id.checkBox1).performClick();
        shadowOf(chooser).clickMenuItem(R.id.item_lock);
        idle();

        // A locked file is moved out of its source folder, not copied.
        assertFalse(first.exists());
        assertEquals("a.jpg", FileUtils.readFileToString(new File(pictures, "a.jpg"), "UTF-8"));
        // The clashing name gets the prefix "1_", so the first a.jpg keeps its name and the
        // backup's content lands in 1_a.jpg.
        assertEquals("backup", FileUtils.readFileToString(new File(pictures, "1_a.jpg"), "UTF-8"));
        // The original folder is recorded per vault file name, which lets restore send each file
        // back to where it came from.
        assertEquals(camera.getAbsolutePath(), new AppDataStore(app()).getOriginalPath("a.jpg"));
        assertEquals(sameName.getParent(), new AppDataStore(app()).getOriginalPath("1_a.jpg"));
        // The rows of locked files leave the media store; only b.jpg's row remains.
        assertEquals(1, media.count(TestMediaStore.IMAGES));
        // The album screen behind the chooser has already picked up the new files, with a.jpg
        // second.
        assertEquals(new File(pictures, "a.jpg").getAbsolutePath(), pathAt(1));
    }

    /**
     * Registers a fake activity for ACTION_IMAGE_CAPTURE so the camera button finds a handler; its
     * package "com.camera" is used again when the last test brings the camera to the front.
     */
    static void installCameraApp() {
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.camera";
        cameraApp.activityInfo.name = "com.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    @Test
    public void aCameraPhotoLandsInTheAlbum() throws Exception {
        installCameraApp();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        open(pictures);
        // The shared store is empty at first.
        Intent capture = shoot();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is handed a content URI as its output target, not a file URI.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The result carries no data, so the screen must take the shot from the output file that
        // shoot() filled.
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        File[] inAlbum = pictures.listFiles();
        assertEquals(1, inAlbum.length);
        assertEquals("shot", FileUtils.readFileToString(inAlbum[0], "UTF-8"));
        // The new shot becomes the first item.
        assertEquals(inAlbum[0].getAbsolutePath(), pathAt(0));

        // A photo from a minute before the capture is the user's own and stays.
        File earlier = write(camera, "IMG_0.jpg", System.currentTimeMillis() - 60000);
        // A photo dated a minute before the capture is older than the capture itself and must
        // survive.
        media.add(TestMediaStore.IMAGES, earlier.getAbsolutePath(), "Camera", System.currentTimeMillis() - 60000);
        shadowOf(album).receiveResult(shoot(), Activity.RESULT_OK, null);
        idle();
        assertTrue(earlier.exists());

        // The camera app's own copy of this shot is removed.
        capture = shoot();
        // Written after the capture starts and dated now, this imitates the camera app saving its
        // own copy of the shot into DCIM/Camera.
        File cameraCopy = write(camera, "IMG_1.jpg", System.currentTimeMillis());
        media.add(TestMediaStore.IMAGES, cameraCopy.getAbsolutePath(), "Camera", System.currentTimeMillis());
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // The copy made during the capture is deleted, while the photo from a minute earlier is
        // kept.
        assertFalse(cameraCopy.exists());
        assertTrue(earlier.exists());
    }

    /** Starts a capture; the camera app writes the shot to the given output file. */
    Intent shoot() throws Exception {
        // Clicking the camera button starts the capture intent, which is read back from the
        // shadow.
        album.findViewById(R.id.fabCamera).performClick();
        Intent capture = shadowOf(album).getNextStartedActivity();
        // Stands in for the camera app writing the shot to tmp_image.jpg under the app's external
        // Android/data folder.
        FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app().getPackageName() + "/tmp_image.jpg"), "shot", "UTF-8");
        return capture;
    }

    @Test
    public void aRecordedVideoLandsInTheAlbum() throws Exception {
        // Video album inside the vault; its screen differs from the picture album in empty text,
        // capture action and what a tap opens.
        File videos = new File(GalleryUtils.vaultPath + "/Videos1769/Videos");
        File recorded = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "VID_1.mp4", System.currentTimeMillis());
        media.add(TestMediaStore.VIDEOS, recorded.getAbsolutePath(), "Camera", System.currentTimeMillis());
        open(videos);
        // The empty video album uses the add-videos hint.
        assertEquals(app().getString(R.string.add_videos_string), ((TextView) album.findViewById(R.id.tvLoading)).getText().toString());
        album.findViewById(R.id.fabCamera).performClick();
        Intent capture = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Unlike a photo, the recorded video comes back as a file URI in the result data.
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        idle();
        // The recording is moved into the vault: one file there, with the source's content, and
        // the source gone.
        File[] inAlbum = videos.listFiles();
        assertEquals(1, inAlbum.length);
        assertEquals("VID_1.mp4", FileUtils.readFileToString(inAlbum[0], "UTF-8"));
        assertEquals(1, album.items.size());
        assertFalse(recorded.exists());

        // The shared store holds no video now.
        File again = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "VID_2.mp4", System.currentTimeMillis());
        // This recording has no media-store row, yet the screen still adds it, giving two items.
        album.findViewById(R.id.fabCamera).performClick();
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(again)));
        idle();
        assertEquals(2, album.items.size());
    }

    @Test
    public void editModeRefusesAnEmptySelection() throws Exception {
        open(pictures);
        // Editing an empty album only shows a toast.
        shadowOf(album).clickMenuItem(R.id.item_edit);
        idle();
        assertEquals(app().getString(R.string.there_is_no_items_to_edit), ShadowToast.getTextOfLatestToast());
        write(pictures, "a.jpg", 1000L);
        open(pictures);
        shadowOf(album).clickMenuItem(R.id.item_edit);
        // With edit mode on and nothing selected, delete, move, share and restore each refuse with
        // their own toast.
        shadowOf(album).clickMenuItem(R.id.item_delete);
        assertEquals(app().getString(R.string.no_items_selected_to_delete), ShadowToast.getTextOfLatestToast());
        shadowOf(album).clickMenuItem(R.id.item_move);
        assertEquals(app().getString(R.string.please_select_items_to_move), ShadowToast.getTextOfLatestToast());
        shadowOf(album).clickMenuItem(R.id.item_share);
        assertEquals("Select atLeast one item to share", ShadowToast.getTextOfLatestToast());
        shadowOf(album).clickMenuItem(R.id.item_restore);
        // The restore toast appears only after idling.
        idle();
        assertEquals("No items selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllThenDeleteEmptiesTheAlbum() throws Exception {
        write(pictures, "a.jpg", 1000L);
        write(pictures, "b.jpg", 2000L);
        open(pictures);
        shadowOf(album).clickMenuItem(R.id.item_edit);
        shadowOf(album).clickMenuItem(R.id.item_selectall);
        // Select all puts the count in the action bar title.
        assertEquals("2 items selected", album.getSupportActionBar().getTitle().toString());
        shadowOf(album).clickMenuItem(R.id.item_delete);
        // Deleting needs confirmation in a dialog; rlDelete is the confirm row.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        idle();
        assertEquals(0, pictures.listFiles().length);
        assertEquals(View.VISIBLE, album.findViewById(R.id.tvLoading).getVisibility());
        // After the delete, edit mode ends: the title returns to the folder name and the floating
        // menu shows again.
        assertEquals("Pictures", album.getSupportActionBar().getTitle().toString());
        assertFalse(((FloatingActionMenu) album.findViewById(R.id.fab)).isMenuButtonHidden());
    }

    @Test
    public void restorePutsEachFileUnderItsOwnNameInTheChosenFolder() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        write(pictures, "a.jpg", 1000L);
        write(pictures, "b.jpg", 2000L);
        // Only a.jpg has a recorded original folder; b.jpg has none.
        new AppDataStore(app()).saveOriginalPath("a.jpg", trip.getAbsolutePath());
        open(pictures);
        // Position 1 is a.jpg, because b.jpg's later time puts it first.
        select(1);
        shadowOf(album).clickMenuItem(R.id.item_restore);
        ListView dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        // The restore dialog lists the file's recorded original folder first.
        assertEquals(trip.getAbsolutePath(), dirs.getAdapter().getItem(0));
        shadowOf(dirs).performItemClick(0);
        idle();
        assertEquals("a.jpg", FileUtils.readFileToString(new File(trip, "a.jpg"), "UTF-8"));
        assertEquals("Files has been restored", ShadowToast.getTextOfLatestToast());
        // Restoring clears the stored original path, which then reads back as an empty string.
        assertEquals("", new AppDataStore(app()).getOriginalPath("a.jpg"));
        // The restored file is passed to the media scanner so the gallery can see it again.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(trip, "a.jpg").getAbsolutePath()));

        // After a.jpg's restore, b.jpg is the only item left, at position 0.
        select(0);
        shadowOf(album).clickMenuItem(R.id.item_restore);
        dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        // With no recorded origin, the first choice is the Calculator folder in internal storage.
        assertEquals("Calculator folder (internal memory)", ((TextView) dirs.getAdapter().getView(0, null, dirs)
                .findViewById(android.R.id.text1)).getText().toString());
        shadowOf(dirs).performItemClick(0);
        idle();
        // Restored under its own name into Calculator on external storage, which leaves the album
        // empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Calculator/b.jpg").exists());
        assertEquals(0, album.items.size());
    }

    @Test
    public void shareCopiesOutsideTheVaultAndTheCopiesAreClearedLater() throws Exception {
        write(pictures, "a.jpg", 1000L);
        open(pictures);
        select(0);
        shadowOf(album).clickMenuItem(R.id.item_share);
        idle();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent, wrapped in a chooser, is SEND_MULTIPLE even for a single file.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Shared files are copied into a .noMedia folder under the app's external data folder.
        File copies = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app().getPackageName() + "/.noMedia");
        assertTrue(new File(copies, "a.jpg").exists());
        // Sharing leaves the vault file in place.
        assertTrue(new File(pictures, "a.jpg").exists());
        // Sharing schedules an alarm, and starting ClearCacheService removes the whole copies
        // folder.
        assertNotNull(shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Robolectric.buildService(com.belnorex.processes.ClearCacheService.class).create().startCommand(0, 1);
        assertFalse(copies.exists());

        File videos = new File(GalleryUtils.vaultPath + "/Videos1769/Videos");
        write(videos, "clip.mp4", 1000L);
        open(videos);
        select(0);
        shadowOf(album).clickMenuItem(R.id.item_share);
        idle();
        share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
    }

    @Test
    public void moveTakesTheFilesToAnotherAlbum() throws Exception {
        File trips = new File(GalleryUtils.vaultPath + "/Images1769/Trips");
        // Move lists existing sibling albums; Trips is made empty so it is the only target.
        trips.mkdirs();
        write(pictures, "a.jpg", 1000L);
        open(pictures);
        select(0);
        shadowOf(album).clickMenuItem(R.id.item_move);
        Intent move = shadowOf(album).getNextStartedActivity();
        MoveActivity mover = Robolectric.buildActivity(MoveActivity.class, move).setup().get();
        ListView targets = (ListView) mover.findViewById(R.id.lvDirs);
        // Only one target: the current Pictures album is left out.
        assertEquals(1, targets.getAdapter().getCount());
        assertEquals("Trips", targets.getAdapter().getItem(0));
        shadowOf(targets).performItemClick(0);
        idle();
        assertTrue(new File(trips, "a.jpg").exists());
        // After the move, the mover returns RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(mover).getResultCode());
        assertTrue(mover.isFinishing());
        shadowOf(album).receiveResult(move, Activity.RESULT_OK, null);
        // Given that OK result, the album screen finishes too.
        assertTrue(album.isFinishing());
    }

    @Test
    public void aTapOpensTheViewerOrThePlayer() throws Exception {
        write(pictures, "a.jpg", 1000L);
        open(pictures);
        tap(grid(), 0);
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped position, and ImageViewerActivity.imageList is filled with
        // the album's items.
        assertEquals(0, viewer.getIntExtra("position", -1));
        assertEquals(1, ImageViewerActivity.imageList.size());
        shadowOf(album).clickMenuItem(R.id.item_play);
        Intent play = shadowOf(album).getNextStartedActivity();
        // The play item starts a slideshow with play set to true and the album folder as
        // currentPath.
        assertTrue(play.getBooleanExtra("play", false));
        assertEquals(pictures.getAbsolutePath(), play.getStringExtra("currentPath"));

        File videos = new File(GalleryUtils.vaultPath + "/Videos1769/Videos");
        File clip = write(videos, "clip.mp4", 1000L);
        open(videos);
        tap(grid(), 0);
        Intent player = shadowOf(album).getNextStartedActivity();
        // In a video album, a tap opens VideoViewNEWActivity with the clip's path instead of the
        // image viewer.
        assertEquals(VideoViewNEWActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), player.getStringExtra("videoPath"));
        // Checks that the player can start from the intent the album built.
        Robolectric.buildActivity(VideoViewNEWActivity.class, player).setup();
    }

    @Test
    public void videosPickedFromTheGalleryAreLockedIntoTheAlbum() throws Exception {
        File videos = new File(GalleryUtils.vaultPath + "/Videos1769/Videos");
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File clip = write(movies, "clip.mp4", 1000000L);
        media.add(TestMediaStore.VIDEOS, clip.getAbsolutePath(), "Movies", 1000000L);
        open(videos);
        album.findViewById(R.id.fabGallery).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        // For videos, the gallery button resolves to NewVideoAlbumActivity.
        assertEquals(NewVideoAlbumActivity.class.getName(), app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        NewVideoAlbumActivity folders = Robolectric.buildActivity(NewVideoAlbumActivity.class,
                new Intent(pick).setClass(app(), NewVideoAlbumActivity.class)).setup().get();
        idle();
        tap((GridView) folders.findViewById(R.id.gridView1), 0);
        NewVidePhotoActivity chooser = Robolectric.buildActivity(NewVidePhotoActivity.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        idle();
        // Select all, then lock, moves every clip in the chosen folder.
        shadowOf(chooser).clickMenuItem(R.id.item_selectall);
        shadowOf(chooser).clickMenuItem(R.id.item_lock);
        idle();
        assertFalse(clip.exists());
        assertTrue(new File(videos, "clip.mp4").exists());
        assertEquals(movies.getAbsolutePath(), new AppDataStore(app()).getOriginalPath("clip.mp4"));
        // Locked clips leave the media store, and the album gains one item.
        assertEquals(0, media.count(TestMediaStore.VIDEOS));
        assertEquals(1, album.items.size());
        // The chooser closes after a successful lock.
        assertTrue(chooser.isFinishing());

        // A row whose file is gone: its move fails, and nothing is recorded or added.
        media.add(TestMediaStore.VIDEOS, new File(movies, "gone.mp4").getAbsolutePath(), "Old", 500000L);
        // Opened straight from an intent with albumName and currentPath, skipping the folder
        // screen.
        NewVidePhotoActivity stale = Robolectric.buildActivity(NewVidePhotoActivity.class, new Intent(app(), NewVidePhotoActivity.class)
                .putExtra("albumName", "Old").putExtra("currentPath", videos.getAbsolutePath())).setup().get();
        idle();
        shadowOf(stale).clickMenuItem(R.id.item_selectall);
        shadowOf(stale).clickMenuItem(R.id.item_lock);
        idle();
        // The move fails, so no original path is stored for gone.mp4.
        assertEquals("", new AppDataStore(app()).getOriginalPath("gone.mp4"));
        assertEquals(1, album.items.size());

        // The "Empty" bucket has no rows, so locking reports that there are no videos.
        NewVidePhotoActivity empty = Robolectric.buildActivity(NewVidePhotoActivity.class, new Intent(app(), NewVidePhotoActivity.class)
                .putExtra("albumName", "Empty").putExtra("currentPath", videos.getAbsolutePath())).setup().get();
        idle();
        shadowOf(empty).clickMenuItem(R.id.item_selectall);
        shadowOf(empty).clickMenuItem(R.id.item_lock);
        assertEquals("you have no videos in gallery to hide.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingClosesTheVaultScreensExceptDuringACapture() throws Exception {
        installCameraApp();
        open(pictures);
        // A controller is kept so the test can drive pause, stop and restart by hand.
        org.robolectric.android.controller.ActivityController<AlbumViewerActivity> controller =
                Robolectric.buildActivity(AlbumViewerActivity.class, album.getIntent()).setup();
        album = controller.get();
        album.findViewById(R.id.fabCamera).performClick();
        // Puts the camera package in the foreground through AppLockTest's helper, as if the
        // capture app had taken over.
        secret.applock.AppLockTest.toFront("com.camera");
        controller.pause().stop();
        // Waits on the real clock after the stop, so anything the screen schedules on leaving has
        // had time to run; during a capture the screen stays open.
        Thread.sleep(1300);
        assertFalse(album.isFinishing());
        // A cancelled result ends the capture.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        controller.restart().resume().pause().stop();
        Thread.sleep(1300);
        // Leaving again without a capture now finishes both the album and the main screen.
        assertTrue(album.isFinishing());
        assertTrue(MainActivity.instance.isFinishing());
    }
}
