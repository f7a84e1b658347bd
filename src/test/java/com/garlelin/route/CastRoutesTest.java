package com.garlelin.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteDiscoveryRequest;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProvider.RouteController;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

import com.garlelin.cast.MediaServer;

import castreceivers.CastReceivers;
import castreceivers.Receiver;

/** J16: the stand-in receivers found by SSDP as routes, and media played on them through the route controllers. */
@RunWith(RobolectricTestRunner.class)
public class CastRoutesTest {
    static CastReceivers receivers;

    final Context context = RuntimeEnvironment.getApplication();
    File clip;

    @BeforeClass
    public static void startReceivers() throws Exception {
        // The property and the CastReceivers constructor must name the same host and port, 11900,
        // so the app's SSDP search reaches these receivers.
        System.setProperty("ssdp.address", "127.0.0.1:11900");
        receivers = new CastReceivers("127.0.0.1", 11900);
    }

    @AfterClass
    public static void stopReceivers() {
        receivers.stop();
    }

    /** The gallery as a content provider: content://gallery/<name> opens the app's file of that name. */
    public static class Gallery extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining provider methods return null or 0; the tests here only open files.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void wifiOnThisMachine() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        // Rewritten before every test as 12345 zero bytes; play tests wait until a receiver's
        // fetchedBytes equals clip.length().
        clip = write("clip.mp4", new byte[12345]);
    }

    /**
     * Writes into the app's filesDir, replacing any earlier file of that name, so the Gallery
     * provider can open it by name.
     */
    File write(String name, byte[] content) throws Exception {
        File file = new File(context.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /**
     * Polls every 10 ms for up to 15000 ms and idles the main looper on each pass, so callbacks
     * the code posts to the main thread still run; the condition is checked before the deadline,
     * so one already true never fails, and exceptions from it pass straight through.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Discovery as MediaRouter asks for it: a remote-playback request, then the published routes. */
    MediaRouteProvider discover() throws Exception {
        // setupService creates the service; the running-service entry below is added before
        // onBind.
        UpnpRouteProviderService service = Robolectric.setupService(UpnpRouteProviderService.class);
        // as on a device, the bound service is listed as running (Ion drops requests from stopped services)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(service, UpnpRouteProviderService.class);
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        service.onBind(new Intent("android.media.MediaRouteProviderService"));
        final MediaRouteProvider provider = service.getMediaRouteProvider();
        // The second argument asks for an active scan alongside the remote-playback category.
        provider.setDiscoveryRequest(new MediaRouteDiscoveryRequest(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build(), true));
        // Waits for exactly three routes, one per receiver; any other count ends in a timeout.
        waitFor(() -> provider.getDescriptor() != null && provider.getDescriptor().getRoutes().size() == 3);
        return provider;
    }

    /**
     * Route ids start with the service type followed by "@", so typeId
     * "urn:roku-com:service:ecp:1" matches an id beginning "urn:roku-com:service:ecp:1@". Each
     * call runs a new discovery, and no match fails the test with an AssertionError.
     */
    RouteController controller(String typeId) throws Exception {
        MediaRouteProvider provider = discover();
        for (MediaRouteDescriptor route : provider.getDescriptor().getRoutes()) {
            if (route.getId().startsWith(typeId + "@"))
                return provider.onCreateRouteController(route.getId());
        }
        throw new AssertionError("no route for " + typeId);
    }

    /**
     * Fields are volatile because the callbacks may run on another thread while waitFor reads
     * them; done is written after data or error, so a reader that sees done also sees the payload.
     */
    static class Result extends MediaRouter.ControlRequestCallback {
        volatile boolean done;
        volatile Bundle data;
        volatile String error;

        @Override
        public void onResult(Bundle data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(String error, Bundle data) {
            this.error = error;
            done = true;
        }
    }

    /**
     * Fails unless the controller accepts the intent and answers through onResult rather than
     * onError; the returned Result lets the caller read its data bundle.
     */
    static Result send(RouteController controller, Intent intent) throws Exception {
        final Result result = new Result();
        assertTrue(controller.onControlRequest(intent, result));
        waitFor(() -> result.done);
        assertNull(result.error);
        return result;
    }

    /**
     * A file URI of the clip typed video/mp4, with a TITLE in the metadata that the DLNA test
     * expects to see as dc:title.
     */
    Intent playClip() {
        Bundle metadata = new Bundle();
        metadata.putString("android.media.metadata.TITLE", "Holiday clip");
        return new Intent(MediaControlIntent.ACTION_PLAY)
                .setDataAndType(Uri.fromFile(clip), "video/mp4")
                .putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, metadata);
    }

    /**
     * The position is in milliseconds; the DLNA and DIAL tests expect status to report the same
     * value back.
     */
    static Intent seekTo(long millis) {
        return new Intent(MediaControlIntent.ACTION_SEEK).putExtra(MediaControlIntent.EXTRA_ITEM_POSITION, millis);
    }

    /**
     * The GET_STATUS answer nests the item status under EXTRA_ITEM_STATUS, which
     * MediaItemStatus.fromBundle parses.
     */
    static MediaItemStatus status(RouteController controller) throws Exception {
        Bundle status = send(controller, new Intent(MediaControlIntent.ACTION_GET_STATUS)).data;
        return MediaItemStatus.fromBundle(status.getBundle(MediaControlIntent.EXTRA_ITEM_STATUS));
    }

    @Test
    public void eachReceiverIsPublishedAsARoute() throws Exception {
        MediaRouteProvider provider = discover();
        List<String> names = new ArrayList<>();
        for (MediaRouteDescriptor route : provider.getDescriptor().getRoutes()) {
            names.add(route.getName() + " / " + route.getDescription());
            assertNotNull(provider.onCreateRouteController(route.getId()));
        }
        // Sorted because the routes come back in no fixed order; each entry is "name /
        // description".
        names.sort(null);
        assertEquals("[Bedroom Box / Roku, Den Stick / Amazon Fire TV, Living Room Renderer / DLNA renderer]", names.toString());
    }

    @Test
    public void dlnaRendererPlaysLocalFilePausesSeeksAndStops() throws Exception {
        // Play must fetch the whole clip with its type and title; pause then seek to 65000 must
        // leave the item paused at 65000, so seeking does not resume playback; resume, volume and
        // stop each change the receiver's recorded state.
        RouteController dlna = controller("urn:schemas-upnp-org:service:AVTransport:1");

        send(dlna, playClip());
        // The play result can come before the fetch ends, so the byte count is polled until it
        // reaches the clip's 12345 bytes.
        waitFor(() -> receivers.dlna.fetchedBytes == clip.length());
        assertEquals("video/mp4", receivers.dlna.fetchedType);
        assertTrue(receivers.dlna.metadata.contains("<dc:title>Holiday clip</dc:title>"));

        send(dlna, new Intent(MediaControlIntent.ACTION_PAUSE));
        assertEquals("PAUSED_PLAYBACK", receivers.dlna.state);
        send(dlna, seekTo(65000));
        MediaItemStatus item = status(dlna);
        assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED, item.getPlaybackState());
        assertEquals(65000, item.getContentPosition());

        send(dlna, new Intent(MediaControlIntent.ACTION_RESUME));
        assertEquals("PLAYING", receivers.dlna.state);
        // onSetVolume has no callback, so the receiver's recorded volume is polled instead.
        dlna.onSetVolume(40);
        waitFor(() -> receivers.dlna.volume == 40);
        send(dlna, new Intent(MediaControlIntent.ACTION_STOP));
        assertEquals("STOPPED", receivers.dlna.state);
        dlna.onRelease();
    }

    @Test
    public void ecpBoxPlaysLocalFilePausesSeeksAndStops() throws Exception {
        RouteController ecp = controller("urn:roku-com:service:ecp:1");

        send(ecp, playClip());
        waitFor(() -> receivers.ecp.fetchedBytes == clip.length());
        // For a video/mp4 play the ECP receiver records the media type "v".
        assertEquals("v", receivers.ecp.mediaType);

        send(ecp, new Intent(MediaControlIntent.ACTION_PAUSE));
        assertEquals("PAUSED", receivers.ecp.state);
        assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED, status(ecp).getPlaybackState());
        // With "seek_forward" set and no position, the ECP seek is checked as a raw "POST
        // /keypress/Fwd" request line.
        send(ecp, new Intent(MediaControlIntent.ACTION_SEEK).putExtra("seek_forward", true));
        assertTrue(receivers.ecp.requests.contains("POST /keypress/Fwd"));
        send(ecp, new Intent(MediaControlIntent.ACTION_STOP));
        // Status after stop is polled until it reports FINISHED, and the receiver's state is
        // checked only after that.
        waitFor(() -> status(ecp).getPlaybackState() == MediaItemStatus.PLAYBACK_STATE_FINISHED);
        assertEquals("STOPPED", receivers.ecp.state);
        ecp.onRelease();
    }

    @Test
    public void dialReceiverLaunchesAppWithMediaAndSubtitlesThenPausesSeeksAndStops() throws Exception {
        RouteController dial = controller("urn:dial-multiscreen-org:service:dial:1");
        // One SRT cue written to clip.srt; its file URI goes into the metadata under "subtitles",
        // and the DIAL receiver must end up with exactly this text.
        String subtitles = "1\n00:00:01,000 --> 00:00:03,000\nHello\n";
        Intent play = playClip();
        play.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA).putString("subtitles", Uri.fromFile(write("clip.srt", subtitles.getBytes("UTF-8"))).toString());

        send(dial, play);
        waitFor(() -> receivers.dial.fetchedBytes == clip.length() && subtitles.equals(receivers.dial.subtitles));
        // appRunning shows that playing through this route launched the receiver's app.
        assertTrue(receivers.dial.appRunning);

        send(dial, new Intent(MediaControlIntent.ACTION_PAUSE));
        assertEquals("PAUSED", receivers.dial.state);
        send(dial, seekTo(30000));
        MediaItemStatus item = status(dial);
        assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED, item.getPlaybackState());
        assertEquals(30000, item.getContentPosition());
        send(dial, new Intent(MediaControlIntent.ACTION_STOP));
        assertEquals("STOPPED", receivers.dial.state);
        dial.onRelease();
    }

    @Test
    public void galleryVideoPlaysOnEachReceiverThroughTheProxy() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        write("holiday.mp4", new byte[23456]);
        Intent play = new Intent(MediaControlIntent.ACTION_PLAY).setDataAndType(Uri.parse("content://gallery/holiday.mp4"), "video/mp4");

        // Parallel arrays: index i pairs a service type with the receiver that route plays on.
        String[] typeIds = { "urn:schemas-upnp-org:service:AVTransport:1", "urn:roku-com:service:ecp:1", "urn:dial-multiscreen-org:service:dial:1" };
        Receiver[] receiver = { receivers.dlna, receivers.ecp, receivers.dial };
        for (int i = 0; i < 3; i++) {
            RouteController route = controller(typeIds[i]);
            // Copied into a local so the lambda below can use it; 23456 is holiday.mp4's size.
            Receiver fetcher = receiver[i];
            send(route, play);
            waitFor(() -> fetcher.fetchedBytes == 23456);
            // a HEAD of the same url gives its length, as renderers ask before they fetch
            HttpURLConnection head = (HttpURLConnection) new URL(fetcher.uri).openConnection();
            head.setRequestMethod("HEAD");
            // fetcher.uri is the URL the receiver fetched; a HEAD on it must report the file's
            // full 23456 bytes.
            assertEquals(23456, head.getContentLengthLong());
            route.onRelease();
        }
        // with no metadata the renderer is still told the media's type and location
        assertTrue(receivers.dlna.metadata.contains(":video/mp4:DLNA.ORG_PN="));
    }

    /**
     * A 64 by 48 blue bitmap compressed to JPEG at quality 90; its byte size is not fixed, so
     * callers only check that something non-empty arrives.
     */
    File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return write(name, jpeg.toByteArray());
    }

    @Test
    public void galleryPhotoPlaysOnTheDlnaRendererAsJpeg() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        photo("beach.jpg");
        RouteController dlna = controller("urn:schemas-upnp-org:service:AVTransport:1");
        // Reset because receivers are shared and an earlier test leaves a positive count, which
        // would let the wait below pass at once.
        receivers.dlna.fetchedBytes = -1;

        send(dlna, new Intent(MediaControlIntent.ACTION_PLAY).setDataAndType(Uri.parse("content://gallery/beach.jpg"), "image/jpeg"));
        waitFor(() -> receivers.dlna.fetchedBytes > 0);
        assertEquals("image/jpeg", receivers.dlna.fetchedType);
        dlna.onRelease();
    }

    @Test
    public void twoFetchesAtOnceOfOneServedImageAreBothAnswered() throws Exception {
        // Serves one image and returns its URL, which two clients then fetch at the same time.
        String url = new MediaServer(context).serveImage(Uri.fromFile(photo("sunset.jpg")).toString(), 32, 24, null);
        ExecutorService clients = Executors.newFixedThreadPool(2);
        // Each fetch yields "content-type length"; both answers must be equal, start with
        // image/jpeg and not end with a zero length.
        Callable<String> fetch = () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(10000);
            return connection.getContentType() + " " + connection.getInputStream().readAllBytes().length;
        };
        List<Future<String>> answers = Arrays.asList(clients.submit(fetch), clients.submit(fetch));
        // Lets the two submitted fetches finish while no more tasks are accepted.
        clients.shutdown();
        // Waiting through waitFor keeps idling the main looper during the fetches and bounds the
        // wait at 15 seconds.
        waitFor(() -> answers.get(0).isDone() && answers.get(1).isDone());
        String first = answers.get(0).get();
        assertTrue(first, first.startsWith("image/jpeg ") && !first.endsWith(" 0"));
        assertEquals(first, answers.get(1).get());
    }

    @Test
    public void subtitlesWithCrlfLineEndsAreServedAsWebVtt() throws Exception {
        // The expected output shows the conversion: a WEBVTT header, the cue number line dropped,
        // 00:00:01,000 turned into 00:00:01.000, and CRLF turned into LF.
        File srt = write("film.srt", "1\r\n00:00:01,000 --> 00:00:03,000\r\nHello\r\nthere\r\n\r\n".getBytes("UTF-8"));
        String url = new MediaServer(context).serveVtt(Uri.fromFile(srt).toString());
        // Fetched on another thread while the test thread polls for completion.
        Future<byte[]> vtt = Executors.newSingleThreadExecutor().submit(() -> new URL(url).openStream().readAllBytes());
        waitFor(vtt::isDone);
        assertEquals("WEBVTT\n\n00:00:01.000 --> 00:00:03.000\nHello\nthere\n\n", new String(vtt.get(), "UTF-8"));
    }

    @Test
    public void mp3ReachesTheRendererDescribedAsMp3() throws Exception {
        RouteController dlna = controller("urn:schemas-upnp-org:service:AVTransport:1");
        File song = write("song.mp3", new byte[3456]);
        Bundle metadata = new Bundle();
        metadata.putString("android.media.metadata.TITLE", "Song");

        send(dlna, new Intent(MediaControlIntent.ACTION_PLAY).setDataAndType(Uri.fromFile(song), "audio/mpeg")
                .putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, metadata));
        // The 3456-byte song must arrive typed audio/mpeg from a URL ending in /airplay.mp3, with
        // DLNA.ORG_PN=MP3 in the metadata.
        waitFor(() -> receivers.dlna.fetchedBytes == song.length());
        assertEquals("audio/mpeg", receivers.dlna.fetchedType);
        assertTrue(receivers.dlna.uri.endsWith("/airplay.mp3"));
        assertTrue(receivers.dlna.metadata.contains(":audio/mpeg:DLNA.ORG_PN=MP3;"));
        dlna.onRelease();
    }

    @Test
    public void missingReceiverAppFailsTheSessionStart() throws Exception {
        RouteController dial = controller("urn:dial-multiscreen-org:service:dial:1");
        // Makes the DIAL receiver report the app as absent; the finally block restores it because
        // later tests share this receiver.
        receivers.dial.appInstalled = false;
        try {
            Result result = new Result();
            // send is not used because it fails on any error, and this test expects one.
            dial.onControlRequest(new Intent(MediaControlIntent.ACTION_START_SESSION), result);
            waitFor(() -> result.done);
            assertEquals("404 not found", result.error);
        }
        finally {
            receivers.dial.appInstalled = true;
            dial.onRelease();
        }
    }

    @Test
    public void unreachableRendererGivesTheRequestsError() throws Exception {
        String description = "<root><device><serviceList><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                + "<controlURL>/AVTransport/control</controlURL></service></serviceList></device></root>";
        // Built directly from the parsed document, without discovery; the failed pause must come
        // back as "pause error".
        UpnpMediaRenderer renderer = new UpnpMediaRenderer(context, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(description.getBytes("UTF-8"))), "http://127.0.0.2:9/description.xml");

        Result result = new Result();
        renderer.onControlRequest(new Intent(MediaControlIntent.ACTION_PAUSE), result);
        waitFor(() -> result.done);
        assertEquals("pause error", result.error);
        renderer.onRelease();
    }
}
