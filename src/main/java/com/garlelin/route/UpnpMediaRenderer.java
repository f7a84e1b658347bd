/*
 * Drives a UPnP AV renderer as a media route by turning each MediaControlIntent action into a SOAP
 * POST through Ion. The constructor reads the AVTransport and RenderingControl control URLs from
 * the device description and resolves them against the description's location. Commands chain
 * asynchronous callbacks. Play sends Stop, then SetAVTransportURI with DIDL-Lite metadata, then
 * the resume handler. Status sends a transport-info request, then a position-info request, and
 * merges both into a MediaItemStatus. All instances share the static XPath expressions and one
 * DocumentBuilder, and parsing synchronizes on that builder; volume is tracked locally rather than
 * read back from the device.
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
import com.garlelin.soap.EnvelopeWrapper;
import com.garlelin.soap.XmlSerializer;
import com.garlelin.soap.upnp.ActionRequest;
import com.garlelin.soap.upnp.PauseActions;
import com.garlelin.soap.upnp.PositionInfoActions;
import com.garlelin.soap.upnp.ResumeActions;
import com.garlelin.soap.upnp.SeekPayload;
import com.garlelin.soap.upnp.TransportStateActions;
import com.garlelin.soap.upnp.TransportActions;
import com.garlelin.soap.upnp.PositionActions;
import com.garlelin.soap.upnp.didl.DidlObject;
import com.garlelin.soap.upnp.didl.DidlResource;
import com.garlelin.soap.upnp.didl.DidlRoot;
import com.garlelin.soap.upnp.didl.ProtocolInfo;
import com.garlelin.soap.upnp.didl.ProtocolType;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.koushikdutta.ion.Ion;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Each instance is bound to one renderer's description Document, and its command handlers are
 * inner-class instances that reach this object's control URLs, context and media server.
 */
public class UpnpMediaRenderer extends ProxyRouteController {
    /**
     * Absolute control URLs, or null when resolveUrl cannot build a valid URL; every AVTransport
     * command posts to avTransportUrl.
     */
    String avTransportUrl;
    String renderingControlUrl;
    /**
     * Last value passed to onSetVolume, starting at 100; onUpdateVolume adds deltas to this local
     * copy, not to a volume queried from the device.
     */
    int volume = 100;
    Document document;

