/*
 * Holds view references that the adapters store as a view's tag so recycled rows can be bound
 * again without repeated lookups; each adapter fills only the fields its layout has.
 */
package com.movie.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	public ImageView image;
	public ImageView favorite;
	public TextView text;
	public TextView movies;
	public TextView shows;
	public TextView episodes;
	public TextView name;
	public TextView undertext;
	public TextView year;
	public TextView rating;
	public TextView date;
	public TextView likes;
	public TextView count;
	public View line;
	public ViewGroup layout;

}
