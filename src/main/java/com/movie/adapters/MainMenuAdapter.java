/*
 * Builds the home menu as a list adapter with two row layouts: button rows (menu_item_parent) and
 * a swipeable image pager row (menu_item_viewpager). Rows come from OptionItem entries that
 * setMainMenu adds, and the constructor leaves the list empty until that call. getView picks each
 * row's layout from the item's viewType and caches the found views in a tag. It then either fills
 * the button's text, icon, count and optional Trakt library links through setButtonView, or gives
 * the pager a fresh MoviePagerAdapter.
 */
package com.movie.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsalor.main.Intents;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.Trakt;

import java.util.ArrayList;

public class MainMenuAdapter extends BaseAdapter {
    /**
     * These view-type ids must stay between 0 and getViewTypeCount() - 1, so adding a third type
     * also means raising that count.
     */
    public static final int ITEM_MAIN = 0;
    public static final int ITEM_VIEWPAGER = 1;

    private final Activity activity;
    private final LayoutInflater inflater;

    /**
     * The list is returned directly by getItems. Callers that change it must call
     * notifyDataSetChanged themselves.
     */
    private final ArrayList<OptionItem> items;

    public MainMenuAdapter(Activity a)
    {
        this.activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<OptionItem>();
        items.clear();
    }

    /**
     * Each call appends nine items without clearing the list, so a second call shows every entry
     * twice. The first two items carry the play intent and the other seven the mail intent.
     */
    public void setMainMenu()
    {
        Resources res = activity.getResources();
        Context context = activity.getApplicationContext();

        items.add(new OptionItem(R.drawable.mark_s, res.getString(R.string.showtimes), Intents.playIntent(context)));
        items.add(new OptionItem("http://image.tmdb.org/t/p/w600/zkBSu5jNI9YrAGvvy8cAAc7BZX5.jpg", "IN CINEMAS WORLDWIDE", Intents.playIntent(context)));
        items.add(new OptionItem(R.drawable.trakticon_s, res.getString(R.string.popular_tv), Intents.contactMail(context)));
        items.add(new OptionItem(R.drawable.charts, res.getString(R.string.button_charts), Intents.contactMail(context)));
        items.add(new OptionItem(R.drawable.upcoming, res.getString(R.string.button_upcom), Intents.contactMail(context)));
        items.add(new OptionItem(R.drawable.dollar, res.getString(R.string.button_topbox), Intents.contactMail(context)));

        items.add(new OptionItem(R.drawable.dvd, res.getString(R.string.button_topdvd), Intents.contactMail(context)));
        items.add(new OptionItem(R.drawable.dvds, res.getString(R.string.button_newdvd), Intents.contactMail(context)));
        items.add(new OptionItem(R.drawable.rndms, res.getString(R.string.button_random), Intents.contactMail(context)));

        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public ArrayList<OptionItem> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of ITEM_ types, so that the list keeps a separate recycle
        // pool per layout and never reuses a button row at a pager position.
        return 2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The holder is built on every call but is used only when a row is inflated. For a
        // recycled row it is replaced by the holder stored in the tag.
        ViewHolder holder = new ViewHolder();
        final OptionItem option = items.get(position);

        if (v == null) {
            int type = getItemViewType(position);
            switch (type) {
                case ITEM_MAIN:
                    v = inflater.inflate(R.layout.menu_item_parent, null);
                    holder.count = (TextView) v.findViewById(R.id.count);
                    holder.undertext = (TextView) v.findViewById(R.id.button);

                    holder.layout = (ViewGroup) v.findViewById(R.id.subItem);
                    holder.movies = (TextView) v.findViewById(R.id.movies);
                    holder.shows = (TextView) v.findViewById(R.id.shows);
                    holder.episodes = (TextView) v.findViewById(R.id.episodes);
                    break;
                case ITEM_VIEWPAGER:
                    v = inflater.inflate(R.layout.menu_item_viewpager, null);
                    holder.undertext = (TextView) v.findViewById(R.id.info);
                    break;
            }

            holder.name = (TextView) v.findViewById(R.id.title);
            holder.image = (ImageView) v.findViewById(R.id.icon);

            v.setTag(holder);
        }

        holder = (ViewHolder) v.getTag();

        if (getItemViewType(position) == ITEM_MAIN) {
            setButtonView(option, holder);
        } else if (getItemViewType(position) == ITEM_VIEWPAGER) {
            // A new pager adapter with no photo list is made on every bind, and it always shows
            // three blank pages.
            MoviePagerAdapter adapter = new MoviePagerAdapter(activity.getApplicationContext(), null);
            ((ViewPager) v).setAdapter(adapter);
        }

        return v;
    }

