/*
 * Null-tolerant string helpers, plus rewriting of enum-style names and image URLs. Every method is
 * static, and the only shared state is the precompiled camel-case pattern.
 */
package com.fenvevo.merchant.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches one or two capitalised words such as "Card" or "CardNow"; "CardNowPay" and "CARD"
     * fail.
     */
    private static final Pattern CAMEL_CASE_PATTERN = Pattern.compile("^[A-Z][a-z]+([A-Z][a-z]+)?$");

    private StringUtils() {
        // Should not be instantiated
    }

    public static boolean containsIgnoreCase(final String whole, final String part) {
        if (whole == null || part == null) {
            return false;
        }
        final int len = part.length();
        // An empty part is found in any non-null whole.
        if (len == 0) {
            return true;
        }
        // Tries each start offset from the last possible one down to 0. When part is longer than
        // whole, end is negative and the loop is skipped.
        int end = whole.length() - len;
        for (int start = end; start >= 0; start--) {
            if (whole.regionMatches(true, start, part, 0, len)) {
                return true;
            }
        }
        return false;
    }

    public static String convertToCamelCase(String name) {
        if (isCamelCase(name)) {
            return name;
        }

        // Lower-cases and capitalises each segment, so "CARD_NOW" becomes "CardNow".
        if (name.contains("_")) {
            String[] split = name.toLowerCase().split("_");
            StringBuilder camelCase = new StringBuilder();
            for (String string : split) {
                camelCase.append(upperCaseFirstLetter(string));
            }
            return camelCase.toString();

        } else { // IE CARDnow -> Cardnow, RECEIPTpal -> Receiptpal
            return upperCaseFirstLetter(name);
        }
    }

    public static String convertToSumUp20Url(String imageUrl) {
        return imageUrl.replace("/images/", "/images_s20/") // switch to the images_s20 folder
                .replaceFirst("/cards/.*/cardreader", "/card/card")
                .replaceFirst("cash/[a-z]{3}/", "cash/") // drop the currency code
            .replaceFirst("/mobile_payment/.*/mobilepayment", "/mobile_payment/sms")
            .replace("@1x", "");
    }

    public static String emptyToNull(String str) {
        return android.text.TextUtils.isEmpty(str) ? null : str;
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        // Two nulls count as equal; a null and a non-null do not.
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equalsIgnoreCase(str2);
    }

    public static String getAltString(String str, String alt_str) {
        // A null alt_str used as the fallback ends up as an empty string.
        return getSafeString((str == null || str.isEmpty()) ? alt_str : str);
    }

    public static String getSafeString(String str) {
        return str != null ? str : "";
    }

    private static boolean isCamelCase(String name) {
        return CAMEL_CASE_PATTERN.matcher(name).matches();
    }

    public static String removeWhiteSpaces(String message) {
        return message.replaceAll("\\s", "");
    }

    public static int toSafeInteger(String str) {
        if (str == null) {
            return 0; // it is safe to return 0 for null
        }
        // Keeps only digit characters, so "a-1b2" parses as 12 and any sign is dropped.
        StringBuilder digits = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        if (digits.length() > 0) {
            try {
                return Integer.parseInt(digits.toString());
            } catch (NumberFormatException e) {
                // maybe the number is bigger than Integer.MAX_VALUE
                if (digits.length() > 0) {
                    // Parsing fails only when the digits exceed int range, so "12345678901" is
                    // clamped to Integer.MAX_VALUE.
                    return Integer.MAX_VALUE;
                } else {
                    throw e;
                }
            }
        }
        // Input with no digits, including an empty string, gives 0.
        return 0;
    }

    private static String upperCaseFirstLetter(String name) {
        // The name must have at least one character; the rest is lower-cased.
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }
}
