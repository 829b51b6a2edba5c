/*
 * Checks DateAndTimeHelper's date parsing, date formatting by option and duration text, comparing
 * against timestamps built with SimpleDateFormat in Locale.US.
 */
package com.syrivan.skitudelibrary.Helpers;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateAndTimeHelperTest {

    private static long millis(String pattern, String text) throws Exception {
        // Parses in the JVM's default time zone, so the expected values follow the machine's zone.
        return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
    }

    @Test
    public void parsesTheDateFormatsOfResortDataAndChallenges() throws Exception {
        assertEquals(millis("dd/MM/yyyy", "15/12/2026"), DateAndTimeHelper.getTimestampFromDate("15/12/2026"));
        assertEquals(millis("yyyy-MM-dd", "2026-12-15"), DateAndTimeHelper.getTimestampFromDate("2026-12-15"));
        assertEquals(millis("dd/MM/yyyy H:mm", "15/12/2026 9:30"), DateAndTimeHelper.getTimestampFromDateWithTime("15/12/2026 9:30"));
        // Unparseable text and null input both give 0 rather than an exception.
        assertEquals(0, DateAndTimeHelper.getTimestampFromDate("soon"));
        assertEquals(0, DateAndTimeHelper.getTimestampFromDateWithTime(null));
    }

    @Test
    public void formatsDatesByOptionAndMarksMissingOnes() throws Exception {
        Date date = new Date(millis("dd/MM/yyyy HH:mm", "15/12/2026 09:30"));
        assertEquals("09:30", DateAndTimeHelper.getFormattedDate(date, 3, null));
        assertEquals("15/12/2026", DateAndTimeHelper.getFormattedDate(date, 2, null));
        assertEquals("-", DateAndTimeHelper.getFormattedDate(null, 1, null));
        // A date at epoch 0 is treated like a missing one and printed as a dash.
        assertEquals("-", DateAndTimeHelper.getFormattedDate(new Date(0), 0, null));
    }

    @Test
    public void formatsDurations() {
        // 150 minutes is 2 h and 30 min. Whole hours, such as 180, drop the minutes part, and
        // anything under an hour drops the hours part.
        assertEquals("2h 30min", DateAndTimeHelper.getTimeInHoursFromMinutes(150));
        assertEquals("45min", DateAndTimeHelper.getTimeInHoursFromMinutes(45));
        assertEquals("3h", DateAndTimeHelper.getTimeInHoursFromMinutes(180));
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s. It is shown zero-padded here and with unit
        // letters on the next line.
        assertEquals("01:02:03", DateAndTimeHelper.getMediumTime(3723000));
        assertEquals("1h 2m 3s", DateAndTimeHelper.getLongTime(3723000));
    }
}
