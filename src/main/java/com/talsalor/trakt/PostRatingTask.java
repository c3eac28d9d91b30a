/*
 * Sends a like or dislike rating to Trakt on a background thread and then mirrors the result in a
 * pair of like/dislike image views on the UI thread. doInBackground posts the rating and reduces
 * the JSON reply to its "status" string. onPostExecute either selects the matching view or shows
 * that status in a toast.
 */
package com.talsalor.trakt;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRatingTask extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final TVObject tvObject;
	/**
	 * -1 marks a rating for the whole title; only the seven-argument constructor replaces it.
	 */
	private int season = -1;
	private int episode;
	private final String rating;
	private final ImageView likeView;
	private final ImageView dislikeView;

	public PostRatingTask(Context context, ImageView likeView,
			ImageView dislikeView, String rating, TVObject tvObject) {
		this.context = context;
		this.tvObject = tvObject;
		this.likeView = likeView;
		this.dislikeView = dislikeView;
		this.rating = rating;
	}

	public PostRatingTask(Context context, ImageView likeView,
			ImageView dislikeView, String rating, TVObject tvObject, int season,
			int episode) {
		this.context = context;
		this.tvObject = tvObject;
		this.season = season;
		this.episode = episode;
		this.likeView = likeView;
		this.dislikeView = dislikeView;
		this.rating = rating;
	}

	protected String doInBackground(Void... params) {
		String response = TraktAccount.postRating(context, tvObject, rating,
				season, episode);
		// No season given: rate the whole movie or show instead
		if (season == -1) {
			// A non-empty tvdb_id is taken to mean a show; otherwise the movie rating URL is used.
			String url = Trakt.RATE_MOVIE;
			if (!TextUtils.isEmpty(tvObject.tvdb_id)) {
				url = Trakt.RATE_SHOW;
			}
			response = TraktAccount.postRating(url, context, tvObject, rating);
		}
		String status = "fail";
		try {
			// A reply without "status" yields "error", and a reply that isn't JSON keeps "fail".
			status = new JSONObject(response).optString("status", "error");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Both views are cleared first, so a rating other than "love" or "hate" leaves neither
		// selected; any other status, such as "fail", is shown as-is in a toast.
		if (result.equals("success")) {
			likeView.setSelected(false);
			dislikeView.setSelected(false);
			if (rating.equals("love")) {
				likeView.setSelected(true);
			} else if (rating.equals("hate")) {
				dislikeView.setSelected(true);
			}
		} else {
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		}
	}
}
