/*
 * Binds a list of JSON objects (movies, people, credits or lists) to grid or menu cells, and
 * filters that list by title. Every row uses the one layout chosen by itemType. getView inflates a
 * cell only when none is recycled and caches its child views in a ViewHolder tag. setView then
 * picks the title, subtitle, year, rating and image URL from whichever keys the object has, and
 * hands the image to Picasso. Ratings come from a cached "rated_movies" JSON that is reread on
 * construction and on every notifyDataSetChanged. Filtering needs setupDataForFilter first, and
 * each published result replaces data.
 */
package com.movie.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.IO;
import com.movie.parsing.ImageUrl;
import com.squareup.picasso.Picasso;
import com.talsalor.main.Intents;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.TMDBUser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieAdapter extends BaseAdapter implements Filterable {

    protected LayoutInflater inflater = null;
    /**
     * The layout codes 0–5 are compared only with itemType, and MDB/TRAKT only with baseLink, so
     * the repeated values 0 and 1 never mix.
     */
    public static final int GRID_ITEM_BACKDROP = 0, GRID_ITEM_SIDE = 1, GRID_ITEM = 2, GRID_ITEM_MINI = 3, MENU_ITEM_POSTER = 4, MENU_ITEM_SIMPLE = 5, MDB = 0, TRAKT = 1;
    protected Activity activity;
    protected ArrayList<JSONObject> data;
    /**
     * Maps an id string to its rating text. It stays empty, or keeps its last value, when the
     * cache is missing or does not parse.
     */
    protected JSONObject ratedMovies = new JSONObject();
    private boolean isAccountLists = false;
    private MovieFilter movieFilter;
    /**
     * The unfiltered list that the filter searches. It is null until setupDataForFilter runs.
     */
    private ArrayList<JSONObject> filterDataHolder;
    protected int baseLink = MDB, itemType = GRID_ITEM;

    public MovieAdapter(Activity activity, ArrayList<JSONObject> data) {
        this.activity = activity;

        this.data = data;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loads the cached ratings before the first bind so that the first cells can show them.
        getRatedMovies();
    }

    public void setAccountLists(boolean isAccountLists) {
        this.isAccountLists = isAccountLists;
    }

    public void setBaseLink(int baseType) {
        this.baseLink = baseType;
    }

    public int getBaseType() {
        return baseLink;
    }

    /**
     * Must be called before any filtering. It shares the list reference, so removals from data
     * before a filter runs also reach the holder, and later filter results that replace data do
     * not lose the full list.
     */
    public void setupDataForFilter() {
        filterDataHolder = data;
    }


    public ArrayList<JSONObject> getData() {
        return data;
    }

    /**
     * Rereads the rating cache after each change notice, so ratings saved elsewhere appear on
     * later binds.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        getRatedMovies();
    }

    /**
     * Reads the cache only when the list is non-empty and its first element is non-null. A parse
     * error is printed and the previous map is kept.
     */
    private void getRatedMovies() {
        if (data.size() > 0) {
            JSONObject object = data.get(0);
            if (object != null) {
                try {
                    String favData = IO.readCacheData(activity, "rated_movies");
                    if (favData != null) {
                        ratedMovies = new JSONObject(favData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position rather than the JSON object, so callers fetch the object through
     * getData().get(position).
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemViewType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    @Override
    public int getItemViewType(int position) {
        return itemType;
    }

    /**
     * One type is reported because every row uses the adapter-wide itemType, which lets any
     * recycled view serve any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = null;
        // A view is built only when no recycled one is offered. Recycled views already carry their
        // ViewHolder tag.
        if (convertView == null) {
            int type = getItemViewType(position);
            switch (type) {
                case GRID_ITEM_BACKDROP:
                    vi = inflater.inflate(R.layout.grid_item_backdrop, null);
                    break;
                case GRID_ITEM_SIDE:
                    vi = inflater.inflate(R.layout.grid_item_poster_left, null);
                    break;
                case GRID_ITEM:
                    vi = inflater.inflate(R.layout.grid_item, null);
                    break;
                case GRID_ITEM_MINI:
                    vi = inflater.inflate(R.layout.grid_item_mini, null);
                    break;
                case MENU_ITEM_POSTER:
                    vi = inflater.inflate(R.layout.menu_movie_poster, null);
                    break;
                case MENU_ITEM_SIMPLE:
                    vi = inflater.inflate(R.layout.grid_item_simple, null);
                    break;
            }

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) vi.findViewById(R.id.title);
            viewHolder.undertext = (TextView) vi.findViewById(R.id.undertitle);
            viewHolder.image = (ImageView) vi.findViewById(R.id.image);
            // favorite may be absent from some layouts, and setView checks it for null before
            // wiring a click on it.
            viewHolder.favorite = (ImageView) vi.findViewById(R.id.favorite);

            // year is looked up only for these three types, and layout only for the mini type.
            // setView touches year and layout under exactly the same conditions.
            if (itemType == GRID_ITEM || itemType == GRID_ITEM_BACKDROP) {
                viewHolder.year = (TextView) vi.findViewById(R.id.year);
            }
            else if (itemType == GRID_ITEM_MINI) {
                viewHolder.layout = (ViewGroup) vi.findViewById(R.id.info);
                viewHolder.year = (TextView) vi.findViewById(R.id.year);
            }
            vi.setTag(viewHolder);
        } else
            vi = convertView;

        setView(position, vi);
        return vi;
    }

    /**
     * The image URL is overwritten in steps, so the last match wins: poster or backdrop, then
     * "posters", then the profile image for named entries, then the credit poster, and finally
     * "images". For example, {name, profile_path, character} ends with the poster_path image, not
     * the w185 profile image.
     */
    protected void setView(final int position, View vi) {

        // Returns early when the list is empty or the entry is null, so no view fields are
        // touched.
        if (data.size() == 0) {
            return;
        }
        final JSONObject object = data.get(position);
        if (object == null) {
            return;
        }

        final ViewHolder viewHolder = (ViewHolder) vi.getTag();
        String movie_title = "", image_url = null;
        if (viewHolder.favorite != null) setupCheckOnclick(viewHolder, object);

        if (baseLink == MDB) {

            // Movies carry "title", while people and other entries carry "name".
            if (object.has("title"))
                movie_title = object.optString("title");
            else
                movie_title = object.optString("name");

            ImageUrl parse = new ImageUrl();
            if (itemType == GRID_ITEM_BACKDROP)
                image_url = parse.getBackdropOrPoster(object);
            else {
                if (object.has("poster_path"))
                    image_url = ImageUrl.getImage(object, null, "poster_path");
            }

            // Entries with "posters" use the "detailed" poster and show their cached rating,
            // looked up by id, in the rating view.
            if (object.has("posters")) {
                image_url = parse.getTomatoPoster(object, "detailed");
                // check for rating
                if (ratedMovies.has(object.optString("id"))) {
                    viewHolder.rating = (TextView) vi.findViewById(R.id.rating);
                    viewHolder.rating.setVisibility(View.VISIBLE);
                    viewHolder.rating.setText(ratedMovies.optString(object.optString("id")));
                }
            } else if (object.has("list_type")) {
                // List entries show their description with that fixed sentence and all line breaks
                // removed.
                viewHolder.undertext.setText(object.optString("description").replace("List created by Movie Roll App.", "").replace("\n", ""));
                viewHolder.undertext.setVisibility(View.VISIBLE);
            } else if (itemType != GRID_ITEM_SIDE) {

                // An entry's own "rating" takes precedence. The cached rating is used only when an
                // earlier bind of this holder has already found its rating view.
                if (object.has("rating")) {
                    viewHolder.rating = (TextView) vi.findViewById(R.id.rating);
                    viewHolder.rating.setVisibility(View.GONE);
                    viewHolder.rating.setVisibility(View.VISIBLE);
                    viewHolder.rating.setText(object.optString("rating"));
                } else if (viewHolder.rating != null && ratedMovies.has(object.optString("id"))) {
                    viewHolder.rating.setVisibility(View.VISIBLE);
                    viewHolder.rating.setText(ratedMovies.optString(object.optString("id")));
                }

                // A "name" without "backdrop_path" is treated as a person and gets the w185
                // profile image.
                if (object.has("name") && !object.has("backdrop_path"))
                    image_url = ImageUrl.getImage(object, "w185", "profile_path");

                /**
                 * cast
                 */
                if (object.has("character") || object.has("job")) {
                    // Credit entries show the film poster in place of the profile image. The
                    // character is shown only when non-empty (else the text is cleared), and the
                    // job only when there is no "character" key.
                    image_url = ImageUrl.getImage(object, null, "poster_path");
                    viewHolder.text.setVisibility(View.VISIBLE);
                    viewHolder.undertext.setVisibility(View.VISIBLE);
                    if (object.has("character")) {
                        String character_or_job = object.optString("character");
                        if (StringHelper.isValueNotEmpty(character_or_job))
                            viewHolder.undertext.setText(object.optString("character"));
                        else
                            viewHolder.undertext.setText("");
                    } else
                        viewHolder.undertext.setText(object.optString("job"));

                }


            }
        }
        //trakt
        if (baseLink == TRAKT)
            movie_title = object.optString("title");

        // Any entry that has both name and description shows its description and hides the image.
        // This overrides the title picked above.
        if (object.has("name") && object.has("description")) {
            movie_title = object.optString("name");
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.undertext.setVisibility(View.VISIBLE);
            viewHolder.undertext.setText(object.optString("description"));
        }

        viewHolder.text.setText(movie_title);
        // In mini cells the title is repeated in undertext, and the info layer is hidden again on
        // every bind until the image is tapped.
        if (itemType == GRID_ITEM_MINI) {
            setupGridItemMiniOnClick(viewHolder);
            viewHolder.undertext.setText(movie_title);
            viewHolder.layout.setVisibility(View.GONE);
        }
        // Year precedence is release_date (each '-' becomes '.'), then release_dates.dvd, then
        // release_dates.theater, then year.
        if (itemType == GRID_ITEM || itemType == GRID_ITEM_BACKDROP || itemType == GRID_ITEM_MINI) {
            if (StringHelper.isValueNotEmpty(object.optString("release_date"))) {
                viewHolder.year.setVisibility(View.VISIBLE);
                viewHolder.year.setText(object.optString("release_date").replace("-", "."));
            } else if (object.has("release_dates")) {
                if (StringHelper.isValueNotEmpty(object.optJSONObject("release_dates").optString("dvd"))) {
                    viewHolder.year.setVisibility(View.VISIBLE);
                    viewHolder.year.setText(object.optJSONObject("release_dates").optString("dvd"));
                } else if (StringHelper.isValueNotEmpty(object.optJSONObject("release_dates").optString("theater"))) {
                    viewHolder.year.setVisibility(View.VISIBLE);
                    viewHolder.year.setText(object.optJSONObject("release_dates").optString("theater"));
                }
            } else if (StringHelper.isValueNotEmpty(object.optString("year"))) {
                viewHolder.year.setVisibility(View.VISIBLE);
                viewHolder.year.setText(object.optString("year"));
            }
        }
        // An "images" poster overrides every earlier choice. ".jpg" becomes "-300.jpg", so "a.jpg"
        // loads as "a-300.jpg".
        if (object.has("images")) {
            image_url = object.optJSONObject("images").optString("poster").replace(".jpg", "-300.jpg");
        }

        Picasso.with(activity.getApplicationContext()).load(image_url).into(viewHolder.image);

    }

    private void setupCheckOnclick(final ViewHolder viewHolder, final JSONObject object) {
        // Tapping opens the rating screen, passing the object, a base address chosen by baseLink,
        // and the object's tvdb_id and imdb_id.
        viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseLink == TRAKT) Intents.startRateMovie(activity, object, null, "http://api.trakt.tv/", object.optString("tvdb_id"), object.optString("imdb_id"));
                else {
                    if (object.has("alternate_ids")) {
                        String imdb_id = "tt" + object.optJSONObject("alternate_ids").optString("imdb");
                    }
                    Intents.startRateMovie(activity, object, null, "http://api.themoviedb.org/3/movie/", object.optString("tvdb_id"), object.optString("imdb_id"));
                }
            }
        });
    }

    /**
     * Handle layers visibility
     */
    private void setupGridItemMiniOnClick(final ViewHolder viewHolder) {
        // The first tap on the image fades the info layer in over 500 ms and then makes the image
        // unclickable, so later taps do nothing.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!viewHolder.layout.isShown()) {
                    Animation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(500);
                    viewHolder.layout.startAnimation(alpha);
                    viewHolder.layout.setVisibility(View.VISIBLE);
                    viewHolder.image.setClickable(false);
                }
            }

        });
    }


    /**
     * Asks for confirmation first. The id is read before data.remove(position), because after the
     * removal that position points at the next entry.
     */
    public void deleteList(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.alert_list)).setMessage(activity.getResources().getString(R.string.alert_list_msg))
                .setPositiveButton(activity.getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The server removal runs on a background task while the local list is
                        // updated at once. Nothing waits for the task or reports its outcome.
                        new DeleteList().execute(data.get(position).optString("id"));
                        data.remove(position);
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.alert_back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                }).show();

    }


    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if (movieFilter == null) movieFilter = new MovieFilter();
        return movieFilter;
    }

    private class DeleteList extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            TMDBUser.removeList(activity, params[0]);
            return null;
        }
    }

    /**
     * Handle filter for search
     */
    private class MovieFilter extends Filter {

        /**
         * Runs on Filter's worker thread. It matches titles by case-insensitive substring using
         * US-locale lowercasing, so "Star" matches "Dark Star". An empty query returns the whole
         * held list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            constraint = constraint.toString().toLowerCase(Locale.US);
            if (constraint != null && constraint.length() != 0) {
                ArrayList<JSONObject> filterList = new ArrayList<JSONObject>();
                for (JSONObject object : filterDataHolder) {
                    if (object.optString("title").toLowerCase(Locale.US).contains(constraint)) {
                        filterList.add(object);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            } else {
                results.values = filterDataHolder;
                results.count = filterDataHolder.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. With an empty query data becomes the holder list itself, so
            // both names then refer to one list.
            data = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    }


}