    private void setButtonView(final OptionItem option, ViewHolder holder) {
        // A non-zero drawable resource takes priority over imageUrl. The resource is drawn below
        // the title text, while a URL is loaded by Picasso into the icon ImageView. An item with
        // neither keeps whatever the recycled row last showed.
        if (option.iconResource != 0) {
            Drawable d = activity.getResources().getDrawable(option.iconResource);

            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
        } else if (option.imageUrl != null) {
            Picasso
                .with(activity.getApplicationContext())
                .load(option.imageUrl)
                .into(holder.image);
            AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.scale_infinite_slow);
        }

        holder.name.setText(option.title);

        // Only a non-null count other than "0" is written to the count view; otherwise it is cleared.
        if (option.count != null && !option.count.equals("0")) {
            holder.count.setText(option.count);
        } else {
            holder.count.setText("");
        }

        // With a listener, the view becomes visible and clickable. Without one it is hidden but
        // still takes up its space (INVISIBLE, not GONE).
        if (holder.undertext != null) {
            if (option.clickListener != null) {
                holder.undertext.setVisibility(View.VISIBLE);
                holder.undertext.setOnClickListener(option.clickListener);
            } else {
                holder.undertext.setVisibility(View.INVISIBLE);
            }
        }

        if (holder.layout != null) {
            // The movies, shows and episodes sub-row appears only when the item has a subItem.
            // Each count is shown above its localized label, e.g. 12 + "\n" + the movies string.
            if (option.subItem != null) {
                holder.layout.setVisibility(View.VISIBLE);
                holder.movies.setText(option.subItem.movies + "\n" + activity.getString(R.string.movies));
                holder.shows.setText(option.subItem.shows + "\n" + activity.getString(R.string.shows));
                holder.episodes.setText(option.subItem.episodes + "\n" + activity.getString(R.string.episodes));

                holder.movies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // subItem.url is appended to the movies library endpoint, and the result
                        // passes through Trakt.getUserUrl before the list screen opens.
                        String url = Trakt.getUserUrl(activity.getApplicationContext(), "https://api.trakt.tv/user/library/movies/" + option.subItem.url);
                        Intent mIntent = Intents.traktList(activity.getApplicationContext(), url, activity.getString(R.string.trakt_movies));
                        activity.startActivity(mIntent);
                    }
                });

                // One listener is shared by shows and episodes, so both open the user's show
                // library.
                View.OnClickListener showsClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = Trakt.getUserUrl(activity.getApplicationContext(), "https://api.trakt.tv/user/library/shows/" + option.subItem.url);
                        Intent mIntent = Intents.traktList(activity.getApplicationContext(), url, activity.getString(R.string.trakt_shows));
                        activity.startActivity(mIntent);
                    }
                };

                holder.shows.setOnClickListener(showsClick);
                holder.episodes.setOnClickListener(showsClick);
            } else {
                holder.layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves three pages. Each page is a new blank ImageView that is both the page's view and its
     * key object, which is why isViewFromObject compares by identity.
     */
    private class MoviePagerAdapter extends PagerAdapter {
        Context context;
        private ArrayList<String> photos;

        MoviePagerAdapter(Context context, ArrayList<String> photos) {
            this.context = context;
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }
}
