/*
 * Checks DLJson's cache. The body lives in a cache file named cache_json_ plus the URL's hashCode,
 * and its write time lives in a preference of the same name. A body younger than the allowed age
 * is served, and an older one is fetched again. A cached TMDB not-found answer is always fetched
 * again, and a fresh server answer is written back under that name.
 */
package com.talsalor.main;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.androidhelper.IO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DLJsonCacheTest {

    private static final String URL = "http://api.themoviedb.org/3/movie/550?api_key=TMDB_API_KEY";

    /**
     * Writes the entry as DLJson would look for it; time sets how old the entry appears.
     */
    private static void cache(Context c, String body, long time) {
        String name = "cache_json_" + URL.hashCode();
        IO.writeCacheData(c, name, body);
        Prefs.getPrefs(c).edit().putLong(name, time).commit();
    }

    @Test
    public void aFreshCacheFileIsServedAndAStaleOrErrorOneIsNot() {
        Context c = RuntimeEnvironment.getApplication();
        String body = "{\"id\":550,\"title\":\"cached\"}";
        cache(c, body, System.currentTimeMillis());
        assertEquals(body, new DLJson(URL, c).getJsonData());
        // older than the 24 h default, but within an explicit 5 days
        cache(c, body, System.currentTimeMillis() - DLJson.CACHE_NORMAL - 1000);
        assertEquals(body, new DLJson(URL, c, DLJson.CACHE_LONG).getJsonData());
        assertNotEquals(body, new DLJson(URL, c).getJsonData());
        // a cached TMDB "not found" is fetched again
        String notFound = "{\"status_code\":6}";
        cache(c, notFound, System.currentTimeMillis());
        assertNotEquals(notFound, new DLJson(URL, c).getJsonData());
    }

    @Test
    public void aServerAnswerIsWrittenToTheCache() {
        // The server is needed here because nothing is cached for this URL yet, so DLJson must
        // fetch it.
        localserver.LocalServer.start(new java.io.File("stubs/data"));
        Context c = RuntimeEnvironment.getApplication();
        String url = "http://api.themoviedb.org/3/movie/popular?api_key=TMDB_API_KEY&page=1&language=";
        String body = new DLJson(url, c).getJsonData();
        assertEquals(true, body.contains("Orbit of Glass"));
        // The fetched body must be stored, byte for byte, under the hash-based name.
        assertEquals(body, IO.readCacheData(c, "cache_json_" + url.hashCode()));
    }
}
