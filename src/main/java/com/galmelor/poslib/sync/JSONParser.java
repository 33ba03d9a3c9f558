/*
 * Converts between Date values and the ISO-8601 strings used in sync JSON, and reads strings and
 * string lists from org.json values. Output always uses the UTC pattern with a literal Z.
 * parseZuluDateTime reads the fixed-width fields itself and falls back to parseDate, which uses
 * SimpleDateFormat, when the text is short or a field rolls over. Each formatter getter returns a
 * new SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.galmelor.poslib.sync;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;

public class JSONParser implements WelroRiaDateInferface{

    public static String LOG_TAG = JSONParser.class.getName();


    public static final JSONParser parser = new JSONParser();


    /**
     * Pattern letter Z parses a numeric offset like +0100 and, when parsing, also accepts a zone
     * name like UTC, which is why parseDate rewrites Z to UTC.
     */
    public  static DateFormat getIsoFormatWithOffset() {
        final DateFormat tz = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        tz.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tz;
    }


    /**
     * The quoted Z is a literal, so formatted text always ends like ...:09.042Z and is in UTC.
     */
    public  static DateFormat getZuluDateFormat() {
        final DateFormat tz = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        tz.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tz;
    }

    public  static Calendar getUtcCalendar(){
        final Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        return cal;
    }

    /**
     * Masking with 0xF turns ASCII '0'..'9' into 0..9, and each digit is multiplied by 10 once per
     * place after it, so {'1','2','3','4'} gives 1000+200+30+4 = 1234; an empty array gives 0.
     */
    public  static int parseDigits(final char[] chars){
        int d = 0;
        for (int i=0; i<chars.length; i++){
            int v = (((int)chars[i]) & 0xF);
            for (int j=0; j<chars.length-1-i; j++){
                v = v * 10;
            }
            d = d + v;
        }
        return d;
    }

    @SneakyThrows
    public static Date parseDate(String time) {


        if (time==null || time.equals(JSONObject.NULL) || time.equals("null"))
            return null;

        try {
            // A Zulu string ending in .042Z becomes .042UTC and matches the pattern; text with a
            // numeric offset has no Z and passes through unchanged.
            return getIsoFormatWithOffset().parse(time.replace("Z", "UTC"));
        } catch (ParseException e) {
            try {
                // replaceAll takes a regular expression, so the character before each Z is
                // replaced along with it.
                return getIsoFormatWithOffset().parse(time.replaceAll(".Z", "UTC"));
            } catch (ParseException pe) {
                throw new JSONException("unable to parse zulu time: " + time);
            }
        }
    }

    public static String formatISODate(final Date d){
        if( d == null ) return null;

        return getZuluDateFormat().format(d);
    }

    public static DateFormat getHourFormat() {
        DateFormat tz = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return tz;
    }


    //WELRORIA CONVERTER


    public static JSONParser getParser(){
        return parser;
    }


    public static String getString(final JSONObject json, String key) throws JSONException
    {
        // optString gives an empty string for a missing key, so a missing key, an empty value and
        // the text null all return null.
        String v = json.optString(key);
        if(    v== null
                || v == JSONObject.NULL
                || v.isEmpty()
                || v.equals("null")
                )
            return null;
        return v;
    }

    public static List<String> parseArray(final JSONArray jsonArray) throws JSONException, Exception {
        List<String> array = new ArrayList();

        for(int i = 0; i< jsonArray.length(); i++){
            // Each element is kept in its toString form, so nested objects and arrays become their
            // JSON text.
            array.add(jsonArray.get(i).toString());
        }

        return array;
    }

    public static Date parseZuluDateTime(final String zulu) throws JSONException {

        final char[] chars = zulu.toCharArray();
        // Shorter text cannot hold yyyy-MM-ddTHH:mm:ss.SSS. Longer text is read by position as
        // UTC, and anything past index 23, such as an offset, is ignored.
        if (chars.length < 23){
            return parseDate(zulu);
        } else {
            final int year = parseDigits(Arrays.copyOfRange(chars, 0, 4));
            // Calendar months count from 0, so 03 becomes 2.
            final int month = parseDigits(Arrays.copyOfRange(chars, 5, 7)) - 1;
            final int day = parseDigits(Arrays.copyOfRange(chars,8,10));
            final int hour = parseDigits(Arrays.copyOfRange(chars,11,13));
            final int minute = parseDigits(Arrays.copyOfRange(chars,14,16));
            final int seconds = parseDigits(Arrays.copyOfRange(chars,17,19));
            final int millis = parseDigits(Arrays.copyOfRange(chars,20,23));

            final Calendar cal = getUtcCalendar();
            // set calendar
            cal.set(year, month, day, hour, minute, seconds);
            // The new calendar starts at the current time, and the six-field set keeps its
            // milliseconds, so they must be overwritten here.
            cal.set(Calendar.MILLISECOND, millis);
            // test overflow
            if (cal.get(Calendar.YEAR) != year ||
                    cal.get(Calendar.MONTH) != month ||
                    cal.get(Calendar.DAY_OF_MONTH) != day ){
                // The lenient calendar rolls impossible dates forward, so day 30 of month 2 reads
                // back in month 3, and the text goes to parseDate instead.
                return parseDate(zulu);
            } else {
                // test range of time fields
                if (hour < 0 || hour > 23){
                    return parseDate(zulu);
                }
                if (minute < 0 || minute > 59){
                    return parseDate(zulu);
                }
                if (seconds < 0 || seconds > 59){
                    return parseDate(zulu);
                }
                return cal.getTime();
            }
        }

    }

    @Override
    public String parse(Date d){
        return formatISODate(d);
    }

}
