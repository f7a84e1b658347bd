// Stand-in for mediarouter-v7's MediaRouteProvider (not served): takes discovery requests on its handler,
// keeps the descriptor it publishes and creates route controllers.
package android.support.v7.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public abstract class MediaRouteProvider {
    final Context context;
    final Handler handler = new Handler();
    MediaRouteDiscoveryRequest discoveryRequest;
    MediaRouteProviderDescriptor descriptor;

    public MediaRouteProvider(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final Handler getHandler() {
        return handler;
    }

    /** As MediaRouter does: the provider hears of the new request on its handler. */
    public final void setDiscoveryRequest(final MediaRouteDiscoveryRequest request) {
        // Every call posts a message that carries this request. Mediarouter's provider ignores a
        // request equal to the current one and delivers whichever request is current when its
        // message runs.
        discoveryRequest = request;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDiscoveryRequestChanged(request);
            }
        });
    }

    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
    }

    public final void setDescriptor(MediaRouteProviderDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public final MediaRouteProviderDescriptor getDescriptor() {
        return descriptor;
    }

    public RouteController onCreateRouteController(String routeId) {
        return null;
    }

    public static abstract class RouteController {
        public void onRelease() {
        }

        public void onSelect() {
        }

        public void onUnselect() {
        }

        public void onSetVolume(int volume) {
        }

        public void onUpdateVolume(int delta) {
        }

        public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
            return false;
        }
    }
}
