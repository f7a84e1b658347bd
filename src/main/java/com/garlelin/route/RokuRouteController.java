package com.garlelin.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter.ControlRequestCallback;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.b.f;
import com.b.a.c.e.b_2;
import com.b.a.c.e.d;
import com.b.a.c.e.g;
import com.b.a.c.r;
import com.b.b.j;
import com.b.b.v;
import com.garlelin.cast.MediaServer;
import com.garlelin.cast.NetworkUtils;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.garlelin.util.AppSettings;

public class RokuRouteController extends ProxyRouteController {
	@Override
	public void onRelease() {
		super.onRelease();
		stopAll();
	}
	
	private void stopPlayer() {
		j.a(context)
			.f("POST", host + "/input/15985")
			.d("t", "p")
			.d("a", "sto")
			.b();
	}
	
	
	void stopAll() {
		j.a(context)
			.f("POST", host + "/input/15985")
			.d("t", "a")
			.d("a", "sto")
			.b();
		stopPlayer();
		j.a(context)
			.f("POST", host + "/input/15985")
			.d("t", "v")
			.d("a", "sto")
			.b();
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
		if (mimeType == null || !mimeType.startsWith("video/")) {
	        return super.resolveUrl(uri, mimeType, headers);
		}

		if (headers != null && !headers.isEmpty())
			return super.resolveUrl(uri, mimeType, headers);

		return rewriteLocalhost(uri, mimeType);
	}
	
	
    class ForwardHandler implements ControlRequestHandler {
    	class ForwardCallback implements f<String> {
			final ControlRequestCallback callback;
			ForwardCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void a(Exception e, String result) {
				if (e != null) {
    				callback.onError(e.getMessage(), getStatusBundle());
					return;
				}

				Bundle status = new Bundle();
				MediaItemStatus itemStatus = new MediaItemStatus.Builder(MediaItemStatus.PLAYBACK_STATE_PLAYING)
					.build();
				
				status.putBundle("android.media.intent.extra.ITEM_STATUS", itemStatus.asBundle());
				callback.onResult(getStatusBundle());
			}
    	};
    	
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			j.a(context)
				.f("POST", host + "/keypress/Fwd")
				.b()
				.a(new ForwardCallback(callback));
		}
	}
    
    class SeekHandler implements ControlRequestHandler {
    	class SeekCallback implements f<String> {
			final ControlRequestCallback callback;
			SeekCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void a(Exception e, String result) {
				if (e != null) {
    				callback.onError("fail", new Bundle());
					return;
				}

				setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_PLAYING);
				callback.onResult(getStatusBundle());
			}
    	};
    	
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			if (intent.hasExtra("seek_forward")) {
				boolean forward = intent.getBooleanExtra("seek_forward", true);
				String url = host + "/keypress/"
						+ (forward ? "Fwd" : "Rev");
				j.a(context)
					.f("POST", url)
					.b()
					.a(new SeekCallback(callback));
			}
			else {
				callback.onError("can only fastforward or rewind", getStatusBundle());
			}
		}
	}
    
    
    class PlayPauseHandler implements ControlRequestHandler {
    	class PlayPauseCallback implements f<String> {
    		final ControlRequestCallback callback;
			PlayPauseCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void a(Exception e, String result) {
				if (e != null) {
    				callback.onError(e.getMessage(), getStatusBundle());
					return;
				}
				
				if (playbackState == MediaItemStatus.PLAYBACK_STATE_PAUSED)
					callback.onResult(getStatusBundle());
				else
					callback.onResult(buildStatusBundle(0, true));
			}
    	};
    	
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			j.a(context)
				.f("POST", host + "/keypress/Play")
				.b()
				.a(new PlayPauseCallback(callback));
		}
	}
    
    class StatusHandler implements ControlRequestHandler {
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
			Bundle status = new Bundle();
			MediaItemStatus itemStatus = new MediaItemStatus.Builder(MediaItemStatus.PLAYBACK_STATE_PLAYING)
				.setContentDuration(1)
				.setContentPosition(0)
				.setPlaybackState(playbackState)
				.build();

			status.putBundle("android.media.intent.extra.ITEM_STATUS", itemStatus.asBundle());
			callback.onResult(status);
		}
	}

    ControlRequestHandler stopHandler = new StopHandler();
    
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
		class PlayCallback implements f<v<String>> {
			final ControlRequestCallback callback;
			PlayCallback(ControlRequestCallback callback) {
				this.callback = callback;
			}
			
			@Override
			public void a(Exception e, v<String> result) {
				if (e != null) {
    				callback.onError(e.getMessage(), getStatusBundle());
					return;
				}
				
				setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_PLAYING);
				callback.onResult(getStatusBundle());
			}
    	};
    	
	@Override
	public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
		Uri uri = intent.getData();
		Log.i("RokuCastService", "precast: " + intent.getDataString());
		Bundle headers = intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS);
		String url = resolveUrl(uri, intent.getType(), headers);
		Log.i("RokuCastService", "casting: " + url);
		uri = Uri.parse(url);
		String type = intent.getType();

		r formParams = new r();
		String title;
		String artist;

		try {
			Bundle meta = intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
			if (meta == null)
				throw new Exception();

			title = meta.getString("android.media.metadata.TITLE");
			if (title == null)
				throw new Exception();

			String artwork = meta.getString("android.media.metadata.ARTWORK_URI");

			artist = meta.getString("android.media.metadata.ARTIST");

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
				formParams.a("t", "p");
				formParams.a("tr", "crossfade");
			}
			else if (MediaServer.isAudioMime(type)) {
				stopPlayer();
				formParams.a("t", "a");
				if (TextUtils.equals(type, "audio/mp4") || TextUtils.equals(type, "audio/m4a")) {
					formParams.a("songFormat", "m4a");
					formParams.a("songname", title);
					formParams.a("artistname", artist);
					if (!TextUtils.isEmpty(artwork))
						formParams.a("albumarturl", artwork);
				}
				else {
					formParams.a("songFormat", "mp3");
					formParams.a("songname", title);
					formParams.a("artistname", artist);
					if (!TextUtils.isEmpty(artwork))
						formParams.a("albumarturl", artwork);
				}
			}
			else {
				formParams.a("t", "v");
				boolean hls = url.endsWith(".m3u8");
				formParams.a("videoformat", hls ? "hls" : "mp4");
				formParams.a("videoname", title);
				formParams.a("videoresolution", "1080");
				formParams.a("framerate", "30");
				String backdrop = "http://" + uri.getHost() + ":" + uri.getPort() + "/static/web_hi_res_512.png";
				formParams.a("k", backdrop);
			}

			formParams.a("a", "sta");
			formParams.a("h", NetworkUtils.getIpAddress(context) + ":" + port);
			formParams.a("u", url);

			j.a(context)
				.f("POST", host + "/input/15985")
				.e("Connection", "close")
				.c(formParams)
				.b()
				.l()
				.a(new PlayCallback(callback));
		}
		catch (Exception e) {
			// without usable metadata nothing is sent to the device
			title = Uri.parse(url).getLastPathSegment();
			if (TextUtils.isEmpty(title))
				title = context.getString(R.string.app_name);
			artist = context.getString(R.string.unknown_artist);
		}
	}
};
    
    
    String host;
    public RokuRouteController(Context context, String host) {
		super(context);
		this.host = host;
        
        actionHandlers.put(MediaControlIntent.ACTION_PLAY, playHandler);
        actionHandlers.put(MediaControlIntent.ACTION_GET_STATUS, statusHandler);
        actionHandlers.put(MediaControlIntent.ACTION_RESUME, playPauseHandler);
        actionHandlers.put(MediaControlIntent.ACTION_PAUSE, playPauseHandler);
        actionHandlers.put(MediaControlIntent.ACTION_SEEK, seekHandler);
        actionHandlers.put(MediaControlIntent.ACTION_STOP, stopHandler);
        
        registerStartSession();

        httpServer.a("/event/song/finished", new g() {
			@Override
			public void a(b_2 request, d response) {
				response.a(200);
				response.a("freeProd");
			    setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_FINISHED);
			}
        });
        httpServer.a("/state-change/(.*?)/play", new g() {
			@Override
			public void a(b_2 request, d response) {
			    setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_PLAYING);
				response.a(200);
				response.a();
			}
        });
        httpServer.a("/state-change/(.*?)/pause", new g() {
			@Override
			public void a(b_2 request, d response) {
			    setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_PAUSED);
				response.a(200);
				response.a();
			}
        });
        httpServer.a("/state-change/(.*?)", new g() {
			@Override
			public void a(b_2 request, d response) {
				response.a(200);
				response.a();
			}
        });
	}

}
