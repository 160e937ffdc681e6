/*
 * Downloads one image with an HTTP GET on a background thread and decodes it into a Bitmap,
 * returning null when the link is malformed or the transfer fails.
 */
package com.meldelix.singapore.utilities.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import timber.log.Timber;

public class BrowseMerchantImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Only the first argument is fetched.
        return downloadBitmap(strings[0]);
    }

    private Bitmap downloadBitmap(String link) {

        URL url;
        Bitmap b = null;

        try {
            url = new URL(link);

            HttpURLConnection httpConnection = (HttpURLConnection) url
                    .openConnection();

            try {
                httpConnection.setRequestMethod("GET");

                httpConnection.setDoOutput(false);

                httpConnection.connect();

                // The status is read but not compared; an error status instead surfaces as an
                // IOException from getInputStream.
                httpConnection.getResponseCode();

                InputStream in = httpConnection.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, so a reply that is not
                    // an image also gives null.
                    b = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                // The nested finally blocks close the stream and then disconnect, even if decoding
                // throws.
                httpConnection.disconnect();
            }
        } catch (MalformedURLException ex) {
            Timber.e(ex.getMessage());
        } catch (IOException ex) {
            Timber.e(ex.getMessage());
        }

        return b;
    }
}
