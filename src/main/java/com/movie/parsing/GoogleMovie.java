/*
 * Looks up a film's IMDb id and a poster image URL by sending the title plus "imdb" to Google
 * Custom Search and reading the first result. The constructor runs the lookup at once, so getId
 * and getPoster can be read as soon as construction finishes. Any value the lookup could not reach
 * stays null.
 */
package com.movie.parsing;

import com.talsalor.main.DLJson;
import com.talsalor.main.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMovie
{
	private String title;
	private String id;
	private String poster;

	public GoogleMovie(String title)
	{
		getImdbId(title);
	}

	public void getImdbId(String title)
	{
		final String customId = "YOUR_SEARCH_ENGINE_ID";
		final String key = "YOUR_API_KEY";
		// The fields parameter limits the reply to each result's link and cse_image data. num=1
		// asks for a single result.
		final String url = "https://www.googleapis.com/customsearch/v1?q=" + StringHelper.toUtf(title)+"+imdb&exactTerms=imdb&fields=items(link,pagemap(cse_image))&num=1&hl=en&cx="+customId+"&key="+key;

		DLJson dl = new DLJson(url);
		String jsonData = dl.getJsonData();
		JSONObject object = null;

		try
		{
			object = new JSONObject(jsonData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Steps run in order, so an error after the id is read leaves id set and poster null.
		try
		{
			JSONArray items = object.optJSONArray("items");
			JSONObject item = items.optJSONObject(0);
			String link = item.optString("link");
			int startindex = link.indexOf("/tt");
			// Takes the link from "/tt" onward and strips the slashes. For example,
			// ".../title/tt0111161/" gives "tt0111161".
			id = link.substring(startindex).replace("/", "");
			JSONObject pagemap = item.optJSONObject("pagemap");
			JSONArray cse_image = pagemap.optJSONArray("cse_image");
			JSONObject imageData = cse_image.optJSONObject(0);
			poster = imageData.optString("src");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getId()
	{
		return id;
	}

	public String getPoster()
	{
		return poster;
	}
}
