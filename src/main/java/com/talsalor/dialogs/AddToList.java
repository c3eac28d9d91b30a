package com.talsalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.TMDBUser;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.Trakt;
import com.talsalor.trakt.TraktAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to show and display user's lists to add a list from trakt.tv or
 * ThemovieDB.org
 * @see TMDBUser
 * @see Trakt
 *
 */
public class AddToList {

	/**
	 * static instances of list types to be declared
	 * constant values
	 */
	public static final int TRAKT = 1;
	/**
	 * Selects the service whose lists are fetched and posted to; set by MdbLists or traktLists
	 * before show runs.
	 */
	public static final int MDB = 0;

	/**
	 * type of list (MDB or Trakt, to be determined by app)
	 */
	private int listType;

	/**
	 * this current activity
	 */
	private Activity activity;

	/**
	 * movie id, only used if the object is a movie
	 */
	private String movieId;

	/**
	 * the currently selected show object for trakt lists
	 */
	private TVObject tvObject;

	/**
	 * list of list names (displayed)
	 */
	private ArrayList<String> listNames;
	/**
	 * list of list ids, unique for posting
	 */
	private ArrayList<String> listIds;
	/**
	 * progress bar
	 */
	private ProgressBar progress;
	/**
	 * information text displayed in the bottom of the dialog
	 */
	private TextView text;
	/**
	 * the adapter for the listView
	 */
	private ListsAdapter ad;
	/**
	 * list that contain all the lists that include the movie or show
	 */
	private ArrayList<String> movieListIds;
	/**
	 * the actual dialog thrown
	 */
	private Dialog dialog;

	/**
	 * constructor for movie
	 * 
	 * @param activity
	 * @param movieId
	 */
	public AddToList(Activity activity, String movieId) {
		this.activity = activity;
		this.movieId = movieId;
	}

	/**
	 * constructor for shows
	 * 
	 * @param activity
	 * @param tvObject
	 */
	public AddToList(Activity activity, TVObject tvObject) {
		this.activity = activity;
		this.tvObject = tvObject;
	}

	public void MdbLists() {
		listType = MDB;
		show();
	}

	public void traktLists() {
		listType = TRAKT;
		show();
	}

	/**
	 * main method
	 */
	private void show() {
		// Each call starts from fresh lists, so showing the dialog again does not duplicate rows.
		listNames = new ArrayList<String>();
		listIds = new ArrayList<String>();

		movieListIds = new ArrayList<String>();

		// Row 0 is always the create-new-list entry. The placeholder id keeps listIds aligned by
		// index with listNames, because getView and AddToListTask use one position for both. Row 0
		// never posts its id.
		listNames.add(activity.getResources().getString(R.string.createnewlist));
		listIds.add("meow");

		// The fetch tasks collect their rows in the background, and their onPostExecute appends them
		// to these same lists and refreshes the adapter created below.
		if (listType == MDB) {
			new GetListsMdb().execute();
		} else if (listType == TRAKT) {
			new GetListsTrakt().execute();
		}

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_list);

		ListView listView = (ListView) dialog.findViewById(R.id.list);
		progress = (ProgressBar) dialog.findViewById(R.id.progressBar);
		text = (TextView) dialog.findViewById(R.id.text);

		// The adapter holds the listNames reference itself, so later appends show up after
		// notifyDataSetChanged.
		ad = new ListsAdapter(activity, listNames);
		listView.setAdapter(ad);

