package com.garlelin.rcsamsung2015.activities;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tvstandin.TvStandIn;

/** J11: the zap screen, opened from the launcher's menu, sends swipes as keys and moves the cursor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectedApp.OnWifi.class)
public class ZapActivityTest {

    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    @Test
    public void swipeUpSendsMappedKeyAndMouseModeMovesCursor() throws Exception {
        MainActivity main = ConnectedApp.launch();
        shadowOf(main).clickMenuItem(R.id.action_zap);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ZapActivity.class.getName(), intent.getComponent().getClassName());
        // The zap screen covers the launcher: the launcher pauses, the zap screen shows, the launcher stops.
        new Instrumentation().callActivityOnPause(main);
        ZapActivity zap = Robolectric.buildActivity(ZapActivity.class, intent).setup().get();
        new Instrumentation().callActivityOnStop(main);

        // A 200-pixel upward drag at x 200, which must send KEY_VOLUP.
        drag(zap, 200, 400, 200, 200);
        waitFor(() -> TvStandIn.remoteControl.received.contains("key KEY_VOLUP Click"));

        zap.findViewById(R.id.steerMouse).performClick();
        // With mouse steering on, a drag of 100 right and 50 down must give at least one touch
        // move line that does not end in ",0,0".
        drag(zap, 100, 100, 200, 150);
        waitFor(() -> TvStandIn.remoteControl.received.stream().anyMatch(l -> l.startsWith("touch move") && !l.endsWith(",0,0")));
    }

    /**
     * Four events share the down time t and are 100 ms apart: a down at the start, a move to the
     * midpoint, a move to the end and an up there. For example, from (200,400) to (200,200) the
     * midpoint is (200,300).
     */
    private static void drag(ZapActivity zap, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        zap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        zap.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        zap.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x1, y1, 0));
        zap.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
