/*
 * Fills a grid with TV shows from a JSONArray whose elements each wrap a "show" object; getCount
 * follows the array length. getView reuses grid_item views through a ViewHolder kept in the view's
 * tag, then binds the title, an "air_time, network" line and a poster loaded with Picasso.
 */
package com.movie.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.squareup.picasso.Picasso;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.Trakt;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowsBannerAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private JSONArray data;

	public ShowsBannerAdapter(Activity a, JSONArray shows) {

		activity = a;
		data = shows;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return data.length();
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
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			vi = inflater.inflate(R.layout.grid_item, null);

			viewHolder.image = (ImageView) vi.findViewById(R.id.image);
			viewHolder.text = (TextView) vi.findViewById(R.id.title);
			viewHolder.undertext = (TextView) vi
					.findViewById(R.id.undertitle);
			vi.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) vi.getTag();
		}

		JSONObject show = data.optJSONObject(position).optJSONObject("show");

		Dr.i(show);

		viewHolder.text.setText(show.optString("title"));
		// optString turns missing fields into empty strings, so a show with neither field shows ",
		// ".
		viewHolder.undertext.setText(show.optString("air_time") + ", " + show.optString("network"));
		
		// The poster URL is passed through Trakt.image with "-300" before loading, and the final
		// URL is stored as the image view's tag.
		String imageURL = show.optJSONObject("images").optString("poster");

		imageURL = Trakt.image(imageURL, "-300");
		Picasso.with(activity.getApplicationContext()).load(imageURL)
				.into(viewHolder.image);
		viewHolder.image.setTag(imageURL);
		
		return vi;
	}
}
