/*
 * Callback passing any number of strings, as varargs, to a listener.
 */
package com.movie.interfaces;

public interface StringsListener {
	void passStrings(String... strings);
}
