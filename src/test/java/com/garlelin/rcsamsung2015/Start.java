package com.garlelin.rcsamsung2015;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelin.rcsamsung2015.activities.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import webhosts.WebHosts;

/**
 * The README's start command: Android's start under Robolectric (the Application, then the
 * launcher activity), printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ConnectedApp.startTv();
        WebHosts.start(new File("stubs/webhosts"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the start posted to the main looper, so the printed screen holds what that
        // work set.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getTitle());
        ViewPager pager = activity.findViewById(com.garlelin.tvistedremotecontrolsamsung2015.R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("-- page: " + pager.getAdapter().getPageTitle(i));
        }
        print(activity.getWindow().getDecorView(), "");
        WebHosts.stop();
        ConnectedApp.stopTv();
    }

    /**
     * Prints a view, then its children two spaces deeper; a view that is not VISIBLE is skipped
     * along with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up as resource names, since View.NO_ID is -1. Views that
        // are not TextViews are printed only when named, but their children are still walked.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (!name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

}
