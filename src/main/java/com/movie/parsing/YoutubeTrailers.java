/*
 * Reads the recent uploads feed of a YouTube user chosen by locale and keeps the entries that look
 * like trailers, and also offers static helpers for video titles. parse downloads the feed with a
 * short cache. It keeps only entries that have a thumbnail and whose titles do not mark them as a
 * PSA, interview or review. isTrailer and cleanMovieTitle match phrases after lowercasing the
 * title, and getMovieYear looks for a year in it.
 */
package com.movie.parsing;

import android.content.Context;

import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeTrailers {

    public static ArrayList<JSONObject> parse(Context context) {

        // Asks for at most 30 entries, with only the title, video id and 640-wide thumbnails.
        String url = "https://gdata.youtube.com/feeds/api/users/"
                + Prefs.localeTrailers(context)
                + "/uploads?v=2.1&alt=json&fields=entry(title,media:group(yt:videoid,media:thumbnail[@width='640']))&max-results=30";

        ArrayList<JSONObject> list = new ArrayList<>();
        list.clear();

        DLJson dl = new DLJson(url, context, DLJson.CACHE_SHORT);
        try {

            // A missing feed or entry array raises NullPointerException, which is caught and gives
            // an empty list.
            JSONArray entry = new JSONObject(dl.getJsonData()).optJSONObject("feed").optJSONArray("entry");
            for (int i = 0; i < entry.length(); i++) {
                JSONObject trailer = entry.optJSONObject(i);
                if (isValidForTrailer(trailer) && trailer.optJSONObject("media$group").has("media$thumbnail"))
                    list.add(trailer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static boolean isValidForTrailer(JSONObject trailer) {

        ArrayList<String> odds = new ArrayList<>();
        odds.clear();
        odds.add("psa");
        odds.add("interview");
        odds.add("review");
        String title = trailer.optJSONObject("title").optString("$t");
        for (String odd : odds) {
            // This is a plain substring match, so "Preview" is rejected too, since it contains
            // "review".
            if (title.toLowerCase(Locale.ENGLISH).contains(odd))
                return false;
        }
        return true;
    }

    public static boolean isTrailer(String title) {
        ArrayList<String> odds = new ArrayList<>();
        odds.clear();
        // The trailing space means "trailer" at the very end of a title does not match: "Film
        // Trailer 2" gives true, "Film Trailer" gives false.
        odds.add("trailer ");
        odds.add("featurette");
        odds.add("movie clip ");
        for (String odd : odds) {
            if (title.toLowerCase(Locale.ENGLISH).contains(odd))
                return true;
        }
        return false;
    }

    public static String cleanMovieTitle(String title) {

        ArrayList<String> odds = new ArrayList<>();
        odds.clear();
        odds.add("spivet");
        odds.add("international trailer");
        odds.add("official red band");
        odds.add("official");
        odds.add("red band trailer");
        odds.add("russian trailer");
        odds.add("theatrical trailer");
        odds.add("main trailer");
        odds.add("uk trailer");
        odds.add("us trailer");
        odds.add("french trailer");
        odds.add("italian trailer");
        odds.add("german trailer");
        odds.add("extended trailer");
        odds.add("film fact");
        odds.add("tv spot");
        odds.add("featurette");
        odds.add("movie clip");
        odds.add("teaser");
        odds.add("trailer");
        // Phrases are tried in list order, and each cut shortens the title. "Movie Name Official
        // Trailer" is cut at "official" to "Movie Name ", with its trailing space kept.
        for (String odd : odds) {
            int oddIndex = title.toLowerCase(Locale.ENGLISH).indexOf(odd);
            // A match at index 0 is ignored, so a title that starts with one of the phrases stays
            // whole.
            if (oddIndex > 0)
                title = title.substring(0, oddIndex);
        }
        return title;
    }

    public static String getMovieYear(String title) {
        String year = "";
        // Only 2013 to 2016 are searched as plain text; any other year must be in parentheses.
        if (title.contains("2013"))
            year = "2013";
        else if (title.contains("2014"))
            year = "2014";
        else if (title.contains("2015"))
            year = "2015";
        else if (title.contains("2016"))
            year = "2016";

        if (year.length() <= 1) {
            int startIndex = title.indexOf("(");
            int endIndex = title.indexOf(")");
            // Takes the text between the first "(" and the first ")", so "Film (2012)" gives
            // "2012" and "Film (HD)" gives "HD". With no such pair, "" is returned.
            if (startIndex >= 0 && endIndex > startIndex)
                year = title.substring(startIndex + 1, endIndex);
        }
        return year;
    }
}
