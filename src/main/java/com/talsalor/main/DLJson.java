/*
 * Fetches a URL's body as a string, with a file cache in front of the network. Each constructor
 * stores its options and then calls dlJson, which blocks until the fetch is done. dlJson returns a
 * cached copy younger than cacheDuration, drops cached error bodies and refetches them, and
 * otherwise downloads through getData. Freshness is tracked in Prefs by a file name derived from
 * the URL's hash, and the body itself is stored through IO. Either auth mode skips the cache read,
 * and the Trakt mode also forces https and sends Basic credentials.
 */
package com.talsalor.main;

import android.content.Context;
import android.util.Base64;

import com.androidhelper.Dr;
import com.androidhelper.IO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DLJson {

    /**
     * Values for params. TMDB_AUTH only makes getCache skip the cache; getData adds no header for
     * it.
     */
    public static final int TRAKT_AUTH = 1;
    public static final int TMDB_AUTH = 2;
    private Context context = null;
    private int params;
    /**
     * Durations in milliseconds: CACHE_NORMAL is 24 hours, CACHE_SHORT 12 hours and CACHE_LONG 5
     * days.
     */
    public static final long CACHE_NORMAL = 86400000L;
    public static final long CACHE_SHORT = 43200000L;
    public static final long CACHE_LONG = 432000000L;
    private long cacheDuration = CACHE_NORMAL;
    private String jsonData = null;

    private int responseCode = 0;

    public String getJsonData() {
        return jsonData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public DLJson(String url, Context context, int params) {
        this.context = context;
        // The auth mode is kept only when its credential exists. For example, TRAKT_AUTH with no
        // Trakt user leaves params at 0, so the request goes out as an ordinary cached GET without
        // credentials.
        if (!((params == TRAKT_AUTH && Prefs.getTraktUser(context) == null) || (params == TMDB_AUTH && Prefs.getMdbSessionId(context) == null)))
            this.params = params;
        jsonData = dlJson(url);
    }

    public DLJson(String url, Context context, long cacheDuration) {
        this.context = context;
        // A zero leaves the 24-hour default in place, so passing 0 cannot turn caching off.
        if (cacheDuration != 0) this.cacheDuration = cacheDuration;
        jsonData = dlJson(url);
    }

    public DLJson(String url, Context context) {
        this.context = context;
        jsonData = dlJson(url);
    }

    /**
     * With no context, getCache returns null and dlJson skips the write, so every call goes to the
     * network.
     */
    public DLJson(String url) {
        jsonData = dlJson(url);
    }

    private String getCache(String url) {
        String cached = null;
        if (params != TRAKT_AUTH && params != TMDB_AUTH && context != null) {
            final String cacheFileName = cacheFileName(url);
            final long time = Prefs.getCachedTime(context, cacheFileName);
            // A timestamp of 0 means there is no valid entry. An entry stored 13 hours ago is
            // still fresh under CACHE_NORMAL but stale under CACHE_SHORT.
            if (time != 0 && System.currentTimeMillis() - time < cacheDuration) {
                cached = IO.readCacheData(context, cacheFileName);
                if (cached == null || cached.isEmpty()) cached = null;
            }
        }
        return cached;
    }

    private String cacheFileName(String url) {
        // hashCode may be negative, which gives names such as cache_json_-123.
        return "cache_json_" + url.hashCode();
    }

    private String dlJson(String url) {
        String data = getCache(url);
        if (data != null) Dr.e(data);
        if (data != null) {
            try {
                final JSONObject json = new JSONObject(data);
                // A cached error response is invalidated and fetched again
                if (json.has("meta")) {
                    @SuppressWarnings("ConstantConditions") final int errCode = json.optJSONObject("meta").optInt("code");
                    if (errCode == 500) {
                        // Resetting the timestamp to 0 makes getCache in the recursive call return
                        // null, so that call downloads instead of looping on the same cache.
                        Prefs.setCacheFile(context, cacheFileName(url), 0);
                        data = dlJson(url);
                    }
                } else if (json.has("status_code") && json.optInt("status_code") == 6) {
                    Prefs.setCacheFile(context, cacheFileName(url), 0);
                    data = dlJson(url);
                }
            } catch (JSONException | NullPointerException e) {
                data = null;
            }
            // If the recursive refetch returned null, control falls through and getData is tried
            // once more.
            if (data != null) return data;
        }
        data = getData(url);
        // Very short bodies are not cached; for example, the four-character body null is returned
        // but never stored. Longer error bodies are stored and then rejected by the checks above
        // when next read.
        if (data != null && data.length() > 5 && context != null) {
            IO.writeCacheData(context, cacheFileName(url), data);
            // Records the entry in Prefs under the same name that getCache looks up.
            Prefs.setCacheFile(context, cacheFileName(url));
        }
        return data;
    }

    private static String httpsUrl(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + url.substring(7);
        }
        return url;
    }

    private String getData(String url) {
        String data = null;
        // Credentials are read from Prefs, so the auth header needs a context.
        final boolean withAuth = params == TRAKT_AUTH && context != null;
        final HttpGet httpget = new HttpGet(withAuth ? httpsUrl(url) : url);
        httpget.setHeader("Accept", "application/json");
        httpget.setHeader("Content-Type", "application/json");
        if (withAuth) {
            final String authorization = Prefs.getTraktUser(context) + ":" + Prefs.getTraktPass(context);
            try {
                // NO_WRAP keeps the encoded credentials on one line; the default Base64 flags
                // insert line breaks that would corrupt the header.
                httpget.addHeader("Authorization", "Basic " + Base64.encodeToString(authorization.getBytes("UTF-8"), Base64.NO_WRAP));
            } catch (UnsupportedEncodingException e) {
                // Do nothing
            }
        }
        final HttpParams httpParameters = new BasicHttpParams();
        // Connect and read each time out after 9 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 9000);
        HttpConnectionParams.setSoTimeout(httpParameters, 9000);
        final HttpClient client = new DefaultHttpClient(httpParameters);
        boolean isConnectionValid = false;
        int tries = 0;
        // Up to three attempts. Non-2xx responses raise no exception, so an error body is returned
        // as data. After three failures the method returns null.
        while (!isConnectionValid && tries < 3) {
            try {
                final HttpEntity entity = client.execute(httpget).getEntity();
                data = EntityUtils.toString(entity, "UTF-8");
                entity.consumeContent();
                isConnectionValid = true;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                tries++;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                tries++;
            } catch (IOException e) {
                e.printStackTrace();
                tries++;
            }
        }
        return data;
    }
}
