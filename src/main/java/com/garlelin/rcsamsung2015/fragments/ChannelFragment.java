/*
 * Shows the channels of the connected TV, or in remote mode those of the shared ChannelMap, as a
 * grid or list in a RecyclerView and passes taps to the hosting activity's
 * ChannelInteractionListener. In local mode the list comes from the current session; when the
 * session has none, it is fetched from the Parse Setup row saved for this installation. A local
 * "garlelin" broadcast receiver, registered from attach to detach, reacts to commands: on
 * "updatechannels" it stores and uploads the TV's list and rebuilds the view, and other commands
 * appear as snackbars. Logo URLs collected by the adapter are kept in preferences under MapLogos
 * between views.
 */
package com.garlelin.rcsamsung2015.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.pairing.AppServices;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.adapter.ChannelAdapter;
import com.garlelin.rcsamsung2015.channels.Channel;
import com.garlelin.rcsamsung2015.channels.ChannelManager;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ChannelInteractionListener}
 * interface.
 */
public class ChannelFragment extends Fragment {

    /**
     * Argument value, replaced in local mode by a count derived from the screen width.
     */
    private int columnCount = 2;
    private ChannelInteractionListener listener;
    private ChannelAdapter adapter;
    private boolean local = true;
    /**
     * When true the adapter hides its per-item menu button.
     */
    private boolean favoritesOnly = true;

