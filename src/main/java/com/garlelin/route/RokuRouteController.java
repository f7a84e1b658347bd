/*
 * Controls a device at host over HTTP. Play, stop and the form parameters go as POST forms to its
 * /input/15985 endpoint, and pause, resume and seek go as keypress POSTs. Media URLs come from
 * resolveUrl, which can send plain video straight to the device and routes everything else through
 * the inherited proxy. The form also gives the device this phone's address and server port. The
 * device then reports song-finished and play or pause changes to the routes registered in the
 * constructor, and those routes move playbackState. Handlers reply through getStatusBundle, so
 * clients see the state as last set by those events or by a successful play or seek.
 */
package com.garlelin.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter.ControlRequestCallback;
import android.support.v7.media.MediaSessionStatus;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.cast.MediaServer;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.garlelin.util.AppSettings;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.samsung.mediashare.util.NetworkUtils;

public class RokuRouteController extends ProxyRouteController {
	@Override
	public void onRelease() {
		super.onRelease();
		// Stopping on the device comes after the base release. The Ion posts do not use the HTTP
		// server that was just stopped.
		stopAll();
	}
	
	private void stopPlayer() {
		// Sends stop with t=p, the same t value play uses for images. The result is not awaited.
		Ion.with(context)
			.load("POST", host + "/input/15985")
			.setBodyParameter("t", "p")
			.setBodyParameter("a", "sto")
			.asString();
	}
	
	
	/**
	 * Sends stop for t=a, t=p and t=v, the three player kinds the play handler can start, without
	 * waiting for any reply.
	 */
	void stopAll() {
		Ion.with(context)
			.load("POST", host + "/input/15985")
			.setBodyParameter("t", "a")
			.setBodyParameter("a", "sto")
			.asString();
		stopPlayer();
		Ion.with(context)
			.load("POST", host + "/input/15985")
			.setBodyParameter("t", "v")
			.setBodyParameter("a", "sto")
			.asString();
	}
	
	@Override
	protected void onMediaServerStarted() {
	    super.onMediaServerStarted();
	    mediaServer.setResolution(AppSettings.getInstance(context).getResolution());
	    mediaServer.setResolution(new Point(1920, 1080));
		mediaServer.setGifTranscode(false);
	}

