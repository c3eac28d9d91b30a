/*
 * Runs a yes/maybe/no guessing round that asks a random handful of questions about genre, release
 * period and popularity and turns the answers into a TheMovieDB discover query. onCreate loads the
 * fixed question templates and the parallel genre name/id lists, sets the round length and asks
 * the first question. Each button press goes through onClick, which adjusts the shared query
 * fields for the current question and then calls askQuestion again. When the count runs out,
 * askQuestion builds the URL and opens either a single-movie screen or a grid list, setting found.
 * onResume clears every query field and starts a new round.
 */
package com.talsalor.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talsalor.movieroll.R;
import com.talsalor.widgets.Analytics;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

public class ActivityMovieGuess extends ActivityBase implements OnClickListener{

	private static final Integer GENRE = 0;
	private static final Integer YEAR = 1;
	private static final Integer POPULARITY = 2;
	private LinearLayout layoutMain, layoutQuestion;
	private RadioGroup radio;//mode
	private RadioButton radioList, radioMovie;
	private TextView tvQuestion, tvResults;
	private Button bYes, bNo, bMaybe, bStart;
	private String parameterName;
	private InterstitialAd interstitial;
	
	private String url;//URL for theMovieDB
	private ArrayList<String>genreNames = new ArrayList<String>();
	private ArrayList<String>genreIds = new ArrayList<String>();
	private ArrayList<String>askedGenres = new ArrayList<String>();//The genres that we aready asked about
	private ArrayList<Question> questions = new ArrayList<Question>();
	private Question randQuestion;
	private String genreKey = "";
	/**
	 * Holds the genre ids for the round in sorted order, and a repeated id is stored only once.
	 */
	private TreeSet<String> genreValues = new TreeSet<String>();
	private String yearKey = "";
	private String yearValue = "";
	private String ratingKey = "";
	private String ratingValue = "";
	/**
	 * Fixed vote-count filter key; buildUrl always appends it together with popularValue.
	 */
	private String popularKey = "&vote_count.gte=";
	private String popularValue = "";
	private String sorting = "popularity.desc";
	private int questionsNumber;
	private boolean found, popularDone = false, yearDone = false, adsShowed = false;
	/**
	 * Human-readable summary of the answers, passed to the grid screen as its title.
	 */
	private String chosenParameters = "";
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_guess);

		ActionBar actionBar = getSupportActionBar();
		setCustomActionBar();
		setActionBarTitle(getResources().getString(R.string.button_whatmovie));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		radio = (RadioGroup) findViewById(R.id.radio);
		radioMovie = (RadioButton) findViewById(R.id.radioMovie);
		radioList = (RadioButton) findViewById(R.id.radioList);
		tvResults = (TextView) findViewById(R.id.results);
		tvQuestion = (TextView) findViewById(R.id.question);
		bYes = (Button) findViewById(R.id.yes);
		bMaybe = (Button) findViewById(R.id.maybe);
		bNo = (Button) findViewById(R.id.no);
		
		//Making list only availible for premium
		SharedPreferences rabbits = getApplicationContext()
				.getSharedPreferences("Account", 0);
		String rabbit = rabbits.getString("rabbit", "black");
		
		// Unless the stored "rabbit" value in the "Account" preferences is "white", tapping List
		// puts the selection back on Movie and opens BillingActivity.
		if (!rabbit.equals("white")) {
			
			radioList.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					radioList.setChecked(false);
					radioMovie.setChecked(true);
					Intent intent = new Intent(getApplicationContext(),
							BillingActivity.class);
					startActivity(intent);
					
				}
			});
			
		} else enableList();
		
		adsSetup();
		
		bYes.setOnClickListener(this);
		bMaybe.setOnClickListener(this);
		bNo.setOnClickListener(this);
		
		// Questions of the same type appear more than once, so picking by uniform index asks about
		// genre three times as often as about year or popularity.
		questions.clear();
		genreNames.clear();
		genreIds.clear();
		askedGenres.clear();
		genreValues.clear();
		questions.add(new Question("Something with ", GENRE)); 
		questions.add(new Question("Are you interested in ", GENRE)); 
		questions.add(new Question("Do you want ", GENRE)); 
		questions.add(new Question("Released in ", YEAR)); 
		questions.add(new Question("Is it ", POPULARITY));
		
		Genres genres = new Genres(getApplicationContext());
		genres.getGenreIds();
		// genreNames and genreIds are read as parallel lists: the same index gives a genre's
		// display name and its id.
		genreNames.addAll(genres.getGenreNames());
		genreIds.addAll(genres.getGenreIds());
		
		setQuestions();
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		
		askQuestion();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Home/up acts like Back; every item is reported as handled by returning true.
		case android.R.id.home:	onBackPressed(); break;	
		
	}
	return true;
	}
	
	private void setQuestions() {
		// Gives 4, 5 or 6, and askQuestion decrements before asking. Starting from 4, questions
		// are shown at 3, 2 and 1 and the round ends at 0, so a round asks 3 to 5 questions.
		questionsNumber = new Random().nextInt(3) + 4;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Looks like the Pro status has changed
		if (Rabbits.whereWhiteRabbit(getApplicationContext())) {
			enableList();
		}
		
		// Returning from random movie
		if (found) {
			found = false;
			askedGenres.clear();
			genreValues.clear();
			genreKey = yearKey = yearValue = popularValue = chosenParameters = "";
			sorting = "popularity.desc";
			popularDone = yearDone = false;
			askQuestion();
		}
	}
	
	/**
	 * Makes the List mode available, removing OnClickListener
	 */
	private void enableList() {
		radioList.setEnabled(true);
		// Removes the listener that redirected List taps to billing.
		radioList.setOnClickListener(null);
	}
	
	/**
	 * Both result paths reset the question count through setQuestions.
	 */
	private void goToMovie() {
		found = true;
		setQuestions();
		Intent intent = new Intent(this, ActivityMovieAndPerson.class);
		// The result screen receives the full discover URL built for this round.
		intent.putExtra("rl", "0");
		intent.putExtra("random_movie_list",url);
		startActivity(intent);
	}

