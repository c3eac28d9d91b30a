package com.movie.parsing;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.androidhelper.IO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CacheJSONArrayTest {

    /**
     * Reads a file as WrapperItemsList.parseCachedArray(path, null, "results") does, for the paths
     * Intents.history and ListNotifications/NotifyHelper give it.
     */
    private static JSONArray results(String name) throws Exception {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/movie_roll/" + name;
        return new JSONObject(IO.readData(path)).getJSONArray("results");
    }

    @Test
    public void historyKeepsEachItemOnceNewestLast() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        CacheJSONArray history = new CacheJSONArray(c);
        history.putObjectInHistoryArray(new JSONObject("{id:550,title:'Fight Club',release_date:'1999-10-15'}"));
        history.putObjectInHistoryArray(new JSONObject("{id:550,name:'A person',profile_path:null}"));
        history.putObjectInHistoryArray(new JSONObject("{id:13,title:'Forrest Gump'}"));
        history.putObjectInHistoryArray(new JSONObject("{id:550,title:'Fight Club',release_date:'1999-10-15'}"));
        JSONArray items = results("history");
        assertEquals(3, items.length());
        assertEquals("A person", items.getJSONObject(0).optString("name"));
        assertEquals("Fight Club", items.getJSONObject(2).optString("title"));
    }

    @Test
    public void remindersArePutFoundAndRemovedById() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // ids as NotificationSaver builds them: movie id plus the type (1 DVD, 0 theater)
        new CacheJSONArray(c, 1).putObjectInNotifications(new JSONObject("{id:'5501',movieId:'550',title:'Fight Club',release:'2015-03-05'}"));
        new CacheJSONArray(c, 1).putObjectInNotifications(new JSONObject("{id:'5500',movieId:'550',title:'Fight Club'}"));
        new CacheJSONArray(c, 1).putObjectInNotifications(new JSONObject("{id:'5501',movieId:'550',title:'Fight Club',release:'2015-04-01'}"));
        assertEquals(2, results("notifications").length());
        assertTrue(CacheJSONArray.isObjectCached("5501"));
        new CacheJSONArray(c, 1).removeFromNotifications(new JSONObject("{id:'5501'}"));
        assertFalse(CacheJSONArray.isObjectCached("5501"));
        assertTrue(CacheJSONArray.isObjectCached("5500"));
        assertEquals(1, results("notifications").length());
    }
}
