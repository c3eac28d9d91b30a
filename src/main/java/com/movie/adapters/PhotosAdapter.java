/*
 * Backs a list with one row per URL in the caller's list. The list is held by reference, so the
 * count follows whatever the caller adds once notifyDataSetChanged is called. Each row reuses a
 * recycled view when one is offered, otherwise it inflates photo_item, and Picasso loads the URL
 * into its image.
 */
package com.movie.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

/**
 * One picture a row, loaded from the URL list that the caller keeps filling.
 */
public class PhotosAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> data;
    private LayoutInflater inflater;

    public PhotosAdapter(Activity a, ArrayList<String> urls) {
        activity = a;
        data = urls;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        View v = vi;
        if (v == null) {
            // Inflating with no parent drops the root's layout_ attributes from the XML, so the
            // list supplies default layout params.
            v = inflater.inflate(R.layout.photo_item, null);
        }
        ImageView image = (ImageView) v.findViewById(R.id.image);
        // A recycled row gets a new load into the same ImageView. Picasso cancels the earlier
        // request for that view, so an old picture does not land on the reused row.
        Picasso.with(activity.getApplicationContext()).load(data.get(position)).into(image);
        return v;
    }
}
