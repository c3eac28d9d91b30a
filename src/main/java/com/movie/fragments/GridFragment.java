/*
 * A base fragment showing JSON movie items in a GridView. onCreate stores the "call" argument as
 * mBase. onCreateView inflates the grid, applies the item style saved in Prefs when the adapter is
 * a MovieAdapter, then calls the overridable viewConfiguration. onLoaded ends the loading state
 * once items are filled. The options menu adds sort or filter entries based on the arguments, and
 * the switch-grid item toggles between full and mini items and saves the choice. onDestroy unbinds
 * the adapter and clears the items.
 */
package com.movie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.movie.adapters.MovieAdapter;
import com.talsalor.main.Conf;
import com.talsalor.main.Connection;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GridFragment extends Fragment {
	protected View loadingImage;
	protected BaseAdapter adapter;
	protected TextView notFound;
	protected ProgressBar progress;
	protected GridView grid;
	/**
	 * Subclass adapters wrap this list, so items added here appear on the next bind or refresh.
	 */
	protected ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * True while full GRID_ITEM cells are shown, false for GRID_ITEM_MINI; it decides which way
	 * the switch toggles.
	 */
	protected boolean isThreeColumns = true;
	protected ImageView sortImage;
	protected String mRequest;
	protected String mBase;
	/**
	 * When true, none of the sort or filter menus are added.
	 */
	protected boolean isCategoryList = false;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// LIST_ACCOUNT switches the adapter into account-list mode.
		int listType = getArguments().getInt("listtype");

		if (listType == Conf.LIST_ACCOUNT) {
			((MovieAdapter) adapter).setAccountLists(true);
			// A long press on one of the user's lists offers to delete it.
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					((MovieAdapter) adapter).deleteList(position);
					return true;
				}
			});
		}

		// A missing "call" makes getString return null, so equals throws inside the try; the sort
		// menu is then skipped instead of crashing.
		if (mBase != null && !isCategoryList) {
			try {
				if (getArguments().getBoolean("acclist")
						|| getArguments().getString("call").equals("http://api.themoviedb.org/3/list/")) {
					inflater.inflate(R.menu.list_account_sort, menu);
				}
			} catch (Exception e) {
			}

			// The discover screen replaces the search action with a filter menu.
			if (mBase.equals("http://api.themoviedb.org/3/discover/movie?")) {
				menu.removeItem(R.id.action_search);
				inflater.inflate(R.menu.filter, menu);
			}
		}
	}

	/**
	 * The progress bar may be absent from the layout, hence the null check. The empty-state text
	 * is only touched while attached, and it is swapped for a network alert when offline.
	 */
	protected void onLoaded() {
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);
		grid.setVisibility(View.VISIBLE);

		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		if (getActivity() != null) {
			if (items.size() == 0) {
				notFound.setVisibility(View.VISIBLE);
				if (!Connection.isOnline(getActivity())) {
					notFound.setText(getResources().getString(R.string.alert_check_net));
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		if (extras != null) {
			mBase = extras.getString("call");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.switchGrid:

			// Full cells switch to mini and mini switches to full. The choice is saved so the next
			// onCreateView applies it through Prefs.getDefaultGridItem.
			if (!isThreeColumns) {
				Prefs.setDefaultGridItem(getActivity().getApplicationContext(), MovieAdapter.GRID_ITEM);
				setItemType(MovieAdapter.GRID_ITEM);
			} else {
				Prefs.setDefaultGridItem(getActivity().getApplicationContext(), MovieAdapter.GRID_ITEM_MINI);
				setItemType(MovieAdapter.GRID_ITEM_MINI);
			}

			Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			grid.startAnimation(fade);

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// GRID_ITEM sets isThreeColumns, GRID_ITEM_MINI clears it
	private void setItemType(int itemType) {
		Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		grid.startAnimation(fade);
		// A fresh MovieAdapter is built over the same items, so the old adapter's base type is
		// copied across. This requires the current adapter to be a MovieAdapter.
		int baseType = ((MovieAdapter) adapter).getBaseType();
		adapter = new MovieAdapter(getActivity(), items);
		((MovieAdapter) adapter).setBaseLink(baseType);
		grid.setAdapter(adapter);

		// GRID_ITEM uses auto-fit columns with 12 px spacing, while mini cells use no spacing and
		// keep the current column count. Any other value only rebuilds the adapter.
		if (itemType == MovieAdapter.GRID_ITEM) {
			isThreeColumns = true;
			grid.setNumColumns(GridView.AUTO_FIT);
			((MovieAdapter) adapter).setItemViewType(MovieAdapter.GRID_ITEM);
			grid.setVerticalSpacing(12);
			grid.setHorizontalSpacing(12);
		} else if (itemType == MovieAdapter.GRID_ITEM_MINI) {
			isThreeColumns = false;
			((MovieAdapter) adapter).setItemViewType(MovieAdapter.GRID_ITEM_MINI);
			grid.setVerticalSpacing(0);
			grid.setHorizontalSpacing(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.grid, container, false);
		grid = (GridView) v.findViewById(R.id.gridView);
		notFound = (TextView) v.findViewById(R.id.notfound);
		loadingImage = v.findViewById(R.id.loadingImage);
		progress = (ProgressBar) v.findViewById(R.id.progress);

		Animation rotation = AnimationUtils
				.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation);

		// The adapter may still be null here until a subclass provides one.
		grid.setAdapter(adapter);

		// The exact class comparison means MovieAdapter subclasses skip the saved style; a stored
		// value of -1 means no style was ever saved.
		if (adapter != null && adapter.getClass() == MovieAdapter.class) {
			int defaultGridItemType = Prefs.getDefaultGridItem(getActivity().getApplicationContext());

			if (defaultGridItemType != -1) {
				setItemType(defaultGridItemType);
			}
		}

		viewConfiguration();

		return v;
	}

	/**
	 * By default only search screens get padding, on the sides and below the tabs. Subclasses
	 * override this to pad their own grids.
	 */
	protected void viewConfiguration() {
		if (getArguments().containsKey("call")) {
			if (getArguments().getString("call").equals("http://api.themoviedb.org/3/search/")) {

				int borders = getResources().getDimensionPixelSize(R.dimen.borders);
				grid.setPadding(borders, getResources().getDimensionPixelSize(
						R.dimen.actionbar_tabs_height_with_padding), borders, 0);

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding before clearing keeps the grid from reading the emptied list.
		grid.setAdapter(null);
		adapter = null;
		items.clear();
	}
}
