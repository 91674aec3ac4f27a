package com.zenrera.soda.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class DateUtils {

    public static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // ISO 8601 date-only format, 2018-02-15
    public static SimpleDateFormat sDateFormatStyle2 = new SimpleDateFormat("MM/dd/yyyy");// date format, 02/15/2018
    public static SimpleDateFormat sTimeFormat = new SimpleDateFormat("h:mm a"); // time format, 8:30 AM
    public static SimpleDateFormat sTimeFormat24 = new SimpleDateFormat("HH:mm");// 24-hour time format
    public static SimpleDateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // ISO 8601 date-time format, 2018-02-15 18:39:46
    public static SimpleDateFormat sScheduleHeaderDateFormat = new SimpleDateFormat("EEE MMMM d, yyyy"); // date format in schedule headers, 'Sun February 15, 2018'
    public static SimpleDateFormat sHeaderDateFormat = new SimpleDateFormat("EEEE - MMMM d, yyyy"); // date format in other headers (like upcoming date), 'Sunday - February 15, 2018'
    public static SimpleDateFormat sHeaderDateTimeFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm a"); // date-time format for event detail header event time, 'Sunday, February 15, 2018 6:00 PM'
    public static SimpleDateFormat sMeetingRequestDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // date format for meeting request, '2018-02-15'
    public static SimpleDateFormat sMeetingRequestTimeFormat = new SimpleDateFormat("HH:mm:ss"); // time format for meeting request, 'HH:mm:ss'
    public static SimpleDateFormat sEventHeaderDateFormat = new SimpleDateFormat("EEEE MMMM d, yyyy"); // event header Monday September 24, 2018
    public static SimpleDateFormat sEventHeaderTimeDateFormat = new SimpleDateFormat("EEEE MMMM d, yyyy h:mm a"); // event header Monday September 24, 2018 8:00 AM
    public static SimpleDateFormat sEventHeaderTimeDateFormat24 = new SimpleDateFormat("EEEE MMMM d, yyyy HH:mm"); // event header Monday September 24, 2018 00:00
    public static SimpleDateFormat sDateTimeTimezoneFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");// time format with timezone, '2018-02-15 18:39:46 UTC'
    public static SimpleDateFormat sQueuedSubmissionDateFormat = new SimpleDateFormat("EEE d MMMM, h:mm a"); // time for queued data banner, 'Mon 24 September, 5:50 PM'
    public static SimpleDateFormat sDateTimeTimezoneUTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Shifts the instant by the default zone's raw offset plus DST savings, so a UTC wall-clock
     * time reads as local; the result is no longer the same instant. Null returns null.
     */
    public static Date convertUTCToLocalDate(Date date){
        Date convertedDate = null;
        if (date != null) {
            //time difference due to timezone
            TimeZone tz = TimeZone.getDefault();
            long tzOffset = tz.getRawOffset();
            long inputMillis = date.getTime();
            long shiftedMillis = inputMillis + tzOffset + (tz.inDaylightTime(date) ? tz.getDSTSavings() : 0); //add daylight saving time if any
            convertedDate = new Date(shiftedMillis);
        }
        return convertedDate;
    }
    
    /**
     * Inverse of convertUTCToLocalDate. DST is judged on the input instant, so results near a DST
     * switch can be off by the DST savings.
     */
    public static Date convertLocalDateToUTC(Date date){
        Date convertedDate = null;
        if (date != null) {
            //time difference due to timezone
            TimeZone tz = TimeZone.getDefault();
            long tzOffset = tz.getRawOffset();
            long inputMillis = date.getTime();
            long shiftedMillis = inputMillis - tzOffset - (tz.inDaylightTime(date) ? tz.getDSTSavings() : 0); //subtract daylight saving time if any:
            convertedDate = new Date(shiftedMillis);
        }
        return convertedDate;
    }

    /**
     * Rebuilds every shared format so the header formats follow the current default locale; the
     * French branch places the day before the month.
     */
    public static void recreateSimpleDateFormats() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // ISO 8601 date-only format, 2018-02-15
        sDateFormatStyle2 = new SimpleDateFormat("MM/dd/yyyy"); // date format, 02/15/2018
        sTimeFormat = new SimpleDateFormat("h:mm a"); // time format, 8:30 AM
        sTimeFormat24 = new SimpleDateFormat("HH:mm");
        sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // ISO 8601 date-time format, 2018-02-15 18:39:46
        sMeetingRequestDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // date format for meeting request, '2018-02-15'
        sMeetingRequestTimeFormat = new SimpleDateFormat("HH:mm:ss"); // time format for meeting request, 'HH:mm:ss'

        // getDisplayLanguage returns the language name in the default locale, so this matches
        // names beginning "fr", such as "français".
        String language = Locale.getDefault().getDisplayLanguage();
        if(language.startsWith("fr")) { // french day-month ordering
            sScheduleHeaderDateFormat = new SimpleDateFormat("EEE d MMMM, yyyy");
            sHeaderDateFormat = new SimpleDateFormat("EEEE - d MMMM, yyyy");
            sHeaderDateTimeFormat = new SimpleDateFormat("EEEE, d MMMM, yyyy h:mm a");
            sEventHeaderDateFormat = new SimpleDateFormat("EEEE d MMMM, yyyy"); // event header Monday 24 September, 2018
            sEventHeaderTimeDateFormat = new SimpleDateFormat("EEEE d MMMM, yyyy h:mm a"); // event header Monday 24 September, 2018 8:00 AM
            sEventHeaderTimeDateFormat24 = new SimpleDateFormat("EEEE d MMMM, yyyy HH:mm"); // event header Monday 24 September, 2018 00:00
        } else { // default to english
            sScheduleHeaderDateFormat = new SimpleDateFormat("EEE MMMM d, yyyy"); // date format in schedule headers, 'Sun February 15, 2018'
            sHeaderDateFormat = new SimpleDateFormat("EEEE - MMMM d, yyyy"); // date format in other headers (like upcoming date), 'Sunday - February 15, 2018'
            sHeaderDateTimeFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm a"); // date-time format for event detail header event time, 'Sunday, February 15, 2018 6:00 PM'
            sEventHeaderDateFormat = new SimpleDateFormat("EEEE MMMM d, yyyy"); // event header Monday September 24, 2018
            sEventHeaderTimeDateFormat = new SimpleDateFormat("EEEE MMMM d, yyyy h:mm a"); // event header Monday September 24, 2018 8:00 AM
            sEventHeaderTimeDateFormat24 = new SimpleDateFormat("EEEE MMMM d, yyyy HH:mm"); // event header Monday September 24, 2018 00:00
        }
    }

    /**
     * Compares raw offsets only, so any zone sharing the device's standard offset counts as a
     * match, whatever its DST rules.
     */
    public static boolean isDeviceInTimeZone(String timeZoneId) {
        boolean valid = false;
        if(!TextUtils.isEmpty(timeZoneId)) {
            TimeZone tz = TimeZone.getTimeZone(timeZoneId);
            TimeZone curTz = TimeZone.getDefault();
            if(tz.getRawOffset() == curTz.getRawOffset()) {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Compares calendar days in the default time zone; either date null will throw.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date1).equals(dateFormat.format(date2));
    }

    /**
     * Returns null on empty input, null format or parse failure instead of throwing.
     */
    public static Date parseDate(SimpleDateFormat format, String dateTime) {
        Date date = null;
        if(!TextUtils.isEmpty(dateTime) && format != null) {
            try {
                date = format.parse(dateTime);
            }
            catch (Throwable t) {
                Timber.e(t, "Date could not be parsed");
            }
        }
        return date;
    }
    

    /**
     * Exact, case-sensitive match against the platform's zone id list; null returns false.
     */
    public static boolean validTimeZone(String id) {
        boolean valid = false;
        List<String> availableZones = Arrays.asList(TimeZone.getAvailableIDs());
        if(availableZones.contains(id)) {
            valid = true;
        }
        return valid;
    }

    /**
     * Two nulls count as equal; one null does not.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        boolean isSameDate = false;
        if(date1 != null && date2 != null && date1.equals(date2)) {
            isSameDate = true;
        } else if(date1 == null && date2 == null) {
            isSameDate = true;
        }
        return isSameDate;
    }

    /**
     * "yy" parsing picks the century that puts the year within about 80 years before and 20 after
     * now, so "18" gives "2018". Returns null on empty or unparseable input.
     */
    public static String getFourDigitYear(String twoDigitYear) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy"); // two-digit year
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy"); // four-digit year

        Date date = null;
        String fourDigitDate = null;
        if(!TextUtils.isEmpty(twoDigitYear) && twoDigitYear != null) {
            try {
                date = sdf.parse(twoDigitYear);
                fourDigitDate = sdf2.format(date);
            }
            catch (Throwable t) {
                Timber.e(t, "Date could not be parsed");
            }
        }

        return fourDigitDate;
    }

    /**
     * Sets UTC on the shared format itself, so later users of sDateTimeTimezoneFormat format in
     * UTC too.
     */
    public static String getCurrentDateTimeInUTC() {
        TimeZone gmtTimeZone = TimeZone.getTimeZone("UTC");
        sDateTimeTimezoneFormat.setTimeZone(gmtTimeZone);
        Date date = new Date();
        return sDateTimeTimezoneFormat.format(date);
    }


}
