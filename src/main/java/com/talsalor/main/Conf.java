/*
 * Holds the app's compile-time constants: query fragments that carry API keys, base URLs for
 * several movie data services, sort and discover parameters, image size path segments, JSON field
 * names, cache file names, argument keys and list identifiers. Every field is a static final
 * String or int. The derived base URLs are concatenations of other constants, so they are
 * compile-time constants too. The rest of the app builds request URLs by appending these pieces in
 * order, so changing a separator character here changes every URL built from it.
 */
package com.talsalor.main;

public class Conf {
    /**
     * Because this is a constant false, any code guarded by it is fixed at build time rather than
     * switched at runtime.
     */
    public static final boolean DEBUG = false;
    /**
     * Each key string already includes its parameter name, so it can be appended straight after a
     * ? or & in a request URL.
     */
    public static final String API_KEY_TOMATO_ALIAS = "apikey=YOUR_ROTTEN_TOMATOES_API_KEY";
    public static final String API_KEY_TOMATO_LISTS = "apikey=YOUR_ROTTEN_TOMATOES_API_KEY";
    public static final String API_KEY_TOMATO_REVIEWS = "apikey=YOUR_ROTTEN_TOMATOES_API_KEY";
    public static final String API_KEY_TOMATO_THEATERS = "apikey=YOUR_ROTTEN_TOMATOES_THEATERS_API_KEY";
    /**
     * This service names the parameter api_key, while the keys above use apikey, so the two sets
     * are not interchangeable.
     */
    public static final String API_KEY_MDB = "api_key=YOUR_TMDB_API_KEY";

    public static final String URL_APP = "https://play.google.com/store/apps/details?id=com.talsalor.movieroll";
    public static final String URL_TWITTER_OFFICIAL = "https://twitter.com/SampleFilmChannel";

    /**
     * Sort values are bare tokens; the prefixes below carry the trailing equals sign, so SORTBY
     * followed by SORT_POPULARITY_DESC gives sort_by=popularity.desc.
     */
    public static final String SORT_CREATED = "created_at";
    public static final String SORT_DESC = "desc";
    public static final String SORT_ASC = "asc";
    public static final String SORT_VOTES_DESC = "vote_average.desc";
    public static final String SORT_ORDER = "sort_order=";
    public static final String SORT_POPULARITY_DESC = "popularity.desc";
    public static final String SORT_POPULARITY_ASC = "popularity.asc";
    public static final String SORT_RELEASE_ASC = "release_date.asc";
    public static final String SORT_RELEASE_DESC = "release_date.desc";
    public static final String SORTBY = "sort_by=";

    /**
     * These three bases end with a slash so a list or movie segment can follow directly, for
     * example BASE_TOMATO_MOVIES followed by LIST_TOMATO_BOXOFFICE ends in
     * lists/movies/box_office.
     */
    public static final String BASE_TOMATO_DVDS = "http://api.rottentomatoes.com/api/public/v1.0/lists/dvds/";
    public static final String BASE_TOMATO_MOVIES = "http://api.rottentomatoes.com/api/public/v1.0/lists/movies/";
    public static final String BASE_TOMATO = "http://api.rottentomatoes.com/api/public/v1.0/movies/";
    /**
     * The base already ends in & after its first parameter, so the next parameter is appended with
     * no separator of its own.
     */
    public static final String BASE_OMDB = "http://www.omdbapi.com/?tomatoes=true&";
    /**
     * Every TMDb base below is derived from this root. Those that expect a path segment end with a
     * slash, and the two discover bases end with ? so their first query parameter follows
     * directly.
     */
    public static final String BASE_MDB_BASE = "https://api.themoviedb.org/3/";
    public static final String BASE_MDB_LIST = BASE_MDB_BASE + "list/";
    public static final String BASE_MDB_DISCOVER = BASE_MDB_BASE + "discover/movie?";
    public static final String BASE_MDB_DISCOVER_TV = BASE_MDB_BASE + "discover/tv?";
    public static final String BASE_MDB_PERSON = BASE_MDB_BASE + "person/";
    public static final String BASE_MDB_ACCOUNT = BASE_MDB_BASE + "account/";
    public static final String BASE_MDB_MOVIE = BASE_MDB_BASE + "movie/";
    public static final String BASE_MDB_TV = BASE_MDB_BASE + "tv/";
    public static final String BASE_MDB_SEARCH = BASE_MDB_BASE + "search/";
    public static final String BASE_MDB_COMPANY = BASE_MDB_BASE + "company/";
    public static final String BASE_MDB_KEYWORD = BASE_MDB_BASE + "keyword/";
    public static final String BASE_MDB_COLLECTION = BASE_MDB_BASE + "collection/";
    /**
     * Spelled out in full rather than built from BASE_MDB_BASE, but it carries the same prefix, so
     * both must be edited together.
     */
    public static final String BASE_MDB_AUTH = "https://api.themoviedb.org/3/authentication/token/validate_with_login";
    /**
     * Discover parameters end with an equals sign and take their value appended directly, as in
     * with_genres= followed by a genre id.
     */
    public static final String DISCOVER_COMPANIES = "with_companies=";
    public static final String DISCOVER_YEAR = "year=";
    public static final String DISCOVER_GENRES = "with_genres=";
    public static final String DISCOVER_COUNTRIES = "with_origin_country=";

