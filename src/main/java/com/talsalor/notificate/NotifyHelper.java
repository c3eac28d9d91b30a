/*
 * Schedules and cancels release alarms that broadcast to AlarmReceiver with action ALARM, and
 * reads the saved notification list from the cache file. setAlarm builds its PendingIntent with a
 * request code from getId, so cancelAlarm must get an id ending in the same type digit to match
 * it. Each set and cancel also calls Prefs.addNotify or removeNotify.
 */
package com.talsalor.notificate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.androidhelper.Dr;
import com.movie.parsing.WrapperItemsList;
import com.talsalor.main.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class NotifyHelper {

	public static final String ALARM = "com.talsalor.notificate.ALARM";

	public static final int THEATER = 0;
	public static final int DVD = 1;
	public static final int CUSTOM = 2;

	public static void setAlarm(Context context, String movie_id, String res_name, int type, String movie_release){

		Date releaseDate = CheckDate.getDateFromString(movie_release);
		Dr.i("dateString " + movie_release);
		Dr.i("notifyId " + movie_id + " type " + type);
		// E.g. "tt123" with DVD gives request code 1231, so each movie has one alarm slot per
		// type.
		int notifyId = getId(movie_id, type);
		// set alarm
		Intent notifyIntent = new Intent(context, AlarmReceiver.class);
		notifyIntent.setAction(ALARM);
		notifyIntent.putExtra("title", res_name);
		// Any type other than DVD or CUSTOM gets the premiere text.
		String contentText = "Today is the premiere.";
		if (type == DVD){
			contentText = "Today is DVD release.";
		} else if (type == CUSTOM){
			contentText = "Your notification.";
		}
		notifyIntent.putExtra("text", contentText);
		// FLAG_CANCEL_CURRENT replaces a pending intent under the same code, so setting the same
		// movie and type again carries the new title and text.
		PendingIntent sender = PendingIntent.getBroadcast(context, notifyId, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The trigger becomes exactly the parsed release, which is local midnight of that day.
		calendar.clear();
		calendar.setTime(releaseDate);
		Log.d("calendar", "calendar: " + calendar.getTime());

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Clearing any earlier alarm under this code first means there is only one alarm per movie
		// and type.
		alarmManager.cancel(sender);
		// RTC_WAKEUP wakes the device at that wall-clock time, and a release time already past
		// fires at once.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		Prefs.addNotify(context);
		Dr.e(Prefs.getNotify(context));
	}

	/**
	 * movie_id already ends in the type suffix, so it is the request code the alarm was set with.
	 */
	public static void cancelAlarm(Context context, String movie_id){
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ALARM);
		// The id must be all digits once "tt" is removed, or Integer.valueOf throws
		// NumberFormatException.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(movie_id.replace("tt", "")), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A fresh intent still matches the scheduled one because action, target and request code
		// are equal, and extras take no part in matching.
		pendingIntent.cancel();
		manager.cancel(pendingIntent);
		Prefs.removeNotify(context);
	}

	/**
	 * Reads the same file and "results" array as ListNotifications and returns a new list on each
	 * call.
	 */
	public static ArrayList<JSONObject> getNotifies(){
		final ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		final String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/movie_roll/notifications";
		final WrapperItemsList itemsOfJSONArray = new WrapperItemsList();
		itemsOfJSONArray.parseCachedArray(url, null, "results");
		items.clear();
		items.addAll(itemsOfJSONArray.getItems());
		return items;
	}

	private static int getId(String movieId, int type){
		if (movieId != null && movieId.contains("tt")) {
			movieId = movieId.replace("tt", "");
		}
		// Appending the type as a decimal digit gives ten times the numeric id plus the type, e.g.
		// 123 and 2 give 1232. An id that then exceeds int range makes Integer.valueOf throw.
		movieId += type;
		return Integer.valueOf(movieId);
	}

}
