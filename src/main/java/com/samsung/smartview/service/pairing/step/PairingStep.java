/*
 * Template for one pairing step: execute runs the subclass's innerExecute and turns checked URI
 * and IO failures into an HTTP_FAIL response after logging them. Callers get a StepResponse
 * instead of these exceptions. Subclasses share the device and app ids, the HTTP client and the
 * native API given at construction.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

import com.samsung.smartview.service.pairing.api.PairingNativeApi;

public abstract class PairingStep {

    private static final String logTag = PairingStep.class.getSimpleName();
    private final Logger logger = Logger.getLogger(PairingStep.class.getName());

    protected final String deviceId;
    protected final String appId;
    protected final HttpClient httpClient;
    protected final PairingNativeApi nativeApi;

    public PairingStep(String deviceId, String appId, HttpClient httpClient, PairingNativeApi nativeApi) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.httpClient = httpClient;
        this.nativeApi = nativeApi;
    }

    /**
     * Catch order matters: ClientProtocolException and UnsupportedEncodingException are
     * IOException subclasses, so they come before the IOException catch to get their own log
     * messages; unchecked exceptions pass through.
     */
    public final StepResponse execute(Bundle params) {
        StepResponse response;
        try {
            response = innerExecute(params);
        } catch (URISyntaxException e) {
            response = fail("Bad uri format", e);
        } catch (ClientProtocolException e) {
            response = fail("Client protocol exception", e);
        } catch (UnsupportedEncodingException e) {
            response = fail("Encoding not supported exception", e);
        } catch (IOException e) {
            response = fail("IO exception", e);
        }
        return response;
    }

    private StepResponse fail(String message, Throwable throwable) {
        logger.logp(Level.SEVERE, logTag, "onFail", message, throwable);
        // Every caught failure maps to HTTP_FAIL, including a bad URI, so the status does not tell
        // network errors from format errors.
        return new StepResponse(StepStatus.HTTP_FAIL);
    }

    protected abstract StepResponse innerExecute(Bundle params) throws URISyntaxException, IOException;
}
