/*
 * Opens RemoteControlActivityTablet from the launcher's menu on an xlarge landscape configuration
 * and checks what TvStandIn receives for each control. TvStandIn.remoteControl.received holds text
 * lines for key events, text and touch-device creation and removal, which got and created read.
 * SecondTV requests are read from secondTv.received, and the current source from secondTv.state.
 * Most tests call open(), which launches the connected app and waits for the tablet's own touch
 * device; each test then acts on views and waits for the matching line.
 */
package com.samsung.smartview.ui.remotecontrol;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.app.GarlelinEmpService;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.event.EventService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import tvstandin.TvStandIn;

/** J13: the tablet remote, opened from the launcher's menu on a tablet, drives the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-mdpi", application = ConnectedApp.OnWifi.class)
public class TabletRemoteTest {

    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    private static boolean got(String line) {
        // Matches a whole received line exactly.
        return TvStandIn.remoteControl.received.contains(line);
    }

    private static long created() {
        // Counts creations, not live devices; a device destroyed later still counts.
        return TvStandIn.remoteControl.received.stream().filter("touch device created"::equals).count();
    }

    /** The launcher's menu item, shown on a tablet, opens the tablet remote over the launcher. */
    private static ActivityController<RemoteControlActivityTablet> open(MainActivity main) {
        // Builds the options menu to check that the tablet item is visible at this screen size,
        // then clicks it.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_tablet).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_tablet);
        // The click only records the intent; the tablet activity is built from it and taken
        // through setup here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RemoteControlActivityTablet.class, intent).setup();
    }

    /** The tablet remote on the connected session. */
    private static RemoteControlActivityTablet open() throws Exception {
        RemoteControlActivityTablet tablet = open(ConnectedApp.launch()).get();
        // The launcher's controller made the first touch device; the tablet screen makes its own.
        waitFor(() -> created() == 2);
        return tablet;
    }

    private static void select(RemoteControlActivityTablet tablet, SourceType type, String tvType) throws Exception {
        Spinner sources = tablet.findViewById(R.id.rc_spinner_search);
        waitFor(() -> sources.getCount() > 1);
        // Selects by source type, not by position; if several items share the type, the last one
        // is selected.
        for (int i = 0; i < sources.getCount(); i++) {
            if (((CompoundSource) sources.getItemAtPosition(i)).getSourceType() == type) {
                sources.setSelection(i);
            }
        }
        // Done only once the TV reports the wanted source.
        waitFor(() -> tvType.equals(TvStandIn.secondTv.state("CurrentSource", "SourceType")));
    }

    @Test
    public void tabletScreenSendsKeysTextSourceAndPower() throws Exception {
        RemoteControlActivityTablet tablet = open();

        // A click sends Click, and a long click on channel up sends Press.
        tablet.findViewById(R.id.rc_key_volup).performClick();
        waitFor(() -> got("key KEY_VOLUP Click"));
        tablet.findViewById(R.id.rc_key_chup).performLongClick();
        waitFor(() -> got("key KEY_CHUP Press"));

        tablet.findViewById(R.id.btn_open_keyboard).performClick();
        ((EditText) tablet.findViewById(R.id.rc_keypad_input_field)).setText("news");
        waitFor(() -> got("text news"));
        // The soft keyboard's Next comes with no key event.
        ((EditText) tablet.findViewById(R.id.rc_keypad_input_field)).onEditorAction(EditorInfo.IME_ACTION_NEXT);

        Spinner sources = tablet.findViewById(R.id.rc_spinner_search);
        waitFor(() -> sources.getCount() > 1);
        // Before any switch, the spinner shows the TV source.
        assertEquals(SourceType.TV, ((CompoundSource) sources.getSelectedItem()).getSourceType());
        select(tablet, SourceType.HDMI2, "HDMI2");

        tablet.findViewById(R.id.btn_power).performClick();
        // Runs the pending transaction so that the power dialog can be found by its tag at once.
        tablet.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) tablet.getFragmentManager().findFragmentByTag("POWER_OFF_DIALOG");
        assertEquals(tablet.getString(R.string.power_off_dialog_title),
                ((TextView) dialog.getView().findViewById(R.id.common_message_dialog_title)).getText().toString());
        // The dialog's first power button sends KEY_POWER to the TV.
        tablet.findViewById(R.id.remote_first_power).performClick();
        waitFor(() -> got("key KEY_POWER Click"));
    }

    /** On a box's source, its own keys go to the box as IR codes; navigation keys still go to the TV. */
    @Test
    public void onABoxSourceItsKeysGoToTheBox() throws Exception {
        RemoteControlActivityTablet tablet = open();
        // HDMI1 is the set-top box's source, so the second power button appears, labelled with the
        // device type.
        select(tablet, SourceType.HDMI1, "HDMI1");
        Button box = tablet.findViewById(R.id.remote_second_power);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertEquals("STB", box.getText().toString());

        // Marks the current request count, so only the requests sent after the clicks are
        // searched.
        int before = TvStandIn.secondTv.received().size();
        // The guide key goes out as SendMBRIRKey with activity 1 and its IR code; the up key goes
        // to the TV as a normal key.
        tablet.findViewById(R.id.rc_key_mbr_stb_guide).performClick();
        tablet.findViewById(R.id.rc_key_up).performClick();
        waitFor(() -> got("key KEY_UP Click"));
        assertTrue(TvStandIn.secondTv.received().subList(before, TvStandIn.secondTv.received().size()).stream().anyMatch(
                call -> call.startsWith("SendMBRIRKey") && call.contains("<ActivityIndex>1<") && call.contains("<MBRIRKey>0xb8<")));
        assertFalse(got("key KEY_MBR_STB_GUIDE Click"));

        // The first power button turns the TV off, the second the box.
        tablet.findViewById(R.id.remote_first_power).performClick();
        waitFor(() -> got("key KEY_POWER Click"));
        box.performClick();
        waitFor(() -> TvStandIn.secondTv.received().stream().anyMatch(call -> call.startsWith("SendMBRIRKey") && call.contains("<MBRIRKey>0x7c<")));
    }

    /** The tablet screen shares the launcher's session; closed, it leaves the launcher's touchpad working. */
    @Test
    public void tabletScreenSharesTheLaunchersSession() throws Exception {
        MainActivity main = ConnectedApp.launch();
        // Taken before the tablet opens and later compared by identity.
        EventService session = ((GarlelinEmpService.LocalBinder) ConnectedApp.service().get().onBind(null)).getSession();
        ActivityController<RemoteControlActivityTablet> tablet = open(main);
        // The launcher is paused and stopped by hand to stand for the tablet screen covering it.
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnStop(main);
        waitFor(() -> created() == 2);
        tablet.get().findViewById(R.id.rc_key_volup).performClick();
        waitFor(() -> got("key KEY_VOLUP Click"));
        // The same session object means the tablet screen did not start a new one.
        assertSame(session, ((GarlelinEmpService.LocalBinder) ConnectedApp.service().get().onBind(null)).getSession());

        // After the tablet is destroyed and the launcher resumes, the tablet's touch device is
        // destroyed and the launcher creates a third.
        tablet.pause().stop().destroy();
        getInstrumentation().callActivityOnRestart(main);
        getInstrumentation().callActivityOnStart(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor(() -> got("touch device destroyed") && created() == 3);
        View pad = main.findViewById(R.id.touchpad);
        long down = SystemClock.uptimeMillis();
        // A down, move and up gesture over 400 ms; the release must reach a touch device, so the
        // line must not end in "(no touch device)".
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 60, 40, 0));
        waitFor(() -> TvStandIn.remoteControl.received.stream().anyMatch(line -> line.startsWith("touch release") && !line.endsWith("(no touch device)")));
    }

    /** Opened before any pairing, the tablet screen shows, with no session. */
    @Test
    public void tabletScreenOpensBeforePairing() {
        // The launcher here is built directly rather than through ConnectedApp.launch; the source
        // spinner still defaults to TV.
        RemoteControlActivityTablet tablet = open(Robolectric.buildActivity(MainActivity.class).setup().get()).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SourceType.TV, ((CompoundSource) ((Spinner) tablet.findViewById(R.id.rc_spinner_search)).getSelectedItem()).getSourceType());
    }
}
