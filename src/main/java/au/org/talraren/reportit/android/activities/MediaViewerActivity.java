/*
 * Full-screen viewer for one Media object passed as a serializable intent extra, with the toolbar
 * title taken from a second extra. A photo is loaded into an ImageView through ImageLoader. A
 * video plays in a VideoView with a MediaController once it is prepared. Up navigation closes the
 * activity.
 */
package au.org.talraren.reportit.android.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.Media;
import au.org.talraren.reportit.android.utils.ImageLoader;
import au.org.talraren.reportit.android.utils.MediaUtils;

public class MediaViewerActivity extends AppCompatActivity {
    public static final String ARG_MEDIA = "media";
    public static final String ARG_TITLE = "title";

    private Media _media;
    private String _title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the hardware volume keys change the media playback volume while this screen is
        // shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The starting intent must carry ARG_MEDIA; when the intent has no extras at all,
        // getExtras() returns null and this line throws.
        _media = (Media) getIntent().getExtras().getSerializable(ARG_MEDIA);
        _title = getIntent().getStringExtra(ARG_TITLE);

        setContentView(R.layout.activity_media_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(_title);

        ImageView image = (ImageView) findViewById(R.id.image);
        final VideoView video = (VideoView) findViewById(R.id.video);

        // Only PHOTO and VIDEO make a view visible; any other type leaves both views as the layout
        // defines them.
        switch (_media.type) {
            case PHOTO:
                image.setVisibility(View.VISIBLE);
                new ImageLoader().loadBitmap(this, _media, image);
                break;
            case VIDEO:
                video.setVisibility(View.VISIBLE);
                final MediaController mediaController = new MediaController(this);
                video.setMediaController(mediaController);
                mediaController.setAnchorView(video);
                video.setVideoPath(MediaUtils.getPathFromUri(this, _media.type, _media.uri));
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Play the video once it is prepared
                    public void onPrepared(MediaPlayer mp) {
                        // Reset the video to position 0 once loaded
                        mp.seekTo(0);
                        mp.start();
                        // A timeout of 0 keeps the controller on screen until it is hidden.
                        mediaController.show(0);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home; finishing returns to whichever screen
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
