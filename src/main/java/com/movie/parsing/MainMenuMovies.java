/*
 * Requests TMDb's popular movies through WrapperItemsList.parseList, then calls getItems without
 * storing its result.
 */
package com.movie.parsing;

public class MainMenuMovies {

	public void setupItems()
	{
		WrapperItemsList itemsOfJSONArray = new WrapperItemsList();
		itemsOfJSONArray.parseList("http://api.themoviedb.org/3/movie/popular?", "apikey=YOUR_API_KEY", "total", 0, "movies");
		itemsOfJSONArray.getItems();
	}
	
	
}
