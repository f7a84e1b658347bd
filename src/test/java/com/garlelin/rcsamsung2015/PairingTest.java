/*
 * Robolectric tests of pairing through PairingDialogFragment with TvStandIn: a right PIN closes
 * the dialog and stores a secure pairing, a wrong one marks the field and stores nothing, a
 * recreated activity carries on pairing, a stored pairing skips the PIN, and ten refusals do not
 * block a later success. Each test starts TvStandIn and a resumed MainActivity, and waitFor drives
 * the main looper while it polls.
 */
package com.garlelin.rcsamsung2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.preferences.CompanionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import tvstandin.TvStandIn;

/** J3: pairing by the PIN that the TV stand-in shows, through the pairing dialog. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Same id as ConnectedApp.TV_ID; open hands it to the dialog, and the tests expect it back as
     * the stored udn.
     */
    static final String TV_ID = "uuid:3c9a7f20-6b1e-4d0a-9f35-5e1b2c7d8a41";

    private ActivityController<MainActivity> launcher;
    private MainActivity host;
    private PairingDialogFragment dialog;

    @Before
    public void setUp() throws Exception {
        TvStandIn.start();
        // Kept as a controller so a test can recreate the activity.
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        host = launcher.get();
    }

    @After
    public void tearDown() throws Exception {
        TvStandIn.stop();
    }

    @Test
    public void pinShownOnTvPairsAndIsStored() throws Exception {
        open();
        waitFor(TvStandIn::isPinShown);

        submit(TvStandIn.pin());
        // The dialog removing itself is the sign that pairing has ended.
        waitFor(() -> !dialog.isAdded());

        assertEquals(TV_ID, new CompanionPreferences(host).getPairingInfo().getUdn());
        assertTrue(new CompanionPreferences(host).getPairingInfo().getSessionInfo().isSecureMode());
    }

    @Test
    public void wrongPinIsRefusedAndSaidSo() throws Exception {
        open();
        waitFor(TvStandIn::isPinShown);

        submit("0000");
        EditText pin = dialog.getDialog().findViewById(R.id.editSendText);
        // The refusal arrives later, so the wait is on the error text appearing.
        waitFor(() -> pin.getError() != null);

        assertEquals(host.getString(R.string.pairing_refused), pin.getError().toString());
        assertNull(new CompanionPreferences(host).getPairingInfo());
        // The dialog stays open for another attempt.
        assertTrue(dialog.isAdded());
    }

    @Test
    public void pinTypedAfterTheScreenTurnsPairs() throws Exception {
        open();
        waitFor(TvStandIn::isPinShown);

        // The dialog made again goes on pairing with the same TV, which keeps showing its PIN.
        host = launcher.recreate().get();
        // Found by the tag that open used, now on the recreated activity's fragment manager.
        dialog = (PairingDialogFragment) host.getSupportFragmentManager().findFragmentByTag("pairing");
        // Gives any reaction to the recreation time to show before checking that the TV still
        // shows its PIN.
        Thread.sleep(500);
        assertTrue(TvStandIn.isPinShown());
        submit(TvStandIn.pin());
        waitFor(() -> !dialog.isAdded());

        assertEquals(TV_ID, new CompanionPreferences(host).getPairingInfo().getUdn());
    }

    @Test
    public void storedPairingIsReusedWithoutPin() throws Exception {
        open();
        waitFor(TvStandIn::isPinShown);
        submit(TvStandIn.pin());
        waitFor(() -> !dialog.isAdded());
        // The second open starts with no PIN shown, so a PIN shown later could only come from the
        // new attempt.
        waitFor(() -> !TvStandIn.isPinShown());

        open();
        // Closing while no PIN is shown means the stored pairing was used.
        waitFor(() -> !dialog.isAdded());

        assertFalse(TvStandIn.isPinShown());
    }

    @Test
    public void pairsAfterTenRefusedAttempts() throws Exception {
        for (int i = 0; i < 10; i++) {
            open();
            waitFor(TvStandIn::isPinShown);
            submit("0000");
            // Waits for the TV to drop the refused PIN before dismissing, so each round starts
            // with a new PIN request.
            waitFor(() -> !TvStandIn.isPinShown());
            dialog.dismiss();
        }

        open();
        waitFor(TvStandIn::isPinShown);
        submit(TvStandIn.pin());
        waitFor(() -> !dialog.isAdded());

        assertEquals(TV_ID, new CompanionPreferences(host).getPairingInfo().getUdn());
    }

    private void open() {
        dialog = new PairingDialogFragment();
        dialog.deviceId = TV_ID;
        dialog.deviceAddress = "127.0.0.1";
        dialog.show(host.getSupportFragmentManager(), "pairing");
        // Runs the pending fragment transaction, so the dialog and its views exist before the
        // caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(String pin) {
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.editSendText)).setText(pin);
        // Pressing the positive button is what sends the PIN.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls up to 800 times, 25 ms apart, so about 20 seconds plus idle time; each round first
     * runs what is posted to the main looper, since callbacks arrive there. The last check fails
     * the test with "timed out", and an exception from the condition ends the wait at once.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }
}
