/*
 * Hosts a list screen inside the drawer activity, titled from the "listTitle" extra. An ad banner
 * is set up unless Rabbits.whereWhiteRabbit returns true, in which case the fragment container
 * loses its padding. openList runs only on a first creation.
 */
package com.talsalor.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.talsalor.movieroll.R;

public class ActivityGrid extends DrawerFragmentActivity {
	private RelativeLayout fragments;
	private ViewGroup ads;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		setContentView(R.layout.fragment_activity_linear);

		if (bundle != null && bundle.getString("call") != null) { }
		
		fragments = (RelativeLayout) findViewById(R.id.fragments);
		
		String listTitle = bundle.getString("listTitle");
		
		// Set the list's title to Action Bar
		setCustomActionBar();
		setActionBarTitle(listTitle);
		
		drawerSetup();
		
        ads = ((ViewGroup) findViewById(R.id.adLayout));
	    
	    // set Ads
	    if (Rabbits.whereWhiteRabbit(this)) {
	    	fragments.setPadding(0, 0, 0, 0);
	    } else {
	    	setupRabbits(ads, AdSize.BANNER);
	    }

        // On recreation openList is skipped and the saved state is used instead.
        if (savedInstanceState == null) {
            openList(getIntent(), false);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Rabbits.whereWhiteRabbit(this)) {
	    	fragments.setPadding(0, 0, 0, 0);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The extra menu is inflated only for account lists; every other list type gets an empty
		// menu.
		if (getIntent().getExtras().getInt("listtype") == Conf.LIST_ACCOUNT)
			getMenuInflater().inflate(R.menu.lists, menu);
		
		return true;
	}
}
