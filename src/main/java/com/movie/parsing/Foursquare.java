/*
 * Wraps Foursquare's venue search and per-venue photo and tip endpoints. Each call builds its
 * request URL from the static credential constants, downloads the response through DLJson and
 * parses the JSON. The two nearVenues overloads both go through venues, which keeps only venues
 * with more than 50 check-ins. venuePhotos and venueTips both go through venueItems, which turns
 * each item into an image URL. Every fetch checks responseCode first and returns null when the
 * meta code is not 200. Parse errors and missing fields are caught and printed, so a list filled
 * part way is returned as it stands.
 */
package com.movie.parsing;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.talsalor.main.DLJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Foursquare
{
	private static final String ID = "YOUR_CLIENT_ID";
	private static final String SECRET = "YOUR_CLIENT_SECRET";
	/**
	 * Category filter added to both venue search requests.
	 */
	private static final String CATEGORY = "4bf58dd8d48988d17f941735";

	/**
	 * Joins the coordinates as "lat,lng", for example 32.08 and 34.78 give "32.08,34.78", and adds
	 * radius=30000 to the search.
	 */
	public static ArrayList<JSONObject> nearVenues(LatLng ll, Context context)
	{
		String latLong = ll.latitude+","+ll.longitude;
		final String url = "https://api.foursquare.com/v2/venues/search?categoryId="+CATEGORY+"&radius=30000&ll="+latLong+"&intent=browse&client_id="+ID+"&client_secret="+SECRET+"&v=20140207";
		return venues(url, context);
	}

	/**
	 * Same search, but the area comes from the near text placed directly in the query, with no
	 * radius parameter.
	 */
	public static ArrayList<JSONObject> nearVenues(String near, Context context)
	{
		final String url = "https://api.foursquare.com/v2/venues/search?categoryId="+CATEGORY+"&near="+near+"&intent=browse&client_id="+ID+"&client_secret="+SECRET+"&v=20140207";
		return venues(url, context);
	}

	/**
	 * Returns an empty list when no venue qualifies, null when the meta code is not 200, and the
	 * venues kept so far if a field is missing.
	 */
	private static ArrayList<JSONObject> venues(String url, Context context)
	{
		DLJson dl = new DLJson(url, context);
		ArrayList<JSONObject> venueItems = new ArrayList<JSONObject>();

		try
		{
			String jsonData = dl.getJsonData();
			JSONObject object = new JSONObject(jsonData);

			if (responseCode(object) != 200)
			{
				venueItems = null;
			}
			else
			{
				JSONObject response = object.optJSONObject("response");
				JSONArray venues = response.optJSONArray("venues");

				// If a venue has no stats object, an NPE is thrown here. The catch below ends the
				// loop, and the venues already added are returned.
				for (int i = 0; i < venues.length(); i++)
				{
					JSONObject venue = venues.optJSONObject(i);
					JSONObject stats = venue.optJSONObject("stats");
					int checkins = stats.optInt("checkinsCount");

					// The test is strict, so a venue with 51 check-ins is kept and one with
					// exactly 50 is dropped.
					if (checkins > 50)
						venueItems.add(venue);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return venueItems;
	}

	/**
	 * A limit of 0 leaves the limit parameter out, so the service applies its own default.
	 */
	public static ArrayList<String> venuePhotos(String venueID, Context context)
	{
		return venuePhotos(venueID, 0, context);
	}

	public static ArrayList<String> venuePhotos(String venueID, int limit, Context context)
	{
		return venueItems(venueID, "photos", limit, context);
	}

	public static ArrayList<String> venueTips(String venueID, int limit, Context context)
	{
		return venueItems(venueID, "tips", limit, context);
	}

	/**
	 * The items argument is used twice: as the path segment and as the key under response. For
	 * example, "tips" requests /venues/{id}/tips and reads response.tips.items.
	 */
	private static ArrayList<String> venueItems(String venueID, String items, int limit, Context context)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("https://api.foursquare.com/v2/venues/")
				.append(venueID)
				.append("/")
				.append(items)
				.append("?client_id=")
				.append(ID)
				.append("&client_secret=")
				.append(SECRET)
				.append("&v=")
				.append("20140207")
				.append((limit==0)?"":"&limit="+limit);
		String url = builder.toString();
		DLJson dl = new DLJson(url, context);
		ArrayList<String> photos = new ArrayList<String> ();

		try
		{
			String jsonData = dl.getJsonData();
			JSONObject object = new JSONObject(jsonData);

			if (responseCode(object) != 200)
			{
				photos = null;
			}
			else
			{
				JSONObject response = object.optJSONObject("response");
				JSONObject photosObject = response.optJSONObject(items);
				JSONArray photosArray = photosObject.optJSONArray("items");

				for (int i = 0; i < photosArray.length(); i++)
				{
					JSONObject photo = photosArray.optJSONObject(i);
					String bigPhoto = photo.optString("prefix");
					bigPhoto += "500x300";
					bigPhoto += photo.optString("suffix");
					photos.add(bigPhoto);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return photos;
	}

	// ---------------------------------- UTILS ----------------------------------

	private static JSONObject venue(String venueID, Context context)
	{
		String url = "https://api.foursquare.com/v2/venues/"+venueID+"?client_id="+ID+"&client_secret="+SECRET+"&v=20140207";
		DLJson dl = new DLJson(url, context);
		JSONObject object = null;

		try
		{
			String jsonData = dl.getJsonData();
			object = new JSONObject(jsonData);

			if (responseCode(object) != 200)
			{
				object = null;
			}
			else
			{
				JSONObject response = object.optJSONObject("response");
				object = response.optJSONObject("venue");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Returns 0 for a null response, otherwise meta.code. A response without meta throws an NPE,
	 * which each caller here catches.
	 */
	public static int responseCode(JSONObject response)
	{
		int code = 0;

		if (response != null)
		{
			JSONObject meta = response.optJSONObject("meta");
			code = meta.optInt("code");
		}

		return code;
	}

}
