/*
 * Grid of a person's crew credits built on LazyList. On attach it stores itself as the host
 * ActivityMovieAndPerson's asCrewListener, and the activity then delivers the finished list
 * through passListToFragment. That method stops the loading image and either shows the not-found
 * text or binds the MovieAdapter, which onCreate built over the same items list.
 */
package com.movie.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.movie.adapters.MovieAdapter;
import com.movie.interfaces.JsonListListener;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilmographyCrew extends LazyList implements JsonListListener {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			Context context = getActivity();
			((ActivityMovieAndPerson) context).asCrewListener = this;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement onSomeEventListener");
		}
	}
	
	@Override
	protected void viewConfiguration() {
		super.viewConfiguration();
		// Side padding uses the borders dimension, and the top leaves room for the action bar
		// tabs.
		int borders = getResources().getDimensionPixelSize(R.dimen.borders);
		grid.setPadding(borders, getResources().getDimensionPixelSize(
				R.dimen.actionbar_tabs_height_with_padding), borders, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MovieAdapter(getActivity(), items);
	}

	@Override
	public void passListToFragment(ArrayList<JSONObject> list) {
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);
		// Appends to the list the adapter already wraps, so binding the adapter displays it; an
		// empty result shows notFound instead.
		items.addAll(list);
		if (items.size() == 0) {
			notFound.setVisibility(View.VISIBLE);
		} else {
			grid.setAdapter(adapter);
		}
	}
}
