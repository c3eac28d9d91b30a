/*
 * Draws a list of JSON posts in one of four styles chosen by adapterType: reviews, TUMBLR photo
 * posts, TWITTER posts or TRAKT comments. getView inflates a new layout for the current type on
 * every call, fills a ViewHolder with that layout's views, then binds fields from the post at that
 * position. A type change made with setAdapterType affects every row drawn afterwards, because
 * each call reads adapterType anew.
 */
package com.movie.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.squareup.picasso.Picasso;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SocialAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0.
	 */
	protected ArrayList<JSONObject> data;
	protected Activity activity;
	private LayoutInflater inflater;
	public static final int REVIEWS = 0, TUMBLR = 1, TWITTER = 2, TRAKT  = 3;
	private int adapterType = REVIEWS;

	public SocialAdapter(Activity a, ArrayList<JSONObject> d) {

		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Dr.i(d);
		notifyDataSetChanged();
		notifyDataSetInvalidated();

	}

	public void setAdapterType(int type) {
		adapterType = type;
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final JSONObject social = data.get(position);
		ViewHolder viewHolder = new ViewHolder();

		Dr.i(adapterType);
		Dr.i(convertView);
		
		
		// convertView is ignored and each row is inflated anew, so a row never inherits views
		// built for another type.
		if (adapterType == REVIEWS) {
			
			
			vi = inflater.inflate(R.layout.tomato_item, null);

			viewHolder.name = (TextView) vi.findViewById(R.id.name);
			viewHolder.date = (TextView) vi.findViewById(R.id.date);
			viewHolder.text = (TextView) vi.findViewById(R.id.quote);
			viewHolder.undertext = (TextView) vi.findViewById(R.id.link);
			viewHolder.image = (ImageView) vi.findViewById(R.id.tomato);
			viewHolder.line = vi.findViewById(R.id.line);
			
			
		} else if (adapterType == TUMBLR) {
			
			
			vi = inflater.inflate(R.layout.tumblr_item, null);
			viewHolder.text = (TextView) vi.findViewById(R.id.text);
			viewHolder.text.setText(social.optString("caption"));
			viewHolder.image = (ImageView) vi.findViewById(R.id.image);
			
			
		} else if (adapterType == TWITTER || adapterType == TRAKT) {

			vi = inflater.inflate(R.layout.twitter_item, null);
			viewHolder.name = (TextView) vi.findViewById(R.id.name);
			viewHolder.text = (TextView) vi.findViewById(R.id.text);
			viewHolder.date = (TextView) vi.findViewById(R.id.date);
			viewHolder.image = (ImageView) vi.findViewById(R.id.image);
			viewHolder.likes = (TextView) vi.findViewById(R.id.likes);

		}
		
		if (adapterType == REVIEWS) { 
			
			// Exceptions raised while binding, such as one from a missing links object, are
			// printed, and the row is returned partly filled.
			try {

				// The + operators bind tighter than ?:, so the else branch is "critic,
				// publication" as a whole; an empty critic shows only the publication.
				viewHolder.name
						.setText(social.optString("critic").equals("") ? social
								.optString("publication") : social
								.optString("critic")
								+ ", "
								+ social.optString("publication"));

				viewHolder.date.setText(social.optString("date"));
				viewHolder.text.setText(social.optString("quote"));
				// A freshness of "fresh" picks the fresh icon and line colour 0x99FF9999; any
				// other value, including a missing one, picks rotten and 0x99AACC33.
				viewHolder.image.setImageResource(social.optString("freshness").equals("fresh") ? R.drawable.fresh : R.drawable.rotten );
				viewHolder.line.setBackgroundColor(social.optString("freshness").equals("fresh") ? 0x99FF9999 : 0x99AACC33);
				
				
				if (social.optJSONObject("links").has("review")) {
					viewHolder.undertext.setText(social.optJSONObject("links")
							.optString("review").substring(7));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (adapterType == TUMBLR) {
			

			// Uses the first alt_sizes entry of the first photo as the displayed image.
			JSONObject original = social.optJSONArray("photos").optJSONObject(0).optJSONArray("alt_sizes").optJSONObject(0);
			
			
			int height = original.optInt("height");
			original.optInt("width");
			
			// The height is scaled by screen density and set before loading so the row reserves
			// that space; 250 at density 2.0 gives 500 pixels.
			float density = activity.getResources().getDisplayMetrics().density;
			int scaledHeight = (int) (height * density);

			String url = original.optString("url");

			viewHolder.image.getLayoutParams().height = scaledHeight;
			
			
			Picasso.with(activity.getApplicationContext())
			.load(url)
			.into(viewHolder.image);
			viewHolder.image.setTag(url);
			
		} else if (adapterType == TWITTER) {

			JSONObject user = social.optJSONObject("user");

			viewHolder.name.setText(user.optString("name") + " @"
					+ user.optString("screen_name"));
			viewHolder.text.setText(social.optString("text"));
			
			String date = social.optString("created_at");
			// created_at is parsed with the long pattern and shown as "dd MMM, yyyy"; the location
			// is added after a comma only when it is non-empty.
			date = StringHelper.convertDate(date, "EEE MMM dd HH:mm:ss ZZZZZ yyyy", "dd MMM, yyyy");
			String location = "";
			if (StringHelper.isValueNotEmpty(user.optString("location")))
				location = ", " + user.optString("location");
			viewHolder.date.setText(date + location);

			String imageURL = user.optString("profile_image_url");
			
			Picasso.with(activity.getApplicationContext())
					.load(imageURL)
					.into(viewHolder.image);
			viewHolder.image.setTag(imageURL);
			
		} else if (adapterType == TRAKT) {
			

			JSONObject user = social.optJSONObject("user");

			viewHolder.text.setText(social.optString("text"));

			// inserted is read as an integer timestamp and formatted by
			// StringHelper.convertDateInt.
			final int insertedIn = social.optInt("inserted");
			String date = StringHelper.convertDateInt(insertedIn, "dd MMM, yyyy");

			viewHolder.date.setText(date);

			String userName = user.optString("username");
			String location = user.optString("location");

			// The username is followed by three spaces and the location, and the gray span runs
			// from the end of the username to the end; for username "ann" the gray starts at index
			// 3.
			Spannable wordtoSpan = new SpannableString(userName + "   "
					+ location);
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY),
					userName.length(), wordtoSpan.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			viewHolder.name.setText(wordtoSpan);

			viewHolder.likes.setVisibility(View.VISIBLE);
			viewHolder.likes.setText(social.optString("likes") + " likes");
			
			String imageURL = user.optString("avatar");

			Picasso.with(activity.getApplicationContext())
					.load(imageURL)
					.into(viewHolder.image);
			viewHolder.image.setTag(imageURL);
			
		}

		return vi;
	}

}
