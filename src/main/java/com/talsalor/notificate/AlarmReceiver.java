/*
 * Handles the scheduled alarm broadcast. It ignores other actions, builds an intent that opens the
 * movie by title, and posts a notification that clears itself when tapped. On API 26 and above it
 * first registers the reminders channel, which posting there requires. Older versions use the
 * builder without a channel.
 */
package com.talsalor.notificate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsalor.main.Intents;
import com.talsalor.movieroll.R;

/**
 * Posts the release reminder that NotifyHelper scheduled; tapping it opens the movie.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NotifyHelper.ALARM.equals(intent.getAction())) {
			return;
		}
		String title = intent.getStringExtra("title");
		// The title's hash serves as both the PendingIntent request code and the notification id.
		// A second alarm for the same title therefore replaces the first notification and updates
		// its intent instead of adding another. A null title uses 0.
		int id = title == null ? 0 : title.hashCode();
		Intent movie = Intents.movieByIdTitle(context, null, title);
		movie.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent content = PendingIntent.getActivity(context, id, movie,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that already exists keeps the user's settings for it, so doing
			// this on every alarm does no harm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.bell)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra("text"))
				.setContentIntent(content)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
