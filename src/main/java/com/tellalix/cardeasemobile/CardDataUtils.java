package com.tellalix.cardeasemobile;

import com.tellalix.ICCTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

abstract class CardDataUtils {
    /**
     * Returns the scheme of the first tag that resolves: an AID tag (0x9f06, 0x4f or 0x84) by AID,
     * or the override tag by the first six PAN digits. Null tags give null, and a tag that fails
     * to resolve does not stop the search.
     */
    public static CardSchemeID getCardScheme(ArrayList<ICCTag> tags, String overrideTagId){
        if (tags == null) return null;
        CardSchemeID result = null;
        for (ICCTag tag : tags){
            if (tag.getID().equalsIgnoreCase("0x9f06") ||
                    tag.getID().equalsIgnoreCase("0x4f") ||
                    tag.getID().equalsIgnoreCase("0x84")) {
                result = CardSchemeID.findByAid(tag.getValue().toUpperCase(Locale.getDefault()));
            } else if (overrideTagId != null && tag.getID().equalsIgnoreCase(overrideTagId)) {
                // maskDigits keeps the first six characters, so the six-character prefix used for
                // the lookup is unchanged. A value with no PAN gives null here.
                String pan = maskDigits(extractPan(tag.getValue()), 6);
                if (pan != null && pan.length() > 5)
                    result = CardSchemeID.findByCardNumber(pan.substring(0, 6));
            }
            if (result != null) break;
        }
        return result;
    }
    public static String formatAmount(int digits, long amount){
        // The amount is in minor units: digits 2 and amount 1234 give "12.34". The result follows
        // the default locale's decimal separator.
        return String.format("%." + digits + "f",  amount / Math.pow(10, digits));
    }
    public static String longToString(long number){
        return Long.toString(number);
    }
    /** The authorisation code of an authorisation result, or null. */
    public static String getAuthorisationCode(TransactionResult2 transactionResult){
        return transactionResult instanceof AuthorisationResult ? ((AuthorisationResult) transactionResult).getAuthCode() : null;
    }

    public static String getCardEaseReference(TransactionResult2 transactionResult){
        return transactionResult != null ? transactionResult.getCardEaseReference() : null;
    }

    public static String formatUtcDateTime(TransactionResult2 transactionResult){
        return transactionResult != null ? formatDateString(transactionResult.getUtc()) : null;
    }
    /**
     * A missing or empty local time on the result falls back to formatting the given Date.
     */
    public static String formatLocalDateTime(TransactionResult2 transactionResult, Date fallback){
        if (transactionResult != null) {
            String formatted = formatDateString(transactionResult.getLocalDateTime());
            if (formatted != null) {
                return formatted;
            }
        }
        return formatDate(fallback);
    }

