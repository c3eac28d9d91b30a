/*
 * Holds an OptionItem sub-item: a URL plus final episode, show and movie counts.
 */
package com.movie.adapters;

public class OptionSubItem {

    public final String url;
    public final int episodes, shows, movies;

    public OptionSubItem(int episodes, int shows, int movies, String url) {
        this.url = url;
        this.episodes = episodes;
        this.shows = shows;
        this.movies = movies;
    }
}
