package com.zallatro.veemart.utilities;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown on screens and sent to the server. A null date gives "".
 */
public class DateUtils {

    /** Day-month-year, e.g. "05-03-2024"; getDate(String) reads it back. */
    private static final String DATE = "dd-MM-yyyy";

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /** e.g. "05-03-2024". */
    public static String getDate(Date date) {
        return format(date, DATE);
    }

    /**
     * Reads a day-month-year text with or without leading zeros ("05-03-2024" or "5-3-2024", as
     * the collection date picker writes it). Returns null when the text is null or not such a date.
     */
    public static Date getDate(String text) {
        if (text == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        text = text.trim();
        Date date = format.parse(text, position);
        return position.getIndex() == text.length() ? date : null;
    }

    /** ISO day for the server, e.g. "2024-03-05" (an order's delivery_date). */
    public static String getDateUniversal(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** e.g. "05-03-2024 09:30 AM". */
    public static String getDateTime(Date date) {
        return format(date, DATE + " hh:mm a");
    }

    /** e.g. "05 Mar 2024". */
    public static String getDateDesc(Date date) {
        return format(date, "dd MMM yyyy");
    }

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
