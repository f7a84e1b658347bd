/*
 * Shows TV channels as cards in a RecyclerView, taking rows either from a favorites ChannelMap or
 * from a plain list of Samsung channel models. Binding shows a logo loaded with Picasso when one
 * is known, and otherwise a colored card with the channel number. Logo URLs come from one HTTP
 * lookup per channel, whose JSON result fills mediaUrls and redraws the list. A tap on a card
 * first adds one to a per-installation switch count in the Parse "ChannelSwitches" class, then
 * tells the listener. Each holder's popup menu hands picks back to the adapter, which forwards
 * them to the same listener.
 */
package com.garlelin.rcsamsung2015.adapter;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.GsonBuilder;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.channels.Channel;
import com.garlelin.rcsamsung2015.channels.ChannelMap;
import com.garlelin.rcsamsung2015.fragments.ChannelFragment;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Cards without a logo cycle through these eight colors by position, so position 9 gets index
     * 1 (blue).
     */
    private static int[] cardColors = {R.color.bluegrey,R.color.blue, R.color.green, R.color.purple, R.color.teal,
	          R.color.indigo, R.color.deeppurple, android.support.design.R.color.accent_material_dark};

    private ChannelFragment.ChannelInteractionListener listener;
    private ChannelMap source;
    private List<com.samsung.smartview.service.channel.model.Channel> channels;
    /**
     * Maps a channel name to its logo URL: lookups store under getDisplayChannelName, and binding
     * reads back under the text shown in nameText.
     */
    private ArrayMap<String, String> mediaUrls = new ArrayMap<>();
    private String countryCode = "US";
    /**
     * Defaults to true, so binding hides every menu button unless setHideMenuButton(false) is
     * called first.
     */
    private boolean hideMenuButton = true;

    /**
     * Keeps the given map as it is, even null, and starts no lookups; channels stays null, so rows
     * come from the favorites of source.
     */
    public ChannelAdapter(ChannelMap source, ChannelFragment.ChannelInteractionListener listener, ArrayMap<String, String> mediaUrls) {
        this.source = source;
        this.listener = listener;
        this.mediaUrls = mediaUrls;
    }

    /**
     * If no URLs are passed in, one lookup starts per channel using the countryTV preference,
     * which defaults to "DE" here rather than the field's "US". Results fill mediaUrls
     * asynchronously and redraw the rows, which show the colored card until then. An empty map
     * that is passed in is not kept.
     */
    public ChannelAdapter(List<com.samsung.smartview.service.channel.model.Channel> source, ChannelFragment.ChannelInteractionListener listener, ArrayMap<String, String> mediaUrls){
	    this.channels = source;
	    this.listener = listener;

	    if(mediaUrls == null || mediaUrls.isEmpty()){
		    // Load  media urls
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
		    countryCode = prefs.getString("countryTV", "DE");
		    // Fetch logo urls for channels
		    for(com.samsung.smartview.service.channel.model.Channel chan: channels){
			    loadMediaUrl(chan.getDisplayChannelName(), countryCode);
		    }
	    }else{
		    this.mediaUrls = mediaUrls;
	    }
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        bindChannel(holder, position);
    }

    @Override
    public int getItemCount() {

	    // With only the list, its size; with only the map, the favorites size; with both, the
	    // larger, e.g. 5 channels and 3 favorites give 5.
	    return (source == null) ? channels.size() : (channels == null) ? source.getFavorites().size() : Math.max(channels.size(), source.getFavorites().size());
    }

	public List<com.samsung.smartview.service.channel.model.Channel> getChannels() {
		return channels;
	}

	public ChannelViewHolder createChannelViewHolder(ViewGroup parent, int viewType){
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.fragment_channel, parent, false);
		return new ChannelViewHolder(view);
	}

	public void bindChannel(final ChannelViewHolder holder, int position){
		holder.adapter =  this;
		// A null or empty map means the row comes from the list, wrapped in the app's Channel;
		// otherwise the position indexes the favorites list, whose entry is the key into the map.
		if(source == null || source.isEmpty()){
			holder.channel = new Channel(channels.get(position));
		}else{
			holder.channel = source.get(source.getFavorites().get(position));
		}
		holder.nameText.setText(holder.channel.getName());
		if(hideMenuButton) holder.menuButton.setVisibility(View.GONE);

		// Takes the logo branch if the channel has a non-empty big logo URL or mediaUrls holds one
		// for the shown name; the channel's own URL is used first.
		if(mediaUrls != null && mediaUrls.get(holder.nameText.getText()) != null || (holder.channel.getLogoBigUrl() != null && !holder.channel.getLogoBigUrl().isEmpty())){
			//Load media url

			if(holder.channel.getLogoBigUrl() != null && !holder.channel.getLogoBigUrl().isEmpty()) {
				Picasso.with(holder.descriptionText.getContext())
						.load(holder.channel.getLogoBigUrl())
						.into(holder.logoImage);
			}else{
				Picasso.with(holder.descriptionText.getContext())
						.load(mediaUrls.get(holder.nameText.getText()))
						.into(holder.logoImage);
			}
			holder.logoImage.setVisibility(View.VISIBLE);
			holder.descriptionText.setBackgroundColor(Color.TRANSPARENT);
			holder.descriptionText.setText("");
			holder.descriptionText.setVisibility(View.GONE);
			holder.itemView.setBackgroundColor(Color.WHITE);
			// This resource replaces the white background set just before.
			holder.itemView.setBackgroundResource(R.color.background_keypad_highlight);
		}else{
			// For positions below the array length the modulo would give the same index, so both
			// cases wrap alike, e.g. position 3 stays 3 and position 10 gives 2.
			int colorIndex = (position >= cardColors.length) ? position % cardColors.length : position;
			int color = ChannelAdapter.cardColors[colorIndex];
			holder.itemView.setBackgroundResource(color);
			holder.logoImage.setVisibility(View.GONE);
			holder.descriptionText.setText(holder.channel.getNumber());
			holder.descriptionText.setVisibility(View.VISIBLE);
			holder.nameText.setBackgroundColor(Color.TRANSPARENT);

		}

		// The listener is set again on every bind so that it reads holder.channel for the row now
		// shown; the switch is counted before the listener is told.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countChannelSwitch(holder.channel);
				if (listener != null) {
					listener.onChannelSelected(holder.channel);
				}
			}
		});
	}

	/**
	 * Does nothing without a listener; otherwise redraws all rows, since the menu action may have
	 * changed the channel data.
	 */
	public void onChannelMenuItem(Channel channel, MenuItem menuItem){
		if(listener != null){
			listener.onChannelMenuItemSelected(channel, menuItem);
			notifyDataSetChanged();
		}
	}

	public void setHideMenuButton(boolean hide){

		this.hideMenuButton = hide;
	}

	public ArrayMap<String, String> getMediaUrls(){
		return this.mediaUrls;
	}

	/**
	 * Names that are empty or just "." are skipped. The name is URL-encoded as UTF-8 and sent with
	 * the country code to the find-channel endpoint through a TextDownloadTask, whose result is
	 * parsed on the UI thread.
	 */
	public void loadMediaUrl(final String channelName, String countryCode){

		if(channelName.isEmpty() || channelName.contentEquals(".")) return;
		String Url = null;
		try {
			Url = "http://api.remote.example/find/channel?channel="+ URLEncoder.encode(channelName, "UTF-8") +"&country="+ countryCode;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new AppHelper.TextDownloadTask() {
			ProgressDialog progressDialog = null;
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(Object object) {
				parseResults((String) object);
			}
			protected void parseResults(String responseString) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A null response leaves mediaUrls and the list untouched.
				if (responseString != null) {
					JSONArray curArray = null;
					try {
						// A top-level JSON array is the result list itself; an object holds it
						// under responseData.
						Object response = new JSONTokener(responseString).nextValue();
						curArray = (response instanceof JSONArray) ? (JSONArray) response : null;
						JSONObject responseObject = (response instanceof JSONObject) ? (JSONObject) response : null;
						if (responseObject != null) {
							// Missing responseData or results throws a JSONException, which is
							// caught, and curArray stays null, so nothing is stored.
							JSONObject data = responseObject.getJSONObject("responseData");
							curArray = data.getJSONArray("results");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
					// Every result with a Media string overwrites the same key, so the last one
					// wins: with three results where the second lacks Media, the third URL is
					// kept. The redraw also happens for an empty array.
					if(curArray != null) {
						for (int i = 0; i < curArray.length(); i++) {
							try {
								JSONObject curObject = curArray.getJSONObject(i);
								String mapUrl = curObject.getString("Media");
								mediaUrls.put(channelName, mapUrl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		}.execute(Url);
	}

	public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameText;
		public final TextView descriptionText;
        public final ImageView logoImage;
        public ImageView menuButton;
		public Channel channel;
		protected PopupMenu menu;
		public ChannelAdapter adapter = null;
		public ChannelViewHolder(View view) {
            super(view);
			this.itemView = view;
			// The name goes in the view with id "id", and the number or an empty text goes in
			// "content".
			nameText  = (TextView) view.findViewById(R.id.id);
			descriptionText = (TextView) view.findViewById(R.id.content);
			logoImage = (ImageView) view.findViewById(R.id.channellogo);
			menuButton = (ImageView) view.findViewById(R.id.contextmenu);
			// Must run after menuButton is assigned, because the popup is anchored on that button.
			menu = createMenu();
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.show();
					// The item listener is set only once bindChannel has set adapter, and it
					// replaces the one from createMenu; it reads channel when the item is clicked,
					// so it follows rebinding.
					if(adapter != null){
						menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								adapter.onChannelMenuItem(channel, item);
								return false;
							}
						});
					}
				}
			});
        }

        @Override
        public String toString() {
            return super.toString() + " '" + descriptionText.getText() + "'";
        }

		private PopupMenu createMenu()
		{
			PopupMenu popup = new PopupMenu( menuButton.getContext(), menuButton );
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate( R.menu.channel_grid_contextmenu, popup.getMenu() );
			popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
			{
				public boolean onMenuItemClick( MenuItem item )
				{
					if ( item.getItemId() == R.id.action_edit )
					{
					}
					return false;
				}
			} );

			popup.setOnDismissListener( new PopupMenu.OnDismissListener()
			{
				public void onDismiss( PopupMenu menu )
				{
					// Clears the button's selected state whenever the popup closes.
					if ( menuButton != null )
					{
						menuButton.setSelected( false );
					}
				}
			} );
			return popup;

		}
    }

	/**
	 * The channel is keyed by its name, or by its number when the name is empty. The installation
	 * id is used, with the current Parse user's object id when there is none. The first row
	 * matching both keys has its count raised by one; with no match a new row is made holding the
	 * number and the channel as JSON. Parse's getInt gives 0 for a missing key, so a new row saves
	 * count 1, and a row at 4 saves 5.
	 */
	private void countChannelSwitch(Channel mCurChannel) {

		// Query the switch records of this channel for this installation
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ChannelSwitches");

		String channelID = null;
		if(mCurChannel.getName().isEmpty()){
			channelID = mCurChannel.getNumber();
		}else{
			channelID = mCurChannel.getName();
		}

		final String finalChannelID = channelID;
		String parseId = ParseInstallation.getCurrentInstallation()
				.getInstallationId();
		if (parseId == null) {
			parseId = ParseUser.getCurrentUser().getObjectId();
		}
		query.whereEqualTo("ChannelID", channelID);
		query.whereEqualTo("ParseInstallationID", parseId);
		final Channel channel = mCurChannel;
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> list, ParseException e) {
				handleResult(list, e);
			}

			public void handleResult(List<ParseObject> list,
									 ParseException e) {
				// A failed query counts nothing, so that no second row is made for the channel.
				if (e != null) {
					return;
				}
				ParseObject po = null;
				// When several rows match, only the first is counted.
				if (list.size() > 0) {
					po = list.get(0);
				}

				// Not found, create new one
				if (po == null) {
					String parseId = ParseInstallation.getCurrentInstallation()
							.getInstallationId();
					if (parseId == null) {
						parseId = ParseUser.getCurrentUser().getObjectId();
					}
					// serializeNulls keeps the channel's null fields as explicit nulls in the
					// stored "data" JSON.
					com.google.gson.Gson gson = new GsonBuilder().serializeNulls().create();

					// Submit data to Parse
					po = new ParseObject("ChannelSwitches");
					po.put("ParseInstallationID", parseId);
					po.put("ChannelID", finalChannelID);
					po.put("ChannelNumber", channel.getNumber());
					po.put("data", gson.toJson(channel));
				}
				if (po != null) {
					po.put("count", po.getInt("count") + 1);
					po.saveInBackground();
				}
			}
		});
	}
}
