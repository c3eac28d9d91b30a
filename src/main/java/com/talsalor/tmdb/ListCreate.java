/*
 * Holds a create method that takes nothing and does nothing.
 */
package com.talsalor.tmdb;

public class ListCreate {

	public void create() {

	}

}
