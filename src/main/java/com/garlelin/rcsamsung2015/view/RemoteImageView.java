/*
 * Fetches its picture through ArtworkLoadTask. Each setImageUri call starts a separate task and
 * sets the bitmap when that task finishes.
 */
package com.garlelin.rcsamsung2015.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlelin.rcsamsung2015.search.ArtworkLoadTask;

import java.net.URI;

/**
 * An ImageView that shows an image loaded from a URI.
 */
public class RemoteImageView extends ImageView {
    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUri(URI uri) {
        new ArtworkLoadTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed load yields null and leaves the current image in place.
                if (bitmap != null)
                    setImageBitmap(bitmap);
            }
        }.execute(uri);
    }
}
