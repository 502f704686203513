package com.zalverel.object;

import android.text.TextUtils;

import com.zalverel.utils.SettingsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Renders dates using the letters of a PHP-style WordPress date format, one character at a time.
 */
public class WordpressDate {

    /**
     * Produces output like "March 5, 2021": full month, day without a leading zero, four-digit
     * year.
     */
    private static final String DEFAULT_DATE_FORMAT = "F j, Y";
    private static WordpressDate wordpressDate;

    private WordpressDate() {

    }

    /**
     * Lazy singleton without synchronization; two threads racing here may each build an instance,
     * which is harmless since it holds no state.
     */
    public static WordpressDate getInstance() {
        if (wordpressDate == null) {
            wordpressDate = new WordpressDate();
        }
        return wordpressDate;
    }

    public String parse(Date date) {
        return parse(date, SettingsUtils.getDateFormat());
    }

    /**
     * Characters with no mapping, such as ',' or ' ', are copied through unchanged, so "F j, Y"
     * keeps its punctuation.
     */
    public String parse(Date date, String dateFormatString) {
        if (TextUtils.isEmpty(dateFormatString)) {
            dateFormatString = DEFAULT_DATE_FORMAT;
        }
        String outputDate = "";

        Calendar calendar = Calendar.getInstance();
        // A null date leaves every letter unmapped, so the result is the format string itself.
        if (date != null) {
            calendar.setTime(date);
        }

        for (int i = 0; i < dateFormatString.length(); i++) {
            char val = dateFormatString.charAt(i);
            String parsedVal = parseString(val, date);
            if (TextUtils.isEmpty(parsedVal)) {
                outputDate += val;
            } else {
                outputDate += parsedVal;
            }
        }

        return outputDate;
    }

    /**
     * Returns an empty string for unknown letters or a null date; the caller treats empty as "copy
     * the raw character".
     */
    private String parseString(char val, Date date) {
        if (date != null) {
            switch (val) {
                //Day of the month without leading zeros.
                case 'j':
                    return new SimpleDateFormat("d", Locale.getDefault()).format(date);
                //Day of the month with leading zeros.
                case 'd':
                    return new SimpleDateFormat("dd", Locale.getDefault()).format(date);
                //A textual representation of a day, three letters.
                case 'D':
                    return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
                //A full textual representation of a day.
                case 'l':
                    return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
                // English suffix for the day of the month, 2 characters.
                case 'S':
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return getDayOfMonthSuffix(calendar.get(Calendar.DAY_OF_MONTH));
                //Numeric representation of the month without leading zeros.
                case 'n':
                    return new SimpleDateFormat("M", Locale.getDefault()).format(date);
                //Numeric representation of a month, with leading zeros.
                case 'm':
                    return new SimpleDateFormat("MM", Locale.getDefault()).format(date);
                //A short textual representation of a month, three letters.
                case 'M':
                    return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
                //A full textual representation of a month, such as January or March.
                case 'F':
                    return new SimpleDateFormat("MMMM", Locale.getDefault()).format(date);
                //A full numeric representation of a year, 4 digits.
                case 'Y':
                    return new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
                //A two digit representation of a year.
                case 'y':
                    return new SimpleDateFormat("yy", Locale.getDefault()).format(date);
                //Lowercase Ante meridiem and Post meridiem.
                case 'a':
                    return new SimpleDateFormat("a", Locale.getDefault()).format(date).toLowerCase();
                //Uppercase Ante meridiem and Post meridiem.
                case 'A':
                    return new SimpleDateFormat("a", Locale.getDefault()).format(date).toUpperCase();
                //12-hour format of an hour without leading zeros.
                case 'g':
                    return new SimpleDateFormat("h", Locale.getDefault()).format(date);
                //12-hour format of an hour with leading zeros.
                case 'h':
                    return new SimpleDateFormat("hh", Locale.getDefault()).format(date);
                //24-hour format of an hour without leading zeros.
                case 'G':
                    return new SimpleDateFormat("H", Locale.getDefault()).format(date);
                //24-hour format of an hour with leading zeros.
                case 'H':
                    return new SimpleDateFormat("HH", Locale.getDefault()).format(date);
                //Minutes with leading zeros.
                case 'i':
                    return new SimpleDateFormat("mm", Locale.getDefault()).format(date);
                //Seconds, with leading zeros
                case 's':
                    return new SimpleDateFormat("ss", Locale.getDefault()).format(date);
                //Timezone name.
                case 'T':
                    // Uses the device time zone, not the zone of the date being formatted.
                    return TimeZone.getDefault().getDisplayName();
                //RFC 2822 formatted date
                //Example: Thu, 21 Dec 2000 16:01:07 +0200
                case 'r':
                    return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.getDefault()).format(date);
                //ISO 8601 formatted date
                //Example: 2004-02-12T15:19:21+00:00
                case 'c':
                    String iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(date);
                    // the offset takes a colon: +0000 becomes +00:00
                    return iso.substring(0, iso.length() - 2) + ":" + iso.substring(iso.length() - 2);
            }
        }

        return "";
    }

    /**
     * Days 11, 12 and 13 take "th" despite ending in 1, 2 or 3; for example 21 gives "st" but 11
     * gives "th". Values outside 1..31 give an empty suffix.
     */
    private String getDayOfMonthSuffix(final int n) {
        String suffix = "";
        if (n >= 1 && n <= 31) {
            if (n >= 11 && n <= 13) {
                suffix = "th";
            } else {
                switch (n % 10) {
                    case 1:
                        suffix = "st";
                        break;
                    case 2:
                        suffix = "nd";
                        break;
                    case 3:
                        suffix = "rd";
                        break;
                    default:
                        suffix = "th";
                }
            }
        }
        return suffix;
    }
}
