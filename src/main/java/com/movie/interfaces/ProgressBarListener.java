/*
 * Callback run once the work behind a progress bar completes.
 */
package com.movie.interfaces;

public interface ProgressBarListener {
	void onComplete();
}
