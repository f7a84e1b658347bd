/*
 * Stand-in for ExoMedia's prepared listener (the library is not served): the callback that
 * EMVideoView gives once its stream is ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
