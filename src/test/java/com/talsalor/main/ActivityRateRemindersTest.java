/*
 * Checks that the reminders on ActivityRate are a premium feature, then sets a theatrical and a
 * custom-date reminder, each scheduling one alarm in the AlarmManager shadow. The reminders list,
 * opened through Intents.notifies, shows them newest first. Deleting a row drops both its alarm
 * and the stored count, and tapping the already-set theatrical button on a new rate screen cancels
 * the last one. A second test hands the screen a DVD date in OMDb's form and checks that it is
 * stored in year-month-day form. Premium is granted by writing rabbit=white into the Account
 * preferences.
 */
package com.talsalor.main;

import com.talsalor.Ui;

import com.talsalor.AppTestRunner;

import static com.talsalor.Screens.rateScreen;
import static com.talsalor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.movie.adapters.MovieAdapter;
import com.talsalor.movieroll.R;
import com.talsalor.notificate.ListNotifications;
import com.talsalor.notificate.NotifyHelper;

import java.io.File;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Release and custom-date reminders on the rate screen (premium), then listed and deleted. */
@RunWith(AppTestRunner.class)
public class ActivityRateRemindersTest {

    /**
     * Reads the text of the TextView with that id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void remindersAreSetListedAndDeleted() throws Exception {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
        // A bare Activity serves only as the context the rate screens are started from, and it
        // gets the app theme first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_MovieRoll);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The release year lies far ahead, so the theatrical reminder is still in the future and
        // on offer.
        JSONObject movie = new JSONObject("{\"id\":1001,\"title\":\"The Lighthouse Keeper\",\"release_date\":\"2099-03-13\",\"backdrop_path\":\"/b.jpg\"}");

        // Without premium the reminder block is hidden, and the upgrade button starts
        // BillingActivity instead.
        ActivityRate free = rateScreen(activity, movie, MovieAdapter.MDB);
        assertEquals(View.GONE, free.findViewById(R.id.notifyLayout).getVisibility());
        free.findViewById(R.id.upgrade).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        // From here the Account preference marks the user as premium for every screen built below.
        activity.getSharedPreferences("Account", Context.MODE_PRIVATE).edit().putString("rabbit", "white").commit();
        // a movie page hands over OMDb's "N/A" when no DVD date is known: no DVD reminder is offered
        Intents.startRateMovie(activity, movie, "N/A", "http://api.themoviedb.org/3/movie/", null, null);
        // Built from the exact intent Intents.startRateMovie queued, so the "N/A" DVD value
        // reaches the screen as passed.
        ActivityRate noDvd = Robolectric.buildActivity(ActivityRate.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, noDvd.findViewById(R.id.alarmDvd).getVisibility());
        ActivityRate rate = rateScreen(activity, movie, MovieAdapter.MDB);
        // the DVD date comes from OMDb; it has passed, so that reminder is not offered
        final TextView dvd = (TextView) rate.findViewById(R.id.alarmDvd);
        // Waits until the DVD lookup has filled the label before its visibility is checked.
        until(() -> dvd.getText().toString().endsWith("2015-06-30"));
        assertEquals(View.GONE, dvd.getVisibility());

        // The theatrical tap schedules one alarm; the custom tap opens a date picker, which
        // becomes the latest dialog only after the main looper is idled.
        rate.findViewById(R.id.alarmTheater).performClick();
        rate.findViewById(R.id.alarmCustom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month in updateDate is zero-based, so 0 is the first month, which the list below
        // shows as 1.
        picker.updateDate(2099, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One alarm per reminder: theatrical plus custom.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // the drawer's reminders list: newest first
        ActivityGrid screen = Robolectric.buildActivity(ActivityGrid.class, Intents.notifies(activity)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reminders fragment sits in the grid screen's fragments container, and its ListView
        // holds one row per reminder.
        ListView list = ((ListNotifications) screen.getSupportFragmentManager().findFragmentById(R.id.fragments)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        View custom = list.getAdapter().getView(0, null, list);
        assertEquals("The Lighthouse Keeper", text(custom, R.id.title));
        // A custom row shows its label, then year.month.day without zero padding: picked month 0
        // and day 5 show as 1.5.
        assertEquals(activity.getString(R.string.info_custom_date) + " 2099.1.5", text(custom, R.id.date));
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.date).startsWith(activity.getString(R.string.info_intheatres)));

        // Deleting the first row removes its notification, cancels its alarm and lowers the count
        // read by Prefs.getListCount(activity, 4) to one.
        custom.findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", Prefs.getListCount(activity, 4));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // back on the rate screen the theatrical reminder shows as set; a tap cancels it
        rate = rateScreen(activity, movie, MovieAdapter.MDB);
        // The new screen shows the theatrical reminder as set, so this tap removes the last
        // notification and its alarm.
        rate.findViewById(R.id.alarmTheater).performClick();
        assertEquals(0, NotifyHelper.getNotifies().size());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void dvdDateFoundByTheLookupIsRemindedInTheAppsFormat() throws Exception {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_MovieRoll);
        activity.getSharedPreferences("Account", Context.MODE_PRIVATE).edit().putString("rabbit", "white").commit();
        // The movie carries only an id and a title here, so any DVD date must come from the lookup
        // or from setDvdRelease.
        final ActivityRate rate = rateScreen(activity, new JSONObject("{\"id\":1001,\"title\":\"The Lighthouse Keeper\"}"), MovieAdapter.MDB);
        until(() -> ((TextView) rate.findViewById(R.id.alarmDvd)).getText().toString().endsWith("2015-06-30"));
        // a coming DVD date, in OMDb's form, as the lookup hands it over
        rate.setDvdRelease("05 Mar 2099");
        rate.findViewById(R.id.alarmDvd).performClick();
        assertEquals("2099-03-05", NotifyHelper.getNotifies().get(0).optString("release"));
    }
}
