package com.garlelin.cast;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.c.n;
import com.b.a.c.o;
import com.garlelin.cache.FileCache;
import com.garlelin.util.SubtitleConverter;
import com.garlelin.util.WakeLockManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MediaServer {
  boolean enabled = true;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  abstract class BaseHandler implements com.b.a.c.e.g {
  }

  class AssetHandler extends BaseHandler {
    @Override
    public void a(com.b.a.c.e.b_2 req,
        com.b.a.c.e.d response) {
      try {
        AssetManager assets = context.getAssets();
        String assetName = req.c().group(1);
        InputStream is = assets.open(assetName);

        // A null type for an unregistered extension makes the next call throw. The catch then
        // turns it into a 500.
        MediaType t = typeFromExtension(assetName);
        t.addHeaders(response);
        // HEAD sends headers only, so the stream is closed here because no body will read it.
        if (req.d().equals("HEAD")) {
          response.a();
          com.b.a.f.g.a(new Closeable[] { is });
        }
        else {
          // The body length is whatever available() reports for the asset stream.
          response.a(is, is.available());
        }
      }
      catch (Exception e) {
        response.a(500);
        response.a();
      }
    }
  }

  WakeLockManager wakeLockManager = new WakeLockManager();
  int bitrate = -1;

  public void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  public enum TranscodeFormat {
    mp4, ts
  };

  private TranscodeFormat transcodeFormat = TranscodeFormat.ts;

  Point resolution;

  public void setResolution(Point resolution) {
    this.resolution = resolution;
  }

  class ImageHandler implements com.b.a.c.e.g {
    final String path;
    final n headers;
    final int height, width;

    ImageHandler(String path, int width, int height, n headers) {
      this.path = path;
      this.width = width;
      this.height = height;
      this.headers = headers;
    }

    @Override
    public void a(com.b.a.c.e.b_2 req,
        com.b.a.c.e.d response) {
      String sw = String.valueOf(width);
      String sh = String.valueOf(height);
      transcodeImage(path, req, response, sw, sh, headers);
    }
  }

  public String serveImage(String fileName) {
    // Zero width and height request the image at its original size.
    return serveImage(fileName, 0, 0);
  }

  public String serveImage(String fileName, int maxWidth, int maxHeight) {
    return serveImage(fileName, maxWidth, maxHeight, null);
  }

  public String serveImage(String fileName, int maxWidth, int maxHeight,
      n headers) {
    // UUID text is hex digits and hyphens, so Uri.encode returns it unchanged.
    String id = Uri.encode(UUID.randomUUID().toString());

    ImageHandler handler = new ImageHandler(fileName, maxWidth, maxHeight,
        headers);
    // HEAD and GET both route to the same handler for this id.
    httpServer.a("HEAD", "/image/" + id + ".jpg", handler);
    httpServer.a("/image/" + id + ".jpg", handler);
    return String.format("http://%s:%s/image/%s.jpg",
        NetworkUtils.getHostAddress(context), port, id);
  }

  class VttHandler implements com.b.a.c.e.g {
    final String source;

    VttHandler(String source) {
      this.source = source;
    }

    @Override
    public void a(com.b.a.c.e.b_2 req,
        com.b.a.c.e.d response) {
      ((com.b.b.b.d.a_2.a_3) com.b.b.j.a(context).d(source))
          .a(com.b.a.f.b_2.c).a(new VttCallback(response));
    }

    class VttCallback implements com.b.a.b.f<String> {
      final com.b.a.c.e.d response;

      VttCallback(com.b.a.c.e.d response) {
        this.response = response;
      }

      @Override
      public void a(Exception e, String result) {
        if (e != null) {
          response.a(500);
          response.d();
          response.a();
        }
        else {
          // The fetched body is treated as SRT and converted before sending. SubtitleHandler sends
          // its body unconverted.
          String vtt = SubtitleConverter.convertSrtToVtt(result);
          response.a(vtt);
        }
      }
    };
  }

  public String serveVtt(String fileName) {
    String id = Uri.encode(UUID.randomUUID().toString());

    httpServer.a("/vtt/" + id
        + ".vtt", new VttHandler(fileName));
    return String.format("http://%s:%s/vtt/%s.vtt",
        NetworkUtils.getHostAddress(context), port, id);
  }

  class SubtitleHandler implements com.b.a.c.e.g {
    final String subtitle;

    SubtitleHandler(String sub) {
      subtitle = sub;
    }

    @Override
    public void a(com.b.a.c.e.b_2 req,
        com.b.a.c.e.d response) {
      ((com.b.b.b.d.a_2.a_3) com.b.b.j.a(context).d(subtitle))
          .a(com.b.a.f.b_2.c).a(new SubtitleCallback(response));
    }

    class SubtitleCallback implements com.b.a.b.f<String> {
      final com.b.a.c.e.d response;

      SubtitleCallback(com.b.a.c.e.d response) {
        this.response = response;
      }

      @Override
      public void a(Exception e, String result) {
        if (e != null) {
          response.a(500);
          response.d();
          response.a();
        }
        else {
          response.a(result);
        }
      }
    };
  }

  public String serveSubrip(String fileName) {
    String id = Uri.encode(UUID.randomUUID().toString());

    httpServer.a("/subrip/" + id
        + ".srt", new SubtitleHandler(fileName));
    return String.format("http://%s:%s/subrip/%s.srt",
        NetworkUtils.getHostAddress(context), port, id);
  }

  /**
   * The absolute path goes straight into the URL, e.g. "/android_asset/x.png", which matches the
   * /android_asset route.
   */
  private String assetUrl(File file) {
    return String.format("http://%s:%s%s",
        NetworkUtils.getHostAddress(context), port, file.getAbsolutePath());
  }
  
  boolean gifTranscode = true;

  public void setGifTranscode(boolean transcode) {
    gifTranscode = transcode;
  }

  public boolean needsTranscode(MediaType type) {
    if (type == null || !type.isImage())
      return false;
    // GIFs follow only gifTranscode and ignore resolution. Every other image needs transcoding
    // exactly when a resolution is set.
    if ("image/gif".equals(type.mimeType))
      return !gifTranscode;
    else if (resolution != null)
      return true;
    return false;
  }

  public static MediaType resolveType(String fileName, String mimeType) {
    MediaType ret = null;

    if (mimeType != null) {
      // Hashtable.get throws on a null key, so the lookup is guarded by the null check.
      ret = typesByMime.get(mimeType);
    }

    // Lookup order is MIME type, then extension, then mp4. "application/binary" from mimeTypeOf
    // matches no entry, so the extension decides.
    if (ret == null) {
      ret = typeFromExtension(fileName);
    }

    // unidentified? default to mp4.
    if (ret == null) {
      ret = mp4Type;
    }

    return ret;
  }

  MediaType defaultType = m3u8Type;

  public String serveFile(File transport, String mimeType) {
    String path;
    // Asset paths skip type resolution and token storage entirely.
    if (transport.getAbsolutePath().startsWith("/android_asset")) {
      path = assetUrl(transport);
    }
    else {
      if (mimeType == null) {
        mimeType = mimeTypeOf(transport.getAbsolutePath());
      }

      String id = Uri.encode(UUID.randomUUID().toString());
      // This key is a fresh UUID, separate from id above, so the file is stored under a token that
      // does not appear in the returned URL.
      tokenFiles.put(Uri.encode(UUID.randomUUID().toString()), transport);

      MediaType t = resolveType(transport.getAbsolutePath(), mimeType);

      // A GIF can need transcoding with no resolution set, so the 1920x1080 fallback below still
      // matters. The URL then ends "<id>/1920x1080/airplay.jpg".
      if (needsTranscode(t)) {
        Point size;
        if (resolution != null) {
          size = resolution;
        }
        else {
          size = new Point(1920, 1080);
        }
        path = String.format("http://%s:%s/%s/%sx%s/airplay.jpg",
            NetworkUtils.getHostAddress(context), port, id, size.x, size.y);
      }
      else {
        String postfix;

        // Non-video types, a negative bitrate and SDK levels below 18 all get the file's own
        // extension, e.g. "<id>/airplay.mp4". m3u8 and mpd types are "application/", so they are
        // never isVideo() and always take this branch.
        if (!t.isVideo() || bitrate < 0 || Build.VERSION.SDK_INT < 18) {
          postfix = "airplay." + t.extension;
        }
        else if (bitrate == 0) {
          postfix = "adaptive." + defaultType.extension;
        }
        else {
          postfix = "bitrate-" + bitrate + "-bps." + defaultType.extension;
        }

        String url = String.format("http://%s:%s/%s/" + postfix,
            NetworkUtils.getHostAddress(context), port, id);

        path = url;
      }
    }
    return path;
  }

  private void transcodeImage(final String path, com.b.a.c.e.b_2 req,
      com.b.a.c.e.d response, final String sw, final String sh,
      final n headers) {
    // The key includes width and height, so each size of the same image is cached separately.
    final String key = transcodeCache.keyFor(path, sw, sh);
    final File file = transcodeCache.fileFor(key);
    transcodeCache.load(key, new TranscodeTask(file,
        sw, sh, path, headers)).c(new TranscodeCallback(file, response));
  }

  class TranscodeTask implements com.b.a.b.g {
    final File file;
    final String sw;
    final String sh;
    final String path;
    final n headers;

    TranscodeTask(File file, String sw, String sh, String path,
        n headers) {
      this.file = file;
      this.sw = sw;
      this.sh = sh;
      this.path = path;
      this.headers = headers;
    }

    @Override
    public Object a() throws Exception {
      return transcode();
    }

    public File transcode() throws Exception {
      // Clears the cache target before writing, so an old JPEG is never served in place of the new
      // one.
      file.delete();
      int width = Integer.valueOf(sw);
      int height = Integer.valueOf(sh);

      // Zero in either dimension means full size. An existing local path is returned as-is, and
      // anything else is fetched and re-encoded.
      if (width == 0 || height == 0) {
        File ret = new File(path);
        if (ret.exists())
          return ret;

        Bitmap bmp = (Bitmap) ((com.b.b.b.d.a_2.b_2) ((com.b.b.b.d.a_2.a_3) ((com.b.b.b.d.a_2.a_3) com.b.b.j
            .a(context).d(path)).d(headers != null ? headers.a() : null)).f()
            .b(false)).c().get();

        FileOutputStream fos = new FileOutputStream(file);
        // Both branches write JPEG at quality 100, which matches the jpegType headers sent in
        // TranscodeCallback.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
      }
      else {
        Bitmap bmp = (Bitmap) ((com.b.b.b.d.a_2.b_2) ((com.b.b.b.d.a_2.b_2) ((com.b.b.b.d.a_2.a_3) ((com.b.b.b.d.a_2.a_3) com.b.b.j
            .a(context).d(path)).d(headers != null ? headers.a() : null)).f()
            .c(Integer.valueOf(sw), Integer.valueOf(sh))).f()).c().get();

        FileOutputStream fos = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
      }

      return file;
    }
  }

  class TranscodeCallback implements com.b.a.b.f<File> {
    final com.b.a.c.e.d response;
    final File file;

    TranscodeCallback(File file, com.b.a.c.e.d response) {
      this.file = file;
      this.response = response;
    }

    @Override
    public void a(Exception e, File file) {
      if (e != null) {
        e.printStackTrace();
        // Removes the target, which may hold a partly written JPEG.
        this.file.delete();
        response.a(500);
        response.a();
        return;
      }
      jpegType.addHeaders(response);
      response.a(file);
      Log.i(TAG, response.toString());
    };

  }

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

    public void addHeaders(n headers) {
      headers.a("contentFeatures.dlna.org", dlnaFeatures);
      headers.a("TransferMode.DLNA.ORG", transferMode);
      headers.a("DAAP-Server", "iTunes/11.0.5 (OS X)");
      headers.a("Date", o.a(new Date()));
      headers.a("Last-Modified", "2013-08-18T20:16:55Z");
      headers.a("Content-Type", mimeType);
    }

    public void addHeaders(com.b.a.c.e.d response) {
      addHeaders(response.c());
    }

    public void onAttach(MediaServer server) {

    }
  }

  public static MediaType mp3Type = new MediaType("mp3", "audio/mpeg",
      "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000",
      "Streaming", "object.item.audioItem");

  public static MediaType m4aType = new MediaType("m4a", "audio/mpeg",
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

  static class HlsMediaType extends MediaType {
    HlsMediaType(String extension, String mimeType, String dlnaFeatures,
        String transferMode, String upnpClass) {
      super(extension, mimeType, dlnaFeatures, transferMode, upnpClass);
    }

    @Override
    public void addHeaders(com.b.a.c.e.d response) {
      super.addHeaders(response);
      response.c().a("Access-Control-Allow-Origin", "*");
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

  public static MediaType placeholderType;

  /**
   * placeholderType is read once, when this array is built. Assigning it later adds it neither
   * here nor to the lookup tables.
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
    // key the later entry wins, so "audio/mpeg" resolves to m4aType, not mp3Type.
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
    typesByExtension.put("3gp", mp4Type);
    typesByExtension.put("mov", mp4Type);
  }

  // bitrates in bits per second
  public static final int[] BITRATES = { 500000, 600000, 750000, 1000000,
      1500000, 2000000, 4000000 };

  com.b.a.c.e.a_2 httpServer;

  int port;
  Context context;
  com.b.a.h asyncServer = new com.b.a.h();
  com.b.a.c.a_2 httpClient = new com.b.a.c.a_2(asyncServer);
  com.b.a.f.e<Object> items = new com.b.a.f.e<Object>();

  private void registerRoutes() {
    for (MediaType t : allTypes) {
      if (t == null)
        continue;
      // Types are attached before the server starts listening.
      t.onAttach(this);
    }

    httpServer.a(context, "/static/.*?", "static/");
    // Every URL built by the serve methods uses this stored port.
    port = httpServer.a(asyncServer, 0).a();
    AssetHandler assetHandler = new AssetHandler();
    httpServer.a("HEAD", "/android_asset/(.*?)", assetHandler);
    httpServer.a("/android_asset/(.*?)", assetHandler);
  }

  public static String mimeTypeOf(String fileName) {
    String type = null;

    if (!TextUtils.isEmpty(fileName)) {
      type = com.b.b.h.g.b(fileName);
    }

    if (type == null)
      type = "application/binary";

    return type;
  }

  public static MediaType typeFromExtension(String fileName) {
    MediaType ret = null;
    if (fileName != null) {
      // Only the text after the last dot counts, and the match is case-sensitive. "a.tar.mov"
      // gives mp4Type; "a.MOV" and a name with no dot give null.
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

  class CastHttpServer extends com.b.a.c.e.a_2 {
    @Override
    protected boolean a(com.b.a.c.e.b_2 request,
        com.b.a.c.e.d response) {
      Log.i(TAG, request.toString());
      // Applied to every request before routing, in addition to the header HlsMediaType adds.
      response.c().a("Access-Control-Allow-Origin", "*");
      return super.a(request, response);
    }
  }
  
  static final String TAG = "CastMediaServer";

  FileCache transcodeCache;
  Hashtable<String, File> tokenFiles = new Hashtable<String, File>();

  public MediaServer(Context context) {
    // httpServer and context must both be set before registerRoutes, which uses them.
    this.httpServer = new CastHttpServer();
    this.context = context;
    registerRoutes();
    wakeLockManager.acquireLocks(context);

    // The cast applies to the seconds value, so the argument is 300 / 8 = 37 by integer division.
    transcodeCache = new FileCache(new File(context.getCacheDir(), "transcode")
        .toString(), (int) TimeUnit.MINUTES.toSeconds(5) / 8);
  }

  /**
   * Shuts down in the reverse order of construction, releasing the wake locks last.
   */
  public void stop() {
    httpServer.a();
    asyncServer.b();
    wakeLockManager.releaseLocks();
  }

}
