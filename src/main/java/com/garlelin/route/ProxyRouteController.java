package com.garlelin.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.c.c_2;
import com.b.a.c.d_2;
import com.b.a.c.e.b_2;
import com.b.a.c.e.d;
import com.b.a.c.e.g;
import com.b.a.c.e_2;
import com.garlelin.cast.MediaServer;
import com.garlelin.cast.NetworkUtils;

import java.util.Hashtable;
import java.util.UUID;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class ProxyRouteController extends BaseRouteController {
	final String tag2 = getClass().getSimpleName();
	com.b.a.c.a_2 httpClient = new com.b.a.c.a_2(asyncServer);
	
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
    	if (url == null) {
    		String ipAddress = NetworkUtils.getIpAddress(context);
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
		httpClient.d().a(new BrowserCompatHostnameVerifier());
        
		for (MediaServer.MediaType mediaType: MediaServer.allTypes) {
			ProxyHeadHandler headHandler = new ProxyHeadHandler(mediaType);
			ProxyGetHandler getHandler = new ProxyGetHandler(mediaType);

	        httpServer.a("/proxy/(.*?)/airplay." + mediaType.extension, headHandler);
	        httpServer.a("HEAD", "/proxy/(.*?)/airplay." + mediaType.extension, getHandler);
		}
	}


	class ProxyHeadHandler implements g {
		MediaServer.MediaType mediaType;
		public ProxyHeadHandler(MediaServer.MediaType mediaType) {
			this.mediaType = mediaType;
		}
		@Override
		public void a(b_2 request, d response) {
			String urlToken = request.c().group(1);
			final String url = urlsByToken.get(urlToken);
			// failure!
			if (url == null) {
				response.a(500);
				response.d();
				return;
			}
			
			String contentRange = request.b().a("Range");
			d_2 req = new c_2(url);
			req.b(tag2, 2);

			req.a("Connection", "close");
			Bundle headers = headersByToken.get(urlToken);
			if (headers != null) {
				for (String header: headers.keySet()) {
					String val = headers.getString(header);
					req.a(header, val);
				}
			}
			if (contentRange != null)
				req.e().a("Range", contentRange);
			
			
			httpClient.a(req, new HeadResponseCallback(response));
		}
		
		
		class HeadResponseCallback implements com.b.a.c.c.a_2 {
			final d response;
			HeadResponseCallback(d response) {
				this.response = response;
			}
			@Override
			public void a(Exception e, e_2 result) {
				if (e != null) {
					response.a(500);
					response.a();
					return;
				}

				mediaType.addHeaders(result.f_());

				response.a(result);
				Log.i(tag2, response.toString());
			}
		};
	}
	
	class ProxyGetHandler implements g {
		MediaServer.MediaType mediaType;
		public ProxyGetHandler(MediaServer.MediaType mediaType) {
			this.mediaType = mediaType;
		}
		@Override
		public void a(b_2 request, d response) {
			String urlToken = request.c().group(1);
			String url = urlsByToken.get(urlToken);

			d_2 req = new c_2(url);
			req.a("Connection", "close");
			Bundle headers = headersByToken.get(urlToken);
			if (headers != null) {
				for (String header: headers.keySet()) {
					String val = headers.getString(header);
					req.a(header, val);
				}
			}
			
			// requests to android.clients.google.com go out with a stagefright user agent
			if (TextUtils.equals(Uri.parse(url).getHost(), "android.clients.google.com"))
				req.a("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
			
			httpClient.a(req, new GetResponseCallback(response));
		}
		
		class GetResponseCallback implements com.b.a.c.c.a_2 {
			final d response;
			GetResponseCallback(d response) {
				this.response = response;
			}
			@Override
			public void a(Exception e, e_2 result) {
				if (e != null) {
					response.a(500);
					response.a();
					return;
				}

				response.a(200);
				
				response.c().a("Content-Length", result.f_().a("Content-Length"));
				mediaType.addHeaders(response);

				Log.i(tag2, response.toString());
				
		        response.d();
				response.a();
				result.a(new com.b.a.a.d.a_2());
				result.e();
			}
		};
	}
}