	@Override
	protected String resolveUrl(Uri uri, String mimeType, Bundle headers) {
		// Anything without a video/ MIME type goes through the full proxy resolution in the base
		// class.
		if (mimeType == null || !mimeType.startsWith("video/")) {
	        return super.resolveUrl(uri, mimeType, headers);
		}

		// Video with request headers, or from a content URI, also needs the proxy, since only the
		// proxy adds stored headers or reads the ContentResolver.
		if (headers != null && !headers.isEmpty() || isContentUri(uri))
			return super.resolveUrl(uri, mimeType, headers);

		// Any other video goes to the device directly. A local file becomes a media server URL,
		// and a localhost host is replaced with the device address.
		return rewriteLocalhost(uri, mimeType);
	}
	
	
    class ForwardHandler implements ControlRequestHandler {
    	class ForwardCallback implements FutureCallback<String> {
			final ControlRequestCallback callback;
			ForwardCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void onCompleted(Exception e, String result) {
				if (e != null) {
    				callback.onError(e.getMessage(), getStatusBundle());
					return;
				}

				Bundle status = new Bundle();
				MediaItemStatus itemStatus = new MediaItemStatus.Builder(MediaItemStatus.PLAYBACK_STATE_PLAYING)
					.build();
				
				status.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, itemStatus.asBundle());
				callback.onResult(getStatusBundle());
			}
    	};
    	
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			Ion.with(context)
				.load("POST", host + "/keypress/Fwd")
				.asString()
				.setCallback(new ForwardCallback(callback));
		}
	}
    
    class SeekHandler implements ControlRequestHandler {
    	class SeekCallback implements FutureCallback<String> {
			final ControlRequestCallback callback;
			SeekCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void onCompleted(Exception e, String result) {
				if (e != null) {
    				callback.onError("fail", new Bundle());
					return;
				}

				setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
				callback.onResult(getStatusBundle());
			}
    	};
    	
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			// Only relative skips are supported. seek_forward chooses the Fwd or Rev key,
			// defaulting to forward when the extra is present without a boolean value. A position
			// seek is rejected.
			if (intent.hasExtra("seek_forward")) {
				boolean forward = intent.getBooleanExtra("seek_forward", true);
				String url = host + "/keypress/"
						+ (forward ? "Fwd" : "Rev");
				Ion.with(context)
					.load("POST", url)
					.asString()
					.setCallback(new SeekCallback(callback));
			}
			else {
				callback.onError("can only fastforward or rewind", getStatusBundle());
			}
		}
	}
    
    
    /**
     * Both resume and pause send the same Play keypress, which acts as a toggle on the device; the
     * handler does not check which action was asked for.
     */
    class PlayPauseHandler implements ControlRequestHandler {
    	class PlayPauseCallback implements FutureCallback<String> {
    		final ControlRequestCallback callback;
			PlayPauseCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void onCompleted(Exception e, String result) {
				if (e != null) {
    				callback.onError(e.getMessage(), getStatusBundle());
					return;
				}
				
				// The local state is not changed here. When already PAUSED, the current state is
				// returned. Otherwise a paused status is returned, and the device's state-change
				// callbacks update playbackState later.
				if (playbackState == MediaItemStatus.PLAYBACK_STATE_PAUSED)
					callback.onResult(getStatusBundle());
				else
					callback.onResult(buildStatusBundle(MediaSessionStatus.SESSION_STATE_ACTIVE, true));
			}
    	};
    	
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			Ion.with(context)
				.load("POST", host + "/keypress/Play")
				.asString()
				.setCallback(new PlayPauseCallback(callback));
		}
	}
    
    class StatusHandler implements ControlRequestHandler {
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			Bundle status = new Bundle();
			// Answers locally without contacting the device. The PLAYING given to the builder is
			// replaced by the stored playbackState, and the duration and position are fixed at 1
			// and 0. No session or ids are included.
			MediaItemStatus itemStatus = new MediaItemStatus.Builder(MediaItemStatus.PLAYBACK_STATE_PLAYING)
				.setContentDuration(1)
				.setContentPosition(0)
				.setPlaybackState(playbackState)
				.build();

			status.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, itemStatus.asBundle());
			callback.onResult(status);
		}
	}

    ControlRequestHandler stopHandler = new StopHandler();
    
    /**
     * Returns the current status at once. The stop posts run without being awaited, so a failed
     * stop is never reported.
     */
    class StopHandler implements ControlRequestHandler {
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			stopAll();
			
			callback.onResult(getStatusBundle());
		}
	}
    
    ControlRequestHandler playPauseHandler = new PlayPauseHandler();
    ControlRequestHandler statusHandler = new StatusHandler();
    ControlRequestHandler seekHandler = new SeekHandler();
    ControlRequestHandler forwardHandler = new ForwardHandler();
    
    ControlRequestHandler playHandler = new ControlRequestHandler() {
		class PlayCallback implements FutureCallback<Response<String>> {
			final ControlRequestCallback callback;
			PlayCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void onCompleted(Exception e, Response<String> result) {
				if (e != null) {
    				callback.onError(e.getMessage(), getStatusBundle());
					return;
				}
				
				setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
				callback.onResult(getStatusBundle());
			}
    	};
    	
	@Override
	public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
		Uri uri = intent.getData();
		Log.i("RokuCastService", "precast: " + intent.getDataString());
		Bundle headers = intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS);
		// The URL sent to the device is the resolved one, either direct, media server or proxy,
		// and the title and backdrop below are worked out from it.
		String url = resolveUrl(uri, intent.getType(), headers);
		Log.i("RokuCastService", "casting: " + url);
		uri = Uri.parse(url);
		String type = intent.getType();

		Multimap formParams = new Multimap();
		String title;
		String artist;

		try {
			Bundle meta = intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
			if (meta == null)
				meta = new Bundle();

			// without a title the url names the item
			title = meta.getString("android.media.metadata.TITLE");
			// Title falls back from the metadata title to the last segment of the resolved URL,
			// and then to the app name. For a proxied item, the segment is airplay.<ext>.
			if (title == null)
				title = Uri.parse(url).getLastPathSegment();
			if (TextUtils.isEmpty(title))
				title = context.getString(R.string.app_name);

			String artwork = meta.getString("android.media.metadata.ARTWORK_URI");

			artist = meta.getString("android.media.metadata.ARTIST");

			// Artwork that is a local file or a scheme-less path is served through the media
			// server. A remote artwork URL is passed through unchanged.
			if (!TextUtils.isEmpty(artwork)) {
				if (isLocalUri(Uri.parse(artwork), "image/jpeg")) {
					ensureMediaServer();
					artwork = mediaServer.serveImage(artwork);
				}
			}
			
			if (TextUtils.isEmpty(artist)) {
				artist = context.getString(R.string.unknown_artist);
			}
			
			if (MediaServer.isImageMime(type)) {
				formParams.add("t", "p");
				formParams.add("tr", "crossfade");
			}
			else if (MediaServer.isAudioMime(type)) {
				// Before audio starts, stopPlayer stops the player that t=p starts for images.
				stopPlayer();
				formParams.add("t", "a");
				// audio/mp4 and audio/m4a are sent as m4a, and every other audio type as mp3. Both
				// cases send the same title, artist and optional artwork fields.
				if (TextUtils.equals(type, "audio/mp4") || TextUtils.equals(type, "audio/m4a")) {
					formParams.add("songFormat", "m4a");
					formParams.add("songname", title);
					formParams.add("artistname", artist);
					if (!TextUtils.isEmpty(artwork))
						formParams.add("albumarturl", artwork);
				}
				else {
					formParams.add("songFormat", "mp3");
					formParams.add("songname", title);
					formParams.add("artistname", artist);
					if (!TextUtils.isEmpty(artwork))
						formParams.add("albumarturl", artwork);
				}
			}
			else {
				formParams.add("t", "v");
				// HLS is detected only by the resolved URL ending in .m3u8; anything else is
				// announced as mp4.
				boolean hls = url.endsWith(".m3u8");
				formParams.add("videoformat", hls ? "hls" : "mp4");
				formParams.add("videoname", title);
				formParams.add("videoresolution", "1080");
				formParams.add("framerate", "30");
				// The backdrop is requested from /static on the resolved URL's host and port. This
				// is the phone's server only when the URL is a proxy or media server URL.
				String backdrop = "http://" + uri.getHost() + ":" + uri.getPort() + "/static/web_hi_res_512.png";
				formParams.add("k", backdrop);
			}

			formParams.add("a", "sta");
			// Gives the device this phone's address and the embedded server port, where the event
			// and state-change routes below listen.
			formParams.add("h", NetworkUtils.getIpAddressString(context) + ":" + port);
			formParams.add("u", url);

			// Only a successful response moves the state to PLAYING. A transport error reaches the
			// client through onError with the current status.
			Ion.with(context)
				.load("POST", host + "/input/15985")
				.setHeader("Connection", "close")
				.setBodyParameters(formParams)
				.asString()
				.withResponse()
				.setCallback(new PlayCallback(callback));
		}
		catch (Exception e) {
			// nothing is sent when the request cannot be built
			title = Uri.parse(url).getLastPathSegment();
			if (TextUtils.isEmpty(title))
				title = context.getString(R.string.app_name);
			artist = context.getString(R.string.unknown_artist);
			// The client gets the exception message together with the current status bundle.
			callback.onError(e.getMessage(), getStatusBundle());
		}
	}
};
    
    
    String host;
    public RokuRouteController(Context context, String host) {
		super(context);
		this.host = host;
        
        // RESUME and PAUSE share the toggle handler, and GET_STATUS answers from local state, so
        // status polling never calls the device.
        actionHandlers.put(MediaControlIntent.ACTION_PLAY, playHandler);
        actionHandlers.put(MediaControlIntent.ACTION_GET_STATUS, statusHandler);
        actionHandlers.put(MediaControlIntent.ACTION_RESUME, playPauseHandler);
        actionHandlers.put(MediaControlIntent.ACTION_PAUSE, playPauseHandler);
        actionHandlers.put(MediaControlIntent.ACTION_SEEK, seekHandler);
        actionHandlers.put(MediaControlIntent.ACTION_STOP, stopHandler);
        
        // Registered after PLAY so that a splash from start-session finds the play handler above.
        registerStartSession();

        httpServer.get("/event/song/finished", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				response.code(200);
				// The device is sent a 200 with a fixed body before the state becomes FINISHED.
				response.send("freeProd");
			    setPlaybackState(MediaItemStatus.PLAYBACK_STATE_FINISHED);
			}
        });
        httpServer.get("/state-change/(.*?)/play", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
			    // Play and pause reports from the device set the state that getStatusBundle and
			    // the status receiver report.
			    setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
				response.code(200);
				response.end();
			}
        });
        httpServer.get("/state-change/(.*?)/pause", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
			    setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PAUSED);
				response.code(200);
				response.end();
			}
        });
        // Any other state-change report is answered with an empty 200 and leaves playbackState
        // unchanged.
        httpServer.get("/state-change/(.*?)", new HttpServerRequestCallback() {
			@Override
			public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
				response.code(200);
				response.end();
			}
        });
	}

}
