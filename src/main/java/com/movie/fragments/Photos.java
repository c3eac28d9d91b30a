/*
 * Shows the backdrop images of a movie or show in a one-column grid. On attach, it registers
 * itself with the host ActivityMovieAndPerson both as the receiver of a ready URL list and as the
 * receiver of an id. An id starts DownloadImages, while a list is used directly. Both paths end in
 * onLoadedOnMain, which hides the spinner and shows the grid. Tapping an image opens it at
 * original size in ActivityDialogImage.
 */
package com.movie.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.movie.adapters.PhotosAdapter;
import com.movie.interfaces.StringArrayListener;
import com.movie.interfaces.StringListener;
import com.movie.parsing.PhotosList;
import com.talsalor.main.ActivityDialogImage;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.ImageSize;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

public class Photos extends GridFragment implements StringArrayListener,
		StringListener {

	private ArrayList<String> photoUrls = new ArrayList<String>();
	private DownloadImages dlImage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// After super.onAttach, getActivity returns the attached activity; a host of another
			// type is reported as a ClassCastException.
			Context context = getActivity();
			((ActivityMovieAndPerson) context).photosListener = this;
			((ActivityMovieAndPerson) context).stringMovieIdPhotos = this;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onSomeEventListener");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoUrls.clear();
		// The adapter wraps the photoUrls list itself, so later additions to that list appear
		// after notifyDataSetChanged without a new adapter.
		adapter = new PhotosAdapter(getActivity(), photoUrls);

	}

	@Override
	protected void viewConfiguration() {
		super.viewConfiguration();
		grid.setNumColumns(1);
		grid.setPadding( 0, getResources().getDimensionPixelSize(R.dimen.actionbar_tabs_height_with_padding), 0, 0);
		
		
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				ImageSize imageSize = ImageSize.getInstance();
				// The backdrop size token in the URL is replaced by "original"; with a token of
				// w780, .../w780/a.jpg becomes .../original/a.jpg.
				String bigPosterPath = photoUrls.get(position).replace(
						imageSize.getBackdrop(), "original");
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ActivityDialogImage.class);
				intent.putExtra("poster", bigPosterPath);
				startActivity(intent);
			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dlImage != null) {
			// Cancelling the download stops a late result from reaching a destroyed fragment.
			dlImage.cancel(true);
		}
	}

	private void setupImagesAdapter(ArrayList<String> urls) {
		// New URLs are appended to the existing ones rather than replacing them.
		photoUrls.addAll(urls);
		if (getActivity() != null) {
			onLoadedOnMain();
		}

	}

	protected void onLoadedOnMain() {
		// Posted to the UI thread so it can be called from any host callback. The activity is
		// checked again because the fragment may detach before the runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					loadingImage.clearAnimation();
					loadingImage.setVisibility(View.GONE);
					grid.setVisibility(View.VISIBLE);
					grid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void passStringsToFragment(ArrayList<String> arrayStrings) {
		// A null or empty list still ends the loading state, leaving an empty grid.
		if (arrayStrings != null && arrayStrings.size() > 0) {
			setupImagesAdapter(arrayStrings);
		} else {
			onLoadedOnMain();
		}

	}

	public void passString(String string) {
		if (!TextUtils.isEmpty(string)) {
			dlImage = new DownloadImages();
			dlImage.execute(string);
		} else {
			onLoadedOnMain();
		}
	}

	private class DownloadImages extends
			AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			String Url;
			String call = getArguments().getString("call");
			// A call argument equal to the Trakt base URL selects the TMDB TV endpoint; any other
			// value selects the movie endpoint.
			if (call.equals("http://api.trakt.tv/")) {
				Url = "https://api.themoviedb.org/3/tv/";
			} else {
				Url = "https://api.themoviedb.org/3/movie/";
			}
			String id = params[0];
			ImageSize imageSize = ImageSize.getInstance();
			PhotosList photos = new PhotosList(Url, id, imageSize.getBackdrop(),false);
			return photos.getImages();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			setupImagesAdapter(result);
		}

	}

}
