/*
 * Stores two JSON arrays, the viewing history and the reminders, each as a whole file that is
 * rewritten on every change. Each change reads the file through read, filters it with without,
 * appends and writes it back inside a lock on the class. Because the lock is on the class, two
 * instances cannot interleave their changes and lose an entry. isObjectCached only reads and takes
 * no lock.
 */
package com.movie.parsing;

import android.content.Context;
import android.os.Environment;

import com.androidhelper.IO;
import com.talsalor.main.AAHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the history and the release reminders as {"results":[...]} files on external storage, at
 * the paths Intents.history, Prefs.deleteHistory, ListNotifications and NotifyHelper read.
 * Entries are appended, so the readers (WrapperItemsList.parseCachedArray) show the newest first.
 */
public class CacheJSONArray {

    private static final int HISTORY = 0, NOTIFICATIONS = 1, HISTORY_MAX = 50;

    /**
     * Each method names its own file, so neither the context nor the type (1: reminders) is kept.
     */
    public CacheJSONArray(Context context) {
    }

    public CacheJSONArray(Context context, int type) {
    }

    private static File file(int type) {
        // Both files sit side by side in one folder on external storage and differ only by name;
        // any type other than 1 selects the history file.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/movie_roll/"
                + (type == NOTIFICATIONS ? "notifications" : "history"));
    }

    private static JSONArray read(int type) {
        try {
            // A missing file makes readData return null, and a broken one fails to parse. In both
            // cases, and for a file with no results array, the method returns an empty array to
            // build on.
            JSONArray array = new JSONObject(IO.readData(file(type).getAbsolutePath())).optJSONArray("results");
            if (array != null)
                return array;
        } catch (JSONException | NullPointerException e) {
            // missing or broken file: start a new one
        }
        return new JSONArray();
    }

    private static void write(int type, JSONArray array) {
        try {
            IO.writeData(file(type), new JSONObject().put("results", array).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries of the array except the ones with the same "id" as o (and, for the history, of the
     * same kind, since a movie and a person may share an id).
     */
    private static JSONArray without(JSONArray array, JSONObject o, boolean sameKind) {
        JSONArray kept = new JSONArray();
        String id = o.optString("id");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // optString turns numbers into text, so ids 42 and "42" match. For example, removing
            // movie 42 from a history holding movie 42 and person 42 keeps the person, while
            // sameKind false would drop both.
            if (item == null || (item.optString("id").equals(id)
                    && (!sameKind || AAHelper.objectCheck(item) == AAHelper.objectCheck(o))))
                continue;
            kept.put(item);
        }
        return kept;
    }

    /**
     * Moves an item seen again to the end; the oldest entries beyond HISTORY_MAX are dropped. The
     * detail's "images" block is left out: list rows read "images" as a Trakt poster.
     */
    public void putObjectInHistoryArray(JSONObject o) {
        if (o == null)
            return;
        try {
            // Working on a copy means removing images never alters the caller's object.
            o = new JSONObject(o.toString());
        } catch (JSONException e) {
            return;
        }
        o.remove("images");
        synchronized (CacheJSONArray.class) {
            JSONArray array = without(read(HISTORY), o, true);
            array.put(o);
            JSONArray kept = new JSONArray();
            // Keeps only the last HISTORY_MAX entries: with 51 after the append, i starts at 1 and
            // the oldest entry is dropped.
            for (int i = Math.max(0, array.length() - HISTORY_MAX); i < array.length(); i++)
                kept.put(array.opt(i));
            write(HISTORY, kept);
        }
    }

    /**
     * A reminder with the same id (movie id plus type) is replaced.
     */
    public void putObjectInNotifications(JSONObject o) {
        synchronized (CacheJSONArray.class) {
            JSONArray array = without(read(NOTIFICATIONS), o, false);
            array.put(o);
            write(NOTIFICATIONS, array);
        }
    }

    public void removeFromNotifications(JSONObject o) {
        synchronized (CacheJSONArray.class) {
            // Every entry with the same id is removed, wherever it sits in the file.
            write(NOTIFICATIONS, without(read(NOTIFICATIONS), o, false));
        }
    }

    public static boolean isObjectCached(String id) {
        // Reads the file afresh on each call and compares ids as text.
        JSONArray array = read(NOTIFICATIONS);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString("id").equals(id))
                return true;
        }
        return false;
    }
}
