/*
 * Opens the movie, TV show, episode and person pages of ActivityMovieAndPerson from intents built
 * by Intents.mediaByObject. It waits with Ui.until for their background loads from the local
 * server, then checks the fields shown and the activities their taps start. Static helpers find a
 * tab's fragment, read the tab titles, reach the Movie tab's details footer and search a view tree
 * for the first view of a type. openMovie and openShowSeasons return pages that have already
 * loaded. Started intents are read from the activity shadow and fed to new activities, so each
 * screen is followed one step at a time.
 */
package com.talsalor.main;

import com.talsalor.AppTestRunner;
import com.talsalor.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.movie.adapters.CastAdapter;
import com.movie.adapters.MovieAdapter;
import com.movie.fragments.Cast;
import com.movie.fragments.Episode;
import com.movie.fragments.FilmographyActors;
import com.movie.fragments.Movie;
import com.movie.fragments.Person;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.SeasonsFragment;
import com.talsalor.widgets.WebViewSimple;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail pages of a movie, a TV show, an episode and a person, filled from the local servers,
 * and the screens they open.
 */
@RunWith(AppTestRunner.class)
public class DetailPagesTest {

    @Before
    public void servers() throws Exception {
        // Every test here needs the local server answering before any page is built.
        LocalServer.start(new File("stubs/data"));
    }


    /**
     * Returns the first fragment of that class in the page's fragment manager, or null if none is
     * there.
     */
    static <T extends Fragment> T tab(ActivityMovieAndPerson page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Joins the pager's page titles with slashes, such as Movie/Cast/Social, so a test compares
     * the whole tab set in one string.
     */
    static String tabTitles(ActivityMovieAndPerson page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        String titles = "";
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles += (i > 0 ? "/" : "") + pager.getAdapter().getPageTitle(i);
        }
        return titles;
    }

