/*
 * Plays one video file with the standard media controls, starting as soon as the screen is created
 * and pausing whenever it leaves the foreground.
 */
package smart.calculator.gallerylock;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calculator.hide.photo.videolock.R;

import java.io.File;

/**
 * Plays the hidden video of extra "videoPath".
 */
public class VideoViewNEWActivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The "videoPath" extra is required: without it new File(null) throws.
        videoView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra("videoPath"))));
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }
}