private void goToMovieList() {
	found = true;
	setQuestions();
	Intent intent = new Intent(this, ActivityGrid.class);
	intent.putExtra("call", "http://api.themoviedb.org/3/discover/movie?");
	intent.putExtra("request", url);
	intent.putExtra("listTitle", chosenParameters);
	startActivity(intent);	
}

private void adsSetup() {
	// The interstitial is created only under the same Rabbits condition that showAds checks, so
	// showAds does not touch it when the condition fails.
	if (!Rabbits.whereWhiteRabbit(getApplicationContext())) {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
	} 
}

private void showAds() {
	if (!adsShowed && !Rabbits.whereWhiteRabbit(getApplicationContext())) {
		
		// nextInt(5) == 1 gives a one-in-five chance per button press, and adsShowed limits it to
		// one display per activity instance.
		int random = new Random().nextInt(5);
		
		if (interstitial.isLoaded() && random == 1) {
			Analytics.sendInfo(this, Analytics.Action.SHOW_ADS);
			adsShowed = true;
			interstitial.show();
		}
		
	}
}
	
	private void askQuestion() {
		questionsNumber--;
		if (questionsNumber <= 0) {
			// Both navigation methods then call setQuestions, which overwrites this value with a
			// fresh 4 to 6.
			questionsNumber = 3;
			buildUrl();
			// The Movie/List radio choice decides which screen gets the URL.
			if (radioMovie.isChecked()) goToMovie();
			else goToMovieList();
		} else {
		int random = new Random().nextInt(questions.size());
		randQuestion = questions.get(random);
		
		if (randQuestion.getType() == GENRE) {
			randomGenre();
		} else if (randQuestion.getType() == YEAR) {
			// Year and popularity are each asked at most once per round. The retry is another
			// askQuestion call, so it also decrements questionsNumber.
			if (yearDone) {
				askQuestion();
				return;
			}
			randomYear();
		} else if (randQuestion.getType() == POPULARITY) {
			if (popularDone) {
				askQuestion();
				return;
			}
			randomPopularity();
		}
		
		// Channels fall in 90..239 red, 60..179 green and 60..209 blue, which keeps the highlight
		// mid-toned.
		int randomColor = Color.rgb(new Random().nextInt(150) + 90, new Random().nextInt(120) + 60, new Random().nextInt(150) + 60);
		String text = randQuestion.getQuestion() + parameterName + "?";
		
		tvQuestion.setText(randQuestion.getQuestion());
		
		Spannable WordtoSpan = new SpannableString(text);
		// Colours only the parameter name and leaves the trailing "?" out. For "Do you want Drama?"
		// (length 18), the span is 12..17.
		WordtoSpan.setSpan(new ForegroundColorSpan(randomColor), text.length() - parameterName.length() - 1, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvQuestion.setText(WordtoSpan);

		// Animation
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_in_rotate);
		tvQuestion.startAnimation(animation);
		
		// Staggered start offsets of 300, 600 and 800 ms make the Yes, No and Maybe buttons pop in
		// one after another after the question.
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.scale_in_bounce);
		animation2.setStartOffset(300);
		bYes.startAnimation(animation2);
		
		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.scale_in_bounce);
		animation3.setStartOffset(600);
		bNo.startAnimation(animation3);
		
		Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.scale_in_bounce);
		animation4.setStartOffset(800);
		bMaybe.startAnimation(animation4);
		}
	}

	private void randomGenre() {
		// Redraws until it finds a genre not yet asked this round. The id is read at the same
		// index as the name.
		int random = new Random().nextInt(genreIds.size());
		String randomizedGenre = genreNames.get(random);
		if (askedGenres.contains(randomizedGenre)) {
			randomGenre();
		} else {
			genreKey = "&with_genres=";
			// The id is added before any answer; Maybe and No remove it again in onClick.
			genreValues.add(genreIds.get(random));
			parameterName = randomizedGenre;
			askedGenres.add(randomizedGenre);//Because we asked about this genre			
		}
	}
	
	private void randomYear() {
		// The two-part keys in cases 2, 3 and 6 embed the lower bound, and yearValue supplies the
		// upper bound. For example, case 2 yields
		// "&release_date.gte=1990-01-01&release_date.lte=2000-01-01".
		yearDone = true;
		int random = new Random().nextInt(8);
		switch (random) {
		case 0:
			yearKey = "&release_date.gte=";
			yearValue = "2004-01-01";
			parameterName = getResources().getString(R.string.p_lastdeacde);
			break;
		case 1:
			yearKey = "&release_date.lte=";
			yearValue = "2000-01-01";
			parameterName = getResources().getString(R.string.p_20th);
			break;
		case 2:
			yearKey = "&release_date.gte=1990-01-01&release_date.lte=";
			yearValue = "2000-01-01";
			parameterName = getResources().getString(R.string.p_90s);
			break;
		case 3:
			yearKey = "&release_date.gte=1980-01-01&release_date.lte=";
			yearValue = "1990-01-01";
			parameterName = getResources().getString(R.string.p_80s);
			break;
		case 4:
			yearKey = "&primary_release_year=";
			yearValue = "2014";
			parameterName = getResources().getString(R.string.p_thisyear);
			break;
		case 5:
			yearKey = "&primary_release_year=";
			yearValue = "2013";
			parameterName = getResources().getString(R.string.p_lastyear);
			break;
		case 6:
			yearKey = "&release_date.gte=1970-01-01&release_date.lte=";
			yearValue = "1980-01-01";
			parameterName = getResources().getString(R.string.p_70s);
			break;
		case 7:
			yearKey = "&release_date.gte=";
			yearValue = "2014-05-01";
			parameterName = getResources().getString(R.string.p_lastweeks);
			break;

		}
	}
	
	private void randomRating() {
		// Draws 0..6 but only cases 0 to 2 change ratingValue and parameterName. Case 0 also sets
		// popularKey and popularValue.
		int random = new Random().nextInt(7);
		ratingKey = "&vote_average.gte=";
		switch (random) {
		case 0:
			popularKey = "&vote_count.gte=";
			popularValue = "4";
			ratingValue = "8";
			parameterName = getResources().getString(R.string.p_highrate);
			break;
		case 1:
			ratingValue = "7";
			parameterName = getResources().getString(R.string.p_highrate);
			break;
		case 2:
			ratingValue = "7";
			parameterName = getResources().getString(R.string.p_highrate);
			break;
		}
	}
	
	private void randomPopularity() {
		popularDone = true;
		int random = new Random().nextInt(2);
		int randomVotes = new Random().nextInt(5);
		switch (random) {
		case 0:
			// Unpopular asks for 0 to 4 votes with ascending popularity order. Popular asks for 20
			// to 129 votes and leaves sorting as it is.
			popularValue = String.valueOf(randomVotes);
			sorting = "popularity.asc";
			parameterName = getResources().getString(R.string.p_unpopular);
			break;
		case 1:
			popularValue = String.valueOf(new Random().nextInt(110) + 20);
			
			parameterName = getResources().getString(R.string.p_popular);
			break;

		}
	}
	
	/**
	 * Called on Yes and when a round ends, so url reflects every answer of the round.
	 */
	private void buildUrl() {
		// Without a popularity answer, a random minimum of 3 to 32 votes is used, so the
		// vote-count filter always has a value.
		if (popularValue.equals("")) {
			int random = new Random().nextInt(30) + 3;
			popularValue = String.valueOf(random);
		}
		
		// TreeSet.toString gives "[12, 35]". Stripping spaces and brackets and replacing commas
		// with %7C (an encoded '|') gives "12%7C35". An empty set gives an empty string after
		// "&with_genres=".
		String genres = genreValues.toString().replace(" ", "");
		genres = genres.replace("[", "").replace("]", "").replace(",", "%7C");
		url = "http://api.themoviedb.org/3/discover/movie?" +
				"api_key=YOUR_TMDB_API_KEY&sort_by=" + sorting
				+ genreKey+ genres + yearKey + yearValue + popularKey + popularValue;
		Dr.i("URL " + url);
		
	}

	@Override
	public void onClick(View v) {
		showAds();
		
		if (v == bYes) {
			
			// Yes keeps the values that the question's random* method already put into the fields.
			buildUrl();
			chosenParameters += parameterName;
			
		} else if (v == bMaybe) {
			if (randQuestion.getType() == GENRE) {
			// Drop the id of the genre just asked about
			genreValues.remove(genreIds.get(genreNames.indexOf(parameterName)));
			}
			chosenParameters += "maybe " + parameterName; 
		} else if (v == bNo) {
			if (randQuestion.getType() == GENRE) {
				genreValues.remove(genreIds.get(genreNames.indexOf(parameterName)));
				}
			
			// Each No on a year question flips the query to the complement range. For example, a
			// No to the 90s turns the range into release_date.gte=2000-01-01, and a No to last
			// year drops the year filter entirely.
			if (parameterName.equals(getResources().getString(R.string.p_highrate))) {
				ratingValue = "3"; sorting = "popularity.asc";
			} else if (parameterName.equals(getResources().getString(R.string.p_lastdeacde))) {
				yearKey = "&release_date.lte=";
			} else if (parameterName.equals(getResources().getString(R.string.p_70s))) {
				yearKey = "&release_date.gte=";
				yearValue = "1980-01-01";
			} else if (parameterName.equals(getResources().getString(R.string.p_80s))) {
				yearKey = "&release_date.gte=";
				yearValue = "1990-01-01";
			} else if (parameterName.equals(getResources().getString(R.string.p_90s))) {
				yearKey = "&release_date.gte=";
				yearValue = "2000-01-01";
			} else if (parameterName.equals(getResources().getString(R.string.p_thisyear))) {
				yearKey = "&release_date.lte=";
				yearValue = "2013-01-01";
			} else if (parameterName.equals(getResources().getString(R.string.p_20th))) {
				yearKey = "&release_date.gte=";
				yearValue = "2000-01-01";
			} else if (parameterName.equals(getResources().getString(R.string.p_lastweeks))) {
				yearKey = "&release_date.lte=";
			} else if (parameterName.equals(getResources().getString(R.string.p_lastyear))) {
				yearKey = "";
				yearValue = "";
			} else if (parameterName.equals(getResources().getString(R.string.p_popular))) {
				// A No to popular sets a low vote floor of 15 with ascending order. A No to
				// unpopular sets a floor of 50 with descending order.
				popularValue = "15";
				sorting = "popularity.asc";
			} else if (parameterName.equals(getResources().getString(R.string.p_unpopular))) {
				popularValue = "50";
				sorting = "popularity.desc";
			} else if (parameterName.equals("Eastern")) {
				// These two names are compared as literal strings rather than resources, and each
				// adds a fixed id to genreValues instead of removing one.
				genreValues.add("37");
			} else if (parameterName.equals("Western")) {
				genreValues.add("82");
			}
			chosenParameters += "not " + parameterName; 
		} 
		
	
		
		// Adds a separator before the next answer's label while the count is still positive.
		if (questionsNumber>0) chosenParameters += ", ";
		// Always advances to the next question or to the result, whichever button was pressed.
		askQuestion();

	}

}
