/*
 * Streams the video at the URL passed in the "video_url" intent extra in a VideoView with media
 * controls. A non-cancelable buffering dialog stays up until the player is prepared or setup
 * throws.
 */
package com.tellelia.facebookdownloader.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.core.logger.LogHelper;

public class StreamVideoActivity extends Activity{

    private MaterialDialog progressDialog;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        // A missing extra gives null here, which reaches Uri.parse inside the try block below.
        String videoURL = getIntent().getStringExtra("video_url");

        videoView = (VideoView) findViewById(R.id.streaming_video);
        // Because the dialog cannot be cancelled by the user, only the prepared callback or the
        // catch block below dismisses it.
        progressDialog = new MaterialDialog.Builder(StreamVideoActivity.this)
                .title("Video Stream")
                .content("Buffering...")
                .progress(true, 100, false)
                .cancelable(false)
                .show();

        // Any exception while setting up playback is logged and ends the buffering dialog; the
        // activity stays open.
        try {
            //Set the Media Controller in the activity
            Uri video = Uri.parse(videoURL);

            MediaController mc = new MediaController(StreamVideoActivity.this);
            videoView.setMediaController(mc);
            mc.setAnchorView(videoView);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback begins only once the player reports itself prepared, and the buffering
            // dialog is closed at the same moment.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();
                    videoView.start();
                }
            });
        }catch (Exception e)
        {
            // The exception is logged and the dialog closed, leaving an empty video view on
            // screen.
            LogHelper.logException(e);
            progressDialog.dismiss();
        }
    }
}
