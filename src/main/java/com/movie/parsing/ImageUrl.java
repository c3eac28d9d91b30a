/*
 * Builds TMDb image URLs by joining the image base URL, a size taken from the ImageSize singleton
 * and a path field of a movie JSONObject. getBackdropOrPoster and getBackdrop also record in
 * isBackdrop which kind of image they chose. getIsBackdrop therefore means something only after
 * one of them has run; before that it is null. The static helpers take the size and the path key
 * as arguments. getTomatoPoster reads a ready-made URL from a posters object.
 */
package com.movie.parsing;

import com.talsalor.main.ImageSize;
import com.talsalor.main.StringHelper;

import org.json.JSONObject;

public class ImageUrl
{

	/**
	 * Prefers the backdrop and falls back to the poster. Returns null when both paths are empty.
	 */
	public String getBackdropOrPoster(JSONObject object)
	{
		String url = null;
		String backdrop_path = object.optString("backdrop_path");
		String poster_path = object.optString("poster_path");

		ImageSize imageSize = ImageSize.getInstance();

		if (StringHelper.isValueNotEmpty(backdrop_path))
		{
			isBackdrop = true;
			url = "http://image.tmdb.org/t/p/" + imageSize.getBackdrop() + backdrop_path;
		}
		else if (StringHelper.isValueNotEmpty(poster_path))
		{
			isBackdrop = false;
			url = "http://image.tmdb.org/t/p/" + imageSize.getPoster() + poster_path;
		}

		return url;
	}

	public String getBackdrop(JSONObject object)
	{
		String url = null;
		String backdrop_path = object.optString("backdrop_path");
		if (StringHelper.isValueNotEmpty(backdrop_path))
		{
			isBackdrop = true;
			ImageSize imageSize = ImageSize.getInstance();
			url = "http://image.tmdb.org/t/p/" + imageSize.getBackdrop() + backdrop_path;
		}

		return url;
	}

	/**
	 * Null until set. A call that finds no path leaves the earlier value in place.
	 */
	Boolean isBackdrop;

	public Boolean getIsBackdrop()
	{
		return isBackdrop;
	}

	/**
	 * A null size falls back to the poster size. imgAbsPath is the key to read, not the path
	 * itself.
	 */
	public static String getImage(JSONObject object, String size, String imgAbsPath)
	{
		String url = null;

		if (size == null)
		{
			ImageSize imageSize = ImageSize.getInstance();
			size = imageSize.getPoster();
		}

		String img = object.optString(imgAbsPath);
		if (StringHelper.isValueNotEmpty(img))
			url = "http://image.tmdb.org/t/p/" + size + img;

		return url;
	}

	public static String getImagePoster(JSONObject object)
	{
		return getImage(object, null, "poster_path");
	}

	public static String getImageBackdrop(JSONObject object)
	{
		return getImage(object, null, "backdrop_path");
	}

	public String getTomatoPoster(JSONObject object, String size)
	{
		JSONObject posters = object.optJSONObject("posters");
		// Returns the value stored under size, or "" when that key is absent.
		String img = posters.optString(size);

		return img;
	}

	public static String getWideImageMDB(String tomatoImageUrl)
	{
		ImageSize imageSize = ImageSize.getInstance();
		String size = imageSize.getBackdrop();

		String url = null;

		// A null path gives null. Otherwise the result is base URL plus backdrop size plus the
		// given path.
		if (tomatoImageUrl != null)
			url = "http://image.tmdb.org/t/p/" + size + tomatoImageUrl;

		return url;
	}

}
