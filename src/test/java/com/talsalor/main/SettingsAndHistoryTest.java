/*
 * Checks the settings rows against their effects. It taps the about row and builds the started
 * screen, and it shows that clear-cache deletes a seeded cache file. It shows that clear-history
 * removes the history file once its dialog is confirmed, and that the language chooser stores a
 * locale and a query suffix. A second test views a movie, waits for it to be written to history,
 * reads it back on the history screen and clears it from that screen's menu. The tests depend on
 * the adapter's row order, with history at 0 and cache at 1.
 */
package com.talsalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import com.movie.adapters.OptionItem;
import com.movie.adapters.OptionsAdapter;
import com.movie.fragments.LazyList;
import com.movie.fragments.LazyListTest;
import com.talsalor.AppTestRunner;
import com.talsalor.Ui;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.movieroll.R;

import java.io.File;
import java.util.Locale;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings rows (about, clear cache, clear history, language), the history list, the HTTP response cache. */
@RunWith(AppTestRunner.class)
public class SettingsAndHistoryTest {

    /**
     * The history file under external storage. Both tests check its presence or deletion, so this
     * path must match the one the app writes.
     */
    static File history() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/movie_roll/history");
    }

    @Test
    public void settingsRowsOpenAboutClearCacheAndHistoryAndSwitchLanguage() throws Exception {
        // The settings screen is an ActivityGrid whose fragment is a SettingsList; that fragment's
        // ListView adapter is the OptionsAdapter read below.
        ActivityGrid grid = Robolectric.buildActivity(ActivityGrid.class, Intents.settings(RuntimeEnvironment.getApplication())).setup().get();
        ListView rows = ((ActivityButtonsMain.SettingsList) grid.getSupportFragmentManager().findFragmentById(R.id.fragments)).getListView();
        OptionsAdapter adapter = (OptionsAdapter) rows.getAdapter();
        // Finds the row whose intent targets the about dialog, taps it, and builds the started
        // activity from the captured intent so the about screen's setup also runs. Rows with no
        // explicit component are skipped by the null check.
        for (int i = 0; i < adapter.getCount(); i++) {
            OptionItem row = adapter.getItems().get(i);
            if (row.intent != null && ActivityDialogAbout.class.getName().equals(row.intent.getComponent() == null ? null : row.intent.getComponent().getClassName())) {
                rows.performItemClick(null, i, i);
                Robolectric.buildActivity(ActivityDialogAbout.class, shadowOf(grid).getNextStartedActivity()).setup();
            }
        }
        // Seeds a cache file so that row 1, clear cache, can be seen to delete it.
        File cached = new File(grid.getCacheDir(), "cache_json_1");
        new java.io.FileWriter(cached).append("{}").close();
        adapter.getItems().get(1).clickListener.onClick(null);
        assertFalse(cached.exists());

        // Writes one history entry first. Row 0's click only opens a confirm dialog, and the file
        // is gone only after the positive button and a looper idle.
        new com.movie.parsing.CacheJSONArray(grid).putObjectInHistoryArray(new org.json.JSONObject("{id:1003,title:'Orbit of Glass'}"));
        adapter.getItems().get(0).clickListener.onClick(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(history().exists());

        // The language row changes the default locale, so the test saves the old one and restores
        // it in finally, leaving later tests on the original locale.
        Locale before = Locale.getDefault();
        try {
            for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItems().get(i).action == OptionItem.ONCLICK_DIALOG_LANGUAGE) rows.performItemClick(null, i, i);
            // The chooser's first item is German: the stored preference becomes de_DE and the
            // request suffix becomes &language=de.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals("de_DE", Prefs.locale(grid));
            assertEquals("&language=de", LanguageChooser.getLanguageAppend());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void viewedMovieShowsInHistoryUntilCleared() throws Exception {
        LocalServer.start(new File("stubs/data"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Opening the movie screen by id and title records the movie in history. That write
        // happens in the background, so the test polls the file's text.
        Robolectric.buildActivity(ActivityMovieAndPerson.class, Intents.movieByIdTitle(app, "1003", "Orbit of Glass")).setup();
        Ui.until(() -> String.valueOf(com.androidhelper.IO.readData(history().getPath())).contains("Orbit of Glass"));
        LazyList history = LazyListTest.open(Intents.history(app));
        // The history screen lists just that one title. The expected string shows that each title
        // is followed by a semicolon.
        assertEquals("Orbit of Glass;", LazyListTest.titles(history));
        // The screen's clear-history menu item deletes the file with no confirm dialog, unlike the
        // settings row.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menuClearHistory));
        assertFalse(history().exists());
    }
}
