/*
 * Runs a venue lookup off the UI thread and delivers the resulting list to a ParsingListener back
 * on the UI thread. One constructor sets a LatLng and the other a text place. doInBackground uses
 * the text query whenever one was given and the coordinates otherwise, passing either to
 * Foursquare.nearVenues.
 */
package com.talsalor.showtimes;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.movie.parsing.Foursquare;

import java.util.ArrayList;

import org.json.JSONObject;

public class FoursquareTask extends AsyncTask<Void, Void, ArrayList<JSONObject> > {
	
	public static interface ParsingListener {
		void onParsed(ArrayList<JSONObject> venueItems);
	}
	
	private LatLng loc;
	private String location;
	private ParsingListener listener;
	
	public FoursquareTask(LatLng location, ParsingListener listener) {
		this.loc = location;
		this.listener = listener;
	}
	
	public FoursquareTask(String location, ParsingListener listener) {
		this.location = location;
		this.listener = listener;
	}

	@Override
	protected ArrayList<JSONObject> doInBackground(Void... params) {
		ArrayList<JSONObject> venueItems;
		if(location==null){
			// The listener is cast to Activity to get an application context, so any listener that
			// is not an Activity makes this throw ClassCastException.
			venueItems = Foursquare.nearVenues(loc, ((Activity) listener).getApplicationContext());
		} else {
			venueItems = Foursquare.nearVenues(location, ((Activity) listener).getApplicationContext());
		}
		return venueItems;
	}	
	
	protected void onPostExecute(ArrayList<JSONObject> venueItems) {
		super.onPostExecute(venueItems);
		// onParsed receives whatever nearVenues returned, unchanged, so the listener has to handle
		// any value it may give.
		listener.onParsed(venueItems);
	}
	
}
