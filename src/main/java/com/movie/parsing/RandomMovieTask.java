/*
 * Picks a random movie in the background, either from a "results" list at url or from Trakt's
 * trending list when url is null. It then merges its title, year, id and backdrop into the Movie
 * fragment's arguments.
 */
package com.movie.parsing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.androidhelper.Dr;
import com.movie.fragments.Movie;
import com.talsalor.main.DLJson;
import com.talsalor.main.StringHelper;
import com.talsalor.trakt.Trakt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomMovieTask  extends  AsyncTask<Void, Void, Bundle>{

	private Movie movie;
	private Context context;
	private String url;
	

	public RandomMovieTask(Movie movie, Context context, String url){
		this.movie = movie;
		this.context = context;
		this.url = url;
	}
	@Override
	protected Bundle doInBackground(Void... arg0) {		
		Bundle bundle = null;
		if(url==null){
			bundle = traktList();
		}else{						
			try {
				// An empty array makes getJSONObject(0) throw, so null is returned and the
				// fragment's failedToLoad runs.
				JSONArray moviesArray = JsonParse.requestArray(url, "results", context);
				int randomMovieInt =  (int) (Math.random() * moviesArray.length() / 2);
				JSONObject object = moviesArray.getJSONObject(randomMovieInt);
				int tries = 0;

				// Pick random movies until one has a release date and a backdrop, giving up after a few tries
				while (true) {
					// tries is tested before the data check, so the sixth pick is kept whatever it
					// holds. That makes at most six picks.
					int num = (int) (Math.random() * moviesArray.length());
					object = moviesArray.getJSONObject(num);
					tries++;
					boolean isload = !StringHelper.isValueNotEmpty(object.optString("release_date")) 
							|| !StringHelper.isValueNotEmpty(object.optString("backdrop_path"));		
					Dr.e("","TRIES: "+tries+ " IS "+isload+" "+object.optString("release_date")+
							" back: "+object.optString("backdrop_path"));
					if(tries>5){						
						break;
					}
					if(StringHelper.isValueNotEmpty(object.optString("release_date")) && StringHelper.isValueNotEmpty(object.optString("backdrop_path"))){
						break;
					}
				}

				bundle = new Bundle();
				bundle.putString("title", object.optString("title"));
				try{
					// "2014-05-01" gives "2014". A date shorter than four characters throws here,
					// and year is left out.
					bundle.putString("year", object.optString("release_date").substring(0, 4));
				}catch(Exception e){

				}
				bundle.putString("id", object.optString("id"));
				ImageUrl getUrl = new ImageUrl();
				String backdrop = getUrl.getBackdropOrPoster(object);
				bundle.putString("backdrop", backdrop);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return bundle;
	}

	private Bundle traktList(){
		// This overwrites the url field.
		url = "https://api.trakt.tv/movies/trending.json/YOUR_TRAKT_API_KEY";
		Bundle bundle = null;

		try {
			DLJson dl = new DLJson(url, context);		
			JSONArray moviesArray = new JSONArray(dl.getJsonData());
			int randomMovieInt =  (int) (Math.random() * moviesArray.length());
			JSONObject object = moviesArray.getJSONObject(randomMovieInt);
			bundle = new Bundle();
			bundle.putString("title", object.optString("title"));
			bundle.putString("year", object.optString("year"));
			bundle.putString("tmdb_id", object.optString("tmdb_id"));
			// The IMDb id goes under "id", the key MovieObjectsTask.start reads first.
			bundle.putString("id", object.optString("imdb_id"));
			// Missing "images" throws after the bundle exists, so the bundle is returned without a
			// backdrop.
			String img = object.optJSONObject("images").optString("fanart");
			if(StringHelper.isValueNotEmpty(img)){
				img = Trakt.image(img, "-940");
				bundle.putString("backdrop", img);
			}

		} catch (JSONException e) {
		}catch (NullPointerException e) {
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle bundle){
		super.onPostExecute(bundle);
		// Nothing happens if the fragment is no longer attached to an activity.
		if( movie.getActivity()!=null ){
			if(bundle==null){
				movie.failedToLoad();
			}else{
				// putAll overwrites any existing argument with the same key.
				movie.getArguments().putAll(bundle);
				movie.activityInterface.randomMovieGenerated();

			}
		}
	}


}
