/*
 * Callback passing a single string to its listener.
 */
package com.movie.interfaces;

public interface StringListener {
	void passString(String s);
}
