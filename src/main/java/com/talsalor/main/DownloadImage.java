/*
 * Downloads an image URL into a Bitmap that is scaled down toward the width from ImageSize. The
 * constructor blocks on the network, and getBitmap returns null if anything fails. The image is
 * fetched twice: once to read its dimensions, then again to decode it with a power-of-two sample
 * size.
 */
package com.talsalor.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadImage {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public DownloadImage(String url) {
        download(url);
    }

    private void download(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first read only measures the image; the second download decodes it.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(connection.getInputStream(), null, options);
                options.inSampleSize = calculateInSampleSize(options);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(url.openStream(), null, options);
            } catch (Exception e) {
                bitmap = null;
            }
        } catch (MalformedURLException e) {
            // Do nothing, fail silently
        } catch (IOException e) {
            // Do nothing, fail silently
        }
    }

    /**
     * Doubles the factor while half the width, divided by the factor, still exceeds the target.
     * For a width of 1000 and a target of 200, the factor goes 1, 2, 4 (250 > 200, then 125), so
     * the result is 4 and the image decodes about 250 wide, still not below the target. A width at
     * or under the target, including the -1 left by a failed decode, gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        final int width = options.outWidth;
        int inSampleSize = 1;
        final int reqWidth = ImageSize.getInstance().getWidth();
        if (width > reqWidth) {
            int halfWidth = width / 2;
            while ((halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
