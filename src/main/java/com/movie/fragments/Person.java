/*
 * Shows a person's details. onActivityCreated starts PersonObjectTask, which reads the personId
 * argument, downloads the person with combined credits and images, parses wiki data by name and
 * caches the JSON in history. onPostExecute either reports a failure or calls setupViews, which
 * fills the photo grid and text fields and passes the raw JSON plus cast and crew lists to the
 * host. The host activity must implement OnParsedListener and be an ActivityMovieAndPerson.
 */
package com.movie.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidhelper.ExpandGridView;
import com.movie.adapters.PhotosAdapter;
import com.movie.interfaces.OnParsedListener;
import com.movie.parsing.CacheJSONArray;
import com.movie.parsing.ImageUrl;
import com.movie.parsing.ItemsCredits;
import com.movie.parsing.XmlParsing;
import com.squareup.picasso.Picasso;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Connection;
import com.talsalor.main.DLJson;
import com.talsalor.main.ImageSize;
import com.talsalor.main.Intents;
import com.talsalor.main.StringHelper;
import com.talsalor.main.Toasts;
import com.talsalor.movieroll.R;
import com.talsalor.widgets.WebViewSimple;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends Fragment {
	private TextView tvName, tvBio, tvWiki, tvBirth, twitter;
	private LinearLayout main;
	private ImageView photo;
	private ExpandGridView grid;
	private ImageView loadingImage;
	private String name;
	private OnParsedListener parsedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.activity_person, container, false);
	
		tvName = (TextView) v.findViewById(R.id.name);
		tvBio = (TextView) v.findViewById(R.id.bio);

		tvBirth = (TextView) v.findViewById(R.id.birth);
		main = (LinearLayout) v.findViewById(R.id.main);
		photo = (ImageView) v.findViewById(R.id.photo);
		grid = (ExpandGridView) v.findViewById(R.id.grid);
		grid.setExpanded(true);
		loadingImage = (ImageView) v.findViewById(R.id.loadingImage);
		Animation rotation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.rotation);
		loadingImage.startAnimation(rotation);
		twitter = (TextView) v.findViewById(R.id.twitter);
		tvWiki = (TextView) v.findViewById(R.id.wiki);
		tvWiki.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WebViewSimple.class);
				// name is set in setupViews from the response, so this link uses the name that was
				// loaded.
				intent.putExtra("url", "http://wikipedia.org/wiki/" + name);
				startActivity(intent);

			}

		});
		twitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(Intents.twitter(twitter.getText().toString()));
			}
		});
		tvBio.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onClickExpand(v);
			}
		});
		return v;
	}

	public void onClickExpand(View v) {
		// Expects a String tag. "10" means collapsed to 10 lines and expands to 500; any other
		// value collapses back to 10 lines with an end ellipsis.
		if (((String) v.getTag()).equals("10")) {
			((TextView) v).setEllipsize(null); // expand TextView
			((TextView) v).setMaxLines(500);
			v.setTag("100");
		} else {
			((TextView) v).setEllipsize(TextUtils.TruncateAt.END);
			((TextView) v).setMaxLines(10);
			v.setTag("10");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast fails here if the host activity does not implement OnParsedListener.
		parsedListener = (OnParsedListener) getActivity();
		new PersonObjectTask(this).execute(name);
	}

	public void setupViews(JSONObject result, XmlParsing xmlParsing) {
		JSONObject mainObject = result.optJSONObject("images");
		JSONArray posters = mainObject.optJSONArray("profiles");
		if (getActivity() != null) {
			
			ArrayList<String> list = new ArrayList<String>();

		// Index 0 of profiles is skipped; with four profile images, only indices 1 to 3 go into
		// the grid.
		for (int i = 1; posters != null && i < posters.length(); i++) {
			JSONObject objectPoster = posters.optJSONObject(i);
			ImageSize imageSize = ImageSize.getInstance();
			String url = ImageUrl.getImage(objectPoster, imageSize.getPoster(),
					"file_path");
			list.add(url);

		}
		// Passing the URLs through a HashSet drops duplicates but also loses their order.
		ArrayList<String> urls = new ArrayList<String>(new HashSet<String>(list));
		PhotosAdapter adapter=new PhotosAdapter(getActivity(), urls);
		grid.setAdapter(adapter);

			name = result.optString("name");
			((ActivityMovieAndPerson) getActivity()).setActionBarTitle(name);
			setPersonText(tvName, name);
			// Wiki text, with brackets removed, is preferred over the TMDB biography. The birthday
			// and Twitter name are only set in this branch, with a date such as YYYY-MM-DD shown
			// as YYYY.MM.DD.
			if (xmlParsing != null) {
				tvWiki.setVisibility(View.VISIBLE);
				if (xmlParsing.getInfo() == null) {
					setPersonText(tvBio, result.optString("biography"));
				} else {
					setPersonText(tvBio,
							StringHelper.removeBrackets(xmlParsing.getInfo()));
				}
				setPersonText(tvBirth, result.optString("birthday").replace("-", "."));
				setPersonText(twitter, xmlParsing.getTwitterName());
			} else{
				setPersonText(tvBio, result.optString("biography"));
			}
			// The birthplace goes on its own line after the birth text; when it is empty, only a
			// newline is added.
			String birthPlace = result.optString("place_of_birth");
			if (!StringHelper.isValueNotEmpty(birthPlace)) {
				birthPlace = "";
			}else{
			birthPlace = birthPlace + "\n";
			}
			tvBirth.setText(tvBirth.getText() + "\n" + birthPlace);
			JSONObject creditsObject = result.optJSONObject("combined_credits");			
			ItemsCredits itemCredits = new ItemsCredits();
			itemCredits.parseCredits(creditsObject);

			// The raw JSON is passed to the host first, then the parsed cast and crew lists, so
			// the host can fill its other tabs.
			parsedListener.onParsed(result);
			parsedListener.onParsedPersonActor(itemCredits.getCastItems());
			parsedListener.onParsedPersonCrew(itemCredits.getCrewItems());

			// The activity is checked again because the listener callbacks above run before the
			// fade-in and photo load.
			if (getActivity()!=null) {	
			Animation fade = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(), R.anim.fadein);
			main.startAnimation(fade);
			main.setVisibility(View.VISIBLE);
			tvName.startAnimation(fade);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			String poster = ImageUrl.getImage(result, "w185", "profile_path");	
			Picasso.with(getActivity().getApplicationContext()).load(poster).into(photo);
			}

		}

	}

	private void setPersonText(TextView textView, String text) {
		if (!StringHelper.isValueNotEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}

	};

	/**
	 * A static class, so the task holds the fragment only through the explicit person field.
	 */
	private static class PersonObjectTask extends
			AsyncTask<String, Void, JSONObject> {
		public Person person;
		private XmlParsing wiki;

		public PersonObjectTask(Person personFragment) {
			this.person = personFragment;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			String id = person.getArguments().getString("personId");
			// The first %s takes the id and the second the api_key pair; the language suffix is
			// added after the appended response list.
			String URL = String
					.format("https://api.themoviedb.org/3/person/%s?%s&append_to_response=combined_credits,images"+LanguageChooser.getLanguageAppend(),
							id,"api_key=" + "YOUR_TMDB_API_KEY");
			if (person != null && person.getActivity() != null
					&& person.getActivity().getApplicationContext() != null) {
				DLJson dl = new DLJson(URL, person.getActivity()
						.getApplicationContext());
				try {
					object = new JSONObject(dl.getJsonData());
					// The name is passed through toUtf before the wiki lookup.
					String name= StringHelper.toUtf(object.optString("name"));
					wiki = new XmlParsing();
					wiki.parse(name, person.getActivity()
							.getApplicationContext());
					// Only a successfully parsed person is added to the history cache, since a
					// parse failure jumps to the catch.
					new CacheJSONArray(person.getActivity()
							.getApplicationContext()).putObjectInHistoryArray(object);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				if (person == null) {
					cancel(true);
				}
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null wiki means the request failed before the wiki parse. In that case the views
			// stay hidden, the spinner stops and a message says so.
			if (person == null || result == null || wiki==null) {
				if (person != null && person.getActivity() != null) {
					person.loadingImage.clearAnimation();
					person.loadingImage.setVisibility(View.GONE);
					// The message depends on connectivity: not found when online, check network
					// when offline.
					Toasts.show(person.getActivity(), person.getString(Connection.isOnline(person.getActivity())
							? R.string.alert_not_found : R.string.alert_check_net));
				}
				return;
			}

			person.setupViews(result, wiki);

		}
	}

}
