/*
 * Lists saved release notifications in a fragment. On create it parses the cached JSON file under
 * external storage and puts its "results" array into a list shared with NotifyAdapter, then stores
 * the count in preferences. Once the activity exists it styles the list view and wires taps, which
 * open the movie screen by id and title.
 */
package com.talsalor.notificate;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.movie.parsing.WrapperItemsList;
import com.talsalor.main.Conf;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListNotifications extends ListFragment implements AdapterView.OnItemClickListener {

    ArrayList<JSONObject> items = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/movie_roll/notifications";
        WrapperItemsList itemsOfJSONArray = new WrapperItemsList();
        itemsOfJSONArray.parseCachedArray(url, null, "results");

        // The adapter is built on this same list, and its delete buttons remove entries from it.
        // This keeps click positions in onItemClick matched to the rows that are shown.
        items.clear();
        items.addAll(itemsOfJSONArray.getItems());

        NotifyAdapter adapter = new NotifyAdapter(getActivity(), items);
        setListAdapter(adapter);
        // remember how many notifications are listed
        Prefs.setListCount(getActivity().getApplicationContext(), Conf.LIST_NOTIFIES, items.size());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider));
        getListView().setOnItemClickListener(this);
        int borders = getResources().getDimensionPixelSize(R.dimen.borders);
        getListView().setPadding(borders, getResources().getDimensionPixelSize(R.dimen.actionbar_height_with_padding), borders, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // optString gives an empty string when a key is absent, so a malformed entry opens the
        // movie screen with empty values instead of throwing.
        String movieId = items.get(position).optString("movieId");
        String title = items.get(position).optString("title");
        startActivity(Intents.movieByIdTitle(getActivity(), movieId, title));
    }
}
