// Local stand-in for the Trakt v1 API (api.trakt.tv): trending, summaries, related, user libraries,
// lists, progress, comments, calendar, and the account POSTs (login test, seen/collection/watchlist,
// ratings, check-ins, comments, lists), answered from stubs/data; POSTs change the users' records.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import static localserver.LocalServer.*;

class TraktApi {

    static final String IMG = "http://slurm.trakt.us/images/";

    static Res fail(int code, String msg) { return json(code, o("status", "failure", "error", msg)); }
    static Res ok(String msg) { return json(o("status", "success", "message", msg)); }

    /** The user whose password's SHA-1 hash was sent (accounts made by account/create keep only that hash). */
    static JsonObject login(String name, String pass) {
        JsonObject u = user(name);
        if (u == null || pass == null) return null;
        String h = u.has("password_sha1") ? str(u, "password_sha1") : sha1(str(u, "password"));
        return pass.equalsIgnoreCase(h) ? u : null;
    }

    static Res handle(Req r) {
        if (r.method.equals("POST")) return post(r);
        JsonObject me = null;
        String basic = basicUser(r.auth);
        if (basic != null) {
            me = login(basic.replaceFirst(":.*", ""), basic.replaceFirst("^[^:]*:", ""));
            if (me == null) return fail(401, "failed authentication");
        }
        String a = r.seg(0), b = r.seg(1);
        // The segment at index 2 is where the API key sits, but this stub never reads or checks
        // it, so any key is accepted; Trakt itself refuses requests whose API key is not valid.
        int k = 2; // index of the segment after the API key
        switch (a + "/" + b) {
            case "movies/trending.json": case "shows/trending.json": {
                List<JsonObject> l = objs(a.equals("movies") ? movies : shows);
                l.sort(Comparator.comparingDouble(m -> -dbl(m, "popularity")));
                return json(items(l, me));
            }
            case "movie/summary.json": case "show/summary.json": {
                JsonObject m = find(a.equals("movie") ? "movie" : "tv", r.seg(k + 1));
                if (m == null) return fail(404, a + " not found");
                return json(item(m, me, r.seg(k + 2).equals("extended")));
            }
            case "movie/summaries.json": {
                List<JsonObject> l = new ArrayList<>();
                for (String id : r.seg(k + 1).split(",")) { JsonObject m = find("movie", id); if (m != null) l.add(m); }
                return json(items(l, me));
            }
            case "movie/related.json": case "show/related.json": {
                JsonObject m = find(a.equals("movie") ? "movie" : "tv", r.seg(k + 1));
                List<JsonObject> l = new ArrayList<>();
                if (m != null) for (JsonObject x : objs(isShow(m) ? shows : movies))
                    if (x != m) for (String g : strs(m, "genres")) if (strs(x, "genres").contains(g)) { l.add(x); break; }
                return json(items(l, me));
            }
            case "movie/comments.json": case "show/comments.json": case "show/episode": {
                if (a.equals("show") && b.equals("episode")) { if (!r.seg(2).equals("comments.json")) break; k = 3; }
                JsonObject m = find(a.equals("movie") ? "movie" : "tv", r.seg(k + 1));
                if (m == null) return fail(404, a + " not found");
                String key = b.equals("episode") ? str(m, "imdb_id") + ":" + r.seg(k + 2) + ":" + r.seg(k + 3) : str(m, "imdb_id");
                JsonArray out = new JsonArray();
                for (JsonElement e : arr(m, "comments")) {
                    JsonArray c = e.getAsJsonArray();
                    if (!c.get(0).getAsString().equals(key)) continue;
                    JsonObject u = user(c.get(1).getAsString());
                    // Every comment comes back with spoiler and review fixed to false here,
                    // whereas Trakt reports those flags for each comment as it was posted.
                    out.add(o("id", out.size() + 1, "text", c.get(2), "inserted", c.get(3), "likes", c.get(4), "spoiler", false, "review", false,
                            "user", o("username", str(u, "username"), "full_name", str(u, "name"), "location", str(u, "location"), "avatar", avatar(u))));
                }
                return json(out);
            }
            case "show/season.json": {
                JsonObject m = find("tv", r.seg(k + 1));
                JsonArray out = new JsonArray();
                if (m != null) for (JsonObject s : objs(m.getAsJsonArray("seasons")))
                    if (str(s, "season").equals(r.seg(k + 2))) for (int i = 0; i < s.getAsJsonArray("episodes").size(); i++) out.add(episode(m, s, i, me));
                return json(out);
            }
            case "search/shows.json": {
                List<JsonObject> l = objs(shows);
                l.removeIf(s -> !matches(title(s), r.q("query")));
                return json(items(l, me));
            }
            case "calendar/premieres.json": return json(premieres(r.seg(k), r.seg(k + 1)));
            case "user/profile.json": {
                JsonObject u = user(r.seg(k + 1));
                return u == null ? fail(404, "user not found") : json(profile(u));
            }
            case "user/lists.json": {
                JsonObject u = user(r.seg(k + 1));
                if (u == null) return fail(404, "user not found");
                JsonArray out = new JsonArray();
                for (JsonObject l : objs(arr(obj(u, "trakt"), "lists"))) out.add(listBrief(u, l));
                return json(out);
            }
            case "user/list.json": {
                JsonObject u = user(r.seg(k + 1));
                JsonObject l = u == null ? null : traktList(u, r.seg(k + 2));
                if (l == null) return fail(404, "list not found");
                JsonObject out = listBrief(u, l);
                JsonArray its = new JsonArray();
                for (String id : strs(l, "items")) {
                    JsonObject m = find(null, id);
                    if (m != null) its.add(o("type", isShow(m) ? "show" : "movie", isShow(m) ? "show" : "movie", item(m, me, false)));
                }
                out.add("items", its);
                return json(out);
            }
            case "user/library": case "user/watchlist": case "user/ratings": case "user/progress": {
                // user/library/{movies|shows}/{watched|collection|all}.json/KEY/{user}; user/watchlist/{movies|shows}.json/KEY/{user}
                boolean lib = b.equals("library");
                String kind = r.seg(2).replace(".json", "");
                int ui = lib ? 5 : 4;
                JsonObject u = user(r.seg(ui));
                if (u == null) return fail(404, "user not found");
                JsonObject t = obj(u, "trakt");
                if (b.equals("progress")) return json(progress(u, find("tv", r.seg(ui + 1))));
                String set = lib ? r.seg(3).replace(".json", "") : b.equals("watchlist") ? "watchlist" : "ratings";
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject m : objs(kind.equals("shows") ? shows : movies)) {
                    String id = str(m, "imdb_id");
                    boolean in = set.equals("all") ? contains(arr(t, "seen"), id) || contains(arr(t, "collection"), id)
                            : set.equals("ratings") ? obj(t, "ratings").has(id)
                            : set.equals("watched") ? contains(arr(t, "seen"), id) || (isShow(m) && obj(t, "episodes").has(id))
                            : contains(arr(t, set), id);
                    if (in) l.add(m);
                }
                return json(items(l, u));
            }
            default:
        }
        return fail(404, "not found");
    }

    // ---- POSTs ----

    static Res post(Req r) {
        JsonObject b = r.json();
        String a = r.seg(0), act = r.seg(1);
        if (a.equals("account") && act.equals("create")) {
            if (str(b, "username").isEmpty() || str(b, "password").isEmpty()) return fail(400, "username and password required");
            if (user(str(b, "username")) != null) return fail(409, str(b, "username") + " is already a registered username");
            // The app sends only the hash; the record keeps it as the password's hash.
            users.add(o("username", str(b, "username"), "password_sha1", str(b, "password"), "email", str(b, "email"), "name", str(b, "username")));
            return ok("created account for " + str(b, "username"));
        }
        JsonObject u = login(str(b, "username"), str(b, "password"));
        if (u == null) return fail(401, "failed authentication");
        JsonObject t = obj(u, "trakt");
        switch (a + "/" + act) {
            case "account/test": return ok("all good!");
            case "account/settings":
                // The timezone, 24-hour clock, protected flag and advanced ratings mode are the
                // same fixed values for every account in this stub, while Trakt returns the
                // settings saved for the account that asked.
                return json(o("status", "success", "message", "All settings for " + str(u, "username"), "profile", profileBase(u),
                        "account", o("timezone", "America/Los_Angeles", "use_24hr", false, "protected", false), "viewing", o("ratings", o("mode", "advanced"))));
            case "user/profile.json": {
                JsonObject p = user(r.seg(3));
                return p == null ? fail(404, "user not found") : json(profile(p));
            }
            case "lists/add": {
                String name = str(b, "name");
                if (name.isEmpty()) return fail(400, "name is required");
                String slug = name.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
                if (traktList(u, slug) != null) return fail(409, "list already exists");
                arr(t, "lists").add(o("slug", slug, "name", name, "description", str(b, "description"), "privacy", str(b, "privacy"), "items", new JsonArray()));
                return json(o("status", "success", "message", "list added", "name", name, "slug", slug, "privacy", str(b, "privacy")));
            }
            case "lists/delete": {
                JsonObject l = traktList(u, str(b, "slug"));
                if (l == null) return fail(404, "list not found");
                arr(t, "lists").remove(l);
                return ok("list and items deleted");
            }
            case "lists/items": {
                JsonObject l = traktList(u, str(b, "slug"));
                if (l == null) return fail(404, "list not found");
                boolean add = r.seg(2).equals("add");
                int n = 0, skipped = 0;
                for (JsonObject it : objs(b.getAsJsonArray("items"))) {
                    JsonObject m = resolve(it);
                    if (m != null && toggle(arr(l, "items"), str(m, "imdb_id"), add)) n++; else skipped++;
                }
                return json(o("status", "success", add ? "inserted" : "deleted", n, "already_exist", add ? skipped : 0, "skipped", skipped,
                        "message", n + " items " + (add ? "added to" : "removed from") + " list"));
            }
            case "rate/movie": case "rate/show": case "rate/episode": {
                JsonObject m = resolve(b);
                if (m == null) return fail(404, act + " not found");
                String key = str(m, "imdb_id") + (act.equals("episode") ? ":" + str(b, "season") + ":" + str(b, "episode") : "");
                String v = str(b, "rating");
                int n = v.equals("love") ? 10 : v.equals("hate") ? 1 : (int) Math.round(num(v));
                JsonObject rt = obj(t, "ratings");
                rt.remove(key);
                if (!v.equals("unrate") && n >= 1 && n <= 10) rt.addProperty(key, n);
                else if (!v.equals("unrate")) return fail(400, "rating must be love, hate, unrate or 1-10");
                return json(o("status", "success", "message", "rated " + title(m), "type", act, "rating", v, "ratings", ratings(m, key), "facebook", false, "twitter", false));
            }
            case "comment/movie": case "comment/show": case "comment/episode": {
                JsonObject m = resolve(b);
                if (m == null) return fail(404, act + " not found");
                if (str(b, "comment").trim().isEmpty()) return fail(400, "comment is required");
                String key = str(m, "imdb_id") + (act.equals("episode") ? ":" + str(b, "season") + ":" + str(b, "episode") : "");
                arr(m, "comments").add(el(java.util.Arrays.asList(key, str(u, "username"), str(b, "comment"), System.currentTimeMillis() / 1000, 0)));
                return ok("comment added to " + title(m));
            }
            case "show/episode": {
                JsonObject m = resolve(b);
                if (m == null) return fail(404, "show not found");
                boolean seen = r.seg(2).equals("seen");
                JsonArray eps = arr(obj(t, "episodes"), str(m, "imdb_id"));
                int n = 0;
                for (JsonObject e : objs(b.getAsJsonArray("episodes"))) if (toggle(eps, str(e, "season") + "x" + str(e, "episode"), seen)) n++;
                if (eps.size() == 0) obj(t, "episodes").remove(str(m, "imdb_id"));
                return ok(n + " episodes marked as " + (seen ? "seen" : "unseen"));
            }
            default:
        }
        if (!a.equals("movie") && !a.equals("show")) return fail(404, "not found");
        List<JsonObject> targets = new ArrayList<>();
        JsonArray many = b.getAsJsonArray(a.equals("show") ? "shows" : "movies");
        if (many == null && b.has(a.equals("show") ? "movies" : "shows")) return fail(400, (a.equals("show") ? "shows" : "movies") + " are required");
        if (many != null) for (JsonObject it : objs(many)) { JsonObject m = resolve(it); if (m != null) targets.add(m); }
        else { JsonObject m = resolve(b); if (m != null) targets.add(m); }
        if (targets.isEmpty()) return fail(404, a + " not found");
        String set; boolean add = !act.startsWith("un") && !act.equals("cancelcheckin");
        switch (act) {
            case "seen": case "unseen": case "checkin": case "cancelcheckin": set = "seen"; break;
            case "library": case "unlibrary": set = "collection"; break;
            case "watchlist": case "unwatchlist": set = "watchlist"; break;
            default: return fail(404, "not found");
        }
        int n = 0;
        for (JsonObject m : targets) if (toggle(arr(t, set), str(m, "imdb_id"), add)) n++;
        if (act.equals("checkin")) {
            JsonObject m = targets.get(0);
            t.addProperty("watching", str(m, "imdb_id"));
            return json(o("status", "success", "message", "checked in to " + title(m) + " (" + year(m) + ")", "timestamps",
                    o("start", System.currentTimeMillis() / 1000, "end", System.currentTimeMillis() / 1000 + 60 * num(str(m, "runtime"), 90), "active_for", 60 * num(str(m, "runtime"), 90)),
                    isShow(m) ? "show" : "movie", o("title", title(m), "year", year(m), "imdb_id", str(m, "imdb_id")), "facebook", false, "twitter", false));
        }
        return ok(n + " " + (targets.size() == 1 && isShow(targets.get(0)) ? "shows" : "movies") + " " + (n == 0 ? "unchanged" : act.replace("un", "removed from ").replace("library", "collection")));
    }

    /** The movie or show a POST body names by imdb_id, tvdb_id, tmdb_id or title. */
    static JsonObject resolve(JsonObject b) {
        for (String k : new String[]{"imdb_id", "tvdb_id", "tmdb_id"}) {
            JsonObject m = find(k.equals("tvdb_id") ? "tv" : null, str(b, k));
            if (m != null) return m;
        }
        for (JsonArray all : new JsonArray[]{movies, shows})
            for (JsonObject m : objs(all)) if (!str(b, "title").isEmpty() && title(m).equalsIgnoreCase(str(b, "title"))) return m;
        return null;
    }

    // ---- item shapes ----

    static JsonArray items(List<JsonObject> l, JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject m : l) a.add(item(m, me, false));
        return a;
    }

    static JsonObject ratings(JsonObject m, String key) {
        int votes = num(str(m, "vote_count"), 0), loved = (int) Math.round(votes * dbl(m, "vote_average") / 10), hated = votes - loved;
        if (key.contains(":")) { votes = 0; loved = 0; hated = 0; }
        for (JsonObject u : objs(users)) {
            JsonElement v = obj(obj(u, "trakt"), "ratings").get(key);
            if (v != null) { votes++; if (v.getAsInt() >= 6) loved++; else hated++; }
        }
        return o("percentage", votes == 0 ? 0 : Math.round(100.0 * loved / votes), "votes", votes, "loved", loved, "hated", hated);
    }

    static JsonObject item(JsonObject m, JsonObject me, boolean extended) {
        boolean tv = isShow(m);
        String id = str(m, "imdb_id");
        JsonArray genres = new JsonArray();
        for (String g : strs(m, "genres")) genres.add(name("genres", g));
        String img = IMG + (tv ? "shows/" : "movies/") + str(m, "id");
        JsonObject it = o("title", title(m), "year", year(m), "url", "http://trakt.tv/" + (tv ? "show/" : "movie/") + title(m).toLowerCase().replaceAll("[^a-z0-9]+", "-"),
                "overview", str(m, "overview"), "runtime", m.get("runtime"), "certification", str(m.getAsJsonObject("omdb"), "Rated"),
                "imdb_id", id, "tmdb_id", m.get("id"), "release_date", date(m),
                "images", o("poster", img + "-poster.jpg", "fanart", img + "-fanart.jpg", "banner", img + "-banner.jpg"),
                "genres", genres, "ratings", ratings(m, id));
        if (tv) {
            it.add("tvdb_id", m.get("tvdb_id"));
            it.addProperty("first_aired", epoch(date(m)));
            for (String k : new String[]{"network", "air_day", "air_time", "status"}) it.add(k, m.get(k));
            it.addProperty("country", strs(m, "origin_country").isEmpty() ? "" : strs(m, "origin_country").get(0));
        } else {
            it.add("tagline", m.get("tagline"));
            it.addProperty("released", epoch(date(m)));
        }
        if (me != null) {
            JsonObject t = obj(me, "trakt");
            JsonElement v = obj(t, "ratings").get(id);
            it.addProperty("watched", contains(arr(t, "seen"), id));
            it.addProperty("in_watchlist", contains(arr(t, "watchlist"), id));
            it.addProperty("in_collection", contains(arr(t, "collection"), id));
            it.add("rating", v == null ? el(false) : el(v.getAsInt() >= 6 ? "love" : "hate"));
            it.addProperty("rating_advanced", v == null ? 0 : v.getAsInt());
        }
        if (tv && extended) {
            JsonArray seasons = new JsonArray();
            List<JsonObject> ss = objs(m.getAsJsonArray("seasons"));
            for (int i = ss.size() - 1; i >= 0; i--) {
                JsonArray eps = new JsonArray();
                for (int e = 0; e < ss.get(i).getAsJsonArray("episodes").size(); e++) eps.add(episode(m, ss.get(i), e, me));
                seasons.add(o("season", ss.get(i).get("season"), "episodes", eps, "url", it.get("url").getAsString() + "/season/" + str(ss.get(i), "season"),
                        "images", o("poster", img + "-s" + str(ss.get(i), "season") + ".jpg")));
            }
            it.add("seasons", seasons);
        }
        return it;
    }

    /** Episode i of season s: [title, air date, overview] in the record. */
    static JsonObject episode(JsonObject m, JsonObject s, int i, JsonObject me) {
        JsonArray e = s.getAsJsonArray("episodes").get(i).getAsJsonArray();
        String se = str(s, "season"), key = str(m, "imdb_id") + ":" + se + ":" + (i + 1);
        JsonObject ep = o("season", s.get("season"), "episode", i + 1, "number", i + 1, "title", e.get(0), "first_aired", epoch(e.get(1).getAsString()),
                "overview", e.size() > 2 ? e.get(2) : "", "url", "http://trakt.tv/show/" + str(m, "tvdb_id") + "/season/" + se + "/episode/" + (i + 1),
                "screen", IMG + "episodes/" + str(m, "tvdb_id") + "-" + se + "-" + (i + 1) + ".jpg",
                "imdb_id", str(m, "imdb_id"), "tvdb_id", m.get("tvdb_id"), "year", year(m), "ratings", ratings(m, key));
        if (me != null) {
            JsonElement v = obj(obj(me, "trakt"), "ratings").get(key);
            ep.addProperty("watched", contains(arr(obj(obj(me, "trakt"), "episodes"), str(m, "imdb_id")), se + "x" + (i + 1)));
            ep.add("rating", v == null ? el(false) : el(v.getAsInt() >= 6 ? "love" : "hate"));
        }
        return ep;
    }

    static JsonArray progress(JsonObject u, JsonObject m) {
        JsonArray out = new JsonArray();
        if (m == null) return out;
        JsonArray seen = arr(obj(obj(u, "trakt"), "episodes"), str(m, "imdb_id"));
        JsonArray seasons = new JsonArray();
        int aired = 0, done = 0;
        for (JsonObject s : objs(m.getAsJsonArray("seasons"))) {
            JsonObject eps = new JsonObject();
            int n = s.getAsJsonArray("episodes").size(), c = 0;
            for (int i = 1; i <= n; i++) { boolean w = contains(seen, str(s, "season") + "x" + i); eps.addProperty(String.valueOf(i), w); if (w) c++; }
            aired += n; done += c;
            seasons.add(o("season", s.get("season"), "percentage", n == 0 ? 0 : 100 * c / n, "aired", n, "completed", c, "left", n - c, "episodes", eps));
        }
        out.add(o("show", o("title", title(m), "year", year(m), "imdb_id", str(m, "imdb_id"), "tvdb_id", m.get("tvdb_id")),
                "progress", o("percentage", aired == 0 ? 0 : 100 * done / aired, "aired", aired, "completed", done, "left", aired - done), "seasons", seasons));
        return out;
    }

    /** Season premieres (episode 1) grouped by date, from {date} (default today) for {days} (default: all later ones). */
    static JsonArray premieres(String from, String days) {
        String start = from.matches("\\d{8}") ? from.substring(0, 4) + "-" + from.substring(4, 6) + "-" + from.substring(6) : java.time.LocalDate.now().toString();
        String end = days.isEmpty() ? "9999" : java.time.LocalDate.parse(start).plusDays(num(days, 7)).toString();
        TreeMap<String, JsonArray> byDate = new TreeMap<>();
        for (JsonObject m : objs(shows))
            for (JsonObject s : objs(m.getAsJsonArray("seasons"))) {
                JsonArray eps = s.getAsJsonArray("episodes");
                String d = eps.size() == 0 ? "" : eps.get(0).getAsJsonArray().get(1).getAsString();
                if (d.compareTo(start) >= 0 && d.compareTo(end) < 0)
                    byDate.computeIfAbsent(d, x -> new JsonArray()).add(o("show", item(m, null, false), "episode", episode(m, s, 0, null)));
            }
        JsonArray out = new JsonArray();
        for (String d : byDate.keySet()) out.add(o("date", d, "episodes", byDate.get(d)));
        return out;
    }

    static String avatar(JsonObject u) {
        return str(u, "avatar").isEmpty() ? IMG + "avatars/" + sha1(str(u, "username")).substring(0, 8) + ".png" : str(u, "avatar");
    }

    static JsonObject profileBase(JsonObject u) {
        return o("username", str(u, "username"), "full_name", str(u, "name"), "location", str(u, "location"), "about", str(u, "about"),
                "joined", u.get("joined"), "avatar", avatar(u), "url", "http://trakt.tv/user/" + str(u, "username"), "protected", false);
    }

    static JsonObject profile(JsonObject u) {
        JsonObject t = obj(u, "trakt"), p = profileBase(u);
        int[] c = new int[6]; // movies watched/collection, shows watched/collection, episodes watched/collection
        for (JsonObject m : objs(movies)) { if (contains(arr(t, "seen"), str(m, "imdb_id"))) c[0]++; if (contains(arr(t, "collection"), str(m, "imdb_id"))) c[1]++; }
        for (JsonObject m : objs(shows)) {
            if (contains(arr(t, "seen"), str(m, "imdb_id")) || obj(t, "episodes").has(str(m, "imdb_id"))) c[2]++;
            if (contains(arr(t, "collection"), str(m, "imdb_id"))) c[3]++;
        }
        for (String k : obj(t, "episodes").keySet()) c[4] += obj(t, "episodes").getAsJsonArray(k).size();
        // This stub always reports 0 friends and 0 collected episodes, whereas Trakt counts the
        // user's real friends and collected episodes.
        p.add("stats", o("friends", 0, "movies", o("watched", c[0], "collection", c[1], "library", c[0] + c[1]),
                "shows", o("watched", c[2], "collection", c[3], "library", c[2] + c[3]), "episodes", o("watched", c[4], "collection", c[5])));
        p.add("watching", t.has("watching") ? el(t.get("watching")) : el(new JsonArray()));
        return p;
    }

    static JsonObject traktList(JsonObject u, String slug) {
        for (JsonObject l : objs(arr(obj(u, "trakt"), "lists"))) if (str(l, "slug").equals(slug)) return l;
        return null;
    }

    static JsonObject listBrief(JsonObject u, JsonObject l) {
        return o("name", str(l, "name"), "slug", str(l, "slug"), "url", "http://trakt.tv/user/" + str(u, "username") + "/lists/" + str(l, "slug"),
                "description", str(l, "description"), "privacy", str(l, "privacy").isEmpty() ? "public" : str(l, "privacy"), "show_numbers", false, "allow_shouts", true);
    }
}
