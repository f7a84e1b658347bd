/*
 * Supplies a fixed default port and HTTP client settings: 15-second connect and read timeouts, at
 * most 10 connections per route and 100 in total.
 */
package com.samsung.smartview.app;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ConnectionConfig
{

	public static int getDefaultPort()
	{
		return 8080;
	}

	public static HttpParams createHttpParams()
	{
		HttpParams params = new BasicHttpParams();

		// Both timeouts are in milliseconds, so 15 * 1000 gives 15 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);

		ConnManagerParams.setMaxConnectionsPerRoute(params,
			new ConnPerRouteBean(10));

		ConnManagerParams.setMaxTotalConnections(params, 100);

		return params;
	}

}
