// Stand-in for mediarouter-v7's MediaRouteProviderService (not served): a bound service that creates its
// provider when MediaRouter binds to it. The binder carries no messenger protocol here.
package android.support.v7.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class MediaRouteProviderService extends Service {
    MediaRouteProvider provider;

    public abstract MediaRouteProvider onCreateMediaRouteProvider();

    public MediaRouteProvider getMediaRouteProvider() {
        return provider;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any intent action binds here, while mediarouter's service returns null unless the action
        // is SERVICE_INTERFACE.
        if (provider == null)
            provider = onCreateMediaRouteProvider();
        return provider != null ? new Binder() : null;
    }
}
