/*
 * Shows the details screen for one movie or TV show and fills it as data arrives from several
 * sources. The fragment builds one details view and attaches it as the header of a staggered grid
 * on large tablets, or as the footer of a list elsewhere, with the photo adapter supplying the
 * other rows. buildMovie starts either a random-movie task or a MovieObjectsTask, and each result
 * comes back through passDataToFragment, which sends TMDB and OMDb objects to setMDBTexts and
 * Trakt objects to setTraktTexts. The isLoading, objectsLoaded and isPosterLoading fields are
 * shared between these callbacks: they decide which source fills the title, year and poster first,
 * and when the loading spinner stops. Tasks are cancelled in onStop and onDestroy, and failures
 * end in an alert that offers to reconnect or go back.
 */
package com.movie.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.etsy.android.grid.StaggeredGridView;
import com.movie.adapters.PhotosAdapter;
import com.movie.interfaces.ActivityCommunicator;
import com.movie.interfaces.ObjectTypeListener;
import com.movie.parsing.ImageUrl;
import com.movie.parsing.MovieObjectsTask;
import com.movie.parsing.PhotosList;
import com.movie.parsing.RandomMovieTask;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.talsalor.dialogs.DatePickerHelper;
import com.talsalor.main.ActivityDialogImage;
import com.talsalor.main.ActivityDialogPosters;
import com.talsalor.main.ActivityDialogYouTube;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Connection;
import com.talsalor.main.ImageSize;
import com.talsalor.main.Intents;
import com.talsalor.main.MpaaTableActivity;
import com.talsalor.main.Rabbits;
import com.talsalor.main.ScreenType;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.Trakt;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details screen for a movie or TV show.
 */

public class Movie extends Fragment implements OnClickListener, ObjectTypeListener {
	
	/**
	 * Application context taken in onCreate; onCreateView and the image and animation helpers rely
	 * on it being set before they run.
	 */
	private Context mContext = null;
		
	private TextView tvMetascore, tvMetaCritics,
	tvInfo = null, tvCountries = null, tvDvdRelease = null,
	tvRuntime = null, tvReleaseDate = null,
	tvimdb = null, tvimdbVotes = null,		
	tvRotten = null, tvRottenRating = null, tvRottenVotes = null,
	tvFlixter = null, tvFlixterImage = null, tvFlixterVotes = null,
	tvTraktRating = null, tvTraktVotes = null,
	tvTomatoScore = null, tvTagline = null,
	tvBudget = null, tvRevenue = null, tvCollection, tvNetwork;
	private final TextView tvGenres = null;
	
	private LinearLayout layoutGenres, layoutPosters, layoutCompanies;
	private FrameLayout layoutCollection;
	private ViewGroup layoutBottom = null, layoutTop, layoutTags;
	private LinearLayout layoutRight;
	private ImageView ibCheck, poster, backdrop = null;
	private ImageView ivCollection;
	private ProgressBar progressRatings;
		
	private View loadingImage, ibReload, ibYoutube, ibGplay, mainView;

	/**
	 * isLoading stays true from buildMovie until the first showMovie(true), and clicks are ignored
	 * while it is true. noBackdropExtra records that no backdrop URL came in the arguments, so the
	 * TMDB data supplies it later. isPosterLoading makes sure only the first source to arrive
	 * loads the poster.
	 */
	private boolean isLoading = false, noBackdropExtra = false,
			isPosterLoading = false;

	/**
	 * Counts passDataToFragment callbacks since the last buildMovie; on the third one the ratings
	 * spinner is hidden and the plot is written.
	 */
	private int objectsLoaded = 0;
	/**
	 * plotHolder holds the TMDB or OMDb plot, and releaseHolder holds the converted TMDB release
	 * date that setDvdRelease uses for its estimate.
	 */
	private String year, imdb_id, tvdb_id, plotHolder, releaseHolder;
	
	private PhotosAdapter adapter;
	private ListView listView;
	private StaggeredGridView gridView;
	private MovieObjectsTask movieObjectsTask;
	private RandomMovieTask randomMovieTask;
		
	private String title, backdropUrl;
	/**
	 * Backing list for the photo adapter; setupPhotos replaces it, and the item-click listener
	 * reads this field at click time, so it sees the current list.
	 */
	private ArrayList<String> photoUrls;
	
	private JSONObject omdbObject, movieDbObject;
	/**
	 * Trakt overview, used as the plot only when plotHolder is empty.
	 */
	private String plotHolderTrakt;

	/**
	 * Number of keywords from the last setTags call; the list scroll listener fades the tag row
	 * only when it is above zero.
	 */
	private int tagsCount =0;
	
	/**
	 * Registers the host activity as the event receiver and sets this fragment as the activity's
	 * movieFragmentCommunicator. A host that is not an ActivityCommunicator, or not an
	 * ActivityMovieAndPerson, causes a ClassCastException with a clearer message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			/** Any interface event will be submited to activity */
				activityInterface = (ActivityCommunicator) activity;
			
