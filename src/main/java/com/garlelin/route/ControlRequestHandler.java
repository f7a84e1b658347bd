/*
 * Contract for serving one media route control request, answering through its callback.
 */
package com.garlelin.route;

import android.content.Intent;
import android.support.v7.media.MediaRouter;

interface ControlRequestHandler {
    void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception;
}
