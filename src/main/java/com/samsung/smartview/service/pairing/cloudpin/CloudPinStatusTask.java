/*
 * Checks the CloudPIN page state on the host and, when it is not running, posts the body pin4 to
 * the same URI; the outcome reaches the callback through CloudPinTask. sendRequest runs the check
 * on a fresh single-thread executor and waits at most 15 seconds. A timeout or any failure inside
 * the check becomes PairingStatus.OTHER, a running state becomes RUNNING, and a 201 answer to the
 * POST becomes null, which the base class treats as success.
 */
package com.samsung.smartview.service.pairing.cloudpin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

import com.samsung.smartview.service.pairing.PairingStatus;

public class CloudPinStatusTask extends CloudPinTask {

    private static final String logTag = CloudPinStatusTask.class.getSimpleName();
    /**
     * Unit for the 15 passed to future.get, so the wait is 15 seconds.
     */
    private static final TimeUnit timeoutUnit = TimeUnit.SECONDS;
    private final Logger logger = Logger.getLogger(CloudPinStatusTask.class.getName());


    public CloudPinStatusTask(String host, HttpClient httpClient, PairingCallback callback) {
        super(host, httpClient, callback);
    }

    @Override
    protected PairingStatus sendRequest(URI uri) throws IOException, ParserConfigurationException, SAXException {
        logger.entering(logTag, "innerRun", uri);

        PairingStatus status;
        // A new executor on each call, so shutdownNow in finally ends only this check's thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<PairingStatus> future = executor.submit(new StatusCallable(uri));
            // get throws TimeoutException after 15 seconds, and an exception thrown inside
            // checkStatus arrives wrapped in ExecutionException; both land in the catch below.
            status = future.get(15L, timeoutUnit);
        } catch (Exception e) {
            // Every exception is caught here, so this sendRequest never throws and its failures
            // reach the callback as OTHER from here rather than from CloudPinTask.reportError.
            logger.log(Level.WARNING, e.getMessage(), e);
            status = PairingStatus.OTHER;
        } finally {
            // A check still running after the wait is interrupted, and the thread ends.
            executor.shutdownNow();
        }
        return status;
    }

    @Override
    protected String getPath() {
        return "/ws/apps/CloudPINPage";
    }

    /**
     * Inner, non-static class, so it uses the enclosing task's httpClient for both requests.
     */
    class StatusCallable implements Callable<PairingStatus> {

        private final URI uri;

        @Override
        public PairingStatus call() throws Exception {
            return checkStatus();
        }


        StatusCallable(URI uri) {
            this.uri = uri;
        }

        public PairingStatus checkStatus() throws Exception {
            HttpResponse response = httpClient.execute(new HttpGet(uri));
            InputStream content = response.getEntity().getContent();
            // The XML body is parsed before the entity is consumed; a body with no state element,
            // or with a value other than running, counts as not running and leads to the POST.
            PairingState state = new PairingState(content);
            EntityUtils.consume(response.getEntity());

            PairingStatus status;
            if (state.isRunning()) {
                status = PairingStatus.RUNNING;
            } else {
                // The POST is sent only when the state is not running, to the same URI, with the
                // plain text body pin4.
                HttpPost httpPost = new HttpPost(uri);
                httpPost.setEntity(new StringEntity("pin4"));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();
                logger.config(statusLine.toString());
                EntityUtils.consume(httpResponse.getEntity());

                // Only 201 maps to null, which means success; any other code, e.g. 200 or 409,
                // gives OTHER.
                status = (statusLine.getStatusCode() == 201) ? null : PairingStatus.OTHER;
            }
            return status;
        }
    }
}
