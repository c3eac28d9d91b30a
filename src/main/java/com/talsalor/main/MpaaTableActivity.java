/*
 * Shows the rating table layout with the action bar hidden. It lets each tapped TextView toggle
 * between a two-line, end-ellipsized summary and its full text.
 */
package com.talsalor.main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talsalor.movieroll.R;

public class MpaaTableActivity extends ActionBarActivity {
	
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpaa_table);

        getSupportActionBar().hide();
	}

	/**
	 * The view's tag must already be a String. "2" marks the collapsed state and switches to up to
	 * 30 lines, tagged "100". Any other tag collapses the view back to two lines.
	 */
	public void onClickExpand(View v) {
		if (((String)v.getTag()).equals("2")) {
			((TextView) v).setEllipsize(null);
			((TextView) v).setMaxLines(30);
			v.setTag("100");
		} else {
			((TextView) v).setEllipsize(TextUtils.TruncateAt.END);		
			((TextView) v).setMaxLines(2);
			v.setTag("2");
		}
	}

}
