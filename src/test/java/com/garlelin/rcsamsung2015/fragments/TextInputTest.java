package com.garlelin.rcsamsung2015.fragments;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tvstandin.TvStandIn;

/** J7: text typed in the text dialog reaches the TV; the TV's keyboard events open, fill and close it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectedApp.OnWifi.class)
public class TextInputTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = ConnectedApp.launch();
    }

    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    @Test
    public void typedTextReachesTvAndIsKeptAndTvKeyboardDrivesTheDialog() throws Exception {
        activity.findViewById(R.id.btn_text).performClick();
        waitFor(() -> dialog() != null);
        // Setting the text must send it at once, before OK is pressed.
        field().setText("Grüße");
        waitFor(() -> TvStandIn.remoteControl.received.contains("text Grüße"));

        ((AlertDialog) dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> TvStandIn.remoteControl.received.contains("input end Grüße"));
        waitFor(() -> dialog() == null);
        // Each history entry ends in a newline.
        assertEquals("Grüße\n", PreferenceManager.getDefaultSharedPreferences(activity).getString("TEXT_HISTORY", ""));

        // After event 100 the dialog must open again, listing the stored text first.
        TvStandIn.push(TvStandIn.remoteControl.keyboardEvent(100, null));
        waitFor(() -> dialog() != null);
        ListView history = dialog().getDialog().findViewById(R.id.listHistory);
        assertEquals("Grüße", history.getAdapter().getItem(0));

        // Event 102 carries text that must replace the field's content.
        TvStandIn.push(TvStandIn.remoteControl.keyboardEvent(102, "search me"));
        waitFor(() -> "search me".equals(field().getText().toString()));

        // Event 101 must close the dialog, and 100 must open it again.
        TvStandIn.push(TvStandIn.remoteControl.keyboardEvent(101, null));
        waitFor(() -> dialog() == null);
        TvStandIn.push(TvStandIn.remoteControl.keyboardEvent(100, null));
        waitFor(() -> dialog() != null);

        // Closed with Back, the text button opens it again.
        dialog().getDialog().cancel();
        waitFor(() -> dialog() == null);
        activity.findViewById(R.id.btn_text).performClick();
        waitFor(() -> dialog() != null);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("testsend");
    }

    private EditText field() {
        // Fails with a NullPointerException while the dialog is closed.
        return dialog().getDialog().findViewById(R.id.editSendText);
    }
}
