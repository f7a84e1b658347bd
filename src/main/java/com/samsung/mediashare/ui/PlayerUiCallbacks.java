/*
 * Declares what a player screen offers to the code driving it: running work on its UI thread,
 * showing title, text, media and busy or loading state, user actions like back, play, pause and
 * skip, and notices of sent media, errors, responses and playback state.
 */
package com.samsung.mediashare.ui;

import com.samsung.discovery.model.MediaItem;

public interface PlayerUiCallbacks
{
    public void runOnUiThread(Runnable runnable);
    public void showTitle(String title);
    public void showText(String text);
    public void showMedia(MediaItem item);
    public void hideLoading();
    public void setBusy(boolean busy);
    public void onBackPressed();
    public void onPlay();
    public void onPause();
    public void onSkip();
    public void onMediaSent();
    public void onError(String errorType);
    public void onResponse(String response);
    public void onQueueAvailable(boolean available);
    public void onPaused();
    public void onMediaChanged(MediaItem item);
    public void onPlaying();
    public void onStopped();
}
