/*
 * Runs a small HTTP server on the device that hands out URLs for local files, images and
 * subtitles, and then answers the requests those URLs bring in. The constructor builds a
 * CastHttpServer, registers the fixed routes on a port the system picks, takes wake locks and
 * opens a cache for scaled images. Each serve method makes a random id, records a route or a
 * tokenFiles entry for it, and returns a URL made of the device IP, the port and that id. Requests
 * for images go through transcodeImage, which asks transcodeCache for a JPEG built by
 * TranscodeTask and sends it from TranscodeCallback. The static MediaType tables map extensions
 * and MIME types to the DLNA headers sent with each file; stop() closes the servers and releases
 * the locks.
 */
package com.garlelin.cast;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.cache.FileCache;
import com.garlelin.util.SubtitleConverter;
import com.garlelin.util.WakeLockManager;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.FutureRunnable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.HttpDate;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.async.util.HashList;
import com.koushikdutta.async.util.StreamUtility;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.MediaFile;
import com.samsung.mediashare.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class MediaServer {
  boolean enabled = true;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  abstract class BaseHandler implements HttpServerRequestCallback {
  }

  /**
   * Answers "/android_asset/<name>" by opening that name in the app's assets. Any exception,
   * including a missing asset, sends 500.
   */
  class AssetHandler extends BaseHandler {
    @Override
    public void onRequest(AsyncHttpServerRequest req,
        AsyncHttpServerResponse response) {
      try {
        AssetManager assets = context.getAssets();
        String assetName = req.getMatcher().group(1);
        InputStream is = assets.open(assetName);

        // An extension that is not in typesByExtension leaves t null, so the next call throws and
        // the catch sends 500.
        MediaType t = typeFromExtension(assetName);
        t.addHeaders(response);
        // A HEAD request gets only the headers, so the opened stream is closed here instead of
        // being handed to the response.
        if (req.getMethod().equals("HEAD")) {
          response.end();
          StreamUtility.closeQuietly(is);
        }
        else {
          // The asset stream is streamed out, with is.available() given as its length.
          response.sendStream(is, is.available());
        }
      }
      catch (Exception e) {
        response.code(500);
        response.end();
      }
    }
  }

  WakeLockManager wakeLockManager = new WakeLockManager();
  int bitrate = -1;

  public void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  /** Options from AppSettings.getServerOptions(); unset ones keep their values. */
  public void applyOptions(Bundle options) {
    setBitrate(options.getInt("bitrate", bitrate));
    setGifTranscode(options.getBoolean("gifTranscode", gifTranscode));
  }

  public enum TranscodeFormat {
    mp4, ts
  };

  private TranscodeFormat transcodeFormat = TranscodeFormat.ts;

  Point resolution;

  public void setResolution(Point resolution) {
    this.resolution = resolution;
  }

  /**
   * Handler for one serveImage URL. It keeps the source and target size so every request for that
   * URL runs the same transcode.
   */
  class ImageHandler implements HttpServerRequestCallback {
    final String path;
    final Headers headers;
    final int height, width;

    ImageHandler(String path, int width, int height, Headers headers) {
      this.path = path;
      this.width = width;
      this.height = height;
      this.headers = headers;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest req,
        AsyncHttpServerResponse response) {
      // The sizes go in as strings because transcodeImage also takes them straight from
      // FileHandler's regex groups. A width or height of 0 means the image is not resized.
      String sw = String.valueOf(width);
      String sh = String.valueOf(height);
      transcodeImage(path, req, response, sw, sh, headers);
    }
  }

  /**
   * Serves the files that serveFile handed out: "/<id>/airplay.<ext>" as they are, with the
   * headers of the extension's type, and "/<id>/WxH/airplay.jpg" as a scaled JPEG.
   */
  class FileHandler implements HttpServerRequestCallback {
    @Override
    public void onRequest(AsyncHttpServerRequest req,
        AsyncHttpServerResponse response) {
      Matcher matcher = req.getMatcher();
      // Group 1 is the id that serveFile stored in tokenFiles. An unknown id gets 404 before
      // anything else runs.
      File file = tokenFiles.get(matcher.group(1));
      if (file == null) {
        response.code(404);
        response.end();
        return;
      }
      // Only the "/<id>/WxH/airplay.jpg" route has three groups. For example
      // "/abc/1280x720/airplay.jpg" gives "abc", "1280" and "720", and the file is scaled instead
      // of sent as is.
      if (matcher.groupCount() == 3) {
        transcodeImage(Uri.fromFile(file).toString(), req, response, matcher.group(2), matcher.group(3), null);
        return;
      }
      typeFromExtension(req.getPath()).addHeaders(response);
      if (req.getMethod().equals("HEAD")) {
        // HEAD sends no body, so the length is set by hand from the file on disk.
        response.getHeaders().set("Content-Length", String.valueOf(file.length()));
        response.writeHead();
        response.end();
      }
      else {
        response.sendFile(file);
      }
    }
  }

  public String serveImage(String fileName) {
    return serveImage(fileName, 0, 0);
  }

  public String serveImage(String fileName, int maxWidth, int maxHeight) {
    return serveImage(fileName, maxWidth, maxHeight, null);
  }

  /**
   * Each call registers a new HEAD and GET route under a fresh UUID, so two calls for the same
   * file give two URLs. Zero sizes keep the image at its own size.
   */
  public String serveImage(String fileName, int maxWidth, int maxHeight,
      Headers headers) {
    String id = Uri.encode(UUID.randomUUID().toString());

    ImageHandler handler = new ImageHandler(fileName, maxWidth, maxHeight,
        headers);
    httpServer.addAction("HEAD", "/image/" + id + ".jpg", handler);
    httpServer.get("/image/" + id + ".jpg", handler);
    return String.format("http://%s:%s/image/%s.jpg",
        NetworkUtils.getIpAddressString(context), port, id);
  }

  class VttHandler implements HttpServerRequestCallback {
    final String source;

    VttHandler(String source) {
      this.source = source;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest req,
        AsyncHttpServerResponse response) {
      // The source is fetched again on every request and read as ISO-8859-1 text.
      Ion.with(context).load(source)
          .asString(Charsets.ISO_8859_1).setCallback(new VttCallback(response));
    }

    class VttCallback implements FutureCallback<String> {
      final AsyncHttpServerResponse response;

      VttCallback(AsyncHttpServerResponse response) {
        this.response = response;
      }

      @Override
      public void onCompleted(Exception e, String result) {
        if (e != null) {
          response.code(500);
          response.writeHead();
          response.end();
        }
        else {
          // The fetched text is taken as SRT and sent converted to WebVTT. A failed fetch goes the
          // other way and sends 500.
          String vtt = SubtitleConverter.convertSrtToVtt(result);
          response.send(vtt);
        }
      }
    };
  }

  /**
   * Registers only GET for the new ".vtt" route. Each call adds one more route.
   */
  public String serveVtt(String fileName) {
    String id = Uri.encode(UUID.randomUUID().toString());

    httpServer.get("/vtt/" + id
        + ".vtt", new VttHandler(fileName));
    return String.format("http://%s:%s/vtt/%s.vtt",
        NetworkUtils.getIpAddressString(context), port, id);
  }

  class SubtitleHandler implements HttpServerRequestCallback {
    final String subtitle;

    SubtitleHandler(String sub) {
      subtitle = sub;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest req,
        AsyncHttpServerResponse response) {
      // Same fetch as VttHandler, but the text is sent unchanged, so the route serves the SRT as
      // it was loaded.
      Ion.with(context).load(subtitle)
          .asString(Charsets.ISO_8859_1).setCallback(new SubtitleCallback(response));
    }

    class SubtitleCallback implements FutureCallback<String> {
      final AsyncHttpServerResponse response;

      SubtitleCallback(AsyncHttpServerResponse response) {
        this.response = response;
      }

      @Override
      public void onCompleted(Exception e, String result) {
        if (e != null) {
          response.code(500);
          response.writeHead();
          response.end();
        }
        else {
          response.send(result);
        }
      }
    };
  }

  public String serveSubrip(String fileName) {
    String id = Uri.encode(UUID.randomUUID().toString());

    httpServer.get("/subrip/" + id
        + ".srt", new SubtitleHandler(fileName));
    return String.format("http://%s:%s/subrip/%s.srt",
        NetworkUtils.getIpAddressString(context), port, id);
  }

  private String assetUrl(File file) {
    return String.format("http://%s:%s%s",
        NetworkUtils.getIpAddressString(context), port, file.getAbsolutePath());
  }
  
  boolean gifTranscode = true;

  public void setGifTranscode(boolean transcode) {
    gifTranscode = transcode;
  }

  /**
   * Only images can be transcoded. GIFs follow gifTranscode. Any other image is transcoded only
   * when a target resolution has been set.
   */
  public boolean needsTranscode(MediaType type) {
    if (type == null || !type.isImage())
      return false;
    if ("image/gif".equals(type.mimeType))
      return gifTranscode;
    else if (resolution != null)
      return true;
    return false;
  }

  /**
   * The MIME lookup comes before the extension lookup, and mp4Type is used when both fail. For
   * example "clip.mov" with "video/quicktime" misses the MIME table, hits "mov" by extension and
   * resolves to mp4Type.
   */
  public static MediaType resolveType(String fileName, String mimeType) {
    MediaType ret = null;

    if (mimeType != null) {
      ret = typesByMime.get(mimeType);
    }

    if (ret == null) {
      ret = typeFromExtension(fileName);
    }

    // unidentified? default to mp4.
    if (ret == null) {
      ret = mp4Type;
    }

    return ret;
  }

  /**
   * Supplies the extension for the adaptive and bitrate URLs; with m3u8Type they end in ".m3u8".
   */
  MediaType defaultType = m3u8Type;

  /**
   * Returns a URL for transport. Asset paths map directly to the asset route. Any other file is
   * stored under a new id and gets either an image-transcode URL or a URL whose last segment
   * depends on the type and bitrate.
   */
  public String serveFile(File transport, String mimeType) {
    String path;
    if (transport.getAbsolutePath().startsWith("/android_asset")) {
      path = assetUrl(transport);
    }
    else {
      if (mimeType == null) {
        mimeType = mimeTypeOf(transport.getAbsolutePath());
      }

      // A new id on every call means the same file served twice gets two tokenFiles entries.
      String id = Uri.encode(UUID.randomUUID().toString());
      // FileHandler finds the file by the id in the URL.
      tokenFiles.put(id, transport);

      MediaType t = resolveType(transport.getAbsolutePath(), mimeType);

      if (needsTranscode(t)) {
        Point size;
        if (resolution != null) {
          size = resolution;
        }
        else {
          // When no resolution is set, needsTranscode is only true for a GIF, which then gets a
          // 1920x1080 URL, such as "/<id>/1920x1080/airplay.jpg".
          size = new Point(1920, 1080);
        }
        path = String.format("http://%s:%s/%s/%sx%s/airplay.jpg",
            NetworkUtils.getIpAddressString(context), port, id, size.x, size.y);
      }
      else {
        String postfix;

        // The plain "airplay.<ext>" name is used for non-video types, for a negative bitrate, and
        // for API levels below 18. For video on API 18 or higher, bitrate 0 gives "adaptive.m3u8",
        // and for example 1500000 gives "bitrate-1500000-bps.m3u8".
        if (!t.isVideo() || bitrate < 0 || Build.VERSION.SDK_INT < 18) {
          postfix = "airplay." + t.extension;
        }
        else if (bitrate == 0) {
          postfix = "adaptive." + defaultType.extension;
        }
        else {
          postfix = "bitrate-" + bitrate + "-bps." + defaultType.extension;
        }

        path = String.format("http://%s:%s/%s/" + postfix,
            NetworkUtils.getIpAddressString(context), port, id);
      }
    }
    return path;
  }

  private void transcodeImage(final String path, AsyncHttpServerRequest req,
      AsyncHttpServerResponse response, final String sw, final String sh,
      final Headers headers) {
    // The cache key is built from the source and both sizes, so one source at two sizes gives two
    // cache entries.
    final String key = transcodeCache.keyFor(path, sw, sh);
    final File file = transcodeCache.fileFor(key);
    transcodeCache.load(key, new TranscodeTask(file,
        sw, sh, path, headers)).setCallback(new TranscodeCallback(file, response));
  }

  class TranscodeTask implements FutureRunnable {
    final File file;
    final String sw;
    final String sh;
    final String path;
    final Headers headers;

    TranscodeTask(File file, String sw, String sh, String path,
        Headers headers) {
      this.file = file;
      this.sw = sw;
      this.sh = sh;
      this.path = path;
      this.headers = headers;
    }

    @Override
    public Object run() throws Exception {
      return transcode();
    }

    public File transcode() throws Exception {
      // The target is removed first so a previous output for this key never gets mixed with the
      // new write.
      file.delete();
      int width = Integer.valueOf(sw);
      int height = Integer.valueOf(sh);

      // A zero width or height skips scaling. A source that exists as a local file path is
      // returned as it is, without being re-encoded.
      if (width == 0 || height == 0) {
        File ret = new File(path);
        if (ret.exists())
          return ret;

        // Other zero-size sources are downloaded at full size (smartSize off), with the caller's
        // headers if any, and written out as a JPEG at quality 100.
        Bitmap bmp = Ion
            .with(context).load(path).addHeaders(headers != null ? headers.getMultiMap() : null).withBitmap()
            .smartSize(false).asBitmap().get();

        FileOutputStream fos = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
      }
      else {
        // Scales the image to fit inside sw by sh without cropping. Integer.valueOf throws on
        // digits too large for an int, which fails the task.
        Bitmap bmp = Ion
            .with(context).load(path).addHeaders(headers != null ? headers.getMultiMap() : null).withBitmap()
            .resize(Integer.valueOf(sw), Integer.valueOf(sh)).centerInside().asBitmap().get();

        FileOutputStream fos = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
      }

      return file;
    }
  }

  class TranscodeCallback implements FutureCallback<File> {
    final AsyncHttpServerResponse response;
    final File file;

    TranscodeCallback(File file, AsyncHttpServerResponse response) {
      this.file = file;
      this.response = response;
    }

    @Override
    public void onCompleted(Exception e, File file) {
      if (e != null) {
        e.printStackTrace();
        // On failure the cache target is deleted so a half-written JPEG stays off the disk.
        this.file.delete();
        response.code(500);
        response.end();
        return;
      }
      jpegType.addHeaders(response);
      response.sendFile(file);
      Log.i(TAG, response.toString());
    };

  }

  /**
   * Describes one servable format. addHeaders writes the DLNA feature string, the transfer mode
   * and the MIME type into a response, and onAttach lets a type hook into the server when routes
   * are registered.
   */
  public static class MediaType {
    public final String extension;
    public final String mimeType;
    public final String dlnaFeatures;
    public final String transferMode;
    public final String upnpClass;

    public MediaType(String extension, String mimeType, String dlnaFeatures,
        String transferMode, String upnpClass) {
      this.extension = extension;
      this.mimeType = mimeType;
      this.dlnaFeatures = dlnaFeatures;
      this.transferMode = transferMode;
      this.upnpClass = upnpClass;
    }

    public boolean isVideo() {
      return mimeType.startsWith("video/");
    }

    public final boolean isImage() {
      return mimeType.startsWith("image/");
    }

    public final boolean isAudio() {
      return mimeType.startsWith("audio/");
    }

    public void addHeaders(Headers headers) {
      headers.set("contentFeatures.dlna.org", dlnaFeatures);
      headers.set("TransferMode.DLNA.ORG", transferMode);
      headers.set("DAAP-Server", "iTunes/11.0.5 (OS X)");
      // Date is stamped at send time, unlike the fixed Last-Modified value on the next line.
      headers.set("Date", HttpDate.format(new Date()));
      headers.set("Last-Modified", "2013-08-18T20:16:55Z");
      headers.set("Content-Type", mimeType);
    }

    public void addHeaders(AsyncHttpServerResponse response) {
      addHeaders(response.getHeaders());
    }

    public void onAttach(MediaServer server) {

    }
  }

  public static MediaType mp3Type = new MediaType("mp3", "audio/mpeg",
      "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000",
      "Streaming", "object.item.audioItem");

  public static MediaType m4aType = new MediaType("m4a", "audio/mp4",
      "DLNA.ORG_PN=MP4;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000",
      "Streaming", "object.item.audioItem");

  public static MediaType mp4Type = new MediaType(
      "mp4",
      "video/mp4",
      "DLNA.ORG_PN=AVC_MP4_BL_L3L_SD_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000",
      "Streaming", "object.item.videoItem");

  public static MediaType aviType = new MediaType(
      "avi",
      "video/x-msvideo",
      "DLNA.ORG_PN=AVC_MP4_BL_L3L_SD_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000",
      "Streaming", "object.item.videoItem");

  public static MediaType mkvType = new MediaType(
      "mkv",
      "video/x-matroska",
      "DLNA.ORG_PN=AVC_MKV_MP_HD_AC3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000",
      "Streaming", "object.item.videoItem");

  public static MediaType pngType = new MediaType("png", "image/png",
      "DLNA.ORG_PN=PNG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000",
      "Interactive", "object.item.imageItem");

  /**
   * HLS playlists also get the cross-origin header, but only through the response overload of
   * addHeaders.
   */
  static class HlsMediaType extends MediaType {
    HlsMediaType(String extension, String mimeType, String dlnaFeatures,
        String transferMode, String upnpClass) {
      super(extension, mimeType, dlnaFeatures, transferMode, upnpClass);
    }

    @Override
    public void addHeaders(AsyncHttpServerResponse response) {
      super.addHeaders(response);
      response.getHeaders().set("Access-Control-Allow-Origin", "*");
    }

    @Override
    public void onAttach(MediaServer server) {
      super.onAttach(server);
    }
  };

  public static MediaType m3u8Type = new HlsMediaType(
      "m3u8",
      "application/x-mpegurl",
      "DLNA.ORG_PN=AVC_MP4_BL_L3L_SD_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000",
      "Streaming", "object.item.videoItem");
  
  static class DashMediaType extends MediaType {
    DashMediaType(String extension, String mimeType, String dlnaFeatures,
                String transferMode, String upnpClass) {
      super(extension, mimeType, dlnaFeatures, transferMode, upnpClass);
    }

    @Override
    public void onAttach(MediaServer server) {
    }
  };

  public static MediaType dashType = new DashMediaType(
      "mpd",
      "application/dash+xml",
      "DLNA.ORG_PN=AVC_MP4_BL_L3L_SD_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000",
      "Streaming", "object.item.videoItem");

  static class ImageMediaType extends MediaType {
    ImageMediaType(String extension, String mimeType, String dlnaFeatures,
        String transferMode, String upnpClass) {
      super(extension, mimeType, dlnaFeatures, transferMode, upnpClass);
    }

    @Override
    public void onAttach(MediaServer server) {
    }
  }

  public static MediaType jpegType = new ImageMediaType("jpg", "image/jpeg",
      "DLNA.ORG_PN=JPEG_MED;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000",
      "Interactive", "object.item.imageItem");

  /**
   * Never assigned in this class, so it stays null and is skipped wherever allTypes is walked.
   */
  public static MediaType placeholderType;

  /**
   * Static fields are set in the order they appear, so this array takes the types declared above
   * it, and typesByExtension and typesByMime are filled from it afterwards.
   */
  public static final MediaType[] allTypes = {
      aviType, mp3Type, m4aType, mp4Type, m3u8Type, dashType, mkvType, jpegType,
      pngType, placeholderType };

  static Hashtable<String, MediaType> typesByExtension;
  static Hashtable<String, MediaType> typesByMime;

  static {
    typesByExtension = new Hashtable<String, MediaType>();
    typesByMime = new Hashtable<String, MediaType>();

    // Hashtable.put throws on a null key or value, so a null entry must be skipped. On a duplicate
    // key the later entry wins.
    for (MediaType t : allTypes) {
      // placeholderType may be unset
      if (t == null)
        continue;
      typesByExtension.put(t.extension, t);
      typesByMime.put(t.mimeType, t);
    }

    // fake types
    typesByExtension.put("jpeg", jpegType);
    typesByMime.put("image/jpg", jpegType);
    typesByMime.put("video/mpeg4", mp4Type);
    // 3GP and MOV files are looked up as mp4Type and served with the MP4 DLNA headers.
    typesByExtension.put("3gp", mp4Type);
    typesByExtension.put("mov", mp4Type);
  }

  // bitrates in bits per second
  public static final int[] BITRATES = { 500000, 600000, 750000, 1000000,
      1500000, 2000000, 4000000 };

  AsyncHttpServer httpServer;

  int port;
  Context context;
  AsyncServer asyncServer = new AsyncServer();
  AsyncHttpClient httpClient = new AsyncHttpClient(asyncServer);
  HashList<Object> items = new HashList<Object>();

  /**
   * Must run after httpServer and context are set, which is why the constructor assigns both
   * first. Every non-null type is attached first, then the routes are added.
   */
  private void registerRoutes() {
    for (MediaType t : allTypes) {
      if (t == null)
        continue;
      t.onAttach(this);
    }

    httpServer.directory(context, "/static/.*?", "static/");
    // Port 0 lets the operating system pick a free port, which is kept in port for every URL built
    // later.
    port = httpServer.listen(asyncServer, 0).getLocalPort();
    AssetHandler assetHandler = new AssetHandler();
    httpServer.addAction("HEAD", "/android_asset/(.*?)", assetHandler);
    httpServer.get("/android_asset/(.*?)", assetHandler);
    FileHandler fileHandler = new FileHandler();
    for (String method : new String[] { "GET", "HEAD" }) {
      // Both FileHandler routes are registered for GET and for HEAD. The first captures only the
      // id, and the second also captures the width and height.
      httpServer.addAction(method, "/([^/]+)/airplay\\.\\w+", fileHandler);
      httpServer.addAction(method, "/([^/]+)/(\\d+)x(\\d+)/airplay\\.jpg", fileHandler);
    }
  }

  /**
   * A null or empty name, or one the MediaFile lookup cannot place, falls back to
   * "application/binary".
   */
  public static String mimeTypeOf(String fileName) {
    String type = null;

    if (!TextUtils.isEmpty(fileName)) {
      type = MediaFile.getMimeTypeForFile(fileName);
    }

    if (type == null)
      type = "application/binary";

    return type;
  }

  /**
   * The lookup uses only the text after the last dot and is case-sensitive. "a.JPG" and a name
   * with no dot both return null.
   */
  public static MediaType typeFromExtension(String fileName) {
    MediaType ret = null;
    if (fileName != null) {
      int lastDot = fileName.lastIndexOf('.');
      if (lastDot >= 0) {
        ret = typesByExtension.get(fileName.substring(lastDot + 1));
      }
    }
    return ret;
  }

  public static boolean isImageMime(String mimeType) {
    return mimeType != null && mimeType.startsWith("image/");
  }

  public static boolean isAudioMime(String mimeType) {
    return mimeType != null && mimeType.startsWith("audio/");
  }

  /**
   * Logs every request and sets a cross-origin header on every response before the routes run.
   */
  class CastHttpServer extends AsyncHttpServer {
    @Override
    protected boolean onRequest(AsyncHttpServerRequest request,
        AsyncHttpServerResponse response) {
      Log.i(TAG, request.toString());
      response.getHeaders().set("Access-Control-Allow-Origin", "*");
      return super.onRequest(request, response);
    }
  }
  
  static final String TAG = "CastMediaServer";

  FileCache transcodeCache;
  /**
   * Maps each URL id from serveFile to its file. FileHandler reads it, and an id missing from it
   * gets 404.
   */
  Hashtable<String, File> tokenFiles = new Hashtable<String, File>();

  public MediaServer(Context context) {
    this.httpServer = new CastHttpServer();
    this.context = context;
    registerRoutes();
    wakeLockManager.acquireLocks(context);

    // The cast is applied to the seconds value before the division, so the second argument works
    // out to 300 / 8 = 37.
    transcodeCache = new FileCache(new File(context.getCacheDir(), "transcode")
        .toString(), (int) TimeUnit.MINUTES.toSeconds(5) / 8);
  }

  /**
   * The HTTP server is stopped first, then the AsyncServer it listens on, and the wake locks from
   * the constructor are released last.
   */
  public void stop() {
    httpServer.stop();
    asyncServer.stop();
    wakeLockManager.releaseLocks();
  }

}
