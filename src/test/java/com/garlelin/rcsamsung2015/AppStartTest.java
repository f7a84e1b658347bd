/*
 * Robolectric test that the application's startup runs to its end and that the main activity then
 * comes up with its controller, its pager and its keypad views.
 */
package com.garlelin.rcsamsung2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import app.pairing.AppServices;

import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndLauncherShowsKeypads() {
        // The Application ran to its end: the IR probe is stored, services exist.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("irAvailabilityChecked", false));
        // Startup has also given the Parse installation an id.
        assertNotNull(ParseInstallation.getCurrentInstallation().getInstallationId());
        assertNotNull(AppServices.getInstance().getPairingManager());

        // setup drives the activity through create, start and resume, after which the remote
        // controller must exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(AppServices.getInstance().getRemoteController());
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager holds two pages, and both the touchpad and the number 1 key are in the
        // inflated layout.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.touchpad));
        assertNotNull(activity.findViewById(R.id.btn_1));
    }
}
