/*
 * Test helpers that bring the app to a connected state: run TvStandIn and the discovery responder,
 * make the phone appear to be on Wi-Fi, pair with the TV by its PIN, start the service and launch
 * the main activity once its controller is ready. A shadow of ContextImpl makes startService
 * actually run the service, and one ServiceController is kept per Application so that starting and
 * binding reach the same service. The steps that wait use PairingTest.waitFor, which idles the
 * main looper between checks.
 */
package com.garlelin.rcsamsung2015;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.samsung.smartview.app.GarlelinEmpService;
import com.samsung.smartview.preferences.CompanionPreferences;
import com.samsung.smartview.service.pairing.HostType;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingListener;
import com.samsung.smartview.service.pairing.PairingStatus;
import com.samsung.smartview.service.pairing.SecurePairingSessionInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import tvstandin.DiscoveryResponder;
import tvstandin.TvStandIn;

/** The app as a user leaves it: the TV stand-in running, paired with it, the launcher connected. */
public final class ConnectedApp {
    /**
     * The TV's id: tvFound looks it up in the registry, and pair stores it as the paired device.
     */
    public static final String TV_ID = "uuid:3c9a7f20-6b1e-4d0a-9f35-5e1b2c7d8a41";

    /**
     * Static, so it outlives a test; service() rebuilds it when the current Application is a
     * different one.
     */
    private static ServiceController<GarlelinEmpService> service;

    public static void startTv() throws Exception {
        // stopTv stops the two in the reverse order.
        TvStandIn.start();
        DiscoveryResponder.start(new File("stubs/tv/device.json"));
    }

    public static void stopTv() throws Exception {
        DiscoveryResponder.stop();
        TvStandIn.stop();
    }

    /** The phone on Wi-Fi and the TV on, both before the app starts. */
    public static class OnWifi extends GarlelinRCApplication {
        @Override
        public void onCreate() {
            try {
                // Runs before super.onCreate, so the app's own startup already finds the TV;
                // checked exceptions are wrapped because onCreate cannot throw them.
                startTv();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // A connected Wi-Fi network is reported, again before super.onCreate, so that startup
            // sees it.
            Shadows.shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            super.onCreate();
        }
    }

    /**
     * Android's part, for every test (robolectric.properties): a start of the service runs its
     * onStartCommand, posted ahead of the binding that the app asks for next; the first start
     * creates the service and gives its binder to bindService.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class AndroidStartsServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(final Intent intent) {
            // Only GarlelinEmpService is run here; every start is still passed on to the default
            // shadow.
            if (GarlelinEmpService.class.getName().equals(intent.getComponent().getClassName())) {
                final ServiceController<GarlelinEmpService> started = service();
                // Posted to the main looper, so onStartCommand runs at the next idle, after the
                // caller's current code, such as a bindService that follows.
                new Handler(Looper.getMainLooper()).post(() -> started.withIntent(intent).startCommand(0, 0));
            }
            return super.startService(intent);
        }
    }

    /** The service of this test's app, created once. */
    public static ServiceController<GarlelinEmpService> service() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes a new Application for each test, so a controller left from an earlier
        // test is replaced.
        if (service == null || service.get().getApplication() != app) {
            service = Robolectric.buildService(GarlelinEmpService.class).create();
            // From then on, binding to the service's component in this app hands out the binder of
            // this very service.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GarlelinEmpService.class), service.get().onBind(null));
        }
        return service;
    }

    /** The TV is in the registry that the session looks it up in. */
    public static boolean tvFound() {
        return AppServices.getInstance().getDeviceListService().getRegistry().getDevice(TV_ID) != null;
    }

    /** Pairs by the PIN that the TV shows and stores the pairing. */
    public static void pair() throws Exception {
        AppServices services = AppServices.getInstance();
        final SecurePairingSessionInfo[] paired = new SecurePairingSessionInfo[1];
        // Pairs with the loopback address and the PIN that TvStandIn reports; a failure sets
        // nothing, so the wait below ends in its timeout.
        services.getPairingManager().startPairing("127.0.0.1", HostType.GOLF_P, TvStandIn.pin(), new PairingListener() {
            @Override
            public void onPaired(SecurePairingSessionInfo info) {
                paired[0] = info;
            }

            @Override
            public void onFailure(PairingStatus status) {
            }
        });
        waitFor(() -> paired[0] != null);
        // Kept where the app keeps a pairing, so launch finds it already stored.
        new CompanionPreferences(RuntimeEnvironment.getApplication()).savePairingInfo(new PairingInfo(TV_ID, TvStandIn.pin(), paired[0]));
    }

    /** A client's start of the service, once the app's own search has found the TV. */
    public static ServiceController<GarlelinEmpService> startService() throws Exception {
        waitFor(ConnectedApp::tvFound);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, GarlelinEmpService.class));
        // Idling runs the onStartCommand that AndroidStartsServices posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return service();
    }

    /** The launcher of a paired app started again (on Wi-Fi, with the TV on), once its controller is connected to the TV. */
    public static MainActivity launch() throws Exception {
        // The pairing is stored before the activity is built, as when an app paired earlier is
        // started again.
        pair();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppServices.getInstance().getRemoteController().isReady());
        return activity;
    }
}
