/*
 * Adds and removes entries in the notifications cache through CacheJSONArray. Each entry's "id" is
 * the movie id with the type number appended, e.g. "tt123" with DVD (1) gives "tt1231". This means
 * remove only needs the same movie id and type to build the key that put stored.
 */
package com.talsalor.notificate;

import android.content.Context;

import com.movie.parsing.CacheJSONArray;
import com.talsalor.movieroll.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSaver {

    // saves a notification to the file
    public static void put(Context c, String title, String releaseDate, int type, String movieId, String backdrop){

        // A type other than the three known ones leaves the headline empty.
        String releaseString = "";
        switch (type) {
            case NotifyHelper.THEATER: releaseString = c.getResources().getString(R.string.info_intheatres); break;
            case NotifyHelper.DVD: releaseString = c.getResources().getString(R.string.info_ondvd); break;
            case NotifyHelper.CUSTOM: releaseString = c.getResources().getString(R.string.info_custom_date); break;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("release", releaseDate);
            json.put("releaseHeadline", releaseString);
            // NotifyAdapter later passes this id to NotifyHelper.cancelAlarm, which strips "tt" to
            // rebuild the alarm's request code.
            json.put("id", movieId+type);
            json.put("movieId", movieId);
            json.put("backdrop", backdrop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CacheJSONArray helper = new CacheJSONArray(c, 1);
        helper.putObjectInNotifications(json);
    }

    // removes a notification from the file
    public static void remove(Context c, int type, String movieId){
        // Only "id" is set, so the helper must locate the stored entry by that key alone.
        JSONObject json = new JSONObject();
        try {
            json.put("id", movieId+type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CacheJSONArray helper = new CacheJSONArray(c, 1);
        helper.removeFromNotifications(json);
    }

}
