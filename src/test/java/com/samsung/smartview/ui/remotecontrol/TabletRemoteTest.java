package com.samsung.smartview.ui.remotecontrol;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.SourceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import tvstandin.TvStandIn;

/** J13: the tablet remote, opened from the launcher's menu on a tablet, drives the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-mdpi")
public class TabletRemoteTest {

    @Before
    public void setUp() throws Exception {
        ConnectedApp.startTv();
    }

    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    private static boolean got(String line) {
        return TvStandIn.remoteControl.received.contains(line);
    }

    /** The launcher's menu item, shown on a tablet, opens the tablet remote on the connected session. */
    private static RemoteControlActivityTablet open() throws Exception {
        MainActivity main = ConnectedApp.launch();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_tablet).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_tablet);
        Intent intent = shadowOf(main).getNextStartedActivity();
        RemoteControlActivityTablet tablet = Robolectric.buildActivity(RemoteControlActivityTablet.class, intent).setup().get();
        // The launcher's controller made the first touch device; the tablet screen makes its own.
        waitFor(() -> TvStandIn.remoteControl.received.stream().filter("touch device created"::equals).count() == 2);
        return tablet;
    }

    private static void select(RemoteControlActivityTablet tablet, SourceType type, String tvType) throws Exception {
        Spinner sources = tablet.findViewById(R.id.rc_spinner_search);
        waitFor(() -> sources.getCount() > 1);
        for (int i = 0; i < sources.getCount(); i++) {
            if (((CompoundSource) sources.getItemAtPosition(i)).getSourceType() == type) {
                sources.setSelection(i);
            }
        }
        waitFor(() -> tvType.equals(TvStandIn.secondTv.state("CurrentSource", "SourceType")));
    }

    @Test
    public void tabletScreenSendsKeysTextSourceAndPower() throws Exception {
        RemoteControlActivityTablet tablet = open();

        tablet.findViewById(R.id.rc_key_volup).performClick();
        waitFor(() -> got("key KEY_VOLUP Click"));

        tablet.findViewById(R.id.btn_open_keyboard).performClick();
        ((EditText) tablet.findViewById(R.id.rc_keypad_input_field)).setText("news");
        waitFor(() -> got("text news"));

        Spinner sources = tablet.findViewById(R.id.rc_spinner_search);
        waitFor(() -> sources.getCount() > 1);
        assertEquals(SourceType.TV, ((CompoundSource) sources.getSelectedItem()).getSourceType());
        select(tablet, SourceType.HDMI2, "HDMI2");

        tablet.findViewById(R.id.btn_power).performClick();
        tablet.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) tablet.getFragmentManager().findFragmentByTag("POWER_OFF_DIALOG");
        assertEquals(tablet.getString(R.string.power_off_dialog_title),
                ((TextView) dialog.getView().findViewById(R.id.common_message_dialog_title)).getText().toString());
        tablet.findViewById(R.id.remote_first_power).performClick();
        waitFor(() -> got("key KEY_POWER Click"));
    }

    /** On a box's source, its own keys go to the box as IR codes; navigation keys still go to the TV. */
    @Test
    public void onABoxSourceItsKeysGoToTheBox() throws Exception {
        RemoteControlActivityTablet tablet = open();
        select(tablet, SourceType.HDMI1, "HDMI1");
        Button box = tablet.findViewById(R.id.remote_second_power);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertEquals("STB", box.getText().toString());

        int before = TvStandIn.secondTv.received().size();
        tablet.findViewById(R.id.rc_key_mbr_stb_guide).performClick();
        tablet.findViewById(R.id.rc_key_up).performClick();
        waitFor(() -> got("key KEY_UP Click"));
        assertTrue(TvStandIn.secondTv.received().subList(before, TvStandIn.secondTv.received().size()).stream().anyMatch(
                call -> call.startsWith("SendMBRIRKey") && call.contains("<ActivityIndex>1<") && call.contains("<MBRIRKey>0xb8<")));
        assertFalse(got("key KEY_MBR_STB_GUIDE Click"));
    }
}
