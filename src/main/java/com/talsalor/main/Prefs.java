/*
 * Reads and writes all of the app's settings, login data, cache timestamps and counters in one
 * private SharedPreferences file named "Account". Every key lives in that single namespace, so
 * cache file names used as keys share it with the fixed keys. Each setter calls commit, which
 * writes synchronously before returning. Two helpers work on files instead, the cache directory
 * and the history file also used by Intents.history.
 */
package com.talsalor.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.androidhelper.IO;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;

public class Prefs {
	
	public static SharedPreferences getPrefs(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
		return sharedPref;
	}
	
	//sorting
	public static void setAccountListSorting(Context context, String order) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("sortOrder", order);
        prefEditor.commit();
	}
	
	public static String getAccountListSorting(Context context) {
		// An unset sort order reads as "desc".
		String order = Prefs.getPrefs(context).getString("sortOrder", "desc");//desc by default 
		return order;
	}
	
	//save info about widget movie
	public static void setWidgetInfo(Context context, String id) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("widget", id);
        prefEditor.commit();
	}
	
	public static String getWidgetInfo(Context context) {
		String id = Prefs.getPrefs(context).getString("widget", "");
		return id;
	}

	//translation 

	public static void setLocale(Context context, String language) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("locale", language);
        prefEditor.commit();
	}
	
	public static void setLocaleTrailers(Context context, String language) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("localeTrailer", language);
        prefEditor.commit();
	}

	
	public static String locale(Context context) {
		String language = Prefs.getPrefs(context).getString("locale", "en_US"); 
		return language;
	}

	/**
	 * Maps the stored trailer locale to a channel name. Five locales have their own channel. Every
	 * other value, including the unset default "en_US", gets the first channel.
	 */
	public static String localeTrailers(Context context) {
		String language = Prefs.getPrefs(context).getString("localeTrailer", "en_US");
		String channel = "movieclipsTRAILERS" ;
		
		if(language.equals("ru_RU")) channel = "TrailersPSHacker" ;
		else if(language.equals("fr_FR")) channel = "Filmsactu" ;
		else if(language.equals("it_IT")) channel = "FilmIsNow2" ;
		else if(language.equals("de_DE")) channel = "KinoCheck" ;
		else if(language.equals("es_ES")) channel = "TrailersInSpanish" ;
		
		return channel;
	}
	
	//item count per list type

	public static void setListCount (Context context, int type, int retrieved) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putInt("list" + type, retrieved);
        prefEditor.commit();
	}

	public static String getListCount (Context context, int type) {
		String listName = String.valueOf(Prefs.getPrefs(context).getInt("list" + type, 0));
		return listName;
	}
	
	//last location
	//parse input for: lat%lng
	public static void setLastLocation(Context context, LatLng latLng) {
		String lat = String.valueOf(latLng.latitude);
		String lng = String.valueOf(latLng.longitude);
		
		String location = lat + "%" + lng;

		SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("lastlocation", location);
        prefEditor.commit();
	}
	
	/**
	 * Splits at the first "%" and parses both halves. The unset default "0%0" gives the point (0,
	 * 0).
	 */
	public static LatLng getLastLocation(Context context) {
		String pref = Prefs.getPrefs(context).getString("lastlocation","0%0");
		
		int firstComma = pref.indexOf("%");
		
		String lat = pref.substring(0, firstComma);
		String lng = pref.substring(firstComma + 1);

		LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
	
		return latLng;
	}

	//login
	public static boolean isLoginMdb(Context context){
		return Prefs.getMdbSessionId(context) != null;
	}
	
	public static boolean isLoginTrakt(Context context){
		return Prefs.getTraktUser(context) != null;
	}
	
	public static String getMdbAccountId(Context context) {
		return Prefs.getPrefs(context).getString("account", null);
	}
	public static String getMdbSessionId(Context context) {
		return Prefs.getPrefs(context).getString("session", null);
	}

	/**
	 * Returns "" with no session. Otherwise it returns "&session_id=" plus the id, ready to append
	 * to an existing query string.
	 */
	public static String appendSessionParam(Context context) {
		return Prefs.getMdbSessionId(context) == null ? "" : "&session_id=" + Prefs.getMdbSessionId(context);
	}
	
	//USER INFO
	
	//mdb
	public static void setMdbAccountInfo(Context context, String json) {
		Prefs.getPrefs(context).edit().putString("tmdbUser", json).commit();
	}
	
	public static void setMdbName(Context context, String name) {
		Prefs.getPrefs(context).edit().putString("tmdbName", name).commit();
	}
	
	public static void setMdbUsername(Context context, String name) {
		Prefs.getPrefs(context).edit().putString("tmdbusername", name).commit();
	}
	
	public static void setMdbAccountId(Context context, String id) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("account", id);
        prefEditor.commit();
	}
	
	/**
	 * Passing null removes the key, because SharedPreferences treats a null string as a removal,
	 * and isLoginMdb then returns false.
	 */
	public static void setMdbSessionId(Context context, String id) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("session", id);
        prefEditor.commit();
	}
	
	public static String getMDBname(Context context) {
		return Prefs.getPrefs(context).getString("tmdbName", null);
	}
	
	public static String getMDBusername(Context context) {
		return Prefs.getPrefs(context).getString("tmdbusername", null);
	}

	//trakt
	
	public static void setTraktAccount(Context context, String name, String pass) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putString("traktUser", name);
        prefEditor.putString("traktPass", pass != null ? StringHelper.sha1Hash(pass) : pass );
        prefEditor.commit();
	}

	//get user
	public static String getTraktUser(Context context) {
		return Prefs.getPrefs(context).getString("traktUser", null);
	}
	
	public static String getTraktPass(Context context) {
		return Prefs.getPrefs(context).getString("traktPass", null);
	}
	
	//set profile
	public static void setTraktProfile(Context context, String json) {
		Prefs.getPrefs(context).edit().putString("json_traktProfile", json).commit();
	}
	//get profile
	public static String getTraktProfile(Context context) {
		return Prefs.getPrefs(context).getString("json_traktProfile", null);
	}
	
	//last updated
	public static void setCacheFile(Context context, String fileName) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putLong(fileName, System.currentTimeMillis());
        prefEditor.commit();
	}
	
	/**
	 * Stores a given value instead of the current time. For example, 0 makes getCachedTime report
	 * the same as never cached.
	 */
	public static void setCacheFile(Context context, String fileName, int value) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putLong(fileName, value);
        prefEditor.commit();
	}
	
	/**
	 * Reads the stored count, which defaults to 0, and writes it back one higher, so the first
	 * call stores 1. removeNotify does the same in the other direction.
	 */
	public static void addNotify(Context context) {
		Prefs.getPrefs(context).edit().putInt("notifies", Prefs.getNotify(context) + 1).commit();
	}
	
	public static void removeNotify(Context context) {
		Prefs.getPrefs(context).edit().putInt("notifies", Prefs.getNotify(context) - 1).commit();
	}
	
	public static int getNotify(Context context) {
		return Prefs.getPrefs(context).getInt("notifies", 0);
	}
	
	public static long getCachedTime(Context context, String fileName) {
		return Prefs.getPrefs(context).getLong(fileName, 0);
	}

	public static void setDefaultGridItem(Context context, int type) {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(context).edit();
        prefEditor.putInt("itemType", type);
        prefEditor.commit();
	}
	
	public static int getDefaultGridItem(Context context) {
		// Returns -1 when no default grid item type was ever stored.
		return Prefs.getPrefs(context).getInt("itemType", -1);
	}
	
	/**
	 * Hands the app's internal cache directory to IO.deleteFolder.
	 */
	public static void clearCache(Context context) {
		IO.deleteFolder( context.getCacheDir());
	}
	
	/**
	 * The same path Intents.history uses as its request. If the file does not exist, nothing
	 * happens.
	 */
	public static void deleteHistory() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/movie_roll/" + "history";
		File file = new File(dir);	
		if (file.exists())
			file.delete();
	}
	
}
