package com.talsalor.notificate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckDate {

	private static final String OLD_FORMAT = "dd MMM yyyy";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Parses English month names under Locale.US, e.g. "05 Mar 2015" becomes "2015-03-05". Text
	 * in another form, such as "N/A", is returned unchanged.
	 */
	public static String convertDateFormat(String oldDateString){

		Date convertedDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.US);
		try {
			convertedDate = sdf.parse(oldDateString);
		} catch (ParseException e) {
			return oldDateString;
		}

		sdf.applyPattern(DATE_FORMAT);
		String parsedDateString = sdf.format(convertedDate);
		return parsedDateString;
	}

	/**
	 * The parsed date is local midnight, so this turns true from the start of the release day. A
	 * date that does not parse counts as released.
	 */
	public static boolean isReleased(String release){
		Date givenDate = getDateFromString(release);
		Date today = new Date();
		if (givenDate == null || today.after(givenDate)){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries "yyyy-MM-dd" first, then "dd MMM yyyy"; returns null if neither parses or the input is
	 * null.
	 */
	public static Date getDateFromString(String stringDate){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		Date date = null;
		try {
			date = sdf.parse(stringDate);
		} catch (ParseException e) {
			sdf = new SimpleDateFormat(OLD_FORMAT, Locale.US);
			try {
				date = sdf.parse(stringDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return date;
	}
}
