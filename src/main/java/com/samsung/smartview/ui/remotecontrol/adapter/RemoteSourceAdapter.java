/*
 * An ArrayAdapter of CompoundSource that starts empty; rows use the given layout resource, which
 * ArrayAdapter expects to be a TextView, and show each item's toString.
 */
package com.samsung.smartview.ui.remotecontrol.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.samsung.smartview.service.channel.model.CompoundSource;

/**
 * Spinner adapter of the TV's sources; each row shows the source's user string in the given
 * TextView layout.
 */
public class RemoteSourceAdapter extends ArrayAdapter<CompoundSource> {

    public RemoteSourceAdapter(Context context, int resource) {
        super(context, resource);
    }
}
