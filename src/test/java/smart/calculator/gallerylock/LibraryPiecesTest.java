/*
 * Calls library classes directly, outside any screen: three scroller implementations, a Glide load
 * provider that falls back to a parent, media row reading and duration formatting, the hide, move
 * and copy tasks, and the vault loader. Before each test AsyncTasks are set to run on the calling
 * thread, so every execute finishes its work before the asserts. File tests write under the app's
 * files and external files directories and read original folders back through AppDataStore.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;

import android.app.Activity;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.NullDecoder;
import com.bumptech.glide.provider.FallbackLoadProvider;
import com.bumptech.glide.provider.LoadProvider;
import com.belnorex.processes.HideFilesTask;
import com.belnorex.processes.VaultLoader;
import com.belnorex.processes.VideoCopyTask;
import com.belnorex.processes.VideoMoveTask;
import com.callbacks.HideCallback2;
import com.callbacks.LoadCallback;
import com.dalvidex.MediaCallback;
import com.dalvidex.MediaItem;
import com.dalvidex.MediaUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.scroll.IcsScrollerImpl;
import app.scroll.OverScrollerImpl;
import app.scroll.ScrollerBase;
import app.scroll.ScrollerImpl;
import data.store.AppDataStore;
import vault.model.VaultEntry;

/** The pieces that nothing in the app starts: each works when called. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Before
    public void runTasksInPlace() {
        // Without this, execute would queue work on a background executor, and the asserts could
        // run before it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void scrollersFlingToTheLimitAndStop() {
        // Each scroller flings right at 4000 within x bounds 0 to 300. After ten seconds of clock
        // time it must rest exactly on 300 with y still 0.
        for (ScrollerBase scroller : Arrays.asList(new ScrollerImpl(app()), new OverScrollerImpl(app()), new IcsScrollerImpl(app()))) {
            scroller.fling(0, 0, 4000, 0, 0, 300, 0, 0, 0, 0);
            assertFalse(scroller.isFinished());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            scroller.computeScrollOffset();
            assertEquals(300, scroller.getCurrX());
            assertEquals(0, scroller.getCurrY());
            // A second fling is cut short by forceFinished, which must report finished at once.
            scroller.fling(0, 0, 4000, 0, 0, 300, 0, 0, 0, 0);
            scroller.forceFinished(true);
            assertTrue(scroller.isFinished());
        }
    }

    @Test
    public void loadProviderFallsBackToItsParentUntilAPartIsSet() {
        final ResourceDecoder<File, Object> parentCacheDecoder = new NullDecoder<>();
        final ModelLoader<Object, Object> parentLoader = (model, width, height) -> null;
        LoadProvider<Object, Object, Object, Object> parent = new LoadProvider<Object, Object, Object, Object>() {
            public ModelLoader<Object, Object> getModelLoader() { return parentLoader; }
            public ResourceDecoder<File, Object> getCacheDecoder() { return parentCacheDecoder; }
            public ResourceDecoder<Object, Object> getSourceDecoder() { return null; }
            public com.bumptech.glide.load.Encoder<Object> getSourceEncoder() { return null; }
            public com.bumptech.glide.load.ResourceEncoder<Object> getEncoder() { return null; }
            public com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Object, Object> getTranscoder() { return null; }
        };
        FallbackLoadProvider<Object, Object, Object, Object> child = new FallbackLoadProvider<>(parent);
        // The child has no parts of its own yet, so each getter returns the parent's object.
        assertSame(parentLoader, child.getModelLoader());
        assertSame(parentCacheDecoder, child.getCacheDecoder());
        ResourceDecoder<File, Object> own = new NullDecoder<>();
        child.setCacheDecoder(own);
        assertSame(own, child.getCacheDecoder());
        // copy gives a separate object. Setting its cache decoder to null falls back to the parent
        // again, while the child keeps own.
        FallbackLoadProvider<Object, Object, Object, Object> copy = child.copy();
        assertNotSame(child, copy);
        copy.setCacheDecoder(null);
        assertSame(parentCacheDecoder, copy.getCacheDecoder());
        assertSame(own, child.getCacheDecoder());
    }

    @Test
    public void mediaUtilsReadsRowsAndFormatsDurations() throws Exception {
        File video = new File(app().getFilesDir(), "clip.mp4");
        FileUtils.writeStringToFile(video, "x", "UTF-8");
        // Two rows: an existing file and a path with no file. The missing one gets lastModified 0,
        // and the callback is attached to every item.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        cursor.addRow(new Object[]{7, video.getAbsolutePath()});
        cursor.addRow(new Object[]{8, "/missing.mp4"});
        MediaCallback callback = new MediaCallback() { };
        List<MediaItem> items = MediaUtils.loadItems(cursor, callback);
        assertEquals(2, items.size());
        assertEquals(7, items.get(0).id);
        assertEquals(video.lastModified(), items.get(0).lastModified);
        assertEquals(0, items.get(1).lastModified);
        assertSame(callback, items.get(1).callback);
        // loadItems closes the cursor itself, so the caller cannot read it again.
        assertTrue(cursor.isClosed());

        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as 1:02:05 with hours unpadded.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        assertEquals("1:02:05", MediaUtils.formatDuration(video.getAbsolutePath(), new MediaMetadataRetriever()));
        // 65999 ms truncates to 65 s, which is 1 min 5 s, shown as 01:05 with zero-padded minutes
        // and no hour part.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65999");
        assertEquals("01:05", MediaUtils.formatDuration(video.getAbsolutePath(), new MediaMetadataRetriever()));
        // A duration that is not a number gives the placeholder ?:?? instead of throwing.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "long");
        assertEquals("?:??", MediaUtils.formatDuration(video.getAbsolutePath(), new MediaMetadataRetriever()));
    }

    static class Outcome implements HideCallback2 {
        boolean hidden;
        /**
         * Starts as "none", so a null passed to onError shows up as a change.
         */
        String error = "none";

        public void onHidden() {
            hidden = true;
        }

        public void onError(String message) {
            error = message;
        }
    }

    @Test
    public void hideAndMoveTasksCopyIntoInstaSave() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The InstaSave folders are created up front under files/lockerVault; the tasks write into
        // them.
        File pictures = new File(app().getFilesDir(), "lockerVault/Images1769/InstaSave");
        File videos = new File(app().getFilesDir(), "lockerVault/Videos1769/InstaSave");
        pictures.mkdirs();
        videos.mkdirs();
        File picture = new File(app().getExternalFilesDir(null), "DCIM/pic.jpg");
        File video = new File(app().getExternalFilesDir(null), "Movies/clip.mp4");
        FileUtils.writeStringToFile(picture, "picture", "UTF-8");
        FileUtils.writeStringToFile(video, "video", "UTF-8");

        Outcome kept = new Outcome();
        // With false, HideFilesTask copies the picture and keeps the source. VideoMoveTask with
        // true removes it. Both record the source's folder in AppDataStore under the file name.
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList(picture.getAbsolutePath())), kept, false).execute();
        idle();
        assertTrue(kept.hidden);
        assertEquals("picture", FileUtils.readFileToString(new File(pictures, "pic.jpg"), "UTF-8"));
        assertTrue(picture.exists());
        assertEquals(picture.getParent(), new AppDataStore(app()).getOriginalPath("pic.jpg"));

        Outcome moved = new Outcome();
        new VideoMoveTask(activity, new ArrayList<>(Arrays.asList(video.getAbsolutePath())), moved, true).execute();
        idle();
        assertTrue(moved.hidden);
        assertEquals("video", FileUtils.readFileToString(new File(videos, "clip.mp4"), "UTF-8"));
        assertFalse(video.exists());
        assertEquals(video.getParent(), new AppDataStore(app()).getOriginalPath("clip.mp4"));

        Outcome failed = new Outcome();
        // A missing source makes HideFilesTask call onError with null instead of onHidden.
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList("/no/such/file.jpg")), failed, true).execute();
        idle();
        assertFalse(failed.hidden);
        assertEquals(null, failed.error);

        // A missing video stores no original folder, so the lookup gives the empty string.
        new VideoMoveTask(activity, new ArrayList<>(Arrays.asList("/no/such/gone.mp4")), new Outcome(), true).execute();
        idle();
        assertEquals("", new AppDataStore(app()).getOriginalPath("gone.mp4"));

        File single = new File(app().getExternalFilesDir(null), "Movies/one.mp4");
        FileUtils.writeStringToFile(single, "one", "UTF-8");
        // VideoCopyTask writes the file into the target folder and the source no longer exists
        // afterwards.
        new VideoCopyTask(activity, videos.getAbsolutePath(), new ArrayList<>(Arrays.asList(single.getAbsolutePath())),
                new VideoCopyTask.CopyCallback() {
                    public void onStarted() { }
                    public void onFileCopied(String file) { }
                    public void onFinished() { }
                }).execute();
        idle();
        assertEquals("one", FileUtils.readFileToString(new File(videos, "one.mp4"), "UTF-8"));
        assertFalse(single.exists());
    }

    @Test
    public void vaultLoaderGivesAnEmptyListForAMissingFolder() {
        final List<List<VaultEntry>> loads = new ArrayList<>();
        // A folder that does not exist still gets one onLoaded call, with an empty list.
        new VaultLoader(app(), new File(app().getFilesDir(), "missing").getAbsolutePath()).loadVault(new LoadCallback() {
            public void onLoadStarted() { }
            public void onLoaded(ArrayList<VaultEntry> entries) { loads.add(entries); }
        });
        idle();
        assertTrue(loads.get(0).isEmpty());
    }
}
