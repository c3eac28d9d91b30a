/*
 * Fetches a list of now-playing movies in the background, picks one at random and downloads its
 * backdrop. Then, on the main thread, it writes the title, a release line and the image into the
 * given RemoteViews and pushes them to every instance of the widget. The chosen movie is also
 * saved through Prefs, and WidgetReceiver reads it back when the image is clicked. The item and
 * bitmap fields carry the result from doInBackground to onPostExecute.
 */
package com.talsalor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.movie.parsing.ImageUrl;
import com.movie.parsing.WrapperItemsList;
import com.talsalor.main.DownloadImage;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class WidgetInfoTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private RemoteViews remoteViews;
    private Bitmap bitmap;
    private JSONObject item;

    public WidgetInfoTask(RemoteViews remoteViews, Context context) {
        this.remoteViews = remoteViews;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.w("A", "doInBackground");
        WrapperItemsList wrapperItemsList;
        final String approvedURL = "http://api.themoviedb.org/3/movie/now_playing?";
        wrapperItemsList = new WrapperItemsList();
        wrapperItemsList.parseList(approvedURL,
                "api_key=YOUR_API_KEY",
                "10",
                1,
                "results");

        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        items.clear();
        items.addAll(wrapperItemsList.getItems());
        if (items.size() > 0) {
            Random random = new Random();
            // Picks only among the first fifteen results: with 8 items nextInt(8) gives 0 to 7,
            // and with 20 items nextInt(15) gives 0 to 14.
            int randomIndex = random.nextInt(Math.min(15, items.size()));
            item = items.get(randomIndex);
            ImageUrl imageUrl = new ImageUrl();
            String backdropUrl = imageUrl.getBackdrop(item);
            DownloadImage downloadImage = new DownloadImage(backdropUrl);
            bitmap = downloadImage.getBitmap();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.w("A", "onPostExecute");
        // nothing was loaded, keep the current widget content
        if (item == null) {
            return;
        }

        String title = item.optString("title");
        String description = item.optString("release_date");
        // Each hyphen in the date becomes a dot, and a missing date still yields the bare prefix
        // because optString returns an empty string.
        description = "In theaters on " + description.replace("-", ".");
        // Stores the movie shown now, so a later click on the widget image opens this same movie.
        Prefs.setWidgetInfo(context.getApplicationContext(), item.toString());
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.desc, description);
        remoteViews.setImageViewBitmap((R.id.image), bitmap);
        WidgetProvider.pushWidgetUpdate(context, remoteViews);
        Log.w("A", "remoteViews: " + remoteViews + "item" + title);
    }
}
