/*
 * Reads and writes org.json values by dotted paths such as "a.b.c": every segment but the last
 * walks nested objects via optJSONObject, and the last selects the value. getObject is the shared
 * reader; the typed getters pass a default whose runtime type chooses the opt* conversion, and a
 * null object, a missing path or a JSON null yields that default. setValue is the shared writer;
 * it only writes into intermediate objects that already exist, does nothing when one is missing,
 * and swallows JSONException. Also converts between ArrayList and JSONArray and computes SHA-256
 * hex digests.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility methods for handling JSONObjects.
 */
public class jsonUtil {

    /**
     * Elements are put in list order, each as a single array entry.
     */
    public static <T> JSONArray arrayList2jsonArray(ArrayList<T> arrayList) {
        JSONArray jsonArray = new JSONArray();
        for (T object : arrayList) {
            jsonArray.put(object);
        }
        return jsonArray;
    }

    /**
     * With a null default no conversion happens, so the raw stored value (object, array, string,
     * number) comes back.
     */
    public static Object getRawObject(JSONObject object, String key) {
        return getObject(object, key, null);
    }

    /**
     * A regex for String.split, so it matches a literal dot: "a.b" splits into ["a","b"]. A key
     * made only of dots splits into an empty array.
     */
    private static final String PATH_DELIMITER = "\\.";

    /**
     * Missing or null values read as false.
     */
    public static Boolean getBool(JSONObject object, String key) {
        return getBool(object, key, false);
    }

    public static Double getDouble(JSONObject object, String key, Double aDouble) {
        return (Double) jsonUtil.getObject(object, key, aDouble);
    }

