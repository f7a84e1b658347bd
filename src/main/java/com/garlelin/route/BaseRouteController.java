/*
 * Adapts a media-route controller to control requests by looking up a per-action handler in
 * actionHandlers and running it, after resetting session ids for play and start-session. Each
 * instance starts an embedded HTTP server on its own AsyncServer at construction, and its port is
 * what subclasses put into URLs handed to the receiver. Local files are served through a lazily
 * created MediaServer. Playback state lives in playbackState, and every change is pushed to the
 * status receiver PendingIntent that came with the last play or start-session intent. Optional
 * polling re-sends GET_STATUS every 2 s on mainHandler and feeds the answers back into
 * setPlaybackState.
 */
package com.garlelin.route;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteProvider.RouteController;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.ControlRequestCallback;
import android.support.v7.media.MediaSessionStatus;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.cast.MediaServer;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.samsung.mediashare.util.NetworkUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.UUID;

public abstract class BaseRouteController extends RouteController {
	/**
	 * Bound to the looper of the thread that builds the controller; pollRunnable is posted here,
	 * and onRelease nulls it so a running poll stops rescheduling itself.
	 */
	Handler mainHandler = new Handler();
	
	final String tag = getClass().getSimpleName();
	
	final Context context;
	
    /**
     * Every incoming request is logged by RequestLogger and then routed as usual; subclasses
     * register their routes on this server.
     */
    AsyncHttpServer httpServer = new RequestLogger();
    final AsyncServer asyncServer = new AsyncServer();
	String itemId;
	MediaServer mediaServer;
	/**
	 * Keyed by intent action; onControlRequest only dispatches actions that have an entry here, so
	 * a subclass enables an action by putting its handler in.
	 */
	Hashtable<String, ControlRequestHandler> actionHandlers = new Hashtable<String, ControlRequestHandler>();
	/**
	 * Starts as PENDING; because setPlaybackState ignores a value equal to the current one, the
	 * status receiver only hears about real changes.
	 */
	int playbackState = MediaItemStatus.PLAYBACK_STATE_PENDING;
	int port;
    PendingIntent statusReceiver;
    String sessionId;
    
    /**
     * Copies each bundle key with its string value into HTTP headers; a null bundle yields null
     * rather than an empty header set.
     */
    static protected Headers bundleToHeaders(Bundle bundle) {
    	if (bundle == null)
    		return null;
    	
    	Headers headers = new Headers();
    	for (String key: bundle.keySet()) {
    		headers.add(key, bundle.getString(key));
    	}
    	return headers;
    }
    
    void stopMediaServer() {
        if (mediaServer != null) {
        	mediaServer.stop();
        	mediaServer = null;
        }
    }

	public BaseRouteController(Context context) {
		this.context = context;
		// Listening on port 0 lets the system pick a free port; the chosen port is kept so that
		// URLs built later can point back at this server.
		port = httpServer.listen(asyncServer, 0).getLocalPort();
	}
	
