/*
 * Lists UPnP DIDL content objects from Cling in list_item rows, reusing recycled row views. Music
 * tracks show a track-number prefix and the first artist, videos show duration and resolution or
 * their description, and other objects show the title only. The icon is the album-art URI loaded
 * through RemoteImageView, or a drawable chosen by type. getItems and addItems move the contents
 * to and from lists of Cling Items.
 */
package com.garlelin.rcsamsung2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlelin.rcsamsung2015.view.RemoteImageView;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.model.item.PlaylistItem;
import org.fourthline.cling.support.model.item.VideoItem;

public class MediaItemAdapter extends ArrayAdapter<DIDLObject> {
    public MediaItemAdapter(Context context) {
        super(context, R.layout.list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }
        DIDLObject item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        // Clears text left over from a recycled row before the type-specific branches fill it.
        subtitle.setText("");
        if (item instanceof MusicTrack) {

            // Track 3 titled "Intro" shows "3. Intro"; a null track number shows the bare title.
            title.setText(((((MusicTrack) item).getOriginalTrackNumber() != null) ? Integer.toString(((MusicTrack) item).getOriginalTrackNumber()) + ". " : "") + item.getTitle());
            // Only the first artist is shown.
            if (((MusicTrack) item).getArtists().length > 0) {
                subtitle.setText(((MusicTrack) item).getArtists()[0].getName());
                subtitle.setVisibility(View.VISIBLE);
            }
        } else if (item instanceof VideoItem){
            title.setText(item.getTitle());
            VideoItem itemVideo = (VideoItem) item;
            // Starts from the description; the first resource's duration replaces it, and its
            // resolution is then appended. Duration "0:42:10" with resolution "1920x1080" gives
            // "0:42:10, 1920x1080"; with no duration, description "Trailer" gives "Trailer,
            // 1920x1080".
            String videoInfo = itemVideo.getDescription();
            if (itemVideo.getResources() != null && !itemVideo.getResources().isEmpty() && itemVideo.getResources().get(0) != null) {
                if (itemVideo.getResources().get(0).getDuration() != null) {
                    videoInfo = itemVideo.getResources().get(0).getDuration();
                }
                if (itemVideo.getResources().get(0).getResolution() != null && !itemVideo.getResources().get(0).getResolution().isEmpty()) {
                    videoInfo = (videoInfo != null ? videoInfo + ", " : "") + itemVideo.getResources().get(0).getResolution();
                }
            }
            subtitle.setText(videoInfo);
            // Hidden when the info is null or empty.
            subtitle.setVisibility(videoInfo != null && !videoInfo.isEmpty() ? View.VISIBLE : View.GONE);

        } else {
            title.setText(item.getTitle());
            subtitle.setVisibility(View.GONE);
        }

        RemoteImageView icon = (RemoteImageView) convertView.findViewById(R.id.image);
        URI iconUri = item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
        if (iconUri != null)
            icon.setImageUri(iconUri);
        else {
            // Tested in order: audio, video, image, playlist, and anything else, such as a
            // container, gets the folder icon.
            icon.setImageResource((item instanceof AudioItem) ? R.drawable.fe_item_music :
            (item instanceof VideoItem) ? R.drawable.fe_item_video :
            (item instanceof ImageItem) ? R.drawable.fe_item_photo :
            (item instanceof PlaylistItem) ? R.drawable.fe_up :
                    R.drawable.fe_folder);
        }
        return convertView;
    }

    /**
     * Each entry is cast to Item, so the adapter must hold no containers when this is called.
     */
    public List<Item> getItems() {
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < getCount(); ++i)
            items.add((Item)getItem(i));
        return items;
    }

    /**
     * Each add notifies the list while notify-on-change is on, which is the ArrayAdapter default.
     */
    public void addItems(List<Item> items) {
        for (DIDLObject item : items) {
            add(item);
        }
    }}
