/*
 * Sends an HTTP DELETE to the CloudPIN page run path on the host through the shared run logic in
 * CloudPinTask. It is built without a callback, so its result reaches no listener and errors are
 * only logged.
 */
package com.samsung.smartview.service.pairing.cloudpin;

import java.io.IOException;
import java.net.URI;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

import com.samsung.smartview.service.pairing.PairingStatus;

public class CloudPinDeleteTask extends CloudPinTask {

    private static final String logTag = CloudPinDeleteTask.class.getSimpleName();
    private final Logger logger = Logger.getLogger(CloudPinDeleteTask.class.getName());


    /**
     * Uses the two-argument base constructor, which leaves the callback null.
     */
    public CloudPinDeleteTask(String host, HttpClient httpClient) {
        super(host, httpClient);
    }

    @Override
    protected PairingStatus sendRequest(URI uri) throws IOException, ParserConfigurationException, SAXException {
        logger.entering(logTag, "innerRun", uri);
        HttpDelete httpDelete = new HttpDelete(uri);
        logger.fine(httpDelete.toString());
        // The response is read to its end only to release the connection.
        EntityUtils.consume(httpClient.execute(httpDelete).getEntity());
        // Null stands for success in CloudPinTask.notifyResult, and the HTTP status code is not
        // checked, so any response that arrives counts as success.
        return null;
    }

    @Override
    protected String getPath() {
        return "/ws/apps/CloudPINPage/run";
    }
}
