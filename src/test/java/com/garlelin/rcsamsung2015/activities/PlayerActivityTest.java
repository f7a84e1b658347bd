/*
 * Drives the channel player against the stub web hosts. Each test opens PlayerActivity, reports
 * its video as prepared, and works the channel drawer and the add or edit dialog. It checks the
 * channel map held by ChannelManager and the semicolon-separated Favorites preference. Calling
 * restart() and then open() again stands for a new process, so what survives is what was written
 * to preferences.
 */
package com.garlelin.rcsamsung2015.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garlelin.rcsamsung2015.adapter.ChannelAdapter;
import com.garlelin.rcsamsung2015.channels.ChannelManager;
import com.garlelin.rcsamsung2015.channels.ChannelMap;
import com.garlelin.rcsamsung2015.dialog.ChannelEditDialog;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import webhosts.WebHosts;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Started once for the whole class, before any activity is built; the logo search reads its
     * result from these hosts.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        WebHosts.start(new File("stubs/webhosts"));
    }

    /** A new process: the channel store starts from the preferences again. */
    @Before
    public void restart() {
        new ChannelManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Each open is a fresh activity taken through setup and then prepared, so tests see the state
     * after the stream is ready.
     */
    private PlayerActivity open() {
        return prepared(Robolectric.buildActivity(PlayerActivity.class).setup().get());
    }

    /** The platform player reports the stream as prepared. */
    private static PlayerActivity prepared(PlayerActivity activity) {
        // Calls the listener the activity registered on its VideoView straight away, passing no
        // media player. It then idles the main looper so work that was posted runs before the
        // caller checks.
        shadowOf(video(activity)).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static VideoView video(PlayerActivity activity) {
        // The id names a container; the VideoView is its first child.
        return (VideoView) ((ViewGroup) activity.findViewById(R.id.video_play_activity_video_view)).getChildAt(0);
    }

    private static RecyclerView grid(PlayerActivity activity) {
        RecyclerView grid = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.gv_drawer_fragment)).getChildAt(0);
        // Uses a fixed, exact size of 600 by 2000 pixels. Without a layout pass the RecyclerView
        // has no child views, and findViewHolderForAdapterPosition gives null; re-measuring on
        // each call also picks up rows added since.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 2000);
        return grid;
    }

    private static ChannelAdapter.ChannelViewHolder row(PlayerActivity activity, int position) {
        // Null when that position has no laid-out row, so a caller that dereferences it fails with
        // a NullPointerException.
        return (ChannelAdapter.ChannelViewHolder) grid(activity).findViewHolderForAdapterPosition(position);
    }

    private static String favorites() {
        // Each name ends in a semicolon, in grid order, such as "ABC
        // News;Bloomberg;Eurosport;NASA;"; the value is null while nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("Favorites", null);
    }

    /** Fills the open channel dialog and presses OK. */
    private static void submit(String name, String number, String stream) {
        // The latest dialog must be the add or edit AlertDialog; idling afterwards lets OK
        // handling that posts to the main looper finish.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.channelname)).setText(name);
        ((EditText) dialog.findViewById(R.id.channelnumber)).setText(number);
        ((EditText) dialog.findViewById(R.id.channel_livestream)).setText(stream);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void defaultChannelsAreSeededOnceAndPlayFromTheGrid() {
        PlayerActivity activity = open();
        assertEquals("ABC News;Bloomberg;Eurosport;NASA;", favorites());
        assertEquals(4, grid(activity).getAdapter().getItemCount());

        // Opening again after a restart must not seed the four defaults a second time, so the
        // string stays the same.
        restart();
        activity = open();
        assertEquals("ABC News;Bloomberg;Eurosport;NASA;", favorites());

        // Picking a channel plays its stream.
        row(activity, 3).itemView.performClick();
        assertEquals("http://nasatv-lh.akamaihd.net/i/NASA_101@319270/master.m3u8",
                shadowOf(video(activity)).getVideoURIString());
    }

    @Test
    public void addedEditedAndDeletedChannelsKeepAfterReopening() {
        PlayerActivity activity = open();
        activity.findViewById(R.id.add_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submit("Local TV", "5", "http://abclive.abcnews.com/local.m3u8");
        // The new channel is appended after the four defaults, at position 4.
        assertEquals(5, grid(activity).getAdapter().getItemCount());
        assertEquals("Local TV", row(activity, 4).nameText.getText().toString());

        restart();
        activity = open();
        assertEquals("http://abclive.abcnews.com/local.m3u8",
                ChannelManager.getInstance().getChannelMap().get("Local TV").getLivestream());

        // Edit renames the channel; the old name is gone from the map and the grid.
        ChannelAdapter.ChannelViewHolder row = row(activity, 4);
        // Calls the adapter's menu handler directly, with a menu item that carries only the edit
        // id, instead of opening the row's popup.
        row.adapter.onChannelMenuItem(row.channel, new RoboMenuItem(R.id.action_edit));
        shadowOf(Looper.getMainLooper()).idle();
        // The stream field is left empty; the checks below expect the old stream to stay with the
        // renamed channel.
        submit("City TV", "6", "");
        restart();
        activity = open();
        ChannelMap map = ChannelManager.getInstance().getChannelMap();
        assertFalse(map.containsKey("Local TV"));
        assertEquals("6", map.get("City TV").getNumber());
        assertEquals("http://abclive.abcnews.com/local.m3u8", map.get("City TV").getLivestream());
        assertEquals("City TV", row(activity, 4).nameText.getText().toString());

        row = row(activity, 1);
        // Position 1 is Bloomberg; the count drops to four with no looper idle in between.
        row.adapter.onChannelMenuItem(row.channel, new RoboMenuItem(R.id.action_delete));
        assertEquals(4, grid(activity).getAdapter().getItemCount());
        restart();
        open();
        assertFalse(ChannelManager.getInstance().getChannelMap().containsKey("Bloomberg"));
        // City TV keeps its place at the end after Bloomberg is removed from the middle.
        assertEquals("ABC News;Eurosport;NASA;City TV;", favorites());
    }

    @Test
    public void playerLeftPausesAndResumesAndTakesAStreamPreparedMeanwhile() {
        // The controller is kept so the test can step the lifecycle itself.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        VideoView video = video(prepared(player.get()));
        player.pause();
        assertFalse(video.isPlaying());
        player.resume();
        assertTrue(video.isPlaying());

        // A channel is picked and the player left before its stream is prepared.
        row(player.get(), 3).itemView.performClick();
        // The stream is prepared only after the activity was paused, saved and stopped; after
        // destroy, the video view must be in the STOP state.
        player.pause().saveInstanceState(new Bundle()).stop();
        prepared(player.get());
        player.destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void turnedPlayerKeepsItsChannelListAndTheChannelBeingEdited() {
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        // Row 1 is Bloomberg, whose edit dialog is open when the activity is recreated.
        ChannelAdapter.ChannelViewHolder row = row(prepared(player.get()), 1);
        row.adapter.onChannelMenuItem(row.channel, new RoboMenuItem(R.id.action_edit));
        shadowOf(Looper.getMainLooper()).idle();

        // Made again before a stream is prepared, the drawer still lists the player's channels.
        player.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid(player.get()).getAdapter().getItemCount());
        // Row 0's menu button must be shown even though the recreated activity was never reported
        // as prepared.
        assertEquals(View.VISIBLE, row(player.get(), 0).menuButton.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shown after recreation must be the edit dialog again, still holding
        // Bloomberg's name.
        assertEquals("Bloomberg", ((EditText) dialog.findViewById(R.id.channelname)).getText().toString());
        submit("Bloomberg TV", "2", "");
        assertEquals("2", ChannelManager.getInstance().getChannelMap().get("Bloomberg TV").getNumber());
    }

    @Test
    public void channelWithEmptyNameIsKeptUnderTheEmptyName() {
        PlayerActivity activity = open();
        activity.findViewById(R.id.add_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submit("", "9", "");
        // An empty name is not refused: the channel is stored under the empty key with number 9.
        assertEquals("9", ChannelManager.getInstance().getChannelMap().get("").getNumber());
        // Shown with its number, as a channel without a logo is.
        TextView number = row(activity, 4).descriptionText;
        assertEquals("9", number.getText().toString());
    }

    @Test
    public void logoSearchFillsTheLogoGrid() throws Exception {
        PlayerActivity activity = open();
        activity.findViewById(R.id.add_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.channelname)).setText("NASA");
        dialog.findViewById(R.id.buttonSearch).performClick();
        GridView logos = dialog.findViewById(R.id.gridChannelLogos);
        // The search result arrives off the main thread. The loop polls up to 100 times with 50 ms
        // sleeps, about 5 seconds, idling the main looper each round so results posted back reach
        // the adapter. If none come, getItem(0) below fails.
        for (int i = 0; i < 100 && logos.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://api.remote.example/logos/nasa.png",
                ((ChannelEditDialog.ChannelLogo) logos.getAdapter().getItem(0)).getImageUrl());
        assertTrue(logos.getVisibility() == View.VISIBLE);
    }
}
