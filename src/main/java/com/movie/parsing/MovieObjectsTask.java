/*
 * Gathers summary data for a movie or show from up to four background lookups and reports each
 * result to the starting activity through OnParsedListener. start picks the first lookup from the
 * ids in the bundle. Each task's onPostExecute then starts the lookups whose field is still null,
 * so those fields also act as started-flags and a lookup already started is not started again. All
 * tasks read and overwrite the shared imdb_id, so a later lookup uses whatever id an earlier one
 * found. Summaries are tagged 1 for OMDB, 0 or 3 for TMDB, and 4 for Trakt.
 */
package com.movie.parsing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.androidhelper.Dr;
import com.movie.interfaces.OnParsedListener;
import com.talsalor.main.StringHelper;

import org.json.JSONObject;

public class MovieObjectsTask {

	private OnParsedListener parsedListener;
	private OMDBTask omdbTask;
	private MovieDBTask moviedbTask;
	private TraktTask traktTask;
	private CastAndPhotosTask castPhotoTask;
	/**
	 * imdb_id is overwritten by the lookups as they find ids. base is the bundle's "call" URL and
	 * selects the movie or the trakt/TV endpoints.
	 */
	private String tmdb_id, imdb_id, base;
	private Context context;
	private Bundle bundle;

	public MovieObjectsTask(){
		super();
	}
	public void start(Activity activity, Bundle bundle){
		// An "imdb_id" entry in the bundle takes precedence over "id".
		imdb_id = bundle.getString("id");
		if(bundle.getString("imdb_id")!=null){
			imdb_id = bundle.getString("imdb_id");
		}
		tmdb_id = bundle.getString("tmdb_id");
		base = bundle.getString("call");
		this.bundle = bundle;
		
		// The activity must implement OnParsedListener, or this cast throws ClassCastException.
		// Only the application context is kept for the background work.
		parsedListener = (OnParsedListener) activity;
		context = activity.getApplicationContext();
		Dr.e("tmdb_id "+tmdb_id);
		Dr.e("imdb_id "+imdb_id);
		Dr.e("base "+base);


		if(base.equals("http://api.trakt.tv/") && tmdb_id!=null && imdb_id==null){
			imdb_id = tmdb_id;
			Dr.e("tmdb_id RUN TMDB "+tmdb_id);
			moviedbTask = new MovieDBTask();
			moviedbTask.execute();
		}else {

			// With no TMDB id, OMDB runs alone first, by id or by title and year, and its
			// onPostExecute starts the rest.
			if(tmdb_id==null){
				Dr.e("tmdb_id RUN OMDB "+tmdb_id);
				omdbTask = new OMDBTask();
				omdbTask.execute();

			}else{
				Dr.e("tmdb_id RUN TMDB trakt "+tmdb_id);
				// An empty imdb id is replaced by the TMDB id, so both lookups have a key.
				if(imdb_id.isEmpty()){
					imdb_id = tmdb_id;
				}
				moviedbTask = new MovieDBTask();
				moviedbTask.execute();

				traktTask = new TraktTask();
				traktTask.execute();

			}
		}

	}

	/**
	 * cancel(true) also interrupts running workers, and a cancelled AsyncTask skips onPostExecute,
	 * so no further lookups are chained from it.
	 */
	public void cancel(){
		Dr.e("cancel");
		if(moviedbTask!=null)
			moviedbTask.cancel(true);
		if(omdbTask!=null)
			omdbTask.cancel(true);
		if(traktTask!=null)
			traktTask.cancel(true);
		if(castPhotoTask!=null)
			castPhotoTask.cancel(true);
	}

