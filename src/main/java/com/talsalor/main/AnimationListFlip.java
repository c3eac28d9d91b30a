/*
 * Runs a two-stage card flip around the Y axis between a pair of views, using the nineoldandroids
 * animators. The outgoing view speeds up as it turns from 0 to 90 degrees. A listener then swaps
 * the two visibilities and starts the incoming view, which slows as it turns from -90 to 0.
 */
package com.talsalor.main;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Flips between two views: the visible one turns away, then the hidden one turns in.
 */
public class AnimationListFlip {

	public static void flipit(View a, View b) {
		// If a is GONE, b is treated as the visible one. Otherwise a is, even when both views are
		// visible.
		final View visible = a.getVisibility() == View.GONE ? b : a;
		final View hidden = visible == a ? b : a;

		final ObjectAnimator in = ObjectAnimator.ofFloat(hidden, "rotationY", -90f, 0f);
		in.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator out = ObjectAnimator.ofFloat(visible, "rotationY", 0f, 90f);
		out.setInterpolator(new AccelerateInterpolator());
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				visible.setVisibility(View.GONE);
				hidden.setVisibility(View.VISIBLE);
				// The incoming view starts only after the outgoing one ends, so the two faces
				// never show edge-on together.
				in.start();
			}
		});
		out.start();
	}
}
