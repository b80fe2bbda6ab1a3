/*
 * Sets up a VideoView with playback controls, starts it on the URL from the intent, and finishes
 * the activity from the completion callback.
 */
package com.zenvelin.inpractice.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenvelin.inpractice.R;

/**
 * Plays the video URL passed in "ip.String.EXTRA_VIDEO_URL" and closes when it ends.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.video_activity);
        
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The MediaController gives the user play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        // VideoView's own error dialog also ends in onCompletion, so a failed video closes too.
        videoView.setOnCompletionListener(this);
        // Uri.parse throws on a null string, so the extra must be set when the activity starts.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("ip.String.EXTRA_VIDEO_URL")));
        videoView.start();
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        finish();
    }
}
