/*
 * Binds venue JSON objects from FoursquareTask to drawer rows of showime_theater_item, each
 * showing a numbered name and its location's address. MapFragmentActivity installs it in onParsed
 * with the same list that backs the markers.
 */
package com.talsalor.showtimes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.movie.adapters.ViewHolder;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TheaterAdapter extends BaseAdapter {    
	 
    private Activity activity;
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater;
 
    public TheaterAdapter(Activity a, ArrayList<JSONObject> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();
    }
 
    /**
     * Returns the position, not the venue object.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Rows are recycled through the shared ViewHolder's text and undertext fields, which are
        // looked up once per inflated view.
        if(convertView==null){
            vi = inflater.inflate(R.layout.showime_theater_item, null);                
        
        ViewHolder viewHolder = new ViewHolder();
               
            viewHolder.text = (TextView) 
                    vi.findViewById(R.id.title);
            viewHolder.undertext = (TextView) 
                    vi.findViewById(R.id.undertitle);          
                    
            vi.setTag(viewHolder);
        }
        
               
        ViewHolder holder = (ViewHolder) vi.getTag();

        
        JSONObject json = data.get(position);

        // Numbering from position+1 matches the marker titles from onParsed, so row 3 and marker
        // "3. ..." are the same venue. Every venue must contain a location object, or the address
        // lookup below throws.
        holder.text.setText(position+1+". "+json.optString("name"));
        String address = json.optJSONObject("location").optString("address");
       
		holder.undertext.setText(address);

        return vi;
    }
    
 
}
