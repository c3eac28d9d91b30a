/*
 * Callback handing a parsed TVObject from a task to a fragment.
 */
package com.movie.interfaces;

import com.talsalor.trakt.TVObject;

public interface JsonArrayListener {
	void passArrayToFragment(TVObject tv);
}
