/*
 * Step 0 check: sends a GET to /ws/pairing on the host with step=0 and the app, device and type
 * values, and reports SUCCESS on a 200 status and HTTP_FAIL otherwise. It uses no native call and
 * returns an empty params bundle.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.samsung.smartview.app.ConnectionConfig;
import com.samsung.smartview.service.pairing.HostType;
import com.samsung.smartview.service.pairing.PairingBundles;
import com.samsung.smartview.service.pairing.api.PairingNativeApi;

public class StatusStep extends PairingStep {

    private final Logger logger = Logger.getLogger(StatusStep.class.getName());

    public StatusStep(String deviceId, String appId, HttpClient httpClient, PairingNativeApi nativeApi) {
        super(deviceId, appId, httpClient, nativeApi);
    }

    @Override
    protected StepResponse innerExecute(Bundle params) throws URISyntaxException, IOException {
        logger.entering(getClass().getSimpleName(), "innerExecute", params);

        HostType hostType = PairingBundles.getHostType(params);
        URI uri = new URI("http", null, PairingBundles.getIpAddress(params), ConnectionConfig.getDefaultPort(), "/ws/pairing",
                String.format("step=%1$s&app_id=%2$s&device_id=%3$s&type=%4$s", 0, appId, deviceId, hostType.getValue()), null);
        HttpGet httpGet = new HttpGet(uri);
        HttpResponse response = httpClient.execute(httpGet);
        // The status line is taken before the body is consumed; the body's content is never
        // inspected.
        StatusLine statusLine = response.getStatusLine();
        // Any status other than 200 is HTTP_FAIL. The body is read to its end only to release the
        // connection.
        EntityUtils.consume(response.getEntity());
        boolean responseSuccess = statusLine.getStatusCode() == 200;

        // The one-argument StepResponse constructor supplies an empty Bundle, so getParams is not
        // null for either result.
        return responseSuccess ? new StepResponse(StepStatus.SUCCESS) : new StepResponse(StepStatus.HTTP_FAIL);
    }
}
