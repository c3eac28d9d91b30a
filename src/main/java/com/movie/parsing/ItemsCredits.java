/*
 * Splits a credits JSONObject into crew and cast lists. Crew entries that share an id collapse
 * into the first such entry, and its job becomes a comma-joined list. Both lists are created once
 * per instance, so repeated parseCredits calls add to them.
 */
package com.movie.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsCredits {
	
	private ArrayList<JSONObject> crewItems = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> castItems = new ArrayList<JSONObject>();
	
	
	public ArrayList<JSONObject> getCrewItems() {
		return crewItems;
	}

	public ArrayList<JSONObject> getCastItems() {
		return castItems;
	}

	public ItemsCredits() {
		
	}

	public void parseCredits(JSONObject object)
	{
		try
		{	JSONObject mainObject = object;
			// A missing crew array throws here, which also skips the cast. The exception is
			// swallowed, and the lists keep whatever was added.
			JSONArray crewArray = mainObject.getJSONArray("crew");
			
			for (int i = 0; i < crewArray.length(); i++)
			{
				Boolean isRepeat = false;
				JSONObject theObject = crewArray.getJSONObject(i);
				
				// a repeated crew member gets the job appended to the earlier entry
				for (int j = 0; j < i; j++)
				{
					JSONObject puttedObject = crewArray.getJSONObject(j);
							
					if (theObject.optString("id").equals(puttedObject.optString("id")))
					{
						// For example, id 7 as "Director" and then "Writer" gives the first entry
						// "Director, Writer". That entry is the object already stored in
						// crewItems, so the list sees the change.
						puttedObject.put("job", puttedObject.optString("job")+", "+theObject.optString("job"));
						isRepeat = true;
					}
				}
				
				if (!isRepeat)
				{
					crewItems.add(theObject);
				}
			}
			
			JSONArray moviesArray = mainObject.getJSONArray("cast");
			
			// Cast entries are added unchanged, in array order.
			for (int i = 0; i < moviesArray.length(); i++)
			{
				JSONObject theObject = moviesArray.getJSONObject(i);
				castItems.add(theObject);
			}
		}
		catch (JSONException | NullPointerException e) {}
		
	}
}
