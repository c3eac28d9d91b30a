package localserver;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talsalor.main.DownloadImage;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.NodeList;

/**
 * The local servers reached by the app's real host names (hosts file + trust store from the pom),
 * with the request shapes of DLJson (GET) and TraktAccount.postJSONObject (POST). (Apache
 * HttpClient fails on https under Robolectric: android-all's own org.apache.http.conn.ssl wins.)
 */
@RunWith(AppTestRunner.class)
public class LocalServerTest {

    static final String TMDB = "http://api.themoviedb.org/3/", TRAKT = "http://api.trakt.tv/";

    @Before
    public void start() {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
    }

    /** As DLJson.getData (JSON headers, optional Basic auth) and TraktAccount.postJSONObject; the body is read whatever the status. */
    static String get(String url, String... auth) throws Exception {
        return send(url, null, auth);
    }

    static String post(String url, JSONObject body) throws Exception {
        return send(url, body.toString(), new String[0]);
    }

    static String send(String url, String body, String[] auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(20000);
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json");
        if (auth.length > 0) c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth[0].getBytes("UTF-8")));
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(LocalServer.readAll(in), "UTF-8");
    }

    static String sha1(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }

    @Test
    public void homeListsComeFromTheData() throws Exception {
        JSONArray tv = new JSONObject(get(TMDB + "tv/airing_today?api_key=YOUR_TMDB_API_KEY&page=1&language=")).getJSONArray("results");
        assertEquals(3, tv.length());
        for (int i = 0; i < tv.length(); i++) assertFalse("Starfall".equals(tv.getJSONObject(i).getString("name")));
        JSONObject rt = new JSONObject(get("http://api.rottentomatoes.com/api/public/v1.0/lists/movies/in_theaters.json?apikey=YOUR_RT_API_KEY&page=1&language="));
        assertEquals(6, rt.getInt("total"));
        JSONObject m = rt.getJSONArray("movies").getJSONObject(0);
        assertEquals("Orbit of Glass II", m.getString("title"));
        assertEquals("3100104", m.getJSONObject("alternate_ids").getString("imdb"));
        assertTrue(m.getJSONObject("posters").getString("detailed").startsWith("http://"));
    }

    @Test
    public void searchFindsOnlyMatchingTitles() throws Exception {
        JSONArray r = new JSONObject(get(TMDB + "search/movie?query=orbit+glass&search_type=ngram&api_key=YOUR_TMDB_API_KEY&page=1&language=")).getJSONArray("results");
        assertEquals(2, r.length());
        for (int i = 0; i < r.length(); i++) assertTrue(r.getJSONObject(i).getString("title").startsWith("Orbit of Glass"));
        assertEquals(0, new JSONObject(get(TMDB + "search/movie?query=zzz&api_key=K&page=1")).getJSONArray("results").length());
    }

    @Test
    public void discoverFiltersSortsAndPages() throws Exception {
        String req = TMDB + "discover/movie?sort_by=popularity.desc&sort_by=release_date.asc&api_key=TMDB_API_KEY";
        JSONObject p1 = new JSONObject(get(req + "&page=1&language=")), p2 = new JSONObject(get(req + "&page=2&language="));
        assertEquals(12, p1.getInt("total_results"));
        assertEquals(2, p1.getInt("total_pages"));
        assertEquals(10, p1.getJSONArray("results").length());
        assertEquals(2, p2.getJSONArray("results").length());
        assertEquals("2010-12-03", p1.getJSONArray("results").getJSONObject(0).getString("release_date"));
        assertEquals("Orbit of Glass II", p2.getJSONArray("results").getJSONObject(1).getString("title"));
        JSONArray g = new JSONObject(get(TMDB + "discover/movie?with_genres=878,28&year=2015&sort_by=popularity.desc&api_key=K&page=1&language=")).getJSONArray("results");
        assertEquals(1, g.length());
        // LazyList's missing '&' gives "vote_count.gte=2000api_key=..."
        assertEquals(3, new JSONObject(get(TMDB + "discover/movie?vote_count.gte=2000api_key=TMDB_API_KEY&page=1")).getInt("total_results"));
    }

    @Test
    public void tmdbLoginThenRatingAndFavoriteShowInLaterGets() throws Exception {
        String https = "https://api.themoviedb.org/3/";
        String token = new JSONObject(get(https + "authentication/token/new?api_key=K")).getString("request_token");
        JSONObject bad = new JSONObject(get(https + "authentication/token/validate_with_login?request_token=" + token + "&api_key=K&username=demo&password=nope"));
        assertFalse(bad.getBoolean("success"));
        assertTrue(bad.getString("status_message").startsWith("Invalid username"));
        assertTrue(new JSONObject(get(https + "authentication/token/validate_with_login?request_token=" + token + "&api_key=K&username=demo&password=demo123")).getBoolean("success"));
        String s = new JSONObject(get(https + "authentication/session/new?request_token=" + token + "&api_key=K")).getString("session_id");
        JSONObject acc = new JSONObject(get(https + "account?api_key=K&session_id=" + s));
        assertEquals("Demo User", acc.getString("name"));
        int id = acc.getInt("id");

        post(https + "movie/1005/rating?api_key=K&session_id=" + s, new JSONObject().put("value", 7.5));
        post(https + "account/" + id + "/favorite?api_key=K&session_id=" + s, new JSONObject().put("media_type", "movie").put("media_id", 1005).put("favorite", true));
        JSONObject m = new JSONObject(get(https + "movie/1005?api_key=K&append_to_response=credits,external_ids,account_states,keywords,images&session_id=" + s));
        assertEquals(7.5, m.getJSONObject("account_states").getJSONObject("rated").getDouble("value"), 0);
        assertTrue(m.getJSONObject("account_states").getBoolean("favorite"));
        JSONArray rated = new JSONObject(get(https + "account/" + id + "/rated_movies?session_id=" + s + "&sort_by=created_at&sort_order=desc&api_key=K&page=1&language=")).getJSONArray("results");
        assertEquals(1005, rated.getJSONObject(0).getInt("id"));
        assertEquals(3, new JSONObject(get(https + "account?api_key=K&session_id=wrong")).getInt("status_code"));
    }

    @Test
    public void traktSeenPostedShowsInLibraryAndSummary() throws Exception {
        String pass = sha1("demo123");
        assertEquals("success", new JSONObject(post(TRAKT + "account/test/YOUR_TRAKT_API_KEY", new JSONObject().put("username", "demo").put("password", pass))).getString("status"));
        assertEquals("failure", new JSONObject(post(TRAKT + "account/test/YOUR_TRAKT_API_KEY", new JSONObject().put("username", "demo").put("password", sha1("x")))).getString("status"));
        JSONObject movie = new JSONObject().put("imdb_id", "tt3100109").put("tvdb_id", "").put("title", "Laugh Track").put("year", "2015");
        post("https://api.trakt.tv/movie/seen/YOUR_TRAKT_API_KEY", new JSONObject().put("username", "demo").put("password", pass).put("movies", new JSONArray().put(movie)));
        JSONArray watched = new JSONArray(get(TRAKT + "user/library/movies/watched.json/TRAKT_API_KEY/demo"));
        boolean found = false;
        for (int i = 0; i < watched.length(); i++) found |= watched.getJSONObject(i).getString("title").equals("Laugh Track");
        assertTrue(found);
        JSONObject s = new JSONObject(get("https://api.trakt.tv/movie/summary.json/YOUR_TRAKT_API_KEY/1009", "demo:" + pass));
        assertTrue(s.getBoolean("watched"));
        assertTrue(s.getJSONObject("images").getString("poster").endsWith(".jpg"));
    }

    @Test
    public void traktEpisodesSeenShowInProgress() throws Exception {
        JSONObject show = new JSONObject(get("https://api.trakt.tv/show/summary.json/YOUR_TRAKT_API_KEY/tt4200001/extended"));
        JSONObject ep = show.getJSONArray("seasons").getJSONObject(0).getJSONArray("episodes").getJSONObject(0);
        assertTrue(ep.getString("screen").length() > 0);
        assertNotNull(ep.getJSONObject("ratings").get("loved"));
        post(TRAKT + "show/episode/seen/YOUR_TRAKT_API_KEY", new JSONObject().put("username", "demo").put("password", sha1("demo123"))
                .put("tvdb_id", "300001").put("episodes", new JSONArray().put(new JSONObject().put("season", 2).put("episode", 1))));
        JSONObject s2 = new JSONArray(get("https://api.trakt.tv/user/progress/watched.json/YOUR_TRAKT_API_KEY/demo/300001")).getJSONObject(0)
                .getJSONArray("seasons").getJSONObject(1);
        assertTrue(s2.getJSONObject("episodes").getBoolean("1"));
        assertEquals(33, s2.getInt("percentage"));
    }

    @Test
    public void trailerFeedKeepsTheChannelsUploads() throws Exception {
        JSONArray e = new JSONObject(get("https://gdata.youtube.com/feeds/api/users/KinoCheck/uploads?v=2.1&alt=json&fields=entry(title,media:group(yt:videoid,media:thumbnail%5B@width='640'%5D))&max-results=30"))
                .getJSONObject("feed").getJSONArray("entry");
        assertEquals(1, e.length());
        assertEquals("yTl1004kino", e.getJSONObject(0).getJSONObject("media$group").getJSONObject("yt$videoid").getString("$t"));
    }

    @Test
    public void showtimesPageReadsWithTheAppsSelectors() throws Exception {
        Document d = Jsoup.connect("http://www.google.com/movies?near=120+West+34th+St+7th+Ave+New+York").get();
        Element t = d.select("div.theater").first();
        assertEquals("Harborview Cinemas", t.select("h2.name").text());
        Element m = t.select("div.movie").first();
        assertEquals("The Lighthouse Keeper", m.select("div.name a").text());
        assertEquals("11:00am 2:15pm 5:30pm 8:45pm", m.select("div.times span").text());
        assertTrue(m.select("span.info a:contains(imdb)").attr("abs:href").contains("/title/tt3100101/"));
        assertTrue(Jsoup.connect("http://www.google.com/movies?near=Nowhere").get().select("div.theater").isEmpty());
    }

    @Test
    public void wikipediaAnswersXmlWithLinksAndLanguages() throws Exception {
        String xml = get("http://en.wikipedia.org/w/api.php?action=query&format=xml&titles=Ada+Whitfield&prop=extracts%7Cextlinks%7Clanglinks&exsentences=10&explaintext&redirects&lllimit=500&ellimit=max");
        org.w3c.dom.Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        NodeList el = d.getElementsByTagName("el");
        assertEquals("https://twitter.com/adawhitfield", el.item(1).getTextContent());
        String de = d.getElementsByTagName("ll").item(0).getTextContent();
        String x = get("http://de.wikipedia.org/w/api.php?action=query&format=xml&titles=" + java.net.URLEncoder.encode(de, "UTF-8") + "&prop=extracts");
        assertTrue(x.contains("<extract xml:space=\"preserve\">Ada Whitfield ist"));
    }

    @Test
    public void imagesAndErrorsAlwaysHaveABody() throws Exception {
        assertNotNull(new DownloadImage("http://image.tmdb.org/t/p/w185/p1001.jpg").getBitmap());
        assertEquals(40, new DownloadImage("http://slurm.trakt.us/images/movies/1001-poster-300.jpg").getBitmap().getWidth());
        assertEquals(6, new JSONObject(get("https://api.themoviedb.org/3/movie/99999?api_key=K")).getInt("status_code"));
        assertEquals("False", new JSONObject(get("https://www.omdbapi.com/?t=Paper+Kites&y=1999&tomatoes=true")).getString("Response"));
        assertEquals("Gus Adler", new JSONObject(get("https://www.omdbapi.com/?t=Paper+Kites&tomatoes=true")).getString("Director"));
    }
}
