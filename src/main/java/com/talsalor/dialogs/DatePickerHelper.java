/*
 * Shows a calendar date picker that opens on today's date. Once the user picks a date, it
 * schedules a custom alarm and saves a notification record for the item passed to show. show must
 * run before onDateSet, because it stores the activity, title, id and backdrop URL that the
 * callback reads.
 */
package com.talsalor.dialogs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.androidhelper.Dr;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.talsalor.notificate.NotificationSaver;
import com.talsalor.notificate.NotifyHelper;

import java.util.Calendar;

public class DatePickerHelper implements CalendarDatePickerDialog.OnDateSetListener {
    private ActionBarActivity activity;
    private String title, imdb_id, backdropUrl;

    public void show(ActionBarActivity activity, String title, String imdb_id, String backdropUrl) {
        this.activity = activity;
        this.title = title;
        this.imdb_id = imdb_id;
        this.backdropUrl = backdropUrl;

        // The picker is a support-library fragment, so it must be shown through the activity's
        // support fragment manager.
        FragmentManager fm = activity.getSupportFragmentManager();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog.newInstance(this, year, month, day)
                .show(fm, "fragment_date_picker_name");
    }

    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Dr.i("done");
        // The picker gives a zero-based month, hence the +1, and no part is zero-padded: month
        // index 2 and day 5 give "<year>-3-5".
        String customRelease = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // The alarm and the saved record both get the same date string and the CUSTOM type.
        NotifyHelper.setAlarm(activity.getApplicationContext(), imdb_id, title, NotifyHelper.CUSTOM, customRelease);
        NotificationSaver.put(activity.getApplicationContext(), title, customRelease, NotifyHelper.CUSTOM, imdb_id, backdropUrl);
    }
}
