package com.kp.epaperpdf.utils;

import java.util.Calendar;
import java.util.Locale;

/** The date that edition URLs are filled with: {date} as yyyy-MM-dd, {page} as the page number. */
public class DateTokens {
    private static int year, month, day;

    public static void initDateTokens() {
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /** month counts from 0, as Calendar and DatePickerDialog do. */
    public static void setDate(int year, int month, int day) {
        DateTokens.year = year;
        DateTokens.month = month;
        DateTokens.day = day;
    }

    public static String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    public static String fillUrl(String url, String date, int page) {
        return url.replace("{date}", date).replace("{page}", String.valueOf(page));
    }
}
