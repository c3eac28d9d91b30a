// Local stand-in for the other web services the app calls: OMDb, Rotten Tomatoes, Foursquare, the
// Google movies page, geocoding and custom search, the IMDb critic page, the YouTube feeds, Tumblr,
// Twitter search, Wikipedia, the www.themoviedb.org login pages and every image host (placeholder
// PNGs from stubs/data/img). Each answer is built from the records in stubs/data.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static localserver.LocalServer.*;

class Web {

    static final String RT = "http://api.rottentomatoes.com/api/public/v1.0/", POSTER = "http://content6.flixster.com/movie/";

    static Res handle(Req r) {
        String h = r.host;
        switch (h) {
            case "www.omdbapi.com": return omdb(r);
            case "api.rottentomatoes.com": return rt(r);
            case "api.foursquare.com": return foursquare(r);
            case "www.google.com": return google(r);
            case "maps.googleapis.com": return geocode(r);
            case "www.googleapis.com": return customSearch(r);
            case "www.imdb.com": return imdb(r);
            case "gdata.youtube.com": return youtube(r);
            case "api.tumblr.com": return tumblr(r);
            case "api.twitter.com": return twitter(r);
            case "www.themoviedb.org": return tmdbPages(r);
            default:
        }
        if (h.endsWith(".wikipedia.org")) return wikipedia(r, h.substring(0, h.indexOf('.')));
        // Any host not matched above gets a PNG from data/img, either the one named in the path or
        // one picked by the path's hash. A real image host returns the requested image or an error
        // instead.
        return image(r.path);
    }

    /** Any image path: one of the PNGs in data/img, the one named in the path if any, else picked by the path's hash. */
    static Res image(String path) {
        File[] f = new File(dir, "img").listFiles((d, n) -> n.endsWith(".png"));
        Arrays.sort(f);
        File pick = f[Math.floorMod(path.hashCode(), f.length)];
        for (File x : f) if (path.contains(x.getName().replace(".png", ""))) pick = x;
        try { return new Res(200, "image/png", Files.readAllBytes(pick.toPath())); }
        catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Res html(String title, String body) {
        return text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    // ---- OMDb ----

    static Res omdb(Req r) {
        JsonObject m = null;
        if (!r.q("i").isEmpty()) m = find(null, r.q("i"));
        else for (JsonArray all : new JsonArray[]{movies, shows})
            for (JsonObject x : objs(all))
                if (m == null && title(x).equalsIgnoreCase(r.q("t").trim()) && (r.q("y").isEmpty() || r.q("y").equals(String.valueOf(year(x))))) m = x;
        if (m == null) return json(o("Response", "False", "Error", r.q("i").isEmpty() ? "Movie not found!" : "Incorrect IMDb ID."));
        JsonObject om = m.getAsJsonObject("omdb");
        List<String> dir = new ArrayList<>(), writers = new ArrayList<>(), actors = new ArrayList<>(), genres = new ArrayList<>();
        for (String[] c : Tmdb.pairs(m, "crew")) { JsonObject p = person(c[0]); if (p != null) (c[1].equals("Director") ? dir : writers).add(str(p, "name")); }
        for (String[] c : Tmdb.pairs(m, "cast")) { JsonObject p = person(c[0]); if (p != null && actors.size() < 4) actors.add(str(p, "name")); }
        for (String g : strs(m, "genres")) genres.add(name("genres", g));
        int fresh = 0, reviews = arr(m, "reviews").size();
        for (JsonElement e : arr(m, "reviews")) if (e.getAsJsonArray().get(3).getAsBoolean()) fresh++;
        String na = "N/A";
        // Language is always "English", and Awards, Website, tomatoRating and tomatoUserRating are
        // always "N/A" here. OMDb fills these fields from the title's own data.
        JsonObject res = o("Title", title(m), "Year", String.valueOf(year(m)), "Rated", str(om, "Rated"),
                "Released", dmy(date(m)), "Runtime", m.has("runtime") ? str(m, "runtime") + " min" : na, "Genre", String.join(", ", genres),
                "Director", dir.isEmpty() ? na : String.join(", ", dir), "Writer", writers.isEmpty() ? na : String.join(", ", writers),
                "Actors", String.join(", ", actors), "Plot", str(m, "overview"), "Language", "English", "Country", name("countries", strs(m, isShow(m) ? "origin_country" : "countries").isEmpty() ? "" : strs(m, isShow(m) ? "origin_country" : "countries").get(0)),
                "Awards", na, "Poster", "http://image.tmdb.org/t/p/w300" + str(m, "poster_path"), "Metascore", or(str(om, "Metascore"), na),
                "imdbRating", or(str(om, "imdbRating"), na), "imdbVotes", or(str(om, "imdbVotes"), na), "imdbID", str(m, "imdb_id"),
                "Type", isShow(m) ? "series" : "movie",
                "tomatoMeter", reviews == 0 ? na : String.valueOf(100 * fresh / reviews), "tomatoImage", reviews == 0 ? na : 100 * fresh / reviews >= 60 ? "fresh" : "rotten",
                "tomatoRating", na, "tomatoReviews", reviews == 0 ? na : String.valueOf(reviews), "tomatoFresh", String.valueOf(fresh),
                "tomatoRotten", String.valueOf(reviews - fresh), "tomatoConsensus", or(str(om, "tomatoConsensus"), na),
                "tomatoUserMeter", or(str(om, "tomatoUserMeter"), na), "tomatoUserRating", na, "tomatoUserReviews", or(str(om, "tomatoUserReviews"), na),
                "DVD", or(str(om, "DVD"), na), "BoxOffice", m.has("revenue") ? "$" + String.format(Locale.US, "%,d", num(str(m, "revenue"), 0)) : na,
                "Production", strs(m, "companies").isEmpty() ? na : name("companies", strs(m, "companies").get(0)), "Website", na, "Response", "True");
        return json(res);
    }

    static String or(String s, String def) { return s.isEmpty() ? def : s; }

    static String dmy(String ymd) {
        try { return java.time.LocalDate.parse(ymd).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)); }
        catch (Exception e) { return "N/A"; }
    }

