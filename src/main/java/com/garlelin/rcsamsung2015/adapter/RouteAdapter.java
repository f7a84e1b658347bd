/*
 * Lists MediaRouter routes in list_item rows, showing each route's name and description and
 * reusing recycled views. BY_NAME lets callers sort the routes by name.
 */
package com.garlelin.rcsamsung2015.adapter;

import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.Comparator;
import java.util.List;

public class RouteAdapter extends ArrayAdapter<MediaRouter.RouteInfo> {

    /**
     * Uses String.compareTo, so the order is case-sensitive: "TV" sorts before "kitchen". The raw
     * Comparator type lets it be passed where an unparameterized comparator is expected.
     */
    public static final Comparator BY_NAME = new Comparator<MediaRouter.RouteInfo>(){

        @Override
        public int compare(MediaRouter.RouteInfo lhs, MediaRouter.RouteInfo rhs) {
            return compareRoutes(lhs,rhs);
        }

        public int compareRoutes(MediaRouter.RouteInfo lhs, MediaRouter.RouteInfo rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };
    public RouteAdapter(Context context) {
        super(context, R.layout.list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(getItem(position).getName());

        TextView description = (TextView) convertView.findViewById(R.id.subtitle);
        // A null description shows as empty text.
        description.setText(getItem(position).getDescription());



        return convertView;
    }

    /**
     * Adds routes one by one, so each add notifies the list while notify-on-change is on.
     */
    public void addRoutes(List<MediaRouter.RouteInfo> routes) {
        for (MediaRouter.RouteInfo item : routes) {
            add(item);
        }
    }

}
