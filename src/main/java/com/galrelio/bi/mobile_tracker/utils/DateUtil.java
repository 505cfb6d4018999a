/*
 * Builds date and time strings from Calendar fields for a given time zone, reports the device zone
 * and its whole-hour offset, and re-expresses GMT timestamps in a fixed GMT-03:00 zone. Each
 * getter takes its own Calendar snapshot, and all zero padding goes through one private helper.
 */
package com.galrelio.bi.mobile_tracker.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * Joins the date and time parts with a single space, giving the pattern yyyy-MM-dd HH:mm:ss in
     * the given zone.
     */
    public static String getCurrentDateAndTime(TimeZone tz){
        String date = getCurrentDate(tz);
        date = date + " ";
        date = date + getCurrentTime(tz);

        return date;
    }

    public static String getCurrentDate(TimeZone tz){

        Calendar cal = Calendar.getInstance(tz);
        String date = "";

        date = date + getStandardValue(cal.get(Calendar.YEAR));
        date = date + "-";
        // Calendar months count from zero, so one is added: January is 0 and prints as 01.
        date = date + getStandardValue(cal.get(Calendar.MONTH) + 1);
        date = date + "-";
        date = date + getStandardValue(cal.get(Calendar.DAY_OF_MONTH));

        return date;
    }

    public static int getCurrentDay(TimeZone tz){
        Calendar cal = Calendar.getInstance(tz);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentTime(TimeZone tz){
        Calendar cal = Calendar.getInstance(tz);
        String date = "";

        // HOUR_OF_DAY gives a 24-hour clock, so 3 PM prints as 15.
        date = date + getStandardValue(cal.get(Calendar.HOUR_OF_DAY));
        date = date + ":";
        date = date + getStandardValue(cal.get(Calendar.MINUTE));
        date = date + ":";
        date = date + getStandardValue(cal.get(Calendar.SECOND));

        return date;
    }

    public static String getTimezone(){
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        // getRawOffset is in milliseconds and ignores daylight saving; the conversion truncates,
        // so -10800000 ms gives "-3" and a five-and-a-half-hour offset gives "5".
        return "" + TimeUnit.HOURS.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);
    }

    public static TimeZone getDeviceTimezone(){
        Calendar cal = Calendar.getInstance();
        return cal.getTimeZone();
    }

    /**
     * A fixed-offset zone, so the result carries no daylight saving rules.
     */
    public static TimeZone getGalrelioTimezone(){
        return TimeZone.getTimeZone("GMT-03:00");
    }

    /**
     * Left-pads values below 10 with one zero: 7 becomes "07", 12 stays "12", and a four-digit
     * year passes through unchanged.
     */
    private static String getStandardValue(int value){
        String result = "";

        if(value < 10)
            result = "0";

        result += value;

        return result;
    }

    /**
     * Parses input that carries milliseconds as GMT and formats it in GMT-03:00 without
     * milliseconds, so 02:30:00.500 GMT becomes 23:30:00 on the previous day.
     */
    public static String convertDateTimezone(String originalDate) {
        Date date = null;
        DateFormat galrelioFormat = null;
        try {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            originalFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            galrelioFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            galrelioFormat.setTimeZone(getGalrelioTimezone());

            date = originalFormat.parse(originalDate);
        } catch (Exception e) {
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "convertDateTimezone: " + e);
            galrelioFormat = null;
        }

        if(galrelioFormat == null)
            return "";

        return galrelioFormat.format(date);
    }
}
