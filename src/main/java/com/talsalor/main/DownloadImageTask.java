/*
 * Loads an image into an ImageView. A null URL shows the stub drawable at once. Otherwise the view
 * is tagged with the URL, and an AsyncTask downloads the scaled bitmap in the background and sets
 * it on the UI thread with a 300 ms fade-in.
 */
package com.talsalor.main;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.talsalor.movieroll.R;

public class DownloadImageTask {

    private ImageView imageView;

    public DownloadImageTask(String url, ImageView image) {
        this.imageView = image;
        if (url == null) {
            final int placeHolder = R.drawable.stub;
            image.setImageResource(placeHolder);
        } else {
            image.setTag(url);
            new DownloadAndSetImage().execute(url);
        }
    }

    private class DownloadAndSetImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            final String url = params[0];
            final DownloadImage download = new DownloadImage(url);
            return download.getBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A failed download gives null here, which leaves the view without an image.
            imageView.setImageBitmap(result);
            final AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(300);
            // Fill-after keeps the view fully opaque once the fade ends.
            fadeInAnimation.setFillAfter(true);
            imageView.setAnimation(fadeInAnimation);
        }

    }
}
