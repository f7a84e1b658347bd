package com.garlelin.rcsamsung2015.fragments;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.samsung.smartview.service.channel.model.CompoundSource;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.samsung.smartview.service.channel.model.SourceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tvstandin.TvStandIn;

/** J5 and J6: the launcher's keypad buttons and touchpad reach the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectedApp.OnWifi.class)
public class KeypadTest {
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
    public void buttonSendsItsKeyAndHeldArrowRepeatsAndTheQuestionIsAskedOnce() throws Exception {
        // Committed synchronously so both settings hold when the button is pressed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("vibrate", true).putString("platform", "2016").commit();
        activity.findViewById(R.id.btn_volup).performClick();
        waitFor(() -> TvStandIn.remoteControl.received.contains("key KEY_VOLUP Click"));
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each wait round runs a new query and appends its rows, so the wait ends once any Setup
        // row answers Yes for 2016.
        List<ParseObject> answers = new ArrayList<>();
        waitFor(() -> {
            ParseQuery.getQuery("Setup").whereEqualTo("2016Works", "Yes").findInBackground((list, e) -> answers.addAll(list));
            return !answers.isEmpty();
        });

        // Held for one second: sent on touch, after 400 ms, then every 250 ms; none after release.
        View up = activity.findViewById(R.id.btn_up);
        touch(up, MotionEvent.ACTION_DOWN, 0);
        // idleFor moves the main looper clock on by a second. Sends at 0, 400, 650 and 900 ms give
        // four; the next, at 1150 ms, would come after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(up, MotionEvent.ACTION_UP, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> count("key KEY_UP Click") == 4);
        // Real time for any late send to arrive before the count is checked again.
        Thread.sleep(600);
        assertEquals(4, count("key KEY_UP Click"));
        // Only one dialog was shown during the whole test: the question answered above.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void spinnerShowsTheTvSourceAndOnMbrSourceKeysGoAsIrKeysButNavigationKeysStayRemoteKeys() throws Exception {
        Spinner sources = activity.findViewById(R.id.source);
        // Waits until the TV's sources, including HDMI1, fill the spinner; until then the selected
        // item must be TV.
        waitFor(() -> position(sources, SourceType.HDMI1) >= 0);
        assertEquals(SourceType.TV, ((CompoundSource) sources.getSelectedItem()).getSourceType());
        sources.setSelection(position(sources, SourceType.COMPONENT1));
        waitFor(() -> "COMPONENT1".equals(TvStandIn.secondTv.state("CurrentSource", "SourceType")));

        sources.setSelection(position(sources, SourceType.HDMI1));
        waitFor(() -> "HDMI1".equals(TvStandIn.secondTv.state("CurrentSource", "SourceType")));
        // Once the current source counts as MBR, play must reach the second TV as SendMBRIRKey.
        // Enter must still go as a remote key, and no KEY_PLAY may be sent.
        waitFor(() -> AppServices.getInstance().getSessionState().getCurrentSource().isMbr());

        activity.findViewById(R.id.btn_play).performClick();
        waitFor(() -> received("SendMBRIRKey"));
        activity.findViewById(R.id.btn_enter).performClick();
        waitFor(() -> TvStandIn.remoteControl.received.contains("key KEY_ENTER Click"));
        assertEquals(0, count("key KEY_PLAY Click"));
    }

    @Test
    public void touchpadDragAndTapsReachTvInTheOrderMade() throws Exception {
        waitFor(() -> TvStandIn.remoteControl.received.contains("touch device created"));
        // The screen turned off and on again: the launcher pauses and resumes.
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The default screen's 320x240 pad is mapped onto the TV's 640x480.
        View pad = activity.findViewById(R.id.touchpad);
        // Pad points are doubled: (50,50) becomes 100,100. The move to (100,75) becomes 200,150,
        // with a change of 100,50 from the point before.
        List<String> made = new ArrayList<>(Arrays.asList("touch press 100,100,0,0", "touch move 100,100,0,0",
                "touch move 200,150,100,50", "touch move 300,200,100,50", "touch release 300,200,0,0"));
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, 100, 75, 0));
        Thread.sleep(100); // the handler sends a move at most every 100 ms
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, 150, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 150, 100, 0));

        // A tap is a press and a move where it lands, then its key press and release, unscaled, and
        // the release of its press.
        for (int at = 10; at < 200; at += 20) {
            touch(pad, MotionEvent.ACTION_DOWN, at);
            touch(pad, MotionEvent.ACTION_UP, at);
            made.addAll(Arrays.asList("touch press " + 2 * at + "," + 2 * at + ",0,0", "touch move " + 2 * at + "," + 2 * at + ",0,0",
                    "touch key_press " + at + "," + at + ",0,0", "touch key_release " + at + "," + at + ",0,0",
                    "touch release " + 2 * at + "," + 2 * at + ",0,0"));
        }
        // Waits for at least as many lines as expected, then compares them in full and in order.
        waitFor(() -> touches().size() >= made.size());
        assertEquals(made, touches());
    }

    private static List<String> touches() {
        List<String> touches = new ArrayList<>(TvStandIn.remoteControl.received);
        touches.removeIf(line -> !line.startsWith("touch ") || line.equals("touch device created"));
        return touches;
    }

    /**
     * Down time and event time are both now, and x and y are both equal to at.
     */
    private static void touch(View view, int action, float at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, at, 0));
    }

    private static int position(Spinner sources, SourceType type) {
        for (int i = 0; i < sources.getCount(); i++) {
            if (((CompoundSource) sources.getItemAtPosition(i)).getSourceType() == type) {
                return i;
            }
        }
        // -1 when no item has that source type.
        return -1;
    }

    private static int count(String line) {
        int n = 0;
        for (String received : TvStandIn.remoteControl.received) {
            // Counts exact matches only.
            n += received.equals(line) ? 1 : 0;
        }
        return n;
    }

    private static boolean received(String api) {
        for (String call : TvStandIn.secondTv.received()) {
            // Matches the API name followed by a space, so a longer name that starts with it does
            // not count.
            if (call.startsWith(api + " ")) {
                return true;
            }
        }
        return false;
    }
}
