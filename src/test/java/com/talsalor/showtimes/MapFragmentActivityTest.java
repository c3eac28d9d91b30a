/*
 * Covers the showtimes map. A known fix leads to nearby theater markers, and a marker's info
 * window opens TheaterInfo with name, phone, photos and showtimes. A place search replaces the
 * markers. Location updates are registered only while the activity lives. locationAllowed starts
 * the servers and grants permissions, and each test then chooses the enabled providers before
 * building the activity. Results come from background requests, so every check on markers or
 * showtimes follows a Ui.until poll.
 */
package com.talsalor.showtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.talsalor.AppTestRunner;
import com.talsalor.Ui;
import com.talsalor.movieroll.R;

import java.io.File;
import java.time.Duration;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Showtimes: theaters near the phone's fix as map markers; an info window opens the theater's contacts, photos and showtimes. */
@RunWith(AppTestRunner.class)
public class MapFragmentActivityTest {

    /** The servers started and location allowed: the phone's location manager. */
    private static LocationManager locationAllowed() {
        // Permissions are granted before any activity is built, so the activity's check passes on
        // create.
        LocalServer.start(new File("stubs/data"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void nearbyTheatersOnTheMapOpenTheirInfo() throws Exception {
        LocationManager lm = locationAllowed();
        // With the network provider on and a cached fix, the activity can search on create without
        // waiting for an update.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7505);
        here.setLongitude(-73.9934);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        final GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers arrive after the background search. The sample data gives two, and their titles
        // are numbered from 1.
        Ui.until(() -> gm.getMarkers().size() > 0);
        assertEquals(2, gm.getMarkers().size());
        assertEquals("1. Harborview Cinemas", gm.getMarkers().get(0).getTitle());
        // each marker drops from the top edge onto its venue
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(40.7506, gm.getMarkers().get(0).getPosition().latitude, 0.001);

        // The info-window click starts TheaterInfo, built here from the captured intent. Name and
        // phone are set by setup alone, while the photos and showtimes load later.
        gm.clickInfoWindow(gm.getMarkers().get(0));
        Intent info = shadowOf(map).getNextStartedActivity();
        final TheaterInfo theater = Robolectric.buildActivity(TheaterInfo.class, info).setup().get();
        assertEquals("Harborview Cinemas", ((TextView) theater.findViewById(R.id.name)).getText().toString());
        assertEquals("(212) 555-0134", ((TextView) theater.findViewById(R.id.phone)).getText().toString());
        // Waits for both the photo pager's adapter and the showtimes text. The pager then holds
        // two photos, and the assertion message prints the whole showtimes text on failure.
        Ui.until(() -> ((ViewPager) theater.findViewById(R.id.pager)).getAdapter() != null
                && Ui.texts(theater.findViewById(R.id.movies)).contains("The Lighthouse Keeper"));
        assertEquals(2, ((ViewPager) theater.findViewById(R.id.pager)).getAdapter().getCount());
        String shows = Ui.texts(theater.findViewById(R.id.movies));
        assertTrue(shows, shows.contains("Red Canyon Run") && !shows.contains("Orbit of Glass II"));

        // a place search replaces the nearby markers; the new "1. " opens the new search's theater
        MenuBuilder menu = new MenuBuilder(map);
        // The options menu is built by hand on a MenuBuilder so the search view exists. Submitting
        // its query runs the place search.
        map.onCreateOptionsMenu(menu);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("San Francisco", true);
        // Polls until the first title changes. Then only one marker remains, and its info window's
        // theater extra names the new venue.
        Ui.until(() -> gm.getMarkers().get(0).getTitle().equals("1. Bay Theatre"));
        assertEquals(1, gm.getMarkers().size());
        gm.clickInfoWindow(gm.getMarkers().get(0));
        assertTrue(shadowOf(map).getNextStartedActivity().getStringExtra("theater").contains("Bay Theatre"));
    }

    @Test
    public void withoutACachedFixTheFirstFixLoadsTheatersAndLeavingStopsTheUpdates() throws Exception {
        LocationManager lm = locationAllowed();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With only GPS on and no cached fix, the activity registers one location listener.
        // Destroying the activity must remove it, so leaving the screen stops updates.
        ActivityController<MapFragmentActivity> left = Robolectric.buildActivity(MapFragmentActivity.class).setup();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        left.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());

        // network only: its first fix loads the theaters
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Network only this time: there is still no cached fix, so the simulated location reaching
        // the listener is what starts the theater search.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        final GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7505);
        here.setLongitude(-73.9934);
        // simulateLocation reaches only listeners already registered, so it must follow the
        // activity's setup.
        shadowOf(lm).simulateLocation(here);
        Ui.until(() -> gm.getMarkers().size() > 0);
        assertEquals("1. Harborview Cinemas", gm.getMarkers().get(0).getTitle());
    }
}
