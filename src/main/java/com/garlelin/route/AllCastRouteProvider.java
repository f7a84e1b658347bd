/*
 * Drives media playback on a remote receiver over HTTP, turning each MediaRouter control action
 * into a request to the receiver's API and mapping its reply to a result or error carrying a
 * status bundle. Handlers are registered by action name in the inherited actionHandlers map. The
 * URL constructor derives two endpoints from one host: an app endpoint on port 8008 and a JSON API
 * on port 53515. When the app endpoint is set, session start and play go there and treat an HTTP
 * 404 as the receiver app being absent. Play builds a JSON description of the media, serving local
 * subtitles and artwork through the inherited media server. The headphones action streams encoded
 * audio back from the receiver, decodes it with MediaCodec and plays it through an AudioTrack;
 * codec, decoder thread, session and track are shared fields torn down together by
 * releaseResources.
 */
package com.garlelin.route;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garlelin.cast.MediaServer;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.garlelin.util.AppSettings;
import com.koushikdutta.async.PushParser;
import com.koushikdutta.async.TapCallback;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AllCastRouteProvider extends ProxyRouteController {
    /**
     * Maps each action string to one handler instance. The headphones handler is registered only
     * on API 16 and later, since it depends on MediaCodec, which that level introduced.
     */
    public AllCastRouteProvider(Context context) {
        super(context);
        
        actionHandlers.put(MediaControlIntent.ACTION_PAUSE, pauseAction);
        actionHandlers.put(MediaControlIntent.ACTION_RESUME, resumeAction);
        actionHandlers.put(MediaControlIntent.ACTION_PLAY, playAction);
        actionHandlers.put(MediaControlIntent.ACTION_STOP, stopAction);
        actionHandlers.put(MediaControlIntent.ACTION_GET_STATUS, statusAction);
        actionHandlers.put(MediaControlIntent.ACTION_SEEK, seekAction);
        actionHandlers.put("com.example.cast.action.CAPTION", captionAction);
        actionHandlers.put(MediaControlIntent.ACTION_START_SESSION, startSessionAction);
        if (Build.VERSION.SDK_INT >= 16)
            actionHandlers.put("com.example.cast.action.HEADPHONES", headphonesAction);
        
        // The client runs on the inherited asyncServer and serves only the long-lived audio GET of
        // the headphones action; every other request goes through Ion.
        loader = new AsyncHttpClient(asyncServer);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        Ion.with(context)
        .load(apiUrl + "/die")
        .setJsonObjectBody(new JsonObject())
        .asJsonObject();
        releaseResources();
    }

    AsyncHttpClient loader;
    public AllCastRouteProvider(Context context, String url) {
        this(context);
        
        Uri uri = Uri.parse(url);

        appUrl = uri.buildUpon().encodedAuthority(uri.getHost() + ":8008").path("/apps/" + context.getPackageName()).build().toString();
        apiUrl = uri.buildUpon().path("/api/v1").encodedAuthority(uri.getHost() + ":53515").build().toString();
        // Only this constructor sets the two URLs, so initialized is true only when appUrl and
        // apiUrl have both been built here. Status polling starts once they are set.
        initialized = true;
        
        startStatusPolling();
    }

    String appUrl;
    String apiUrl;
    boolean initialized;
    
    /**
     * Chooses how PlayAction serves subtitles: SubRip text through serveSubrip, text/vtt through
     * serveVtt; with any other value no subtitles are sent.
     */
    String subtitleMime = "application/x-subrip";
    
    class StartSessionAction implements ControlRequestHandler {
        class InstallCheckCallback implements FutureCallback<Response<String>> {
            final MediaRouter.ControlRequestCallback callback;
            InstallCheckCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (result != null && result.getHeaders().code() == 404)
                    e = new Exception("404 not found");
                if (e != null) {
                    Toast.makeText(context, R.string.install_allcast_firetv, Toast.LENGTH_SHORT).show();
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        
        class LaunchCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            LaunchCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Only on success does this path mark the stored playback state as playing before
                // answering; the install-check path leaves the stored state unchanged.
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
                    callback.onResult(getStatusBundle());
                }
            }
        }
        
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // The app endpoint takes priority over /launch. The probe body is a fixed string and
            // the reply body is unused; only the status code is checked.
            if (appUrl != null) {
                Ion.with(context)
                .load(appUrl)
                .setStringBody("freeProd")
                .asString()
                .withResponse()
                .setCallback(new InstallCheckCallback(callback));
            }
            else
                Ion.with(context)
                .load(apiUrl + "/launch")
                .asJsonObject()
                .setCallback(new LaunchCallback(callback));
        }
    }
    StartSessionAction startSessionAction = new StartSessionAction();
    
    class StopAction implements ControlRequestHandler {
        class StopResultCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            StopResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // The reply content is ignored and the stored playback state is not changed here; a
            // later StatusAction reply is what updates it.
            Ion.with(context)
            .load(apiUrl + "/stop")
            .setJsonObjectBody(new JsonObject())
            .asJsonObject()
            .setCallback(new StopResultCallback(callback));
        }
    }
    StopAction stopAction = new StopAction();
    
    class CaptionAction implements ControlRequestHandler {
        class CaptionResultCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            
            CaptionResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // Nothing from the intent is sent, only an empty JSON object; success returns the
            // current status bundle.
            Ion.with(context)
            .load(apiUrl + "/captions")
            .setJsonObjectBody(new JsonObject())
            .asJsonObject()
            .setCallback(new CaptionResultCallback(callback));
        }
    }
    CaptionAction captionAction = new CaptionAction();
    
    class SeekAction implements ControlRequestHandler {
        class SeekResultCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            
            SeekResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback)
                throws Exception {
            JsonObject json = new JsonObject();
            // The position comes from the standard item-position extra, in milliseconds, and
            // defaults to 0, so a seek without it goes to the start. An extra of 90000 sends
            // {"position":90000}.
            long position = intent.getLongExtra(MediaControlIntent.EXTRA_ITEM_POSITION, 0);
            json.addProperty("position", position);
            
            Ion.with(context)
            .load(apiUrl + "/seek")
            .setJsonObjectBody(json)
            .asJsonObject()
            .setCallback(new SeekResultCallback(callback));
        }
    }
    SeekAction seekAction = new SeekAction();
    
    class PlayAction implements ControlRequestHandler {
        class PlayInstallCheckCallback implements FutureCallback<Response<String>> {
            final MediaRouter.ControlRequestCallback callback;
            PlayInstallCheckCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (result != null && result.getHeaders().code() == 404)
                    e = new Exception("404 not found");
                if (e != null) {
                    Toast.makeText(context, R.string.install_allcast_firetv, Toast.LENGTH_SHORT).show();
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }

        class PlayLaunchCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            PlayLaunchCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                }
                else {
                    setPlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
                    callback.onResult(getStatusBundle());
                }
            }
        }

        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // Builds the JSON play request in three stages: choose the URL the receiver will
            // fetch, add mime and metadata, then post it to whichever endpoint is configured.
            JsonObject json = new JsonObject();
            Bundle headers = intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS);
            String play;
            // Content URIs are resolved even without headers, since they only open on this device;
            // other URIs go through resolveUrl only when headers exist and useHeaders is set.
            if (isContentUri(intent.getData())) {
                play = resolveUrl(intent.getData(), intent.getType(), headers);
            }
            else if (headers == null) {
                play = rewriteLocalhost(intent.getData(), intent.getType());
            }
            else if (useHeaders) {
                play = resolveUrl(intent.getData(), intent.getType(), headers);
            }
            else {
                // Here the headers travel to the receiver as a JSON object instead.
                // Bundle.getString yields null for a value that is not a String, and Gson then
                // stores JSON null for that key.
                play = rewriteLocalhost(intent.getData(), intent.getType());
                JsonObject headersJson = new JsonObject();
                for (String key: headers.keySet()) {
                    headersJson.addProperty(key, headers.getString(key));
                }
                json.add("headers", headersJson);
            }

            String mime = intent.getType();
            
            // Only a URL whose text ends exactly in .m3u8 gets the HLS mime from MediaServer; a
            // playlist URL with a query, such as list.m3u8?token=1, keeps the intent's type.
            if (play.endsWith(".m3u8"))
                mime = MediaServer.m3u8Type.mimeType;

            json.addProperty("url", play);
            json.addProperty("mime", mime);
            // upsell comes from a plain boolean extra and is false when the extra is absent.
            json.addProperty("upsell", intent.getBooleanExtra("upsell", false));

            Bundle metadata = intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
            if (metadata != null) {
                String srt = metadata.getString("subtitles");
                // An empty or missing subtitles entry adds nothing; otherwise the media server
                // serves the text and its returned URL is sent.
                if (!TextUtils.isEmpty(srt)) {
                    if ("application/x-subrip".equals(subtitleMime)) {
                        ensureMediaServer();
                        json.addProperty("subtitles", mediaServer.serveSubrip(srt));
                    }
                    else if ("text/vtt".equals(subtitleMime)) {
                        ensureMediaServer();
                        json.addProperty("subtitles", mediaServer.serveVtt(Uri.parse(srt).toString()));
                    }
                }
                
                String art = metadata.getString("android.media.metadata.ARTWORK_URI", null);
                if (!TextUtils.isEmpty(art) && isLocalUri(Uri.parse(art), "image/jpeg")) {
                    // local artwork has to be served by the media server
                    ensureMediaServer();
                    art = mediaServer.serveImage(art);
                }
                // Both media-server and remote artwork URLs pass through rewriteLocalhost, with a
                // null mime, before being sent as albumArt.
                if (!TextUtils.isEmpty(art)) {
                    art = rewriteLocalhost(Uri.parse(art), null);
                    json.addProperty("albumArt", art);
                }
                // Title and album are added even when absent, in which case Gson stores them as
                // JSON null.
                json.addProperty("title", metadata.getString("android.media.metadata.TITLE", null));
                json.addProperty("album", metadata.getString("android.media.metadata.ALBUM_TITLE", null));
            }

            // On the app endpoint the whole JSON goes as a string body and only a 404 counts as
            // failure; unlike the /play path, the stored playback state is not set to playing.
            if (appUrl != null) {
                Ion.with(context)
                .load(appUrl)
                .setStringBody(json.toString())
                .asString()
                .withResponse()
                .setCallback(new PlayInstallCheckCallback(callback));
            }
            else {
                Ion.with(context)
                .load(apiUrl + "/play")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new PlayLaunchCallback(callback));
            }
        }
    }
    PlayAction playAction = new PlayAction();
    
    class ResumeAction implements ControlRequestHandler {
        class ResumeResultCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            ResumeResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent,
                MediaRouter.ControlRequestCallback callback) throws Exception {
            // Success returns getStatusBundle(), so unlike pause the reported state is whatever
            // was last stored.
            Ion.with(context)
            .load(apiUrl + "/resume")
            .setJsonObjectBody(new JsonObject())
            .asJsonObject()
            .setCallback(new ResumeResultCallback(callback));
        }
    }
    ResumeAction resumeAction = new ResumeAction();
    
    class PauseAction implements ControlRequestHandler {
        class PauseResultCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            PauseResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    // A successful pause reports the item as paused, whatever playback state is
                    // stored.
                    callback.onResult(buildStatusBundle(MediaSessionStatus.SESSION_STATE_ACTIVE, true));
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent,
                MediaRouter.ControlRequestCallback callback) throws Exception {
            // Sends an empty JSON body to /pause; its callback reports an active session with the
            // item paused.
            Ion.with(context)
            .load(apiUrl + "/pause")
            .setJsonObjectBody(new JsonObject())
            .asJsonObject()
            .setCallback(new PauseResultCallback(callback));
        }
    }
    PauseAction pauseAction = new PauseAction();
    
    class StatusAction implements ControlRequestHandler {
        class StatusResultCallback implements FutureCallback<JsonObject> {
            final MediaRouter.ControlRequestCallback callback;
            StatusResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A reply counts as valid only if it has the stopped key. When stopped is false it
                // must also carry paused, and in every valid reply position and duration, since
                // these are read without a has() check. Example:
                // {"stopped":false,"paused":true,"position":5000,"duration":60000} yields
                // PLAYBACK_STATE_PAUSED at 5 s of 60 s.
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else if (result == null || !result.has("stopped")) {
                    callback.onError("null result?", getStatusBundle());
                } else {
                    int state = MediaItemStatus.PLAYBACK_STATE_PLAYING;
                    // stopped is checked first, so a reply with both stopped and paused true is
                    // reported as finished.
                    if (result.get("stopped").getAsBoolean())
                        state = MediaItemStatus.PLAYBACK_STATE_FINISHED;
                    else if (result.get("paused").getAsBoolean())
                        state = MediaItemStatus.PLAYBACK_STATE_PAUSED;
                    // The derived state is stored so later getStatusBundle calls from other
                    // handlers reflect it.
                    setPlaybackState(state);
                    MediaItemStatus.Builder builder = new MediaItemStatus.Builder(state);
                    builder.setContentPosition(result.get("position").getAsLong())
                    .setContentDuration(result.get("duration").getAsLong());
                    Bundle extras = new Bundle();
                    if (result.has("captions"))
                        extras.putBoolean("has_caption", result.get("captions").getAsBoolean());
                    // The audio-hook flag is reported only on API 16 and later, matching the guard
                    // on registering the headphones action.
                    if (result.has("audio_hook") && Build.VERSION.SDK_INT >= 16)
                        extras.putBoolean("has_audio_hook", result.get("audio_hook").getAsBoolean());
                    builder.setExtras(extras);
                    // Unlike the other handlers, the reply holds only the item status, built from
                    // this response rather than from getStatusBundle.
                    Bundle bundle = new Bundle();
                    bundle.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, builder.build().asBundle());
                    callback.onResult(bundle);
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent,
                MediaRouter.ControlRequestCallback callback) throws Exception {
            Ion.with(context)
            .load(apiUrl + "/status")
            .setJsonObjectBody(new JsonObject())
            .asJsonObject()
            .setCallback(new StatusResultCallback(callback));
        }
    }
    StatusAction statusAction = new StatusAction();
    
    class HeadphonesAction implements ControlRequestHandler {
        /**
         * Owns one audio stream: length-prefixed samples flow from the HTTP session through a
         * PushParser into the codec on a HandlerThread, and PumpThread drains the codec into an
         * AudioTrack. endOfStream is the only signal that stops the pump loop.
         */
        class AudioDecoderCallback implements HttpConnectCallback {
            /**
             * Reused across output buffers and only ever grown, so it matches the largest decoded
             * chunk seen so far.
             */
            byte[] pcmBuffer;
            ByteBuffer[] inputBuffers;
            boolean endOfStream;
            
            public class SampleSink implements TapCallback {
                final Handler handler;
                final PushParser stream;
                SampleSink(Handler handler, PushParser stream) {
                    this.handler = handler;
                    this.stream = stream;
                }

                /**
                 * Called by PushParser with each length-prefixed sample; the decoder thread queues
                 * it into the next free input buffer, then the next sample is read.
                 */
                public void tap(final byte[] sample) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // mediaCodec is the shared outer field, so a sample posted before
                            // releaseResources runs is dropped once the codec has been nulled.
                            if (mediaCodec == null)
                                return;
                            // A timeout of -1 waits without limit for a free input buffer; posting
                            // to the decoder thread keeps that wait out of this tap callback.
                            int index = mediaCodec.dequeueInputBuffer(-1);
                            ByteBuffer buffer = inputBuffers[index];
                            buffer.clear();
                            buffer.put(sample);
                            // Each sample is queued whole with presentation time 0 and no flags,
                            // so it must fit in one input buffer, whose size the maxInputSize
                            // header sets; a larger sample makes put throw
                            // BufferOverflowException.
                            mediaCodec.queueInputBuffer(index, 0, sample.length, 0, 0);
                        }
                    });
                    // Re-arming the read after posting keeps exactly one pending read; with the
                    // little-endian order set on the parser, a prefix of bytes 00 02 00 00
                    // announces a 512-byte sample.
                    stream.readLenByteArray().tap(this);
                }
            }
            void attachSink(final PushParser stream, final Handler handler) {
                // Starts the read chain with the first length-prefixed read; each SampleSink tap
                // re-arms the next one.
                stream.readLenByteArray().tap(new SampleSink(handler, stream));
            }
            
            class EndOfStreamCallback implements CompletedCallback {
                @Override
                public void onCompleted(Exception e) {
                    // Called when the HTTP session ends, with or without an error; the pump only
                    // sees the flag after its current blocking dequeue returns.
                    endOfStream = true;
                }
            }
            
            /**
             * Runs the output loop on its own thread because dequeueOutputBuffer is called with an
             * unbounded wait; any exception ends the loop, is printed, and the stream is still
             * marked ended.
             */
            class PumpThread extends Thread {
                @Override
                public void run() {
                    try {
                        pumpOutput();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    endOfStream = true;
                }
            }
            
            void pumpOutput() {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // The output buffer array is fetched once here and refetched only when the codec
                // reports it changed.
                ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
                while (!endOfStream) {
                    int res = mediaCodec.dequeueOutputBuffer(bufferInfo, -1);
                    if (res >= 0) {
                        // Example: a first 4096-byte chunk allocates 4096 bytes; a later 2048-byte
                        // chunk reuses that array and only a larger one reallocates.
                        if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size)
                            pcmBuffer = new byte[bufferInfo.size];
                        ByteBuffer buf = outputBuffers[res];
                        // Reading starts at the codec's offset with the limit opened to capacity
                        // so get can take size bytes from there; clear then resets position and
                        // limit.
                        buf.position(bufferInfo.offset);
                        buf.limit(buf.capacity());
                        buf.get(pcmBuffer, 0, bufferInfo.size);
                        buf.clear();
                        
                        // audioTrack is created only in the format-changed branch below, so this
                        // write relies on the codec reporting its output format before the first
                        // decoded buffer.
                        audioTrack.write(pcmBuffer, 0, bufferInfo.size);
                        // The buffer goes back to the codec only after its bytes are copied;
                        // render is false because the codec was configured without a surface.
                        mediaCodec.releaseOutputBuffer(res, false);
                    }
                    else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = mediaCodec.getOutputBuffers();
                    }
                    else if (res ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // the new output format is known, so the audio track can be created
                        MediaFormat mf = mediaCodec.getOutputFormat();
                        // Any channel count other than 1 is played with a stereo channel mask.
                        int channelModes;
                        if (mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1)
                            channelModes = AudioFormat.CHANNEL_OUT_MONO;
                        else
                            channelModes = AudioFormat.CHANNEL_OUT_STEREO;
                        int sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        // The track buffer is four times the platform minimum for this rate and
                        // mask; a minimum of 3528 bytes, for example, gives 14112.
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelModes, AudioFormat.ENCODING_PCM_16BIT, 4 * AudioTrack.getMinBufferSize(sampleRate, channelModes, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                        audioTrack.play();
                    }
                }
            }

            @Override
            public void onConnectCompleted(Exception e, AsyncHttpResponse session) {
                // Clears any earlier codec, thread, session and track first so only one pipeline
                // exists; on a failed connection the method returns with everything released.
                releaseResources();

                if (e != null)
                    return;
                // build the decoder format from the headers sent with the audio stream
                AllCastRouteProvider.this.session = session;
                Headers format = session.headers();
                String mimeString = format.get(MediaFormat.KEY_MIME);
                // Each of these headers must be present and numeric: Integer.valueOf and
                // Long.valueOf throw NumberFormatException on a missing or non-numeric value,
                // before any codec is created.
                int channelCount = Integer.valueOf(format.get(MediaFormat.KEY_CHANNEL_COUNT));
                int sampleRate = Integer.valueOf(format.get(MediaFormat.KEY_SAMPLE_RATE));
                int maxInputSize = Integer.valueOf(format.get(MediaFormat.KEY_MAX_INPUT_SIZE));
                long durationUs = Long.valueOf(format.get("durationUs"));
                String codecSpecificDataString = format.get("csd-0");
                // The codec-specific data must be standard Base64.
                ByteBuffer codecSpecificDataBb = ByteBuffer.wrap(Base64.decode(codecSpecificDataString, Base64.DEFAULT));

                MediaFormat mf = MediaFormat.createAudioFormat(mimeString, sampleRate, channelCount);
                mf.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
                mf.setLong("durationUs", durationUs);
                mf.setByteBuffer("csd-0", codecSpecificDataBb);
                try {
                    // createDecoderByType can throw IOException when no decoder handles the mime;
                    // the catch then discards further data and closes the session.
                    mediaCodec = MediaCodec.createDecoderByType(mimeString);
                    mediaCodec.configure(mf, null, null, 0);
                    mediaCodec.start();
                    // Input buffers and the decoder handler must exist before attachSink starts
                    // reading, since every posted sample uses both; the pump starts before that so
                    // output is drained as soon as input arrives.
                    inputBuffers = mediaCodec.getInputBuffers();
                    decoderThread = new HandlerThread("AllCastAudio");
                    decoderThread.start();
                    Handler handler = new Handler(decoderThread.getLooper());
                    new PumpThread().start();
                    
                    session.setEndCallback(new EndOfStreamCallback());
                    PushParser stream = new PushParser(session);
                    stream.setOrder(ByteOrder.LITTLE_ENDIAN);
                    attachSink(stream, handler);
                }
                catch (IOException ex) {
                    session.setDataCallback(new DataCallback.NullDataCallback());
                    session.close();
                }
            }
        }
        
        @Override
        @TargetApi(16)
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // Acts as a toggle: if any part of an audio pipeline exists the request tears it down;
            // otherwise it opens a GET to /audio. Either way the callback answers at once with the
            // current status, before the stream connects.
            if (session != null || mediaCodec != null || decoderThread != null || audioTrack != null) {
                releaseResources();
                callback.onResult(getStatusBundle());
                return;
            }

            // establish an audio session
            loader.execute(new AsyncHttpGet(apiUrl + "/audio"), new AudioDecoderCallback());
            callback.onResult(getStatusBundle());
        }
    }
    
    HeadphonesAction headphonesAction = new HeadphonesAction();
    
    /**
     * Shared audio pipeline state, written by the connect callback and cleared by
     * releaseResources; a non-null value in any of them makes the next headphones request switch
     * audio off.
     */
    AudioTrack audioTrack;
    MediaCodec mediaCodec;
    HandlerThread decoderThread;
    AsyncHttpResponse session;
    
    @TargetApi(16)
    public void releaseResources() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        if (session != null) {
            session.close();
            session = null;
        }
        if (decoderThread != null) {
            decoderThread.quit();
            decoderThread = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
    
    /**
     * When false, the default, request headers are sent to the receiver as JSON beside a rewritten
     * URL; when true, PlayAction passes them to resolveUrl instead.
     */
    boolean useHeaders;

    @Override
    protected void onMediaServerStarted() {
        super.onMediaServerStarted();
        
        // Server options and the disabled flag are applied only when the URL constructor ran; the
        // fixed 1920x1080 resolution applies only when an app endpoint exists, which that same
        // constructor sets.
        if (initialized) {
            mediaServer.applyOptions(AppSettings.getInstance(context).getServerOptions());
            mediaServer.setEnabled(false);
        }
        if (appUrl != null)
            mediaServer.setResolution(new Point(1920, 1080));
    }
}
