package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

/**
 * Supplies a tab image for each position, with getCount() giving how many there are.
 */
public interface ImageTabDrawableAdapter
{

    /**
	 * @return the number of items in this adapter.
	 */
	public int getCount();

    /** 
	 * @param position position of the item.
	 * @return the Drawable of the item.
	 */
	public Drawable getDrawable(final int position);
}
