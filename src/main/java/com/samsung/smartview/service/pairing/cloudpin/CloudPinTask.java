/*
 * Base for CloudPIN HTTP tasks run as a Runnable: run builds an http URI from the host, the
 * default port and getPath, calls the subclass's sendRequest, and routes the result to an optional
 * PairingCallback. A null status calls onSuccess and any other status calls onFailure. IO, parser,
 * SAX and URI errors are logged and reported as OTHER.
 */
package com.samsung.smartview.service.pairing.cloudpin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.xml.sax.SAXException;

import com.samsung.smartview.app.ConnectionConfig;
import com.samsung.smartview.service.pairing.PairingStatus;

public abstract class CloudPinTask implements Runnable {

    /**
     * Tag and logger are taken from CloudPinStatusTask, so base-class warnings appear under that
     * name for every subclass.
     */
    private static final String logTag = CloudPinStatusTask.class.getSimpleName();
    private final Logger logger = Logger.getLogger(CloudPinStatusTask.class.getName());

    protected final String host;
    protected final HttpClient httpClient;
    /**
     * Null when built with the two-argument constructor; notifyResult then does nothing.
     */
    private final PairingCallback callback;

    protected CloudPinTask(String host, HttpClient httpClient) {
        this.host = host;
        this.httpClient = httpClient;
        callback = null;
    }

    protected CloudPinTask(String host, HttpClient httpClient, PairingCallback callback) {
        this.host = host;
        this.httpClient = httpClient;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            PairingStatus status = sendRequest(new URI("http", null, host, ConnectionConfig.getDefaultPort(), getPath(), null, null));
            notifyResult(status);
        } catch (IOException e) {
            reportError(e);
        } catch (ParserConfigurationException e) {
            reportError(e);
        } catch (SAXException e) {
            reportError(e);
        } catch (URISyntaxException e) {
            reportError(e);
        }
    }

    /**
     * Only the four checked exceptions caught in run come here; each is logged with its message
     * and turned into OTHER for the callback.
     */
    private void reportError(Exception e) {
        logger.logp(Level.WARNING, logTag, "run", e.getMessage(), e);
        notifyResult(PairingStatus.OTHER);
    }

    private void notifyResult(PairingStatus pairingStatus) {
        if (callback != null) {
            // A null status means the request succeeded
            if (pairingStatus == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(pairingStatus);
            }
        }
    }

    protected abstract PairingStatus sendRequest(URI uri) throws IOException, ParserConfigurationException, SAXException;

    protected abstract String getPath();
}