				Context context = getActivity();
				((ActivityMovieAndPerson)context).movieFragmentCommunicator = this;  
			
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onSomeEventListener");
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops both background tasks so that no result reaches a fragment that is gone.
		cancelThreads();
	}
	@Override
	public void onStop() {
		super.onStop();
		cancelThreads();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the same fragment instance across configuration changes, so loaded fields and
		// tasks survive a rotation.
		setRetainInstance(true);
		if(getActivity()==null){
			return null;
		}
		// Only a LARGE tablet screen gets the staggered grid. Every other device uses the list
		// layout.
		if (ScreenType.isTabletScreen(getActivity().getApplicationContext())
				&& ScreenType.screenType(getActivity().getApplicationContext()) == ScreenType.LARGE) {
			Dr.i("Big tablet screen");
			gridView = (StaggeredGridView) inflater.inflate(
					R.layout.activity_movie_grid, container, false);
		} else {
			Dr.i("Normal screen");
			listView = (ListView) inflater.inflate(R.layout.activity_movie_list, container, false);
		}
		
		// A single details view holds every text and image field; it is attached below as the grid
		// header or as the list footer.
		mainView = getActivity().getLayoutInflater().inflate(R.layout.activity_movie, null);
		
		tvInfo = (TextView) mainView.findViewById(R.id.tvInfo);
		tvCountries = (TextView) mainView.findViewById(R.id.tvCountries);
		tvDvdRelease = (TextView) mainView.findViewById(R.id.tvDvdRelease);
		tvRuntime = (TextView) mainView.findViewById(R.id.tvRuntime);
		tvReleaseDate = (TextView) mainView.findViewById(R.id.tvRelease);
		tvimdb = (TextView) mainView.findViewById(R.id.tvImdbRating);
		tvimdbVotes = (TextView) mainView.findViewById(R.id.tvImdbVotes);
		tvMetascore = (TextView) mainView.findViewById(R.id.tvMetascore);
		tvMetaCritics = (TextView) mainView.findViewById(R.id.tvMetaCritics);
		tvTomatoScore = (TextView) mainView.findViewById(R.id.tvCriticsConsensus);
		tvRottenRating = (TextView) mainView.findViewById(R.id.tvTomatoRating);
		tvFlixterImage = (TextView) mainView.findViewById(R.id.tvFlixterImage);
		tvFlixter = (TextView) mainView.findViewById(R.id.tvFlixter);
		tvFlixterVotes = (TextView) mainView.findViewById(R.id.tvFlixterVotes);
		tvRotten = (TextView) mainView.findViewById(R.id.tvTomatoImage);
		tvRottenVotes = (TextView) mainView.findViewById(R.id.tvTomatoVotes);
		tvTraktRating = (TextView) mainView.findViewById(R.id.tvTraktRating);
		tvTraktVotes = (TextView) mainView.findViewById(R.id.tvTraktVotes);
		tvTagline = (TextView) mainView.findViewById(R.id.tvTagline);
		tvBudget = (TextView) mainView.findViewById(R.id.tvBudget);
		tvRevenue = (TextView) mainView.findViewById(R.id.tvRevenue);
		tvCollection = (TextView) mainView.findViewById(R.id.tvCollection);
		tvMpaa = (TextView) mainView.findViewById(R.id.tvMpaa);
		tvOriginalTitle = (TextView) mainView.findViewById(R.id.tvOriginalTitle);
		tvDirector = (TextView) mainView.findViewById(R.id.tvDirector);
		tvNetwork = (TextView) mainView.findViewById(R.id.tvNetwork);		
		tvEnded = (TextView) mainView.findViewById(R.id.tvEnded);
		layoutGenres = (LinearLayout) mainView.findViewById(R.id.layoutGenres);
		layoutBottom = (ViewGroup) mainView.findViewById(R.id.layoutBottom);
		layoutCompanies = (LinearLayout) mainView.findViewById(R.id.companies);
		layoutCollection = (FrameLayout) mainView.findViewById(R.id.collection);
		
		layoutTags = (ViewGroup) mainView.findViewById(R.id.layoutTags);
		layoutTop = (ViewGroup) mainView.findViewById(R.id.layoutTop);
		layoutPosters = (LinearLayout) mainView.findViewById(R.id.layoutPosters);
		if(layoutPosters!=null) layoutPosters.setOnClickListener(this);
		layoutRight = (LinearLayout) mainView.findViewById(R.id.layoutRight);		
		poster = (ImageView) mainView.findViewById(R.id.poster);
		backdrop = (ImageView) mainView.findViewById(R.id.ivPoster);
		ibReload = mainView.findViewById(R.id.random);
		ibYoutube = mainView.findViewById(R.id.youtube);
		ibGplay = mainView.findViewById(R.id.google_play);
		
		ivCollection = (ImageView) mainView.findViewById(R.id.ivCollection);
		loadingImage = mainView.findViewById(R.id.loadingImage);
		progressRatings = (ProgressBar)mainView.findViewById(R.id.progressRatings);
		
		
		
		View notify = mainView.findViewById(R.id.notify);
		final ActionBarActivity activity = (ActionBarActivity) getActivity(); 
		// Users without the upgrade go to the upgrade screen; other users get a date picker for
		// this title, IMDb id and backdrop.
		notify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Rabbits.whereWhiteRabbit(getActivity().getApplicationContext())) {
					startActivity(Intents.upgrade(getActivity()
							.getApplicationContext()));
					getActivity().overridePendingTransition(R.anim.scale_in, 0);
				} else {
					new DatePickerHelper().show(activity, title, imdb_id, backdropUrl);
				}
			}
		});

		
		String call = null; 
		if(getArguments().containsKey("call")){
			call = getArguments().getString("call");
		}
		MovieRateHelper.showOrHideRate(mainView, getActivity(), call);
		
		// A Trakt call marks a TV show, which shows the network line in place of production
		// companies.
		if(getArguments().containsKey("call")&&getArguments().getString("call").equals("http://api.trakt.tv/")){
			tvNetwork.setVisibility(View.VISIBLE);
			layoutCompanies.setVisibility(View.GONE);
		}	
		
		Animation rotation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation);
		// mContext is already set because onCreate runs before onCreateView; the spinner rotates
		// only when online, but it is shown either way.
		if(Connection.isOnline(mContext)){
		loadingImage.startAnimation(rotation);
		}
		loadingImage.setVisibility(View.VISIBLE);
		layoutTop.setVisibility(View.VISIBLE);
		
		Animation lrgr = AnimationUtils.loadAnimation(mContext, R.anim.scale_infinite_slow);
		
	
		ibYoutube.setOnClickListener(this);
		ibGplay.setOnClickListener(this);
		poster.setOnClickListener(this);
		tvMpaa.setOnClickListener(this);
		
		photoUrls = new ArrayList<String>();
		OnItemClickListener onItemClickListener = new OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				ImageSize imageSize = ImageSize.getInstance();
				// The grid counts its details header among the positions; the list has it as footer.
				if (gridView != null) position -= gridView.getHeaderViewsCount();
				String bigPosterPath = photoUrls.get(position);
				// Replacing the configured backdrop size segment with "original" opens the
				// full-size image.
				bigPosterPath = bigPosterPath.replace(imageSize.getBackdrop(), "original");
				Intent intent = new Intent(getActivity().getApplicationContext(), ActivityDialogImage.class);
				intent.putExtra("poster", bigPosterPath);
				startActivity(intent);
			}			
		};
		
		
		if(gridView!=null){		
			Dr.i("grid view");
			gridView.addHeaderView(mainView, null, false);
			adapter = new PhotosAdapter(getActivity(), photoUrls);
		gridView.setOnItemClickListener(onItemClickListener);
		} else {
			Dr.i("list view");
			listView.addFooterView(mainView, null, false);
			adapter = new PhotosAdapter(getActivity(), photoUrls);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
			listView.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Two children means one photo row is above the details footer. With alpha = 1
					// + top / (height / 2), a row 400 high whose top is at -100 gives alpha 0.5
					// and y 300. alpha is capped at 1 above 0.95 and at 0 below, and height / 2 is
					// integer division.
					if(listView.getChildCount()==2&&listView.getChildAt(0)!=null){
					int height = listView.getChildAt(0).getHeight();
					int top = listView.getChildAt(0).getTop();
					float y = (height+top);
					float alpha = 1+((float)top/(height/2));
						if(alpha>.95f){
							alpha = 1f;
						} else if(alpha<=0){
							alpha=0f;
						}
					TranslateAnimation trAnimation = new TranslateAnimation(0f, 0f, y, y);
					trAnimation.setFillAfter(true);
					
						// Moves the bottom layout down by the visible height of the photo row, so
						// it sits level with the row's lower edge.
						ValueAnimator translation = ObjectAnimator.ofFloat(layoutBottom, "translationY", y,y );
						translation.start();
					// Tags fade in above 0.3 alpha and fade out below it; the isShown checks stop
					// the animation from restarting on every scroll event.
					if(tagsCount>0){
						if (alpha>0.3&&!layoutTags.isShown()) {
						      AlphaAnimation btnFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);   
						      btnFadeInAnimation.setDuration(300);
						      btnFadeInAnimation.setFillAfter(true);
						      layoutTags.startAnimation(btnFadeInAnimation);
						      layoutTags.setVisibility(View.VISIBLE);
						   
						} else {	
							if (alpha<0.3&& layoutTags.isShown()) {
							      AlphaAnimation btnFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);   
							      btnFadeOutAnimation.setDuration(300);
							      btnFadeOutAnimation.setFillAfter(true);
							      layoutTags.startAnimation(btnFadeOutAnimation);
							      layoutTags.setVisibility(View.GONE);
							   }
						}
					}
					} else if(listView.getChildCount()==1&&listView.getChildAt(0)!=null){
						
						float y = 0f;
						ValueAnimator translation = ObjectAnimator.ofFloat(layoutBottom, "translationY", y,y );
						translation.start();
					}
					
				}
			});			
		}
		
		// Exactly one of gridView and listView was inflated above; that one is the fragment's
		// root.
		return gridView!=null ? gridView : listView;
	}
	
	/**
	 * Builds the photo URLs from the TMDB "images" object and installs a new adapter, replacing
	 * the empty one set up in onCreateView.
	 */
	private void setupPhotos (JSONObject objectFromTmdb) {
		PhotosList photosList = new PhotosList(objectFromTmdb.optJSONObject("images"));
		photoUrls = photosList.getImages();
		Dr.e(photoUrls.size() + photoUrls.toString());
		adapter = new PhotosAdapter(getActivity(), photoUrls);
		
		if(gridView != null){
			gridView.setAdapter(adapter);
		} else {
			listView.setAdapter(adapter);
			// The footer comes after all photos, so its position equals the photo count; for
			// example, 5 photos put the details view at position 5, and the list opens on it.
			listView.setSelection(photoUrls.size());			
		}
		backdrop.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only once the activity exists, because the tasks need it and its
		// arguments.
		buildMovie();
	}	
	
	public ActivityCommunicator activityInterface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
	}



	/**
	 * Resets the load counters and starts a task. With neither a title nor an id in the arguments,
	 * a random movie is fetched from the list named by "random_movie_list"; otherwise the details
	 * task starts, and the backdrop loads at once if the arguments carry one.
	 */
	private void buildMovie() {
		objectsLoaded = 0;
		isLoading = true;
		// A movie loaded in place of another (the Random chip) takes its own year.
		year = null;

		if (getArguments().getString("title") == null&&getArguments().getString("id")==null) {
			String call = getArguments().getString("random_movie_list");
			randomMovieTask = new RandomMovieTask(this, mContext, call);
			randomMovieTask.execute();
		} else {
			movieObjectsTask = new MovieObjectsTask();
			movieObjectsTask.start(getActivity(), getArguments());
			String backUrl = getArguments().getString("backdrop");
			if (backUrl == null) {
				noBackdropExtra = true;
			} else {
				downloadBitmap(backUrl);
			}
		}


	}
	
	
	/**
	 * Stores the URL for the date picker and loads it into the backdrop view with Picasso.
	 */
	private void downloadBitmap (String url) {
		backdropUrl = url;
		Dr.e(url);
		Picasso.with(mContext).load(url).into(backdrop);
	}

	private void animationFromBottom(View v) {

		Animation anim;
		anim = AnimationUtils.loadAnimation(mContext,
				R.anim.trans_frombottom);
		if (anim != null)
			v.startAnimation(anim);

	}

	/**
	 * true ends loading and reveals the content; false puts the screen back into its loading state
	 * before a new movie loads, fading the backdrop and, on large screens, sliding the right panel
	 * away.
	 */
	private void showMovie(Boolean loaded) {
		if (loaded) {
			isLoading = false;
			layoutBottom.setVisibility(View.VISIBLE);
			layoutTop.setVisibility(View.VISIBLE);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.INVISIBLE);
				Dr.e("layoutTop " + layoutTop.isShown());
		} else {
			isLoading = true;
			progressRatings.setVisibility(View.INVISIBLE);
			Animation rotation = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(), R.anim.rotation);
			loadingImage.startAnimation(rotation);
			Animation transLeft = AnimationUtils.loadAnimation(mContext,
					R.anim.fadeout);
			Animation scaleR = AnimationUtils.loadAnimation(mContext,
					R.anim.fadeout_scaleback);
			backdrop.startAnimation(transLeft);

			// The right-hand panel exists only on LARGE screen layouts.
			if (ScreenType.screenType(mContext) == ScreenType.LARGE
					&& layoutRight != null) {
				transLeft = AnimationUtils.loadAnimation(mContext,
						R.anim.trans_toright_slow);
				layoutRight.startAnimation(transLeft);
			}
		}

	}
	
	@Override
	public void onFailedConnection(){
		failedToLoad();
	}


	/**
	 * Called once per fetched object; a null object still counts towards the three-callback
	 * threshold.
	 */
	@Override
	public void passDataToFragment(JSONObject object, int keyType) {
		if(getActivity()==null) return;
		loadingImage.setVisibility(View.INVISIBLE);
		objectsLoaded++;
		if(objectsLoaded==3){
			Animation trans_toright = AnimationUtils.loadAnimation(mContext,
					R.anim.trans_toright);
			progressRatings.startAnimation(trans_toright);
			loadingImage.clearAnimation();
			progressRatings.setVisibility(View.INVISIBLE);
				// The TMDB or OMDb plot wins; the Trakt overview is used only when that one is
				// empty.
				setTextView(tvInfo, !StringHelper.isValueNotEmpty(plotHolder)?plotHolderTrakt:plotHolder, null);			
		}
		if (object != null) {

			// 0 and 3: TMDB data, 1: OMDb data, 4 and 5: Trakt data
			if (keyType == 0 || keyType == 1 || keyType == 3) {
				Dr.i(object);
				setMDBTexts(object, keyType);
			}

			else if (keyType == 5 || keyType == 4) {
				// Trakt replies carrying an "error" key are skipped, but the top layout is still
				// made visible.
				if(!object.has("error")){
					setTraktTexts(object);
				}
			}
				layoutTop.setVisibility(View.VISIBLE);
				Dr.e("layoutTop2 " + layoutTop.isShown());	

		}

	}
	
	/**
	 * Applies Trakt data only when it has a "ratings" object. Rating, network and status are
	 * always written; title, year, release date, country, runtime and poster are written only
	 * while isLoading is still true, that is, when Trakt arrives before TMDB has called
	 * showMovie(true).
	 */
	private void setTraktTexts(JSONObject trakt) {
		if(getActivity()==null) return;
		if(trakt.optJSONObject("ratings")!=null){
		
		MovieRateHelper.setAccount(mainView, getActivity(), getArguments(), trakt);
		tvdb_id = trakt.optString("tvdb_id");
		// An empty Trakt imdb_id does not overwrite one already set from TMDB or OMDb.
		if(StringHelper.isValueNotEmpty(trakt.optString("imdb_id"))){
			imdb_id = trakt.optString("imdb_id");
		}
		
		Dr.e("imdb_id " + imdb_id + trakt);
		setRating (null, tvTraktRating, tvTraktVotes, trakt.optJSONObject("ratings").optString("percentage"), "%",
				trakt.optJSONObject("ratings").optString("votes"), 0, 0, 0);
		
			plotHolderTrakt = trakt.optString("overview");
		
		

		if(StringHelper.isValueNotEmpty(trakt.optString("network"))){
			tvNetwork.setText(trakt.optString("network") + ", " + trakt.optString("air_day") + ", " +
					trakt.optString("air_time"));
			String status = trakt.optString("status");
			tvEnded.setVisibility(View.VISIBLE);
			tvEnded.setText(trakt.optString("status"));			
			// An "Ended" status gets a red background and any other status a blue one.
			if(status.equals("Ended")){
				tvEnded.setBackgroundColor(Color.parseColor("#aaff4444"));
			}else {
				tvEnded.setBackgroundColor(Color.parseColor("#aa33b5e5"));
			}
			
		}
		setTextView(tvMpaa, trakt.optString("certification"), null);
		
		// showMovie(true) at the end clears isLoading, so a later Trakt object skips this block.
		if(isLoading){
		    if(StringHelper.isValueNotEmpty(trakt.optString("title"))){
			title = trakt.optString("title");
		    }
		    if(StringHelper.isValueNotEmpty(trakt.optString("year"))){
			  year = trakt.optString("year");
		    }		
		    
		    // first_aired is read as an int and converted for display.
		    setTextViewSimple(tvReleaseDate, getString(R.string.info_intheatres) + " ",StringHelper.convertDateInt(trakt.optInt("first_aired")));		
		    setTextView(tvCountries, trakt.optString("country"), getResources().getString(R.string.info_countries));	
		    setTextView(tvRuntime, trakt.optString("runtime"), getString(R.string.info_runtime));
		           
		
		if(!isPosterLoading){
			isPosterLoading = true;
			String posterUrl = Trakt.image(trakt.optJSONObject("images").optString("poster"), "-138");
			Picasso.with(mContext).load(posterUrl).into(poster);
		}
		showMovie(true);
		}	
		}
		
	}

	// Fill all TextView's with data from JSON /////////////
	private void setMDBTexts(JSONObject input, int keyType) {
		if(getActivity()==null) return;
		Resources r = getActivity().getResources();			
		setTextView(tvMpaa, input.optString("Rated"), null);
		
		if(StringHelper.isValueNotEmpty(input.optString("title"))){
			title = input.optString("title");		
		}
		
		setTextView(tvTagline, input.optString("tagline"), null);
		// OMDb objects carry "Plot" and TMDB objects carry "overview"; a later object replaces
		// plotHolder.
		if(input.has("Plot")){
			plotHolder = input.optString("Plot");
		} else {
			plotHolder = input.optString("overview");
		}
		
		setTextView(tvOriginalTitle, input.optString("original_title"), r.getString(R.string.info_originaltitle));		
		setTextView(tvRuntime, input.optString("Runtime"), r.getString(R.string.info_runtime));
		// Turns the two HTML entities found in the consensus text back into quote characters.
		setTextView(tvTomatoScore, input.optString("tomatoConsensus").replace("&#039;", "'").replace("&#034;","\""), r.getString(R.string.info_critics));
		setBudgetOrRevenue(tvBudget, input.optString("budget"), r.getString(R.string.info_budget));
		setBudgetOrRevenue(tvRevenue, input.optString("revenue"), r.getString(R.string.info_revenue));	
		if (keyType == 0 || keyType == 3) {
			MovieRateHelper.setAccount(mainView, getActivity(), getArguments(), input);
			if(StringHelper.isValueNotEmpty(input.optString("imdb_id"))){
				imdb_id = input.optString("imdb_id");
			}
			Dr.e("imdb_id " + imdb_id + input);			
			// year was cleared in buildMovie, so only Trakt can have set it already. "2010-07-16"
			// gives "2010"; a missing or short date throws inside substring, which is caught, and
			// year stays null.
			if(year==null){
				try {
					year = input.optString("release_date").substring(0,4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setupPhotos(input);
		
				
			movieDbObject = input;
			releaseHolder = StringHelper.convertDate(input.optString("release_date"), "yyyy-MM-dd");
			Dr.i("dvd rele " + releaseHolder);
			Dr.i("dvd TMDB_RELEASE " + input.optString("release_date"));
			setTextViewSimple(tvReleaseDate, r.getString(R.string.info_intheatres) + " ",releaseHolder);			
			
			setDvdRelease (input);			
			
			setTags(input);
			
			setGenresAndYear(input);
			
			// The country, company and collection sections are filled only for calls other than
			// Trakt, which hides the companies layout in onCreateView.
			if(!getArguments().getString("call").equals("http://api.trakt.tv/")){
				setCountries(input);
			
			setCompanies(input);
			
			setCollection(input);}
			
			
			// layoutPosters exists only in some layouts; where it exists, the poster strip
			// replaces the single poster.
			if(layoutPosters!=null){
				setPosters (input);
			}
			
			if(!isPosterLoading){
				isPosterLoading = true;
				ImageSize imageSize = ImageSize.getInstance();
				String posterUrl = ImageUrl.getImage(input, imageSize.getPoster(), "poster_path");
				Picasso.with(mContext).load(posterUrl).into(poster);
			}
			// No backdrop came with the arguments, so this TMDB object supplies one.
			if(noBackdropExtra){	
			ImageUrl imageUrl = new ImageUrl();
			String backUrl = imageUrl.getBackdropOrPoster(input);
			downloadBitmap(backUrl);
			}
			// Shows up to two creator names, for example "A, B", in the DVD-release slot, since a
			// show has no DVD date.
			if(keyType==3||keyType==4){
			JSONArray created_by = input.optJSONArray("created_by");
			if(created_by!=null&&created_by.length()>0){
				String creators = created_by.optJSONObject(0).optString("name");
				if(created_by.length()>1){
					creators = creators +", "+ created_by.optJSONObject(1).optString("name");
				}
				setTextViewSimple(tvDvdRelease, getActivity().getResources().getString(R.string.created) + " ", creators);
			}
			
			}	

			// The first TMDB object ends loading; showMovie(true) clears isLoading, so this runs
			// once per load.
			if (isLoading) {
				
				showMovie(true);
			}		
			
			
			
		} else {
			// OMDb branch: stores the object for the rating screen, takes the IMDb id and
			// director, and fills four rating rows. Their queue values 0 to 3 stagger the fade-ins
			// by 100 ms each.
			omdbObject = input;
			if(StringHelper.isValueNotEmpty(input.optString("imdbId"))){
				this.imdb_id = input.optString("imdbId");
			}
			setTextViewSimple(tvDirector, getString(R.string.director), input.optString("Director"));
			setRating (null,tvimdb, tvimdbVotes, input.optString("imdbRating"), "", input.optString("imdbVotes"), 0, 0, 0);
			setRating (tvFlixterImage,tvFlixter, tvFlixterVotes, input.optString("tomatoUserMeter"), "%", 
					input.optString("tomatoUserReviews"), R.drawable.popcornf, R.drawable.popcorn, 1);
			setRating (tvRotten,tvRottenRating, tvRottenVotes, input.optString("tomatoMeter"), "%", 
					input.optString("tomatoReviews"), R.drawable.rotten, R.drawable.fresh, 2);
			setRating (null,tvMetascore, tvMetaCritics, input.optString("Metascore"), "%", 
					input.optString("critics"), 0,0, 3);
		}
		
	}


	/**
	 * Shows the OMDb DVD date when present. For non-Trakt calls without one, the date is estimated
	 * as the theatrical release plus three months and fifteen days: "01.02.2014" becomes
	 * 16.05.2014 and is shown as "05.2014". A parse failure is only logged.
	 */
	private void setDvdRelease(JSONObject input) {
		String dvdRelease = input.optString("DVD");
		if (StringHelper.isValueNotEmpty(dvdRelease) || getArguments().getString("call") != null
				 && !getArguments().getString("call").equals(
						"http://api.trakt.tv/")) {
			if(StringHelper.isValueNotEmpty(dvdRelease)){
				dvdRelease = StringHelper.convertDate(dvdRelease, "dd MMM yyyy");
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
				Calendar cal = Calendar.getInstance();
				try {
					cal.setTime(sdf.parse(dvdRelease));
					Calendar cal2 = Calendar.getInstance();
					Dr.e(cal2.getTimeInMillis()+" : "+cal.getTimeInMillis());
					if(cal2.getTimeInMillis()>cal.getTimeInMillis()){
					} 				
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// no DVD date known: estimate it from the theatrical release
						Calendar cal = Calendar.getInstance();	
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

					SimpleDateFormat newsdf = new SimpleDateFormat("MM.yyyy", Locale.US);
					cal.setTime(sdf.parse(releaseHolder));
					cal.add(Calendar.MONTH, 3);
					cal.add(Calendar.DAY_OF_MONTH, 15);				
					dvdRelease = getResources().getString(R.string.estimated) + " " + newsdf.format(cal.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		Dr.i("dvd "+dvdRelease);
						    
		// With no date and no estimate, dvdRelease is empty and setTextViewSimple only makes the
		// view visible.
		setTextViewSimple(tvDvdRelease,getResources().getString(R.string.info_ondvd) + " ", dvdRelease);
	}


	/**
	 * Formats a number string as whole dollars through BigDecimal.longValue, dropping any
	 * fraction. An empty value or "0" is passed through unchanged, so setTextView hides the empty
	 * field and shows "0" as it is. A non-numeric value makes BigDecimal throw
	 * NumberFormatException.
	 */
	private void setBudgetOrRevenue(TextView tv, String value, String headline) {
		if (value != null && !value.equals("") && !value.equals("0")) {
			NumberFormat formatter = NumberFormat
					.getInstance(new Locale("en_US"));
			BigDecimal bd = new BigDecimal(value);
			value = "$" + formatter.format(bd.longValue());
		}
		setTextView(tv, value, headline);

	}

	/**
	 * Adds a line break after a non-empty headline, so the value goes on its own line.
	 */
	private void setTextViewSimple(TextView tv, String headline, String text) {
		String header = headline.isEmpty()?"":headline+"\n";
		setTextViewSimple(tv, header, text, Color.WHITE);
	}
	/**
	 * Colours only the value part of the combined text. With an empty value, the view is only made
	 * visible and its current text is kept.
	 */
	private void setTextViewSimple(TextView tv, String headline, String text, int color) {
		if(StringHelper.isValueNotEmpty(text)){
			Spannable WordtoSpan = new SpannableString(headline + text);
			WordtoSpan.setSpan(new ForegroundColorSpan(color), headline.length(),
					(headline + text).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(WordtoSpan);
			Animation fadein = AnimationUtils.loadAnimation(mContext,
					R.anim.fadein_slide);
			tv.startAnimation(fadein);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Writes only into an empty view, so the first source to provide a value keeps it. An empty
	 * value hides the view only if it has no text yet. Example: a runtime from Trakt stays even
	 * after TMDB sends its own.
	 */
	private void setTextView(TextView tv, String text, String headline) {

		if (tv.length() <= 0 && tv != null) {

			if (StringHelper.isValueNotEmpty(text)) {

				if (headline != null) {
					Spannable WordtoSpan = new SpannableString(headline + "\n"
							+ text);
					WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE),
							headline.length(),
							(headline + "\n" + text).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(WordtoSpan);
				} else {
					tv.setText(text);
				}
				tv.setVisibility(View.VISIBLE);

				if (tv != tvGenres) {
					Animation fadein = AnimationUtils.loadAnimation(mContext,
							R.anim.fadein_slide);
					tv.startAnimation(fadein);
				}
			} else if (tv.getText().toString().length() == 0) {
				tv.setVisibility(View.GONE);
			}
		}

	}

	
	/**
	 * Fills one rating row. When tvCorrect is given, the grade picks the bad icon below 60 and the
	 * good icon otherwise, and a non-numeric grade shows the empty-number text. A non-empty grade
	 * such as "72" with "%" shows "72%" with "72" in bold, reveals the parent row and starts the
	 * fade-in after queue * 100 ms.
	 */
	private void setRating(TextView tvCorrect, TextView tvResGradeMarks, TextView tvResGradeVotes, String grade,
			String postfix, String votes, int badresource, int goodresource, int queue) {

		// set correct sign
		if (tvCorrect!=null){
			try {
				
				float floating = Float.parseFloat(grade);
				tvCorrect.setCompoundDrawablesWithIntrinsicBounds(0,
						(floating < 60) ? badresource : goodresource, 0, 0);	
				
			} catch (NumberFormatException e) {
				tvResGradeMarks.setText(getResources().getString(R.string.empty_number));
				tvResGradeVotes.setText("");
			}
		}

		// Set all text
		if (StringHelper.isValueNotEmpty(grade)) {
			String value = grade + postfix;
			Spannable WordtoSpan = new SpannableString(value);
			WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, grade.length(),
					0);

			tvResGradeMarks.setText(WordtoSpan);			
			if (StringHelper.isValueNotEmpty(votes)) {
				tvResGradeVotes.setText(votes);
			}
			((View)tvResGradeMarks.getParent()).setVisibility(View.VISIBLE);
			Animation fadein = AnimationUtils.loadAnimation(mContext,
					R.anim.fadein_slide);
			fadein.setStartOffset(queue*100);
			tvResGradeMarks.startAnimation(fadein);
			tvResGradeVotes.startAnimation(fadein);
			
		} else {
			tvResGradeMarks.setText(getResources().getString(R.string.empty_number));
			tvResGradeVotes.setText("");
		}
	}
	
	/**
	 * Adds up to 16 clickable keyword chips, each opening the movie list for its tag. tagsCount
	 * keeps the full keyword count, even when more than 16 arrive.
	 */
	private void setTags(JSONObject input){
		if(input.has("keywords")){
			final JSONArray tags = input.optJSONObject("keywords").optJSONArray("keywords");
			if(tags==null||tags.length()==0){
				return;
			}
			tagsCount = tags.length();
			Dr.e("tagsCount " + tagsCount);
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < tags.length() && i<16; i++) {
			TextView tvLayoutGenre = (TextView) vi.inflate(
					R.layout.movie_tag_item_small, layoutTags, false);
			final String tagName = tags.optJSONObject(i).optString("name");
			final String tagId = tags.optJSONObject(i).optString("id");
			if(tvLayoutGenre==null){
				continue;
			}
			tvLayoutGenre.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(Intents.movieTag(getActivity(), tagId, tagName));
				}
			});
			tvLayoutGenre.setText(tagName);
			layoutTags.addView(tvLayoutGenre);
		}
		}
	}
	/**
	 * Fills the chip row in order: the random chip, the "Similar" chip, then up to 3 genres (6 on
	 * the grid). Start offsets of 100 * i + 500 ms give 300, 400, 500 and so on, so the chips
	 * slide in from the left.
	 */
	private void setGenresAndYear(JSONObject input) {
		final JSONArray genres = input.optJSONArray("genres");
		if(genres!=null){
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -2 is the random button, -1 the "Similar" button, then the genres
		for (int i = -2; i < genres.length() && i<(gridView!=null?6:3); i++) {
			View vLayoutGenre = vi.inflate(
					R.layout.movie_genre_item, layoutGenres, false);		
			Animation anim = AnimationUtils.loadAnimation(mContext,
					R.anim.trans_fromright);
				anim.setStartOffset(100*i + 500);
			vLayoutGenre.startAnimation(anim);
			
			if(i==-1){
				try{
					TextView tvLayoutGenre = (TextView) vLayoutGenre;
					tvLayoutGenre.setText("Similar");
				vLayoutGenre.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens a grid of related movies, or of related shows for a Trakt call,
						// keyed by this item's id.
						String id = getArguments().getString("id");	
						final Intent intent = new Intent(getActivity(),
								ActivityGrid.class);
						
						String api = "https://api.trakt.tv/movie/related.json/YOUR_TRAKT_API_KEY/";
						String request = api + id;
						intent.putExtra("call", "http://api.trakt.tv/");
						if(getArguments().containsKey("call")&&getArguments().getString("call").equals("http://api.trakt.tv/")){
							api = "https://api.trakt.tv/show/related.json/YOUR_TRAKT_API_KEY/";	
							request = api + id;
							intent.putExtra("call", "http://api.trakt.tv/");
						}
						intent.putExtra("request", request);
						intent.putExtra("listTitle", getArguments().getString("title"));
						startActivity(intent);
					}
				});}catch(Exception ex){
					continue;
				}
			} else if(i==-2){
				// The random chip uses its own layout. Clicking it cancels the current details
				// task and any random task, returns to the loading state and fetches a new random
				// movie with no list call.
				vLayoutGenre = vi.inflate(
						R.layout.movie_random_item, layoutGenres, false);				
						if(vLayoutGenre!=null){
						final Movie movieFragment = this;
						vLayoutGenre.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								movieObjectsTask.cancel();
								showMovie(false);
								if (randomMovieTask != null)
									randomMovieTask.cancel(true);
								randomMovieTask =
										new RandomMovieTask(movieFragment, mContext, null);
								randomMovieTask.execute();
							}
						});
					}
			} else {
				final JSONObject objectGenre = genres.optJSONObject(i);
			TextView tvLayoutGenre = (TextView) vLayoutGenre;
			tvLayoutGenre.setText(objectGenre.optString("name"));
			vLayoutGenre.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getApplicationContext(),
							ActivityGrid.class);

					String api = "http://api.themoviedb.org/3/discover/movie?";
						
					
					// Genre chips open a TMDB discover list by genre, sorted by popularity: the
					// movie list normally, the TV list for a Trakt call.
					if(getArguments().getString("call").equals("http://api.trakt.tv/")){
						api = "http://api.themoviedb.org/3/discover/tv?";
						intent.putExtra("call", "http://api.trakt.tv/");
					} else {
						intent.putExtra("call", "http://api.themoviedb.org/3/discover/movie?");
					}
					
					String request = api + "with_genres=" + objectGenre.optString("id") +
							"&sort_by=popularity.desc&";
					intent.putExtra("request", request);
					intent.putExtra("listId", objectGenre.optString("id"));
					intent.putExtra("listTitle", objectGenre.optString("name"));
					startActivity(intent);
				}
			});
			}
			
			layoutGenres.addView(vLayoutGenre);
		}
		}
	}
	
	/**
	 * Joins the production country names, one per line, under the countries headline; with no
	 * countries the view is hidden.
	 */
	private void setCountries(JSONObject input) {
		final JSONArray countries = input.optJSONArray("production_countries");
		
		if(countries!=null&&countries.length()!=0){
		String countryStr = "";
		for (int i = 0; i < countries.length(); i++) {
			JSONObject objectCountry = countries.optJSONObject(i);
			countryStr = countryStr + objectCountry.optString("name");
			if(i!=countries.length()-1){
				countryStr = countryStr + "\n";
			}
		}
		setTextView(tvCountries,countryStr, getResources().getString(R.string.info_countries));			
		} else {
			tvCountries.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Adds one clickable entry per production company, each opening that company's media; with no
	 * companies the section is hidden.
	 */
	private void setCompanies(JSONObject input) {
		final JSONArray companies = input.optJSONArray("production_companies");

		if(companies==null||companies.length()==0){
			layoutCompanies.setVisibility(View.GONE);
			return;
		}
		
		LayoutInflater vi = (LayoutInflater) layoutCompanies.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < companies.length(); i++) {
			final JSONObject objectCompany = companies.optJSONObject(i);
			TextView tvCompany = (TextView) vi.inflate(
					R.layout.movie_clickable_item, layoutCompanies, false);
			tvCompany.setText(objectCompany.optString("name"));
			tvCompany.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(Intents.mediaByObject(getActivity(), objectCompany, null));
				}
			});
			layoutCompanies.addView(tvCompany);
	}
	}
	
	/**
	 * Shows the collection's image and name when the movie belongs to one; tapping it opens the
	 * collection's media.
	 */
	private void setCollection(JSONObject input) {
		final JSONObject collection = input.optJSONObject("belongs_to_collection");
		
		if(collection==null){
			return;
		}
		layoutCollection.setVisibility(View.VISIBLE);
		
		ImageUrl imageUrl = new ImageUrl();
		String posterUrl = imageUrl.getBackdropOrPoster(collection);
		Picasso.with(mContext).load(posterUrl).into(ivCollection);
		
		
		final String title = collection.optString("name");
		
		tvCollection.setText(title);
		layoutCollection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(Intents.mediaByObject(getActivity(), collection, null));
			}
		});
	}
	
	/**
	 * Replaces the single poster with up to three posters side by side; with no posters in the
	 * images object, the single poster stays hidden and the strip is not shown.
	 */
	private void setPosters(JSONObject input) {
		poster.setVisibility(View.GONE);
		final JSONArray posters = input.optJSONObject("images").optJSONArray("posters");
		
		if(posters==null||posters.length()==0){
			return;
		}
		layoutPosters.setVisibility(View.VISIBLE);
		for (int i = 0; i < posters.length() && i<3; i++) {
			JSONObject objectPoster = posters.optJSONObject(i);
			ImageView poster = new ImageView(getActivity().getApplicationContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			poster.setLayoutParams(lp);
			poster.setPadding(0,0,8,0);
			poster.setScaleType(ScaleType.CENTER_CROP);
			poster.setAdjustViewBounds(true);
			layoutPosters.addView(poster);
			
			ImageSize imageSize = ImageSize.getInstance();
			String posterUrl = ImageUrl.getImage(objectPoster, imageSize.getPoster(), "file_path");
			Picasso.with(mContext).load(posterUrl).into(poster);
	}
	}
	
	private void putJsonObjects(JSONObject input){
		if(input.has("id")){
			movieDbObject = input;
			getActivity().getIntent().putExtra("id", input.optString("id"));	
			getActivity().getIntent().putExtra("title", input.optString("title"));		
		} else {
			omdbObject = input;
		}
		
		if(omdbObject != null && movieDbObject != null) {
			putJsonString("title");
			putJsonString("release_date");
			putJsonString("Plot");
			putJsonString("budget");
			putJsonString("revenue");
			putJsonString("tagline");
			putJsonString("id");
			try {
				omdbObject.put("genres", movieDbObject.optJSONArray("genres"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				omdbObject.put("production_companies", movieDbObject.optJSONArray("production_companies"));
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		}	
	}
	
	private void putJsonString(String param){
		try {
			omdbObject.put(param, movieDbObject.optString(param));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the spinner and the tasks, then shows the reconnect alert when offline or the
	 * not-found alert when online.
	 */
	public void failedToLoad() {
		loadingImage.clearAnimation();
		cancelThreads();
		if(!Connection.isOnline(mContext)){		
			reconnectAlert();
		} else {
			nothingAlert();
		}
	}

	private void nothingAlert() {
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getResources().getString(R.string.alert_not_found))
					.setMessage(
							getResources().getString(R.string.alert_not_found_msg))
					.setNegativeButton(getResources().getString(R.string.alert_back),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().finish();
								}

							}).show();
	}

	private void reconnectAlert() {
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.alert_check_net))
				.setMessage(
						getResources().getString(R.string.alert_check_net_msg))
				.setPositiveButton(
						getResources().getString(R.string.alert_reconnect),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								getActivity().finish();
								// Reconnect finishes this activity and starts it again with the
								// same intent, which repeats the whole load.
								startActivity(getActivity().getIntent());
							}

						})
				.setNegativeButton(
						getResources().getString(R.string.alert_back),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getActivity().finish();
							}

						}).show();
	}

	private void cancelThreads (){
		if (movieObjectsTask != null)
			movieObjectsTask.cancel();
		if (randomMovieTask != null)
			randomMovieTask.cancel(true);	
	}



	private TextView tvOriginalTitle;

	private TextView tvDirector;
	private TextView tvEnded;

	private TextView tvMpaa;

	/**
	 * Ignores clicks while loading, so the buttons cannot act on a title or year that is not set
	 * yet. The trailer and store search use the title and year; the MPAA label opens the rating
	 * table.
	 */
	@Override
	public void onClick(View v) {
		if(isLoading||v==ibReload) return;
		
		if (v == ibYoutube) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					ActivityDialogYouTube.class);
			intent.putExtra("title", title);
			intent.putExtra("year", year);
			intent.putExtra("trailerlist", "hey");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fadein, 0);
		} else if (v == ibGplay) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/search?c=movies&q="
							+ Uri.encode(title + " " + year))));
		} else if(v == tvMpaa){
			Intent intent = new Intent(getActivity().getApplicationContext(),
					MpaaTableActivity.class);
			startActivity(intent);
		} else if((v == layoutPosters || v == poster) && movieDbObject != null){
				final Intent intent = new Intent(getActivity().getApplicationContext(),
						ActivityDialogPosters.class);
				try {
				intent.putExtra("postersJson", 
						movieDbObject.getJSONObject("images").getJSONArray("posters").toString());
				intent.putExtra("call", getArguments().getString("call"));
				} catch (JSONException | NullPointerException e) {
				}
				intent.putExtra("id", movieDbObject.optString("id"));
				startActivity(intent);
		} else if (v == ibCheck) {
			String dvd = null;
			if(omdbObject!=null){
				dvd = omdbObject.optString("DVD");
			}
			Intents.startRateMovie(getActivity(), movieDbObject, dvd, getArguments().getString("call"),
					tvdb_id, imdb_id);
		}
	}
}
