/*
 * Renders mixed search results in a grid: titles, people or companies, each a JSON object. Each
 * cell shows a title or name, a dotted release date when one exists, and an image whose JSON key
 * comes from whichever path field the entry has. getCount treats a null list as empty. Recycled
 * cells are reused through the holder kept in their tag.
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

public class FastSearchAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<JSONObject> data;
    protected LayoutInflater inflater;

    public FastSearchAdapter(Activity a, ArrayList<JSONObject> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.grid_item_fast_search, null);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) vi.findViewById(R.id.title);
            holder.undertext = (TextView) vi.findViewById(R.id.undertitle);
            holder.image = (ImageView) vi.findViewById(R.id.image);
            vi.setTag(holder);
        } else {
            vi = convertView;
        }
        JSONObject entry = data.get(position);
        ViewHolder holder = (ViewHolder) vi.getTag();

        String date = "";
        // For example, "2014-05-23" becomes "2014.05.23". An empty date or the value "1900-00-00"
        // leaves the under-title blank.
        if (StringHelper.isValueNotEmpty(entry.optString("release_date")) && !entry.optString("release_date").equals("1900-00-00")) {
            date = entry.optString("release_date").replace("-", ".");
        }

        String title = entry.has("title") ? entry.optString("title") : entry.optString("name");

        String image = "";

        // The keys are tried in the order poster, profile, logo. An entry with none of them passes
        // an empty key name to ImageUrl.getImage.
        if (entry.has("poster_path")) {
            image = "poster_path";
        } else if (entry.has("profile_path")) {
            image = "profile_path";
        } else if (entry.has("logo_path")) {
            image = "logo_path";
        }

        // The size argument is null here, unlike the "w185" that CastAdapter passes.
        image = ImageUrl.getImage(entry, null, image);

        holder.text.setText(title);
        holder.undertext.setText(date);

        Picasso
            .with(activity.getApplicationContext())
            .load(image)
            .into(holder.image);

        return vi;
    }
}