		dialog.show();
	}

	/**
	 * this is the inner class that handles the listview. It is an adapter
	 * following the basics layout.
	 */
	private class ListsAdapter extends BaseAdapter {

		protected Activity activity;
		protected ArrayList<String> data;

		private LayoutInflater inflater = null;

		public ListsAdapter(Activity listActivity, ArrayList<String> items) {
			activity = listActivity;
			data = items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.dialog_list_item, null);

			final CheckedTextView tv = (CheckedTextView) vi
					.findViewById(R.id.singleItem);
			tv.setText(data.get(position));

			// A row is checked when its id appears among the lists that already contain the item.
			tv.setChecked(false);
			for (String movieListId : movieListIds) {
				if (listIds.get(position).equals(movieListId)) {
					tv.setChecked(true);
					break;
				} else {
					tv.setChecked(false);
				}
			}

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text.setVisibility(View.GONE);
					// Position 0 opens the new-list dialog and closes this one instead of posting.
					if (position == 0) {
						new NewList(activity, listType).show();
						dialog.dismiss();
					} else {
						// Sends the row position and 1 if the row was checked (remove) or 0 if not
						// (add). The checkmark and movieListIds are flipped right away, before the
						// server answers; a refusal flips them back.
						new AddToListTask().execute(new Integer[] { position,
								(tv.isChecked() ? 1 : 0) });
						tv.setChecked(!tv.isChecked());
						if (tv.isChecked())
							movieListIds.add(listIds.get(position));
						else
							movieListIds.remove(listIds.get(position));
						progress.setVisibility(View.VISIBLE);
					}
				}
			});

			return vi;
		}

		/**
		 * adding or removing from list using Asynctask
		 */
		private class AddToListTask extends AsyncTask<Integer, Void, String> {
			private Integer[] row;

			@Override
			protected String doInBackground(Integer... pos) {
				row = pos;
				boolean addRemove;
				// A 0 means the row was unchecked, so true asks the service to add the item.
				if (pos[1] == 0)
					addRemove = true;
				else
					addRemove = false;

				String response = null;

				if (listType == MDB) {
					response = String.valueOf(TMDBUser.itemToList(activity,
							listIds.get(pos[0]), movieId, addRemove));
				} else if (listType == TRAKT) {
					String resp = TraktAccount.addToList(
							listIds.get(pos[0]),
							addRemove,
							activity.getApplicationContext(), tvObject);
					JSONObject object = null;
					try {
						object = new JSONObject(resp);
					} catch (JSONException | NullPointerException e) {
						e.printStackTrace();
					}
					// For Trakt only the status field is kept ("success" or "failure"). No reply or
					// one that is not JSON leaves null.
					response = object == null ? null : object.optString("status");
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);
				progress.setVisibility(View.GONE);
				// Only null, "401" and "failure" are shown as errors; any other value, empty
				// included, counts as success.
				if (response == null || response.equals("401")
						|| response.equals("failure")) {
					text.setVisibility(View.VISIBLE);
					text.setText("error: " + response);
					String id = listIds.get(row[0]);
					if (row[1] == 0)
						movieListIds.remove(id);
					else
						movieListIds.add(id);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * asynctask to get lists from themoviedb.org
	 * 
	 */
	private class GetListsMdb extends AsyncTask<Void, Void, Void> {
		private ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>(),
				onLists = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params) {
			String accId = Prefs.getMdbAccountId(activity
					.getApplicationContext());
			String session = Prefs.getMdbSessionId(activity
					.getApplicationContext());

			String url = "https://api.themoviedb.org/3/account/" + accId
					+ "/lists?session_id=" + session + "&api_key=YOUR_TMDB_API_KEY";
			DLJson dl = new DLJson(url);

			JSONObject object;
			try {
				object = new JSONObject(dl.getJsonData());
				// Status code 7 ends the task early. The membership lookup below is then skipped
				// and no rows start checked.
				if (object.optInt("status_code") == 7) {
					return null;
				}
				JSONArray array = object.getJSONArray("results");

				for (int i = 0; i < array.length(); i++) {
					names.add(array.optJSONObject(i).optString("name"));
					ids.add(array.optJSONObject(i).optString("id"));
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			// get lists that movie is on to compare
			url = "https://api.themoviedb.org/3/movie/" + movieId
					+ "/lists?api_key=YOUR_TMDB_API_KEY";
			DLJson dlMovie = new DLJson(url);

			JSONObject movieObject;
			try {
				movieObject = new JSONObject(dlMovie.getJsonData());
				// Lists containing the movie are kept only when that response does not carry
				// status code 7.
				if (movieObject.optInt("status_code") != 7) {
					JSONArray movieArray = movieObject.getJSONArray("results");
					for (int i = 0; i < movieArray.length(); i++) {
						onLists.add(movieArray.optJSONObject(i).optString(
								"id"));
					}
				}
			} catch (JSONException | NullPointerException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			listNames.addAll(names);
			listIds.addAll(ids);
			movieListIds.addAll(onLists);
			ad.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * AsyncTask to download, get, handle, trakt lists
	 *
	 */
	private class GetListsTrakt extends AsyncTask<Void, Void, Void> {
		private ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params) {
			String url = Trakt
					.getUserUrl(
							activity.getApplicationContext(),
							"https://api.trakt.tv/user/lists.json/YOUR_TRAKT_API_KEY/");
			DLJson dl = new DLJson(url, activity.getApplicationContext(), DLJson.TRAKT_AUTH);

			JSONArray array;
			try {
				array = new JSONArray(dl.getJsonData());
				for (int i = 0; i < array.length(); i++) {
					names.add(array.optJSONObject(i).optString("name"));
					// Trakt lists are identified by slug, not numeric id. This task never fills
					// movieListIds, so Trakt rows start unchecked.
					ids.add(array.optJSONObject(i).optString("slug"));
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the background work, so the rows are appended and the
			// list view told of them together.
			listNames.addAll(names);
			listIds.addAll(ids);
			ad.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
		}
	}
}
