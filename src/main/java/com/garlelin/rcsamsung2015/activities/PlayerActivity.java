/*
 * Builds the player screen with a toolbar, a video view that starts on a fixed stream, and hidden
 * system bars. It then loads the channel map from shared preferences and seeds four default
 * channels when the map is empty. Each prepare callback starts playback and places the single
 * ChannelFragment instance into the drawer container, so the drawer is filled only once a stream
 * has prepared. Callbacks from the fragment either load a new stream URI into the same view, open
 * ChannelEditDialog for editing, or delete a channel from preferences and from the in-memory map.
 * The lifecycle methods pause, restart and finally release that one videoView.
 */
package com.garlelin.rcsamsung2015.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.channels.Channel;
import com.garlelin.rcsamsung2015.channels.ChannelManager;
import com.garlelin.rcsamsung2015.dialog.ChannelEditDialog;
import com.garlelin.rcsamsung2015.fragments.ChannelFragment;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

/**
 * Fullscreen live-stream player with a channel list in a side drawer. Picking a channel in
 * ChannelFragment switches the playing stream, and onPrepared() repeats the steps of onPrepared(MediaPlayer).
 */
public class PlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, OnPreparedListener, ChannelFragment.ChannelInteractionListener {
    /**
     * Set in initVideoView during onCreate. The lifecycle methods, onChannelSelected and
     * SystemUiListener all use it afterwards.
     */
    protected EMVideoView videoView;
    private View drawerView;
    private ActionBar actionBar;

