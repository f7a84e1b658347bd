// Stand-in for mediarouter-v7's MediaSessionStatus (not served): a session status kept in a Bundle.
package android.support.v7.media;

import android.os.Bundle;

public final class MediaSessionStatus {
    public static final int SESSION_STATE_ACTIVE = 0;

    static final String KEY_SESSION_STATE = "sessionState";
    static final String KEY_QUEUE_PAUSED = "queuePaused";

    final Bundle bundle;

    MediaSessionStatus(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle asBundle() {
        return bundle;
    }

    public static final class Builder {
        final Bundle bundle = new Bundle();

        /**
         * No timestamp is stored here, while mediarouter's builder also records the current
         * elapsed realtime.
         */
        public Builder(int sessionState) {
            bundle.putInt(KEY_SESSION_STATE, sessionState);
        }

        public Builder setQueuePaused(boolean queuePaused) {
            bundle.putBoolean(KEY_QUEUE_PAUSED, queuePaused);
            return this;
        }

        public MediaSessionStatus build() {
            return new MediaSessionStatus(bundle);
        }
    }
}
