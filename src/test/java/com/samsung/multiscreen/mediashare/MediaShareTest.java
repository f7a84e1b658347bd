/*
 * Runs MultiScreenController against the TV that ConnectedApp starts, with the application
 * configured as ConnectedApp.OnWifi. Each test pairs, starts the service, waits for the
 * controller's media player to connect, then calls startSession. With MediaShareApp.installed
 * false, the session start must report a DeviceError with code 404 and show the no-apps dialog;
 * otherwise the TV's app must be running, and player events must come back to a listener built as
 * a dynamic proxy that records each call as a string. tearDown stops the TV after every test.
 */
package com.samsung.multiscreen.mediashare;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.samsung.discovery.application.AppError;
import com.samsung.discovery.device.DeviceError;
import com.samsung.discovery.model.MediaItem;
import com.samsung.mediashare.ui.PlayerUiCallbacks;

import mediashare.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import tvstandin.MediaShareApp;

/** J17: the session launches the TV's media app; media and the queue go to it, its player events come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectedApp.OnWifi.class)
public class MediaShareTest {
    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    @Test
    public void tvWithoutTheAppGivesNoAppsInstalled() throws Exception {
        // Set before pairing and the session start, so the TV reports the app as absent.
        MediaShareApp.installed = false;
        ConnectedApp.pair();
        ConnectedApp.startService();
        MultiScreenController controller = MultiScreenController.getInstance();
        // startSession is called only once the media player is connected.
        waitFor(() -> controller.getMediaPlayer() != null && controller.getMediaPlayer().isConnected());
        // CopyOnWriteArrayList because the callback may add from another thread while waitFor
        // reads the list.
        final List<Long> errors = new CopyOnWriteArrayList<Long>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.startSession(new WeakReference<Activity>(activity), new ConnectCallback() {
            public void onConnected() {
            }

            public void onError(DeviceError error) {
                errors.add(error.getCode());
            }

            public void onError(AppError error) {
            }
        }, 0);
        // The error code and the dialog may arrive separately, so both are waited for before
        // either is checked.
        waitFor(() -> !errors.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(404L, (long) errors.get(0));
        assertEquals(activity.getString(R.string.dlg_no_apps_installed_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After the failed start the TV app must not be running.
        assertFalse(MediaShareApp.isRunning());
    }

    @Test
    public void sessionLaunchesTvAppAndItsPlayerEventsReachListener() throws Exception {
        ConnectedApp.pair();
        ConnectedApp.startService();
        MultiScreenController controller = MultiScreenController.getInstance();
        waitFor(() -> controller.getMediaPlayer() != null && controller.getMediaPlayer().isConnected());
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // The proxy implements every PlayerUiCallbacks method by recording the method name with
        // its first argument; the second listener argument is null.
        controller.setListeners((PlayerUiCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerUiCallbacks.class}, (proxy, method, args) -> {
                    // runOnUiThread runs its Runnable at once on the calling thread, so the UI
                    // work it carries happens without a looper.
                    if (method.getName().equals("runOnUiThread")) {
                        ((Runnable) args[0]).run();
                    }
                    heard.add(method.getName() + (args == null ? "" : " " + (args[0] instanceof MediaItem ? ((MediaItem) args[0]).source : args[0])));
                    return null;
                }), null);

        final AtomicBoolean connected = new AtomicBoolean();
        controller.startSession(new WeakReference<Activity>(Robolectric.buildActivity(Activity.class).setup().get()), new ConnectCallback() {
            public void onConnected() {
                connected.set(true);
            }

            public void onError(DeviceError error) {
            }

            public void onError(AppError error) {
            }
        }, 0);
        waitFor(connected::get);
        assertTrue(MediaShareApp.isRunning());
        // onPaused must be heard after connecting and before any media is sent.
        waitFor(() -> heard.contains("onPaused"));

        MediaItem item = new MediaItem();
        item.source = "http://127.0.0.1/clip.mp4";
        item.type = "video";
        // Sending new media must produce onPlaying and an onMediaChanged that carries this item's
        // source.
        controller.sendNewMedia(item);
        waitFor(() -> heard.contains("onPlaying"));
        assertTrue(heard.contains("onMediaChanged " + item.source));

        // The local queue is cleared first, so the entry found after the retrieve response can
        // only have come back from the TV.
        controller.getMediaQueue().clear();
        controller.sendQueueRequest();
        waitFor(() -> heard.contains("onResponse MultiScreenController.responseFromRetrieveQueue"));
        assertEquals(item.source, controller.getMediaQueue().get(0).source);
    }
}
