/*
 * Scrapes the Google movies page for a location with jsoup. showtimesItems gets one JSONObject per
 * film at the first theater listed, and theaterName gets that theater's name. Callers read the two
 * public fields after parseTheaterShowtimes returns. Each call replaces showtimesItems with a new
 * list, but theaterName keeps its previous value when the page lists no theater. createShowtime
 * maps a movie block to the keys theater_title, times, imdb_id and duration.
 */
package com.movie.parsing;

import com.androidhelper.Dr;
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

public class GoogleShowtimes
{
	public ArrayList<JSONObject> showtimesItems;
	public String theaterName;

	// ---------------------------------- GET SHOWTIMES ----------------------------------

	public void parseTheaterShowtimes(String location)
	{
		// The location is converted with StringHelper.toUtf before it is appended as the near
		// parameter.
		final String url = "http://www.google.com/movies?near="+StringHelper.toUtf(location);
		Dr.e(url);
		// ---------------------------------- GET THEATER'S ITEMS ----------------------------------

		showtimesItems = new ArrayList<JSONObject>();
		ArrayList<String> theaterNames = new ArrayList<String>();
		theaterNames.clear();

		try
		{
			Connection jsoupConn = Jsoup.connect(url);
			Document doc = jsoupConn.get();
			Elements theaters = doc.select("div.theater");

			// Only the first theater block is read. Any further theaters on the page are ignored.
			if (theaters.size() > 0)
			{
				Elements movieItems = theaters.get(0).select("div.movie");
				theaterName = theaters.get(0).select("h2.name").text();

				for (Element movieItem : movieItems)
					showtimesItems.add(createShowtime(movieItem));
			}
		}
		catch (IOException e)
		{
			// A download failure leaves showtimesItems as the empty list created above.
			e.printStackTrace();
		}
	}

	// ------------------------------------------- UTILS ----------------------------------------------------

	private static JSONObject createTheater(Element element)
	{
		// Builds a theater object with name, address and an empty showtimes array.
		String name = element.select("h2.name").text();
		String address = element.select("div.desc").select("div.info").text();
		int dashindex = address.lastIndexOf("-");
		// Cuts the address at its last dash. For example, "12 Main St - 555" becomes "12 Main St
		// ". With no dash, or a dash at position 0, the full text is kept.
		if (dashindex > 0) address = address.substring(0, dashindex);
		JSONObject theater = new JSONObject();
		JSONArray showtimes = new JSONArray();

		try
		{
			theater.put("name", name);
			theater.put("address", address);
			theater.put("showtimes", showtimes);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return theater;
	}

	private static JSONObject createShowtime(Element element)
	{
		JSONObject showtime = new JSONObject();
		String theater_title = element.select("div.name").select("a").text();
		String times = element.select("div.times").select("span").text();
		// abs:href resolves the link to an absolute URL. When no IMDb link exists it is "", so
		// imdb_id and duration stay "".
		String imdbLink = element.select("span.info").select("a:contains(imdb)").attr("abs:href");
		String imdbId = "";
		String duration = "";

		if (imdbLink.contains("imdb"))
		{
			try
			{
				// The id runs from "title/tt" to the next slash or the end, e.g. ".../title/tt123/"
				// gives "tt123".
				int start = imdbLink.indexOf("title/tt");
				// "title/" is six characters long, so the slash search starts at "tt" and skips
				// the slash inside "title/".
				int end = imdbLink.indexOf("/", start + 6);
				imdbId = imdbLink.substring(start, end < 0 ? imdbLink.length() : end).replace("title/", "");
				// The duration is the info text before the first dash. Without a dash, substring
				// throws; imdbId is already set by then and duration stays "".
				int indexDuration = element.select("span.info").text().indexOf("-");
				duration = element.select("span.info").text().substring(0, indexDuration);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			// All four keys are always written, with "" for any value that was not found.
			showtime.put("theater_title", theater_title);
			showtime.put("times", times);
			showtime.put("imdb_id", imdbId);
			showtime.put("duration", duration);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return showtime;
	}
}
