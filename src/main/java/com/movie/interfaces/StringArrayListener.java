/*
 * Callback handing a list of URL strings to a fragment.
 */
package com.movie.interfaces;

import java.util.ArrayList;

public interface StringArrayListener {
	void passStringsToFragment(ArrayList<String> urls);
}
