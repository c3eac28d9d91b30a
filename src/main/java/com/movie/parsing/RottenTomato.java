/*
 * Fetches Rotten Tomatoes data: a movie found by IMDb id, and the quoted reviews at a given URL.
 */
package com.movie.parsing;

import android.content.Context;
import android.text.format.DateUtils;

import com.androidhelper.Dr;
import com.talsalor.main.DLJson;
import com.talsalor.main.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RottenTomato extends JsonParse{

	public JSONObject requestObject(String imdb_id, Context context){	
		JSONObject extras = null;
		// The "tt" prefix is stripped, so "tt0111161" is sent as id "0111161".
		String request = String.format("http://api.rottentomatoes.com/api/public/v1.0/movie_alias.json?%s&type=imdb&id=%s", "apikey=YOUR_ROTTEN_TOMATOES_API_KEY", imdb_id.replace("tt", ""));
		// The third argument passed to DLJson is five days in milliseconds.
		DLJson dl = new DLJson(request, context, DateUtils.DAY_IN_MILLIS*5);
		String data = dl.getJsonData();	
		Dr.i(data);
		if(data==null){			
			return extras;
		}
		try {
			// The parsed object is stored in the inherited object field and also returned.
			object = new JSONObject(data);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return object;
	}

	public static ArrayList<JSONObject> getReviews(String url) {
		DLJson dl = new DLJson(url);
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		try {
			// Null data or a missing "reviews" array throws inside the try, leaving the list empty
			// or partly filled.
			JSONObject main = new JSONObject(dl.getJsonData());
			JSONArray array = main.optJSONArray("reviews");
			for (int i = 0; i<array.length(); i++) {
				JSONObject post = array.optJSONObject(i);
					// Reviews with an empty or missing quote are skipped.
					if(StringHelper.isValueNotEmpty(post.optString("quote"))){
						items.add(post);
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return items;
	}


}
