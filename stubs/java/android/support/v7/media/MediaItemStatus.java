// Stand-in for mediarouter-v7's MediaItemStatus (not served): a playback status kept in a Bundle.
package android.support.v7.media;

import android.os.Bundle;

/**
 * The library also defines states such as PLAYBACK_STATE_BUFFERING and PLAYBACK_STATE_ERROR, and
 * this stub lacks them.
 */
public final class MediaItemStatus {
    public static final int PLAYBACK_STATE_PENDING = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_FINISHED = 4;

    static final String KEY_PLAYBACK_STATE = "playbackState";
    static final String KEY_CONTENT_POSITION = "contentPosition";
    static final String KEY_CONTENT_DURATION = "contentDuration";
    static final String KEY_EXTRAS = "extras";

    final Bundle bundle;

    MediaItemStatus(Bundle bundle) {
        this.bundle = bundle;
    }

    public int getPlaybackState() {
        return bundle.getInt(KEY_PLAYBACK_STATE, PLAYBACK_STATE_PENDING);
    }

    public long getContentPosition() {
        return bundle.getLong(KEY_CONTENT_POSITION, -1);
    }

    public Bundle asBundle() {
        return bundle;
    }

    public static MediaItemStatus fromBundle(Bundle bundle) {
        return bundle != null ? new MediaItemStatus(bundle) : null;
    }

    public static final class Builder {
        final Bundle bundle = new Bundle();

        /**
         * Only the state is set here; the library's Builder also stamps a timestamp, which this
         * stub has none of.
         */
        public Builder(int playbackState) {
            setPlaybackState(playbackState);
        }

        public Builder setPlaybackState(int playbackState) {
            bundle.putInt(KEY_PLAYBACK_STATE, playbackState);
            return this;
        }

        public Builder setContentPosition(long position) {
            bundle.putLong(KEY_CONTENT_POSITION, position);
            return this;
        }

        public Builder setContentDuration(long duration) {
            bundle.putLong(KEY_CONTENT_DURATION, duration);
            return this;
        }

        public Builder setExtras(Bundle extras) {
            bundle.putBundle(KEY_EXTRAS, extras);
            return this;
        }

        public MediaItemStatus build() {
            return new MediaItemStatus(bundle);
        }
    }
}