	private class OMDBTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... values) {
			JSONObject omdbObject = null;
			WrapperMovie wrapperMovie = new WrapperMovie(context);
			Dr.e("imdb_id "+imdb_id);
			// Only an id containing "tt" is sent as an id. Anything else, such as a TMDB id copied
			// into imdb_id, falls back to a title-and-year search.
			if(StringHelper.isValueNotEmpty(imdb_id) && imdb_id.contains("tt")){
				omdbObject = wrapperMovie.getOMDBObject(imdb_id);
			}else{
				omdbObject = wrapperMovie.getOMDBObjectByTitle(bundle.getString("title"), bundle.getString("year"));
				// A title match counts only if it carries an imdbID, which then becomes the shared
				// id. Otherwise the listener receives a null summary.
				if(omdbObject!=null && !omdbObject.optString("imdbID").isEmpty()){
					imdb_id = omdbObject.optString("imdbID");
				}else{
					omdbObject = null;
				}
			}

			return omdbObject;
		}

		@Override
		protected void onPostExecute(JSONObject omdbObject) {
			super.onPostExecute(omdbObject);
			Dr.e("imdb_id2 "+imdb_id);
			Dr.e("loaded");
			if(parsedListener!=null)
				parsedListener.onParsedSummary(omdbObject, 1);


			// The other lookups are started here only when OMDB ran first and nothing else was
			// started. Trakt is also skipped if no imdb id is known.
			if(moviedbTask==null && traktTask==null){
				if(imdb_id!=null && traktTask==null){
					traktTask = new TraktTask();
					traktTask.execute();
				}
				moviedbTask = new MovieDBTask();
				moviedbTask.execute();
			}
		}


	}

	private class MovieDBTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... values) {
			JSONObject moviedbObject = null;
			if(parsedListener==null){
				return null;
			}
			WrapperMovie wrapperMovie = new WrapperMovie(context);
			Dr.e("imdb_id "+imdb_id);
			// The movie endpoint is used unless base is the Trakt or the TMDB TV URL.
			if(!base.equals("http://api.trakt.tv/") && !base.equals("http://api.themoviedb.org/3/tv/")){
				moviedbObject = wrapperMovie.getTheMovieDBObject(imdb_id);			
			}else{ //if trakt or TV calls
				moviedbObject = wrapperMovie.getMdbTVObject(imdb_id);
			}
			Dr.e("moviedbObject "+moviedbObject);
			// A response whose status_code is "6" is still returned but leaves imdb_id unchanged.
			// A response with external_ids supplies the id from that nested object.
			if(moviedbObject!=null && !moviedbObject.optString("status_code").equals("6")){
				if(moviedbObject.has("external_ids")){
					imdb_id = moviedbObject.optJSONObject("external_ids").optString("imdb_id");
				}else{
					imdb_id =  moviedbObject.optString("imdb_id");
				}
			}

			CacheJSONArray history = new CacheJSONArray(context);	
			// Objects with first_air_date are not added to the history cache.
			if(moviedbObject!=null && !moviedbObject.has("first_air_date")){

				history.putObjectInHistoryArray(moviedbObject);

			}
			Dr.e("imdb_id mdb "+imdb_id);
			return moviedbObject;
		}

		@Override
		protected void onPostExecute(JSONObject moviedbObject) {
			super.onPostExecute(moviedbObject);
			Dr.e("imdb_id "+imdb_id);
			Dr.e("moviedbObject "+moviedbObject);
			// The cast task receives the TMDB object even when it is null.
			castPhotoTask = new CastAndPhotosTask();
			castPhotoTask.execute(moviedbObject);
			
			// Once TMDB has produced an id, OMDB and Trakt are started unless Trakt is already
			// running.
			if(imdb_id!=null && traktTask==null){
				if(omdbTask==null){
					omdbTask = new OMDBTask();
					omdbTask.execute();
				}
				traktTask = new TraktTask();
				traktTask.execute();
			}
			Dr.e("onPostExecute");
			if(!base.equals("http://api.trakt.tv/") && !base.equals("http://api.themoviedb.org/3/tv/")){
				parsedListener.onParsedSummary(moviedbObject, 0);		
			}else{ //if trakt or TV calls
				parsedListener.onParsedSummary(moviedbObject, 3);
			}			
			Dr.e("onPostExecute2");
		}
	}

	private class TraktTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... values) {
			JSONObject traktObject = null;
			Dr.e("imdb_id "+imdb_id);
			WrapperMovie wrapperMovie = new WrapperMovie(context);
			if(!base.equals("http://api.trakt.tv/") && !base.equals("http://api.themoviedb.org/3/tv/"))
				traktObject = wrapperMovie.getTraktMovie(imdb_id);
			else{ //if trakt or TV calls
				traktObject = wrapperMovie.getTraktTV(imdb_id);
			}
			// Prefer the imdb id reported by Trakt when it has one
			if(traktObject!=null && !traktObject.optString("imdb_id").isEmpty()){
				imdb_id = traktObject.optString("imdb_id");
			}
			Dr.e("imdb_id "+imdb_id);
			return traktObject;
		}

		@Override
		protected void onPostExecute(JSONObject traktObject) {
			super.onPostExecute(traktObject);

			// Tag 4 is sent even when the Trakt object is null.
			parsedListener.onParsedSummary(traktObject, 4);
			// The social callback falls back to tmdb_id, and is skipped when both ids are null.
			if(imdb_id!=null){
				parsedListener.onParsedSocial(imdb_id);
				if(omdbTask==null){
					omdbTask = new OMDBTask();
					omdbTask.execute();
				}
			}else{
				if(tmdb_id!=null){
					parsedListener.onParsedSocial(tmdb_id);
				}
			}

		}
	}
	private class CastAndPhotosTask extends AsyncTask<JSONObject, Void, Void>{

		@Override
		protected Void doInBackground(JSONObject... objects) {
			// onParsedCast runs on the worker thread after a one-second pause. The other callbacks
			// run from onPostExecute on the main thread.
			if(parsedListener!=null){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				JSONObject moviedbObject = objects[0];
				Dr.e("PHOTOS "+moviedbObject);
				parsedListener.onParsedCast(moviedbObject);

			}
			return null;
		}

	}
}
