/*
 * Turns media URIs into URLs a network receiver can fetch. File URIs are served by the
 * MediaServer, and content-URI images are served by it as scaled images. Everything else gets a
 * random token that maps to the original URL and any request headers, exposed as
 * /proxy/<token>/airplay.<ext> on the inherited HTTP server. GET and HEAD routes registered per
 * media type look the token up. They answer content URIs from the ContentResolver and otherwise
 * fetch upstream with an AsyncHttpClient that shares the server's AsyncServer.
 */
package com.garlelin.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.cast.MediaServer;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.samsung.mediashare.util.NetworkUtils;

import java.util.Hashtable;
import java.util.UUID;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class ProxyRouteController extends BaseRouteController {
	/**
	 * Built on the same AsyncServer as the inherited HTTP server, so proxied fetches and served
	 * responses share one event loop.
	 */
	AsyncHttpClient httpClient = new AsyncHttpClient(asyncServer);
	
	/**
	 * Both maps are keyed by the encoded token from resolveUrl. Headers are stored only when the
	 * caller passed some.
	 */
	Hashtable<String, String> urlsByToken = new Hashtable<String, String>();
	Hashtable<String, Bundle> headersByToken = new Hashtable<String, Bundle>();

    
    protected final String getProxyUrl(Uri uri, String mimeType) {
        return resolveUrl(uri, mimeType, null);
    }

	protected boolean isContentUri(Uri uri) {
    	return uri.getScheme() != null && uri.getScheme().equals("content");
	}
    
    protected String resolveUrl(Uri uri, String mimeType, Bundle headers) {
    	String url = resolveFileUrl(uri, mimeType);
    	// A null result means the URI was not a file, so the type decides the route. The type
    	// comes from the MIME type or URL first, then from the path's extension.
    	if (url == null) {
    		String ipAddress = NetworkUtils.getIpAddressString(context);
			MediaServer.MediaType mediaType = MediaServer.resolveType(uri.toString(), mimeType);
			if (mediaType == null)
				mediaType = MediaServer.typeFromExtension(uri.getPath());
			
			if (mediaType == null)
				return uri.toString();
			
			// content uris to images are served by the local media server
			if (mediaType.isImage() && isContentUri(uri)) {
				ensureMediaServer();
				url = mediaServer.serveImage(uri.toString(), 1920, 1080);
			}
			else {
				// hand out a proxy url whose token maps back to the original uri and headers
				String token = Uri.encode(UUID.randomUUID().toString());
				urlsByToken.put(token, uri.toString());
				if (headers != null)
					headersByToken.put(token, headers);
				
				url = String.format("http://%s:%s/proxy/%s/airplay." + mediaType.extension, ipAddress, port, token);
			}
        }
    	
    	return url;
    }

	public ProxyRouteController(Context context) {
		super(context);
		// The HTTPS hostname check for proxied fetches uses the browser-compatible rules from
		// Apache HttpClient.
		httpClient.getSSLSocketMiddleware().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        
		for (MediaServer.MediaType mediaType: MediaServer.allTypes) {
			// placeholderType may be unset
			if (mediaType == null)
				continue;
			ProxyGetHandler getHandler = new ProxyGetHandler(mediaType);
			ProxyHeadHandler headHandler = new ProxyHeadHandler(mediaType);

	        // For each known type, GET and HEAD routes are registered for its extension. The lazy
	        // group captures the token that resolveUrl put into the path.
	        httpServer.get("/proxy/(.*?)/airplay." + mediaType.extension, getHandler);
	        httpServer.addAction("HEAD", "/proxy/(.*?)/airplay." + mediaType.extension, headHandler);
		}
	}


	/** A content uri, which the http client cannot fetch, is answered from the ContentResolver; false for any other url. */
	boolean sendContent(String url, MediaServer.MediaType mediaType, AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		Uri uri = Uri.parse(url);
		if (!isContentUri(uri))
			return false;
		try {
			// Opened read-only. The same descriptor gives the size for Content-Length and, for
			// GET, the stream body.
			ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
			mediaType.addHeaders(response);
			if (request.getMethod().equals("HEAD")) {
				response.getHeaders().set("Content-Length", String.valueOf(fd.getStatSize()));
				// HEAD gets only headers and a length; the descriptor is closed here because no
				// stream will own it.
				response.writeHead();
				response.end();
				fd.close();
			}
			else {
				// The auto-close stream closes the descriptor once the response has finished
				// reading it.
				response.sendStream(new ParcelFileDescriptor.AutoCloseInputStream(fd), fd.getStatSize());
			}
		}
		catch (Exception e) {
			// Any failure to open or send yields a bare 500. It still returns true so the caller
			// does not try to fetch the content URI over HTTP.
			response.code(500);
			response.end();
		}
		return true;
	}

	class ProxyGetHandler implements HttpServerRequestCallback {
		MediaServer.MediaType mediaType;
		public ProxyGetHandler(MediaServer.MediaType mediaType) {
			this.mediaType = mediaType;
		}
		@Override
		public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
			String urlToken = request.getMatcher().group(1);
			// An unknown token, for example one from another controller instance, gets a bare 500.
			final String url = urlsByToken.get(urlToken);
			// failure!
			if (url == null) {
				response.code(500);
				response.end();
				return;
			}
			if (sendContent(url, mediaType, request, response))
				return;
			
			// Passing on the client's Range header lets the receiver seek or resume inside the
			// upstream file.
			String contentRange = request.getHeaders().get("Range");
			AsyncHttpRequest req = new AsyncHttpGet(url);
			req.setLogging(tag, Log.VERBOSE);

			// Stored caller headers are applied after Connection: close, so a stored Connection
			// header would replace it.
			req.setHeader("Connection", "close");
			Bundle headers = headersByToken.get(urlToken);
			if (headers != null) {
				for (String header: headers.keySet()) {
					String val = headers.getString(header);
					req.setHeader(header, val);
				}
			}
			if (contentRange != null)
				req.getHeaders().set("Range", contentRange);
			
			
			httpClient.execute(req, new GetResponseCallback(response));
		}
		
		
		class GetResponseCallback implements HttpConnectCallback {
			final AsyncHttpServerResponse response;
			GetResponseCallback(AsyncHttpServerResponse response) {
				this.response = response;
			}
			@Override
			public void onConnectCompleted(Exception e, AsyncHttpResponse result) {
				if (e != null) {
					response.code(500);
					response.end();
					return;
				}

				// The media type's headers are put on the upstream response headers before proxy()
				// relays status, headers and body to the receiver.
				mediaType.addHeaders(result.headers());

				response.proxy(result);
				Log.i(tag, response.toString());
			}
		};
	}
	
	class ProxyHeadHandler implements HttpServerRequestCallback {
		MediaServer.MediaType mediaType;
		public ProxyHeadHandler(MediaServer.MediaType mediaType) {
			this.mediaType = mediaType;
		}
		@Override
		public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
			String urlToken = request.getMatcher().group(1);
			String url = urlsByToken.get(urlToken);
			if (url == null) {
				response.code(500);
				response.end();
				return;
			}
			if (sendContent(url, mediaType, request, response))
				return;

			// The upstream request is a GET even for HEAD, and the Range header is not forwarded.
			// Only its headers are used.
			AsyncHttpRequest req = new AsyncHttpGet(url);
			req.setHeader("Connection", "close");
			Bundle headers = headersByToken.get(urlToken);
			if (headers != null) {
				for (String header: headers.keySet()) {
					String val = headers.getString(header);
					req.setHeader(header, val);
				}
			}
			
			// requests to android.clients.google.com go out with a stagefright user agent
			if (TextUtils.equals(Uri.parse(url).getHost(), "android.clients.google.com"))
				req.setHeader("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
			
			httpClient.execute(req, new HeadResponseCallback(response));
		}
		
		class HeadResponseCallback implements HttpConnectCallback {
			final AsyncHttpServerResponse response;
			HeadResponseCallback(AsyncHttpServerResponse response) {
				this.response = response;
			}
			@Override
			public void onConnectCompleted(Exception e, AsyncHttpResponse result) {
				if (e != null) {
					response.code(500);
					response.end();
					return;
				}

				response.code(200);
				
				// Only the upstream Content-Length is copied, plus the type's own headers, on a
				// fixed 200.
				response.getHeaders().set("Content-Length", result.headers().get("Content-Length"));
				mediaType.addHeaders(response);

				Log.i(tag, response.toString());
				
		        response.writeHead();
				response.end();
				// After the head is sent, the upstream body is discarded and the connection
				// closed, so the full file is never downloaded.
				result.setDataCallback(new DataCallback.NullDataCallback());
				result.close();
			}
		};
	}
}
