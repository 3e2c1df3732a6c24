/*
 * Turns epoch-millisecond timestamps and second counts into display strings. formatDate picks the
 * system date format or one of nine fixed patterns, using the index AppUtils returns. The two time
 * formatters follow the device's 12/24-hour setting, and formatDateTime joins the date with the
 * seconds-precision time. formatDuration renders a second count as HH:MM:SS, with oneZeroPad
 * padding each field to two digits. In every formatter that takes a locale, a null locale falls
 * back to the default locale.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * date formatter
 */
public class DateTimeFormats {

    /**
     * Joins the settings-driven date and the hours-minutes-seconds time with one space. Context
     * and locale pass through unchanged, so each callee resolves a null locale on its own.
     */
    public static String formatDateTime(Context context, long timestamp, Locale locale) {

        StringBuilder sb = new StringBuilder();

        sb.append(formatDate(context, timestamp, locale));
        sb.append(" ");
        sb.append(formatLongTime(context, timestamp, locale));

        return sb.toString();
    }

    /**
     * Formats the date with the date format chosen in the settings.
     */
    public static String formatDate(Context context, long timestamp, Locale locale) {

        if (locale == null) {
            locale = Locale.getDefault();
        }

        // Stays empty when the stored index is outside -1..8, so an unknown setting yields an
        // empty string.
        String retval = "";

        int dateFormatIndex = AppUtils.getDateFormatIndex(context);

        Date d = new Date();
        d.setTime(timestamp);

        switch (dateFormatIndex) {
            // Uses the context's system date format on the raw timestamp, so the locale argument
            // has no effect in this case.
            case -1:
                // system date format
                retval = DateFormat.getDateFormat(context).format(timestamp);
                break;

            case 0:
                retval = (new SimpleDateFormat("dd/MM/yyyy", locale).format(d));
                break;

            case 1:
                retval = (new SimpleDateFormat("MM/dd/yyyy", locale).format(d));
                break;

            case 2:
                retval = (new SimpleDateFormat("yyyy/MM/dd", locale).format(d));
                break;

            case 3:
                retval = (new SimpleDateFormat("dd MM yyyy", locale).format(d));
                break;

            case 4:
                retval = (new SimpleDateFormat("yyyy MM dd", locale).format(d));
                break;

            case 5:
                retval = (new SimpleDateFormat("yyyy-MM-dd", locale).format(d));
                break;

            case 6:
                retval = (new SimpleDateFormat("MMM d,yyyy", locale).format(d));
                break;

            case 7:
                retval = (new SimpleDateFormat("d MMM,yyyy", locale).format(d));
                break;

            case 8:
                retval = (new SimpleDateFormat("yyyy MMM d", locale).format(d));
                break;
        }

        return retval;
    }

    /**
     * Formats the time as hours and minutes.
     */
    public static String formatShortTime(Context context, long timestamp, Locale locale) {

        if (locale == null) {
            locale = Locale.getDefault();
        }

        SimpleDateFormat df;

        // check to see if it's a 24h device
        if (DateFormat.is24HourFormat(context)) {
            // HH is the 0-23 hour, so the result reads like 21:05.
            df = new SimpleDateFormat("HH:mm", locale);
        } else {
            // hh is the zero-padded 1-12 hour and a is the locale's AM/PM marker, so the result
            // reads like 09:05 PM.
            df = new SimpleDateFormat("hh:mm a", locale);
        }

        Date d = new Date();
        d.setTime(timestamp);

        return df.format(d);
    }

    /**
     * Formats the time as hours, minutes and seconds.
     */
    public static String formatLongTime(Context context, long timestamp, Locale locale) {

        if (locale == null) {
            locale = Locale.getDefault();
        }

        SimpleDateFormat df;

        // check to see if it's a 24h device
        if (DateFormat.is24HourFormat(context)) {
            df = new SimpleDateFormat("HH:mm:ss", locale);
        } else {
            // Same choice as formatShortTime, with seconds added, e.g. 09:05:30 PM.
            df = new SimpleDateFormat("hh:mm:ss a", locale);
        }

        Date d = new Date();
        d.setTime(timestamp);

        return df.format(d);
    }

    /**
     * Zero or negative input gives 00:00:00. For 125, sec=5 and min=2, giving 00:02:05. For 3725,
     * sec=5, min=62, hrs=1, then min=2 and 3725-3600-120=5, giving 01:02:05. From 360000 (100
     * hours) on, the result is fixed at 99:59:59.
     */
    public static String formatDuration(int duration) {

        String formattedTime;
        String pad = "00";

        if (duration <= 0) {

            formattedTime = pad + ":" + pad + ":" + pad;

        } else {

            int sec, min, hrs;

            sec = duration % 60;
            min = duration / 60;

            // less than one hour
            if (min < 60) {

                formattedTime = pad + ":" + oneZeroPad(min) + ":" + oneZeroPad(sec);
            }
            // at least one hour but less than 100 hours
            else if ((hrs = min / 60) < 100) {

                // minutes within the hour
                min = min % 60;

                // duration - hrs*3600 - min*60 equals sec here, and hrs below 100 keeps the hour
                // field at two digits.
                formattedTime = oneZeroPad(hrs) + ":" + oneZeroPad(min) + ":" + oneZeroPad(duration - hrs * 3600 - min * 60);
            }
            else {
                // capped at the widest value that fits
                formattedTime = "99:59:59";
            }
        }

        return formattedTime;
    }


    /**
     * Left-pads 0..9 to two digits; negatives and values of 10 or more come back as plain decimal
     * text.
     */
    private static String oneZeroPad(int n) {
        return ((n < 10) && (n >= 0)) ? "0" + Integer.toString(n) : "" + n;
    }
}
