/*
 * Renders each notification entry as a row with title, release headline and date, a day count
 * relative to now, and a backdrop image loaded by Picasso. The list passed in is stored as-is, not
 * copied, so the delete button's removals also change the caller's list.
 */
package com.talsalor.notificate;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movie.parsing.CacheJSONArray;
import com.squareup.picasso.Picasso;
import com.talsalor.main.Conf;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class NotifyAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<JSONObject> data;
    private LayoutInflater inflater = null;

    public NotifyAdapter(Activity a, ArrayList<JSONObject> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        // Recycled rows are reused, and every text, image and click listener is set again below,
        // so nothing from the previous entry stays.
        if(convertView==null)
            vi = inflater.inflate(R.layout.notify_item, null);
        TextView title = (TextView)vi.findViewById(R.id.title);
        TextView date = (TextView)vi.findViewById(R.id.date);
        TextView timeLeft = (TextView)vi.findViewById(R.id.timeLeft);
        ImageView image = (ImageView)vi.findViewById(R.id.image);
        ImageView delete = (ImageView)vi.findViewById(R.id.delete);


        final JSONObject object = data.get(position);

        String release = object.optString("release");
        long now = new Date().getTime();
        // The release must parse in one of CheckDate's two forms. getDateFromString returns null
        // otherwise, and getTime would then fail here.
        long releaseTime = CheckDate.getDateFromString(release).getTime();

        // Integer division truncates toward zero. E.g. a release at local midnight seen at 18:00
        // the day before is 6 hours away, which gives 0 and shows as today.
        long days = (releaseTime - now) / DateUtils.DAY_IN_MILLIS;

        title.setText(object.optString("title"));
        // Dashes in a stored yyyy-MM-dd date become dots, e.g. 2015-03-05 shows as 2015.03.05.
        date.setText(object.optString("releaseHeadline")+" "+release.replace("-", "."));

        String timeDifference = "Days left: " +days;
        if (days == 0) {
            timeDifference = activity.getResources().getString(R.string.today);
        } else if (days < 0) {
            // A negative count loses its minus sign, e.g. -3 shows as "Days ago: 3".
            timeDifference = "Days ago: " +String.valueOf(days).replace("-", "");
        }
        timeLeft.setText(timeDifference);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the entry's alarm, removes the entry from the cache file, then from the
                // shared list, then stores the new count before redrawing.
                NotifyHelper.cancelAlarm(activity.getApplicationContext(), object.optString("id"));
                CacheJSONArray helper = new CacheJSONArray(activity.getApplicationContext(), 1);
                helper.removeFromNotifications(object);
                data.remove(object);
                Prefs.setListCount(activity.getApplicationContext(), Conf.LIST_NOTIFIES, data.size());
                notifyDataSetChanged();
            }
        });

        Picasso.with(activity.getApplicationContext()).load(object.optString("backdrop")).into(image);

        return vi;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
