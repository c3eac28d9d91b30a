/*
 * Binds showtime JSON objects to rows of the showime_item layout. Each row shows the theater_title
 * text, the times with two separator sequences turned into ", ", and a Picasso-loaded poster or a
 * stub image. getView serves a list with row recycling, while the static view builds a single row
 * on its own.
 */
package com.talsalor.showtimes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShowtimeAdapter extends BaseAdapter {    
	 
    private Activity activity;
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater;
 
    public ShowtimeAdapter(Activity a, ArrayList<JSONObject> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();
    }
 
    /**
     * Returns the position itself rather than the JSON object, so callers must take the data from
     * the list they passed in.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A newly inflated row gets a ViewHolder stored as its tag. Recycled rows reuse that tag,
        // so the three findViewById lookups happen once per inflated view.
        if(convertView==null){
            vi = inflater.inflate(R.layout.showime_item, null);                
        
        ViewHolder viewHolder = new ViewHolder();
               
            viewHolder.title = (TextView) 
                    vi.findViewById(R.id.title);
            viewHolder.time = (TextView) 
                    vi.findViewById(R.id.time);
            viewHolder.image = (ImageView) 
                    vi.findViewById(R.id.image);
                    
            vi.setTag(viewHolder);
        }
        
               
        ViewHolder holder = (ViewHolder) vi.getTag();

        
        JSONObject json = data.get(position);

        holder.title.setText(json.optString("theater_title"));
        String times = json.optString("times");
        
        // Both separator sequences become ", ", so the showtimes read as a comma-separated list.
        times = times.replace("\u200e \u00a0\u200e \u00a0\u200e", ", ");
        times = times.replace("\u200e \u200e \u00a0", ", ");
        holder.time.setText(times);
        // The poster URL has ".jpg" replaced by "-138.jpg", so ".../p.jpg" becomes
        // ".../p-138.jpg". Objects without an images key show the stub drawable.
        if(json.has("images")){
        	String url = json.optJSONObject("images").optString("poster").replace(".jpg", "-138.jpg");
            Picasso.with(activity.getApplicationContext())
            .load(url)
            .into(holder.image);
        } else {
        	holder.image.setImageResource(R.drawable.stub);
        }
        return vi;
    }
    
    /**
     * Builds a standalone row with the same binding as getView, but without recycling or a tag,
     * for use outside an adapter.
     */
    public static View view(Activity a, JSONObject json){
    	LayoutInflater layoutInflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View vi = layoutInflater.inflate(R.layout.showime_item, null);                
             
    	ViewHolder viewHolder = new ViewHolder();
               
            viewHolder.title = (TextView) 
                    vi.findViewById(R.id.title);
            viewHolder.time = (TextView) 
                    vi.findViewById(R.id.time);
            viewHolder.image = (ImageView) 
                    vi.findViewById(R.id.image);
                    
        viewHolder.title.setText(json.optString("theater_title"));
        String times = json.optString("times");
        
        times = times.replace("\u200e \u00a0\u200e \u00a0\u200e", ", ");
        times = times.replace("\u200e \u200e \u00a0", ", ");
        viewHolder.time.setText(times);
        if(json.has("images")){
        	String url = json.optJSONObject("images").optString("poster").replace(".jpg", "-138.jpg");
            Picasso.with(a.getApplicationContext())
            .load(url)
            .into(viewHolder.image);
        } else {
        	viewHolder.image.setImageResource(R.drawable.stub);
        }
        return vi;
        
    }
    
    private static class ViewHolder {
        
        public TextView title;
        public TextView time;
        public ImageView image;
       
    }
    

 
}
