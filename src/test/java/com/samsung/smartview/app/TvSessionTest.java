package com.samsung.smartview.app;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.pairing.AppServices;

import com.samsung.smartview.preferences.CompanionPreferences;
import com.samsung.smartview.service.event.DefaultEventService;
import com.samsung.smartview.service.event.ServiceEvent;
import com.samsung.smartview.service.pairing.HostType;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingListener;
import com.samsung.smartview.service.pairing.PairingStatus;
import com.samsung.smartview.service.pairing.SecurePairingSessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tvstandin.DiscoveryResponder;
import tvstandin.TvStandIn;

/** J4: with a stored pairing, the service opens the encrypted TV session; a power-off from the TV ends it. */
@RunWith(RobolectricTestRunner.class)
public class TvSessionTest {
    private static final String TV_ID = "uuid:3c9a7f20-6b1e-4d0a-9f35-5e1b2c7d8a41";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty("discovery.address", "127.0.0.1");
        TvStandIn.start();
        DiscoveryResponder.start(new File("stubs/tv/device.json"));
    }

    @After
    public void tearDown() throws Exception {
        DiscoveryResponder.stop();
        TvStandIn.stop();
    }

    @Test
    public void sessionConnectsAndPowerOffFromTvEndsIt() throws Exception {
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
        new CompanionPreferences(app).savePairingInfo(new PairingInfo(TV_ID, TvStandIn.pin(), paired[0]));
        services.getPrefs().search();
        waitFor(() -> services.getPrefs().getRegistry().getDevice(TV_ID) != null);

        final List<String> broadcasts = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(ServiceEvent.TV_POWER_OFF.getQualifiedName()));

        ServiceController<GarlelinEmpService> service = Robolectric.buildService(GarlelinEmpService.class).create().startCommand(0, 1);
        DefaultEventService session = (DefaultEventService) ((GarlelinEmpService.LocalBinder) service.get().onBind(null)).getSession();
        waitFor(session::isConnected);
        waitFor(() -> TvStandIn.registered.contains("SecondTV") && TvStandIn.registered.contains("RemoteControl"));
        waitFor(() -> TvStandIn.secondTv.received().size() > 0);

        TvStandIn.powerOff();
        waitFor(() -> !broadcasts.isEmpty());

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> !session.isConnected());
        service.destroy();
    }
}
