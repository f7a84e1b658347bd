/*
 * Launches a connected app with the stub web hosts and checks the launcher's channel grid. The
 * TV's channel list fills the grid in order, and logos from the logo host replace the number for
 * channels that have one. The list is uploaded and saved as a Setup row, and tapping a channel
 * tunes the second TV and records a ChannelSwitches row. A second test starts unpaired with a
 * saved list and checks that channels added in the player leave the grid's count unchanged.
 */
package com.garlelin.rcsamsung2015.fragments;

import static com.garlelin.rcsamsung2015.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.ConnectedApp;
import com.garlelin.rcsamsung2015.activities.MainActivity;
import com.garlelin.rcsamsung2015.activities.PlayerActivity;
import com.garlelin.rcsamsung2015.adapter.ChannelAdapter;
import com.garlelin.tvistedremotecontrolsamsung2015.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tvstandin.TvStandIn;
import webhosts.WebHosts;

/** J9: the TV's channels in the launcher's grid, with the logo host's logos; a tap tunes the TV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectedApp.OnWifi.class)
public class ChannelGridTest {

    @Before
    public void setUp() throws Exception {
        WebHosts.start(new File("stubs/webhosts"));
    }

    @After
    public void tearDown() throws Exception {
        ConnectedApp.stopTv();
    }

    /**
     * Runs a Parse query for all rows of the class and returns once the callback has delivered at
     * least one; a class with no rows never satisfies the wait.
     */
    private static List<ParseObject> rows(String className) throws Exception {
        List<ParseObject> found = new ArrayList<>();
        ParseQuery.getQuery(className).findInBackground((list, e) -> found.addAll(list));
        waitFor(() -> !found.isEmpty());
        return found;
    }

    private static View item(RecyclerView grid, String name) {
        // The plain ints are passed as measure specs, and the layout pass gives the grid children
        // to search. Only laid-out children are searched, and a name not among them raises
        // AssertionError.
        grid.measure(1000, 3000);
        grid.layout(0, 0, 1000, 3000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.id)).getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void tvChannelsFillTheGridWithLogosAndATapTunesTheTv() throws Exception {
        // The upload count before launch, so the first upload made by this launch is
        // uploads.get(uploads).
        int uploads = WebHosts.uploads.size();
        MainActivity launcher = ConnectedApp.launch();
        // The TV's list, once it arrives, is saved and uploaded, and the grid is built again on it.
        waitFor(() -> WebHosts.uploads.size() > uploads);
        RecyclerView grid = (RecyclerView) launcher.getSupportFragmentManager().findFragmentById(R.id.channels).getView();
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        grid.measure(1000, 3000);
        grid.layout(0, 0, 1000, 3000);
        // Child i of the laid-out grid must show the i-th name in this order.
        String[] order = {"Channel One", "City News", "Sport Live", "Das Erste", "ZDF"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((TextView) grid.getChildAt(i).findViewById(R.id.id)).getText().toString());
        }

        ChannelAdapter adapter = (ChannelAdapter) grid.getAdapter();
        // Logo URLs arrive later and are kept by channel name. Channel One gets none, so it shows
        // its number "1" and no logo.
        waitFor(() -> adapter.getMediaUrls().containsKey("Das Erste") && adapter.getMediaUrls().containsKey("ZDF"));
        assertEquals(View.VISIBLE, item(grid, "Das Erste").findViewById(R.id.channellogo).getVisibility());
        assertEquals(View.GONE, item(grid, "Das Erste").findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, item(grid, "Channel One").findViewById(R.id.channellogo).getVisibility());
        assertEquals("1", ((TextView) item(grid, "Channel One").findViewById(R.id.content)).getText().toString());

        // The first upload after launch must carry the TV's list, including "Das Erste".
        assertTrue(WebHosts.uploads.get(uploads).get("result").contains("\"Das Erste\""));
        assertTrue(rows("Setup").get(0).getString("ChannelListJson").contains("\"ZDF\""));
        assertEquals(5, grid.getAdapter().getItemCount());

        item(grid, "ZDF").performClick();
        // Tapping ZDF must set the second TV's CurrentChannel to "5" and write one ChannelSwitches
        // row with count 1.
        waitFor(() -> "5".equals(TvStandIn.secondTv.state("CurrentChannel")));
        assertEquals(1, rows("ChannelSwitches").get(0).getInt("count"));
        assertEquals("ZDF", rows("ChannelSwitches").get(0).getString("ChannelID"));
    }

    @Test
    public void savedListShowsOnceWhileTheTvGivesNone() throws Exception {
        // A list saved at an earlier start; this start is not paired, so the TV gives none.
        AppHelper.saveSetupValue("ChannelListJson", "{\"channels\":[{\"displayChannelName\":\"ZDF\",\"displayChannelNumber\":\"5\"}]}",
                RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) launcher.getSupportFragmentManager().findFragmentById(R.id.channels).getView();
        waitFor(() -> grid.getAdapter().getItemCount() == 1);

        // Each channel added in the player has the grid update.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Reports the player's stream as prepared before the add button is used.
        shadowOf((VideoView) ((ViewGroup) player.findViewById(R.id.video_play_activity_video_view)).getChildAt(0)).getOnPreparedListener().onPrepared(null);
        for (String name : new String[] {"Local TV", "City TV"}) {
            player.findViewById(R.id.add_channel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.channelname)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After two additions, the grid still shows only the one saved channel.
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
