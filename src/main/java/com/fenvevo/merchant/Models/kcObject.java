/*
 * Wraps a JSONObject as a model object and adds a simple edit transaction on top of it.
 * begin_transaction saves a deep copy made by printing and reparsing the JSON, undo_transaction
 * puts that copy back, and end_transaction drops it. isDirty compares the live JSON with the copy
 * key by key, recursing through nested objects and arrays. Static helpers hand out increasing ids
 * starting from Integer.MIN_VALUE and sort objects by id.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcProtocol;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class kcObject implements rpcProtocol, Serializable {

    public static final String ZERO_VALUE = "0";

    /**
     * Starts at Integer.MIN_VALUE and grows by one per call, so the ids handed out stay negative
     * for 2^31 calls.
     */
    private static int sUniqueObjectId = Integer.MIN_VALUE;

    protected JSONObject mJson = null;

    private JSONObject mJsonCopy = null;

    public static int getUniqueObjectId() {
        return sUniqueObjectId++;
    }

    private static boolean isComplexDirty(Object a, Object b) {
        boolean dirty = false;

        boolean aContainer = (a instanceof JSONObject) || (a instanceof JSONArray);
        boolean bContainer = (b instanceof JSONObject) || (b instanceof JSONArray);
        // Two values count as different when only one is a container or they are different
        // container types. Plain values compare with equals, so an Integer 1 and a Double 1.0
        // count as different.
        if (aContainer || bContainer) {
            if ((a instanceof JSONObject) != (b instanceof JSONObject)) return true;
            if ((a instanceof JSONArray) != (b instanceof JSONArray)) return true;
            if (a instanceof JSONObject) {
                return isDirty((JSONObject) a, (JSONObject) b);
            } else {
                JSONArray arrayA = (JSONArray) a;
                JSONArray arrayB = (JSONArray) b;
                dirty = arrayA.length() != arrayB.length();
                // Walks the arrays from the last index down and stops at the first differing
                // element.
                int position = arrayA.length();
                while (!dirty && position-- > 0) {
                    Object objA = jsonUtil.getObjectFrom(arrayA, position);
                    Object objB = jsonUtil.getObjectFrom(arrayB, position);
                    dirty = isComplexDirty(objA, objB);
                }
                return dirty;
            }
        } else {
            dirty = !a.equals(b);
        }

        return dirty;
    }

    private static boolean isDirty(JSONObject a, JSONObject b) {
        boolean dirty = false;
        // Compares only when both are non-null. If either is null the result is false, so a
        // missing undo copy never reports a change.
        boolean comparable = (a != null) == (b != null) && (a != null);
        if (comparable) {
            // Checks only the keys of a, so a key present only in b goes unnoticed here, which is
            // why isDirty() calls this in both directions.
            Iterator<String> keys = a.keys();
            while (!dirty && keys.hasNext()) {
                String key = keys.next();
                if (key != null) {
                    if (b.has(key)) {
                        Object objA = jsonUtil.getRawObject(a, key);
                        Object objB = jsonUtil.getRawObject(b, key);
                        dirty = isComplexDirty(objA, objB);
                    } else dirty = true;
                }
            }
        }
        return dirty;
    }

    public static <T extends kcObject> void sortObjects(List<T> objects) {
        Collections.sort(objects, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                // Puts non-negative ids first in ascending order, then negative ids ascending: ids
                // 3, -5, 1, -9 become 1, 3, -9, -5. Subtraction is used only when both ids share a
                // sign, so it cannot overflow.
                final int lhs_id = lhs.getId();
                final int rhs_id = rhs.getId();
                final boolean lhs_lt_zero = lhs_id < 0;
                final boolean rhs_lt_zero = rhs_id < 0;

                if (lhs_lt_zero == rhs_lt_zero) return lhs_id - rhs_id;
                if (lhs_lt_zero) return 1;
                return -1;
            }
        });
    }

    public static final String validate(String value, String alternative) {
        // Whitespace-only strings count as valid; only null and empty take the alternative.
        boolean valid = (value != null && !value.isEmpty());
        return valid ? value : alternative;
    }

    public void begin_transaction() {
        mJsonCopy = null;
        if (mJson != null) {
            try {
                // Printing and reparsing gives a copy that later edits to mJson cannot reach. If
                // parsing fails, the copy is an empty object.
                mJsonCopy = new JSONObject(mJson.toString());
            } catch (JSONException ignore) {
                mJsonCopy = new JSONObject();
            }
        } else {
            mJsonCopy = null;
        }
    }

    public void end_transaction() {
        mJsonCopy = null;
    }

    public void fromJson(JSONObject json) {
        mJson = json;
    }

    public int getId() {
        // Objects without JSON, or JSON without an id, report 0.
        if (mJson == null) return 0;
        return jsonUtil.getInt(mJson, "id", 0);
    }

    public final JSONObject getJsonObject() {
        return mJson;
    }

    public boolean getTransactionPending() {
        return mJsonCopy != null;
    }

    public JSONObject getUndoJsonObject() {
        return mJsonCopy;
    }

    public final kcObject setId(int id) {
        if (mJson == null) mJson = new JSONObject();
        jsonUtil.setInt(mJson, "id", id);
        return this;
    }

    public final JSONObject toJson() {
        return toJson(new JSONObject());
    }

    public void undo_transaction() {
        if (mJsonCopy != null) {
            mJson = mJsonCopy;
            mJsonCopy = null;
        }
    }

    public JSONObject toJson(JSONObject json) {
        return toJson(json, null);
    }

    public JSONObject toJson(JSONObject json, Set<String> omit_keys) {
        // Skips keys in omit_keys and null values, and returns the object passed in so calls can
        // chain.
        if (mJson != null) {
            Iterator<String> keys = mJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (omit_keys == null || !omit_keys.contains(key)) {
                    Object object = jsonUtil.getRawObject(mJson, key);
                    if (object != null) {
                        jsonUtil.setObject(json, key, object);
                    }
                }
            }
        }
        return json;
    }

    public boolean isDirty() {
        return isDirty(this.mJson, this.mJsonCopy) || isDirty(this.mJsonCopy, this.mJson);
    }

}
