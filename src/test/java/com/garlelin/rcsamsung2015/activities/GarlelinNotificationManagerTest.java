package com.garlelin.rcsamsung2015.activities;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garlelin.tvistedremotecontrolsamsung2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J15: the notification screen's button posts the remote notification with its three actions. */
@RunWith(RobolectricTestRunner.class)
public class GarlelinNotificationManagerTest {

    @Test
    public void buttonPostsNotificationWithThreeActions() {
        GarlelinNotificationManager activity = Robolectric.buildActivity(GarlelinNotificationManager.class).create().get();
        activity.findViewById(R.id.notification_show).performClick();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(10);
        assertEquals(3, posted.actions.length);
        assertEquals("Down", posted.actions[0].title);
        assertEquals("Up", posted.actions[1].title);
        assertEquals("Mute", posted.actions[2].title);
        assertEquals("remote", posted.getChannelId());
    }
}
