// Local stand-in for the TMDB v3 API (api.themoviedb.org): lists, search, details, people, login
// (request token, validate_with_login, session) and the account writes, answered from stubs/data.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static localserver.LocalServer.*;

/**
 * Answers TMDB v3 paths from in-memory JSON. handle routes on the segment after "3" to the list,
 * search, detail, auth, account and list builders, which read the shared movies, shows, people,
 * lists and meta data from LocalServer. Request tokens and sessions live in the two static maps. A
 * session_id therefore works only after token/new, then validate_with_login or approve, then
 * session/new, in that order.
 */
class Tmdb {

    static final Map<String, String> tokens = new HashMap<>(), sessions = new HashMap<>();
    private static int serial;

    static Res err(int http, int code, String msg) { return json(http, o("status_code", code, "status_message", msg, "success", false)); }
    static Res notFound() { return err(404, 34, "The resource you requested could not be found."); }
    static Res ok(int code, String msg) { return json(code == 1 ? 201 : 200, o("status_code", code, "status_message", msg, "success", true)); }

    static Res handle(Req r) {
        if (!r.seg(0).equals("3")) return notFound();
        String a = r.seg(1), b = r.seg(2), c = r.seg(3);
        JsonObject user = user(sessions.get(r.q("session_id")));
        boolean get = r.method.equals("GET");
        switch (a) {
            case "authentication": return auth(r, b + "/" + c);
            case "discover": return json(page(discover(b.equals("tv") ? shows : movies, r), r.qi("page", 1), "results"));
            case "search": return json(page(search(b, r.q("query")), r.qi("page", 1), "results"));
            case "find": {
                // The external_source parameter that TMDB requires is ignored here. The path
                // segment alone goes to find with no type, and at most one movie or show result is
                // returned.
                JsonObject m = find(null, b);
                JsonArray mv = new JsonArray(), tv = new JsonArray();
                if (m != null) (isShow(m) ? tv : mv).add(brief(m));
                return json(o("movie_results", mv, "person_results", new JsonArray(), "tv_results", tv, "tv_episode_results", new JsonArray()));
            }
            case "keyword": {
                List<JsonElement> l = new ArrayList<>();
                // Any path under keyword/{id} gives the paged movies tagged with that keyword. In
                // TMDB, keyword/{id} alone returns the keyword's id and name, and only
                // keyword/{id}/movies lists movies.
                for (JsonObject m : objs(movies)) if (strs(m, "keywords").contains(b)) l.add(brief(m));
                JsonObject p = page(l, r.qi("page", 1), "results");
                p.addProperty("id", num(b, 0));
                return json(p);
            }
            case "collection": {
                JsonObject col = null;
                for (JsonObject x : objs(meta.getAsJsonArray("collections"))) if (str(x, "id").equals(b)) col = x.deepCopy();
                if (col == null) return notFound();
                JsonArray parts = new JsonArray();
                for (JsonObject m : objs(movies)) if (str(m, "collection").equals(b)) parts.add(brief(m));
                col.add("parts", parts);
                return json(col);
            }
            case "list": return list(r, b, c, user);
            case "person": {
                JsonObject p = person(b);
                return p == null ? notFound() : json(personDetails(p, r.q("append_to_response")));
            }
            case "account": return account(r, b, c, user);
            case "movie": case "tv": break;
            default: return notFound();
        }
        boolean tv = a.equals("tv");
        if (b.equals("airing_today") || b.equals("on_the_air") || b.equals("now_playing") || b.equals("popular") || b.equals("upcoming") || b.equals("top_rated")) {
            List<JsonObject> l = objs(tv ? shows : movies);
            if (tv && !b.equals("popular") && !b.equals("top_rated")) l.removeIf(s -> !s.has("airing") || !s.get("airing").getAsBoolean());
            String today = java.time.LocalDate.now().toString();
            if (b.equals("upcoming")) l.removeIf(m -> date(m).compareTo(today) <= 0);
            if (b.equals("now_playing")) l.removeIf(m -> !strs(m.getAsJsonObject("rt"), "lists").contains("in_theaters"));
            l.sort(Comparator.comparingDouble(m -> -dbl(m, b.equals("top_rated") ? "vote_average" : "popularity")));
            return json(page(briefs(l), r.qi("page", 1), "results"));
        }
        JsonObject m = find(a, b);
        if (m == null) return err(404, 6, "Invalid id: The pre-requisite id is invalid or not found.");
        String type = tv ? "tv" : "movie";
        String id = str(m, "id");
        switch (c) {
            case "": return json(details(m, r.q("append_to_response"), user));
            case "images": return json(images(m));
            case "credits": return json(credits(m));
            case "keywords": return json(keywords(m));
            case "external_ids": return json(o("id", m.get("id"), "imdb_id", str(m, "imdb_id"), "tvdb_id", m.get("tvdb_id")));
            case "account_states":
                return user == null ? err(401, 3, "Authentication failed: You do not have permissions to access the service.") : json(states(user, type, id));
            case "lists": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject x : objs(lists)) if (contains(x.getAsJsonArray("items"), type + ":" + id)) l.add(listBrief(x));
                return json(page(l, r.qi("page", 1), "results"));
            }
            case "similar": case "similar_movies": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : objs(tv ? shows : movies))
                    if (x != m) for (String g : strs(m, "genres")) if (strs(x, "genres").contains(g)) { l.add(x); break; }
                return json(page(briefs(l), r.qi("page", 1), "results"));
            }
            case "rating": {
                if (user == null) return err(401, 3, "Authentication failed: You do not have permissions to access the service.");
                JsonObject rated = obj(obj(user, "tmdb"), "rated");
                if (get) return notFound();
                if (r.method.equals("DELETE")) { rated.remove(type + ":" + id); return ok(13, "The item/record was deleted successfully."); }
                double v = dbl(r.json(), "value");
                // Only the 0.5 to 10 range is checked here. TMDB also rejects values that are not
                // multiples of 0.5, while this stub stores such values as given.
                if (v < 0.5 || v > 10) return err(400, 18, "Value too low: Value must be greater than 0.0.");
                boolean had = rated.has(type + ":" + id);
                rated.remove(type + ":" + id);
                rated.addProperty(type + ":" + id, v);
                return had ? ok(12, "The item/record was updated successfully.") : ok(1, "Success.");
            }
            default: return notFound();
        }
    }

    // ---- login: token -> validate_with_login -> session -> account ----

    static Res auth(Req r, String what) {
        switch (what) {
            case "token/new": {
                String t = sha1("token" + (++serial) + System.nanoTime()).substring(0, 40);
                tokens.put(t, "");
                // The reply claims the token expires an hour ahead, but nothing here ever expires
                // it; it stays usable until session/new removes it. TMDB rejects request tokens
                // once their hour has passed.
                return json(o("success", true, "expires_at", java.time.Instant.now().plusSeconds(3600).toString(), "request_token", t));
            }
            case "token/validate_with_login": {
                String t = r.q("request_token");
                if (!tokens.containsKey(t)) return err(401, 33, "Invalid request token: The request token is either expired or invalid.");
                JsonObject u = user(r.q("username"));
                if (u == null || !str(u, "password").equals(r.q("password")))
                    return err(401, 30, "Invalid username and/or password: You did not provide a valid login.");
                tokens.put(t, str(u, "username"));
                return json(o("success", true, "request_token", t));
            }
            case "session/new": {
                String u = tokens.get(r.q("request_token"));
                if (u == null || u.isEmpty()) return err(401, 17, "Session denied.");
                tokens.remove(r.q("request_token"));
                String s = sha1("session" + u + (++serial)).substring(0, 40);
                sessions.put(s, u);
                return json(o("success", true, "session_id", s));
            }
            default: return notFound();
        }
    }

    /** The www.themoviedb.org authenticate page approves a token for the signed-in user. */
    static boolean approve(String token, String username) {
        if (!tokens.containsKey(token) || user(username) == null) return false;
        tokens.put(token, username);
        return true;
    }

    static Res account(Req r, String accountId, String what, JsonObject user) {
        if (user == null) return err(401, 3, "Authentication failed: You do not have permissions to access the service.");
        JsonObject t = obj(user, "tmdb");
        // Language, country and include_adult are fixed to en, US and false in this reply, where
        // TMDB reports the account's own settings.
        if (accountId.isEmpty())
            return json(o("id", user.get("tmdb_id"), "name", str(user, "name"), "username", str(user, "username"), "include_adult", false,
                    "iso_639_1", "en", "iso_3166_1", "US", "avatar", o("gravatar", o("hash", sha1(str(user, "username")).substring(0, 32)))));
        if (!accountId.equals(str(user, "tmdb_id"))) return err(401, 3, "Authentication failed: You do not have permissions to access the service.");
        if (what.equals("lists")) {
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject x : objs(lists)) if (str(x, "user").equals(str(user, "username"))) l.add(listBrief(x));
            return json(page(l, r.qi("page", 1), "results"));
        }
        if (what.equals("favorite") || what.equals("watchlist")) {
            JsonObject b = r.json();
            String type = str(b, "media_type").equals("tv") ? "tv" : "movie", id = str(b, "media_id");
            if (find(type, id) == null) return err(404, 34, "The resource you requested could not be found.");
            boolean add = b.has(what) && b.get(what).getAsBoolean();
            toggle(arr(t, what), type + ":" + id, add);
            return add ? ok(1, "Success.") : ok(13, "The item/record was deleted successfully.");
        }
        // favorite_movies, rated_movies, movie_watchlist (and the tv forms)
        String type = what.contains("tv") ? "tv" : "movie";
        String kind = what.startsWith("favorite") ? "favorite" : what.startsWith("rated") ? "rated" : what.endsWith("watchlist") ? "watchlist" : null;
        if (kind == null) return notFound();
        List<JsonObject> l = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (kind.equals("rated")) keys.addAll(obj(t, "rated").keySet()); else keys.addAll(strs(t, kind));
        for (String k : keys) {
            if (!k.startsWith(type + ":")) continue;
            JsonObject m = find(type, k.substring(type.length() + 1));
            if (m == null) continue;
            JsonObject b = brief(m);
            if (kind.equals("rated")) b.add("rating", obj(t, "rated").get(k));
            l.add(b);
        }
        if (!r.q("sort_order").equals("asc")) reversed(l);
        return json(page(new ArrayList<>(l), r.qi("page", 1), "results"));
    }

    static Res list(Req r, String id, String action, JsonObject user) {
        JsonObject x = null;
        for (JsonObject l : objs(lists)) if (str(l, "id").equals(id)) x = l;
        if (r.method.equals("GET")) {
            if (x == null) return notFound();
            if (action.equals("item_status"))
                return json(o("id", id, "item_present", contains(x.getAsJsonArray("items"), "movie:" + r.q("movie_id"))));
            JsonObject res = listBrief(x);
            JsonArray items = new JsonArray();
            for (String k : strs(x, "items")) {
                JsonObject m = find(k.substring(0, k.indexOf(':')), k.substring(k.indexOf(':') + 1));
                if (m != null) items.add(brief(m));
            }
            res.add("items", items);
            res.addProperty("created_by", str(x, "user"));
            return json(res);
        }
        if (user == null) return err(401, 3, "Authentication failed: You do not have permissions to access the service.");
        if (id.isEmpty()) {
            JsonObject b = r.json();
            if (str(b, "name").isEmpty()) return err(422, 5, "Invalid parameters: Your request parameters are incorrect.");
            String nid = sha1("list" + System.nanoTime() + (++serial)).substring(0, 24);
            lists.add(o("id", nid, "name", str(b, "name"), "description", str(b, "description"), "user", str(user, "username"), "items", new JsonArray()));
            return json(201, o("status_code", 1, "status_message", "The item/record was created successfully.", "success", true, "list_id", nid));
        }
        if (x == null) return notFound();
        if (!str(x, "user").equals(str(user, "username"))) return err(401, 3, "Authentication failed: You do not have permissions to access the service.");
        if (r.method.equals("DELETE")) {
            lists.remove(x);
            return ok(13, "The item/record was deleted successfully.");
        }
        String mid = str(r.json(), "media_id");
        if (find("movie", mid) == null) return err(404, 34, "The resource you requested could not be found.");
        boolean add = action.equals("add_item");
        if (!add && !action.equals("remove_item")) return notFound();
        if (!toggle(x.getAsJsonArray("items"), "movie:" + mid, add))
            return err(403, 8, add ? "Duplicate entry: The data you tried to submit already exists." : "The item is not in the list.");
        return add ? ok(12, "The item/record was updated successfully.") : ok(13, "The item/record was deleted successfully.");
    }

    // ---- computed answers ----

    static List<JsonElement> discover(JsonArray all, Req r) {
        List<JsonObject> l = objs(all);
        String g = r.q("with_genres");
        if (!g.isEmpty()) {
            boolean or = g.contains("|");
            l.removeIf(m -> {
                List<String> mg = strs(m, "genres");
                for (String x : g.split("[,|]")) { boolean has = mg.contains(x.trim()); if (or && has) return false; if (!or && !has) return true; }
                return or;
            });
        }
        String co = r.q("with_companies");
        // Only the first id in with_companies is used. TMDB honours comma (all of) and pipe (any
        // of) combinations of several companies.
        if (!co.isEmpty()) l.removeIf(m -> !strs(m, "companies").contains(co.split("[,|]")[0]));
        String y = r.q("year").isEmpty() ? r.q("primary_release_year") : r.q("year");
        if (!y.isEmpty()) l.removeIf(m -> !date(m).startsWith(y));
        String ge = r.q("release_date.gte"), le = r.q("release_date.lte");
        if (!ge.isEmpty()) l.removeIf(m -> date(m).compareTo(ge) < 0);
        if (!le.isEmpty()) l.removeIf(m -> date(m).compareTo(le) > 0);
        double va = num(r.q("vote_average.gte"));
        int vc = r.qi("vote_count.gte", 0);
        l.removeIf(m -> dbl(m, "vote_average") < va || dbl(m, "vote_count") < vc);
        String s = r.q("sort_by").isEmpty() ? "popularity.desc" : r.q("sort_by");
        String f = s.replaceFirst("\\..*", "");
        Comparator<JsonObject> cmp = f.equals("release_date") || f.equals("first_air_date") ? Comparator.comparing(LocalServer::date)
                : f.contains("title") || f.contains("name") ? Comparator.comparing(LocalServer::title)
                : Comparator.comparingDouble(m -> dbl(m, f));
        l.sort(s.endsWith(".asc") ? cmp : cmp.reversed());
        return briefs(l);
    }

    static List<JsonElement> search(String kind, String query) {
        List<JsonElement> l = new ArrayList<>();
        if (kind.equals("movie") || kind.equals("tv") || kind.equals("multi"))
            for (JsonObject m : objs(kind.equals("tv") ? shows : movies)) if (matches(title(m) + " " + str(m, "original_title"), query)) l.add(brief(m));
        if (kind.equals("multi")) for (JsonObject m : objs(shows)) if (matches(title(m), query)) l.add(brief(m));
        if (kind.equals("person") || kind.equals("multi"))
            for (JsonObject p : objs(people)) if (matches(str(p, "name"), query)) l.add(personBrief(p));
        if (kind.equals("list")) for (JsonObject x : objs(lists)) if (matches(str(x, "name"), query)) l.add(listBrief(x));
        if (kind.equals("company") || kind.equals("keyword")) {
            JsonObject t = meta.getAsJsonObject(kind.equals("company") ? "companies" : "keywords");
            for (String id : t.keySet()) if (matches(t.get(id).getAsString(), query)) {
                JsonObject x = o("id", num(id, 0), "name", t.get(id).getAsString());
                if (kind.equals("company")) x.add("logo_path", null);
                l.add(x);
            }
        }
        if (kind.equals("collection"))
            for (JsonObject x : objs(meta.getAsJsonArray("collections"))) if (matches(str(x, "name"), query))
                l.add(o("id", x.get("id"), "name", str(x, "name"), "poster_path", x.get("poster_path"), "backdrop_path", x.get("backdrop_path")));
        return l;
    }

    static List<JsonElement> briefs(List<JsonObject> l) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject m : l) out.add(brief(m));
        return out;
    }

    static JsonObject brief(JsonObject m) {
        boolean tv = isShow(m);
        JsonObject b = o("id", m.get("id"), tv ? "name" : "title", title(m), tv ? "original_name" : "original_title",
                str(m, "original_title").isEmpty() ? title(m) : str(m, "original_title"), tv ? "first_air_date" : "release_date", date(m),
                "overview", str(m, "overview"), "poster_path", m.get("poster_path"), "backdrop_path", m.get("backdrop_path"),
                "genre_ids", m.get("genres"), "popularity", m.get("popularity"), "vote_average", m.get("vote_average"),
                "vote_count", m.get("vote_count"), "media_type", tv ? "tv" : "movie");
        if (tv) b.add("origin_country", m.get("origin_country")); else b.addProperty("adult", false);
        return b;
    }

    static JsonObject details(JsonObject m, String append, JsonObject user) {
        boolean tv = isShow(m);
        JsonObject d = brief(m);
        d.remove("media_type");
        d.remove("genre_ids");
        for (String k : new String[]{"tagline", "runtime", "budget", "revenue", "imdb_id", "status", "homepage"}) if (m.has(k)) d.add(k, m.get(k));
        if (!d.has("status")) d.addProperty("status", "Released");
        JsonArray g = new JsonArray();
        for (String id : strs(m, "genres")) g.add(o("id", num(id, 0), "name", name("genres", id)));
        d.add("genres", g);
        if (tv) {
            JsonArray cb = new JsonArray(), seasons = new JsonArray();
            for (String pid : strs(m, "created_by")) { JsonObject p = person(pid); if (p != null) cb.add(o("id", p.get("id"), "name", str(p, "name"), "profile_path", p.get("profile_path"))); }
            int eps = 0;
            for (JsonObject s : objs(m.getAsJsonArray("seasons"))) {
                JsonArray e = s.getAsJsonArray("episodes");
                eps += e.size();
                seasons.add(o("season_number", s.get("season"), "episode_count", e.size(), "air_date", e.size() > 0 ? e.get(0).getAsJsonArray().get(1) : null));
            }
            d.add("created_by", cb);
            d.add("networks", el(java.util.Collections.singletonList(o("name", str(m, "network")))));
            d.add("seasons", seasons);
            d.addProperty("number_of_seasons", seasons.size());
            d.addProperty("number_of_episodes", eps);
            d.add("episode_run_time", el(java.util.Collections.singletonList(m.get("runtime"))));
            d.addProperty("in_production", m.has("airing") && m.get("airing").getAsBoolean());
        } else {
            JsonArray pc = new JsonArray(), cn = new JsonArray();
            for (String id : strs(m, "companies")) pc.add(o("id", num(id, 0), "name", name("companies", id), "logo_path", null));
            for (String c : strs(m, "countries")) cn.add(o("iso_3166_1", c, "name", name("countries", c)));
            d.add("production_companies", pc);
            d.add("production_countries", cn);
            JsonObject col = null;
            for (JsonObject x : objs(meta.getAsJsonArray("collections"))) if (str(x, "id").equals(str(m, "collection"))) col = x;
            d.add("belongs_to_collection", col);
        }
        for (String part : append.split(",")) {
            switch (part.trim()) {
                case "credits": d.add("credits", credits(m)); break;
                case "external_ids": d.add("external_ids", o("imdb_id", str(m, "imdb_id"), "tvdb_id", m.get("tvdb_id"))); break;
                case "keywords": d.add("keywords", keywords(m)); break;
                case "images": d.add("images", images(m)); break;
                case "account_states": if (user != null) d.add("account_states", states(user, tv ? "tv" : "movie", str(m, "id"))); break;
                default:
            }
        }
        return d;
    }

    static JsonObject states(JsonObject user, String type, String id) {
        JsonObject t = obj(user, "tmdb");
        JsonElement v = obj(t, "rated").get(type + ":" + id);
        return o("id", num(id, 0), "favorite", contains(arr(t, "favorite"), type + ":" + id),
                "rated", v == null ? Boolean.FALSE : o("value", v), "watchlist", contains(arr(t, "watchlist"), type + ":" + id));
    }

    static JsonObject credits(JsonObject m) {
        JsonArray cast = new JsonArray(), crew = new JsonArray();
        int order = 0;
        for (String[] c : pairs(m, "cast")) {
            JsonObject p = person(c[0]);
            if (p != null) cast.add(o("id", p.get("id"), "name", str(p, "name"), "character", c[1], "order", order++, "profile_path", p.get("profile_path")));
        }
        for (String[] c : pairs(m, "crew")) {
            JsonObject p = person(c[0]);
            // The department is derived only from the job: Directing for Director and Writing for
            // every other job. TMDB gives each crew credit its own department.
            if (p != null) crew.add(o("id", p.get("id"), "name", str(p, "name"), "job", c[1], "department", c[1].equals("Director") ? "Directing" : "Writing", "profile_path", p.get("profile_path")));
        }
        return o("id", m.get("id"), "cast", cast, "crew", crew);
    }

    /** [[personId, role], ...] records of a movie or show. */
    static List<String[]> pairs(JsonObject m, String k) {
        List<String[]> l = new ArrayList<>();
        for (JsonElement e : arr(m, k)) { JsonArray a = e.getAsJsonArray(); l.add(new String[]{a.get(0).getAsString(), a.get(1).getAsString()}); }
        return l;
    }

    static JsonObject keywords(JsonObject m) {
        JsonArray k = new JsonArray();
        for (String id : strs(m, "keywords")) k.add(o("id", num(id, 0), "name", name("keywords", id)));
        return o("id", m.get("id"), isShow(m) ? "results" : "keywords", k);
    }

    static JsonObject images(JsonObject m) {
        return o("id", m.get("id"), "posters", files(strs(m, "posters"), 500, 750), "backdrops", files(strs(m, "backdrops"), 1280, 720));
    }

    static JsonArray files(List<String> paths, int w, int h) {
        JsonArray a = new JsonArray();
        // Every image gets the fixed size passed in, language en and a vote average of 5.0 from
        // one vote. TMDB reports each file's real dimensions, language and votes.
        for (String p : paths) a.add(o("file_path", p, "width", w, "height", h, "aspect_ratio", (double) w / h, "iso_639_1", "en", "vote_average", 5.0, "vote_count", 1));
        return a;
    }

    static JsonObject personBrief(JsonObject p) {
        return o("id", p.get("id"), "name", str(p, "name"), "profile_path", p.get("profile_path"), "popularity", p.get("popularity"), "adult", false);
    }

    static JsonObject personDetails(JsonObject p, String append) {
        JsonObject d = personBrief(p);
        for (String k : new String[]{"biography", "birthday", "place_of_birth", "imdb_id"}) d.add(k, p.get(k));
        if (append.contains("images")) d.add("images", o("id", p.get("id"), "profiles", files(strs(p, "profiles"), 300, 450)));
        if (append.contains("combined_credits")) {
            JsonArray cast = new JsonArray(), crew = new JsonArray();
            for (JsonArray all : new JsonArray[]{movies, shows})
                for (JsonObject m : objs(all)) {
                    for (String[] c : pairs(m, "cast")) if (c[0].equals(str(p, "id"))) { JsonObject b = brief(m); b.addProperty("character", c[1]); cast.add(b); }
                    for (String[] c : pairs(m, "crew")) if (c[0].equals(str(p, "id"))) { JsonObject b = brief(m); b.addProperty("job", c[1]); crew.add(b); }
                }
            d.add("combined_credits", o("id", p.get("id"), "cast", cast, "crew", crew));
        }
        return d;
    }

    static JsonObject listBrief(JsonObject x) {
        JsonArray items = x.getAsJsonArray("items");
        JsonObject first = null;
        if (items.size() > 0) { String k = items.get(0).getAsString(); first = find(k.substring(0, k.indexOf(':')), k.substring(k.indexOf(':') + 1)); }
        // favorite_count is fixed at 0 and list_type at movie in this stub, rather than coming
        // from the list's real data as in TMDB.
        return o("id", str(x, "id"), "name", str(x, "name"), "description", str(x, "description"), "item_count", items.size(),
                "favorite_count", 0, "iso_639_1", "en", "list_type", "movie", "poster_path", first == null ? null : first.get("poster_path"));
    }
}
