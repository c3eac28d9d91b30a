/*
 * Shows movies similar to a given movie through LazyList's loading. On attach it registers itself
 * with the hosting ActivityMovieAndPerson as its similar-list listener. When that activity passes
 * a movie id, it builds the similar_movies request and starts the parse.
 */
package com.movie.fragments;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;

import com.movie.interfaces.StringListener;
import com.talsalor.main.ActivityMovieAndPerson;

/* List of similar movies */

public class SimilarList extends LazyList implements StringListener, AbsListView.OnScrollListener
{
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            Context context = getActivity();
            ((ActivityMovieAndPerson)context).stringListenerSimilar = this;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
        }
    }

    @Override
    public void passString(String id)
    {
        // For example, id "550" gives the request movie/550/similar_movies?.
        mBase = "http://api.themoviedb.org/3/movie/";
        mRequest = mBase + id + "/similar_movies?";
        prepareParsing();
    }
}
