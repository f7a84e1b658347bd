package com.samsung.mediashare.ui;

import com.samsung.mediashare.media.MediaItem;

public interface PlaybackListener
{
	/**
	 * The position is passed as x and y ratios, not pixels.
	 */
	public void moveCursor(double xRatio, double yRatio);
    public void setMedia(MediaItem mediaItem);
    public void stopPlayback();
    public void setFullscreen(boolean fullscreen);
    public void setUrl(String url);
	public void releasePlayer();
    public void onSeekStart();
}
