package com.garlelin.rcsamsung2015;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;

import android.content.ComponentName;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.activities.MainActivity;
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

import java.io.File;

import tvstandin.DiscoveryResponder;
import tvstandin.TvStandIn;

/** The app as a user leaves it: the TV stand-in running, paired with it, the launcher connected. */
public final class ConnectedApp {
    public static final String TV_ID = "uuid:3c9a7f20-6b1e-4d0a-9f35-5e1b2c7d8a41";

    public static void startTv() throws Exception {
        TvStandIn.start();
        DiscoveryResponder.start(new File("stubs/tv/device.json"));
    }

    public static void stopTv() throws Exception {
        DiscoveryResponder.stop();
        TvStandIn.stop();
    }

    /** Pairs by the PIN that the TV shows, stores the pairing and finds the TV. */
    public static void pair() throws Exception {
        AppServices services = AppServices.getInstance();
        final SecurePairingSessionInfo[] paired = new SecurePairingSessionInfo[1];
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
        new CompanionPreferences(RuntimeEnvironment.getApplication()).savePairingInfo(new PairingInfo(TV_ID, TvStandIn.pin(), paired[0]));
        services.getPrefs().search();
        waitFor(() -> services.getPrefs().getRegistry().getDevice(TV_ID) != null);
    }

    /** Android starts and binds the service that the controller asks for; Robolectric is told to. */
    public static ServiceController<GarlelinEmpService> startService() {
        ServiceController<GarlelinEmpService> service = Robolectric.buildService(GarlelinEmpService.class).create().startCommand(0, 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GarlelinEmpService.class), service.get().onBind(null));
        return service;
    }

    /** The launcher of a paired app, once its controller is connected to the TV. */
    public static MainActivity launch() throws Exception {
        pair();
        startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppServices.getInstance().getListener().isReady());
        return activity;
    }
}