    public static final String BASE_TRAKT_LIST = "trakt_list";

    /**
     * A size segment from the list below fills the path slot after this base. The letter w marks a
     * width and h a height in pixels.
     */
    public static final String IMAGE_BASE = "http://image.tmdb.org/t/p/";
    public static final String IMAGE_BASE_OLD = "http://cf2.imgobject.com/t/p/";
    public static final String IMAGE_POSTER_W92 = "w92";
    public static final String IMAGE_POSTER_W154 = "w154";
    public static final String IMAGE_POSTER_W185 = "w185";
    public static final String IMAGE_POSTER_W342 = "w342";
    public static final String IMAGE_POSTER_W500 = "w500";
    public static final String IMAGE_PROFILE_W45 = "w45";
    /**
     * Shares its value with IMAGE_POSTER_W185; likewise IMAGE_BACKDROP_W500 equals
     * IMAGE_POSTER_W500. The separate names only say which kind of image they are used for.
     */
    public static final String IMAGE_PROFILE_W185 = "w185";
    public static final String IMAGE_PROFILE_H632 = "h632";
    public static final String IMAGE_BACKDROP_W300 = "w300";
    public static final String IMAGE_BACKDROP_W600 = "w600";
    public static final String IMAGE_BACKDROP_W500 = "w500";
    public static final String IMAGE_BACKDROP_W780 = "w780";
    public static final String IMAGE_BACKDROP_W1280 = "w1280";

    /**
     * These are response field names, matched exactly and case-sensitively, so the capitalised
     * ones must keep their capitals.
     */
    public static final String M_CONSENSUS = "tomatoConsensus";
    public static final String M_TOMATO_METER = "tomatoMeter";
    public static final String M_TOMATO_USER_METER = "tomatoUserMeter";
    public static final String M_TOMATO_RATING = "tomatoRating";
    public static final String M_TOMATO_VOTES = "tomatoReviews";
    public static final String M_TOMATO_USER_VOTES = "tomatoUserReviews";
    public static final String M_TOMATO_IMAGE = "tomatoImage";
    public static final String M_IMDB = "imdbRating";
    public static final String M_IMDB_VOTES = "imdbVotes";
    public static final String M_ACTORS = "Actors";
    public static final String M_DIRECTORS = "Director";
    public static final String M_WRITERS = "Writer";
    public static final String M_PLOT = "Plot";
    public static final String M_IMAGE = "Poster";
    public static final String M_GENRES = "Genre";
    public static final String M_TITLE = "Title";
    public static final String M_YEAR = "Year";
    public static final String M_RUNTIME = "Runtime";
    public static final String M_RELEASED = "Released";

    /**
     * Size names for poster entries in that service's responses, from smallest to largest as
     * named.
     */
    public static final String TOMATO_POSTER_THUMB = "thumbnail";
    public static final String TOMATO_POSTER_PROFILE = "profile";
    public static final String TOMATO_POSTER_DETAILED = "detailed";
    public static final String TOMATO_POSTER_ORIGINAL = "original";

