/*
 * Downloads up to 20 search results through DLJson with the short cache and keeps every item that
 * has a thumbnail object. It also collects separately the items whose title contains the given
 * title, and returns those when there are any.
 */
package com.movie.parsing;

import android.content.Context;

import com.talsalor.main.DLJson;
import com.talsalor.main.StringHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeParse {

    /**
     * Searches YouTube for the query; each item carries id, title, duration (seconds) and
     * thumbnail{hqDefault}. When some titles name the movie, only those are kept. Never null.
     */
    public static ArrayList<JSONObject> getItems(String query, Context context, String title) {
        String url = "https://gdata.youtube.com/feeds/api/videos?q=" + StringHelper.toUtf(query)
                + "&v=2&alt=jsonc&max-results=20";
        ArrayList<JSONObject> items = new ArrayList<>();
        ArrayList<JSONObject> named = new ArrayList<>();
        DLJson dl = new DLJson(url, context, DLJson.CACHE_SHORT);
        try {
            // A missing data or items object ends in a NullPointerException that is caught,
            // leaving both lists as filled so far.
            JSONArray array = new JSONObject(dl.getJsonData()).optJSONObject("data").optJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || item.optJSONObject("thumbnail") == null)
                    continue;
                items.add(item);
                // Both sides are lower-cased with an English locale, so the match ignores case
                // whatever the device language. For example, title "Up" matches "UP - Trailer" but
                // not "Short film". A null title collects nothing, so all items are returned.
                if (title != null && item.optString("title").toLowerCase(Locale.ENGLISH).contains(title.toLowerCase(Locale.ENGLISH)))
                    named.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return named.isEmpty() ? items : named;
    }
}