    /**
     * Missing or null values read as 0; optInt also coerces numeric strings, so "7" reads as 7.
     */
    public static Integer getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }

    public static Long getLong(JSONObject object, String key, Long aLong) {
        return (Long) jsonUtil.getObject(object, key, aLong);
    }

    public static Object getObject(JSONObject object, String key) {
        return getObject(object, key, null);
    }

    /**
     * Any parse exception is swallowed, so callers get null for bad input.
     */
    public static JSONObject getObjectFrom(String jsonString) {
        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
        } catch (Exception e) {

        }
        return object;
    }

    /**
     * With a null default the raw value is stringified, so {"n":5} gives "5".
     */
    public static String getString(JSONObject object, String key) {
        return getString(object, key, null);
    }

    public static void setBool(JSONObject object, String key, Boolean value) {
        jsonUtil.setValue(object, key, value);
    }

    public static void setDouble(JSONObject object, String key, Double value) {
        jsonUtil.setValue(object, key, value);
    }

    public static void setInt(JSONObject object, String key, Integer value) {
        jsonUtil.setValue(object, key, value);
    }

    public static void setLong(JSONObject object, String key, Long value) {
        jsonUtil.setValue(object, key, value);
    }

    public static void setString(JSONObject object, String key, String value) {
        jsonUtil.setValue(object, key, value);
    }

    public static Boolean getBool(JSONObject object, String key, Boolean aBoolean) {
        return (Boolean) jsonUtil.getObject(object, key, aBoolean);
    }

    public static Integer getInt(JSONObject object, String key, Integer anInt) {
        return (Integer) getObject(object, key, anInt);
    }

    /**
     * Never returns null: a missing or non-array value yields a new empty array.
     */
    public static JSONArray getArrayObject(JSONObject object, String key) {
        JSONArray jsonArray = getArrayObjectOrNull(object, key);
        if (jsonArray != null) return jsonArray;
        else return new JSONArray();
    }

    /**
     * optJSONArray on the last segment returns null when the value exists but is not an array.
     */
    public static JSONArray getArrayObjectOrNull(JSONObject object, String key) {
        JSONArray retval;
        if (object != null) {
            String[] pathElements = key.split(PATH_DELIMITER);
            JSONObject rover = object;

            int iElement = 0;
            // Stops before the last segment; rover becomes null if any intermediate is missing or
            // is not an object.
            while (iElement < (pathElements.length - 1) && rover != null) {
                String pathElement = pathElements[iElement];
                iElement++;
                rover = rover.optJSONObject(pathElement);
            }
            if (pathElements.length > 0 && rover != null) {
                String pathElement = pathElements[pathElements.length - 1];
                retval = rover.optJSONArray(pathElement);
            } else {
                retval = null;
            }
        } else
            retval = null;
        return retval;
    }

    public static void setObject(JSONObject object, String key, JSONObject value) {
        jsonUtil.setValue(object, key, value);
    }

    /**
     * An index out of range returns null rather than throwing.
     */
    public static Object getObjectFrom(JSONArray jsonArray, int idx) {
        Object object = null;
        if ((idx >= 0) && (jsonArray.length() > idx)) {
            object = jsonArray.opt(idx);
        }
        return object;
    }

    public static void setObject(JSONObject object, String key, Object value) {
        jsonUtil.setValue(object, key, value);
    }

    public static void setObject(JSONObject object, String key, JSONArray value) {
        jsonUtil.setValue(object, key, value);
    }

    public static void setArrayObject(JSONObject object, String key, JSONArray value) {
        jsonUtil.setValue(object, key, value);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return getJSONObject(object, key, null);
    }

    /**
     * Unlike getObject, every segment, the last one included, is walked with optJSONObject, so the
     * target itself must be an object. A key that splits into nothing returns the input object
     * unchanged.
     */
    public static JSONObject getJSONObject(JSONObject object, String key, JSONObject nuller) {
        JSONObject retval = object;
        if (object != null) {
            String[] pathElements = key.split(PATH_DELIMITER);

            int iElement = 0;
            while (iElement < (pathElements.length) && retval != null) {
                String pathElement = pathElements[iElement];
                iElement++;
                retval = retval.optJSONObject(pathElement);
            }
        }
        if (retval != null)
            return retval;
        else
            return nuller;
    }

    /**
     * Example: for {"a":{"b":"7"}}, getInt(obj, "a.b", 0) reaches "b" and optInt coerces "7" to 7,
     * while "a.x" falls back to the default 0.
     */
    private static Object getObject(JSONObject object, String key, Object dflt) {
        Object retval = null;

        if (object != null) {
            String[] pathElements = key.split(PATH_DELIMITER);
            JSONObject rover = object;

            int iElement = 0;
            while (iElement < (pathElements.length - 1) && rover != null) {
                String pathElement = pathElements[iElement];
                iElement++;
                rover = rover.optJSONObject(pathElement);
            }
            if (pathElements.length > 0 && rover != null) {
                String pathElement = pathElements[pathElements.length - 1];

                // isNull is true both for an absent key and for JSONObject.NULL, so both fall
                // through to the default.
                if (!rover.isNull(pathElement)) {
                    if (dflt instanceof String) {
                        retval = rover.optString(pathElement);
                    } else if (dflt instanceof Double) {
                        retval = rover.optDouble(pathElement);
                    } else if (dflt instanceof Long) {
                        retval = rover.optLong(pathElement);
                    } else if (dflt instanceof Integer) {
                        retval = rover.optInt(pathElement);
                    } else if (dflt instanceof Boolean) {
                        retval = rover.optBoolean(pathElement);
                    } else {
                        retval = rover.opt(pathElement);
                    }
                }
            }
        }
        // The opt* conversions return non-null values, so the default is used only when the path
        // was missing, null or unreachable.
        if (retval == null) {
            retval = dflt;
        }
        return retval;
    }

    /**
     * obj can be null only when dflt is null and the path missing; then retval keeps the null
     * default.
     */
    public static String getString(JSONObject object, String key, String dflt) {
        String retval = dflt;

        Object obj = getObject(object, key, dflt);

        if ((obj != null) && (JSONObject.NULL != obj)) {
            retval = obj.toString();
        }

        return retval;
    }

    /**
     * Setting "a.b" requires "a" to exist as an object already; otherwise nothing is written.
     */
    private static void setValue(JSONObject object, String key, Object value) {
        try {
            String[] pathElements = key.split(PATH_DELIMITER);
            JSONObject rover = object;

            if (pathElements.length > 0 && rover != null) {
                int iElement = 0;
                while (iElement < (pathElements.length - 1) && rover != null) {
                    String pathElement = pathElements[iElement];
                    iElement++;
                    rover = rover.optJSONObject(pathElement);
                }
                if (pathElements.length > 0 && rover != null) {
                    String pathElement = pathElements[pathElements.length - 1];

                    // Removing first means a failing put leaves the key absent rather than
                    // unchanged; with a null value, Android's JSONObject.put also drops the key.
                    rover.remove(pathElement);
                    rover.put(pathElement, value);
                }
            }

        } catch (JSONException ignored) {
        }
    }

    /**
     * Copies raw entries, JSONObject.NULL included, into the caller's list and returns that same
     * list.
     */
    public static <T extends ArrayList> T jsonAnyArray2arrayList(JSONArray jsonArray, T arrayList) {
        int arrLength = jsonArray.length();
        for (int tel = 0; tel < arrLength; tel++) {
            arrayList.add(jsonArray.opt(tel));
        }
        return arrayList;
    }

    /**
     * Indices always stay in range here, so this gives the same contents as
     * jsonAnyArray2arrayList.
     */
    public static <T extends ArrayList> T jsonArray2arrayList(JSONArray jsonArray, T arrayList) {

        int arrLength = jsonArray.length();
        for (int tel = 0; tel < arrLength; tel++) {
            arrayList.add(getObjectFrom(jsonArray, tel));
        }
        return arrayList;
    }

    /**
     * Produces 64 lowercase hex characters, two per byte, since %02x prints a negative byte as its
     * unsigned value (-1 becomes "ff"); any exception, null input included, yields "".
     */
    public static String sha256(String stringToHash) {
        String theHash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(stringToHash.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            theHash = sb.toString();
        } catch (Exception e) {
        }
        return theHash;
    }

}
