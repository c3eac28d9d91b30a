/*
 * Lists trailers from JSON objects in one of two formats chosen by trailerType. CHANNEL_TRAILER
 * entries carry a "title.$t" field and "media$group" thumbnails; SEARCH_TRAILER entries carry
 * title, duration and thumbnail.hqDefault. getView inflates the matching layout for new rows,
 * stores a ViewHolder as the tag, and hands binding to setView or setViewSearchTrailer, which are
 * protected so subclasses can override them.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TrailerAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<JSONObject> data;
	protected LayoutInflater inflater = null;
	private int trailerType = CHANNEL_TRAILER;

	public static final int CHANNEL_TRAILER = 0;
	public static final int SEARCH_TRAILER = 1;

	public TrailerAdapter(Activity a, ArrayList<JSONObject> runs) {

		activity = a;
		data = runs;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dr.e("DATA" + runs.size());
	}

	public void setTrailerType(int type) {

		trailerType = type;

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
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View vi = null;

		// Only newly inflated rows get a holder; recycled rows already carry one in their tag,
		// which both binding methods read.
		if (convertView == null) {

			switch (trailerType) {
			case CHANNEL_TRAILER:
				vi = inflater.inflate(R.layout.trailer_item, null);
				break;
			case SEARCH_TRAILER:
				vi = inflater.inflate(R.layout.youtube_item, null);
				break;
			}

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.text = (TextView) vi.findViewById(R.id.title);
			viewHolder.undertext = (TextView) vi.findViewById(R.id.undertitle);
			viewHolder.image = (ImageView) vi.findViewById(R.id.image);

			vi.setTag(viewHolder);

		} else {
			vi = convertView;
		}

		if (trailerType == CHANNEL_TRAILER) {

			setView(position, vi);

		} else {
			setViewSearchTrailer(position, vi);
		}

		return vi;
	}

	protected void setViewSearchTrailer(final int position, View vi) {
		final JSONObject trailer = data.get(position);

		// Null entries in the list are left unbound.
		if (trailer != null) {

			ViewHolder viewHolder = (ViewHolder) vi.getTag();

			// The duration in seconds is turned into milliseconds and formatted as HH:mm in UTC,
			// so 3725 seconds shows as "01:02".
			long duration = trailer.optInt("duration");
			Date date = new Date(duration * 1000);
			DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
			// the duration is an interval, not a local time of day
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dur = formatter.format(date);
			// Adds a second line with a play sign and the duration to the title.
			String title = trailer.optString("title") + "\n\u25ba " + dur;

			viewHolder.text.setText(title);
			String imageURL = trailer.optJSONObject("thumbnail").optString(
					"hqDefault");

			Picasso.with(activity.getApplicationContext()).load(imageURL)
					.into(viewHolder.image);

		}
	}

	protected void setView(final int position, View vi) {

		final JSONObject trailer = data.get(position);
		if (trailer != null) {
			ViewHolder viewHolder = (ViewHolder) vi.getTag();

			// The title comes from title.$t, and the thumbnail from the first media$thumbnail
			// entry's url.
			viewHolder.text.setText(trailer.optJSONObject("title").optString(
					"$t"));

			String imageURL = trailer.optJSONObject("media$group")
					.optJSONArray("media$thumbnail").optJSONObject(0)
					.optString("url");
			Picasso.with(activity.getApplicationContext()).load(imageURL)
					.into(viewHolder.image);
		}
	}

}