    /**
     * Method that finds the first index in a string of any character of
     * a given set of characters.
     *
     * @param data The data to be searched.
     * @param chars The chars that might be found in the string.
     * @return The index where a character was found, otherwise -1.
     */
    public static int indexOfAny(String data, String chars) {
        if (data == null || chars == null || data.isEmpty() || chars.isEmpty()) {
            return -1;
        }

        int len = data.length();
        int charsLen = chars.length();

        for (int i = 0 ; i < len; i++) {
            char c = data.charAt(i);
            for (int j = 0; j < charsLen; j++) {
                if (chars.charAt(j) == c) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Masks card data, keeping the first digitMaskLen and the last four characters
     * and replacing the characters between them with '*'. Trailing 'F' padding is
     * dropped first.
     *
     * If the supplied data is null or empty, then this method returns null.
     *
     * @param data The data to be masked.
     * @param digitMaskLen The number of leading characters left unmasked.
     * @return The masked data.
     */
    public static String maskDigits(String data, int digitMaskLen){
        if (data == null || data.length() == 0) {
            return null;
        }

        int dataLength = data.length();

        // Matches a single 'f' or 'F'.
        Pattern fPattern = Pattern.compile("[" + Character.toLowerCase('F') + Character.toUpperCase('F') + "]");

        // Ignore PAN padding
        while (dataLength > 4 && fPattern.matcher(data.subSequence(dataLength - 1, dataLength)).matches()) {
            dataLength--;
        }

        StringBuffer buf = new StringBuffer(data.substring(0, dataLength));
        int i;
        int displayDigits = 4;
        // Characters from digitMaskLen up to the last four are starred. With sixteen digits and
        // digitMaskLen 6 that is indices 6 to 11. When the data has digitMaskLen + 4 characters or
        // fewer, nothing is masked.
        int maskResult = buf.length() - displayDigits;

        for (i = digitMaskLen; i < maskResult; i++) {
            buf.setCharAt(i, '*');
        }
        return buf.toString();
    }

    /**
     * Masks track data: the PAN is masked with maskDigits, the separator and the
     * four characters after it are kept and the rest is replaced by '*'.
     *
     * @param track2data The card data to be masked.
     * @return A string containing the masked card data, or null if the data is null.
     */
    public static String maskCardNumber(String track2data) {
        if (track2data == null) {
            return null;
        }

        // Lowercasing lets the 'D' separator be found as 'd', and the kept characters come back in
        // lower case.
        track2data = track2data.toLowerCase(Locale.ENGLISH);

        int equalsPos = track2data.indexOf('=');
        if (equalsPos == -1) {
            equalsPos = track2data.indexOf('d');
        }

        int digitStart = indexOfAny(track2data, "0123456789");

        StringBuilder result = new StringBuilder();

        // Number of characters from the separator to the end. When no separator is found,
        // equalsPos is -1 and this is the length plus one.
        int len = track2data.length() - equalsPos;

        // The PAN branch runs only when the separator sits after index 11. Shorter or
        // separator-less data is fully starred.
        if (equalsPos > 11) {
            result.append(maskDigits(track2data.substring(digitStart, equalsPos), 6));
            if (track2data.length() - equalsPos > 4) {
                // Add the separator and the expiration date
                result.append("=" + track2data.substring(equalsPos + 1, equalsPos + 5));
                // Trailing characters after the four kept ones are starred.
                if (track2data.length() - equalsPos > 5) {
                    // Mask the remaining characters
                    for (int i = 0; i < track2data.length() - equalsPos - 5; i++) {
                        result.append("*");
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    result.append("*");
                }
            }
        } else {
            // No separator after a PAN: mask only
            for (int i = 0; i < len; i++) {
                result.append("*");
            }
        }
        return result.toString();

    }

    /**
     * Extracts the PAN from track data and masks it with maskDigits.
     *
     * If the supplied data is null, then this method returns null.
     *
     * @param data The track data.
     * @param digitMaskLen The number of leading characters left unmasked.
     * @return The masked PAN.
     */
    public static String maskPan(String data, int digitMaskLen) {
        if(data == null) {return null;}
        return maskDigits(extractPan(data), digitMaskLen);
    }

    public static String getVisaAppData(ArrayList<ICCTag> tags){
        if (tags == null) {return null;}
        // Returns tag 0x9f5d only when the AID tags identify Visa.
        if (getCardScheme(tags, null) == CardSchemeID.Visa) {
            for(ICCTag tag : tags){
                if (tag.getID().equalsIgnoreCase("0x9f5d")) {
                    return tag.getValue();
                }
            }
        }
        return null;
    }

    public static String addToString(String original, long add) {
        // Throws NumberFormatException for a non-numeric or null original. The sum can overflow
        // silently.
        long num = Long.parseLong(original);
        num += add;
        return Long.toString(num);
    }

    public static String addAmount(String original, int digits, long add) {
        long num = Long.parseLong(original);
        num += add;
        // Same minor-unit scaling as formatAmount: original "100", add 50 and digits 2 give
        // "1.50".
        return String.format("%." + digits + "f", num / Math.pow(10, digits));
    }

    public static boolean hasPosEntryMode(ArrayList<ICCTag> tags){
        // Throws on null tags, unlike getCardScheme.
        for(ICCTag tag: tags){
            if (tag.getID().equalsIgnoreCase("0x9f39")) {
                if (tag.getValue() != null && tag.getValue().length() > 0) {
                    byte[] data = TlvUtils.hexToBytes(tag.getValue());
                    // Only the first byte of tag 0x9f39 is compared.
                    if (data[0] == (byte) 0x81 || data[0] == (byte) 0x91) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isMasterCardOrMaestro(ArrayList<ICCTag> data) {
        boolean result;
        // With POS entry mode 0x81 or 0x91, Maestro does not qualify.
        if (hasPosEntryMode(data)) {
            // Only MasterCard counts for these entry modes
            result = getCardScheme(data, null) == CardSchemeID.MasterCard;
        } else {
            // MasterCard or Maestro
            CardSchemeID cardSchemeID = getCardScheme(data, null);
            result = cardSchemeID == CardSchemeID.MasterCard || cardSchemeID == CardSchemeID.Maestro;
        }
        return result;
    }

    public static String getTerminalCapabilities(ArrayList<ICCTag> cardTags, CardEaseMobileProperties properties){
        if (properties == null || properties.getTerminalConfiguration() == null)
            return null;
        // The first AID tag found picks the terminal configuration entry whose 0x9f33 value is
        // returned. It throws if cardTags is null.
        for(ICCTag tag : cardTags){
            if(tag.getID().equalsIgnoreCase("0x9f06") || tag.getID().equalsIgnoreCase("0x84") ||
                    tag.getID().equalsIgnoreCase("0x4f")){
                return properties.getTerminalConfiguration().getTagValue(tag.getValue(), "0x9f33", false);
            }
        }
        return null;
    }

    public static String formatDateString(String date){
        if (date == null || date.length() <= 0) return null;
        char[] input = date.toCharArray();
        // A 14-character yyyyMMddHHmmss string is reordered to dd/MM/yyyy HH:mm:ss:
        // "20240131235959" becomes "31/01/2024 23:59:59". Other lengths are returned unchanged.
        if (input.length == 14) {
            char[] result = new char[]{input[6], input[7],
                    '/', input[4], input[5],
                    '/', input[0], input[1], input[2], input[3],
                    ' ', input[8], input[9],
                    ':', input[10], input[11],
                    ':', input[12], input[13]};
            return new String(result);
        }
        return date;
    }

    public static String formatDate(Date date){
        // Same layout as formatDateString's output. A null date throws.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        return df.format(date);
    }

    public static String extractPan(String track2Data){
        if (track2Data == null || track2Data.isEmpty()) return null;
        int start = -1;
        int end = -1;
        if(track2Data.contains("=")){
            // With '=', the PAN starts after an optional ';' sentinel. If there is none, indexOf
            // gives -1, so the PAN starts at 0.
            start = track2Data.indexOf(";") + 1;
            end = track2Data.indexOf("=");
        }
        else if(track2Data.toUpperCase(Locale.getDefault()).contains("D")){
            start = 0;
            end = track2Data.toUpperCase(Locale.getDefault()).indexOf("D");
        }
        // Returns null when there is no separator or the PAN would be empty.
        if(end != -1 && start < end)
            return track2Data.substring(start, end);
        else
            return null;
    }
}
