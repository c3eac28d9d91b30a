/*
 * Collects JSON objects from paged list responses or a saved JSON file into one growing list, and
 * sorts such lists. Each parse method adds to the shared items list and never clears it, so
 * repeated calls keep earlier results. parseList sends any array other than reviews or crew
 * through parseMovieList, and parseAllPages sends every page through it; parseMovieList drops
 * 1900-01-01 dates and then removes duplicates across the whole list. setContext and
 * setCacheDuration must be called before parseList to affect its download.
 */
package com.movie.parsing;

import android.content.Context;

import com.androidhelper.Dr;
import com.androidhelper.IO;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.DLJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrapperItemsList {

    /**
     * Shared result list; every parse method adds to it, and getItems hands out this same list
     * rather than a copy.
     */
    private ArrayList<JSONObject> items;
    /**
     * totalItems comes from the caller-chosen key in parseList. totalPages is read only from a
     * "total_pages" field there and keeps its old value when a response lacks one. Both stay 0
     * until parseList reads a response.
     */
    private int totalItems, totalPages;
    /**
     * Passed to the downloader by parseList; it is 0 unless setCacheDuration was called.
     */
    private long cacheDuration;
    private Context context;

    public WrapperItemsList() {
        items = new ArrayList<>();
        cacheDuration = 0;
    }

    public WrapperItemsList(Context context) {
        items = new ArrayList<>();
        cacheDuration = 0;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    /*
     * for Movie artist, list of popular movies, top rated, etc..
     * keyTotalItems is "total_pages"(movie/upcoming) or "total_results"(person/id?), etc..
     */
    public void parseList(String request, String apiKey, String keyTotalItems, int page, String keyArray) {

        // page is joined to the language suffix before formatting, so page 3 yields request +
        // apiKey + "&page=3" followed by that suffix. request and apiKey are joined with nothing
        // between them.
        String url = String.format("%s%s&page=%s", request, apiKey, page + LanguageChooser.getLanguageAppend());
        DLJson dl = new DLJson(url, context, cacheDuration);
        String data = dl.getJsonData();
        try {

            JSONObject mainObject = new JSONObject(data);
            // optInt gives 0 when the key is missing or not numeric.
            totalItems = mainObject.optInt(keyTotalItems);
            if (mainObject.has("total_pages"))
                totalPages = mainObject.optInt("total_pages");

            /*
             * Reviews are kept only with a quote and a review link;
             * crew members listed more than once get their jobs merged into the first entry.
             */
            if (keyArray.equals("reviews")) {
                JSONArray moviesArray = mainObject.getJSONArray(keyArray);
                for (int j = 0; j < moviesArray.length(); j++) {
                    JSONObject object = moviesArray.getJSONObject(j);
                    if (!object.optString("quote").equals("") && object.optJSONObject("links").has("review"))
                        items.add(object);
                }
            } else if (keyArray.equals("crew")) {
                JSONArray crewArray = mainObject.getJSONArray(keyArray);
                // Worked case: for ids A, A, A with jobs x, y, z, the first entry ends with job
                // "x, y, z" and only that entry is added.
                for (int i = 0; i < crewArray.length(); i++) {
                    Boolean isRepeat = false;
                    JSONObject object = crewArray.getJSONObject(i);
                    // Compares against every earlier raw entry, not only the kept ones. A later
                    // repeat therefore still reaches the first entry of its id.
                    for (int j = 0; j < i; j++) {
                        JSONObject puttedObject = crewArray.getJSONObject(j);
                        if (object.optString("id").equals(puttedObject.optString("id"))) {
                            // Changes the earlier JSONObject in place; when that is the first of
                            // its id, it is already in items.
                            puttedObject.put("job", puttedObject.optString("job") + ", " + object.optString("job"));
                            isRepeat = true;
                        }
                    }
                    if (!isRepeat)
                        items.add(object);
                }
            } else
                parseMovieList(mainObject, keyArray);
        } catch (JSONException e) {
            // A failure stops parsing at that point, and any entries already added stay in items.
            Dr.e(data);
            e.printStackTrace();
        } catch (NullPointerException e) {
            Dr.e(data);
            e.printStackTrace();
        }
    }

    /**
     * Appends the array under keyArray to items, skipping placeholder dates and adjacent repeats,
     * then deduplicates the whole list.
     */
    private void parseMovieList(JSONObject mainObject, String keyArray) {

        JSONArray moviesArray = null;
        try {
            moviesArray = mainObject.getJSONArray(keyArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        for (int j = 0; j < moviesArray.length(); j++)
            try {
                JSONObject object = moviesArray.getJSONObject(j);
                // Entries dated 1900-01-01 are dropped.
                if (object.optString("release_date").equals("1900-01-01") || object.optString("release_date") == null)
                    continue;
                // An entry whose id equals that of the entry just before it in the raw array is
                // skipped, even if that earlier entry was dropped for its date. Repeats that are
                // not adjacent are left for removeDuplicates.
                if (j == 0 || object.optString("id") != null && !object.optString("id").equals(moviesArray.getJSONObject(j - 1).optString("id")))
                    items.add(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        Dr.e("items w " + items.size());
        // Runs over the whole items list, so it also removes repeats of results from earlier
        // calls.
        items = removeDuplicates(items);
        Dr.e("items s " + items.size());
    }

    public ArrayList<JSONObject> removeDuplicates(ArrayList<JSONObject> list) {

        // array list and hash set are different order, the linked set keeps the list order.
        HashSet<JSONObject> ss = new HashSet<>(list);
        Dr.e("items HashSet " + ss.size());
        // LinkedHashSet keeps the first occurrence of each element in list order, using
        // JSONObject's own equals to decide what counts as a repeat.
        Set<JSONObject> s = new LinkedHashSet<>(list);
        Dr.e("items set " + s.size());
        // Returns a new list; the caller replaces its reference with it.
        return new ArrayList<>(s);
    }

    public void parseAllPages(String request, String apiKey) {

        // The first page is requested without a page parameter.
        String url = request + apiKey;
        DLJson dl = new DLJson(url);
        String data = dl.getJsonData();
        // This local variable shadows the field, so getTotalPages is not updated by this method.
        int totalPages = 0;
        try {
            JSONObject mainObject = new JSONObject(data);
            totalPages = mainObject.optInt("total_pages");
            // The first page may hold its list under "results" or "items"; later pages are read
            // only from "results".
            if (mainObject.has("results"))
                parseMovieList(mainObject, "results");
            else
                parseMovieList(mainObject, "items");


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            // A missing first page stops the method before any later page is fetched.
            return;
        }

        if (totalPages > 1)
            for (int i = 2; i <= totalPages && i < 15; i++) {

                url = String.format("%s%s&page=%s", request, apiKey, i);
                DLJson dl1 = new DLJson(url);
                data = dl1.getJsonData();
                try {
                    JSONObject mainObject = new JSONObject(data);
                    totalPages = mainObject.optInt("total_pages");
                    parseMovieList(mainObject, "results");

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
    }

    /*
     * for sorting items by a text value, or by number when the key is "rating"
     */
    public static void sortByValue(ArrayList<JSONObject> items, final String key, boolean reverse) {

        Comparator<JSONObject> c = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Missing ratings become NaN, which Double.compare places after every number, so
                // they sort last before any reverse.
                if ("rating".equals(key))
                    return Double.compare(a.optDouble(key), b.optDouble(key));
                else
                    return a.optString(key, "").toLowerCase(Locale.ENGLISH).compareTo(b.optString(key, "").toLowerCase(Locale.ENGLISH));
            }
        };
        Collections.sort(items, c);
        // Reversing after the stable sort also reverses ties, giving descending order.
        if (reverse)
            Collections.reverse(items);
    }

    /*
     * for sorting items (episode, season, etc..) by number
     */
    public static void sortByInt(ArrayList<JSONObject> items, final String key, boolean reverse) {

        Comparator<JSONObject> c = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Missing or non-numeric values count as 0. Comparing as doubles avoids the
                // overflow that a subtraction of ints could give.
                return Double.compare(a.optInt(key), b.optInt(key));
            }
        };
        Collections.sort(items, c);
        if (reverse)
            Collections.reverse(items);
    }

    /*
     * reads a saved json file, items are added in reverse order
     */
    public void parseCachedArray(String path, String keyObject, String keyArray) {

        Dr.e(path);
        String data = IO.readData(path);
        try {
            JSONObject mainObject = new JSONObject(data);
            JSONArray jsonArray;
            // A null keyObject reads the array from the top level; otherwise the array is read
            // from inside that object.
            if (keyObject == null)
                jsonArray = mainObject.getJSONArray(keyArray);
            else
                jsonArray = mainObject.optJSONObject(keyObject).getJSONArray(keyArray);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                // Inserting at index 0 puts [a, b, c] into items as c, b, a, ahead of anything
                // already there.
                items.add(0, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Dr.e(data);
        } catch (NullPointerException e) {
            Dr.e(data);
            e.printStackTrace();
        }
    }

    public ArrayList<JSONObject> getItems() {
        Dr.e("items getItems " + items.size());
        return items;
    }

    public int getTotalResults() {
        return totalItems;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
