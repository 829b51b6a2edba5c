package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.text.format.DateUtils;

import com.syrivan.skitudelibrary.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the screens show them, in the app's language.
 */
public class DateAndTimeHelper {

    /**
     * Formats by option: 0 day, date and time ("monday 15 december 2026, 09:30", update times),
     * 1 date ("15 Dec 2026"), 2 "15/12/2026", 3 time ("09:30"), 4 day and month ("15 December",
     * season dates).
     */
    private static final String[] PATTERNS = {"EEEE d MMMM yyyy, HH:mm", "d MMM yyyy", "dd/MM/yyyy", "HH:mm", "d MMMM"};

    /**
     * @return the date in the format of the option, or "-" when there is no date
     */
    public static String getFormattedDate(Date date, int option, Context context) {
        if (date == null || date.getTime() <= 0) return "-";
        String pattern = option >= 0 && option < PATTERNS.length ? PATTERNS[option] : PATTERNS[1];
        return new SimpleDateFormat(pattern, locale(context)).format(date);
    }

    /**
     * @param date "dd/MM/yyyy", or "yyyy-MM-dd" as the server writes it
     * @return milliseconds since the epoch, or 0 when the text is no date
     */
    public static long getTimestampFromDate(String date) {
        long timestamp = parse(date, "dd/MM/yyyy");
        return timestamp != 0 ? timestamp : parse(date, "yyyy-MM-dd");
    }

    /**
     * @param dateWithTime "dd/MM/yyyy H:mm"
     * @return milliseconds since the epoch, or 0 when the text is no date
     */
    public static long getTimestampFromDateWithTime(String dateWithTime) {
        return parse(dateWithTime, "dd/MM/yyyy H:mm");
    }

    /**
     * @return "2h 30min" for 150, "45min" for 45
     */
    public static String getTimeInHoursFromMinutes(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) return rest + "min";
        return rest == 0 ? hours + "h" : hours + "h " + rest + "min";
    }

    /**
     * @param millis a duration
     * @return "01:02:03"
     */
    public static String getMediumTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * @param millis a duration
     * @return "1h 2m 3s"
     */
    public static String getLongTime(long millis) {
        long seconds = millis / 1000;
        return (seconds / 3600) + "h " + ((seconds / 60) % 60) + "m " + (seconds % 60) + "s";
    }

    /**
     * @param timestamp seconds since the epoch
     * @return how long ago a timeline entry was made ("5 minutes ago", "yesterday"...)
     */
    public static String getDateTimeline(long timestamp, Context context) {
        if (timestamp <= 0) return "-";
        return DateUtils.getRelativeTimeSpanString(timestamp * 1000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static long parse(String text, String pattern) {
        if (text == null) return 0;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Locale locale(Context context) {
        return context != null ? new Locale(Utils.getLang(context)) : Locale.getDefault();
    }
}
