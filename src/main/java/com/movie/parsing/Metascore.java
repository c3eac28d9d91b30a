/*
 * Scrapes the IMDb critic reviews page for imdb_id with jsoup. It writes the metascore and the
 * critic count, as strings, into the given object under "metascore" and "critics", and returns
 * that same object. An empty id, a failed download or a page without the metascore block returns
 * the object unchanged.
 */
package com.movie.parsing;

import com.talsalor.main.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Metascore
{
	public static JSONObject set(String imdb_id, JSONObject object)
	{
		if (StringHelper.isValueNotEmpty(imdb_id))
		{
			String url = "http://www.imdb.com/title/"+imdb_id+"/criticreviews?ref_=tt_ov_rt";
			Document doc = null;

			try
			{
				Connection jsoupConn = Jsoup.connect(url);
				doc = jsoupConn.get();
			}
			catch (Exception e)
			{
				return object;
			}

			Element main = null;
			String score;
			String critics;

			try
			{
				// first() returns null when the block is absent. The select on the next line then
				// throws an NPE, which is caught below.
				main = doc.select("div[class=metascore_block]").first();
				// A missing span gives "", which is still stored.
				score = main.select("span[itemprop=ratingValue]").text();
				critics = main.select("span[itemprop=ratingCount]").text();
			}
			catch(NullPointerException e)
			{
				return object;
			}

			try
			{
				object.put("metascore", score);
				object.put("critics", critics);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}

		return object;
	}
}
