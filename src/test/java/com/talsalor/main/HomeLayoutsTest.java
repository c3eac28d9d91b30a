/*
 * Inflates the home, menu and drawer layouts with the app theme and checks that each id the
 * activity code looks up exists with the type that code casts it to, so a layout change that
 * breaks a cast fails here rather than at runtime. The second test checks that Genres parses into
 * two lists of equal length, and that the test configuration counts as the default screen type.
 */
package com.talsalor.main;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.talsalor.movieroll.R;

/**
 * The home screen and drawer layouts hold the views their code looks up, with the types it casts
 * to.
 */
@RunWith(AppTestRunner.class)
public class HomeLayoutsTest {

    /**
     * The theme wrapper lets theme attributes in the layouts resolve during inflation; a bare
     * application context may not carry Theme_MovieRoll.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MovieRoll));

    private View inflate(int layout) {
        // With a null parent, inflate returns the layout's own root view, so tests can check its
        // type directly, as done for DrawerLayout and drawer_item.
        return inflater.inflate(layout, null);
    }

    @Test
    public void homeAndDrawerLayoutsHoldTheLookedUpViews() {
        // ActivityMain / ActivityGrid and DrawerFragmentActivity
        View main = inflate(R.layout.fragment_activity_linear);
        assertTrue(main instanceof DrawerLayout);
        assertTrue(main.findViewById(R.id.left_drawer) instanceof ListView);
        // The fragment container must be a RelativeLayout, matching what the code casts it to.
        assertTrue(main.findViewById(R.id.fragments) instanceof RelativeLayout);
        assertTrue(main.findViewById(R.id.adLayout) instanceof ViewGroup);
        // The search container starts hidden (GONE) in the layout.
        assertEquals(View.GONE, main.findViewById(R.id.search_container).getVisibility());

        // MainMenu
        View menu = inflate(R.layout.activity_menu);
        assertTrue(menu.findViewById(R.id.list) instanceof ListView);
        assertTrue(menu.findViewById(R.id.up) instanceof TextView);
        assertTrue(menu.findViewById(R.id.loadingImage) instanceof ImageView);
        assertTrue(menu.findViewById(R.id.trailerLocale) instanceof TextView);
        View menuHeader = inflate(R.layout.menu_header);
        // menu_header is inflated on its own and holds both horizontal lists.
        assertTrue(menuHeader.findViewById(R.id.hListTheaters) instanceof HListView);
        assertTrue(menuHeader.findViewById(R.id.hListTV) instanceof HListView);

        // the drawer header (DrawerFragmentActivity, Options) and its rows
        View header = inflate(R.layout.activity_options);
        assertTrue(header.findViewById(R.id.account_name) instanceof TextView);
        assertTrue(header.findViewById(R.id.account_user) instanceof TextView);
        assertTrue(header.findViewById(R.id.account_pic) instanceof ImageView);
        // accInfo and login_layout are only required to exist; no type is checked for them.
        assertTrue(header.findViewById(R.id.accInfo) != null && header.findViewById(R.id.login_layout) != null);
        for (int id : new int[] {R.id.logout, R.id.loginTmdb, R.id.registerTmdb, R.id.login_trakt, R.id.register_trakt}) {
            assertTrue(header.findViewById(id) instanceof TextView);
        }
        View item = inflate(R.layout.drawer_item);
        assertTrue(item instanceof TextView);
        // The root of drawer_item is the TextView itself and carries the id item.
        assertEquals(R.id.item, item.getId());
        // option_item and menu_item_parent must expose the same ids with the same types, so one
        // row binder can fill either layout.
        for (int layout : new int[] {R.layout.option_item, R.layout.menu_item_parent}) {
            View row = inflate(layout);
            assertTrue(row.findViewById(R.id.icon) instanceof ImageView);
            for (int id : new int[] {R.id.title, R.id.count, R.id.button, R.id.movies, R.id.shows, R.id.episodes}) {
                assertTrue(row.findViewById(id) instanceof TextView);
            }
            assertTrue(row.findViewById(R.id.subItem) instanceof ViewGroup);
        }
        // This layout uses the framework id android.R.id.list for its ListView.
        assertTrue(inflate(R.layout.activity_option_list).findViewById(android.R.id.list) instanceof ListView);
    }

    @Test
    public void genresResourceParsesIntoAlignedLists() {
        Genres genres = new Genres(RuntimeEnvironment.getApplication());
        assertFalse(genres.getGenreNames().isEmpty());
        // Equal sizes let index i pair a genre name with its id.
        assertEquals(genres.getGenreNames().size(), genres.getGenreIds().size());
        // The screen type is checked against the test runner's configuration, where it must be
        // DEFAULT.
        assertEquals(ScreenType.DEFAULT, ScreenType.screenType(RuntimeEnvironment.getApplication()));
    }
}