    /**
     * Created only from API 11. applyImmersiveMode registers it only from API 14, so it is never
     * null where it is registered.
     */
    private SystemUiListener visibilityListener;
    /**
     * Built once in onCreate. Every drawer transaction in the prepare callbacks reuses this same
     * instance.
     */
    private ChannelFragment channelFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Cached before enterImmersiveMode runs, because applyImmersiveMode and SystemUiListener
        // show or hide it.
        actionBar = getSupportActionBar();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after setContentView, since it looks the view up. It also registers this
        // activity for the prepare callback that later fills the drawer.
        initVideoView();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            visibilityListener =new SystemUiListener();
        }
        // Called after actionBar and visibilityListener are assigned, so hiding the bar and
        // registering the listener see both set.
        enterImmersiveMode();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean keepScreenOn = preferences.getBoolean("keepScreenOn", false);
        // The flag is added only when the preference is on and the app is the pro version.
        // Otherwise the screen times out as usual.
        if (keepScreenOn && AppHelper.isProVersion()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        drawerView = findViewById(R.id.gv_drawer_fragment);
        // The fragment is only created here. It is attached to gv_drawer_fragment later, in
        // onPrepared.
        channelFragment = ChannelFragment.newInstance(2,false);
        channelFragment.setFavoritesOnly(false);

        // Add default channels when none are stored
        ChannelManager.getInstance().getChannelMap().loadFromPreferences(preferences);
        // Only an empty map gets the defaults. Because they are also saved, the next launch loads
        // them and skips this block.
        if(ChannelManager.getInstance().getChannelMap().size() < 1 ) {
            Channel channel1 = new Channel();
            channel1.setName("ABC News");
            channel1.setLivestream("http://abclive.abcnews.com/i/abc_live4@136330/index_1200_av-b.m3u8?sd=10&b=1200&rebase=on");

            Channel channel2 = new Channel();
            channel2.setName("Bloomberg");
            channel2.setLivestream("http://cdn3.videos.bloomberg.com/btv/us/master.m3u8?b?b*t$");

            Channel channel3 = new Channel();
            channel3.setName("Eurosport");
            channel3.setLivestream("http://esioslive6-i.akamaihd.net/hls/live/202874/AL_P_ESP1_INTER_ENG/playlist_1000.m3u8");

            Channel channel4 = new Channel();
            channel4.setName("NASA");
            channel4.setLivestream("http://nasatv-lh.akamaihd.net/i/NASA_101@319270/master.m3u8");


            // Channels are keyed by name, so two channels with the same name would leave only the
            // later one in the map.
            ChannelManager.getInstance().getChannelMap().put(channel1.getName(),channel1);
            ChannelManager.getInstance().getChannelMap().saveChannel(channel1);
            ChannelManager.getInstance().getChannelMap().put(channel2.getName(),channel2);
            ChannelManager.getInstance().getChannelMap().saveChannel(channel2);
            ChannelManager.getInstance().getChannelMap().put(channel3.getName(),channel3);
            ChannelManager.getInstance().getChannelMap().put(channel4.getName(),channel4);
            ChannelManager.getInstance().getChannelMap().saveChannel(channel3);
            ChannelManager.getInstance().getChannelMap().saveChannel(channel4);

        }
    }


    private void initVideoView() {
        videoView =(EMVideoView)findViewById(R.id.video_play_activity_video_view);
        videoView.setOnPreparedListener(this);
        // Plays the same stream as the first default channel before the user has picked anything.
        videoView.setVideoURI(Uri.parse("http://abclive.abcnews.com/i/abc_live4@136330/index_1200_av-b.m3u8?sd=10&b=1200&rebase=on"));
    }

    /**
     * replace() is used instead of add() because this runs on every prepare, including each
     * channel switch. add() would stack copies of the list. A stream can be prepared after the
     * player was left and its state saved, so the commit allows state loss.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        getSupportFragmentManager().beginTransaction().replace(R.id.gv_drawer_fragment,channelFragment).commitAllowingStateLoss();
        // The view may not be in the hierarchy yet when this runs. In that case no listener is set
        // on this call, and a later prepare gets another chance.
        ImageView addChannel = (ImageView)findViewById(R.id.add_channel);
        if(addChannel != null) {
            addChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelEditDialog dlg = new ChannelEditDialog();
                    // Opens the dialog in add mode; the edit path in onChannelMenuItemSelected
                    // passes false plus a channel.
                    dlg.addMode = true;
                    dlg.show(getSupportFragmentManager(), "ChannelEdit");
                }
            });
        }
    }

    /**
     * The no-argument callback comes from the exomedia listener interface. It runs the same steps,
     * so either callback leaves the drawer and add button in the same state.
     */
    @Override
    public void onPrepared() {
        videoView.start();
        getSupportFragmentManager().beginTransaction().replace(R.id.gv_drawer_fragment,channelFragment).commitAllowingStateLoss();
        ImageView addChannel = (ImageView)findViewById(R.id.add_channel);
        if(addChannel != null) {
            addChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelEditDialog dlg = new ChannelEditDialog();
                    dlg.addMode = true;
                    dlg.show(getSupportFragmentManager(), "ChannelEdit");
                }
            });
        }
    }

    /**
     * Playback stops while the player is hidden and goes on when it shows again; the player is
     * released when the activity goes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy. After this the view must not be started or given a URI.
        videoView.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean isHandled = true;

        // Only the channel list item is handled here. It opens the right-hand drawer and returns
        // true even if drawerLayout is missing; every other item goes to super.
        if (item.getItemId() == R.id.menu_channellist) {
            NavigationView drawerRight =
                    (NavigationView) findViewById(R.id.navigation_view_right);
            DrawerLayout drawerLayout =
                    (DrawerLayout)findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                drawerLayout.openDrawer(drawerRight);
            }
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    private void enterImmersiveMode() {
        applyImmersiveMode(true);
    }

    private void applyImmersiveMode(boolean enabled) {
        // Below API 14 nothing changes: the action bar stays and no window flags are set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!enabled) {
                actionBar.show();
            }else {
                actionBar.hide();
            }
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                // With enabled false, passing 0 clears every system UI flag. The listener is
                // registered again on each call.
                decorView.setSystemUiVisibility(enabled ? immersiveFlags() : 0);
                decorView.setOnSystemUiVisibilityChangeListener(visibilityListener);
            }

            // FLAG_FULLSCREEN is set in both cases, so the window stays fullscreen even when
            // immersive mode is turned off.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    private int immersiveFlags() {
        // Before API 16 only LOW_PROFILE is used. The full set, including the LAYOUT_ flags,
        // applies from API 16.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN
                ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                :    View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // When the system clears FULLSCREEN, for example after the user touches the screen,
            // the controls and action bar are shown. Nothing in this class hides them again.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                videoView.showControls();
                actionBar.show();
            }
        }
    }

    @Override
    public void onChannelSelected(Channel selChannel) {
        // A channel with an empty stream address is ignored, and the current stream keeps playing.
        if(!selChannel.getLivestream().isEmpty()) {
            videoView.setVideoURI(Uri.parse(selChannel.getLivestream()));
            videoView.start();
        }
    }

    @Override
    public void onChannelMenuItemSelected(Channel selectedChannel, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_edit) {
            ChannelEditDialog newFragment = new ChannelEditDialog();
            newFragment.addMode = false;
            newFragment.setChannel(selectedChannel);
            newFragment.show(getSupportFragmentManager(), "ChannelEditDlg");
        }
        else  if (menuItem.getItemId() == R.id.action_delete) {
            // The channel is removed from preferences first, then from the map by its name.
            ChannelManager.getInstance().getChannelMap().deleteChannel(selectedChannel);
            ChannelManager.getInstance().getChannelMap().remove(selectedChannel.getName());
        }
    }
}
