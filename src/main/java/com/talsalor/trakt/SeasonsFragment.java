/*
 * Shows a show's seasons and episodes in an ExpandableListView backed by SeasonsAdapter. On attach
 * it registers itself with the hosting ActivityMovieAndPerson, which later hands over the TVObject
 * through passArrayToFragment. For a signed-in Trakt user, ProgressTask first loads watch progress
 * into that object; otherwise the adapter is built at once. In both cases the rotating loading
 * image stops once the adapter is set. Tapping an episode opens it in a new
 * ActivityMovieAndPerson.
 */
package com.talsalor.trakt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.movie.interfaces.JsonArrayListener;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Connection;
import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeasonsFragment extends Fragment implements JsonArrayListener {
	private ImageView loadingImage;
	private ExpandableListView list;
	private SeasonsAdapter seasonsAdapter;
	private ViewGroup edit;
	private TVObject tvObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Registering as stringListenerTV is how the activity reaches passArrayToFragment; a
			// host of another type is reported through the rethrown ClassCastException.
			Context context = getActivity();
			((ActivityMovieAndPerson) context).stringListenerTV = this;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onSomeEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		View mainView = inflater.inflate(R.layout.tv_expandable_list, container,
				false);
		list = (ExpandableListView) mainView.findViewById(R.id.list);
		edit = (ViewGroup) mainView.findViewById(R.id.edit);
		loadingImage = (ImageView) mainView.findViewById(R.id.loadingImage);
		Animation rotation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.rotation);
		// The spinner only rotates when the device is online, and it is hidden once an adapter is
		// set.
		if (Connection.isOnline(getActivity().getApplicationContext())) {
			loadingImage.startAnimation(rotation);
		}
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Episode data is read from tvObject, so a click relies on passArrayToFragment
				// having stored it.
				JSONObject jsonObject = tvObject.seasonsList.get(groupPosition)
						.optJSONArray("episodes").optJSONObject(childPosition);
				Intent intent = new Intent(getActivity(),
						ActivityMovieAndPerson.class);
				intent.putExtra("episode", jsonObject.toString());
				intent.putExtra("imdb_id", tvObject.imdb_id);
				intent.putExtra("title", tvObject.title);
				startActivity(intent);
				// Zero animation ids switch to the episode screen without a transition. Returning
				// false reports the click as not consumed.
				getActivity().overridePendingTransition(0, 0);
				return false;
			}
		});

		return mainView;
	}

	public void passArrayToFragment(TVObject inTvObject) {
		tvObject = inTvObject;

		// While the fragment is detached, only the object is stored. When an activity is present,
		// the views from onCreateView must already exist.
		if (getActivity() != null) {
			if (Prefs.getTraktUser(getActivity().getApplicationContext()) != null) {

				// Uses the same watched-progress URL as SeasonsAdapter's save task, ending with
				// the show's tvdb_id.
				String urlProgress = Trakt
						.getUserUrl(
								getActivity().getApplicationContext(),
								Trakt.USER_PROGRESS_WATCHED)
						+ "/" + tvObject.tvdb_id;
				new ProgressTask().execute(urlProgress);
			} else {
				seasonsAdapter = new SeasonsAdapter(getActivity(), tvObject,
						edit);
				list.setAdapter(seasonsAdapter);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
			}

		}
	}

	private class ProgressTask extends AsyncTask<String, Void, Void> {
		// Taken when the task is made, while the activity is attached.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected Void doInBackground(String... params) {
			DLJson dl = new DLJson(params[0], context, DLJson.TRAKT_AUTH);
			try {
				// Keeps the first object of the reply. On a JSON error or missing data, progress
				// keeps its earlier value and the adapter is still built in onPostExecute.
				tvObject.progress = new JSONArray(dl.getJsonData())
						.optJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A detached fragment's views are gone.
			if (getActivity() == null)
				return;
			seasonsAdapter = new SeasonsAdapter(getActivity(), tvObject, edit);
			list.setAdapter(seasonsAdapter);

			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
		}
	}
}
