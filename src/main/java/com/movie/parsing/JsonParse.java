package com.movie.parsing;

import android.content.Context;

import com.talsalor.main.DLJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for title and id lookups. At this level the lookup methods return null.
 */
public class JsonParse
{
	protected JSONObject object;
	protected String encodedTitle;

	public JSONObject getObject()
	{
		return object;
	}

	/**
	 * Only stores the encoded title; it always returns null.
	 */
	public JSONObject getObjectByTitle(String title, String year)
	{
		encodedTitle = utfEncode(title);
		return null;
	}

	public JSONObject getObjectById(String id)
	{
		return null;
	}

	public JSONObject getFirstObject(String title, String year)
	{
		encodedTitle = utfEncode(title);
		return null;
	}

	/**
	 * Url encodes the given string.
	 *
	 * @param in - string to be transformed
	 * @return <b>{@link String}</b> encoded out
	 */
	protected String utfEncode(String in)
	{
		try
		{
			in = URLEncoder.encode(in, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		return in;
	}

	/**
	 * Downloads the given request and parses it as an object.
	 *
	 * @param request - server request
	 * @return <b>{@link JSONObject}</b> parsed response, or null if nothing was received or parsing failed
	 */
	protected JSONObject requestObject(String request)
	{
		String json = null;
		JSONObject object = null;
		// Always uses the DLJson constructor without a context.
		DLJson dl = new DLJson(request);

		json = dl.getJsonData();

		if (json == null)
			object = null;

		else
		{
			try
			{
				object = new JSONObject(json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return object;
	}

	/**
	 * Downloads the given request and returns the array stored under the given key.
	 *
	 * @param request - server request
	 * @param arrayKey - key of the array in the response
	 * @param context - DLJson context, may be null
	 * @return <b>{@link JSONArray}</b> found array, or null if nothing was received or parsing failed
	 */
	public static JSONArray requestArray(String request, String arrayKey, Context context)
	{
		String json = null;
		JSONArray array = null;
		JSONObject object;
		DLJson dl;
		
		// A null context selects the DLJson constructor that takes no context.
		if (context == null)
			dl = new DLJson(request);
		else
			dl = new DLJson(request, context);

		json = dl.getJsonData();

		if (json == null)
			array = null;

		else
		{
			try
			{
				object = new JSONObject(json);
				// Throws if the key is missing or is not an array, so callers get null, never an
				// empty array.
				array = object.getJSONArray(arrayKey);
			}
			catch (JSONException e)
			{
				array = null;
			}
		}

		return array;
	}
}
