/*
 * Downloads one listings page with Jsoup and turns each theater block into a JSON object holding
 * its name, trimmed address and showtimes array. The whole set is cached through CacheTheaters
 * under the key "theaters". While looping, doInBackground also geocodes each address, publishes
 * the address, name and showtime count as progress, and collects "name%address" strings as its
 * result. newShowtime appends straight into the theater's array. The MapFragmentActivity passed in
 * serves as the Context for the cache write.
 */
package com.talsalor.showtimes;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.talsalor.main.DLJson;
import com.talsalor.main.StringHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParsingTask extends AsyncTask<String, String, ArrayList<String>> {
	
	private MapFragmentActivity listener;
	private LatLng location;
	
	public HtmlParsingTask(MapFragmentActivity mapFragmentTab) {
		listener = mapFragmentTab;	
	}

	@Override
	protected ArrayList<String> doInBackground(final String... urls) {		
		String url = urls[0];
		
		ArrayList<String> theaterNames = new ArrayList<String>();
		theaterNames.clear();
		try {
			Connection jsoupConn = Jsoup.connect(url);			
			Document doc = jsoupConn.get();
			
			JSONObject mainObject = new JSONObject();
			JSONArray array = new JSONArray();
			
			Elements theaters = doc.select("div.theater");
			for (Element theater : theaters) {
				String name = theater.select("h2.name").text();
				String address = theater.select("div.desc").select("div.info").text();
				// Keeps the text before the last dash, so "12 Main St, Springfield - 555 0100"
				// becomes "12 Main St, Springfield " with its trailing space. A dash at index 0,
				// or no dash at all, leaves the address whole.
				int dashindex = address.lastIndexOf("-");				
				if(dashindex>0){
					address = address.substring(0, dashindex);
				}				
				
				// This blocking network call is allowed here because doInBackground runs off the
				// UI thread. Its result only replaces the location field.
				getGeoAddressByString(name, address);				
				theaterNames.add(name + "%" +address);
							
				JSONObject theaterObject = newTheater(name, address);
				Elements showtimes = theater.select("div.movie");
				for (Element showtime : showtimes) {
					newShowtime(theaterObject, showtime);					
				}				
				array.put(theaterObject);
				
				String size = String.valueOf(showtimes.size()); 
				publishProgress(address, name, size);
				
			}
			mainObject.put("theaters", array);
			CacheTheaters.cacheJson(mainObject, listener);
			
			
			
		} catch (IOException e) {
			// A failed download returns null instead of a list. A JSONException, by contrast,
			// still returns the names gathered so far.
			e.printStackTrace();
			theaterNames=null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return theaterNames;
	}
	
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);		
	}
	
	private void getGeoAddressByString(String name, String address) {
		// The address first has text removed by removeBusinessName, then goes through
		// StringHelper.toUtf before it is appended as the address parameter.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?sensor=true&address="+StringHelper.toUtf(removeBusinessName(address));
		
		DLJson dl = new DLJson(url);
		
		JSONObject object = null;
		try {
			object = new JSONObject(dl.getJsonData());
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		// Any missing level makes an opt call return null and the chain throw
		// NullPointerException, which sets location to null. This covers no results, an empty
		// array, or no geometry. A parse failure above leaves object null and ends in the same
		// handler.
		try{
			JSONObject geo = 
					object.optJSONArray("results")
					.optJSONObject(0)
					.optJSONObject("geometry")
					.optJSONObject("location");							
			location = new LatLng(geo.optDouble("lat"), geo.optDouble("lng"));			
			Log.e("","loc: "+location.toString());
		} catch(NullPointerException e){
			e.printStackTrace();
			location = null;
			Log.e("","object: "+object);
		}
						
	}
	
	private JSONObject newTheater(String name, String address) {
		JSONObject theater = new JSONObject();
		JSONArray showtimes = new JSONArray();
		try {
			theater.put("name", name);
			theater.put("address", address);
			theater.put("showtimes", showtimes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return theater;
	}
	
	/**
	 * The movie block's link text is stored under theater_title, which ShowtimeAdapter reads back.
	 * Each call adds one entry to the theater's showtimes array.
	 */
	private JSONObject newShowtime(JSONObject theater, Element element) {
		JSONObject showtime = new JSONObject();
		JSONArray showtimes = theater.optJSONArray("showtimes");
		String title = element.select("div.name").select("a").text();
		String times = element.select("div.times").select("span").text();
		
		String imdbUrl = element.select("span.info").select("a:contains(imdb)").attr("abs:href");
		String imdbId = ""; 
		String duration = "";
		if(imdbUrl.contains("imdb")){
			try{
				// For a link ending "/title/tt0123456/", the id runs from "title/tt" to the last
				// slash and becomes "tt0123456". Duration is the span.info text before its first
				// dash. Without a dash, substring throws and duration stays empty while imdbId is
				// already set.
				int imdbStart = imdbUrl.indexOf("title/tt");
				int imdbEnd = imdbUrl.lastIndexOf("/");
				imdbId = imdbUrl.substring(imdbStart, imdbEnd).replace("title/", "");
				int indexDuration = element.select("span.info").text().indexOf("-");
				duration = element.select("span.info").text().substring(0, indexDuration);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
				
		try {
			showtime.put("theater_title", title);
			showtime.put("times", times);
			showtime.put("imdb_id", imdbId);
			showtime.put("duration", duration);
			showtimes.put(showtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return showtime;
	}
	
	/**
	 * Acts only when there are at least four commas and the fourth-last sits after index 0. It
	 * then removes every occurrence of the text running from the third-last comma up to two
	 * characters before the second-last comma. With three commas, as in "A, B, C, D", the address
	 * comes back unchanged.
	 */
	private String removeBusinessName(String addressName) {		 		
		int lastcomma = addressName.lastIndexOf(",")-1;		
		int prelastcomma = addressName.lastIndexOf(",",lastcomma)-1;
		int preprelastcomma = addressName.lastIndexOf(",",prelastcomma);
		int fourthcomma = addressName.lastIndexOf(",",preprelastcomma-1);
		Log.e("",addressName + lastcomma + " "+prelastcomma+" "+preprelastcomma+" "+fourthcomma);
		if(preprelastcomma>0 && fourthcomma>0) {
			addressName = addressName.replace(addressName.substring(preprelastcomma, prelastcomma), "");
		}
		return addressName;
	}


}
