/*
 * Declares a two-way contract for a media player: commands that steer playback, the cursor,
 * fullscreen mode and the source URL, and callbacks that report seeking, errors, queue
 * availability, pause, media change, play, stop and time progress.
 */
package com.samsung.mediashare.ui;

import com.samsung.discovery.model.MediaItem;

public interface PlaybackListener
{
	public void moveCursor(double xRatio, double yRatio);
    public void setMedia(MediaItem mediaItem);
    public void stopPlayback();
    public void setFullscreen(boolean fullscreen);
    public void setUrl(String url);
	public void releasePlayer();
    public void onSeekStart();
    public void onError(String errorType);
    public void onQueueAvailable(boolean available);
    public void onPaused();
    public void onMediaChanged(MediaItem mediaItem);
    public void onPlaying();
    public void onStopped();
    public void onTimeUpdate(double current, double total);
}
