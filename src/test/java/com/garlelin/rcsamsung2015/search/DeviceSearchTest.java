/*
 * Drives MainActivity's search menu under Robolectric and checks what the device search dialog
 * lists, with discovery bound to the loopback address so it only reaches TvStandIn and
 * DiscoveryResponder on the same machine. Each test opens the dialog, reads its ListView through
 * searchRows, polls with waitFor until the adapter settles, then clicks a row and checks which
 * fragment opens next. The helpers find fragments by the tags "HelloDolly", "PairingDlg" and
 * "DeviceChooser", so those tags must match the ones the app uses. tearDown undoes the shared
 * state in a fixed order: dismiss, wait for discovery to go idle, stop the TV, destroy the
 * activity.
 */
package com.garlelin.rcsamsung2015.search;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.PairingDialogFragment;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.rcsamsung2015.devices.DeviceItem;
import com.garlelin.rcsamsung2015.dialog.DeviceChooserDialog;
import com.garlelin.rcsamsung2015.dialog.DeviceSearchDialog;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.discovery.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import tvstandin.DiscoveryResponder;
import tvstandin.TvStandIn;

/** J2: the launcher's Find TV lists the TV stand-in by name and hands it to pairing; its IP scan leads to the chooser. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    /**
     * Expected text for the TV both as the first search row and as the first chooser entry.
     */
    private static final String TV_NAME = "[TV] Living Room";

    private ActivityController<MainActivity> controller;
    private MainActivity launcher;

    @BeforeClass
    public static void discoveryOnThisMachine() {
        // Set once in @BeforeClass so it is already in place when setUp builds the first activity.
        System.setProperty("discovery.address", "127.0.0.1");
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so each test can click its
        // menu item straight away.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        launcher = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The search is dismissed first; the wait then blocks until no ServiceInfo manager is
        // active, so the next test never starts with discovery still running. The TV is stopped
        // only after that, and the activity is destroyed last.
        launcher.onDismissed();
        waitFor(() -> !ServiceInfo.getManager(launcher).isAnyActive());
        ConnectedApp.stopTv();
        controller.destroy();
    }

    @Test
    public void findTvListsStandInByNameAndPickingItPairsAndConnects() throws Exception {
        // The TV must be running before the menu click so it is there to answer the search.
        ConnectedApp.startTv();
        shadowOf(launcher).clickMenuItem(R.id.action_search);

        ListView rows = searchRows();
        // Rows arrive asynchronously, so the count is polled rather than read once.
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals(TV_NAME, ((DeviceItem) rows.getAdapter().getItem(0)).getText());
        // Clicking the discovered row must open pairing with the TV's id and the loopback address,
        // which assertPairingOpened checks.
        shadowOf(rows).performItemClick(0);
        AlertDialog pairing = (AlertDialog) assertPairingOpened().getDialog();
        // TvStandIn.pin() is read only after the PIN is shown, so this wait comes before the text
        // is filled in.
        waitFor(TvStandIn::isPinShown);

        ((EditText) pairing.findViewById(R.id.editSendText)).setText(TvStandIn.pin());
        // The positive button submits the PIN; success shows as a ready remote controller and as
        // "RemoteControl" appearing in TvStandIn.registered.
        pairing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppServices.getInstance().getRemoteController().isReady());
        waitFor(() -> TvStandIn.registered.contains("RemoteControl"));
    }

    @Test
    public void tvThatGoesDownAndComesBackIsListedAgain() throws Exception {
        ConnectedApp.startTv();
        shadowOf(launcher).clickMenuItem(R.id.action_search);

        ListView rows = searchRows();
        waitFor(() -> rows.getAdapter().getCount() > 0);
        // The count must drop to exactly zero after "down", which shows the entry is removed
        // rather than left in place; "up" must then bring back the same named row.
        DiscoveryResponder.announce("down");
        waitFor(() -> rows.getAdapter().getCount() == 0);
        DiscoveryResponder.announce("up");
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals(TV_NAME, ((DeviceItem) rows.getAdapter().getItem(0)).getText());
    }

    @Test
    public void noTvGivesPlaceholderRowsAndEnterIpScanLeadsToChooser() throws Exception {
        // No TV is started here, so nothing answers; idleFor runs 15 seconds of the main looper's
        // scheduled time, so the search gives up without the test waiting for real.
        shadowOf(launcher).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        ListView rows = searchRows();
        // With no answer the list holds exactly three rows in this order: the no-device error,
        // help, and enter-IP; row 2 is clicked below.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(launcher.getString(R.string.dlg_error_no_device_responding), ((DeviceItem) rows.getAdapter().getItem(0)).getText());
        assertEquals(launcher.getString(R.string.help), ((DeviceItem) rows.getAdapter().getItem(1)).getText());
        assertEquals(launcher.getString(R.string.dlg_title_enter_ip), ((DeviceItem) rows.getAdapter().getItem(2)).getText());

        // DiscoveryResponder starts only after the placeholder rows are checked, so the IP scan
        // started from row 2 is what finds the TV described in stubs/tv/device.json.
        DiscoveryResponder.start(new File("stubs/tv/device.json"));
        shadowOf(rows).performItemClick(2);
        waitFor(() -> launcher.getSupportFragmentManager().findFragmentByTag("DeviceChooser") != null);
        AlertDialog chooser = (AlertDialog) ((DeviceChooserDialog) launcher.getSupportFragmentManager().findFragmentByTag("DeviceChooser")).getDialog();
        // Chooser entries are plain strings compared with TV_NAME, unlike the DeviceItem rows of
        // the search list.
        assertEquals(TV_NAME, chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser.getListView()).performItemClick(0);
        assertPairingOpened();
    }

    /**
     * Idles the main looper first so posted work, such as showing the dialog, has run before the
     * fragment is looked up by its tag.
     */
    private ListView searchRows() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DeviceSearchDialog) launcher.getSupportFragmentManager().findFragmentByTag("HelloDolly")).getDialog().findViewById(R.id.devices_dialog_list);
    }

    private PairingDialogFragment assertPairingOpened() {
        shadowOf(Looper.getMainLooper()).idle();
        PairingDialogFragment pairing = (PairingDialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("PairingDlg");
        assertEquals(ConnectedApp.TV_ID, pairing.deviceId);
        assertEquals("127.0.0.1", pairing.deviceAddress);
        return pairing;
    }
}
