/*
 * Checks the two stores of CacheJSONArray. The viewing history is read back the way the history
 * list reads it, through WrapperItemsList. The reminders are read through NotifyHelper and looked
 * up by id with isObjectCached. Both tests show that putting an object that is already stored
 * replaces it instead of adding a row.
 */
package com.movie.parsing;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talsalor.main.Intents;
import com.talsalor.notificate.NotifyHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CacheJSONArrayTest {

    /** The rows the history list (LazyList, call "cache") reads from the file Intents.history names. */
    private static List<JSONObject> history(Context c) {
        // parseCachedArray fills the wrapper from the array stored under the results key, and
        // getItems returns the rows in stored order.
        WrapperItemsList list = new WrapperItemsList();
        list.parseCachedArray(Intents.history(c).getStringExtra("request"), null, "results");
        return list.getItems();
    }

    @Test
    public void historyListsEachItemOnceNewestFirst() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        CacheJSONArray history = new CacheJSONArray(c);
        // Four puts make three distinct entries: movie 550 twice, a person that also has id 550,
        // and movie 13. The second movie put moves that movie to the front, giving [movie 550,
        // movie 13, person 550], so a matching id alone does not make two entries the same.
        history.putObjectInHistoryArray(new JSONObject("{id:550,title:'Fight Club',release_date:'1999-10-15'}"));
        history.putObjectInHistoryArray(new JSONObject("{id:550,name:'A person',profile_path:null}"));
        history.putObjectInHistoryArray(new JSONObject("{id:13,title:'Forrest Gump'}"));
        history.putObjectInHistoryArray(new JSONObject("{id:550,title:'Fight Club',release_date:'1999-10-15'}"));
        // the reader lists the newest first
        List<JSONObject> items = history(c);
        assertEquals(3, items.size());
        assertEquals("Fight Club", items.get(0).optString("title"));
        assertEquals("A person", items.get(2).optString("name"));
    }

    @Test
    public void remindersArePutFoundAndRemovedById() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // ids as NotificationSaver builds them: movie id plus the type (1 DVD, 0 theater)
        new CacheJSONArray(c, 1).putObjectInNotifications(new JSONObject("{id:'5501',movieId:'550',title:'Fight Club',release:'2015-03-05'}"));
        new CacheJSONArray(c, 1).putObjectInNotifications(new JSONObject("{id:'5500',movieId:'550',title:'Fight Club'}"));
        // The second put of id 5501 replaces the first, so two reminders remain, and the newest
        // one, with the later release, comes first.
        new CacheJSONArray(c, 1).putObjectInNotifications(new JSONObject("{id:'5501',movieId:'550',title:'Fight Club',release:'2015-04-01'}"));
        // read as ListNotifications reads them
        assertEquals(2, NotifyHelper.getNotifies().size());
        assertEquals("2015-04-01", NotifyHelper.getNotifies().get(0).optString("release"));
        assertTrue(CacheJSONArray.isObjectCached("5501"));
        // Removal matches on id, so an object holding only the id is enough, and the 5500 reminder
        // for the same movie stays.
        new CacheJSONArray(c, 1).removeFromNotifications(new JSONObject("{id:'5501'}"));
        assertFalse(CacheJSONArray.isObjectCached("5501"));
        assertTrue(CacheJSONArray.isObjectCached("5500"));
        assertEquals(1, NotifyHelper.getNotifies().size());
    }
}
