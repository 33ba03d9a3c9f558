package org.velterix.galmelor.utils;

/**
 * String helpers for the app's search filters.
 */
public class PBStringUtils {

    /**
     * Escapes a search text for a LIKE pattern whose ESCAPE character is '$': '$', '%' and '_'
     * match themselves. Quotes are left as they are; callers that splice the result into SQL text
     * double them. A null text gives an empty one.
     */
    public static String escapeFilterString(String filter) {
        if (filter == null) {
            return "";
        }
        return filter.replace("$", "$$").replace("%", "$%").replace("_", "$_");
    }
}
