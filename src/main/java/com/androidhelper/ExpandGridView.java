/*
 * A GridView whose height measurement is switched by a flag: setExpanded only stores it, and each
 * later onMeasure either passes the parent's height spec through or swaps in a very large AT_MOST
 * bound. The flag does not request a layout itself, so it takes effect at the next measure pass.
 */
package com.androidhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures the height of all its rows, so it can sit inside a
 * ScrollView.
 */
public class ExpandGridView extends GridView {

	private boolean expanded = false;

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The shift keeps the size within the bits MeasureSpec leaves after its two mode bits.
			// An AT_MOST spec with no practical limit lets the grid report the full height of all
			// its rows.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
