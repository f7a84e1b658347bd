/*
 * An Apache DefaultHttpClient set up once at construction: its connections come from a
 * ThreadSafeClientConnManager, so several threads can run requests at once, and every request
 * carries the given user agent.
 */
package com.samsung.smartview.service.connection;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client that pairing and the event service share: the given settings, a pool shared by
 * threads, and the user agent of the device.
 */
public class ConnectionFactory extends DefaultHttpClient {

    public ConnectionFactory(String userAgent, HttpParams params) {
        super(new ThreadSafeClientConnManager(params, SchemeRegistryFactory.createDefault()), params);
        // The agent is written into the params the client reads for each request, after super has
        // taken them.
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }
}
