package com.samsung.smartview.service.event;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.samsung.smartview.service.socket.client.SocketClient;

/**
 * A Callable so it can run on an executor; connect() calls startService directly.
 */
class SocketStarter implements Callable<Boolean> {

	private final Logger logger = Logger.getLogger(SocketStarter.class.getName());

	private final String host;
	private final HttpClient httpClient;
	private final SocketClient transport;

	SocketStarter(final String host, final HttpClient client, final SocketClient transport) {
		this.host = host;
		this.httpClient = client;
		this.transport = transport;
	}

	@Override
	public Boolean call() throws Exception {
		return startService();
	}

	public Boolean startService() throws Exception {
		logger.info("Starting socket api...");
		// call "startService" on the TV, then open the socket
		final String url = String.format(
				"http://%1$s:8000/common/1.0.0/service/startService?appID=com.samsung.companion", host);
		// Plain HTTP to port 8000 on the TV. Any response lets the socket open; only an exception
		// from execute or from reading the reply stops it. The reply is read to its end, so its
		// pooled connection is released.
		final HttpGet request = new HttpGet(new URL(url).toURI());
		EntityUtils.consume(httpClient.execute(request).getEntity());

		transport.open();

		// Never returns false; a failure surfaces only as an exception.
		return true;
	}

}