	class RequestLogger extends AsyncHttpServer {
		@Override
		protected boolean onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
			Log.i(tag, "Incoming request");
			Log.i(tag, request.toString());
			return super.onRequest(request, response);
		}
	}
	
	protected void registerStartSession() {
        // Start-session is opt-in: a subclass calls this only after it has put its own play
        // handler into actionHandlers.
        actionHandlers.put(MediaControlIntent.ACTION_START_SESSION, new StartSessionHandler());
	}
	
	class StartSessionHandler implements ControlRequestHandler {
		@Override
		public void handleControlRequest(Intent intent, ControlRequestCallback callback) throws Exception {
			// The splash is shown unless the intent sets showSplash to false. The splash image
			// goes through the registered play handler with the current callback. It is called
			// directly, not through onControlRequest, so the session ids set for the start-session
			// request are kept. If no play handler is registered, the resulting exception reaches
			// onControlRequest and becomes onError.
			if (intent.getBooleanExtra("showSplash", true)) {
				ControlRequestHandler playHandler = actionHandlers.get(MediaControlIntent.ACTION_PLAY);
				Intent play = new Intent(MediaControlIntent.ACTION_PLAY);
				play.setDataAndType(Uri.fromFile(new File("/android_asset/static/splash.jpg")), MediaServer.jpegType.mimeType);
				playHandler.handleControlRequest(play, callback);
			}
			else {
				callback.onResult(getStatusBundle());
			}
		}
	}
	
    @Override
    public void onRelease() {
    	super.onRelease();
		Log.i(tag, "Route Controller Released.");
		// Both the HTTP server and its AsyncServer are stopped, and the media server is dropped.
		// After that, URLs handed out earlier no longer answer.
		httpServer.stop();
		asyncServer.stop();
        stopMediaServer();
        
        mainHandler.removeCallbacks(pollRunnable);
        // Pending polls are removed first. A poll that is already running checks for null and
        // stops posting.
        mainHandler = null;
    }
	
    
    protected void onMediaServerStarted() {
	}
    
    /**
     * Creates the MediaServer on first use only, but calls onMediaServerStarted on every call, so
     * subclass settings are applied again each time.
     */
    public final void ensureMediaServer() {
        if (mediaServer == null) {
        	mediaServer
        	= new MediaServer(context);
        }
        onMediaServerStarted();
    }

    protected boolean isLocalUri(Uri uri, String mimeType) {
    	if (uri == null)
    		return false;
    	// A URI without a scheme is taken as a bare filesystem path and counted as local.
    	if (uri.getScheme() == null)
    		return true;
    	return uri.getScheme().startsWith("file");
    }
	
    protected String resolveFileUrl(Uri uri, String mimeType) {
    	if (uri == null)
    		return null;
    	
    	// A scheme-less URI gets the file scheme so its path is served like any file URI. Any
    	// scheme other than file returns null, which tells callers to fall back to another route.
    	if (uri.getScheme() == null)
    		uri = uri.buildUpon()
    				.scheme("file")
    				.build();

		if (uri.getScheme().startsWith("file")) {
			ensureMediaServer();
			return mediaServer.serveFile(new File(uri.getPath()), mimeType);
    	}
    	
    	return null;
    }
    
    
    protected String rewriteLocalhost(Uri uri, String mimeType) {
    	if (uri == null)
    		return null;
    	
    	String url = resolveFileUrl(uri, mimeType);

    	if (url == null) {
			String host = uri.getHost();

			if (host != null && (host.equals("localhost") || host.equals("127.0.0.1")))
			    uri = uri.buildUpon().encodedAuthority(NetworkUtils.getIpAddressString(context) + ":" + uri.getPort()).build();
			
			url = uri.toString();
    	}
    	
    	return url;
	}

    protected void setPlaybackState(int playbackState) {
    	if (this.playbackState == playbackState)
    		return;

    	this.playbackState = playbackState;

    	// The status intent carries the current sessionId and itemId, an active session status
    	// that is queue-paused only for PAUSED, and the new item state.
    	if (statusReceiver != null) {
			Intent status = new Intent();
			status.putExtra(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
			status.putExtra(MediaControlIntent.EXTRA_ITEM_ID, itemId);
			status.putExtra(MediaControlIntent.EXTRA_SESSION_STATUS, new MediaSessionStatus.Builder(MediaSessionStatus.SESSION_STATE_ACTIVE)
					.setQueuePaused(playbackState == MediaItemStatus.PLAYBACK_STATE_PAUSED)
					.build()
					.asBundle());
			status.putExtra(MediaControlIntent.EXTRA_ITEM_STATUS, new MediaItemStatus.Builder(playbackState).build().asBundle());
			try {
				statusReceiver.send(context, 0, status);
			} catch (CanceledException e) {
				e.printStackTrace();
			}
    	}
	}
    
    /**
     * setPlaybackState runs before the ids and receiver are replaced, so a change to PENDING is
     * reported to the previous receiver under the previous ids. A fresh item id is made on every
     * call. The session id is reused if the intent supplies a non-empty one.
     */
    private void initSession(Intent intent) {
    	setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PENDING);
		itemId = UUID.randomUUID().toString();

		sessionId = intent.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID);
		if (TextUtils.isEmpty(sessionId))
			sessionId = UUID.randomUUID().toString();

		statusReceiver = intent.getParcelableExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER);
    }

    Bundle getStatusBundle() {
    	return buildStatusBundle(MediaSessionStatus.SESSION_STATE_ACTIVE, false);
    }
    
    /**
     * With pause true, the item state is forced to PAUSED and the queue is marked paused, whatever
     * playbackState holds; with false, playbackState is reported as is.
     */
    Bundle buildStatusBundle(int sessionState, boolean pause) {
		Bundle bundle = new Bundle();
		bundle.putString(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
		bundle.putString(MediaControlIntent.EXTRA_ITEM_ID, itemId);
		bundle.putBundle(MediaControlIntent.EXTRA_SESSION_STATUS, new MediaSessionStatus.Builder(sessionState)
				.setQueuePaused(pause)
				.build()
				.asBundle());
		bundle.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, new MediaItemStatus.Builder(pause ? MediaItemStatus.PLAYBACK_STATE_PAUSED : playbackState).build().asBundle());
		return bundle;
    }
    
    /**
     * Feeds the item state of each GET_STATUS answer into setPlaybackState, so polling is what
     * drives status-receiver updates from device replies.
     */
    class StatusCallback extends ControlRequestCallback {
    	@Override
    	public void onResult(Bundle data) {
    		super.onResult(data);
    		int playbackState = MediaItemStatus.fromBundle(data.getBundle(MediaControlIntent.EXTRA_ITEM_STATUS)).getPlaybackState();
    		setPlaybackState(playbackState);
    	}
    }

    MediaRouter.ControlRequestCallback statusCallback = new StatusCallback();

    Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// The poll goes through onControlRequest so it reaches whatever GET_STATUS handler is
			// registered, and it then schedules itself again 2 s later.
			onControlRequest(new Intent(MediaControlIntent.ACTION_GET_STATUS), statusCallback);
			if (mainHandler != null)
				mainHandler.postDelayed(pollRunnable, 2000);
		}
    };
    boolean statusPolling;
    
    protected void startStatusPolling() {
    	statusPolling = true;

        // Clears any queued poll before running one at once, so calling this twice does not stack
        // extra schedules.
        mainHandler.removeCallbacks(pollRunnable);
    	pollRunnable.run();
    }

	@Override
	public boolean onControlRequest(Intent intent,
			ControlRequestCallback callback) {
		ControlRequestHandler handler = actionHandlers.get(intent.getAction());
		if (handler == null) {
			Log.i(getClass().getSimpleName(), "Unhandled: " + intent.getAction());
			// Actions without a handler are left to the base RouteController.
			return super.onControlRequest(intent, callback);
		}
		
		// While polling is on, any GET_STATUS request, from a poll or from a client, pushes the
		// next poll a full 2 s out.
		if (TextUtils.equals(intent.getAction(), MediaControlIntent.ACTION_GET_STATUS) && statusPolling) {
	        mainHandler.removeCallbacks(pollRunnable);
			mainHandler.postDelayed(pollRunnable, 2000);
		}

		if (TextUtils.equals(intent.getAction(), MediaControlIntent.ACTION_PLAY) || TextUtils.equals(intent.getAction(), MediaControlIntent.ACTION_START_SESSION)) {
			// Session setup happens before the handler runs, so the status bundle returned by the
			// handler already carries the new ids.
			initSession(intent);
		}
		
		try {
			handler.handleControlRequest(intent, callback);
		}
		catch (Exception ex) {
			// Any exception thrown synchronously by a handler is reported as one generic error
			// with an empty bundle. The request still counts as handled, and true is returned.
			callback.onError("handler error", new Bundle());
		}

		return true;
	}

}