    /**
     * Shared by every instance; a failure in the static blocks below surfaces as a
     * class-initialization error, so the class cannot be used at all.
     */
    static XPath xPath = XPathFactory.newInstance().newXPath();
    static DocumentBuilder documentBuilder;
    static {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    final static XPathExpression avTransportUrlExpr;
    final static XPathExpression renderingControlUrlExpr;
    final static XPathExpression transportStateExpr;
    final static XPathExpression relTimeExpr;
    final static XPathExpression trackDurationExpr;
    static XPathExpression setAvTransportUriExpr;
    static XPathExpression setAvTransportMetaExpr;

    static {
        try {
            // Picks the service entry by its serviceType text and returns its controlURL string,
            // which may be relative and is resolved in the constructor.
            avTransportUrlExpr = xPath.compile("/root/device/serviceList/service[serviceType='urn:schemas-upnp-org:service:AVTransport:1']/controlURL");
            renderingControlUrlExpr = xPath.compile("/root/device/serviceList/service[serviceType='urn:schemas-upnp-org:service:RenderingControl:1']/controlURL");
            transportStateExpr = xPath.compile("/Envelope/Body/GetTransportInfoResponse/CurrentTransportState");
            relTimeExpr = xPath.compile("/Envelope/Body/GetPositionInfoResponse/RelTime");

            trackDurationExpr = xPath.compile("/Envelope/Body/GetPositionInfoResponse/TrackDuration");
            setAvTransportUriExpr = xPath.compile("/Envelope/Body/SetAVTransportURI/CurrentURI");
            setAvTransportMetaExpr = xPath.compile("/Envelope/Body/SetAVTransportURI/CurrentURIMetaData");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * XPath string evaluation yields the text of the first matching node and an empty string when
     * nothing matches; null is returned only when evaluation throws.
     */
    private static String evaluateText(Node node, XPathExpression expression) {
        try {
            return expression.evaluate(node);
        }
        catch (XPathExpressionException e) {
            return null;
        }
    }

    private static String resolveUrl(String baseUrl, String url) {
        try {
            return new URL(new URL(baseUrl), url).toString();
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Handlers must be in actionHandlers and both control URLs assigned before status polling
     * starts, because any command that runs reads those URLs at post time.
     */
    public UpnpMediaRenderer(Context context, Document document, String descriptionLocation) {
        super(context);

        this.document = document;

        // Handlers are registered before registerStartSession.
        actionHandlers.put(MediaControlIntent.ACTION_PLAY, playCommand);
        actionHandlers.put(MediaControlIntent.ACTION_GET_STATUS, statusCommand);
        actionHandlers.put(MediaControlIntent.ACTION_RESUME, resumeCommand);
        actionHandlers.put(MediaControlIntent.ACTION_PAUSE, pauseCommand);
        actionHandlers.put(MediaControlIntent.ACTION_STOP, stopCommand);
        actionHandlers.put(MediaControlIntent.ACTION_SEEK, seekCommand);

        registerStartSession();

        renderingControlUrl = resolveUrl(descriptionLocation, evaluateText(document, renderingControlUrlExpr));
        avTransportUrl = resolveUrl(descriptionLocation, evaluateText(document, avTransportUrlExpr));

        startStatusPolling();
    }

    /**
     * The action string goes into the Soapaction header exactly as given, so callers must add the
     * surrounding quotes themselves; the future yields the response body parsed as a Document.
     */
    private Future<Document> postSoapAction(String action, String controlUrl, Document envelope) {
        return Ion.with(context).load(controlUrl)
                .setHeader("Soapaction", action)
                .setHeader("Content-type", "text/xml;charset=\"utf-8\"")
                .setDocumentBody(envelope)
                .asDocument();
    }

    /**
     * Serializes the request inside a SOAP envelope and quotes the action, e.g.
     * urn:...:AVTransport:1#Stop becomes "urn:...:AVTransport:1#Stop"; all such requests go to the
     * AVTransport URL.
     */
    private Future<Document> postStateRequest(ActionRequest request, String soapAction) {
        String xml = XmlSerializer.getInstance().toXML(new EnvelopeWrapper(request));
        return postToAvTransport('"' + soapAction + '"', xml);
    }

    /**
     * The XML string is parsed into a Document only because Ion's body setter takes one; a parse
     * failure is thrown synchronously as RuntimeException instead of arriving through the returned
     * future.
     */
    private Future<Document> postToAvTransport(String action, String xml) {
        try {
            InputSource source = new InputSource(new StringReader(xml));
            // The one builder is shared by every renderer and thread, and parses one at a time.
            synchronized (documentBuilder) {
                return postSoapAction(action, avTransportUrl, documentBuilder.parse(source));
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as postToAvTransport but targets the RenderingControl URL; only onSetVolume uses it.
     */
    private Future<Document> postToRenderingControl(String action, String xml) {
        try {
            InputSource source = new InputSource(new StringReader(xml));
            synchronized (documentBuilder) {
                return postSoapAction(action, renderingControlUrl, documentBuilder.parse(source));
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpdateVolume(int delta) {
        super.onUpdateVolume(delta);
        // Clamps to 0..100, e.g. volume 95 with delta +10 sends 100, and 3 with delta -5 sends 0.
        onSetVolume(Math.max(0, Math.min(100, volume + delta)));
    }

    @Override
    public void onSetVolume(int volume) {
        super.onSetVolume(volume);
        // The field is updated before the request is sent and the response is ignored, so it keeps
        // the requested value even if the device rejects it; values passed here directly are not
        // clamped.
        this.volume = volume;
        // The volume is formatted into DesiredVolume for the Master channel of instance 0.
        String envelope = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel><DesiredVolume>%s</DesiredVolume></u:SetVolume></s:Body></s:Envelope>", volume);
        postToRenderingControl("\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"", envelope);
    }

    @Override
    public void onUnselect() {
        super.onUnselect();

        // stop
        try {
            // StopCommand ignores its intent, so null is acceptable here; the stub absorbs the
            // result and any exception is swallowed so unselecting always completes.
            stopCommand.handleControlRequest(null, new RequestCallbackStub());
        }
        catch (Exception e) {

        }
    }

    @Override
    protected void onMediaServerStarted() {
        super.onMediaServerStarted();
        // The 1920x1080 resolution matches the size that serveImage is asked for when images are
        // pushed to the renderer below.
        mediaServer.setGifTranscode(false);
        mediaServer.setResolution(new Point(1920, 1080));
    }

    private void clearTransportUri() {
        ActionRequest request = TransportActions.REQUEST;
        // Sends the setAvTransportUri action of TransportActions.REQUEST, which carries no URI, and
        // the caller receives nothing back.
        postStateRequest(request, request.setAvTransportUri.getSoapAction());
    }

    private Future<Document> sendStop() {
        // Used by both the stop command and playUri, which stops current playback before setting a
        // new URI.
        ActionRequest request = TransportStateActions.REQUEST;
        return postStateRequest(request, request.stop.getSoapAction());
    }

    // Parses "[[hh:]mm:]ss[.fff]" into milliseconds.
    private static long parseTimeToMillis(String time) {
        // Fields are consumed from the right, e.g. "1:02:03.5" gives 3500 ms + 2 min (120000) + 1
        // h (3600000) = 3723500, and "45" gives 45000; empty or non-numeric text throws
        // NumberFormatException.
        String[] parts = time.split(":");
        int index = parts.length - 1;
        long millis = (long) (Double.parseDouble(parts[index--]) * 1000.0);
        if (index >= 0)
            millis += TimeUnit.MINUTES.toMillis(Integer.parseInt(parts[index--]));
        if (index >= 0)
            millis += TimeUnit.HOURS.toMillis(Integer.parseInt(parts[index]));
        return millis;
    }

    /**
     * Maps UPnP CurrentTransportState text to MediaItemStatus states; any other value, such as
     * PLAYING, TRANSITIONING or an empty string, maps to null, which StatusCallback treats as
     * playing.
     */
    static Hashtable<String, Integer> transportStates = new Hashtable<String, Integer>();
    static {
        transportStates.put("PAUSED_PLAYBACK", MediaItemStatus.PLAYBACK_STATE_PAUSED);
        transportStates.put("STOPPED", MediaItemStatus.PLAYBACK_STATE_FINISHED);
    }

    ControlRequestHandler playCommand = new PlayCommand();
    class PlayCommand implements ControlRequestHandler {
        /**
         * Probes the media URL with a GET to decide whether the renderer can fetch it directly or
         * must go through the local proxy.
         */
        class MetadataProbeCallback implements HttpConnectCallback {
            Intent intent;
            ControlRequestCallback callback;

            public MetadataProbeCallback(Intent intent, ControlRequestCallback callback) {
                this.intent = intent;
                this.callback = callback;
            }

            @Override
            public void onConnectCompleted(Exception e, AsyncHttpResponse response) {
                // If the connection fails, playback still proceeds through the proxy URL instead
                // of reporting an error.
                if (e != null) {
                    playUri(intent, callback, getProxyUrl(intent.getData(), intent.getType()), intent.getType());
                    return;
                }
                // Only the response headers matter, so the body is discarded and the connection
                // closed before the header check.
                response.setDataCallback(new DataCallback.NullDataCallback());
                response.close();
                // A contentFeatures.dlna.org header means the source already serves DLNA-style
                // responses, so its original URL is sent; otherwise getProxyUrl supplies a proxy
                // URL.
                if (response.headers().get("contentFeatures.dlna.org") != null)
                    playUri(intent, callback, intent.getDataString(), intent.getType());
                else
                    playUri(intent, callback, getProxyUrl(intent.getData(), intent.getType()), intent.getType());
            }
        }

        public void playUri(Intent intent, ControlRequestCallback callback, String uri, String mimeType) {
            // Stop is always sent first, and PlaySoapCallback continues to set the URI whatever
            // the Stop outcome.
            sendStop().setCallback(new PlaySoapCallback(intent, uri, mimeType, callback));
        }

        @Override
        public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
            // Images skip the probe and keep their original URI, because sendDidlAndPlay serves
            // them through the media server at 1920x1080 anyway.
            if (MediaServer.isImageMime(intent.getType()) || MediaServer.resolveType(intent.getDataString(), intent.getType()).isImage()) {
                playUri(intent, callback, intent.getDataString(), intent.getType());
                return;
            }

            Bundle headerBundle = intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS);
            // Because && binds tighter than ||, this reads as (non-empty header bundle) or
            // (content URI); either case goes through the three-argument resolveUrl with the
            // headers.
            if (headerBundle != null && headerBundle.size() > 0 || isContentUri(intent.getData())) {
                playUri(intent, callback, resolveUrl(intent.getData(), intent.getType(), headerBundle), intent.getType());
                return;
            }

            // All other sources are probed asynchronously, and playback starts from
            // MetadataProbeCallback.
            httpClient.execute(new AsyncHttpGet(intent.getDataString()), new MetadataProbeCallback(intent, callback));
        }

        /**
         * Carries the chosen URI and MIME type across the Stop round-trip to the SetAVTransportURI
         * step.
         */
        class PlaySoapCallback implements FutureCallback<Document> {
            ControlRequestCallback callback;
            Intent intent;
            String uri;
            String mimeType;

            public PlaySoapCallback(Intent intent, String uri, String mimeType, ControlRequestCallback callback) {
                this.intent = intent;
                this.uri = uri;
                this.mimeType = mimeType;
                this.callback = callback;
            }

            @Override
            public void onCompleted(Exception totalFailure, Document result) {
                // the result of the preceding request is ignored
                sendDidlAndPlay();
            }

            /**
             * Width and height are used only for images; other types keep the given URI.
             */
            DidlResource buildResource(MediaServer.MediaType type, String uri, int width, int height) {
                DidlResource resource = new DidlResource();
                // The resource is advertised for HTTP GET with the media type's MIME string and
                // DLNA feature flags.
                resource.protocolInfo = new ProtocolInfo(ProtocolType.HTTP_GET, "*", type.mimeType, type.dlnaFeatures).toString();
                // For images the given URI is replaced by a media-server URL scaled to width by
                // height, carrying the intent's HTTP headers for the upstream fetch.
                if (type.isImage()) {
                    ensureMediaServer();
                    uri = mediaServer.serveImage(uri, width, height, BaseRouteController.bundleToHeaders(intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS)));
                }
                resource.uri = uri;
                return resource;
            }

            /**
             * Any missing piece, meaning no metadata bundle or no title, throws into the catch
             * branch, which still yields a playable item with a fallback title and one resource.
             */
            DidlObject fillMetadata(DidlObject item, MediaServer.MediaType type) {
                item.upnpClass = type.upnpClass;

                try {
                    Bundle metadata = intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
                    if (metadata == null)
                        throw new Exception();

                    String subtitles = metadata.getString("subtitles");

                    String title = metadata.getString("android.media.metadata.TITLE");
                    if (title == null)
                        throw new Exception();

                    String artist = metadata.getString("android.media.metadata.ARTIST");
                    String album = metadata.getString("android.media.metadata.ALBUM_TITLE");

                    String iconUri = metadata.getString("android.media.metadata.ARTWORK_URI");
                    if (!TextUtils.isEmpty(iconUri)) {
                        Uri parsedIconUri = Uri.parse(iconUri);
                        // Only artwork that isLocalUri accepts is re-served through the media
                        // server; remote artwork URIs are passed to the renderer unchanged.
                        if (isLocalUri(parsedIconUri, "image/jpeg")) {
                            ensureMediaServer();
                            iconUri = mediaServer.serveImage(iconUri);
                        }
                    }

                    // The unknown-artist placeholder is used for audio only; other types keep a
                    // null or empty artist.
                    if (TextUtils.isEmpty(artist) && type.isAudio())
                        artist = context.getString(R.string.unknown_artist);

                    item.title = title;

                    item.artist = artist;
                    item.creator = artist;
                    item.album = album;

                    // Image items get no album art, since their own resource is already the
                    // picture.
                    if (iconUri != null && !type.isImage())
                        item.albumArtUri = iconUri;

                    if (type.isImage()) {
                        // images are served scaled down to 1920x1080
                        ensureMediaServer();
                        item.resources.add(buildResource(MediaServer.jpegType, uri, 1920, 1080));
                    }
                    else {
                        item.resources.add(buildResource(type, uri, 0, 0));
                    }
                }
                catch (Exception ex) {
                    // Fallback title is the last path segment, e.g. ".../videos/clip.mp4" gives
                    // "clip.mp4", or the app name when the URI has no path; artist, album and art
                    // stay unset.
                    String lastPathSegment = Uri.parse(uri).getLastPathSegment();
                    item.title = TextUtils.isEmpty(lastPathSegment) ? context.getString(R.string.app_name) : lastPathSegment;
                    item.resources.add(buildResource(type, uri, 1920, 1080));
                }

                return item;
            }

            void sendDidlAndPlay() {
                // Any image, detected by the intent type or by the resolved type, is forced to
                // JPEG so the media server's scaled output matches the advertised MIME type.
                MediaServer.MediaType type = MediaServer.resolveType(uri, mimeType);
                if (MediaServer.isImageMime(intent.getType()) || type.isImage())
                    type = MediaServer.jpegType;

                DidlRoot root = new DidlRoot();
                fillMetadata(root.item, type);

                String didl = XmlSerializer.getInstance().toXML(root);
                Log.i("UpnpController", "DIDL:" + didl);

                String targetUri;
                if (type.isImage()) {
                    ensureMediaServer();
                    // For images, serveImage is called here for CurrentURI and separately in
                    // buildResource for the DIDL resource, both at 1920x1080 with the intent's
                    // headers.
                    targetUri = mediaServer.serveImage(uri, 1920, 1080, BaseRouteController.bundleToHeaders(intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS)));
                }
                else {
                    targetUri = uri;
                }
                // A fresh ActionRequest is built here, unlike the shared REQUEST constants,
                // because it carries this play's URI and DIDL metadata.
                ActionRequest request = new ActionRequest();
                TransportActions action = new TransportActions();
                request.setAvTransportUri = action;
                action.currentUri = targetUri;
                action.currentUriMetaData = didl;

                postStateRequest(request, request.setAvTransportUri.getSoapAction()).setCallback(new PlayResponseCallback());
            }

            /**
             * Completes play by delegating to the resume handler with the original intent and
             * callback, so the caller's play callback receives the resume outcome.
             */
            class PlayResponseCallback implements FutureCallback<Document> {
                @Override
                public void onCompleted(Exception failure, Document result) {
                    if (failure != null) {
                        // A failed SetAVTransportURI is only logged; resume still runs and reports
                        // its own result.
                        Log.i("UpnpController", "fail play: " + failure);
                    }

                    // resume playback whether or not the request succeeded
                    try {
                        resumeCommand.handleControlRequest(intent, callback);
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }
    }

    ControlRequestHandler statusCommand = new GetStatusCommand();
    class GetStatusCommand implements ControlRequestHandler {
        /**
         * Receives the transport-info response and, on success, issues the position-info request,
         * passing the first response along so both can be combined.
         */
        class PositionCallback implements FutureCallback<Document> {
            ControlRequestCallback callback;

            public PositionCallback(ControlRequestCallback callback) {
                this.callback = callback;
            }

            void logPositionFailure(String message) {
                Log.i("UpnpController", "fail position: " + message);
                // Every failure in the status chain reports through this method with the current
                // status bundle attached.
                callback.onError("status error", getStatusBundle());
            }

            @Override
            public void onCompleted(Exception failure, final Document transportInfo) {
                if (failure != null) {
                    logPositionFailure(failure.toString());
                    return;
                }

                ActionRequest request = PositionInfoActions.REQUEST;
                postStateRequest(request, request.positionInfo.getSoapAction()).setCallback(new StatusCallback(transportInfo));
            }

            class StatusCallback implements FutureCallback<Document> {
                private final Document transportInfo;
                public StatusCallback(Document transportInfo) {
                    this.transportInfo = transportInfo;
                }

                @Override
                public void onCompleted(Exception e, Document result) {
                    if (e != null) {
                        logPositionFailure(e.toString());
                        return;
                    }
                    // The state comes from the first response and the times from the second, e.g.
                    // RelTime "0:01:30" becomes position 90000 ms.
                    Integer transportState = transportStates.get(evaluateText(transportInfo, transportStateExpr));
                    String relTime = evaluateText(result, relTimeExpr);
                    String trackDuration = evaluateText(result, trackDurationExpr);
                    try {
                        if (transportState == null)
                            transportState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
                        // The playback state is applied before the times are parsed, so it is
                        // updated even when a missing TrackDuration (empty text) makes parsing
                        // throw and the request ends in an error.
                        setPlaybackState(transportState);
                        Bundle status = new Bundle();
                        status.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, new MediaItemStatus.Builder(transportState)
                                .setContentDuration(parseTimeToMillis(trackDuration))
                                .setContentPosition(parseTimeToMillis(relTime))
                                .build().asBundle());
                        callback.onResult(status);
                    }
                    catch (Exception ex) {
                        logPositionFailure(ex.toString());
                    }
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
            // The intent is not read; the chain starts with the transportInfo action of
            // PositionActions.REQUEST, and the caller's callback is answered only at the end of
            // both requests.
            ActionRequest request = PositionActions.REQUEST;
            postStateRequest(request, request.transportInfo.getSoapAction()).setCallback(new PositionCallback(callback));
        }
    }

    ControlRequestHandler seekCommand = new SeekCommand();
    class SeekCommand implements ControlRequestHandler {
        class SeekCallback implements FutureCallback<Document> {
            ControlRequestCallback callback;
            public SeekCallback(ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception failure, Document result) {
                if (failure != null) {
                    Log.i("UpnpController", "fail seek: " + failure);
                    callback.onError("seek error", getStatusBundle());
                    return;
                }

                // A successful seek marks playback as playing, even if the renderer was paused
                // before.
                setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
                callback.onResult(getStatusBundle());
            }
        }
        @Override
        public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
            // Position in milliseconds from the intent; with the extra absent it defaults to 0,
            // seeking to the start.
            long seekTo = intent.getLongExtra(MediaControlIntent.EXTRA_ITEM_POSITION, 0L);
            ActionRequest request = new ActionRequest();
            request.seek = new SeekPayload(seekTo);
            postStateRequest(request, request.seek.getSoapAction()).setCallback(new SeekCallback(callback));
        }
    }

    ControlRequestHandler stopCommand = new StopCommand();
    class StopCommand implements ControlRequestHandler {
        class StopCallback implements FutureCallback<Document> {
            ControlRequestCallback callback;
            public StopCallback(ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception failure, Document result) {
                if (failure != null) {
                    Log.i("UpnpController", "fail stop: " + failure);
                    callback.onError("stop error", getStatusBundle());
                    // On both paths, clearTransportUri is sent after the callback and its
                    // result is ignored.
                    clearTransportUri();
                    return;
                }

                // Success reports the current status bundle, then the URI is cleared as well.
                callback.onResult(getStatusBundle());
                clearTransportUri();
            }
        }
        @Override
        public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
            sendStop().setCallback(new StopCallback(callback));
        }
    }

    ControlRequestHandler resumeCommand = new ResumeCommand();
    class ResumeCommand implements ControlRequestHandler {
        class ResumeCallback implements FutureCallback<Document> {
            ControlRequestCallback callback;
            public ResumeCallback(ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception failure, Document result) {
                if (failure != null) {
                    Log.i("UpnpController", "fail: " + failure);
                    // Unlike the other handlers, a resume error carries an empty Bundle instead of
                    // the status bundle.
                    callback.onError("resume error", new Bundle());
                    return;
                }

                setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
                callback.onResult(getStatusBundle());
            }
        }
        @Override
        public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
            // Reuses the shared ResumeActions.REQUEST instance on each call, since resume needs no
            // per-call data.
            ActionRequest request = ResumeActions.REQUEST;
            postStateRequest(request, request.resume.getSoapAction()).setCallback(new ResumeCallback(callback));
        }
    }

    ControlRequestHandler pauseCommand = new PauseCommand();
    class PauseCommand implements ControlRequestHandler {
        class PauseCallback implements FutureCallback<Document> {
            ControlRequestCallback callback;
            public PauseCallback(ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception failure, Document result) {
                if (failure != null) {
                    Log.i("UpnpController", "fail pause: " + failure);
                    callback.onError("pause error", getStatusBundle());
                    return;
                }

                // Unlike seek and resume, a successful pause does not call setPlaybackState.
                callback.onResult(buildStatusBundle(MediaSessionStatus.SESSION_STATE_ACTIVE, true));
            }
        }
        @Override
        public void handleControlRequest(Intent intent, ControlRequestCallback callback) {
            ActionRequest request = PauseActions.REQUEST;
            // Reuses the shared PauseActions.REQUEST instance, like resume, because pause needs no
            // per-call data.
            postStateRequest(request, request.pause.getSoapAction()).setCallback(new PauseCallback(callback));
        }
    }

    /**
     * Overrides nothing, so results and errors go to the base ControlRequestCallback methods;
     * onUnselect uses it when no caller awaits the stop result.
     */
    static class RequestCallbackStub extends ControlRequestCallback {
    }


}
