/*
 * Downloads the image at the first given URI on an AsyncTask worker thread and decodes it into a
 * Bitmap, which becomes the task's result. Null is returned when that URI is null, when opening or
 * reading the connection throws IOException, or when BitmapFactory cannot decode the bytes.
 */
package com.garlelin.rcsamsung2015.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class ArtworkLoadTask extends AsyncTask<URI, Void, Bitmap> {


    @Override
    protected Bitmap doInBackground(URI... params) {
        return this.loadBitmap( params);

    }
    protected Bitmap loadBitmap(URI... params) {
        Bitmap result = null;
        // Only params[0] is used; any further URIs are ignored.
        if (params[0] != null) {
            try{
                URL url = new URL(params[0].toString());
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
                result = bm;
            } catch (IOException e) {
                Log.w("LoadImageTask", "Failed to load artwork image", e);
            }
        }
        return result;
    }
}
