/*
 * Shows a grid of movies read from a cached JSON array. The array is loaded once in the
 * background, using the request argument, when the fragment is created. The empty lifecycle
 * overrides only call through to GridFragment.
 */
package com.movie.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.movie.adapters.MovieAdapter;
import com.movie.parsing.WrapperItemsList;
import com.talsalor.movieroll.R;

public class ListCached extends GridFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter shares the items list that onPostExecute fills.
        adapter = new MovieAdapter(getActivity(), items);
        String request = getArguments().getString("request");

        // There is no paging: this single task loads the whole cached array.
        new LazyListParsing().execute(request);
    }

    private class LazyListParsing extends
            AsyncTask<String, Void, WrapperItemsList> {

        @Override
        protected WrapperItemsList doInBackground(String... strings) {
            String request = strings[0];
            WrapperItemsList itemsOfJSONArray = new WrapperItemsList();
            // Reads the results array of the cached data for this request.
            itemsOfJSONArray.parseCachedArray(request, null, "results");
            return itemsOfJSONArray;
        }

        @Override
        protected void onPostExecute(WrapperItemsList itemsOfJSONArray) {
            super.onPostExecute(itemsOfJSONArray);

            // An empty result shows the no-movies message instead of adding items. The spinner
            // stops in both cases and the adapter is refreshed when present.
            if (itemsOfJSONArray.getItems().size() > 0) {
                items.addAll(itemsOfJSONArray.getItems());
            } else {
                notFound.setVisibility(View.VISIBLE);
                notFound.setText(getResources().getString(R.string.alert_nomovies));
            }

            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
