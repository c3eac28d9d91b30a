/*
 * Shows a movie's credits as two grids, actors and crew, with a text button that flips between
 * them. The hosting ActivityMovieAndPerson gets a reference to this fragment at attach time and
 * later hands over the movie JSON through passDataToFragment. A CreditsListParsing background task
 * parses its "credits" object and appends the entries to the lists behind the two CastAdapters.
 * onTaskCompleted then stops the spinner, shows the flip button and rebinds the adapters. Tapping
 * a person opens ActivityMovieAndPerson with that person's id, photo path and name.
 */
package com.movie.fragments;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.movie.adapters.CastAdapter;
import com.movie.interfaces.JsonObjectListener;
import com.movie.parsing.ItemsCredits;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.AnimationListFlip;
import com.talsalor.main.Connection;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Cast extends Fragment implements JsonObjectListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Both adapters wrap itemsActors and itemsCrew directly, so filling the lists fills the grids
	 * once they are rebound.
	 */
	private CastAdapter adapterActors;
	private CastAdapter adapterCrew;
	private GridView gridActors;
	private GridView gridCrew;
	private ArrayList<JSONObject> itemsActors;
	private ArrayList<JSONObject> itemsCrew;
	private TextView flipButton;
	private ImageView loadingImage;

	private JSONObject creditsObject;

	/**
	 * Appends rather than replaces, so a second delivery adds the same people again. It needs
	 * itemsActors to exist already, which onCreateView ensures, and CreditsListParsing calls it
	 * from its background thread.
	 */
	public void setItemsActors(ArrayList<JSONObject> actorsDataset) {
		this.itemsActors.addAll(actorsDataset);
	}

	public void setItemsCrew(ArrayList<JSONObject> crewDataset) {
		this.itemsCrew.addAll(crewDataset);
	}

	/**
	 * Stores this fragment as the host's castCommunicator so the activity can push the credits to
	 * it. A host that is not an ActivityMovieAndPerson fails the cast and is rethrown as a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			Context context = getActivity();
			((ActivityMovieAndPerson) context).castCommunicator = this;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onSomeEventListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crew:
			// The label is picked from the visibility before the flip, so it names the list hidden
			// after flipping: the one the next tap shows, as the layout's first "crew" over actors.
			if (gridActors.getVisibility() == View.GONE) {
				flipButton.setText(getResources().getString(R.string.crew));
			} else {
				flipButton.setText(getResources().getString(R.string.actors));
			}
			AnimationListFlip.flipit(gridActors, gridCrew);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.credits_lists, container, false);

		flipButton = (TextView) v.findViewById(R.id.crew);
		flipButton.setOnClickListener(this);
		gridActors = (GridView) v.findViewById(R.id.gridActors);
		gridCrew = (GridView) v.findViewById(R.id.gridCrew);

		loadingImage = (ImageView) v.findViewById(R.id.loadingImage);

		gridActors.setOnItemClickListener(this);
		// On the very first creation the adapters are still null at this point, so the grids start
		// empty until onTaskCompleted binds them.
		gridActors.setAdapter(adapterActors);

		gridCrew.setOnItemClickListener(this);
		gridCrew.setAdapter(adapterCrew);

		// Made once, so a rebuilt view shows and clicks the lists already loaded.
		if (itemsActors == null) {
			itemsActors = new ArrayList<JSONObject>();
			itemsCrew = new ArrayList<JSONObject>();
			itemsActors.clear();
			itemsCrew.clear();
			adapterActors = new CastAdapter(getActivity(), itemsActors);
			adapterCrew = new CastAdapter(getActivity(), itemsCrew);
		}

		Animation rotation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.rotation);

		// The spinner rotates only when a connection is available; offline it stays still until
		// onTaskCompleted hides it.
		if (Connection.isOnline(getActivity()))
			loadingImage.startAnimation(rotation);
		return v;
	}

	/**
	 * Always runs on the UI thread, either from onPostExecute or through runOnUiThread. Setting
	 * the same adapters again makes the grids re-read the lists that were filled in the
	 * background.
	 */
	private void onTaskCompleted() {
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);
		flipButton.setVisibility(View.VISIBLE);
		gridActors.setAdapter(adapterActors);
		gridCrew.setAdapter(adapterCrew);
	}

	/**
	 * A static nested class holding an explicit Cast reference, so the task needs no implicit
	 * outer instance.
	 */
	static class CreditsListParsing extends AsyncTask<JSONObject, Void, Void> {
		private final Cast cast;

		public CreditsListParsing(Cast cast) {
			this.cast = cast;
		}

		@Override
		protected Void doInBackground(JSONObject... object) {
			ItemsCredits itemCredits = new ItemsCredits();
			// object[0] is the "credits" sub-object, which parseCredits splits into cast and crew
			// item lists.
			itemCredits.parseCredits(object[0]);

			cast.setItemsActors(itemCredits.getCastItems());
			cast.setItemsCrew(itemCredits.getCrewItems());

			return null;
		}

		@Override
		protected void onPostExecute(Void itemCredits) {
			super.onPostExecute(itemCredits);
			Activity activity = cast.getActivity();
			// The fragment may have been detached by the time parsing ends; getActivity is then
			// null and no views are touched.
			if (activity != null) {
				cast.onTaskCompleted();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActivityMovieAndPerson.class);

		// position indexes the list behind whichever grid was tapped. optString yields an empty
		// string for a missing key instead of throwing.
		if (parent == gridActors) {

			intent.putExtra(
					"personId",
					itemsActors.get(position).optString("id"));
			intent.putExtra(
					"personPhoto",
					itemsActors.get(position).optString("profile_path"));
			intent.putExtra("name",
					itemsActors.get(position).optString("name"));
		} else {

			intent.putExtra(
					"personId",
					itemsCrew.get(position).optString("id"));
			intent.putExtra(
					"personPhoto",
					itemsCrew.get(position).optString("profile_path"));
			intent.putExtra("name",
					itemsCrew.get(position).optString("name"));
		}

		startActivity(intent);
	}

	/**
	 * Left empty, so a failed connection leaves the loading image as it was.
	 */
	@Override
	public void onFailedConnection() {

	}

	@Override
	public void passDataToFragment(JSONObject object) {
		// A non-null object starts background parsing. A null one just ends the loading state with
		// empty grids, posted through runOnUiThread because onTaskCompleted changes views.
		if (object != null) {
			creditsObject = object.optJSONObject("credits");
			new CreditsListParsing(this).execute(creditsObject);
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onTaskCompleted();
				}
			});
		}
	}
}
