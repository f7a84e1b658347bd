/*
 * Robolectric tests that drive GarlelinEmpService and the pairing dialog against TvStandIn, which
 * records what reaches it, and wait with PairingTest.waitFor for background work instead of
 * asserting at once. The first test pairs, starts the service twice, and checks that one session
 * connects and that both the SecondTV and RemoteControl channels register. It then starts the
 * service again, counts EnforceAKE requests and open sessions, and has TvStandIn power off,
 * expecting a TV_POWER_OFF broadcast and a self-stop. The second test drops the connection from
 * the TV side and pairs again. ConnectedApp.stopTv runs after every test.
 */
package com.samsung.smartview.app;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.PairingDialogFragment;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.samsung.smartview.service.event.DefaultEventService;
import com.samsung.smartview.service.event.ServiceEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import tvstandin.TvStandIn;

/** J4: with a stored pairing, the service opens the encrypted TV session; a second start while it connects is served by it, one after replaces it; a power-off or disconnect from the TV ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectedApp.OnWifi.class)
public class TvSessionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    @Test
    public void sessionConnectsAndPowerOffFromTvEndsIt() throws Exception {
        ConnectedApp.pair();

        // Collects every TV_POWER_OFF broadcast; it is registered before the service starts, so a
        // broadcast sent at any later point lands here.
        final List<Intent> broadcasts = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(ServiceEvent.TV_POWER_OFF.getQualifiedName()));

        // Started twice at once, as two clients may start it, the service connects one session.
        waitFor(ConnectedApp::tvFound);
        // The first start goes through the context; the second goes through
        // ConnectedApp.startService, whose ServiceController gives the instance to bind to.
        app.startService(new Intent(app, GarlelinEmpService.class));
        ServiceController<GarlelinEmpService> service = ConnectedApp.startService();
        // onBind(null) is called directly to reach the LocalBinder and its session; the cast to
        // DefaultEventService gives access to isConnected for polling.
        DefaultEventService session = (DefaultEventService) ((GarlelinEmpService.LocalBinder) service.get().onBind(null)).getSession();
        waitFor(session::isConnected);
        // Both channels must register before SecondTV requests are counted.
        waitFor(() -> TvStandIn.registered.contains("SecondTV") && TvStandIn.registered.contains("RemoteControl"));
        waitFor(() -> TvStandIn.secondTv.received().size() > 0);

        // Started again while it runs, as a client may start it, the service closes the session
        // that it replaces; the new one asks the TV again.
        ConnectedApp.startService();
        DefaultEventService next = (DefaultEventService) ((GarlelinEmpService.LocalBinder) service.get().onBind(null)).getSession();
        // Two EnforceAKE requests in all: one from the first session and one from the session that
        // replaced it.
        waitFor(() -> TvStandIn.secondTv.received().stream().filter(call -> call.startsWith("EnforceAKE ")).count() == 2);
        // Only one session is still open, so the replaced one was closed.
        waitFor(() -> TvStandIn.openSessions() == 1);

        TvStandIn.powerOff();
        waitFor(() -> !broadcasts.isEmpty());
        // The session was connected when the TV went off.
        assertTrue(broadcasts.get(0).getBooleanExtra("exit_on_power_off", false));

        // After the power-off the service stops itself, and next, the session in use, then loses
        // its connection.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> !next.isConnected());
        service.destroy();
    }

    @Test
    public void remoteIsReadyAgainWhenTheTvIsPairedAfterItDroppedTheSession() throws Exception {
        MainActivity launcher = ConnectedApp.launch();
        // TvStandIn.disconnect ends the session from the TV side; the controller must first report
        // not ready, otherwise the final readiness check would prove nothing.
        TvStandIn.disconnect();
        waitFor(() -> !AppServices.getInstance().getRemoteController().isReady());

        PairingDialogFragment pairing = new PairingDialogFragment();
        // The dialog targets the paired TV's id on the loopback address.
        pairing.deviceId = ConnectedApp.TV_ID;
        pairing.deviceAddress = "127.0.0.1";
        pairing.show(launcher.getSupportFragmentManager(), "PairingDlg");
        // Idling the main looper runs the pending fragment transaction, so the dialog is added
        // before the wait on isAdded.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !pairing.isAdded());

        waitFor(() -> AppServices.getInstance().getRemoteController().isReady());
    }
}
