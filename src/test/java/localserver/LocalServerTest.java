/*
 * Exercises the app's own fetching, parsing and account classes against the local server. Each
 * assertion is on a value that follows from the data folder. Each test first starts the server on
 * that folder and takes the application context. The helpers list, titles and captions turn a
 * request into one parsed page, and its items into a ';'-joined string for a single comparison.
 * The ratings test depends on call order: a TMDB session and account id, and Trakt credentials,
 * must be in Prefs before anything is rated or read back.
 */
package localserver;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.movie.parsing.GoogleShowtimes;
import com.movie.parsing.Metascore;
import com.movie.parsing.Tumblr;
import com.movie.parsing.WrapperItemsList;
import com.movie.parsing.XmlParsing;
import com.movie.parsing.YoutubeTrailers;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.DLJson;
import com.talsalor.main.DownloadImage;
import com.talsalor.main.DownloadJsonObject;
import com.talsalor.main.Prefs;
import com.talsalor.tmdb.TMDBUser;
import com.talsalor.tmdb.TMDBUserList;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.Trakt;
import com.talsalor.trakt.TraktAccount;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Each local server reached by its real host name through the app's own fetching and parsing code,
 * its answers computed from stubs/data.
 */
@RunWith(AppTestRunner.class)
public class LocalServerTest {

    /**
     * Lists are fetched over http, TMDB's login and account calls over https.
     */
    static final String TMDB = "http://api.themoviedb.org/3/", TMDBS = "https://api.themoviedb.org/3/";
    Context c;

    @Before
    public void start() {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
        c = RuntimeEnvironment.getApplication();
    }

    static WrapperItemsList list(String request, String total, int page, String array) {
        WrapperItemsList l = new WrapperItemsList();
        // Fetches one page through the app's parser; total and array name the JSON fields holding
        // the result count and the items, such as total and movies for the Rotten Tomatoes list.
        l.parseList(request, "api_key=K", total, page, array);
        return l;
    }

    static String titles(ArrayList<JSONObject> items) {
        StringBuilder b = new StringBuilder();
        // TV entries carry name instead of title; every item ends with ';', so no items give an
        // empty string and two give A;B;.
        for (JSONObject o : items) b.append(o.optString("title", o.optString("name"))).append(';');
        return b.toString();
    }

    @Test
    public void listsSearchAndPagesComeFromTheData() {
        assertEquals("Orbit of Glass;Orbit of Glass II;", titles(list(TMDB + "search/movie?query=orbit+glass&search_type=ngram&", "total_results", 1, "results").getItems()));
        assertEquals("", titles(list(TMDB + "search/movie?query=zzz&", "total_results", 1, "results").getItems()));
        WrapperItemsList p2 = list(TMDB + "discover/movie?sort_by=release_date.asc&", "total_results", 2, "results");
        // The total counts every page, while the items are page 2's alone.
        assertEquals(12, p2.getTotalResults());
        assertEquals("The Last Archive;Orbit of Glass II;", titles(p2.getItems()));
        assertTrue(!titles(list(TMDB + "tv/airing_today?", "total_results", 1, "results").getItems()).contains("Starfall"));
        WrapperItemsList rt = list("http://api.rottentomatoes.com/api/public/v1.0/lists/movies/in_theaters.json?", "total", 1, "movies");
        assertEquals(6, rt.getTotalResults());
        assertEquals("3100104", rt.getItems().get(0).optJSONObject("alternate_ids").optString("imdb"));
    }

    @Test
    public void ratingsPostedToTmdbAndTraktAreReadBack() throws Exception {
        String token = DownloadJsonObject.getStringByKey(TMDBS + "authentication/token/new?api_key=K", "request_token");
        // A wrong password must fail validation; optBoolean also reads a missing success field as
        // false.
        assertEquals("false", String.valueOf(new JSONObject(new DLJson(TMDBS + "authentication/token/validate_with_login?request_token=" + token + "&api_key=K&username=demo&password=nope").getJsonData()).optBoolean("success")));
        // The right password validates the token before it is traded for a session; the answer
        // itself is not read.
        new DLJson(TMDBS + "authentication/token/validate_with_login?request_token=" + token + "&api_key=K&username=demo&password=demo123").getJsonData();
        String session = DownloadJsonObject.getStringByKey(TMDBS + "authentication/session/new?request_token=" + token + "&api_key=K", "session_id");
        // Both are stored before rating, so the rating and the rated list below are made for this
        // account.
        Prefs.setMdbSessionId(c, session);
        Prefs.setMdbAccountId(c, DownloadJsonObject.getStringByKey(TMDBS + "account?api_key=K&session_id=" + session, "id"));
        TMDBUser.rateMovie("movie", "1005", 7.5f, c);
        JSONObject rated = list(TMDBUserList.getUrl("rated_movies", c), "total_results", 1, "results").getItems().get(0);
        assertEquals("Paper Kites", rated.getString("title"));
        assertEquals(7.5, rated.getDouble("rating"), 0);

        // Trakt credentials must be in Prefs before the rating is posted and the user's ratings
        // URL is built.
        Prefs.setTraktAccount(c, "demo", "demo123");
        TraktAccount.postRating(Trakt.RATE_MOVIE, c, new TVObject("Laugh Track", "2015", "tt3100109", ""), "7");
        String ratings = Trakt.getItemList(Trakt.getUserUrl(c, Trakt.USER_MOVIES_RATINGS), null).toString();
        assertTrue(ratings, ratings.contains("Laugh Track"));
    }

    @Test
    public void pagesFeedsAndImagesParseWithTheAppsCode() throws Exception {
        JSONObject score = Metascore.set("tt3100101", new JSONObject());
        assertEquals("74 3", score.getString("metascore") + " " + score.getString("critics"));
        GoogleShowtimes none = new GoogleShowtimes();
        // A place with no theaters must leave the showtimes empty.
        none.parseTheaterShowtimes("Nowhere");
        assertEquals(0, none.showtimesItems.size());

        assertEquals(5, YoutubeTrailers.parse(c).size());
        assertEquals("The station at dawn;", captions(Tumblr.getPosts("Orbit of Glass")));
        assertEquals(40, new DownloadImage("http://slurm.trakt.us/images/movies/1001-poster-300.jpg").getBitmap().getWidth());
        assertEquals("Gus Adler", new JSONObject(new DLJson("https://www.omdbapi.com/?t=Paper+Kites&tomatoes=true").getJsonData()).getString("Director"));

        // changeLocale alters the JVM default locale, so the old one is saved and restored in
        // finally for the tests that follow.
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            Prefs.setLocale(c, "de_DE");
            // Applying the German locale makes the person's extract come from German text, as the
            // check for "ist" below shows.
            LanguageChooser.changeLocale(c);
            XmlParsing wiki = new XmlParsing();
            wiki.parse("Ada+Whitfield", c);
            assertEquals("https://twitter.com/adawhitfield", wiki.getTwitter());
            assertTrue(wiki.getInfo(), wiki.getInfo().startsWith("Ada Whitfield ist"));
            // a person Wikipedia has no page for: no extract, no twitter link
            XmlParsing missing = new XmlParsing();
            missing.parse("Tom+Nobody", c);
            assertEquals(null, missing.getInfo());
            assertEquals(null, missing.getTwitter());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    static String captions(ArrayList<JSONObject> posts) {
        StringBuilder b = new StringBuilder();
        for (JSONObject p : posts) b.append(p.optString("caption")).append(';');
        return b.toString();
    }
}
