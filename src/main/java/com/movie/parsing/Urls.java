/*
 * Builds Wikipedia API query URLs that fetch an extract of up to ten sentences, external links and
 * language links for a title.
 */
package com.movie.parsing;

import com.talsalor.main.StringHelper;

public class Urls {
	/**
	 * The title is inserted unencoded, and only the prop value is encoded.
	 */
	public static String getWikiPerson(String title) {
		String url = "http://en.wikipedia.org/w/api.php?action=query&format=xml&titles="+title+"&prop="+StringHelper.toUtf("extracts|extlinks|langlinks")+"&exsentences=10&explaintext&redirects&lllimit=500&ellimit=max";
		return url;
	}
	/**
	 * locale becomes the subdomain, so "de" gives de.wikipedia.org.
	 */
	public static String getWikiPerson(String title, String locale) {
		String url = "http://"+locale+".wikipedia.org/w/api.php?action=query&format=xml&titles="+title+"&prop="+StringHelper.toUtf("extracts|extlinks|langlinks")+"&exsentences=10&explaintext&redirects&lllimit=500&ellimit=max";
		return url;
	}
}
