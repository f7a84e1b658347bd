/*
 * Opens the launcher and clicks its notification menu item, which Robolectric only records as an
 * intent. The test then builds and creates the activity from that intent itself. It reads the
 * notification posted under id 10 and checks its three actions in order and its channel.
 */
package com.garlelin.rcsamsung2015.activities;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J15: the launcher's menu posts the remote notification with its three actions. */
@RunWith(RobolectricTestRunner.class)
public class GarlelinNotificationManagerTest {

    @Test
    public void menuPostsNotificationWithThreeActions() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.action_notification);
        // Only create() runs, so the notification must already be posted when onCreate returns.
        Robolectric.buildActivity(GarlelinNotificationManager.class, shadowOf(launcher).getNextStartedActivity()).create();

        NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(10);
        assertEquals(3, posted.actions.length);
        assertEquals("Down", posted.actions[0].title);
        assertEquals("Up", posted.actions[1].title);
        assertEquals("Mute", posted.actions[2].title);
        assertEquals("remote", posted.getChannelId());
    }
}
