/*
 * Callback telling the activity that a random movie has been generated.
 */
package com.movie.interfaces;

public interface ActivityCommunicator {
	void randomMovieGenerated();
}
