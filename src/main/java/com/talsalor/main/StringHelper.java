/*
 * Static text helpers: value checks, form URL encoding, SHA-1 hashing, date conversion between
 * patterns, bracket removal from titles and readable byte sizes. All date parsing and formatting
 * uses Locale.US, so month names and digits do not follow the device locale. The dd.MM.yyyy
 * default keeps the app's dates in one form.
 */
package com.talsalor.main;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringHelper {

	/**
	 * The app's own date form; Movie parses convertDate's output back with it.
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";

	/**
	 * False for null, blank, the literal "null" that optString gives for a JSON null, and "0",
	 * which the services give for an unknown budget or revenue.
	 */
	public static boolean isValueNotEmpty(String s) {
		return s != null && s.trim().length() > 0 && !s.equals("null") && !s.equals("0");
	}

	/**
	 * URL-encodes as UTF-8 form data, so a space becomes "+". Null gives "".
	 */
	public static String toUtf(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 bytes.
	 */
	public static String sha1Hash(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// %02x keeps leading zeros, so every byte gives two characters and the 20-byte SHA-1
			// gives 40.
			for (byte b : hash)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Unix seconds as dd.MM.yyyy; 0 gives "".
	 */
	public static String convertDateInt(int unixSeconds) {
		return convertDateInt(unixSeconds, DATE_FORMAT);
	}

	public static String convertDateInt(int unixSeconds, String pattern) {
		if (unixSeconds == 0)
			return "";
		// The 1000L widens to long before multiplying. In int milliseconds, anything past
		// 2,147,483 seconds (about 25 days) would overflow.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(unixSeconds * 1000L));
	}

	/**
	 * Re-formats a date read with inPattern as dd.MM.yyyy; "" when it does not parse.
	 */
	public static String convertDate(String date, String inPattern) {
		return convertDate(date, inPattern, DATE_FORMAT);
	}

	public static String convertDate(String date, String inPattern, String outPattern) {
		if (date == null)
			return "";
		try {
			// New formatters are built on each call, since a shared SimpleDateFormat is not
			// thread-safe. parse stops once the pattern matches, so "1999-10-15T20:00" read with
			// yyyy-MM-dd still gives "15.10.1999".
			Date d = new SimpleDateFormat(inPattern, Locale.US).parse(date);
			return new SimpleDateFormat(outPattern, Locale.US).format(d);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Drops every (...) and [...] part with the space before it.
	 */
	public static String removeBrackets(String s) {
		if (s == null)
			return null;
		// Each pass removes only brackets that contain no brackets of the same kind. "Alien (1979)
		// [HD]" becomes "Alien", but "a (b (c))" becomes "a (b)".
		return s.replaceAll("\\s*\\([^()]*\\)", "").replaceAll("\\s*\\[[^\\[\\]]*\\]", "");
	}

	/**
	 * Sizes such as "1.2 MB" (si: powers of 1000) or "1.2 MiB" (powers of 1024).
	 */
	public static String readableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Negative counts also take this branch, so the logarithm below only ever sees values of
		// at least one unit.
		if (bytes < unit)
			return bytes + " B";
		// exp is the whole power of unit that fits. For 1,500,000 with si, ln(1.5e6)/ln(1000) is
		// about 2.06, so exp is 2, the prefix is "M" and the result is "1.5 MB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// exp 1 maps to k or K. A long never reaches exp 7, so charAt stays within the six
		// prefixes.
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
