/*
 * Shows a grid of poster thumbnails for the title id in the "id" extra. DownloadImages fetches the
 * thumbnail URLs through PhotosList in the background, appends them to photoUrls, which is the
 * same list the adapter was built with, and only then attaches the adapter to the grid. Tapping a
 * cell rewrites that URL to the full-size image and opens ActivityDialogImage with it.
 * DownloadPosters is a second path that builds the URLs itself from a JSON array of file paths.
 */
package com.talsalor.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.movie.adapters.PhotosAdapter;
import com.movie.parsing.PhotosList;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityDialogPosters extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private GridView grid;
	/**
	 * Shared by the adapter and both tasks: the tasks append to it and the grid shows the new
	 * entries after notifyDataSetChanged.
	 */
	private ArrayList<String> photoUrls;
	private PhotosAdapter adapter;
	private ImageView loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_posters);
		
		getSupportActionBar().hide();

		grid = (GridView) findViewById(R.id.gridView);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);

		if (Connection.isOnline(this))
			loadingImage.startAnimation(anim);
		
		photoUrls = new ArrayList<String>();
		photoUrls.clear();
		
		adapter = new PhotosAdapter(this, photoUrls);
		// Clicks index into photoUrls by position, so the grid order must match that list.
		grid.setOnItemClickListener(this);
		
		String id = getIntent().getExtras().getString("id");

		DownloadImages task = new DownloadImages();
		task.execute(id);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ImageSize imgSize = ImageSize.getInstance();
		// replace swaps every occurrence of the poster size string for "original", turning
		// ".../t/p/<size>/x.jpg" into ".../t/p/original/x.jpg".
		String url = photoUrls.get(position).replace(imgSize.getPoster(), "original");
		
		Intent intent = new Intent(this, ActivityDialogImage.class);
		intent.putExtra("poster", url);
		startActivity(intent);
	}
	
	private class DownloadImages extends AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... ids) {
			String id = ids[0];
			ImageSize imgSize = ImageSize.getInstance();

			String baseUrl = "";

			// Only a "call" extra equal to that exact URL selects the TV endpoint; missing extras
			// or any other value fall through to the movie endpoint.
			if (getIntent().getExtras() != null && getIntent().getExtras().getString("call") != null &&
				getIntent().getExtras().getString("call").equals("http://api.trakt.tv/"))
				baseUrl = "http://api.themoviedb.org/3/tv/";
			else
				baseUrl = "http://api.themoviedb.org/3/movie/";

			PhotosList list = new PhotosList(baseUrl, id, imgSize.getPoster(), true);
			return list.getImages();
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> photos) {
			super.onPostExecute(photos);
			// onPostExecute runs on the main thread, so the shared list is filled there before the
			// adapter is attached.
			photoUrls.addAll(photos);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			
			grid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	private class DownloadPosters extends AsyncTask<JSONArray, Void, Void> {

		@Override
		protected Void doInBackground(JSONArray... posters) {
			try {
				JSONArray allPosters = posters[0];
				
				// The URLs are added in array order, and a JSONException ends the loop while
				// keeping the entries already added.
				for (int i = 0; i < allPosters.length(); i++) {
					ImageSize imgSize = ImageSize.getInstance();
					photoUrls.add("http://image.tmdb.org/t/p/" + imgSize.getPoster() +
							allPosters.getJSONObject(i).getString("file_path"));
				}
			} catch (JSONException e) { } catch (NullPointerException e) { }

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			
			grid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
