/*
 * Shows nearby theaters as map markers and in a drawer list. Once onResume obtains a map,
 * getLocation looks for a device fix, and showLocationLoadTheaters, guarded by
 * myLocationTheatersLoaded, centres the camera and starts one FoursquareTask. Each search submit
 * starts another task for the typed place. onParsed, the callback for both, replaces venueItems,
 * redraws numbered markers and fills the list. Marker number, list position and venueItems index
 * stay aligned, so a tapped row or marker info window opens TheaterInfo with that venue's JSON
 * under "theater".
 */
package com.talsalor.showtimes;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidhelper.Dr;
import com.androidhelper.U;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talsalor.main.ActivityBase;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapFragmentActivity extends ActivityBase implements 
LocationListener, GoogleMap.OnMyLocationButtonClickListener, FoursquareTask.ParsingListener, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap mMap; 
	private ListView listTheaters;
	private ProgressBar progress;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Holds the last non-null list from onParsed, and both list rows and marker numbers index into
	 * it. It stays null until the first result arrives.
	 */
	private ArrayList<JSONObject> venueItems;
	private static final LocationRequest REQUEST = LocationRequest.create()
	        .setInterval(300000)         // 5 minutes
	        .setFastestInterval(60000)    // 1 minute
	        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	 private LocationManager mLocationManager;
	 
	 /**
	  * Set on the first real fix, so the device location triggers only one camera move and venue
	  * search per activity instance. Text searches are not affected by it.
	  */
	 private boolean myLocationTheatersLoaded = false;
	
	 /**
	  * The theme is set before setContentView so the inflated layout uses it. The drawer toggle
	  * built here is synced in onPostCreate.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setTheme(R.style.ThemeWithoutOverlay);
		 setContentView(R.layout.showime_map);
		 setCustomActionBar();
		 setActionBarTitle(getString(R.string.showtimes));
		 mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		 mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		 mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer, 0, 0);         
		 progress = (ProgressBar) findViewById(R.id.progress);
		 listTheaters = (ListView) findViewById(R.id.right_drawer);
		 moveLocationButton();
		 final MapFragmentActivity mapActivity = this;
		 listTheaters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position,
					 long id) {
				 // venueItems is non-null here because the list only gets an adapter in onParsed,
				 // after venueItems is assigned. The row position equals the venue's index.
				 JSONObject theater = venueItems.get(position);
				 Intent intent = new Intent(mapActivity, TheaterInfo.class);
				 intent.putExtra("theater", theater.toString());
				 startActivity(intent);
				
			 }
		 });
		 
	 }
	 
	 /**
	  * Syncing after the activity restores its state keeps the drawer indicator in step with
	  * whether the drawer is open.
	  */
	 @Override
	 protected void onPostCreate(Bundle savedInstanceState) {
	     super.onPostCreate(savedInstanceState);
	     if (null != mDrawerToggle)
	         mDrawerToggle.syncState();
	 }

     /**
      * Forwards configuration changes so the drawer toggle can update itself for the new
      * configuration.
      */
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         if (null != mDrawerToggle)
             mDrawerToggle.onConfigurationChanged(newConfig);
     }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 searchSetup(menu);		 
		 return super.onCreateOptionsMenu(menu);
	 }
	 
	 private void searchSetup(Menu menu){
		 getMenuInflater().inflate(R.menu.search, menu);
		 MenuItem searchItem = menu.findItem(R.id.action_search);
		 final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		 if (searchView != null){
			 final MapFragmentActivity activity = this;
			 searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
				 public boolean onQueryTextChange(String s) {
					 return false;
				 }
				 // Shows the progress bar, which onParsed hides, and starts a FoursquareTask with
				 // the query passed through StringHelper.toUtf. Returning false leaves the
				 // SearchView's default submit handling in place.
				 public boolean onQueryTextSubmit(String s) {					 
					 progress.setVisibility(View.VISIBLE);
					 String near = StringHelper.toUtf(searchView.getQuery().toString());
					 FoursquareTask foursquareTask = new FoursquareTask(near, activity);
					 foursquareTask.execute();
					 return false;
				 }
			 });
		 }	
	 }
	 
	 /**
	  * Finds view id 1 inside the map view, takes its parent, finds id 2 there and changes the
	  * margins on its RelativeLayout params. If any lookup or cast fails, the exception is printed
	  * and the layout is left as it was.
	  */
	 private void moveLocationButton(){
		 View view = findViewById(R.id.map);
	        try{
	    		View locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);
	     	    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
	     	    rlp.setMargins(0, U.convertDpToPixels(200), 30, 30);
	        } catch(Exception e){
	        	e.printStackTrace();
	        }
	            
		 
	 }
	 
	    /**
	     * Tries the network provider's last fix first and requests GPS updates (network updates
	     * when GPS is off) only when that yields nothing. Any exception, such as a missing
	     * location permission, is logged and ignored.
	     */
	    private void getLocation() {
	    	try {
	    		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

	    		// check which providers are enabled
	    		boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    		boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);	    

	    		// When both providers are off, nothing is requested and no venues load from the
	    		// device location.
	    		if (isGPSEnabled || isNetworkEnabled) {	
	    			Location location = null;
	    			if (isNetworkEnabled) {
	    				Dr.e("Network");
	    				if (mLocationManager != null) {
	    					location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    					// Called even with a null fix, which showLocationLoadTheaters ignores,
	    					// so it only acts on a cached network position.
	    					showLocationLoadTheaters(location);
	    					// Without GPS the first network fix loads the theaters.
	    					if (location == null && !isGPSEnabled)
	    						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	    				}
	    			}

	    			if (isGPSEnabled) {
	    				if (location == null) {
	    					// Updates are requested before reading GPS's last fix. If that fix
	    					// exists, showLocationLoadTheaters loads venues and removes the
	    					// updates at once.
	    					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	    					if (mLocationManager != null) {
	    						location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    						if(location!=null){
	    							showLocationLoadTheaters(location);
	    						}	    						
	    					}
	    				}
	    			}
	    		}

	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }

		/**
		 * Acts once per instance: the flag is set first, so any later fix from either provider
		 * does nothing. It centres the camera on the fix at zoom 13, searches venues around those
		 * coordinates, and stops location updates since no further fix is used.
		 */
		private void showLocationLoadTheaters(Location location) {
			Dr.e("MAP "+location);
			if(location!=null && !myLocationTheatersLoaded){
				myLocationTheatersLoaded = true;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
				
				FoursquareTask foursquareTask = new FoursquareTask(ll, this); 
				foursquareTask.execute();
				mLocationManager.removeUpdates(MapFragmentActivity.this);
			}			
		}
	 
	 @Override
	 protected void onResume() {
	     super.onResume();
	     setUpMapIfNeeded();
	 }

	 @Override
	 public void onPause() {
	     super.onPause();	     
	 }

	 @Override
	 protected void onDestroy() {
	     super.onDestroy();
	     // Updates still requested when no fix came would keep this activity as their listener.
	     if (mLocationManager != null)
	         mLocationManager.removeUpdates(this);
	 }
	 
	 /**
	  * getMap can return null before the map is ready, in which case mMap stays null and the next
	  * onResume tries again. getLocation runs only once a map exists, because
	  * showLocationLoadTheaters moves its camera.
	  */
	 private void setUpMapIfNeeded() {
	     if (mMap == null) {
	         mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
	                  .getMap();
	         if (mMap != null) {
	        	 mMap.getUiSettings().setMyLocationButtonEnabled(true);
	        	 mMap.setMyLocationEnabled(true);
	        	 mMap.setOnMyLocationButtonClickListener(this);
	        	 mMap.setOnInfoWindowClickListener(this);	        	 
	        	 getLocation();	        	 
	         }
	     }
	 }

	 /**
	  * Removes updates here as well, since showLocationLoadTheaters skips that step once the flag
	  * is already set.
	  */
	 @Override
	public void onLocationChanged(Location location) {
		Dr.i("MAP");
		if(location!=null){
			showLocationLoadTheaters(location);
			mLocationManager.removeUpdates(MapFragmentActivity.this);
		}		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * When the map knows its own location, the camera animates there at zoom 5. Returning false
	 * lets the map also run its default my-location behaviour.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
		 mMap.setMyLocationEnabled(true);
		 Location location = mMap.getMyLocation();
		 if(location != null)
		 {
		   LatLng myLocation = new LatLng(location.getLatitude(),location.getLongitude()); 
		   mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 5));
		 }
		return false;
	}

	/**
	 * A null result only hides the progress bar and keeps the previous markers and list. Otherwise
	 * the map is cleared and each venue gets a marker titled "index. name", numbered from 1, with
	 * its location address as snippet. Each venue needs a location object with lat and lng. The
	 * camera centres on venue 1 at zoom 13.
	 */
	@Override
	public void onParsed(ArrayList<JSONObject> venueItems) {
		progress.setVisibility(View.GONE);
		
		if(venueItems!=null){
			
			mDrawerLayout.openDrawer(listTheaters);			
			this.venueItems = venueItems;
			mMap.clear();
			int index = 1;
		    MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker));
			
			for (JSONObject venue : venueItems) {
				JSONObject loc =venue.optJSONObject("location");
				LatLng latLng = new LatLng(loc.optDouble("lat"),loc.optDouble("lng"));
				String name = index + ". "+venue.optString("name");
				String address = venue.optJSONObject("location").optString("address");
				Marker marker = mMap.addMarker(markerOptions
						.title(name)
						.snippet(address)						
						.position(latLng));
				markerAnimate(marker, latLng);				
				if(index==1){
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
				}				
			    index++;
			}
			TheaterAdapter theaterAdapter = new TheaterAdapter(this, venueItems);
			listTheaters.setAdapter(theaterAdapter);
		}
	}
	
	// Drops the marker from the top edge of the screen down to its position
	private void markerAnimate(final Marker marker, final LatLng latLng){
		// The start point is the target's screen x at y 0, turned back into a LatLng with the
		// current projection, so each marker falls straight down from the top edge.
		final long start = SystemClock.uptimeMillis();
		final Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		startPoint.y = 0;
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 800;

		final Interpolator interpolator = new DecelerateInterpolator();
		final Handler handler = new Handler();
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		        // Each frame eases elapsed/800 with DecelerateInterpolator, 1-(1-x)^2, and blends
		        // start and target linearly. At 400 ms, x is 0.5 and t is 0.75, three quarters of
		        // the way. Frames repeat every 16 ms until t passes 0.99, which happens after
		        // about 720 ms.
		        long elapsed = SystemClock.uptimeMillis() - start;
		        float t = interpolator.getInterpolation((float) elapsed / duration);
		        double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
		        double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
		        marker.setPosition(new LatLng(lat, lng));
		        if (t <= 0.99) {
		            handler.postDelayed(this, 16);
		        } 
		    }
		});
	}

	/**
	 * Recovers the venue from the marker title written in onParsed. For "3. Cinema", the text
	 * before the first ". " is 3, which maps to venueItems index 2.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if(venueItems!=null){
			String title = marker.getTitle();
			int index = Integer.parseInt(title.substring(0, title.indexOf(". ")));			
			JSONObject theater = venueItems.get(index-1);
			Intent intent = new Intent(this, TheaterInfo.class);
			intent.putExtra("theater", theater.toString());
			startActivity(intent);

		}

	}

}
