/*
 * Backs a grid of people, cast or crew, held as a list of JSON objects. getView inflates or reuses
 * a grid_item_person cell and passes it to setView, which fills in the name, the role line and a
 * profile image loaded through Picasso. The adapter keeps the caller's list itself rather than a
 * copy, so changes to that list show after the grid refreshes. getItem and getItemId both return
 * the position, not the entry.
 */
package com.movie.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movie.parsing.ImageUrl;
import com.squareup.picasso.Picasso;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CastAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * Scratch holder shared by getView and setView. It is overwritten from the row's tag on every
     * bind, so it always refers to the row currently being bound.
     */
    private ViewHolder viewHolder;

    public CastAdapter(Activity a, ArrayList<JSONObject> d) {
        activity = a;
        data = d;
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
    public View getView(final int position, View vi, ViewGroup parent) {
        View v = vi;
        if (v == null) {
            v = inflater.inflate(R.layout.grid_item_person, null);

            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) v.findViewById(R.id.title);
            viewHolder.undertext = (TextView) v.findViewById(R.id.undertitle);
            viewHolder.image = (ImageView) v.findViewById(R.id.image);

            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.undertext.setVisibility(View.VISIBLE);

            // Storing the holder as the tag lets recycled cells skip the findViewById lookups, and
            // setView reads it back from there.
            v.setTag(viewHolder);
        }

        setView(position, v);

        return v;
    }

    protected void setView(int position, View vi) {
        viewHolder = (ViewHolder) vi.getTag();

        JSONObject entry = data.get(position);

        // Setting all values in listview
        viewHolder.text.setText(entry.has("title") ? entry.optString("title") : entry.optString("name"));

        
        
        // Cast entries carry "character" and crew entries carry "job". An empty character clears
        // the under-title text.
        if (entry.has("character")) {
        	String character = entry.optString("character");
        	if(StringHelper.isValueNotEmpty(character))
        	{
        		viewHolder.undertext.setText(entry.optString("character"));
        	}
        	else
        	{
        		viewHolder.undertext.setText("");
        	}
        } else {
        	// optString returns "" for a missing key, so an entry with neither "character" nor
        	// "job" gets a blank under-title.
        	viewHolder.undertext.setText(entry.optString("job"));
        }

        String image = ImageUrl.getImage(entry, "w185", "profile_path");
        
        // The man drawable is shown until the profile image arrives, including in recycled cells,
        // so a previous person's photo does not linger.
        Picasso
            .with(activity)
            .load(image)
            .placeholder(R.drawable.man)
            .into(viewHolder.image);
    }
}
