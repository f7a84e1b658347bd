package com.samsung.mediashare.ui;

import com.samsung.mediashare.media.MediaItem;

/**
 * UI operations a player calls back into, including running work on the UI thread.
 */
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
}
