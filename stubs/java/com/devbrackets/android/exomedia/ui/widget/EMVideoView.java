/*
 * Stand-in for ExoMedia's EMVideoView (the library is not served): a frame that hands playback on
 * to the platform android.widget.VideoView it holds, with the members that the app calls.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Plays through a platform VideoView it holds, where ExoMedia's view uses ExoPlayer, and shows a
 * platform MediaController, built on the first showControls call, as its controls.
 */
public class EMVideoView extends FrameLayout {
    private final VideoView videoView;
    private MediaController controls;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void release() {
        videoView.stopPlayback();
    }

    public void showControls() {
        if (controls == null) {
            controls = new MediaController(getContext());
            videoView.setMediaController(controls);
        }
        controls.show();
    }
}
