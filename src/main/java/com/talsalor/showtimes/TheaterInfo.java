/*
 * Shows one theater's details, photos and showtimes from the theater JSON string passed in the
 * "theater" intent extra. onCreate binds the views, then parseTheater fills the name, address,
 * phone, web and twitter rows and starts PhotoTask, which puts up to 10 venue photo URLs into a
 * ViewPager with a circle indicator. ShowtimesTask then looks up showtimes by the composed address
 * in the background and adds one row view per result to the movies container. The order in
 * onCreate matters: parseTheater runs synchronously and sets fullAddress and venueId before either
 * background task reads them.
 */
package com.talsalor.showtimes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.androidhelper.IO;
import com.movie.parsing.Foursquare;
import com.movie.parsing.GoogleShowtimes;
import com.squareup.picasso.Picasso;
import com.talsalor.main.ActivityBase;
import com.talsalor.main.DLJson;
import com.talsalor.main.Intents;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheaterInfo extends ActivityBase implements AdapterView.OnItemClickListener {
	private String theater;
	private ListView list;
	private ViewGroup movies;
	private ImageView image;
	private TextView tvName, tvAddress, tvPhone, tvWeb, showtimesTitle,
			tvTwitter;
	private ShowtimeAdapter adapter;
	/**
	 * Entries backing the list; onItemClick indexes this list by list position, so any list
	 * adapter must be built over this same list in the same order.
	 */
	private ArrayList<JSONObject> showtimes;
	private String address;
	/**
	 * Street, cross street and city joined by single spaces; ShowtimesTask sends it as the lookup
	 * key, and it stays null if the theater extra cannot be parsed.
	 */
	private String fullAddress;
	/**
	 * The activity itself, kept so the inner tasks can pass an Activity, not the task instance, to
	 * ShowtimeAdapter.
	 */
	private Activity activity;
	private View progressBar;
	/**
	 * Venue id from the theater JSON, set in parseTheater just before PhotoTask is started with
	 * it.
	 */
	private String venueId;
	private ArrayList<String> photoItems;
	private ImageAdapter imageAdapter;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showime_theater);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		tvName = (TextView) findViewById(R.id.name);
		tvAddress = (TextView) findViewById(R.id.address);
		tvPhone = (TextView) findViewById(R.id.phone);
		tvWeb = (TextView) findViewById(R.id.web);
		tvTwitter = (TextView) findViewById(R.id.twitter);
		showtimesTitle = (TextView) findViewById(R.id.showtimesTitle);
		image = (ImageView) findViewById(R.id.image);
		list = (ListView) findViewById(R.id.list);
		viewPager = (ViewPager)findViewById(R.id.pager);
		movies = (ViewGroup) findViewById(R.id.movies);
		progressBar = findViewById(R.id.progressBar);
		activity = this;
		list.setOnItemClickListener(this);

		showtimes = new ArrayList<JSONObject>();
		showtimes.clear();
		// Must run before ShowtimesTask is executed, because it sets fullAddress, which that task
		// reads on its background thread.
		parseTheater();

		new ShowtimesTask().execute();
	}

	private void parseTheater() {
		JSONObject object;
		try {
			// A malformed JSON string is caught below, which leaves the detail rows untouched and
			// PhotoTask unstarted.
			object = new JSONObject(getIntent().getExtras().getString(
					"theater"));
			JSONObject location = object.optJSONObject("location");
			venueId = object.optString("id");
			
			setText(tvName,
					object.optString("name"),
					null);
			// Example: address "12 Main St", crossStreet "at 5th Ave", city "Springfield" displays
			// "12 Main St (at 5th Ave)" over "Springfield"; with an empty cross street, optString
			// gives "" and fullAddress becomes "12 Main St  Springfield" with two spaces.
			String address = location.optString("address");
			if(StringHelper.isValueNotEmpty(location.optString("crossStreet")))
				address += " ("+location.optString("crossStreet")+")";
			address += "\n" + location.optString("city");
			
			fullAddress = location.optString("address")
					+ " " + location.optString("crossStreet")
					+ " " + location.optString("city");
			setText(tvAddress,
					address,
					Intents.googleMap(address));
			JSONObject contacts = object.optJSONObject("contact");
			// The formatted number is shown, but the raw "phone" value is what gets dialed.
			setText(tvPhone,
					contacts.optString("formattedPhone"),
					Intents.phoneCall(getApplicationContext(), contacts.optString("phone")));
			setText(tvWeb,
					object.optString("url"),
					Intents.url(object.optString("url")));
			setText(tvTwitter,
					contacts.optString("twitter"),
					Intents.twitter(contacts.optString("twitter")));
			
			new PhotoTask().execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows text and, when an intent is given, makes the whole parent row start it on tap; an
	 * empty value hides the parent row instead, so missing contact fields take no space.
	 */
	private void setText(final TextView tv, final String text, final Intent intent) {
		if (StringHelper.isValueNotEmpty(text)) {
			tv.setText(text);
			if(tv.getParent() != null && intent != null) {
				((View)tv.getParent()).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(intent);
					}
				});
			}
		} else {
			((View) tv.getParent()).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		JSONObject object = showtimes.get(position);
		// Only entries with a title open a movie screen; the imdb_id passed along may still be
		// empty.
		if (StringHelper.isValueNotEmpty(object.optString("title"))) {
			startActivity(com.talsalor.main.Intents.movieByIdTitle(getApplicationContext(), object.optString("imdb_id"), object.optString("title")));
		}
	}

	private class ShowtimesTask extends
			AsyncTask<Void, Void, ArrayList<JSONObject>> {
		String title;

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// Runs off the UI thread; title is written here and read in onPostExecute once the
			// lookup is done.
			GoogleShowtimes showtimes = new GoogleShowtimes();
			showtimes.parseTheaterShowtimes(fullAddress);
			title = showtimes.theaterName;
			return showtimes.showtimesItems;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					movies.addView(ShowtimeAdapter.view(activity,
							result.get(i)));
				}
			}
			// The spinner is hidden and the header set whether or not any showtimes came back; the
			// header depends only on whether a theater name was found.
			progressBar.setVisibility(View.GONE);
			if (StringHelper.isValueNotEmpty(title)) {
				showtimesTitle.setText(getResources().getString(
						R.string.showtimes_for)
						+ " " + title);
			} else {
				showtimesTitle.setText(getResources().getString(
						R.string.showtimes_notfound));
			}
		}
	}

	private class GetShowtimes extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			readCachedJson();
			DLJson p = new DLJson("https://www.google.com/search?q=%D0%A5%D0%BE%D0%B1%D0%B1%D0%B8%D1%82%3A+%D0%9F%D1%83%D1%81%D1%82%D0%BE%D1%88%D1%8C+%D0%A1%D0%BC%D0%B0%D1%83%D0%B3%D0%B0+3D+imdb");
			Dr.i(p.getJsonData());
			String url = "https://api.trakt.tv/movie/summaries.json/YOUR_TRAKT_API_KEY/";

			String imdbs = "";
			// Joins every imdb_id with a trailing comma, e.g. ids tt1 and tt2 give "tt1,tt2," so
			// the URL ends in "tt1,tt2,/full".
			for (JSONObject item : showtimes) {
				String id = item.optString("imdb_id");
				imdbs += id + ",";
			}
			url += imdbs + "/full";
			DLJson dl = new DLJson(url);
			try {

				JSONArray array = new JSONArray(dl.getJsonData());
				// Matches each showtime to every returned summary with the same imdb_id and copies
				// images, imdb_id and title into the showtime object in place.
				for (int j = 0; j < showtimes.size(); j++) {
					String idGoogle = showtimes.get(j).optString("imdb_id");

					for (int i = 0; i < array.length(); i++) {
						String idTrakt = array.optJSONObject(i).optString(
								"imdb_id");
						if (idTrakt.equals(idGoogle)) {
							JSONObject object = array.optJSONObject(i);
							showtimes
									.get(j)
									.putOpt("images",
											object.optJSONObject("images"))
									.putOpt("imdb_id",
											object.optString("imdb_id"))
									.putOpt("title", object.optString("title"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Built over showtimes itself so list positions line up with onItemClick.
			adapter = new ShowtimeAdapter(activity, showtimes);
			list.setAdapter(adapter);

		}
	}

	private JSONObject readCachedJson() {
		// Reads the cached theaters JSON and appends the showtimes of the first theater whose
		// "address" equals the address field; later matches are ignored, and entries are added to,
		// not replacing, the list.
		String input = IO.readCacheData(this, CacheTheaters.FILENAME);
		JSONObject json = null;
		try {
			json = new JSONObject(input);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray array = json.optJSONArray("theaters");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object.optString("address").equals(address)) {
				JSONArray ar = object.optJSONArray("showtimes");
				int len = ar.length();
				for (int j = 0; j < len; j++)
					showtimes.add(ar.optJSONObject(j));
				break;
			}
		}

		return json;
	}

	/**
	 * Pages photo URLs; each page is a fresh ImageView, which is also the key object, so
	 * isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	private class ImageAdapter extends PagerAdapter {

		Context context;
		private ArrayList<String> photos;

		ImageAdapter(Context context, ArrayList<String> photos) {
			this.context = context;
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Added before Picasso starts, so the page exists while the image loads asynchronously
			// into it.
			container.addView(imageView, 0);
			Picasso.with(context)
					.load(photos.get(position))
					.into(imageView);
			AnimationUtils.loadAnimation(context,
					R.anim.scale_infinite_slow);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

	}

	private class PhotoTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			// Asks for at most 10 photo URLs for the venue id parsed from the theater JSON.
			ArrayList<String> photos = Foursquare.venuePhotos(venueId, 10,
					getApplicationContext());
			return photos;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			photoItems = result;
			imageAdapter = new ImageAdapter(
					getApplicationContext(), photoItems);

			// The adapter is set before the indicator is attached, because the indicator reads the
			// pager's adapter when it is connected.
			viewPager.setAdapter(imageAdapter);
			CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			titleIndicator.setViewPager(viewPager);
		}
	}
}
