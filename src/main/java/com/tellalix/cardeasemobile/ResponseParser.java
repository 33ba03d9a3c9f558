/*
 * Pulls fields out of device responses held as lists of Integer byte values, using TlvUtils for
 * the TLV decoding. Most methods decode the TLV data from index 4 on, take the value of the first
 * entry and map its inner tags by lowercase hex name. They then read one tag: 9a and 9f21 for a
 * date and time, c1 for an amount or a response code. parseResponseData and getRecords instead
 * read a length field at index 5 and decode the tags after it.
 */
package com.tellalix.cardeasemobile;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

abstract class ResponseParser {
    /**
     * The value starts after the length field at 5 + range.getLength(), and end adds
     * range.getValue() to that start.
     */
    public static ArrayList parseResponseData(ArrayList response, Hashtable tags) {
        TlvUtils.TlvLength range = TlvUtils.parseLength(response, 5);
        int end = range.getValue() + 5 + range.getLength();
        int start = 5 + range.getLength();
        ArrayList result = TlvUtils.parseIccTagsMap(response, start, end, tags);
        return result;
    }

    /**
     * Needs at least one TLV entry from index 4; ArrayList.get(0) throws IndexOutOfBoundsException
     * on an empty list, where getTagsOrEmpty returns an empty table instead.
     */
    public static Hashtable getResponseTags(ArrayList response) {
        int size = response.size();
        ArrayList entries = TlvUtils.parseTlvEntries(response, 4, size);
        ArrayList value = ((TlvUtils.TlvEntry) entries.get(0)).getValue();
        Hashtable tagMap = TlvUtils.parseTagMap(value, 0, value.size());
        return tagMap;
    }

    public static Hashtable getTagsOrEmpty(ArrayList response) {
        int size = response.size();
        ArrayList entries = TlvUtils.parseTlvEntries(response, 4, size);
        Hashtable tagMap;
        if (entries.size() == 0) {
            tagMap = new Hashtable();
        } else {
            ArrayList value = ((TlvUtils.TlvEntry) entries.get(0)).getValue();
            tagMap = TlvUtils.parseTagMap(value, 0, value.size());
        }

        return tagMap;
    }

    /**
     * Tag 9a's bytes are written as hex digits and prefixed with 20 for the year, tag 9f21 gives
     * the time, and the fourteen digits are parsed in the default locale and time zone. Both tags
     * must be present; a parse failure is logged and gives null.
     */
    public static Date getDateTime(ArrayList response) {
        int size = response.size();
        ArrayList entries = TlvUtils.parseTlvEntries(response, 4, size);
        ArrayList value = ((TlvUtils.TlvEntry) entries.get(0)).getValue();
        Hashtable tagMap = TlvUtils.parseTagMap(value, 0, value.size());
        ArrayList dateBytes = (ArrayList) tagMap.get("9a");
        String date = "20" + TlvUtils.bytesToHex(dateBytes, dateBytes.size());
        ArrayList timeBytes = (ArrayList) tagMap.get("9f21");
        String time = TlvUtils.bytesToHex(timeBytes, timeBytes.size());
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        Date result;
        try {
            result = format.parse(date + time);
        } catch (ParseException e) {
            Log.d("Bluepad50PinPad", "Communication error in getDateTime Response.");
            result = null;
        }

        return result;
    }

    public static long getAmount(ArrayList response) {
        int size = response.size();
        ArrayList entries = TlvUtils.parseTlvEntries(response, 4, size);
        ArrayList value = ((TlvUtils.TlvEntry) entries.get(0)).getValue();
        Hashtable tagMap = TlvUtils.parseTagMap(value, 0, value.size());
        ArrayList amountBytes = (ArrayList) tagMap.get("c1");
        long amount = 0L;

        for (int i = 0; i < amountBytes.size(); ++i) {
            // Big-endian and unsigned per byte: bytes 0x01 0x2C give 300.
            amount = amount << 8 | ((Integer) amountBytes.get(i)).intValue() & 255;
        }

        return amount;
    }

    public static ArrayList getRecords(ArrayList response) {
        TlvUtils.TlvLength range = TlvUtils.parseLength(response, 5);
        // Starts right after the length field at index 5 and passes the value length from that
        // field as the third argument.
        return TlvUtils.parseIccTags(response, 5 + range.getLength(), range.getValue());
    }

    public static Integer getResponseCode(ArrayList response) {
        int size = response.size();
        ArrayList entries = TlvUtils.parseTlvEntries(response, 4, size);
        ArrayList value = ((TlvUtils.TlvEntry) entries.get(0)).getValue();
        Hashtable tagMap = TlvUtils.parseTagMap(value, 0, value.size());
        ArrayList codeBytes = (ArrayList) tagMap.get("c1");
        // Only the first byte of tag c1 is returned; getAmount reads the same tag in full.
        return (Integer) codeBytes.get(0);
    }
}
