/*
 * Runs the widget end to end against the local server. The provider stays disabled until the
 * unlock pref is saved and ActivityMain runs. After that, a widget made through Robolectric's
 * shadow must show the movie saved in Prefs' widget info. Refresh is proven by clearing that info
 * and waiting for it to return, and opening by tapping the image and reading the started intent.
 * Each step relies on the state the one before left.
 */
package com.talsalor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talsalor.AppTestRunner;
import com.talsalor.Ui;
import com.talsalor.main.ActivityMain;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The "now playing" widget: enabled by the unlock, filled from the server, refreshed and opened. */
@RunWith(AppTestRunner.class)
@Config(shadows = WidgetProviderTest.Host.class)
public class WidgetProviderTest {

    /** The launcher's part Robolectric leaves out: an update addressed to the provider reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passing the provider's ids on lets the views reach the widget that createWidget
            // made.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void unlockEnablesWidgetThatShowsRefreshesAndOpensANowPlayingMovie() throws Exception {
        LocalServer.start(new File("stubs/data"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, WidgetProvider.class);
        // It must not be enabled before the unlock, so the check after ActivityMain proves the
        // unlock turned it on.
        assertTrue(PackageManager.COMPONENT_ENABLED_STATE_ENABLED != app.getPackageManager().getComponentEnabledSetting(provider));
        // commit writes synchronously, so the pref is stored before ActivityMain starts.
        Prefs.getPrefs(app).edit().putString("appgratis", "unlock").commit();
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(provider));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        final int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // The movie arrives asynchronously, so the test waits until the widget info is non-empty
        // before parsing it.
        Ui.until(() -> Prefs.getWidgetInfo(app).length() > 0);
        JSONObject shown = new JSONObject(Prefs.getWidgetInfo(app));
        View view = widgets.getViewFor(id);
        assertEquals(shown.getString("title"), ((TextView) view.findViewById(R.id.title)).getText().toString());
        // A yyyy-mm-dd release date must show with dots, as yyyy.mm.dd.
        assertEquals("In theaters on " + shown.getString("release_date").replace("-", "."), ((TextView) view.findViewById(R.id.desc)).getText().toString());
        // Commas on both sides make it a whole-id match: id 100 gives ,100, which the list lacks
        // even though 1001 starts with 100.
        assertTrue(",1001,1002,1004,1007,1009,1011,".contains("," + shown.getString("id") + ","));

        // Clearing first means the next wait only ends once the refresh has saved a movie again.
        Prefs.setWidgetInfo(app, null);
        view.findViewById(R.id.refresh).performClick();
        Ui.until(() -> Prefs.getWidgetInfo(app).length() > 0);
        String now = new JSONObject(Prefs.getWidgetInfo(app)).getString("id");

        widgets.getViewFor(id).findViewById(R.id.image).performClick();
        // Runs the work the click posted to the main looper, so any started activity is recorded
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMovieAndPerson.class.getName(), open.getComponent().getClassName());
        // The tap must open the movie saved by the refresh.
        assertEquals(now, open.getStringExtra("id"));

        // no movie saved yet: a tap opens nothing
        Prefs.setWidgetInfo(app, null);
        widgets.getViewFor(id).findViewById(R.id.image).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
