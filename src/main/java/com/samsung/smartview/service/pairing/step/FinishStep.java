/*
 * Final step, done locally: passes the stored server reply, with backslashes removed, to
 * clientstep3 and returns the native result as library content; it sends no HTTP request.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

import com.samsung.smartview.service.pairing.PairingBundles;
import com.samsung.smartview.service.pairing.api.PairingNativeApi;

public class FinishStep extends PairingStep {

    private final Logger logger = Logger.getLogger(FinishStep.class.getName());

    public FinishStep(String deviceId, String appId, HttpClient httpClient, PairingNativeApi nativeApi) {
        super(deviceId, appId, httpClient, nativeApi);
    }

    @Override
    protected StepResponse innerExecute(Bundle params) throws URISyntaxException, IOException {
        logger.entering(getClass().getSimpleName(), "innerExecute", params);

        String libraryContent = PairingBundles.getLibraryContent(params);
        String encrypted = nativeApi.clientstep3(libraryContent.replace("\\", ""));

        StepResponse response;
        // An empty native result means LIBRARY_FAIL; otherwise the result is stored under library
        // content in the returned bundle.
        if (encrypted.isEmpty()) {
            response = new StepResponse(StepStatus.LIBRARY_FAIL);
        } else {
            Bundle data = new Bundle();
            PairingBundles.setLibraryContent(data, encrypted);
            response = new StepResponse(StepStatus.SUCCESS, data);
        }
        return response;
    }
}
