/*
 * Converts between Date and UTC text with milliseconds, building a new strict formatter on each
 * call so that no two calls share formatter state.
 */
package org.alnoza.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the tickets and tokens carry them, in UTC: 2005-02-04T23:00:00.000Z
 */
public class HelpersDateTime {

	public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static String datetostring(Date date) {
		return newFormat().format(date);
	}

	public static Date dateformat(String date) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Date parsed = newFormat().parse(date, pos);
		// The whole text must be used: trailing characters after the Z are refused, and a text
		// such as yesterday makes parse return null.
		if (parsed == null || pos.getIndex() != date.length()) {
			throw new ParseException("Not a date of the form " + DATE_PATTERN + ": " + date, pos.getErrorIndex());
		}
		return parsed;
	}

	private static SimpleDateFormat newFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Strict parsing refuses fields that are out of range, such as month 13, instead of
		// rolling them over into the next year.
		format.setLenient(false);
		return format;
	}
}
