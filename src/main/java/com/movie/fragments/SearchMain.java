/*
 * Provides two ways to find movies: a type-ahead search and a browse by up to three genres plus
 * one year. The type-ahead runs a FastSearchTask against the search endpoint for the current
 * filter and shows the results in a list that replaces the genre and year lists. The browse path
 * keeps the chosen genre names, their ids and the chosen year in parallel lists, and mirrors them
 * as tappable chips in searchItemsLayout. The row adapters redraw each row from those lists.
 * onCreate must create the lists before onCreateView fills them through setupYears and
 * setupGenres.
 */
package com.movie.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidhelper.Dr;
import com.movie.adapters.FastSearchAdapter;
import com.movie.parsing.WrapperItemsList;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.Genres;
import com.talsalor.main.Intents;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fragment itself handles row taps on both lists, and clicks on the search button, the clear
 * button and the add/remove icon inside each row.
 */
public class SearchMain extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * genreNames and genreIds are parallel, so index i of one matches index i of the other, as
     * filled by setupGenres.
     */
    private ArrayList<String> genreNames;
    private ArrayList<String> genreIds;
    /**
     * genresToSearch holds the chosen genre names and idsToSearch their ids, added and removed
     * together so both stay in the same order.
     */
    private ArrayList<String> genresToSearch;
    private ArrayList<String> idsToSearch;
    /**
     * years runs from 2015 down to 1888; yearsToSearch holds at most one of them.
     */
    private ArrayList<String> years;
    private ArrayList<String> yearsToSearch;
    private ArrayAdapter<String> genreAdapter;
    private ArrayAdapter<String> yearAdapter;
    /**
     * Holds one TextView chip per selected genre or year, each tagged with its item text so
     * removeItem can find it again.
     */
    private LinearLayout searchItemsLayout;
    private ViewGroup genresSearchLayout;
    private ListView listGenres;
    private ListView listYears;
    private FastSearchAdapter fastSearchAdapter;
    private ImageView search;
    /**
     * The filter label currently coloured purple; it starts as the movies label, matching the
     * initial filter value.
     */
    private View lastFilter;
    /**
     * The last typed text longer than two characters, after StringHelper.toUtf; it stays null
     * until then and is reused when the filter changes.
     */
    private String query;

    private View fastSearchLayout;
    private ListView fastSearchList;
    /**
     * The most recent fast-search task, kept so the next keystroke or a clear can cancel it.
     */
    private FastSearchTask fastSearchTask;
    private ArrayList<JSONObject> fastSearchItems;
    private View searchLists;

    /**
     * Path segment placed after search/ in the request, replaced by a filter view's tag.
     */
    private String filter = "movie";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_search, container, false);
        searchItemsLayout = (LinearLayout) v.findViewById(R.id.searchItemsLayout);
        genresSearchLayout = (ViewGroup) v.findViewById(R.id.searchL);
        listGenres = (ListView) v.findViewById(R.id.listGenres);
        listYears = (ListView) v.findViewById(R.id.listYears);
        search = (ImageView) v.findViewById(R.id.searchButton);

        ImageView clear = (ImageView) v.findViewById(R.id.clearButton);
        lastFilter = v.findViewById(R.id.movies);

        fastSearchLayout = v.findViewById(R.id.fastSearchLayout);
        fastSearchList = (ListView) v.findViewById(R.id.fastSearchList);
        searchLists = v.findViewById(R.id.searchLists);

        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.trans_frombottom);
        anim.setStartOffset(600);
        anim.setDuration(300);

        listYears.setOnItemClickListener(this);
        listGenres.setOnItemClickListener(this);
        clear.setOnClickListener(this);
        search.setOnClickListener(this);

        // Positions match because the adapter is built from the same fastSearchItems list.
        fastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(Intents.mediaByObject(getActivity(), fastSearchItems.get(position), null));
            }
        });

        // Both setup methods clear their lists before filling them, so a repeated onCreateView
        // does not duplicate rows.
        setupYears();
        setupGenres();

        return v;
    }

    /**
     * Called with the current search text: "ab" shows the genre and year lists again, while "abc"
     * hides them, shows the result list and starts a request.
     */
    public void fastSearch(String s)
    {
        Dr.e(s);
        if(s.length() > 2)
        {
            searchLists.setVisibility(View.GONE);
            fastSearchLayout.setVisibility(View.VISIBLE);
            query = StringHelper.toUtf(s);
            String request = "http://api.themoviedb.org/3/search/" + filter + "?query=" + query + "&search_type=ngram&";
            // Cancelling the older task makes its onPostExecute skip, so slow older results cannot
            // overwrite newer ones.
            if(fastSearchTask != null)
            {
                fastSearchTask.cancel(true);
            }
            fastSearchTask = new FastSearchTask();
            fastSearchTask.execute(request);
        }
        else
        {
            // fastSearchLayout is null until onCreateView has run, so short text before then
            // changes nothing.
            if(fastSearchLayout != null)
            {
                searchLists.setVisibility(View.VISIBLE);
                fastSearchLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view's tag becomes the filter, the old label turns white and this one purple. The search
     * only reruns when a stored query of more than two characters exists.
     */
    public void changeSearchFilterByViewTag(View v)
    {
        filter = v.getTag().toString();
        String request = "http://api.themoviedb.org/3/search/" + filter + "?query=" + query + "&search_type=ngram&";
        ((TextView) lastFilter).setTextColor(getResources().getColor(android.R.color.white));
        ((TextView) v).setTextColor(getResources().getColor(R.color.purple));
        lastFilter = v;
        if(query != null && query.length() > 2)
        {
            fastSearchTask = new FastSearchTask();
            fastSearchTask.execute(request);
        }
    }

    /**
     * The lists are created once per fragment instance here, before onCreateView, so the selection
     * survives view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        genreNames = new ArrayList<String>();
        genreNames.clear();

        genreIds = new ArrayList<String>();
        genreIds.clear();

        genresToSearch = new ArrayList<String>();
        genresToSearch.clear();

        idsToSearch = new ArrayList<String>();
        idsToSearch.clear();

        yearsToSearch = new ArrayList<String>();
        yearsToSearch.clear();

        years = new ArrayList<String>();
        years.clear();
    }

    /**
     * Does nothing unless a genre or a year is chosen. For example, ids ["10","20"] print as "[10,
     * 20]" and become "10,20", and year "1999" adds "&year=1999", giving
     * with_genres=10,20&year=1999&. The title is the genre names joined with ", " and is empty
     * when only a year is chosen.
     */
    private void searchIntent()
    {
        Dr.e(yearsToSearch.size() + " : " + idsToSearch.size());

        if(yearsToSearch.size() > 0 || idsToSearch.size() > 0)
        {
            String ids = idsToSearch.toString();
            ids = ids.replace(" ", "");
            ids = ids.replace("[", "");
            ids = ids.replace("]", "");

            String yearsLink = "";
            for(int i = 0; i < yearsToSearch.size(); i++)
            {
                yearsLink += "&year=" + yearsToSearch.get(i);
            }

            String request = "http://api.themoviedb.org/3/discover/movie?with_genres=" + ids + yearsLink + "&";
            genresSearchIntent(request, genresToSearch.toString().replace("[", "").replace("]", ""));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.searchButton:

                searchIntent();

                break;

            case R.id.clearButton:

                clearSearchText();

                break;

            // The icon sits inside a row whose parent is the ListView, so two getParent calls tell
            // which list was tapped.
            case R.id.addListItem:

                if(v.getParent().getParent() == listGenres)
                {
                    addOrRemoveItem(v, true);
                }
                else
                {
                    addOrRemoveItem(v, false);
                }

                break;
        }
    }

    /**
     * Resets the whole browse selection and hides both panels. The adapters are notified so
     * highlighted rows redraw as unselected, and any running fast search is cancelled so its
     * results never appear.
     */
    private void clearSearchText()
    {
        genresSearchLayout.setVisibility(View.GONE);
        fastSearchLayout.setVisibility(View.GONE);
        genresToSearch.clear();
        yearsToSearch.clear();
        idsToSearch.clear();
        yearAdapter.notifyDataSetChanged();
        genreAdapter.notifyDataSetChanged();
        searchItemsLayout.removeAllViews();

        if(fastSearchTask != null)
        {
            fastSearchTask.cancel(true);
        }
    }

    /**
     * The row position comes from the tag set in getView. An item already chosen is removed,
     * otherwise it is added within the limits. The final parameters and position are captured by
     * the chip's click listener below.
     */
    private void addOrRemoveItem(View v, final boolean isGenreList)
    {
        final int position = (Integer) v.getTag();
        String chosenItem;
        ArrayList<String> listToSearch;
        final ArrayList<String> listOfItems;
        if(isGenreList)
        {
            chosenItem = genreNames.get(position);
            listToSearch = genresToSearch;
            listOfItems = genreNames;
        }
        else
        {
            chosenItem = years.get(position);
            listToSearch = yearsToSearch;
            listOfItems = years;
        }
	
        if (listToSearch.contains(chosenItem))
        {
            removeItem(position, isGenreList, false);
        }
        else
        {
            // A fourth genre (three already held) or a second year is refused with a shake and a
            // toast instead of being added.
            if((isGenreList && genresToSearch.size() > 2) ||
                (!isGenreList && yearsToSearch.size() > 0))
            {
                Context context = getActivity().getApplicationContext();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                v.startAnimation(shake);
                String text;
                if(isGenreList)
                {
                    text = "You can choose up to 3 genres.";
                }
                else
                {
                    text = "You can choose only one year.";
                }
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            else
            {
                // Shows the bar holding the chips.
                genresSearchLayout.setVisibility(View.VISIBLE);
                listToSearch.add(chosenItem);

                if (isGenreList)
                {
                    idsToSearch.add(genreIds.get(position));
                    genreAdapter.notifyDataSetChanged();
                }
                else
                {
                    yearAdapter.notifyDataSetChanged();
                }

                final TextView itemInEditText = (TextView) getActivity().getLayoutInflater()
                        .inflate(R.layout.item_search, searchItemsLayout, false);
                itemInEditText.setText(listOfItems.get(position));
                searchItemsLayout.addView(itemInEditText);

                Animation chooseAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.trans_fromright);
                itemInEditText.startAnimation(chooseAnimation);

                // The tag equals the item text, which is what removeItem compares against to find
                // this chip.
                itemInEditText.setTag(listOfItems.get(position));

                itemInEditText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeItem(position, isGenreList, true);
                    }
                });
                if(!isGenreList)itemInEditText.setBackgroundColor(SELECTED_YEAR);
            }
        }
    }

    /**
     * Removes the chips whose tag equals the item text, then drops the item from the selection.
     * For genres it also drops the id and redraws the rows.
     */
    private void removeItem(int position, boolean isGenreList, boolean isClickedOnEditText)
    {
        String chosenItem;
        ArrayList<String> listToSearch;
        ArrayList<String> listOfItems;
        if(isGenreList)
        {
            chosenItem = genreNames.get(position);
            listToSearch = genresToSearch;
            listOfItems = genreNames;
        }
        else
        {
            chosenItem = years.get(position);
            listToSearch = yearsToSearch;
            listOfItems = years;
        }
        for (int i = 0, l = searchItemsLayout.getChildCount(); i < l; i++)
        {
            View itemInEditText;
            View item = searchItemsLayout.getChildAt(i);
            if (item != null)
            {
                if (item.getTag().equals(listOfItems.get(position)))
                {
                    itemInEditText = item;
                    searchItemsLayout.removeView(itemInEditText);
                }
            }
        }
        // Adding is guarded by contains, so the list holds one copy at most, and this removes it.
        listToSearch.remove(chosenItem);
        if (isGenreList)
        {
            // The argument is a String, so this removes the id by value, not by index.
            idsToSearch.remove(genreIds.get(position));
            genreAdapter.notifyDataSetChanged();
        }
        else
        {
            yearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The loop runs from 2015 while i > 1887, giving 128 years down to 1888.
     */
    private void setupYears()
    {
        years.clear();
        for (Integer i = 2015; i > 1887; i--)
        {
            years.add(i.toString());
        }

        yearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_year,
                R.id.simpleListTitle, years)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                final View row = super.getView(position, convertView, parent);
                View right = row.findViewById(R.id.addListItem);
                right.setTag(position);
                right.setOnClickListener(SearchMain.this);
                String yearToSearch = years.get(position);

                if (yearsToSearch.contains(yearToSearch))
                {
                    ((ImageView)right).setImageResource(R.drawable.abc_ic_clear_normal);
                    ((TextView) row.findViewById(R.id.simpleListTitle)).setBackgroundColor(SELECTED_YEAR);
                }
                else
                {
                    ((ImageView)right).setImageResource(R.drawable.add_item);
                    ((TextView) row.findViewById(R.id.simpleListTitle)).setBackgroundColor(0);
                }
                return row;
            }
        };
        listYears.setAdapter(yearAdapter);
    }

    /**
     * Packed ARGB colours with alpha byte 0xAA, so the highlight is partly transparent; the year
     * and genre highlights use the same value.
     */
    private final static int SELECTED_YEAR = 0xAAAA66CC;
    private final static int SELECTED_COLOR = 0xAAAA66CC;

    /**
     * Genres supplies names and ids in matching order; the adapter then draws selected genres like
     * selected years.
     */
    private void setupGenres()
    {
        Genres genresObject = new Genres(getActivity().getApplicationContext());
        genreNames.clear();
        genreIds.clear();
        genreNames.addAll(genresObject.getGenreNames());
        genreIds.addAll(genresObject.getGenreIds());

        genreAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.list_item_genre,
                R.id.simpleListTitle, genreNames)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                View row = super.getView(position, convertView, parent);
                View right = row.findViewById(R.id.addListItem);
                right.setTag(position);
                right.setOnClickListener(SearchMain.this);
                String genreToSearch = "";
                genreToSearch = genreNames.get(position);

                if (genresToSearch.contains(genreToSearch))
                {
                    ((ImageView)right).setImageResource(R.drawable.abc_ic_clear_normal);
                    TextView clickedItem = (TextView) row.findViewById(R.id.simpleListTitle);
                    clickedItem.setBackgroundColor(SELECTED_COLOR);
                    // The fade-in runs on every redraw of a selected row, for example after each
                    // notifyDataSetChanged or while scrolling.
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(200);
                    clickedItem.startAnimation(alpha);
                }
                else
                {
                    ((ImageView)right).setImageResource(R.drawable.add_item);
                    ((TextView)row.findViewById(R.id.simpleListTitle)).setBackgroundColor(0);
                }

                return row;
            }
        };
        listGenres.setAdapter(genreAdapter);
    }

    /**
     * Opens ActivityGrid with the title, the sort parameter (popularity descending), the base
     * discover address and the full request as extras.
     */
    private void genresSearchIntent(String request, String listTitle)
    {
        String sort = "sort_by=popularity.desc&";
        Intent intent = new Intent(getActivity(), ActivityGrid.class);
            intent.putExtra("listTitle", listTitle);
            intent.putExtra("sort", sort);
            intent.putExtra("call", "http://api.themoviedb.org/3/discover/movie?");
            intent.putExtra("request", request);

        startActivity(intent);
    }

    /**
     * Tapping a row body, not its icon, ignores the current selection and browses that single
     * genre or year, e.g. year "1999" gives discover/movie?year=1999& with title "1999".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
    {
        String request;
        if(parent == listGenres)
        {
            request = "http://api.themoviedb.org/3/discover/movie?with_genres=" + genreIds.get(position) + "&";
            genresSearchIntent(request, genreNames.get(position));
        }
        else
        {
            request = "http://api.themoviedb.org/3/discover/movie?year=" + years.get(position) + "&";
            genresSearchIntent(request, years.get(position));
        }
    }

    /**
     * Parses the request off the main thread into items and publishes them on the main thread only
     * if the task was not cancelled.
     */
    private class FastSearchTask extends AsyncTask<String, Void, Void>
    {
        private ArrayList<JSONObject> items;

        @Override
        protected Void doInBackground(String... params)
        {
            // Skips the work if the task was already cancelled or the fragment is no longer
            // attached to an activity.
            if (!this.isCancelled() && getActivity() != null)
            {
                String request = params[0];

                WrapperItemsList wrapperItemsList = new WrapperItemsList();
                wrapperItemsList.setContext(getActivity().getApplicationContext());
                wrapperItemsList.parseList(request, "api_key=YOUR_TMDB_API_KEY", "total_results", 1, "results");
                // Each run fills a fresh list, which replaces the shown one only in onPostExecute.
                items = new ArrayList<JSONObject>();
                items.clear();
                items.addAll(wrapperItemsList.getItems());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(!isCancelled())
            {
                // Replacing fastSearchItems together with the adapter keeps the result click
                // listener indexing into the list that is shown.
                fastSearchItems = items;
                fastSearchAdapter = new FastSearchAdapter(getActivity(), fastSearchItems);
                fastSearchList.setAdapter(fastSearchAdapter);
                fastSearchAdapter.notifyDataSetChanged();

                Dr.e("fastSearchItems " + fastSearchItems);
            }
        }
    }
}