    // ---- Rotten Tomatoes ----

    static JsonObject rtMovie(JsonObject m) {
        JsonObject rt = m.getAsJsonObject("rt");
        String id = str(rt, "id"), poster = POSTER + id + "/" + id + "_";
        JsonArray cast = new JsonArray();
        for (String[] c : Tmdb.pairs(m, "cast")) { JsonObject p = person(c[0]); if (p != null) cast.add(o("name", str(p, "name"), "id", str(p, "id"), "characters", el(Arrays.asList(c[1])))); }
        int fresh = 0, n = arr(m, "reviews").size();
        for (JsonElement e : arr(m, "reviews")) if (e.getAsJsonArray().get(3).getAsBoolean()) fresh++;
        return o("id", id, "title", title(m), "year", year(m), "mpaa_rating", str(m.getAsJsonObject("omdb"), "Rated"), "runtime", m.get("runtime"),
                "release_dates", o("theater", date(m), "dvd", str(rt, "dvd")),
                "ratings", o("critics_score", n == 0 ? -1 : 100 * fresh / n, "audience_score", num(str(m.getAsJsonObject("omdb"), "tomatoUserMeter"), -1)),
                "synopsis", str(m, "overview"), "posters", o("thumbnail", poster + "mob.jpg", "profile", poster + "pro.jpg", "detailed", poster + "det.jpg", "original", poster + "ori.jpg"),
                "abridged_cast", cast, "alternate_ids", o("imdb", str(m, "imdb_id").replace("tt", "")),
                "links", o("self", RT + "movies/" + id + ".json", "reviews", RT + "movies/" + id + "/reviews.json", "alternate", "http://www.rottentomatoes.com/m/" + id + "/"));
    }