    /**
     * The column count defaults to 2 and is overridden only by positive values. local and the
     * favorites flag are kept in the arguments too, so a fragment recreated through the empty
     * constructor keeps them.
     */
    public static ChannelFragment newInstance(int columnCount, boolean local) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", 2);
        if (columnCount > 0) {
            args.putInt("column-count", columnCount);
        }
        args.putBoolean("local", local);
        fragment.setArguments(args);
        fragment.setLocal(local);
        return fragment;
    }

    public boolean isRemote() {
        return !local;
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    /**
     * Writes the flag into the arguments too, so onCreate restores it after recreation; without
     * arguments only the field changes. An existing adapter is updated at once.
     */
    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
        if (getArguments() != null) {
            getArguments().putBoolean("favorites-only", favoritesOnly);
        }
        if (this.adapter != null) {
            this.adapter.setHideMenuButton(favoritesOnly);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChannelFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // newInstance always stores a column count, so the 0 default of getInt is reached only
            // with arguments set elsewhere.
            columnCount = getArguments().getInt("column-count");
            local = getArguments().getBoolean("local", true);
            favoritesOnly = getArguments().getBoolean("favorites-only", true);
        }

        // The host activity must implement ChannelInteractionListener; otherwise creation fails
        // with a RuntimeException.
        if (getActivity() instanceof ChannelInteractionListener) {
            listener = (ChannelInteractionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_grid, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            if (!isRemote()) {
                // Width in dp decides the columns. Example: 1080 px at density 3.0 is 360 dp,
                // giving 2 columns. Widths of 320 dp or less, and exactly 500 dp, match no range
                // and keep the argument's count.
                float dpWidth = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;

                if (dpWidth > 320 && dpWidth < 500) {
                    columnCount = 2;
                } else if (dpWidth > 500 && dpWidth < 601) {
                    columnCount = 3;
                } else if (dpWidth > 600 && dpWidth < 721) {
                    columnCount = 4;
                } else if (dpWidth > 720 && dpWidth < 961) {
                    columnCount = 5;
                } else if (dpWidth > 960) {
                    columnCount = 6;
                }
            }
            // A count of 1 or less uses a single-column linear list.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            ChannelList channelList = AppServices.getInstance().getSessionState().getChannelList();

            List channels;
            // Without a session list an empty list is shown first and filled later by
            // requestChannelList's callback.
            if (channelList != null) {
                channels = channelList.getChannels();
            } else {
                channels = new ArrayList<>();
                requestChannelList();
            }
            // Antenna mode is requested only when there are no channels and a remote controller is
            // present.
            if (channels.size() <= 0 && AppServices.getInstance().getRemoteController() != null) {
                AppServices.getInstance().getRemoteController().requestAntennaMode();
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Reads the logo URL map that onDetach saved; with no saved value Gson gets an empty
            // string and returns null, which is then passed to the adapter.
            ArrayMap<String, String> logoUrlMap = new GsonBuilder().create().fromJson(settings.getString("MapLogos", ""), new TypeToken<ArrayMap<String, String>>() {

            }.getType());
            // Local mode shows the session's channel list; remote mode shows the ChannelMap shared
            // through ChannelManager, so changes made there appear here.
            if (this.local) {
                adapter = new ChannelAdapter(
                        channels,
                        listener, logoUrlMap);
            } else {
                adapter = new ChannelAdapter(
                        ChannelManager.getInstance().getChannelMap(),
                        listener, logoUrlMap);
            }
            adapter.setHideMenuButton(isFavoritesOnly());
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    /*
    get channel list from Parse
     */
    void requestChannelList() {
        // Uses the first Setup row for this installation. Its channels go into the adapter's list
        // only while that list is empty, so a later call adds them no second time. A
        // NullPointerException while reading is ignored.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Setup");
        ParseInstallation.getCurrentInstallation();
        final String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        query.whereEqualTo("ParseInstallationID", installationId);
        // The callback runs after the query completes and reads the adapter field at that time, so
        // it fills whichever adapter the fragment holds then.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> setup, ParseException error) {
                ParseObject object = null;

                if (error == null && setup != null && setup.size() > 0) {
                    object = setup.get(0);
                }
                if (object != null) {
                    try {
                        // ChannelListJson is the key under which the receiver below saves the TV's
                        // list as JSON.
                        ChannelList oList = (new GsonBuilder().create()).fromJson(object.getString("ChannelListJson"), ChannelList.class);
                        if (oList != null) {
                            if (adapter != null && adapter.getChannels().isEmpty()) {
                                adapter.getChannels().addAll(oList.getChannels());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (NullPointerException e) {
//                      nothing to do here
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so broadcasts reach the fragment only
        // while it is attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(channelReceiver, new IntentFilter("garlelin"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(channelReceiver);
        listener = null;
        // Logo URLs gathered by the adapter are saved as JSON under MapLogos for the next
        // onCreateView; an empty or null map leaves the stored value untouched.
        if (adapter.getMediaUrls() != null && adapter.getMediaUrls().size() > 0) {
            String json = new GsonBuilder().create().toJson(adapter.getMediaUrls());
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("MapLogos", json);
            editor.commit();
        }
    }

    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message: " + intent.getStringExtra("message"));
            // Commands are matched by substring, so any command text containing a keyword takes
            // that branch.
            String cmd = intent.getStringExtra("command");
            if (cmd != null && cmd.contains("updatechannels")) {
                if (isRemote()) {
                    // In remote mode the adapter shows the ChannelMap directly, so a redraw is
                    // enough.
                    adapter.notifyDataSetChanged();
                } else {
                    ChannelList oList = AppServices.getInstance().getSessionState().getChannelList();
                    String json = "";

                    if (oList != null) {
                        // Serialization failures are turned into an "Error: " text, which the
                        // check below sends to a separate Error setup value instead of uploading.
                        com.google.gson.Gson gson = new GsonBuilder().serializeNulls().create();
                        try {
                            json = gson.toJson(oList);
                        } catch (Exception e) {
                            json = "Error: " + e.getMessage();
                        }

                        if (json.contains("Error:")) {
                            AppHelper.saveSetupValue("Error", json, getActivity());
                        } else {
                            AppHelper.saveSetupValue("ChannelListJson", json, getContext());

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                            // Upload parameters in order: the list JSON, the country and service
                            // id as ChannelMap.save stores them in preferences, and the service
                            // name.
                            String[] params = {
                                    json,
                                    preferences.getString("countryTV", ""),
                                    preferences.getString("serviceId", ""),
                                    preferences.getString("serviceName", "")
                            };
                            AppHelper.ChannelUploadTask task = new AppHelper.ChannelUploadTask();
                            task.execute(params);
                        }
                        // The grid is built again on the TV's new list.
                        getFragmentManager().beginTransaction().detach(ChannelFragment.this).attach(ChannelFragment.this).commitAllowingStateLoss();
                    } else {
                        // Only with no list from the network service is the saved one appended.
                        requestChannelList();
                    }
                }
            } else {
                if (cmd != null && cmd.contains("poweroff")) {
                    Snackbar.make(getView(), "TV switched off", Snackbar.LENGTH_LONG).show();
                } else {
                    if (cmd != null && cmd.contains("disconnected")) {
                        if (getContext() != null) {
                            Snackbar.make(getView(), "DISCONNECTED", Snackbar.LENGTH_LONG)
                                    .setAction("Reconnect", null).show();
                        }
                    } else if (cmd != null) {
                        // Any other command text is shown as is.
                        Snackbar.make(getView(), cmd, Snackbar.LENGTH_LONG)
                                .setAction("Reconnect", null).show();
                    }
                }
            }
        }
    };

    /**
     * Sets only the field; newInstance also stores the value in the arguments so it survives
     * recreation.
     */
    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface ChannelInteractionListener {
        void onChannelSelected(Channel channel);

        void onChannelMenuItemSelected(Channel channel, MenuItem menuItem);
    }
}
