/*
 * Date helpers: a whole-day distance from a given day to today, and a DecimalFormat wrapper that
 * pads numbers.
 */
package com.quanelix.row.calls.tinkerSupport;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class CallTimeFormatter {

    /** Whole calendar days from the given day to today; negative for a day after today. */
    public static int daysFromToday(Calendar date) {
        // The clone keeps the caller's Calendar unchanged while its time fields are zeroed.
        Calendar day = (Calendar) date.clone();
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs days of 23 or 25 hours: across a daylight-saving change, yesterday's
        // midnight may lie 23 hours back, which is 0.958 days and rounds to 1.
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    /** Formats the number with the pattern, so "00" and 5 give "05". */
    public static String formatNumber(String pattern, int number) {
        return new DecimalFormat(pattern).format(number);
    }
}
