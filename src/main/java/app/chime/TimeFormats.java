/*
 * One shared formatter that renders instants as year/month/day and 24-hour time followed by a
 * colon.
 */
package app.chime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date and time format.
 */
public class TimeFormats {
    public static DateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss :",
            Locale.ENGLISH);
}
