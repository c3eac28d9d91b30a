/*
 * Shows a paged grid of movie JSON objects fetched in the background. It loads the next page as
 * the user scrolls near the end, and it offers sort actions from the options menu. onCreate builds
 * a request string and a base from the fragment arguments, then starts LazyListParsing. That task
 * picks a parser by base and appends its results to the shared items list that the adapter
 * displays. Sorting either rebuilds the request and restarts paging from page one, or runs
 * GetAllPages to fetch every page at once and then sorts or reverses items in memory.
 */
package com.movie.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.androidhelper.Dr;
import com.movie.adapters.MovieAdapter;
import com.movie.parsing.WrapperItemsList;
import com.talsalor.dialogs.NewList;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.main.Rabbits;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.Trakt;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class LazyList extends GridFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * Page number read by the parser. It starts at 1, goes up in onScroll before each further
     * load, and is reset to 1 when a sort restarts the list.
     */
    protected int mPage = 1;
    /**
     * Page count from the last WrapperItemsList parse. onScroll stops paging once mPage is past
     * it, unless it is 0.
     */
    protected int totalPages = 1;
    /**
     * Set during a LazyListParsing background step and cleared in its onPostExecute, so onScroll
     * does not start overlapping loads.
     */
    protected boolean isloading;
    /**
     * True when the base is the list endpoint; onScroll never requests further pages for these
     * lists.
     */
    protected boolean isMDBList = false;
    protected boolean disableAds = false;
    protected boolean ratedListCached = false;
    /**
     * Set once GetAllPages has put every page in items. While it is true, onScroll stops paging
     * and the account sort options work on items in memory instead of fetching.
     */
    protected boolean allPagesLoaded = false;
    protected boolean accList = false;
    protected LazyListParsing parsing;
    protected int totalResults;
    /**
     * Current sort key or order. It is compared before sorting so that a repeated choice skips the
     * sort, and GetAllPages reads it to sort what it fetched.
     */
    private String accountSort = "";
    /**
     * Most recent GetAllPages, kept so that a later sort or reload can cancel it.
     */
    private GetAllPages pagesTask;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With filter_search set, the default search item is replaced by one whose text changes
        // filter the adapter in place.
        if (getArguments().getBoolean("filter_search", false)) {

            Dr.e(menu.findItem(R.id.action_search));

            menu.removeItem(R.id.action_search);

            inflater.inflate(R.menu.search, menu);

            MenuItem searchItem = menu.findItem(R.id.action_search);

            SearchView searchView = (SearchView) MenuItemCompat
                    .getActionView(searchItem);
            searchView.setQueryHint(getString(R.string.search));

            ((MovieAdapter) adapter).setupDataForFilter();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submission to the SearchView default, since filtering
                    // already happens on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    ((MovieAdapter) adapter).getFilter().filter(s);
                    return false;
                }
            });
        }

        // The switch-view menu is left out for list and person bases, and the remove-list menu
        // appears only for cached lists.
        if (!mBase.equals("http://api.themoviedb.org/3/list/")
                && !mBase.equals("http://api.themoviedb.org/3/person/")) {
            inflater.inflate(R.menu.list_switch_view, menu);
        }
        if (mBase.equals("cache")) {
            inflater.inflate(R.menu.remove_list, menu);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter wraps the shared items list, so anything later added to items shows after
        // notifyDataSetChanged.
        adapter = new MovieAdapter(getActivity(), items);

        if (getArguments() != null) {
            Bundle extras = getArguments();
            mBase = extras.getString("call");

            if (mBase != null && mBase.equals("http://api.themoviedb.org/3/list/")) {
                isMDBList = true;
            }

            // The request is built from the arguments before prepareParsing sends it: the base
            // request, an optional sort suffix, then an optional sort_order parameter.
            mRequest = extras.getString("request");
            String sort = extras.getString("sort");

            if (extras.getString("sort") != null) {
                mRequest = mRequest + sort;
            }

            accList = extras.getBoolean("acclist");

            // Account lists not on the trakt base get the stored order appended; a stored order of
            // desc, for example, adds "sort_order=desc&".
            if (accList && !mBase.equals("http://api.trakt.tv/")) {
                String sortOrder = Prefs.getAccountListSorting(getActivity().getApplicationContext());
                mRequest = mRequest + "sort_order=" + sortOrder + "&";
            }

            // The mere presence of the disableAds key turns ads off whatever its value; otherwise
            // Rabbits.whereWhiteRabbit decides.
            if (getArguments().containsKey("disableAds")) {
                disableAds = true;
            } else {
                if (Rabbits.whereWhiteRabbit(getActivity().getApplicationContext())) {
                    disableAds = true;
                }
            }
            // An ol argument equal to the list base or trakt_list marks a category list, which
            // onPostExecute shows as one column of side items.
            if (getArguments().getString("ol") != null) {
                if (getArguments().getString("ol").equals(
                        "http://api.themoviedb.org/3/list/")
                        || getArguments().getString("ol").equals("trakt_list")) {
                    isCategoryList = true;
                }
            }

            // Loading starts only when arguments exist.
            prepareParsing();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        grid.setOnItemClickListener(this);
        grid.setOnScrollListener(this);

        // The spinner starts only while items is empty, so a view recreated with loaded items
        // shows no spinner.
        if (items == null || items.size() == 0) {
            Animation rotation = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.rotation);
            loadingImage.startAnimation(rotation);
        }
    }

    /**
     * mPage is read when the background step runs, so onScroll increments it before calling here.
     * Without a request nothing is started.
     */
    protected void prepareParsing() {
        if (mRequest != null) {
            parsing = new LazyListParsing();
            parsing.execute(mRequest, mBase);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Discovery sorts rebuild the request with a sort_by value and reload from page one.
            // The GetAllPages created here is only stored in pagesTask, not started.
            case R.id.menuSortPopular:
                accountSort = "rating";
                pagesTask = new GetAllPages("popularity.desc");
                sortDiscoveryList("popularity.desc");
                break;
            case R.id.menuSortRecent:
                accountSort = "title";
                pagesTask = new GetAllPages("release_date.desc");
                sortDiscoveryList("release_date.desc");
                break;
            case R.id.menuSortOldest:
                accountSort = "release_date";
                pagesTask = new GetAllPages("release_date.asc");
                sortDiscoveryList("release_date.asc");
                break;
            // With all pages present, a first title tap sorts items and prepareAccSorting then
            // reverses them. A second tap skips the sort and only reverses, so repeated taps
            // toggle the direction.
            case R.id.menuAccSortTitle:
                if (allPagesLoaded) {
                    if (!accountSort.equals("title")) {
                        accountSort = "title";
                        WrapperItemsList.sortByValue(items, accountSort, false);
                    }
                }
                accountSort = "title";
                prepareAccSorting();
                break;
            case R.id.menuAccSortRelease:
                if (allPagesLoaded) {
                    if (!accountSort.equals("release_date")) {
                        accountSort = "release_date";
                        WrapperItemsList.sortByValue(items, accountSort, false);
                    }
                }
                accountSort = "release_date";
                prepareAccSorting();
                break;
            case R.id.menuAccSortAdded:

                // Toggles desc, asc, desc on each tap, then refetches from the server.
                // allPagesLoaded is cleared because items will again hold paged results.
                if (!accountSort.equals("desc")) {
                    accountSort = "desc";
                } else {
                    accountSort = "asc";
                }

                sortListByOrder(accountSort);
                allPagesLoaded = false;

                break;
            case R.id.menuAddList:
                new NewList(getActivity(), 0).show();
                break;
            case R.id.menuClearHistory:
                Prefs.deleteHistory();
                break;
            case R.id.menuSortRate:
                if (allPagesLoaded) {
                    if (!accountSort.equals("rating")) {
                        accountSort = "rating";
                        WrapperItemsList.sortByValue(items, accountSort, false);
                    }
                }
                accountSort = "rating";
                prepareAccSorting();
                break;
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when logged into Trakt. Otherwise a partial list is emptied and reloaded in
     * full by GetAllPages, while a full list is just reversed.
     */
    private void prepareAccSorting() {
        if (!Prefs.isLoginTrakt(getActivity().getApplicationContext())) {
            if (!allPagesLoaded) {
                items.clear();
                adapter.notifyDataSetChanged();
                Animation rotation = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), R.anim.rotation);
                loadingImage.startAnimation(rotation);

                loadingImage.setVisibility(View.VISIBLE);

                // Cancelling both tasks stops a pending page from being appended after items were
                // cleared, since a cancelled AsyncTask skips onPostExecute.
                if (pagesTask != null) {
                    pagesTask.cancel(true);
                }
                if (parsing != null) {
                    parsing.cancel(true);
                }
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }

                // GetAllPages sorts by accountSort whatever option is passed.
                pagesTask = new GetAllPages(null);
                pagesTask.execute();
            } else {
                reverseItems();
            }
        }
    }

    /**
     * Items are reversed only once every page is loaded; the adapter is refreshed either way.
     */
    private void reverseItems() {
        if (allPagesLoaded) {
            Collections.reverse(items);
        }

        adapter.notifyDataSetChanged();
    }

    private void sortDiscoveryList(String option) {
        Bundle extras = getArguments();
        // The request is rebuilt from the original argument, not the current mRequest, so sort
        // parameters never pile up; popularity.desc appends "sort_by=popularity.desc&".
        String sort = "sort_by=" + option;
        mRequest = extras.getString("request");
        mRequest = mRequest + sort + "&";
        updateSortedList();
    }

    private void sortListByOrder(String order) {
        // The chosen order is saved as the account list preference before the request is rebuilt
        // with it.
        Prefs.setAccountListSorting(getActivity().getApplicationContext(),
                order);
        Bundle extras = getArguments();
        String sort = "sort_order=" + order;
        mRequest = extras.getString("request");
        mRequest = mRequest + sort + "&";
        updateSortedList();
    }

    private void updateSortedList() {
        // Paging resets and items empty before the old tasks are cancelled and a fresh load
        // starts, so pages of the old and new order never mix.
        mPage = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        if (parsing != null) {
            parsing.cancel(true);
        }
        if (pagesTask != null) {
            pagesTask.cancel(true);
        }
        prepareParsing();
        Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        grid.setAnimation(fade);
    }

    private void setListResults() {
        // Without a listtype argument the default of -1 skips saving the count.
        int listType = getArguments().getInt("listtype", -1);

        if (listType != -1) {
            Prefs.setListCount(getActivity().getApplicationContext(), listType, totalResults);
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Say 20 items are loaded of 95 results, the first visible item is 14 and 6 are visible.
        // Then 20 >= 20, so mPage rises and a page is fetched. Once 94 items are loaded, the
        // totalResults - 1 check stops paging; a totalResults of 0 never pages.
        if (!isMDBList && !allPagesLoaded) {
            int loadedItems = firstVisibleItem + visibleItemCount;

            if (mPage <= totalPages || totalPages == 0) {
                if (totalResults != 0 && totalItemCount < totalResults - 1) {
                    if (loadedItems >= totalItemCount && !isloading && parsing != null
                            && parsing.getStatus() == AsyncTask.Status.FINISHED) {
                        mPage++;
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        prepareParsing();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

        JSONObject object;
        // In filter mode the position indexes the adapter's filtered data, not items, so the
        // object is read from there.
        if (getArguments().getBoolean("filter_search", false)) {
            object = ((MovieAdapter) adapter).getData().get(position);
        } else {
            object = items.get(position);
        }

        Intent intent = Intents.mediaByObject(getActivity(), object, getArguments());
        startActivity(intent);
    }

    /**
     * Takes the request and base, in that order, as execute arguments. totalResults, totalPages
     * and isloading are written from the background thread and read by onScroll.
     */
    class LazyListParsing extends AsyncTask<String, Void, Void> {

        private final ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();

        @Override
        protected Void doInBackground(String... strings) {
            // Runs off the main thread and collects the page in loaded; onPostExecute appends it
            // to items and notifies the adapter.
            isloading = true;
            String request = strings[0];
            String base = strings[1];

            Dr.i("request " + request);
            // When the fragment is detached nothing is fetched, and onPostExecute appends an empty
            // list.
            if (getActivity() != null) {
                Context context = getActivity().getApplicationContext();
                // For account lists the parsers receive a null context.
                if (getArguments().containsKey("acclist") && getArguments().getBoolean("acclist")) {
                    context = null;
                }
                // Trakt bases use Trakt.getItemList, and category lists also switch the adapter to
                // side items. Other bases use WrapperItemsList with arguments chosen per base, for
                // example item_count and parts for collections.
                if (base.equals("http://api.trakt.tv/")) {
                    if (!isCategoryList) {
                        ((MovieAdapter) adapter).setBaseLink(MovieAdapter.TRAKT);
                        loaded.addAll(Trakt.getItemList(request, context));
                    } else {
                        ((MovieAdapter) adapter).setItemViewType(MovieAdapter.GRID_ITEM_SIDE);
                        loaded.addAll(Trakt.getItemList(request, context));
                    }
                } else if (base.equals("trakt_list")) {
                    loaded.addAll(Trakt.getItemList(request, context, "items"));
                } else {
                    WrapperItemsList wrapperItemsList = new WrapperItemsList();
                    wrapperItemsList.setContext(context);
                    if (base.equals("http://api.rottentomatoes.com/api/public/v1.0/lists/movies/")) {
                        wrapperItemsList.parseList(request,
                                "apikey=ROTTEN_TOMATOES_API_KEY", "total",
                                mPage, "movies");
                    } else if (base.equals("http://api.themoviedb.org/3/list/")) {
                        wrapperItemsList.parseList(request,
                                "api_key=TMDB_API_KEY",
                                "item_count", mPage, "items");
                    } else if (base.equals("http://api.themoviedb.org/3/collection/")) {
                        wrapperItemsList.parseList(request,
                                "api_key=TMDB_API_KEY",
                                "item_count", mPage, "parts");
                    } else if (base.equals("cache")) {
                        // The cached path ignores mPage.
                        wrapperItemsList.parseCachedArray(request, null,
                                "results");
                    } else {
                        wrapperItemsList.parseList(request,
                                "api_key=TMDB_API_KEY",
                                "total_results", mPage, "results");
                    }

                    // Only this path updates totalResults and totalPages; the Trakt paths leave
                    // the earlier values for onScroll.
                    totalResults = wrapperItemsList.getTotalResults();
                    totalPages = wrapperItemsList.getTotalPages();

                    loaded.addAll(wrapperItemsList.getItems());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Items are appended even when detached; the view updates below run only while
            // attached.
            items.addAll(loaded);

            if (getActivity() != null) {
                onLoaded();
                isloading = false;
                loadingImage.setVisibility(View.GONE);

                // Category lists override the three-column layout with one column of side items.
                if (isCategoryList) {
                    isThreeColumns = false;
                    grid.setNumColumns(1);
                    ((MovieAdapter) adapter).setItemViewType(MovieAdapter.GRID_ITEM_SIDE);
                }

                if (mPage == 0) {
                    Animation showList = AnimationUtils.loadAnimation(getActivity(), R.anim.scalein);
                    grid.startAnimation(showList);
                }

                // Only account lists off the trakt base record their result count.
                if (accList && !mBase.equals("http://api.trakt.tv/")) {
                    setListResults();
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches every page of the current request in the background and sorts them by accountSort.
     * It then appends them to items and sets allPagesLoaded.
     */
    private class GetAllPages extends AsyncTask<String, Void, Void> {

        private String sortingOption;
        private final ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();

        public GetAllPages(String sortingOption) {
            this.sortingOption = sortingOption;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            Dr.i("Get all pages");

            WrapperItemsList itemsParse = new WrapperItemsList();
            itemsParse.parseAllPages(mRequest, "api_key=TMDB_API_KEY");

            loaded.addAll(itemsParse.getItems());
            WrapperItemsList.sortByValue(loaded, accountSort, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            items.addAll(loaded);
            // For example, 87 items set mPage to 88; onScroll stops paging because allPagesLoaded
            // is set just below.
            mPage = items.size() + 1;
            // This runs before allPagesLoaded is set, so on a first full load it only refreshes
            // the adapter and keeps the background sort order.
            reverseItems();
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
            allPagesLoaded = true;
        }
    }
}
