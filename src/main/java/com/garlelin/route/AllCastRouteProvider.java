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
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.b.a.ad;
import com.b.a.b.f;
import com.b.a.c.a_2;
import com.b.a.c.c_2;
import com.b.a.c.e_2;
import com.b.a.c.n;
import com.b.a.z;
import com.b.b.j;
import com.b.b.v;
import com.google.a.o;
import com.garlelin.cast.MediaServer;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.garlelin.util.AppSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AllCastRouteProvider extends ProxyRouteController {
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
        // Audio streaming to headphones uses MediaCodec, which needs API 16, so this action is
        // only registered from that level.
        if (Build.VERSION.SDK_INT >= 16)
            actionHandlers.put("com.example.cast.action.HEADPHONES", headphonesAction);
        
        loader = new a_2(asyncServer);
        
        startStatusPolling();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        j.a(context)
        .d(apiUrl + "/die")
        .b(new o())
        .a();
        releaseResources();
    }

    a_2 loader;
    public AllCastRouteProvider(Context context, String url) {
        this(context);
        
        Uri uri = Uri.parse(url);

        appUrl = uri.buildUpon().encodedAuthority(uri.getHost() + ":8008").path("/apps/" + context.getPackageName()).build().toString();
        apiUrl = uri.buildUpon().path("/api/v1").encodedAuthority(uri.getHost() + ":53515").build().toString();
        // Only this constructor sets the two URLs, so initialized is true only when appUrl and
        // apiUrl have both been built here. The one-argument constructor runs first and starts
        // status polling before either URL is set.
        initialized = true;
    }

    String appUrl;
    String apiUrl;
    boolean initialized;
    
    String subtitleMime = "application/x-subrip";
    
    class StartSessionAction implements ControlRequestHandler {
        class InstallCheckCallback implements f<v<String>> {
            final MediaRouter.ControlRequestCallback callback;
            InstallCheckCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void a(Exception e, v<String> result) {
                // A 404 arrives with no exception, so it is turned into one here. That way a
                // missing app shows the install toast and fails the request the same way a network
                // error does.
                if (result != null && result.d().b() == 404)
                    e = new Exception("404 not found");
                if (e != null) {
                    Toast.makeText(context, R.string.install_allcast_firetv, Toast.LENGTH_SHORT).show();
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        
        class LaunchCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            LaunchCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void a(Exception e, o result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_PLAYING);
                    callback.onResult(getStatusBundle());
                }
            }
        }
        
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // When appUrl is set, the start goes to the app URL and only checks for an install. It
            // does not mark playback as playing. Without appUrl, the launch endpoint is called and
            // success sets the state to playing.
            if (appUrl != null) {
                j.a(context)
                .d(appUrl)
                .c("freeProd")
                .b()
                .l()
                .a(new InstallCheckCallback(callback));
            }
            else
                j.a(context)
                .d(apiUrl + "/launch")
                .a()
                .a(new LaunchCallback(callback));
        }
    }
    StartSessionAction startSessionAction = new StartSessionAction();
    
    class StopAction implements ControlRequestHandler {
        class StopResultCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            StopResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void a(Exception e, o result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            j.a(context)
            .d(apiUrl + "/stop")
            .b(new o())
            .a()
            .a(new StopResultCallback(callback));
        }
    }
    StopAction stopAction = new StopAction();
    
    class CaptionAction implements ControlRequestHandler {
        class CaptionResultCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            
            CaptionResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void a(Exception e, o result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            j.a(context)
            .d(apiUrl + "/captions")
            .b(new o())
            .a()
            .a(new CaptionResultCallback(callback));
        }
    }
    CaptionAction captionAction = new CaptionAction();
    
    class SeekAction implements ControlRequestHandler {
        class SeekResultCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            
            SeekResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void a(Exception e, o result) {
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
            o json = new o();
            long position = intent.getLongExtra(MediaControlIntent.EXTRA_ITEM_POSITION, 0);
            json.a("position", position);
            
            j.a(context)
            .d(apiUrl + "/seek")
            .b(json)
            .a()
            .a(new SeekResultCallback(callback));
        }
    }
    SeekAction seekAction = new SeekAction();
    
    class PlayAction implements ControlRequestHandler {
        class PlayInstallCheckCallback implements f<v<String>> {
            final MediaRouter.ControlRequestCallback callback;
            PlayInstallCheckCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            @Override
            public void a(Exception e, v<String> result) {
                if (result != null && result.d().b() == 404)
                    e = new Exception("404 not found");
                if (e != null) {
                    Toast.makeText(context, R.string.install_allcast_firetv, Toast.LENGTH_SHORT).show();
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    callback.onResult(getStatusBundle());
                }
            }
        }

        class PlayLaunchCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            PlayLaunchCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }

            @Override
            public void a(Exception e, o result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                }
                else {
                    setPlaybackState2(MediaItemStatus.PLAYBACK_STATE_PLAYING);
                    callback.onResult(getStatusBundle());
                }
            }
        }

        @Override
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            o json = new o();
            Bundle headers = intent.getBundleExtra(MediaControlIntent.EXTRA_HTTP_HEADERS);
            String play;
            // Content URIs are always passed to resolveUrl. Other URIs go to resolveUrl only when
            // headers are present and useHeaders is set. When headers are present but useHeaders
            // is off, the headers are sent in the JSON body instead.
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
                play = rewriteLocalhost(intent.getData(), intent.getType());
                o headersJson = new o();
                for (String key: headers.keySet()) {
                    // Bundle.getString returns null for a value that is not a String, so such
                    // headers are sent with a null value.
                    headersJson.a(key, headers.getString(key));
                }
                json.a("headers", headersJson);
            }

            String mime = intent.getType();
            
            // The suffix check overrides the intent's type for HLS playlists. A URL with a query
            // or fragment after ".m3u8" does not match and keeps the original type.
            if (play.endsWith(".m3u8"))
                mime = MediaServer.m3u8Type.mimeType;

            json.a("url", play);
            json.a("mime", mime);
            json.a("upsell", intent.getBooleanExtra("upsell", false));

            Bundle metadata = intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
            if (metadata != null) {
                String srt = metadata.getString("subtitles");
                if (!TextUtils.isEmpty(srt)) {
                    // Only SubRip and WebVTT are handled. With any other subtitleMime, the
                    // subtitles are left out of the request.
                    if ("application/x-subrip".equals(subtitleMime)) {
                        ensureMediaServer();
                        json.a("subtitles", mediaServer.serveSrt(srt));
                    }
                    else if ("text/vtt".equals(subtitleMime)) {
                        ensureMediaServer();
                        json.a("subtitles", mediaServer.serveVtt(Uri.parse(srt).toString()));
                    }
                }
                
                String art = metadata.getString("android.media.metadata.ARTWORK_URI", null);
                if (!TextUtils.isEmpty(art) && isLocalUri(Uri.parse(art), "image/jpeg")) {
                    // local artwork has to be served by the media server
                    ensureMediaServer();
                    art = mediaServer.serveImage(art);
                }
                // Artwork is rewritten whether or not it was local. Local artwork is first
                // replaced by the URL the media server gives it.
                if (!TextUtils.isEmpty(art)) {
                    art = rewriteLocalhost(Uri.parse(art), null);
                    json.a("albumArt", art);
                }
                json.a("title", metadata.getString("android.media.metadata.TITLE", null));
                json.a("album", metadata.getString("android.media.metadata.ALBUM_TITLE", null));
            }

            // On the app URL path, the whole JSON goes as the body of the install check. The 404
            // handling above then applies to playback as well.
            if (appUrl != null) {
                j.a(context)
                .d(appUrl)
                .c(json.toString())
                .b()
                .l()
                .a(new PlayInstallCheckCallback(callback));
            }
            else {
                j.a(context)
                .d(apiUrl + "/play")
                .b(json)
                .a()
                .a(new PlayLaunchCallback(callback));
            }
        }
    }
    PlayAction playAction = new PlayAction();
    
    class ResumeAction implements ControlRequestHandler {
        class ResumeResultCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            ResumeResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void a(Exception e, o result) {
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
            j.a(context)
            .d(apiUrl + "/resume")
            .b(new o())
            .a()
            .a(new ResumeResultCallback(callback));
        }
    }
    ResumeAction resumeAction = new ResumeAction();
    
    class PauseAction implements ControlRequestHandler {
        class PauseResultCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            PauseResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void a(Exception e, o result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else {
                    // A successful pause reports a freshly built pending status instead of the
                    // stored status bundle.
                    callback.onResult(buildStatusBundle(MediaItemStatus.PLAYBACK_STATE_PENDING, true));
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent,
                MediaRouter.ControlRequestCallback callback) throws Exception {
            j.a(context)
            .d(apiUrl + "/pause")
            .b(new o())
            .a()
            .a(new PauseResultCallback(callback));
        }
    }
    PauseAction pauseAction = new PauseAction();
    
    class StatusAction implements ControlRequestHandler {
        class StatusResultCallback implements f<o> {
            final MediaRouter.ControlRequestCallback callback;
            StatusResultCallback(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }
            
            @Override
            public void a(Exception e, o result) {
                if (e != null) {
                    callback.onError(e.getMessage(), getStatusBundle());
                } else if (result == null || !result.a("stopped")) {
                    callback.onError("null result?", getStatusBundle());
                } else {
                    int state = MediaItemStatus.PLAYBACK_STATE_PLAYING;
                    // "stopped" wins over "paused". Playing is assumed only when neither is true.
                    if (result.b("stopped").f())
                        state = MediaItemStatus.PLAYBACK_STATE_FINISHED;
                    else if (result.b("paused").f())
                        state = MediaItemStatus.PLAYBACK_STATE_PAUSED;
                    setPlaybackState2(state);
                    MediaItemStatus.Builder builder = new MediaItemStatus.Builder(state);
                    builder.setContentPosition(result.b("position").d())
                    .setContentDuration(result.b("duration").d());
                    Bundle extras = new Bundle();
                    if (result.a("captions"))
                        extras.putBoolean("has_caption", result.b("captions").f());
                    // The audio-hook flag is only reported on API 16 and up, matching the levels
                    // where the headphones action is registered.
                    if (result.a("audio_hook") && Build.VERSION.SDK_INT >= 16)
                        extras.putBoolean("has_audio_hook", result.b("audio_hook").f());
                    builder.setExtras(extras);
                    Bundle bundle = new Bundle();
                    bundle.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, builder.build().asBundle());
                    callback.onResult(bundle);
                }
            }
        }
        @Override
        public void handleControlRequest(Intent intent,
                MediaRouter.ControlRequestCallback callback) throws Exception {
            j.a(context)
            .d(apiUrl + "/status")
            .b(new o())
            .a()
            .a(new StatusResultCallback(callback));
        }
    }
    StatusAction statusAction = new StatusAction();
    
    class HeadphonesAction implements ControlRequestHandler {
        class AudioDecoderCallback implements com.b.a.c.c.a_2 {
            byte[] pcmBuffer;
            ByteBuffer[] inputBuffers;
            boolean endOfStream;
            
            class SampleSink implements ad {
                final Handler handler;
                final z stream;
                SampleSink(Handler handler, z stream) {
                    this.handler = handler;
                    this.stream = stream;
                }
            }
            void attachSink(final z stream, final Handler handler) {
                stream.a().a(new SampleSink(handler, stream));
            }
            
            class EndOfStreamCallback implements com.b.a.a.a_2 {
                @Override
                public void a(Exception e) {
                    endOfStream = true;
                }
            }
            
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
            
            /**
             * This runs on its own thread and drains decoded PCM into the audio track. The track
             * is only created once the codec reports its output format.
             */
            void pumpOutput() {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
                while (!endOfStream) {
                    // A timeout of -1 blocks until the codec yields something. endOfStream is
                    // therefore only seen after the next dequeue returns.
                    int res = mediaCodec.dequeueOutputBuffer(bufferInfo, -1);
                    if (res >= 0) {
                        // The copy buffer only grows and is reused across frames. A 4096-byte
                        // frame after an 8192-byte one reuses the larger array.
                        if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size)
                            pcmBuffer = new byte[bufferInfo.size];
                        ByteBuffer buf = outputBuffers[res];
                        // Reads exactly size bytes starting at the frame's offset. The buffer is
                        // then cleared so the codec gets it back in its full state.
                        buf.position(bufferInfo.offset);
                        buf.limit(buf.capacity());
                        buf.get(pcmBuffer, 0, bufferInfo.size);
                        buf.clear();
                        
                        audioTrack.write(pcmBuffer, 0, bufferInfo.size);
                        mediaCodec.releaseOutputBuffer(res, false);
                    }
                    else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The cached output array goes stale after this signal, so it must be
                        // fetched again before indexing.
                        outputBuffers = mediaCodec.getOutputBuffers();
                    }
                    else if (res ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // the new output format is known, so the audio track can be created
                        MediaFormat mf = mediaCodec.getOutputFormat();
                        int channelModes;
                        if (mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1)
                            channelModes = AudioFormat.CHANNEL_OUT_MONO;
                        else
                            channelModes = AudioFormat.CHANNEL_OUT_STEREO;
                        int sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        // 16-bit PCM with a buffer four times the platform minimum. At 44100 Hz
                        // stereo, this is four times getMinBufferSize for those values.
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelModes, AudioFormat.ENCODING_PCM_16BIT, 4 * AudioTrack.getMinBufferSize(sampleRate, channelModes, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                        audioTrack.play();
                    }
                }
            }

            @Override
            public void a(Exception e, e_2 session) {
                // Any codec, thread, track or session from an earlier start is torn down before
                // the new session is used.
                releaseResources();

                if (e != null)
                    return;
                // build the decoder format from the headers sent with the audio stream
                AllCastRouteProvider.this.session = session;
                n format = session.f_();
                String mimeString = format.a(MediaFormat.KEY_MIME);
                // These values arrive as strings. Integer.valueOf and Long.valueOf throw on a
                // missing or non-numeric value, so the stream must supply every key read here.
                int channelCount = Integer.valueOf(format.a(MediaFormat.KEY_CHANNEL_COUNT));
                int sampleRate = Integer.valueOf(format.a(MediaFormat.KEY_SAMPLE_RATE));
                int maxInputSize = Integer.valueOf(format.a(MediaFormat.KEY_MAX_INPUT_SIZE));
                long durationUs = Long.valueOf(format.a("durationUs"));
                String codecSpecificDataString = format.a("csd-0");
                // Flags 0 is Base64.DEFAULT, so the codec-specific data must be standard Base64.
                ByteBuffer codecSpecificDataBb = ByteBuffer.wrap(Base64.decode(codecSpecificDataString, 0));

                MediaFormat mf = MediaFormat.createAudioFormat(mimeString, sampleRate, channelCount);
                mf.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
                mf.setLong("durationUs", durationUs);
                mf.setByteBuffer("csd-0", codecSpecificDataBb);
                try {
                    // The codec must be configured and started before the pump thread calls
                    // getOutputBuffers. The pump thread is started before the stream is attached,
                    // so decoded output can be drained as soon as input flows.
                    mediaCodec = MediaCodec.createDecoderByType(mimeString);
                    mediaCodec.configure(mf, null, null, 0);
                    mediaCodec.start();
                    inputBuffers = mediaCodec.getInputBuffers();
                    decoderThread = new HandlerThread("AllCastAudio");
                    decoderThread.start();
                    Handler handler = new Handler(decoderThread.getLooper());
                    new PumpThread().start();
                    
                    session.b(new EndOfStreamCallback());
                    z stream = new z(session);
                    stream.a(ByteOrder.LITTLE_ENDIAN);
                    attachSink(stream, handler);
                }
                catch (IOException ex) {
                    session.a(new com.b.a.a.d.a_2());
                    session.e();
                }
            }
        }
        
        @Override
        @TargetApi(16)
        public void handleControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) throws Exception {
            // This acts as a toggle: when any audio resource is still held, the request only tears
            // everything down and returns.
            if (session != null || mediaCodec != null || decoderThread != null || audioTrack != null) {
                releaseResources();
                return;
            }

            // establish an audio session
            loader.a(new c_2(apiUrl + "/audio"), new AudioDecoderCallback());
        }
    }
    
    HeadphonesAction headphonesAction = new HeadphonesAction();
    
    AudioTrack audioTrack;
    MediaCodec mediaCodec;
    HandlerThread decoderThread;
    e_2 session;
    
    @TargetApi(16)
    public void releaseResources() {
        // The codec is stopped before the session and thread go away. Each field is nulled after
        // release, so calling this again does nothing.
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        if (session != null) {
            session.e();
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
    
    boolean useHeaders;

    @Override
    protected void onMediaServerStarted() {
        super.onMediaServerStarted();
        
        // Server options are applied only when this provider was built from a URL.
        if (initialized) {
            mediaServer.applyOptions(AppSettings.getInstance(context).getServerOptions());
            mediaServer.setEnabled(false);
        }
        if (appUrl != null)
            mediaServer.setResolution(new Point(1920, 1080));
    }
}
