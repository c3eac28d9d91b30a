/*
 * Shows one TV episode built from the JSON string in the "episode" argument, with the "title"
 * argument as the show name. It fills in the episode number and title, love and hate counts,
 * overview and air time, and loads the screenshot with Picasso. The like and dislike views reflect
 * the user's current rating and, only when Prefs holds a trakt user, post a new rating through
 * PostRatingTask. The TVObject, season and episode built here identify what gets rated.
 */
package com.movie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.PostRatingTask;
import com.talsalor.trakt.TVObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Episode extends Fragment {
	/**
	 * season and episode are kept in fields because the click listeners pass them to every
	 * PostRatingTask.
	 */
	private int episode;
	private int season;
	private TVObject tvObject;
	private ImageView likeView;
	private ImageView dislikeView;
	private int dislikesNumber;
	private int likesNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.activity_episode, container, false);

		ImageView poster = (ImageView) v.findViewById(R.id.ivPoster);
		TextView title = (TextView) v.findViewById(R.id.title);
		likeView = (ImageView) v.findViewById(R.id.like);
		dislikeView = (ImageView) v.findViewById(R.id.dislike);
		TextView likes = (TextView) v.findViewById(R.id.likes);
		TextView dislikes = (TextView) v.findViewById(R.id.dislikes);
		TextView date = (TextView) v.findViewById(R.id.airDate);
		TextView info = (TextView) v.findViewById(R.id.info);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress);

		// A malformed "episode" string throws JSONException, which the catch below only logs,
		// leaving the remaining views unfilled.
		String data = getArguments().getString("episode");
		String tvTitle = getArguments().getString("title");
		try {
			JSONObject object = new JSONObject(data);

			tvObject = new TVObject(tvTitle, object.optString("year"),
					object.optString("imdb_id"), object.optString("tvdb_id"));

			season = object.optInt("season");
			episode = object.optInt("episode");
			// For season 2, episode 5 this gives "S2E5", placed before the episode title.
			String episodeNumber = "S" + season + "E" + episode;
			title.setText(episodeNumber + " " + object.optString("title"));
			JSONObject ratings = object.optJSONObject("ratings");
			likesNumber = ratings.optInt("loved");
			dislikesNumber = ratings.optInt("hated");
			likes.setText(likesNumber + "");
			dislikes.setText(dislikesNumber + "");
			info.setText(object.optString("overview"));
			// first_aired is given in seconds
			Date airedDate = new Date(object.optInt("first_aired") * 1000L);
			// Formats with the device's default locale and time zone as weekday name, 24-hour
			// time, then day.month.year, with a trailing space.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, HH:mm, dd.MM.yyyy ", Locale.getDefault());
			String time = sdf.format(airedDate);
			date.setText(time);

			Picasso.with(getActivity().getApplicationContext()).load(object.optString("screen"))
					.into(poster);

			// "love" or "hate" preselects the matching view; any other value, including a missing
			// one, leaves both unselected.
			String rating = object.optString("rating");
			if (rating.equals("love")) {
				likeView.setSelected(true);
			} else if (rating.equals("hate")) {
				dislikeView.setSelected(true);
			}

			// Without a stored trakt user a tap does nothing, not even the bounce.
			likeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Prefs.getTraktUser(getActivity().getApplicationContext()) != null) {
						Animation bounce = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
								R.anim.bounce_slow);
						v.startAnimation(bounce);

						// Tapping an already selected like sends "unrate"; otherwise it sends
						// "love". Both views go to the task so it can update the selection of
						// either.
						String rate = "love";
						if (likeView.isSelected()) {
							rate = "unrate";
						}

						new PostRatingTask(getActivity().getApplicationContext(), likeView, dislikeView, rate,
								tvObject, season, episode).execute();

					}
				}
			});

			dislikeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Prefs.getTraktUser(getActivity().getApplicationContext()) != null) {
						Animation bounce = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
								R.anim.bounce_slow);
						v.startAnimation(bounce);

						// Mirrors the like handler: "hate" unless dislike is already selected, in
						// which case "unrate".
						String rate = "hate";
						if (dislikeView.isSelected()) {
							rate = "unrate";
						}

						new PostRatingTask(getActivity().getApplicationContext(), likeView, dislikeView, rate,
								tvObject, season, episode).execute();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;

	}
}
