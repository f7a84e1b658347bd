// Stand-in for mediarouter-v7's MediaRouter (not served): the route info and control callback types that
// the route code names.
package android.support.v7.media;

import android.os.Bundle;

public final class MediaRouter {
    /**
     * No instance can be obtained here, while mediarouter hands one out through
     * getInstance(Context).
     */
    private MediaRouter() {
    }

    public static class RouteInfo {
        public static final int PLAYBACK_TYPE_REMOTE = 1;
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;

        final MediaRouteDescriptor descriptor;

        RouteInfo(MediaRouteDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public String getName() {
            return descriptor.getName();
        }

        public String getDescription() {
            return descriptor.getDescription();
        }
    }

    public static abstract class ControlRequestCallback {
        public void onResult(Bundle data) {
        }

        public void onError(String error, Bundle data) {
        }
    }
}