    public static final String TMDB_GENRES = "genres_list";
    public static final String TMDB_REVENUE = "revenue";
    public static final String TMDB_BUDGET = "budget";
    public static final String TMDB_RELEASE = "release_date";
    public static final String TMDB_TITLE = "title";
    public static final String TMDB_TAGLINE = "tagline";
    public static final String TMDB_ID = "id";

    /**
     * Names of cache folders and files. DLJson does not use these; it builds its own cache_json_
     * names.
     */
    public static final String BASE_CACHE = "cache";
    public static final String BASE_CACHE_PHOTOS = "cphoto";
    public static final String BASE_CACHE_CAST = "ccast";
    public static final String FILENAME_CACHE_HISTORY = "json_history";
    public static final String FILENAME_NOTIFIES = "json_notifies";

    public static final String FOURSQUARE_VERSION = "20140207";

    /**
     * Both start with a slash so they can follow an id, for example BASE_MDB_MOVIE, then an id,
     * then MDB_KEYWORDS.
     */
    public static final String MDB_KEYWORDS = "/keywords";
    public static final String MDB_MOVIES = "/movies";
    /**
     * Same value as BASE_MDB_KEYWORD but written out in full.
     */
    public static final String MDB_TAG = "https://api.themoviedb.org/3/keyword/";


    /**
     * Readers look up these argument keys by their string value, so changing a value breaks every
     * reader that still uses the old string.
     */
    public static final String ARG_LIST_TYPE = "listtype";
    public static final String ARG_PHOTOS_SIZE = "ps";
    public static final String ARG_LINK_BASE = "call";
    public static final String ARG_LINK_REQUEST = "request";
    public static final String ARG_SIMILAR_MOVIES = "sm";
    public static final String ARG_ONCLICK_ITEM_BASE = "ol";
    public static final String ARG_RANDOM_LIST = "rl";
    public static final String ARG_SORT_LIST = "sort";
    public static final String ARG_ACCOUNT_LIST = "acclist";
    public static final String ARG_FRAGMENT = "arg_frag";
    public static final String ID_PERSON = "personid";
    public static final String ID_PHOTOS = "photosid";
    public static final String LIST_INFINITE = "infinite";
    public static final String LIST_TOMATO_OPENING = "opening";
    public static final String LIST_TOMATO_BOXOFFICE = "box_office";
    public static final String LIST_TOMATO_INTHEATRES = "in_theaters";
    /**
     * LIST_TOMATODVDS_UPCOMING and LIST_MDB_UPCOMING are both upcoming. The base URL each is
     * appended to is what tells them apart.
     */
    public static final String LIST_TOMATODVDS_NEW_RELEASES = "new_releases";
    public static final String LIST_TOMATODVDS_CURRENT_RELEASES = "current_releases";
    public static final String LIST_TOMATODVDS_UPCOMING = "upcoming";
    public static final String LIST_TOMATODVDS_TOP_RENTALS = "top_rentals";

    public static final String LIST_MDB_UPCOMING = "upcoming";
    public static final String LIST_MDB_NOWPLAYING = "now_playing";
    public static final String LIST_MDB_TOPRATED = "top_rated";
    public static final String LIST_MDB_POPULAR = "popular";
    public static final String RANDOM_MOVIE_LIST = "random_movie_list";
    public static final String LIST_TV_AIR_TODAY = "airing_today";

    /**
     * Distinct int ids 1 to 5 for account-backed lists. They are compared as numbers, so each
     * value must stay unique.
     */
    public static final int LIST_RATED = 1;
    public static final int LIST_FAVORITES = 2;
    public static final int LIST_PLAN = 3;
    public static final int LIST_NOTIFIES = 4;
    public static final int LIST_ACCOUNT = 5;

    public static final String FRAG_SOCIAL = "list_social";
    public static final String LIST_SEARCH_FILTER_ENABLED = "filter_search";

    public static final String CHARTS =
            BASE_MDB_ACCOUNT + "ACCOUNT_ID/lists?api_key=XXX&session_id=XXX";
}
