/*
 * Checks StringHelper's hash and date helpers against the exact strings other screens parse or
 * show, so a change in output format fails here first.
 */
package com.talsalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class StringHelperTest {

    /**
     * The expected digest is 40 lowercase hex digits, the form the hash takes as text.
     */
    @Test
    public void sha1IsLowerCaseHex() {
        // the Trakt password hash
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringHelper.sha1Hash("abc"));
    }

    @Test
    public void datesComeOutInTheFormsTheScreensParse() throws Exception {
        // Movie.java parses convertDate's output with dd.MM.yyyy (TMDB release_date and OMDb DVD)
        SimpleDateFormat movie = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        // The release date makes a round trip: convertDate's output is parsed with dd.MM.yyyy and
        // formatted back, so output the movie screen cannot parse fails here.
        String release = StringHelper.convertDate("2014-05-16", "yyyy-MM-dd");
        assertEquals("2014-05-16", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(movie.parse(release)));
        assertEquals("05.03.2015", StringHelper.convertDate("05 Mar 2015", "dd MMM yyyy"));
        // Unparseable input gives an empty string rather than an exception.
        assertEquals("", StringHelper.convertDate("N/A", "dd MMM yyyy"));
        // tweets' created_at, shown by SocialAdapter
        assertEquals("24 Sep, 2012", StringHelper.convertDate("Mon Sep 24 12:35:21 +0000 2012",
                "EEE MMM dd HH:mm:ss ZZZZZ yyyy", "dd MMM, yyyy"));
        // Trakt first_aired seconds; 0 is "no date" for SeasonsAdapter
        assertEquals("16.05.2014", StringHelper.convertDateInt(1400241600));
        // The same seconds count with a pattern given. Zero yields a value that isValueNotEmpty
        // rejects, as does the literal text null.
        assertEquals("16 May, 2014", StringHelper.convertDateInt(1400241600, "dd MMM, yyyy"));
        assertFalse(StringHelper.isValueNotEmpty(StringHelper.convertDateInt(0)));
        assertFalse(StringHelper.isValueNotEmpty("null"));
    }
}
