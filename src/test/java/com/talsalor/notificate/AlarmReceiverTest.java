/*
 * Schedules a DVD reminder through NotifyHelper and takes the pending intent Robolectric recorded
 * for the next alarm. It hands that intent's saved intent straight to AlarmReceiver instead of
 * waiting for the alarm time. It then checks the posted notification's title and DVD-release text,
 * and that its tap starts the movie screen with the title extra. The alarm's intent alone has to
 * carry what the receiver needs, since nothing else links the two calls.
 */
package com.talsalor.notificate;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talsalor.main.ActivityMovieAndPerson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A reminder set through NotifyHelper fires as a notification that opens the movie.
 */
@RunWith(AppTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void firedReminderPostsANotificationThatOpensTheMovie() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotifyHelper.setAlarm(context, "550", "Fight Club", NotifyHelper.DVD, "2099-02-01");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The date lies far ahead, so the alarm is only scheduled; getNextScheduledAlarm returns
        // the one just set.
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;

        Intent fired = shadowOf(operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 assumes this is the only notification posted so far.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Fight Club", shadowOf(notification).getContentTitle());
        assertEquals("Today is DVD release.", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMovieAndPerson.class.getName(), opens.getComponent().getClassName());
        assertEquals("Fight Club", opens.getStringExtra("title"));
    }
}
