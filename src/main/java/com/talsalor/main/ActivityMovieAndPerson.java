/*
 * Hosts a tabbed pager for a movie, TV show, episode, person or calendar view, choosing the tab
 * set from the launching intent's extras and passing those extras to every tab. Parsed results
 * arrive through the onParsed* callbacks and are forwarded to whichever public listener fields
 * other components have assigned; a callback whose listener is still null drops its data.
 * Selecting an action bar tab moves the pager. In onCreate the tab setup must run before the
 * indicator is bound and startTab applied, because the setup methods may change startTab.
 */
package com.talsalor.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import com.androidhelper.Dr;
import com.google.android.gms.ads.AdSize;
import com.movie.adapters.TabsAdapter;
import com.movie.fragments.Calendar;
import com.movie.fragments.Cast;
import com.movie.fragments.Episode;
import com.movie.fragments.FilmographyActors;
import com.movie.fragments.FilmographyCrew;
import com.movie.fragments.Movie;
import com.movie.fragments.Person;
import com.movie.fragments.Social;
import com.movie.interfaces.ActivityCommunicator;
import com.movie.interfaces.JsonArrayListener;
import com.movie.interfaces.JsonListListener;
import com.movie.interfaces.JsonObjectListener;
import com.movie.interfaces.ObjectTypeListener;
import com.movie.interfaces.OnParsedListener;
import com.movie.interfaces.StringArrayListener;
import com.movie.interfaces.StringListener;
import com.movie.interfaces.StringsListener;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.SeasonsFragment;
import com.talsalor.trakt.TVObject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityMovieAndPerson extends DrawerFragmentActivity implements ActivityCommunicator, OnParsedListener, ActionBar.TabListener {

    /**
     * Public so other components can register themselves; each field is read only by its matching
     * onParsed* method and may stay null.
     */
    public ObjectTypeListener movieFragmentCommunicator;
    public StringsListener stringListenerReviews;
    public StringArrayListener photosListener;
    public StringListener stringMovieIdPhotos;
    public JsonObjectListener castCommunicator;
    public JsonListListener asActorListener;
    public JsonListListener asCrewListener;
    public StringListener stringListenerSimilar;

    public JsonArrayListener stringListenerTV;

    private Bundle extras;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private TabsAdapter mTabsAdapter;
    private int startTab;

    /**
     * Tells the pager adapter its data changed so the tabs refresh.
     */
    public void randomMovieGenerated() {
        mTabsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onParsed(JSONObject json) {
    }

    /**
     * Nothing is forwarded, not even TV seasons, unless the summary listener is set. For
     * objectType 4 with a TV listener present, a TVObject is built from the JSON; imdb_id becomes
     * null when absent, while the other fields fall back to optString's empty string.
     */
    public void onParsedSummary(JSONObject json, int objectType) {
        if (movieFragmentCommunicator != null) {
            movieFragmentCommunicator.passDataToFragment(json, objectType);

            // The received title replaces the "Movie Roll" text set in onCreate.
            if (json != null && json.has("title"))
                actionBarTitle.setText(json.optString("title"));

            if (json != null && stringListenerTV != null && objectType == 4) {
                TVObject tv = new TVObject(
                        json.optJSONArray("seasons"),
                        json.optString("title"),
                        json.optString("year"),
                        json.optString("imdb_id", null),
                        json.optString("tvdb_id"));

                stringListenerTV.passArrayToFragment(tv);
            }
        }
    }

    public void onParsedPhotos(ArrayList<String> photos, String fanarturl) {

        Dr.i("locale: " + Prefs.locale(this));
        // With locale "en_US" the list of photo URLs goes to photosListener; any other locale
        // sends only the fanart URL to stringMovieIdPhotos.
        if (Prefs.locale(this).equals("en_US")) {
            if (photosListener != null)
                photosListener.passStringsToFragment(photos);
        }

        else
            if (stringMovieIdPhotos != null) {
                stringMovieIdPhotos.passString(fanarturl);
            }
    }

    public void onParsedSocial(String imdbId) {
        if (stringListenerReviews != null) {
            stringListenerReviews.passStrings(imdbId, extras.getString("title"));
            // Cleared after one delivery, so later calls are ignored until a listener is assigned
            // again.
            stringListenerReviews = null;
        }
    }

    public void onParsedCast(JSONObject json) {
        if (castCommunicator != null)
            castCommunicator.passDataToFragment(json);
    }

    public void onParsedPersonActor(ArrayList<JSONObject> personJson) {
        if (asActorListener != null)
            asActorListener.passListToFragment(personJson);

    }

    public void onParsedPersonCrew(ArrayList<JSONObject> personJson) {
        if (asCrewListener != null)
            asCrewListener.passListToFragment(personJson);
    }

    @Override
    public void onParsedFailed() {
        // Only the summary listener is told of the failure; the cast, photo and person listeners
        // get no notice.
        movieFragmentCommunicator.onFailedConnection();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_under_ab);

        openDrawerItemOnSeparateActivity = true;

        // This Bundle is modified by the setup methods below, which add "call" and sometimes "id"
        // before the tabs are created.
        extras = getIntent().getExtras();

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(extras.getString("title"));
        setCustomActionBar();
        actionBarTitle.setText("Movie Roll");

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setId(R.id.pager);
        // No setup adds more than four tabs, so a limit of 5 keeps every tab's page alive while
        // swiping.
        mPager.setOffscreenPageLimit(5);
        mTabsAdapter = new TabsAdapter(this, mPager);
        mPager.setAdapter(mTabsAdapter);

        ViewGroup ads = (ViewGroup) findViewById(R.id.adLayout);

        // When findWhiteRabbit returns true, no banner is set up and the pager's side and bottom
        // padding is dropped while its top padding is kept; otherwise the ad container gets a
        // BANNER.
        if (Rabbits.findWhiteRabbit(this)) {
            int top = mPager.getPaddingTop();
            mPager.setPadding(0, top, 0, 0);
        }
        else
            setupRabbits(ads, AdSize.BANNER);

        drawerSetup();

        startTab = 0;

        // Branch order matters. A non-null "episode" wins, then any of "rl", "title" or "json
        // path" selects the movie tabs, so an intent carrying both "title" and "personId" gets
        // movie tabs. "personId" applies only when none of these are set, and calendar is the
        // fallback.
        if (extras.containsKey("episode") && extras.getString("episode") != null) {
            getSupportActionBar().setTitle(extras.getString("title"));
            episodeSetup();
        } else if (extras.getString("rl") != null || extras.getString("title") != null || extras.getString("json path") != null) {
            movieSetup();
        }
        else if (extras.getString("personId") != null) {
            personSetup();
            // Matches personSetup, which puts Social at index 0 under the same condition, so the
            // pager opens on the Person tab either way.
            startTab = Rabbits.whereWhiteRabbit(getApplicationContext()) ? 1 : 0;
        }
        else calendarSetup();

        // The indicator is bound only after all tabs exist, and setCurrentItem uses the startTab
        // chosen by the setup method.
        mIndicator.setViewPager(mPager);
        mPager.setCurrentItem(startTab);
    }

    private void calendarSetup() {
        mTabsAdapter.addTab(getResources().getString(R.string.tab_cast), Calendar.class, extras);
        mTabsAdapter.notifyDataSetChanged();
    }

    private void movieSetup() {
        // A "call" equal to the trakt base marks a TV show: Seasons goes at index 0 and the show
        // details at 1, which is why startTab becomes 1. Any other intent is treated as a movie,
        // and its "call" is overwritten with the TMDb movie base before the tab is added.
        if (extras.containsKey("call") && extras.getString("call").equals("http://api.trakt.tv/")) {
            mTabsAdapter.addTab(getResources().getString(R.string.seasons), SeasonsFragment.class, extras);
            mTabsAdapter.notifyDataSetChanged();

            mTabsAdapter.addTab(getResources().getString(R.string.tvshow), Movie.class, extras);
            startTab = 1;
        }
        else {
            extras.putString("call", "http://api.themoviedb.org/3/movie/");
            mTabsAdapter.addTab(getResources().getString(R.string.tab_movie), Movie.class, extras);
        }
        mTabsAdapter.notifyDataSetChanged();

        // Cast and Social follow in both cases and receive the same extras, with "call" already
        // set.
        mTabsAdapter.addTab(getResources().getString(R.string.tab_cast), Cast.class, extras);
        mTabsAdapter.notifyDataSetChanged();

        mTabsAdapter.addTab(getResources().getString(R.string.tab_social), Social.class, extras);
        mTabsAdapter.notifyDataSetChanged();


    }

    public void onClickSimilar(View v) {
        String id = extras.getString("id");
        Intent i = new Intent(this, ActivityGrid.class);
        // Starts as the movie related-list request and switches to the show variant for a trakt
        // show, with the id appended in both cases; the grid's "call" is the trakt base either
        // way.
        String request = "https://api.trakt.tv/movie/related.json/YOUR_TRAKT_API_KEY/" + id;

        i.putExtra("call", "http://api.trakt.tv/");

        if (extras.containsKey("call") && extras.getString("call").equals("http://api.trakt.tv/")) {
            request = "https://api.trakt.tv/show/related.json/YOUR_TRAKT_API_KEY/" + id;

            i.putExtra("call", "http://api.trakt.tv/");
        }

        i.putExtra("request", request);
        // The grid receives the current title as "listTitle".
        i.putExtra("listTitle", extras.getString("title"));
        startActivity(i);
    }

    public void onClickRating(View v) {
        // Every "%s" in the clicked view's tag string is replaced by the title after
        // StringHelper.toUtf, so the tag works as a URL template that is then opened with
        // ACTION_VIEW.
        String title = StringHelper.toUtf(extras.getString("title"));
        String url = v.getTag().toString().replace("%s", title);

        Dr.e(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void personSetup() {
        actionBarTitle.setText(extras.getString("name"));

        // "call" points at the TMDb person base, and the person id is copied to "id", the same key
        // the movie tabs use.
        extras.putString("call", "http://api.themoviedb.org/3/person/");
        extras.putString("id", extras.getString("personId"));

        if (Rabbits.whereWhiteRabbit(getApplicationContext())) {
            mTabsAdapter.addTab(getResources().getString(R.string.tab_social), Social.class, extras);
            mTabsAdapter.notifyDataSetChanged();
        }
        mTabsAdapter.addTab(getResources().getString(R.string.tab_person), Person.class, extras);
        mTabsAdapter.notifyDataSetChanged();

        mTabsAdapter.addTab(getResources().getString(R.string.tab_asactor), FilmographyActors.class, extras);
        mTabsAdapter.notifyDataSetChanged();

        mTabsAdapter.addTab(getResources().getString(R.string.tab_ascrew), FilmographyCrew.class, extras);
        mTabsAdapter.notifyDataSetChanged();
    }

    private void episodeSetup() {
        // Episode tabs always use the trakt base, overwriting any "call" passed in.
        extras.putString("call", "http://api.trakt.tv/");
        mTabsAdapter.addTab(getResources().getString(R.string.tab_episode), com.movie.fragments.Episode.class, extras);
        mTabsAdapter.notifyDataSetChanged();
        mTabsAdapter.addTab(getResources().getString(R.string.tab_social), Social.class, extras);
        mTabsAdapter.notifyDataSetChanged();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Keeps the pager in step with action bar tab selection; reselecting or unselecting a tab
        // needs no action.
        mPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
