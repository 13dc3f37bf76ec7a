/*
 * Opens an album of three pictures in AlbumViewerActivity and drives ImageViewerActivity from it,
 * checking paging, rotation, delete, unhide, share and the slideshow. Setup runs in a fixed order:
 * AsyncTasks run inline, a test media store is registered, and MainActivity is set up. Three files
 * are then written into the vault's Pictures folder, and the album is opened on that path. view
 * and play build the viewer from the album's next started intent, so the album must have launched
 * one first. settle, tick and shown then advance or read the viewer's pager.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;
import static smart.calculator.gallerylock.TestSupport.prefs;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import data.store.AppDataStore;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    File pictures;
    /**
     * Kept alive beside the viewer so tests can see its items shrink after a delete or unhide.
     */
    AlbumViewerActivity album;
    ImageViewerActivity viewer;

    @Before
    public void openAlbumOfThree() throws Exception {
        // Runs every AsyncTask on the calling thread, so file work has finished before the next
        // line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestMediaStore.register();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The folder comes from GalleryUtils.vaultPath, read after MainActivity has been set up.
        pictures = new File(GalleryUtils.vaultPath + "/Images1769/Pictures");
        for (int i = 1; i <= 3; i++) {
            // The third argument is 1000000, 2000000 and 3000000 for p1 to p3. Position 0 later
            // shows p3.jpg, the file written with the largest value.
            AlbumViewerTest.write(pictures, "p" + i + ".jpg", i * 1000000L);
        }
        album = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent(app(), AlbumViewerActivity.class).putExtra("path", pictures.getAbsolutePath())).setup().get();
        idle();
    }

    void view(int position) {
        AlbumViewerTest.tap((android.widget.GridView) album.findViewById(R.id.gridView1), position);
        // Built from the intent that the grid tap launched, which carries the tapped position.
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        idle();
    }

    /** Lets the pager's smooth scroll run to its end, as the next drawn frames do. */
    void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        viewer.viewPager.computeScroll();
    }

    String name() {
        return ((TextView) viewer.findViewById(R.id.tv_imagename)).getText().toString();
    }

    @Test
    public void swipeNextAndPreviousWrapAtTheEnds() {
        // Position 0 is p3. Previous from the first page wraps to the last index, 2 (p1), and Next
        // from there wraps back to 0.
        view(0);
        assertEquals("p3.jpg", name());
        viewer.findViewById(R.id.btnPrevious).performClick();
        settle();
        assertEquals(2, viewer.currentPosition);
        assertEquals("p1.jpg", name());
        viewer.findViewById(R.id.btnNext).performClick();
        settle();
        assertEquals(0, viewer.currentPosition);
        // Moving the pager directly also updates the name label, to p2.jpg at index 1.
        viewer.viewPager.setCurrentItem(1);
        settle();
        assertEquals("p2.jpg", name());
    }

    @Test
    public void rotateTurnsThePictureByQuarters() {
        view(1);
        // Rotations are kept per position. Right adds 90, two lefts take 180 off to give -90, and
        // position 0 stays 0 because only page 1 was turned.
        viewer.findViewById(R.id.flRRight).performClick();
        assertEquals(90f, viewer.rotations.get(1), 0f);
        viewer.findViewById(R.id.flRLeft).performClick();
        viewer.findViewById(R.id.flRLeft).performClick();
        assertEquals(-90f, viewer.rotations.get(1), 0f);
        assertEquals(0f, viewer.rotations.get(0), 0f);
    }

    @Test
    public void deleteRemovesThePictureFromVaultAndAlbum() {
        view(0);
        viewer.findViewById(R.id.btnDelete).performClick();
        // rlDelete confirms the dialog. The file leaves the folder, the album's own list drops
        // from 3 to 2 without being reopened, and the viewer finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        idle();
        assertFalse(new File(pictures, "p3.jpg").exists());
        assertEquals(2, album.items.size());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void unhideMovesThePictureToTheChosenFolder() {
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        // Saving an original folder for p3.jpg makes it the first entry in the unhide dialog's
        // directory list.
        new AppDataStore(app()).saveOriginalPath("p3.jpg", trip.getAbsolutePath());
        view(0);
        viewer.findViewById(R.id.btnExport).performClick();
        // The export dialog is confirmed through the same rlDelete id, and that opens the lvDirs
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        ListView dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        assertEquals(trip.getAbsolutePath(), dirs.getAdapter().getItem(0));
        shadowOf(dirs).performItemClick(0);
        idle();
        assertTrue(new File(trip, "p3.jpg").exists());
        assertFalse(new File(pictures, "p3.jpg").exists());
        // After unhide, the stored original path reads back as the empty string, and the new file
        // path is handed to the media scanner.
        assertEquals("", new AppDataStore(app()).getOriginalPath("p3.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(trip, "p3.jpg").getAbsolutePath()));
        assertEquals(2, album.items.size());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareHandsOutACopy() {
        // Position 2 is p1.jpg. Share starts a chooser wrapping an ACTION_SEND intent and leaves a
        // copy under Android/data/<package>/.noMedia.
        view(2);
        viewer.findViewById(R.id.flShare).performClick();
        idle();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app().getPackageName() + "/.noMedia/p1.jpg").exists());
    }

    @Test
    public void slideshowPlaysAtTheSavedIntervalAndPauses() throws Exception {
        // An interval of 1 becomes 1000 ms in slideInterval. The test sleeps a real 1.5 s, longer
        // than one interval, and then expects the pager past 0.
        prefs().edit().putInt("interval", 1).commit();
        shadowOf(album).clickMenuItem(R.id.item_play);
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals(1000, viewer.slideInterval);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnPause).getVisibility());
        Thread.sleep(1500);
        idle();
        assertTrue(viewer.currentPosition >= 1);
        viewer.findViewById(R.id.btnPause).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnPlay).getVisibility());

        // Turning shuffle on shows its toast and sets shuffleDelay to 2000 ms.
        viewer.findViewById(R.id.flShuffle).performClick();
        idle();
        assertEquals("Shuffle Pictures ON", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, viewer.shuffleDelay);
    }

    @Test
    public void backDuringASlideshowStopsIt() throws Exception {
        prefs().edit().putInt("interval", 1).commit();
        shadowOf(album).clickMenuItem(R.id.item_play);
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        viewer = controller.get();
        // Back and then full teardown. After sleeping past one interval the position is still 0,
        // so no further step ran.
        viewer.onBackPressed();
        controller.pause().stop().destroy();
        Thread.sleep(1500);
        idle();
        assertEquals(0, viewer.currentPosition);
    }

    void play() {
        // A 60-second interval keeps the timer from firing during the test, so only tick moves the
        // slideshow.
        prefs().edit().putInt("interval", 60).commit();
        shadowOf(album).clickMenuItem(R.id.item_play);
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        idle();
    }

    /** One tick of the slideshow's timer, then the frames that follow it. */
    void tick() {
        // Runs one step of the slideshow task by hand, in place of its timer.
        viewer.slideshowTask.run();
        idle();
        settle();
    }

    /** The file of the page that the pager shows. */
    File shown() {
        // imageList is static, so it is shared across viewer instances; the pager's current item
        // indexes it.
        return new File(ImageViewerActivity.imageList.get(viewer.viewPager.getCurrentItem()).path);
    }

    @Test
    public void slideshowStepsThroughAllThreeAndStopsOnTheLast() {
        // Ticks move from 0 to 1 and then 2. The third tick, at the last page, stays on 2 and
        // brings back Play and the top bar, so the show ends there rather than wrapping.
        play();
        tick();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals(1, viewer.currentPosition);
        tick();
        tick();
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(2, viewer.currentPosition);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlTop).getVisibility());
    }

    @Test
    public void duringASlideshowATapBringsPauseAndTheButtonsTakeThePictureOnScreen() {
        play();
        tick();
        // Pages are tagged iv plus their position. Tapping page 1 during the show brings up Pause.
        assertTrue(viewer.viewPager.findViewWithTag("iv1").performClick());
        idle();
        assertTrue(viewer.findViewById(R.id.btnPause).isShown());
        viewer.findViewById(R.id.btnPause).performClick();
        assertTrue(viewer.findViewById(R.id.btnPlay).isShown());
        // The file is taken from the pager's current page, and delete removes that one.
        File deleted = shown();
        viewer.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        idle();
        assertFalse(deleted.exists());

        // Plays again on the album, which now holds 2 items. Unhiding the shown page leaves 1.
        play();
        tick();
        File unhidden = shown();
        viewer.findViewById(R.id.btnExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(0);
        idle();
        assertFalse(unhidden.exists());
        assertEquals(1, album.items.size());
    }
}