    static Res rt(Req r) {
        String p = r.path.replaceFirst("^/api/public/v1\\.0/", "");
        String[] s = p.split("/");
        if (s[0].equals("lists") && s.length == 3) {
            String list = s[2].replace(".json", "");
            List<JsonObject> l = objs(movies);
            l.removeIf(m -> !m.has("rt") || !strs(m.getAsJsonObject("rt"), "lists").contains(list));
            l.sort(Comparator.comparing(LocalServer::date).reversed());
            int size = r.qi("page_limit", 16), page = Math.max(1, r.qi("page", 1));
            JsonArray a = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) a.add(rtMovie(l.get(i)));
            return json(o("total", l.size(), "movies", a, "links", o("self", RT + p), "link_template", RT + s[0] + "/" + s[1] + "/" + list + ".json?page_limit={results-per-page}&page={page-number}"));
        }
        JsonObject m = null;
        if (p.equals("movie_alias.json")) m = find("movie", "tt" + r.q("id").replace("tt", ""));
        else if (s[0].equals("movies") && s.length > 1) for (JsonObject x : objs(movies)) if (x.has("rt") && str(x.getAsJsonObject("rt"), "id").equals(s[1].replace(".json", ""))) m = x;
        if (m == null || !m.has("rt")) return json(404, o("error", "Could not find a movie with the specified id"));
        if (s.length > 2 && s[2].startsWith("reviews")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(m, "reviews")) {
                JsonArray v = e.getAsJsonArray();
                // original_score is always empty in this stub, whereas Rotten Tomatoes gives the
                // critic's own score when the review carries one.
                a.add(o("critic", v.get(0), "publication", v.get(1), "date", v.get(2), "freshness", v.get(3).getAsBoolean() ? "fresh" : "rotten",
                        "original_score", "", "quote", v.get(4), "links", o("review", v.size() > 5 ? v.get(5).getAsString() : "http://www.rottentomatoes.com/m/" + str(m.getAsJsonObject("rt"), "id") + "/reviews/")));
            }
            int size = r.qi("page_limit", 20), page = Math.max(1, r.qi("page", 1));
            JsonArray pg = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(a.size(), page * size); i++) pg.add(a.get(i));
            return json(o("total", a.size(), "reviews", pg));
        }
        return json(rtMovie(m));
    }

    // ---- Foursquare ----

    static JsonObject venue(JsonObject t) {
        // Every venue gets the same single Movie Theater category, country "United States" and
        // verified true, and usersCount is a third of the check-ins. Foursquare reports each
        // venue's own values for all of these.
        return o("id", t.get("id"), "name", t.get("name"), "contact", o("phone", str(t, "phone").replaceAll("[^0-9]", ""), "formattedPhone", t.get("phone"), "twitter", str(t, "twitter")),
                "location", o("address", t.get("address"), "crossStreet", str(t, "crossStreet"), "lat", t.get("lat"), "lng", t.get("lng"), "city", t.get("city"),
                        "state", t.get("state"), "country", "United States", "cc", "US"),
                "categories", el(Arrays.asList(o("id", "4bf58dd8d48988d17f941735", "name", "Movie Theater", "primary", true))),
                "stats", o("checkinsCount", t.get("checkins"), "usersCount", num(str(t, "checkins"), 0) / 3, "tipCount", arr(t, "tips").size()),
                "url", str(t, "url"), "verified", true);
    }

    static Res fsq(JsonObject response) { return json(o("meta", o("code", 200), "response", response)); }

    static Res foursquare(Req r) {
        String[] s = r.path.replaceFirst("^/v2/", "").split("/");
        if (s.length == 2 && s[1].equals("search")) {
            List<JsonObject> l = objs(theaters);
            if (!r.q("ll").isEmpty()) {
                String[] ll = r.q("ll").split(",");
                double lat = num(ll[0]), lng = ll.length > 1 ? num(ll[1]) : 0, radius = r.qi("radius", 30000);
                l.removeIf(t -> dist(t, lat, lng) > radius);
                l.sort(Comparator.comparingDouble(t -> dist(t, lat, lng)));
            } else if (!r.q("near").isEmpty()) {
                l.removeIf(t -> !near(t, r.q("near")));
                if (l.isEmpty()) return json(400, o("meta", o("code", 400, "errorType", "failed_geocode", "errorDetail", "Couldn't geocode param near: " + r.q("near")), "response", new JsonObject()));
            }
            JsonArray a = new JsonArray();
            for (JsonObject t : l) a.add(venue(t));
            return fsq(o("venues", a));
        }
        JsonObject t = null;
        for (JsonObject x : objs(theaters)) if (str(x, "id").equals(s[1])) t = x;
        if (t == null) return json(400, o("meta", o("code", 400, "errorType", "param_error", "errorDetail", "Value " + s[1] + " is invalid for venue id"), "response", new JsonObject()));
        if (s.length == 2) return fsq(o("venue", venue(t)));
        JsonArray items = new JsonArray();
        int limit = r.qi("limit", 100);
        for (String v : strs(t, s[2].equals("photos") ? "photos" : "tips")) {
            if (items.size() >= limit) break;
            items.add(s[2].equals("photos") ? o("id", sha1(v).substring(0, 24), "prefix", "https://irs0.4sqi.net/img/general/", "suffix", v, "width", 960, "height", 720)
                    : o("id", sha1(v).substring(0, 24), "text", v, "prefix", "https://irs0.4sqi.net/img/user/", "suffix", "/" + sha1(v).substring(0, 8) + ".png"));
        }
        return fsq(o(s[2], o("count", items.size(), "items", items)));
    }

    static double dist(JsonObject t, double lat, double lng) {
        double dLat = Math.toRadians(dbl(t, "lat") - lat), dLng = Math.toRadians(dbl(t, "lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(t, "lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A place text names the theater when any of its words is the theater's city, or it contains the theater's address. */
    static boolean near(JsonObject t, String text) {
        String q = decAll(text).toLowerCase(Locale.ROOT);
        return q.contains(str(t, "city").toLowerCase(Locale.ROOT)) || q.contains(str(t, "address").toLowerCase(Locale.ROOT));
    }

    // ---- Google: movies page, search, geocode, custom search ----

    static Res google(Req r) {
        StringBuilder b = new StringBuilder();
        if (r.path.startsWith("/search")) {
            // This search lists only the local movies whose title, year and "imdb" match the
            // query, and always as IMDb title links, unlike a real web search.
            for (JsonObject m : objs(movies)) if (matches(title(m) + " " + year(m) + " imdb", r.q("q")))
                b.append("<div class=\"g\"><h3 class=\"r\"><a href=\"http://www.imdb.com/title/").append(str(m, "imdb_id")).append("/\">")
                        .append(esc(title(m))).append(" (").append(year(m)).append(") - IMDb</a></h3></div>");
            return html(r.q("q") + " - Google Search", "<div id=\"search\">" + b + "</div>");
        }
        if (!r.path.startsWith("/movies")) return html("Google", "<p>Not found</p>");
        List<JsonObject> ts = objs(theaters);
        String q = decAll(r.q("near")).toLowerCase(Locale.ROOT);
        ts.removeIf(t -> !near(t, q));
        ts.sort(Comparator.comparing(t -> !q.contains(str(t, "address").toLowerCase(Locale.ROOT)))); // the theater at that address first
        for (JsonObject t : ts) {
            b.append("<div class=\"theater\"><div class=\"desc\"><h2 class=\"name\"><a href=\"/movies?near=").append(esc(str(t, "city")))
                    .append("&amp;tid=").append(str(t, "id")).append("\">").append(esc(str(t, "name"))).append("</a></h2><div class=\"info\">")
                    .append(esc(str(t, "address") + ", " + str(t, "city") + ", " + str(t, "state"))).append(" - ").append(esc(str(t, "phone")))
                    .append("</div></div><div class=\"showtimes\">");
            for (JsonElement e : arr(t, "shows")) {
                JsonArray sh = e.getAsJsonArray();
                JsonObject m = find("movie", sh.get(0).getAsString());
                if (m == null) continue;
                int min = num(str(m, "runtime"), 0);
                b.append("<div class=\"movie\"><div class=\"name\"><a href=\"/movies?near=").append(esc(str(t, "city"))).append("&amp;mid=").append(str(m, "id"))
                        .append("\">").append(esc(title(m))).append("</a></div><span class=\"info\">").append(min / 60).append("hr ").append(min % 60)
                        .append("min - Rated ").append(esc(str(m.getAsJsonObject("omdb"), "Rated"))).append(" - <a href=\"http://www.imdb.com/title/")
                        .append(str(m, "imdb_id")).append("/\">IMDb</a></span><div class=\"times\">");
                for (int i = 1; i < sh.size(); i++) b.append(i > 1 ? "\u200e \u00a0\u200e " : "").append("<span style=\"color:#666\">").append(esc(sh.get(i).getAsString())).append("</span>");
                b.append("</div></div>");
            }
            b.append("</div></div>");
        }
        if (b.length() == 0) b.append("<p>No showtimes were found on ").append(esc(r.q("near"))).append(".</p>");
        return html("Showtimes", "<div id=\"movie_results\">" + b + "</div>");
    }

    static Res geocode(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject t : objs(theaters))
            if (!r.q("address").isEmpty() && (matches(str(t, "address") + " " + str(t, "city") + " " + str(t, "state"), r.q("address"))))
                a.add(o("formatted_address", str(t, "address") + ", " + str(t, "city") + ", " + str(t, "state") + ", USA",
                        "geometry", o("location", o("lat", t.get("lat"), "lng", t.get("lng")), "location_type", "ROOFTOP"), "types", el(Arrays.asList("street_address"))));
        return json(o("results", a, "status", a.size() == 0 ? "ZERO_RESULTS" : "OK"));
    }

    static Res customSearch(Req r) {
        JsonArray a = new JsonArray();
        int num = r.qi("num", 10);
        for (JsonObject m : objs(movies))
            if (a.size() < num && matches(title(m) + " imdb", r.q("q")))
                a.add(o("title", title(m) + " (" + year(m) + ") - IMDb", "link", "http://www.imdb.com/title/" + str(m, "imdb_id") + "/",
                        "pagemap", o("cse_image", el(Arrays.asList(o("src", "http://image.tmdb.org/t/p/w185" + str(m, "poster_path")))))));
        JsonObject res = o("kind", "customsearch#search", "items", a);
        if (a.size() == 0) res.remove("items");
        return json(res);
    }

    static Res imdb(Req r) {
        String[] s = r.path.split("/");
        JsonObject m = s.length > 2 ? find(null, s[2]) : null;
        if (m == null) return new Res(404, "text/html; charset=utf-8", "<html><body><h1>404 Error</h1></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String score = str(m.getAsJsonObject("omdb"), "Metascore");
        StringBuilder b = new StringBuilder("<h1>" + esc(title(m)) + " (" + year(m) + ")</h1>");
        if (!score.isEmpty()) b.append("<div class=\"metascore_block\" itemprop=\"aggregateRating\"><span itemprop=\"ratingValue\">").append(score)
                .append("</span> <span itemprop=\"ratingCount\">").append(arr(m, "reviews").size()).append("</span> critic reviews</div>");
        for (JsonElement e : arr(m, "reviews"))
            b.append("<div class=\"review\"><b>").append(esc(e.getAsJsonArray().get(1).getAsString())).append("</b> ").append(esc(e.getAsJsonArray().get(4).getAsString())).append("</div>");
        return html(title(m) + " - Critic Reviews - IMDb", b.toString());
    }

    // ---- YouTube: channel uploads feed (v2 json) and video search (jsonc) ----

    static Res youtube(Req r) {
        List<JsonObject> l = objs(media.getAsJsonArray("trailers"));
        l.sort(Comparator.comparing((JsonObject t) -> str(t, "published")).reversed());
        int max = r.qi("max-results", 25), start = Math.max(1, r.qi("start-index", 1));
        if (r.path.startsWith("/feeds/api/users/")) {
            String ch = r.path.split("/")[4];
            JsonArray entry = new JsonArray();
            for (JsonObject t : l) {
                if (!str(t, "channel").equalsIgnoreCase(ch) || entry.size() >= max) continue;
                entry.add(o("title", o("$t", str(t, "title")), "media$group", o("media$thumbnail",
                        el(Arrays.asList(o("url", "https://i.ytimg.com/vi/" + str(t, "id") + "/sddefault.jpg", "height", 480, "width", 640, "yt$name", "sddefault"))),
                        "yt$videoid", o("$t", str(t, "id")))));
            }
            return json(o("version", "1.0", "encoding", "UTF-8", "feed", o("entry", entry)));
        }
        if (!r.path.startsWith("/feeds/api/videos")) return json(404, o("error", o("code", 404, "message", "Not found")));
        List<JsonElement> hits = new ArrayList<>();
        for (JsonObject t : l) {
            JsonObject m = find("movie", str(t, "movie"));
            if (!matches(str(t, "title") + " " + (m == null ? "" : year(m)), r.q("q"))) continue;
            String th = "https://i.ytimg.com/vi/" + str(t, "id") + "/";
            hits.add(o("id", str(t, "id"), "uploaded", str(t, "published"), "uploader", str(t, "channel"), "title", str(t, "title"),
                    "duration", t.get("duration"), "thumbnail", o("sqDefault", th + "default.jpg", "hqDefault", th + "hqdefault.jpg")));
        }
        JsonArray items = new JsonArray();
        for (int i = start - 1; i < Math.min(hits.size(), start - 1 + max); i++) items.add(hits.get(i));
        return json(o("apiVersion", "2.1", "data", o("totalItems", hits.size(), "startIndex", start, "itemsPerPage", max, "items", items)));
    }

    // ---- Tumblr tagged, Twitter search ----

    static Res tumblr(Req r) {
        if (!r.path.equals("/v2/tagged")) return json(404, o("meta", o("status", 404, "msg", "Not Found"), "response", new JsonArray()));
        String tag = decAll(r.q("tag")).trim().toLowerCase(Locale.ROOT);
        JsonArray a = new JsonArray();
        for (JsonObject p : objs(media.getAsJsonArray("posts"))) {
            boolean hit = false;
            for (String t : strs(p, "tags")) hit |= t.equalsIgnoreCase(tag);
            if (!hit) continue;
            String url = "http://38.media.tumblr.com/" + sha1(str(p, "caption")).substring(0, 16) + "/tumblr_" + str(p, "blog") + "_500.png";
            // Every photo is reported as 500 by 300 with a single alt size equal to the original,
            // where Tumblr gives each photo's true dimensions and several sizes.
            JsonObject size = o("width", 500, "height", 300, "url", url);
            a.add(o("blog_name", str(p, "blog"), "id", p.get("ts"), "post_url", "http://" + str(p, "blog") + ".tumblr.com/post/" + str(p, "ts"),
                    "type", str(p, "type").isEmpty() ? "photo" : str(p, "type"), "timestamp", p.get("ts"), "tags", p.get("tags"),
                    "caption", str(p, "caption"), "photos", el(Arrays.asList(o("caption", "", "alt_sizes", el(Arrays.asList(size)), "original_size", size)))));
        }
        return json(o("meta", o("status", 200, "msg", "OK"), "response", a));
    }

    static Res twitter(Req r) {
        if (!r.path.startsWith("/1.1/search/tweets")) return json(404, o("errors", el(Arrays.asList(o("message", "Sorry, that page does not exist", "code", 34)))));
        JsonArray a = new JsonArray();
        int count = r.qi("count", 15);
        for (JsonObject t : objs(media.getAsJsonArray("tweets"))) {
            JsonArray u = t.getAsJsonArray("user");
            if (a.size() >= count || !matches(str(t, "text") + " " + u.get(0).getAsString(), r.q("q"))) continue;
            // id_str comes from sha1 of the tweet text, so two tweets with the same text share an
            // id; Twitter gives every tweet its own numeric id.
            a.add(o("created_at", str(t, "created_at"), "id_str", sha1(str(t, "text")).substring(0, 12), "text", str(t, "text"),
                    "user", o("name", u.get(0), "screen_name", u.get(1), "location", u.get(2),
                            "profile_image_url", "http://pbs.twimg.com/profile_images/" + u.get(1).getAsString() + "_normal.png")));
        }
        return json(o("statuses", a, "search_metadata", o("query", r.q("q"), "count", a.size())));
    }

    // ---- Wikipedia (XML, no DOCTYPE) ----

    static Res wikipedia(Req r, String lang) {
        String t = decAll(r.q("titles")).trim();
        JsonObject hit = null;
        for (JsonObject p : objs(people)) {
            JsonObject w = p.getAsJsonObject("wiki");
            String title = lang.equals("en") ? str(p, "name") : w != null && w.has(lang) ? w.getAsJsonArray(lang).get(0).getAsString() : "";
            if (!title.isEmpty() && title.equalsIgnoreCase(t)) hit = p;
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><api><query><pages>");
        if (hit == null) b.append("<page ns=\"0\" title=\"").append(esc(t)).append("\" missing=\"\" />");
        else {
            JsonObject w = hit.getAsJsonObject("wiki");
            String extract = lang.equals("en") ? str(hit, "biography") : w.getAsJsonArray(lang).get(1).getAsString();
            b.append("<page pageid=\"").append(str(hit, "id")).append("\" ns=\"0\" title=\"").append(esc(t)).append("\"><extract xml:space=\"preserve\">")
                    .append(esc(extract)).append("</extract><extlinks>");
            for (String l : strs(hit, "links")) b.append("<el xml:space=\"preserve\">").append(esc(l)).append("</el>");
            b.append("</extlinks><langlinks>");
            if (w != null) for (String l : w.keySet()) if (!l.equals(lang))
                b.append("<ll lang=\"").append(l).append("\" xml:space=\"preserve\">").append(esc(w.getAsJsonArray(l).get(0).getAsString())).append("</ll>");
            if (!lang.equals("en")) b.append("<ll lang=\"en\" xml:space=\"preserve\">").append(esc(str(hit, "name"))).append("</ll>");
            b.append("</langlinks></page>");
        }
        return text("text/xml", b.append("</pages></query></api>").toString());
    }

    // ---- www.themoviedb.org pages the web login opens ----

    static Res tmdbPages(Req r) {
        String p = r.path;
        String who = r.cookie == null ? "" : r.cookie.replaceFirst("^.*tmdb_user=([^;]*).*$", "$1");
        if (who.equals(r.cookie)) who = "";
        String form = "<form method=\"post\" action=\"%s\"><input name=\"username\"><input name=\"password\" type=\"password\">%s<button type=\"submit\">%s</button></form>";
        if (p.equals("/login") && r.method.equals("POST")) {
            java.util.Map<String, String> f = new java.util.HashMap<>();
            for (String kv : r.body.split("&")) if (kv.contains("=")) f.put(dec(kv.substring(0, kv.indexOf('='))), dec(kv.substring(kv.indexOf('=') + 1)));
            JsonObject u = user(f.get("username"));
            if (u == null || !str(u, "password").equals(f.get("password")))
                return html("Login", "<p class=\"error\">Invalid username or password.</p>" + String.format(form, "/login", "", "Login"));
            Res res = new Res(302, "redirect:/account/" + str(u, "username"), "<a href=\"/account\">account</a>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            res.cookie = "tmdb_user=" + str(u, "username") + "; Path=/";
            return res;
        }
        if (p.equals("/login")) return html("Login", String.format(form, "/login", "", "Login"));
        // The signup page only ever shows the form: a POST here gets the same form back and
        // creates no account, unlike the real sign-up.
        if (p.equals("/account/signup")) return html("Sign up", String.format(form, "/account/signup", "<input name=\"email\">", "Sign up"));
        if (p.startsWith("/account/")) {
            JsonObject u = user(p.substring(9));
            return u == null ? html("Account", "<p>Not found</p>") : html(str(u, "name"), "<h1>" + esc(str(u, "name")) + "</h1><p>" + esc(str(u, "username")) + "</p>");
        }
        if (p.startsWith("/authenticate/")) {
            String[] s = p.split("/");
            String token = s[2];
            if (s.length > 3 && s[3].equals("allow"))
                return Tmdb.approve(token, who) ? html("Authenticated", "<p>Granted: " + esc(who) + "</p>") : html("Denied", "<p>Token or user invalid.</p>");
            if (s.length > 3) return html("Denied", "<p>Access denied.</p>");
            return html("Authenticate", "<p>Allow the app to use " + esc(who.isEmpty() ? "your account" : who) + "?</p><a href=\"/authenticate/" + token
                    + "/allow\">Allow</a> <a href=\"/authenticate/" + token + "/deny\">Deny</a>");
        }
        return html("The Movie Database", "<a href=\"/login\">Login</a> <a href=\"/account/signup\">Sign up</a>");
    }
}
