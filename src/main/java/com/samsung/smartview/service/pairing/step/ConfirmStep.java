/*
 * Second handshake step: feeds the library content from params, which HelloStep stores from the
 * server reply, together with the PIN into clientstep2. The result is posted as step 2 to
 * /ws/pairing on the host at the IP in params with the JSON content-type header. A null or empty
 * native result ends as LIBRARY_FAIL before any request is sent, and a non-200 status or empty
 * body is HTTP_FAIL. On success the reply becomes library content for FinishStep, together with
 * the Secure-Mode flag.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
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

public class ConfirmStep extends PairingStep {

    private final Logger logger = Logger.getLogger(ConfirmStep.class.getName());

    public ConfirmStep(String deviceId, String appId, HttpClient httpClient, PairingNativeApi nativeApi) {
        super(deviceId, appId, httpClient, nativeApi);
    }

    @Override
    protected StepResponse innerExecute(Bundle params) throws URISyntaxException, IOException {
        logger.entering(getClass().getSimpleName(), "innerExecute", params);

        // replace is called on this value below, so a null library content throws
        // NullPointerException, which execute does not catch.
        String libraryContent = PairingBundles.getLibraryContent(params);
        HostType hostType = PairingBundles.getHostType(params);

        // Backslashes are removed before the native call, e.g. a reply text a\/b is passed as a/b.
        String encrypted = nativeApi.clientstep2(libraryContent.replace("\\", ""), PairingBundles.getPinCode(params));
        StepResponse response;
        if ((encrypted != null) && (!encrypted.isEmpty())) {
            // The query carries step=2, the app and device ids, the host type value and
            // request_id=0, e.g. step=2&app_id=A&device_id=D&type=T&request_id=0.
            URI uri = new URI("http", null, PairingBundles.getIpAddress(params), ConnectionConfig.getDefaultPort(), "/ws/pairing",
                    String.format("step=%1$s&app_id=%2$s&device_id=%3$s&type=%4$s&request_id=0", 2, appId, deviceId, hostType.getValue()), null);
            HttpPost httpPost = new HttpPost(uri);
            httpPost.setHeader(new JsonContentTypeHeader());
            HttpEntity httpEntity = new StringEntity(encrypted);
            httpPost.setEntity(httpEntity);
            HttpResponse confirmResponse = httpClient.execute(httpPost);
            String responseContent = EntityUtils.toString(confirmResponse.getEntity());
            StatusLine statusLine = confirmResponse.getStatusLine();
            // Both a 200 status and a non-empty body are needed; the body is read in full before
            // this check, so the connection is released in either case.
            boolean responseSuccess = (statusLine.getStatusCode() == 200) && !responseContent.isEmpty();
            if (responseSuccess) {
                Bundle data = new Bundle();
                PairingBundles.setLibraryContent(data, responseContent);
                // Each Secure-Mode header overwrites the flag, so the last one wins;
                // Boolean.valueOf gives true only for true in any case and false for anything
                // else, and with no header the flag is not set.
                for (Header header : confirmResponse.getHeaders("Secure-Mode")) {
                    PairingBundles.setSecureMode(data, Boolean.valueOf(header.getValue()));
                }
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