    /** The details block of the Movie tab: the footer of its photo list. */
    static View details(ActivityMovieAndPerson page) {
        // On a phone the Movie tab's view is a ListView whose last row is the details block, so
        // count minus one gives the number of photo rows.
        ListView photos = (ListView) tab(page, Movie.class).getView();
        return photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself, then each child subtree in order, and
     * returns the first match or null.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A movie opened from a list item, loaded until its details show. */
    static ActivityMovieAndPerson openMovie(int id, String title, String released) throws Exception {
        // ActivityMain is built but not set up; it serves only as the context for mediaByObject.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        JSONObject item = new JSONObject().put("id", id).put("title", title).put("release_date", released)
                .put("backdrop_path", "/b" + id + ".jpg").put("poster_path", "/p" + id + ".jpg");
        final ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.mediaByObject(main, item, null)).setup().get();
        // The details count as loaded once the Trakt rating shows a percent sign and the IMDb
        // rating holds more than one character, that is, once both lookups have answered.
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(details(page), R.id.tvTraktRating).contains("%")
                        && text(details(page), R.id.tvImdbRating).length() > 1;
            }
        });
        return page;
    }

    @Test
    public void movieAsGuestShowsDetailsCastAndPerson() throws Exception {
        final ActivityMovieAndPerson page = openMovie(1001, "The Lighthouse Keeper", "2015-03-13");
        // A movie opened with no account set gets exactly these three tabs.
        assertEquals("Movie/Cast/Social", tabTitles(page));
        View details = details(page);
        assertEquals("Every light hides a shadow.", text(details, R.id.tvTagline));
        assertEquals("7.7", text(details, R.id.tvImdbRating));
        assertEquals("PG-13", text(details, R.id.tvMpaa));
        assertTrue(text(details, R.id.tvBudget).endsWith("$12,000,000"));
        assertTrue(Ui.withText(details, "Mystery") != null);
        // Three photo rows plus the details footer.
        assertEquals(3, ((ListView) tab(page, Movie.class).getView()).getAdapter().getCount() - 1);
        // mdbControls stay hidden when no TMDB session is set.
        assertEquals(View.GONE, details.findViewById(R.id.mdbControls).getVisibility());

        final Cast cast = tab(page, Cast.class);
        final AdapterView<?> actors = (AdapterView<?>) cast.getView().findViewById(R.id.gridActors);
        final AdapterView<?> crew = (AdapterView<?>) cast.getView().findViewById(R.id.gridCrew);
        // The cast grid fills in the background, so the wait needs rows before they are counted.
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return actors.getAdapter() != null && actors.getAdapter().getCount() > 0;
            }
        });
        assertEquals(3, actors.getAdapter().getCount());
        TextView flip = (TextView) cast.getView().findViewById(R.id.crew);
        // The label flips with the view: while the crew shows, it offers Actors.
        flip.performClick();
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return crew.getVisibility() == View.VISIBLE && actors.getVisibility() == View.GONE;
            }
        });
        assertEquals(page.getString(R.string.actors), flip.getText().toString());
        assertEquals(2, crew.getAdapter().getCount());

        // a cast tab whose view is rebuilt still opens the actor it shows
        page.getSupportFragmentManager().beginTransaction().detach(cast).commit();
        page.getSupportFragmentManager().beginTransaction().attach(cast).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AdapterView<?>) cast.getView().findViewById(R.id.gridActors)).performItemClick(null, 0, 0);
        Intent person = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityMovieAndPerson.class.getName(), person.getComponent().getClassName());
        assertEquals("3001", person.getStringExtra("personId"));
        assertEquals("Ada Whitfield", person.getStringExtra("name"));
    }

    @Test
    public void castRowReusedForAnEmptyRoleShowsNoOldRole() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<JSONObject> cast = new ArrayList<JSONObject>();
        cast.add(new JSONObject("{\"id\":3001,\"name\":\"Ada Whitfield\",\"character\":\"Mara\"}"));
        cast.add(new JSONObject("{\"id\":3002,\"name\":\"Tom Reyes\",\"character\":\"\"}"));
        // Both adapters bind the character into undertitle, so both must clear it on reuse.
        BaseAdapter[] adapters = {new CastAdapter(a, cast), new MovieAdapter(a, cast)};
        for (BaseAdapter adapter : adapters) {
            View row = adapter.getView(0, null, new ListView(a));
            assertEquals("Mara", text(row, R.id.undertitle));
            // Row 0's view is handed back as convertView for row 1, whose character is empty; the
            // reused row must show empty text, not the earlier character.
            assertEquals("", text(adapter.getView(1, row, new ListView(a)), R.id.undertitle));
        }
    }

    @Test
    public void personShowsBioPhotosFilmographyAndWikiLink() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        JSONObject found = new JSONObject("{\"id\":3001,\"name\":\"Ada Whitfield\",\"profile_path\":\"/h3001.jpg\"}");
        // An item with a name and a profile_path but no title opens as a person page, as the tab
        // titles show.
        final ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.mediaByObject(main, found, null)).setup().get();
        assertEquals("Person/As actor/As crew", tabTitles(page));
        final View person = tab(page, Person.class).getView();
        // The person view's main block turns visible only once the person has loaded.
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return person.findViewById(R.id.main).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Ada Whitfield", text(person, R.id.name));
        assertTrue(text(person, R.id.bio).startsWith("Ada Whitfield is an American actress"));
        // The birth date is shown as year.month.day joined by dots.
        assertTrue(text(person, R.id.birth).contains("1982.04.11"));
        assertEquals("adawhitfield", text(person, R.id.twitter));
        assertEquals(2, ((GridView) person.findViewById(R.id.grid)).getAdapter().getCount());
        // The As actor tab nests its grid inside other views, so first searches for it by type.
        GridView asActor = first(tab(page, FilmographyActors.class).getView(), GridView.class);
        assertTrue(asActor.getAdapter().getCount() >= 2);

        person.findViewById(R.id.wiki).performClick();
        Intent wiki = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewSimple.class.getName(), wiki.getComponent().getClassName());
        // The link appends the name to the Wikipedia wiki path with its spaces kept as they are.
        assertEquals("http://wikipedia.org/wiki/Ada Whitfield", wiki.getStringExtra("url"));
    }

    @Test
    public void personWithoutPhotosStillShowsNameAndBio() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        // profile_path is null, so there are no photos, yet the name and the bio must still load.
        JSONObject found = new JSONObject("{\"id\":3015,\"name\":\"Nell Ferris\",\"profile_path\":null}");
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.mediaByObject(main, found, null)).setup().get();
        final View person = tab(page, Person.class).getView();
        Ui.until(() -> person.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        assertEquals("Nell Ferris", text(person, R.id.name));
        assertEquals("Nell Ferris is an English stage actress.", text(person, R.id.bio));
    }

    @Test
    public void showFromTheAiringListShowsSeasonsAndAnEpisodePage() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        // An item with a name and a first_air_date opens as a show, as the four tab titles below
        // confirm.
        JSONObject item = new JSONObject("{\"id\":2001,\"name\":\"Harbor Lights\",\"first_air_date\":\"2013-09-22\","
                + "\"backdrop_path\":\"/b2001.jpg\",\"poster_path\":\"/p2001.jpg\",\"vote_count\":512}");
        final ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.mediaByObject(main, item, null)).setup().get();
        assertEquals("Seasons/TV show/Cast/Social", tabTitles(page));
        // The pager opens on index 1, the TV show tab, not on Seasons.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
        final ExpandableListView seasons = (ExpandableListView) tab(page, SeasonsFragment.class).getView().findViewById(R.id.list);
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs both the seasons adapter and the network line, which load
                // separately.
                return seasons.getExpandableListAdapter() != null && text(details(page), R.id.tvNetwork).length() > 0;
            }
        });
        assertTrue(text(details(page), R.id.tvNetwork).startsWith("NBS, Sunday"));
        assertEquals("Returning Series", text(details(page), R.id.tvEnded));
        assertEquals(2, seasons.getExpandableListAdapter().getGroupCount());
        assertEquals(3, seasons.getExpandableListAdapter().getChildrenCount(0));

        seasons.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first episode, because position 0 is the
        // group header.
        seasons.performItemClick(null, 1, 0);
        Intent episode = shadowOf(page).getNextStartedActivity();
        // The episode intent carries the show's IMDb id.
        assertEquals("tt4200001", episode.getStringExtra("imdb_id"));
        ActivityMovieAndPerson episodePage = Robolectric.buildActivity(ActivityMovieAndPerson.class, episode).setup().get();
        assertEquals("Episode/Social", tabTitles(episodePage));
        View shown = tab(episodePage, Episode.class).getView();
        assertEquals("S1E1 Low Tide", text(shown, R.id.title));
        assertEquals("The season opens with a boat found adrift.", text(shown, R.id.info));
    }

    @Test
    public void moviePageOpensPostersImageTrailersMpaaAndSimilar() throws Exception {
        ActivityMovieAndPerson page = openMovie(1004, "Orbit of Glass II", "2015-04-17");
        View details = details(page);
        // its revenue is 0: not shown
        assertEquals(View.GONE, details.findViewById(R.id.tvRevenue).getVisibility());

        // the store search and a rating site, for the title
        details.findViewById(R.id.google_play).performClick();
        // Only the start of the store search URL is checked; the query goes on with the rest of
        // the title.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/search?c=movies&q=Orbit"));
        ((View) details.findViewById(R.id.tvImdbRating).getParent()).performClick();
        assertEquals("http://www.imdb.com/find?q=Orbit+of+Glass+II", shadowOf(page).getNextStartedActivity().getDataString());

        details.findViewById(R.id.layoutPosters).performClick();
        // The posters dialog is built from the intent the posters tap started.
        final ActivityDialogPosters posters = Robolectric.buildActivity(ActivityDialogPosters.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) posters.findViewById(R.id.gridView);
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second poster starts the full-image dialog with that poster's original-size
        // URL.
        grid.performItemClick(null, 1, 1);
        Intent full = shadowOf(posters).getNextStartedActivity();
        assertEquals("http://image.tmdb.org/t/p/original/p1004a.jpg", full.getStringExtra("poster"));
        final ActivityDialogImage image = Robolectric.buildActivity(ActivityDialogImage.class, full).setup().get();
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return image.findViewById(R.id.loadingImage).getVisibility() == View.GONE;
            }
        });
        // Save is tapped only once the loading view is gone and the image is there to write. The
        // file lands in the MovieRoll folder of external storage under the poster's file name.
        image.findViewById(R.id.save).performClick();
        final File saved = new File(Environment.getExternalStorageDirectory(), "MovieRoll/p1004a.jpg");
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() > 0;
            }
        });

        PackageInfo youtubeApp = new PackageInfo();
        youtubeApp.packageName = "com.google.android.youtube";
        // The trailer button is tapped with the YouTube app's package installed in the shadow
        // package manager.
        shadowOf(page.getPackageManager()).installPackage(youtubeApp);
        details.findViewById(R.id.youtube).performClick();
        Intent trailers = shadowOf(page).getNextStartedActivity();
        // The trailer intent carries the release year taken from the movie's date.
        assertEquals("2015", trailers.getStringExtra("year"));
        ActivityDialogYouTube player = Robolectric.buildActivity(ActivityDialogYouTube.class, trailers).setup().get();
        final ListView found = (ListView) player.findViewById(R.id.youtube_items);
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return found.getAdapter() != null;
            }
        });
        assertEquals(2, found.getAdapter().getCount());
        YouTubePlayerView video = (YouTubePlayerView) player.findViewById(R.id.youtube_view);
        // The first trailer found is loaded at start, and tapping row 1 switches the player to
        // that one.
        assertEquals("yTl1004kino", video.getVideoId());
        found.performItemClick(null, 1, 1);
        assertEquals("yTl1004aaaa", video.getVideoId());
        // after a rotation the library hands back a restored player; a tapped trailer plays in it
        final String[] restored = new String[1];
        // The one-element array lets the lambda record the id it is given; the true argument marks
        // the player as restored.
        player.onInitializationSuccess(video, id -> restored[0] = id, true);
        found.performItemClick(null, 0, 0);
        assertEquals("yTl1004kino", restored[0]);

        details.findViewById(R.id.tvMpaa).performClick();
        MpaaTableActivity mpaa = Robolectric.buildActivity(MpaaTableActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TextView pg13 = (TextView) Ui.withText(mpaa.getWindow().getDecorView(), mpaa.getString(R.string.rating_pgg));
        // Each tap toggles the row between 30 and 2 max lines.
        pg13.performClick();
        assertEquals(30, pg13.getMaxLines());
        pg13.performClick();
        assertEquals(2, pg13.getMaxLines());

        // Similar is found by its text and starts an ActivityGrid of similar movies.
        Ui.withText(details, "Similar").performClick();
        final ActivityGrid similar = Robolectric.buildActivity(ActivityGrid.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The grid sits somewhere under the fragments container, so first looks it up by type.
        final GridView titles = first(similar.findViewById(R.id.fragments), GridView.class);
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return titles.getAdapter() != null && titles.getAdapter().getCount() > 0;
            }
        });
        titles.performItemClick(null, 0, 0);
        assertEquals("Red Canyon Run", shadowOf(similar).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    @Config(qualifiers = "large")
    public void bigTabletPhotoTapOpensThatPhoto() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        JSONObject item = new JSONObject().put("id", 1001).put("title", "The Lighthouse Keeper").put("release_date", "2015-03-13");
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.mediaByObject(main, item, null)).setup().get();
        // the details are the grid's header, above the three photos
        final StaggeredGridView grid = (StaggeredGridView) tab(page, Movie.class).getView();
        // Four items are the details header plus three photos, so position 3 is the last photo.
        Ui.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 3, 0);
        // The photo opens in the image dialog at original size.
        assertEquals("http://image.tmdb.org/t/p/original/b1001b.jpg", shadowOf(page).getNextStartedActivity().getStringExtra("poster"));
    }

    @Test
    public void fullImageThatCannotBeFetchedOrWrittenIsNotSaved() throws Exception {
        // a host that does not answer; then the image, but a file holds the folder's name
        String[] urls = {"http://images.unreachable.example/original/p1004a.jpg", "http://image.tmdb.org/t/p/original/p1004a.jpg"};
        for (String url : urls) {
            // urls[1] is the same String object that the loop yields, so == tells the two rounds
            // apart. Before the second round, a file named MovieRoll takes the place where the
            // save would need a folder.
            if (url == urls[1]) new File(Environment.getExternalStorageDirectory(), "MovieRoll").createNewFile();
            // Toasts are reset, so each wait sees only its own round's toast.
            ShadowToast.reset();
            Intent full = new Intent(RuntimeEnvironment.getApplication(), ActivityDialogImage.class).putExtra("poster", url);
            Robolectric.buildActivity(ActivityDialogImage.class, full).setup().get().findViewById(R.id.save).performClick();
            Ui.until(() -> ShadowToast.showedToast("Not saved, try again"));
        }
    }

    @Test
    public void randomButtonLoadsATrendingMovie() throws Exception {
        // ActivityMain is set up here, because its Random button must be laid out before it can be
        // clicked.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Ui.withText(main.getWindow().getDecorView(), main.getString(R.string.button_random)).performClick();
        final ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(details(page), R.id.tvTagline).length() > 0;
            }
        });
        // The title comes from the Movie fragment's arguments, that is, the movie the random pick
        // chose.
        String title = tab(page, Movie.class).getArguments().getString("title");
        assertTrue(title.length() > 0);
        assertTrue(text(details(page), R.id.tvOriginalTitle).endsWith(title));

        // the page's own Random chip, tapped twice, loads another
        final View shown = tab(page, Movie.class).getView();
        View chip = Ui.withText(details(page), page.getString(R.string.button_random));
        chip.performClick();
        chip.performClick();
        // The wait ends only once a different view is in place with its tagline filled.
        Ui.until(() -> tab(page, Movie.class).getView() != shown && text(details(page), R.id.tvTagline).length() > 0);
    }

    @Test
    public void traktUserMarksEpisodesWatchedAndLikesAnEpisode() throws Exception {
        // Resets the server before signing in, so season 1 starts with two of three episodes
        // watched.
        LocalServer.reset();
        Prefs.setTraktAccount(RuntimeEnvironment.getApplication(), "demo", "demo123");
        ActivityMovieAndPerson page = openShowSeasons();
        final View tab = tab(page, SeasonsFragment.class).getView();
        ExpandableListView seasons = (ExpandableListView) tab.findViewById(R.id.list);
        // The season row counts watched over total episodes: 2/3 before the change.
        assertEquals("2/3", text(seasons.getExpandableListAdapter().getGroupView(0, false, null, seasons), R.id.episodes));
        assertTrue(watched(seasons, 1).isSelected());
        assertTrue(!watched(seasons, 2).isSelected());
        // Toggling an episode shows the edit bar with the pending change; save posts it, and the
        // bar hides once that is done.
        watched(seasons, 2).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.edit).getVisibility());
        tab.findViewById(R.id.save).performClick();
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return tab.findViewById(R.id.edit).getVisibility() == View.GONE;
            }
        });
        // A freshly opened page shows that the server stored the change, and the old page's season
        // row now reads 3/3.
        assertTrue(watched((ExpandableListView) tab(openShowSeasons(), SeasonsFragment.class).getView()
                .findViewById(R.id.list), 2).isSelected());
        assertEquals("3/3", text(seasons.getExpandableListAdapter().getGroupView(0, false, null, seasons), R.id.episodes));
        // the saved change is no longer pending: unmarking the episode is a new change, saved too
        watched(seasons, 2).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.edit).getVisibility());
        tab.findViewById(R.id.save).performClick();
        Ui.until(() -> tab.findViewById(R.id.edit).getVisibility() == View.GONE);
        assertTrue(!watched((ExpandableListView) tab(openShowSeasons(), SeasonsFragment.class).getView()
                .findViewById(R.id.list), 2).isSelected());

        seasons.expandGroup(0);
        // Position 1 in the expanded group is the first episode of season 1.
        seasons.performItemClick(null, 1, 0);
        ActivityMovieAndPerson episodePage = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final View like = tab(episodePage, Episode.class).getView().findViewById(R.id.like);
        // Like posts for the episode, and the button turns selected once that has gone through.
        like.performClick();
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return like.isSelected();
            }
        });
    }

    /** A show from a Trakt list, loaded until its seasons show. */
    static ActivityMovieAndPerson openShowSeasons() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        // A list item with IMDb and TVDB ids but no TMDB id still opens as a show with a Seasons
        // tab.
        JSONObject item = new JSONObject("{\"title\":\"Harbor Lights\",\"year\":2013,\"imdb_id\":\"tt4200001\",\"tvdb_id\":300001}");
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.mediaByObject(main, item, null)).setup().get();
        final ExpandableListView seasons = (ExpandableListView) tab(page, SeasonsFragment.class).getView().findViewById(R.id.list);
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                // Returns only once the seasons adapter exists, so callers can read the season and
                // episode rows at once.
                return seasons.getExpandableListAdapter() != null;
            }
        });
        return page;
    }

    /** The watched toggle of an episode of season 1. */
    static View watched(ExpandableListView seasons, int episode) {
        // With no convertView, getChildView builds a fresh row, so the watch state matches the
        // adapter's current data.
        return seasons.getExpandableListAdapter().getChildView(0, episode, false, null, seasons).findViewById(R.id.watch);
    }

    @Test
    public void homeCalendarButtonShowsTheComingPremieres() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Ui.withText(main.getWindow().getDecorView(), main.getString(R.string.button_calendar)).performClick();
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The calendar opens as a Calendar fragment inside the same page activity.
        assertTrue(tab(page, com.movie.fragments.Calendar.class) != null);
        final GridView grid = (GridView) page.findViewById(R.id.grid);
        Ui.until(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // the one season of the sample data that starts after today
        assertEquals(1, grid.getAdapter().getCount());
        // With a single show left, row 0 is that show.
        View show = grid.getAdapter().getView(0, null, grid);
        assertEquals("Kitchen Wars", ((TextView) show.findViewById(R.id.title)).getText().toString());
    }
}
