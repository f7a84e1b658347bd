/*
 * First handshake step: clientstep1 turns the PIN from params into a payload, which is posted as
 * step 1 to /ws/pairing on the host at the IP in params with the JSON content-type header. A 200
 * reply with a non-empty body is stored as library content for ConfirmStep. Any other reply is
 * HTTP_FAIL, and a null or empty native result gives LIBRARY_FAIL before any request is sent.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import com.samsung.smartview.app.ConnectionConfig;
import com.samsung.smartview.service.header.JsonContentTypeHeader;
import com.samsung.smartview.service.pairing.HostType;
import com.samsung.smartview.service.pairing.PairingBundles;
import com.samsung.smartview.service.pairing.api.PairingNativeApi;

public class HelloStep extends PairingStep {

    private final Logger logger = Logger.getLogger(HelloStep.class.getName());

    public HelloStep(String deviceId, String appId, HttpClient httpClient, PairingNativeApi nativeApi) {
        super(deviceId, appId, httpClient, nativeApi);
    }

    @Override
    protected StepResponse innerExecute(Bundle params) throws URISyntaxException, IOException {
        logger.entering(getClass().getSimpleName(), "innerExecute", params);

        String pinCode = PairingBundles.getPinCode(params);
        HostType hostType = PairingBundles.getHostType(params);

        String encrypted = nativeApi.clientstep1(pinCode);
        StepResponse response;
        // Checking for null and empty first means a failed native call never produces a request.
        if ((encrypted != null) && (!encrypted.isEmpty())) {

            // Unlike step 2, this query has no request_id, e.g.
            // step=1&app_id=A&device_id=D&type=T.
            URI uri = new URI("http", null, PairingBundles.getIpAddress(params), ConnectionConfig.getDefaultPort(), "/ws/pairing",
                    String.format("step=%1$s&app_id=%2$s&device_id=%3$s&type=%4$s", 1, appId, deviceId, hostType.getValue()), null);
            HttpPost httpPost = new HttpPost(uri);
            httpPost.setHeader(new JsonContentTypeHeader());
            httpPost.setEntity(new StringEntity(encrypted));
            HttpResponse helloResponse = httpClient.execute(httpPost);
            // toString reads the whole body, which also releases the connection; the body is kept
            // as received, and ConfirmStep strips its backslashes later.
            String responseContent = EntityUtils.toString(helloResponse.getEntity());
            StatusLine statusLine = helloResponse.getStatusLine();
            // Both a 200 status and a non-empty body are needed; e.g. 200 with an empty body gives
            // HTTP_FAIL.
            boolean responseSuccess = (statusLine.getStatusCode() == 200) && !responseContent.isEmpty();
            if (responseSuccess) {
                Bundle data = new Bundle();
                PairingBundles.setLibraryContent(data, responseContent);
                response = new StepResponse(StepStatus.SUCCESS, data);
            } else {
                response = new StepResponse(StepStatus.HTTP_FAIL);
            }
        } else {
            response = new StepResponse(StepStatus.LIBRARY_FAIL);
        }
        return response;
    }
}
