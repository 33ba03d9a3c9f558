/*
 * Maps rows of the SQLite table ingredient_groups_items to IngredientGroupsItem beans and back,
 * and turns beans into JSON for syncing. Readers run a SQLiteQueryBuilder against the database
 * from WelroRiaDatabaseHelper.getDB() with the select projection, and turn each row into a bean
 * through createBean, whose column indexes depend on that array's order. The Full variants also
 * load the linked Item, MealSize and IngredientGroup from their own table helpers. Writers go the
 * other way: getInsertIngredientGroupsItem flattens beans into a WelroRiaInsertBuilder that
 * persist turns into INSERT OR REPLACE statements, and update runs a SET list built by a
 * WelroRiaUpdateBuilder. The JSON methods pair column-name arrays with rows in matching order, and
 * parseBean rebuilds a bean from a JSON object using a DateFormat.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.IngredientGroup;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInsertBuilder;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;

/**
 * Static query helpers for the ingredient_groups_items table. Every reader logs failures under
 * "TableWelroRia" and returns what it has so far (an empty list, 0 or null) instead of throwing,
 * so callers cannot tell "no rows" apart from a failed query.
 */
public class IngredientGroupsItemTableWelroRia {
    /**
     * Array order fixes the column indexes that createBean reads, from 0 ("position") to 14
     * ("active"); for example "item_id" is index 5 and "_id" is index 9, so adding or moving a
     * name here means changing every index in createBean.
     */
    public static String[] select = { "position", "min_ingredients_count",
        "max_ingredients_count", "max_single_ingredient_quantity", "expanded",
        "item_id", "meal_size_id", "ingredient_group_id", "id", "_id",
        "created_at", "updated_at", "sync_record_last_update",
        "sync_order_column",
        "active" };
    /**
     * Single-column projection used by getEmpty, so createEmpty can always read the id from column
     * 0.
     */
    public static String[] selectID = { "id" };

    /**
     * Counts rows matching a raw SQL condition that is appended as-is to the WHERE clause;
     * count(id) skips rows whose id is NULL, so such rows are not included in the result.
     */
    public static long countOf(String where) {
        long numberOfBeans = 0;
        String[] select = { "count(id) " };
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");
            qb.appendWhere(where);
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, null, null);

            // An aggregate without GROUP BY returns exactly one row, so this loop runs once; if
            // the query throws, the method returns the initial 0.
            while (cursor.moveToNext()) {
                numberOfBeans = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return numberOfBeans;
    }

    /**
     * Reads the row the cursor currently points at, by position, so the cursor must use the select
     * projection and be on a valid row. When a bean is passed in, its fields are overwritten in
     * place and the same object is returned; refresh depends on this. Each nullable column becomes
     * a Java null instead of a default value.
     */
    public static IngredientGroupsItem createBean(Cursor cursor,
        IngredientGroupsItem bean, boolean includeSubBeans) {
        if (null == bean) {
            bean = new IngredientGroupsItem();
        }

        bean.setPosition(false == cursor.isNull(0) ? cursor.getInt(0) : null);

        bean.setMinIngredientsCount(false == cursor.isNull(1)
            ? cursor.getInt(1) : null);

        bean.setMaxIngredientsCount(false == cursor.isNull(2)
            ? cursor.getInt(2) : null);

        bean.setMaxSingleIngredientsCount(false == cursor.isNull(3)
            ? cursor.getInt(3) : null);

        // expanded is stored as an integer and only values greater than 0 read as true: 1 gives
        // true, 0 gives false and NULL gives null.
        bean.setExpanded((false == cursor.isNull(4)) ? (cursor.getInt(4) > 0)
            : null);

        // With includeSubBeans each non-null reference costs one extra lookup, so up to three per
        // row; without it a stub holding only the UUID is built. Text that is not a valid UUID
        // makes UUID.fromString throw IllegalArgumentException to the caller.
        bean.setItem(((null != cursor.getString(5))
                    ? (includeSubBeans
                        ? ItemTableWelroRia.getItem(UUID.fromString(
                                cursor.getString(5)))
                        : new Item(UUID.fromString(cursor.getString(5))))
                    : null));

        bean.setMealSize(((null != cursor.getString(6))
                    ? (includeSubBeans
                        ? MealSizeTableWelroRia.getMealSize(UUID.fromString(
                                cursor.getString(6)))
                        : new MealSize(UUID.fromString(cursor.getString(6))))
                    : null));

        bean.setIngredientGroup(((null != cursor.getString(7))
                    ? (includeSubBeans
                        ? IngredientGroupTableWelroRia.getIngredientGroup(UUID.fromString(
                                cursor.getString(7)))
                        : new IngredientGroup(UUID.fromString(
                                cursor.getString(7))))
                    : null));

        // The public UUID key (index 8) is separate from the numeric internal key "_id" (index 9).
        bean.setId(((null != cursor.getString(8))
                ? UUID.fromString(cursor.getString(8)) : null));

        bean.setInternalID((false == cursor.isNull(9)) ? cursor.getLong(9) : null);
            
        // Timestamps are stored as millisecond counts, the same getTime() values that
        // getInsertIngredientGroupsItem writes, so new Date(long) restores the original instant.
        bean.setCreatedAt((false == cursor.isNull(10))
            ? new Date(cursor.getLong(10)) : null);

        bean.setUpdatedAt((false == cursor.isNull(11))
            ? new Date(cursor.getLong(11)) : null);

        bean.setLastSyncAt((false == cursor.isNull(12))
            ? new Date(cursor.getLong(12)) : null);

        bean.setSyncOrder((false == cursor.isNull(13))
            ? cursor.getLong(13) : null);

        bean.setActive((false == cursor.isNull(14)) ? (cursor.getInt(14) > 0)
            : null);
            

        return bean;
    }

    /**
     * Builds an id-only bean from column 0 and picks the setId overload by the value's SQLite
     * storage type; a NULL value matches no case, so the bean's id stays unset.
     */
    public static IngredientGroupsItem createEmpty(Cursor cursor) {
        IngredientGroupsItem bean = new IngredientGroupsItem();

        switch (cursor.getType(0)) {
        case Cursor.FIELD_TYPE_INTEGER:
            bean.setId(cursor.getInt(0));

            break;

        case Cursor.FIELD_TYPE_FLOAT:
            bean.setId(cursor.getFloat(0));

            break;

        case Cursor.FIELD_TYPE_STRING:
            bean.setId(cursor.getString(0));

            break;

        case Cursor.FIELD_TYPE_BLOB:
            bean.setId(cursor.getBlob(0));

            break;
        }

        return bean;
    }

    /**
     * Paged query whose where text is appended raw and whose rows come back as stub beans, with
     * links holding only their UUIDs.
     */
    public static List<IngredientGroupsItem> get(String where, String orderBy,
        int limit, int offset) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            qb.appendWhere(where);

            String limits = null;

            // Both tests must pass for a LIMIT to be used. Example: limit 10 and offset 20 give
            // "20,10", which SQLite reads as skip 20 rows and return up to 10; limit 0 or offset
            // -1 leaves limits null and returns every matching row.
            if (limit > 0 && offset > -1) {
                limits = (String.valueOf(offset) + "," +
                    String.valueOf(limit));
            }

            // A null orderBy adds no ORDER BY, so SQLite chooses the row order.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, orderBy, limits);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Same as the paged get but always returns every matching row.
     */
    public static List<IngredientGroupsItem> get(String where, String orderBy) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, orderBy, null);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Reads the whole table without a condition, optionally paged with the same offset,limit rule.
     */
    public static List<IngredientGroupsItem> getAll(String orderBy, int limit,
        int offset) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            String limits = null;

            if (limit > 0 && offset > -1) {
                limits = (String.valueOf(offset) + "," +
                    String.valueOf(limit));
            }

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, orderBy, limits);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Fetches only ids, using the selectID projection, as lightweight WelroRiaInterface beans.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderBy,
        int limit, int offset) {
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            qb.appendWhere(where);

            String limits = null;

            if (limit > 0 && offset > -1) {
                limits = (String.valueOf(offset) + "," +
                    String.valueOf(limit));
            }

            // The id-only projection keeps the query light because no other column is read or
            // converted.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null,
                    null, null, null, orderBy, limits);

            while (cursor.moveToNext()) {
                beans.add(createEmpty(cursor));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Like get but passes includeSubBeans=true, so every row also loads its linked Item, MealSize
     * and IngredientGroup; a page of n rows can cost up to 3n extra lookups.
     */
    public static List<IngredientGroupsItem> getFull(String where,
        String orderBy, int limit, int offset) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            qb.appendWhere(where);

            String limits = null;

            if (limit > 0 && offset > -1) {
                limits = (String.valueOf(offset) + "," +
                    String.valueOf(limit));
            }

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, orderBy, limits);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Unpaged form of getFull: every matching row, each with its linked beans loaded.
     */
    public static List<IngredientGroupsItem> getFull(String where,
        String orderBy) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, orderBy, null);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Builds the whole result list and keeps element 0, so with limit 0 every matching row is
     * loaded first; limit 1 and offset 0 make the query return one row. Returns null both when
     * nothing matches and when the query failed.
     */
    public static IngredientGroupsItem getFirst(String where, String orderBy,
        int limit, int offset) {
        List<IngredientGroupsItem> beans = get(where, orderBy, limit, offset);

        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

     /**
      * Unpaged form: loads all matching stub beans and returns the first, or null.
      */
     public static IngredientGroupsItem getFirst(String where, String orderBy) {
         List<IngredientGroupsItem> beans = get(where, orderBy);

         if (beans.size() > 0) {
             return beans.get(0);
         } else {
             return null;
         }
     }

    /**
     * Same first-row rule as getFirst, but the returned bean has its linked beans loaded.
     */
    public static IngredientGroupsItem getFirstFull(String where,
        String orderBy, int limit, int offset) {
        List<IngredientGroupsItem> beans = getFull(where, orderBy, limit, offset);

        if (beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

     /**
      * Unpaged getFirstFull: all matching rows are loaded with their linked beans before element 0
      * is taken.
      */
     public static IngredientGroupsItem getFirstFull(String where,
         String orderBy) {
         List<IngredientGroupsItem> beans = getFull(where, orderBy);

         if (beans.size() > 0) {
             return beans.get(0);
         } else {
             return null;
         }
     }

    /**
     * Looks up one row by UUID and loads its linked beans; only the first row of the cursor is
     * used. A null bean_id throws NullPointerException inside the try block, which is logged, and
     * null is returned.
     */
    public static IngredientGroupsItem getFull(UUID bean_id) {
        Cursor cursor = null;
        IngredientGroupsItem bean = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");
            qb.appendWhere("id = \"" + bean_id.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                bean = createBean(cursor, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * Whole-table read with linked beans loaded, paged by the same offset,limit rule.
     */
    public static List<IngredientGroupsItem> getFullAll(String orderBy,
        int limit, int offset) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            String limits = null;

            if (limit > 0 && offset > -1) {
                limits = (String.valueOf(offset) + "," +
                    String.valueOf(limit));
            }

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, orderBy, limits);

            while (cursor.moveToNext()) {
                beans.add(createBean(cursor, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Reads only id and ingredient_group_id, so it skips createBean; every other field keeps the
     * default of a new IngredientGroupsItem, and the group is a stub holding only its UUID.
     */
    public static List<IngredientGroupsItem> getIdWithGroupId(String where,
        String orderBy, int limit, int offset) {
        List<IngredientGroupsItem> beans = new ArrayList<IngredientGroupsItem>();
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");

            qb.appendWhere(where);

            String limits = null;

            if (limit > 0 && offset > -1) {
                limits = (String.valueOf(offset) + "," +
                    String.valueOf(limit));
            }

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(),
                    new String[] { "id", "ingredient_group_id" }, null, null,
                    null, null, orderBy, limits);

            while (cursor.moveToNext()) {
                IngredientGroupsItem group = new IngredientGroupsItem();

                group.setId(((null != cursor.getString(0))
                        ? UUID.fromString(cursor.getString(0)) : null));
                group.setIngredientGroup(((null != cursor.getString(1))
                        ? new IngredientGroup(UUID.fromString(cursor.getString(
                                    1))) : null));
                beans.add(group);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Single-row lookup by UUID like getFull(UUID), but with stub links instead of loaded beans.
     */
    public static IngredientGroupsItem getIngredientGroupsItem(UUID bean_id) {
        Cursor cursor = null;
        IngredientGroupsItem bean = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            qb.setTables("ingredient_groups_items");
            qb.appendWhere("id = \"" + bean_id.toString() + "\"");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                bean = createBean(cursor, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * Adds one row of column/value pairs; the put order sets the column order of the statement
     * that persist builds. endBean closes the row, and the list overload must put the same columns
     * in the same order so the rows line up.
     */
    public static WelroRiaInsertBuilder getInsertIngredientGroupsItem(
        IngredientGroupsItem bean) {
        WelroRiaInsertBuilder values = new WelroRiaInsertBuilder();

        values.put("position", bean.getPosition());

        values.put("min_ingredients_count", bean.getMinIngredientsCount());

        values.put("max_ingredients_count", bean.getMaxIngredientsCount());

        values.put("max_single_ingredient_quantity",
            bean.getMaxSingleIngredientsCount());

        values.put("expanded", bean.isExpanded());

        // UUIDs go through DatabaseUtils.sqlEscapeString, which wraps the text in single quotes
        // and doubles any inner quote, making a ready SQL literal; a missing link is written as
        // null.
        values.put("item_id",
            (null != bean.getItem())
            ? DatabaseUtils.sqlEscapeString(bean.getItem().getId()
                .toString()) : null);

        values.put("meal_size_id",
            (null != bean.getMealSize())
            ? DatabaseUtils.sqlEscapeString(bean.getMealSize().getId()
                .toString()) : null);

        values.put("ingredient_group_id",
            (null != bean.getIngredientGroup())
            ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroup()
                .getId().toString()) : null);

        values.put("id",
            (null != bean.getId())
            ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

        values.put("_id", bean.getInternalID());

        // Dates are written as millisecond counts, which createBean turns back into Date objects.
        values.put("created_at",
            (null != bean.getCreatedAt()) ? bean.getCreatedAt().getTime()
            : null);

        values.put("updated_at",
            (null != bean.getUpdatedAt()) ? bean.getUpdatedAt().getTime()
            : null);

        values.put("sync_record_last_update",
            (null != bean.getLastSyncAt()) ? bean.getLastSyncAt().getTime()
            : null);

        values.put("sync_order_column", bean.getSyncOrder());

        values.put("active", bean.isActive());

        values.endBean();

        return values;
    }

    /**
     * Adds one row per bean in list order, closing each with endBean; an empty list adds no rows,
     * and persist(List) checks for that case before calling this.
     */
    public static WelroRiaInsertBuilder getInsertIngredientGroupsItem(
        List<IngredientGroupsItem> beans) {
        WelroRiaInsertBuilder values = new WelroRiaInsertBuilder();

        for (IngredientGroupsItem bean : beans) {
            values.put("position", bean.getPosition());

            values.put("min_ingredients_count", bean.getMinIngredientsCount());

            values.put("max_ingredients_count", bean.getMaxIngredientsCount());

            values.put("max_single_ingredient_quantity",
                bean.getMaxSingleIngredientsCount());

            values.put("expanded", bean.isExpanded());

            values.put("item_id",
                (null != bean.getItem())
                ? DatabaseUtils.sqlEscapeString(bean.getItem().getId()
                    .toString()) : null);

            values.put("meal_size_id",
                (null != bean.getMealSize())
                ? DatabaseUtils.sqlEscapeString(bean.getMealSize().getId()
                    .toString()) : null);

            values.put("ingredient_group_id",
                (null != bean.getIngredientGroup())
                ? DatabaseUtils.sqlEscapeString(bean.getIngredientGroup()
                    .getId().toString()) : null);

            values.put("id",
                (null != bean.getId())
                ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);

            values.put("_id", bean.getInternalID());

            values.put("created_at",
                (null != bean.getCreatedAt()) ? bean.getCreatedAt().getTime()
                : null);

            values.put("updated_at",
                (null != bean.getUpdatedAt()) ? bean.getUpdatedAt().getTime()
                : null);

            values.put("sync_record_last_update",
                (null != bean.getLastSyncAt()) ? bean.getLastSyncAt().getTime()
                : null);

            values.put("sync_order_column", bean.getSyncOrder());

            values.put("active", bean.isActive());

            values.endBean();
        }

        return values;
    }

    /**
     * Builds the sync object. It leaves out id, _id, sync_record_last_update and
     * sync_order_column, and it converts dates through the supplied dateInferace. With org.json,
     * putting a null value removes the key, so a bean with no Item has no "item_id" key at all.
     */
    public static JSONObject getJSONObject(IngredientGroupsItem bean,
        WelroRiaDateInferface dateInferace) throws JSONException {
        JSONObject JSONrow = new JSONObject();

        JSONrow.put("position", bean.getPosition());

        JSONrow.put("min_ingredients_count", bean.getMinIngredientsCount());

        JSONrow.put("max_ingredients_count", bean.getMaxIngredientsCount());

        JSONrow.put("max_single_ingredient_quantity",
            bean.getMaxSingleIngredientsCount());

        JSONrow.put("expanded", bean.isExpanded());

        JSONrow.put("item_id",
            (null != bean.getItem()) ? bean.getItem().getId().toString() : null);

        JSONrow.put("meal_size_id",
            (null != bean.getMealSize())
            ? bean.getMealSize().getId().toString() : null);
        JSONrow.put("ingredient_group_id",
            (null != bean.getIngredientGroup())
            ? bean.getIngredientGroup().getId().toString() : null);

        JSONrow.put("created_at",
            (null != bean.getCreatedAt())
            ? dateInferace.parse(bean.getCreatedAt()) : null);

        JSONrow.put("updated_at",
            (null != bean.getUpdatedAt())
            ? dateInferace.parse(bean.getUpdatedAt()) : null);

        JSONrow.put("active", bean.isActive());

        return JSONrow;
    }

    /**
     * Lists 14 column names. Unlike the pushable list it includes id and the two sync columns; _id
     * is not included.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray JSONcolumnNames = new JSONArray();

        JSONcolumnNames.put("position");

        JSONcolumnNames.put("min_ingredients_count");

        JSONcolumnNames.put("max_ingredients_count");

        JSONcolumnNames.put("max_single_ingredient_quantity");

        JSONcolumnNames.put("expanded");

        JSONcolumnNames.put("item_id");

        JSONcolumnNames.put("meal_size_id");

        JSONcolumnNames.put("ingredient_group_id");

        JSONcolumnNames.put("id");

        JSONcolumnNames.put("created_at");

        JSONcolumnNames.put("updated_at");

        JSONcolumnNames.put("sync_record_last_update");

        JSONcolumnNames.put("sync_order_column");

        JSONcolumnNames.put("active");
        return JSONcolumnNames;
    }

    /**
     * Lists 11 column names in the exact order in which getPushableRow appends its values, so a
     * change to one list must also be made to the other.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray columnNames = new JSONArray();

        columnNames.put("position");

        columnNames.put("min_ingredients_count");

        columnNames.put("max_ingredients_count");

        columnNames.put("max_single_ingredient_quantity");

        columnNames.put("expanded");

        columnNames.put("item_id");

        columnNames.put("meal_size_id");

        columnNames.put("ingredient_group_id");

        columnNames.put("created_at");

        columnNames.put("updated_at");

        columnNames.put("active");
        return columnNames;
    }

    /**
     * Builds a positional row whose nth value belongs to the nth name from getPushableAttributes;
     * links become UUID strings and dates go through dateInferace.
     */
    public static JSONArray getPushableRow(IngredientGroupsItem bean,
        WelroRiaDateInferface dateInferace) throws JSONException {
        JSONArray row = new JSONArray();

        row.put(bean.getPosition());

        row.put(bean.getMinIngredientsCount());

        row.put(bean.getMaxIngredientsCount());

        row.put(bean.getMaxSingleIngredientsCount());

        row.put(bean.isExpanded());

        row.put((null != bean.getItem()) ? bean.getItem().getId().toString()
                                         : null);

        row.put((null != bean.getMealSize())
            ? bean.getMealSize().getId().toString() : null);
        row.put((null != bean.getIngredientGroup())
            ? bean.getIngredientGroup().getId().toString() : null);

        row.put((null != bean.getCreatedAt())
            ? dateInferace.parse(bean.getCreatedAt()) : null);

        row.put((null != bean.getUpdatedAt())
            ? dateInferace.parse(bean.getUpdatedAt()) : null);

        row.put(bean.isActive());

        return row;
    }

    /**
     * Rebuilds a bean from a JSON object. For the nullable fields, isNull is true for a missing
     * key as well as for JSON null, and either one gives a null field. _id is never read, so the
     * internal ID stays unset. Any JSON, UUID or date parsing error propagates to the caller.
     */
    public static IngredientGroupsItem parseBean(JSONObject json, DateFormat df)
        throws Exception {
        IngredientGroupsItem bean = new IngredientGroupsItem();

        bean.setPosition((json.isNull("position") == false)
            ? json.getInt("position") : null);

        bean.setMinIngredientsCount((json.isNull("min_ingredients_count") == false)
            ? json.getInt("min_ingredients_count") : null);

        bean.setMaxIngredientsCount((json.isNull("max_ingredients_count") == false)
            ? json.getInt("max_ingredients_count") : null);

        bean.setMaxSingleIngredientsCount((json.isNull("max_single_ingredient_quantity") == false)
            ? json.getInt("max_single_ingredient_quantity") : null);

        // expanded and active are read without an isNull check, so the key must be present with a
        // boolean value; a missing key or a value of another kind makes getBoolean throw
        // JSONException.
        bean.setExpanded(json.getBoolean("expanded"));

        bean.setItem((json.isNull("item_id") == false)
            ? new Item(UUID.fromString(json.getString("item_id"))) : null);

        bean.setMealSize((json.isNull("meal_size_id") == false)
            ? new MealSize(UUID.fromString(json.getString("meal_size_id"))) : null);

        bean.setIngredientGroup((json.isNull("ingredient_group_id") == false)
            ? new IngredientGroup(UUID.fromString(
                    json.getString("ingredient_group_id"))) : null);

        bean.setId((json.isNull("id") == false)
            ? UUID.fromString(json.getString("id")) : null);

        // df.parse throws ParseException when the text does not fit the supplied format, which
        // aborts the whole parse.
        bean.setCreatedAt((json.isNull("created_at") == false)
            ? df.parse(json.getString("created_at")) : null);

        bean.setUpdatedAt((json.isNull("updated_at") == false)
            ? df.parse(json.getString("updated_at")) : null);

        bean.setLastSyncAt((json.isNull("sync_record_last_update") == false)
            ? df.parse(json.getString("sync_record_last_update")) : null);

        bean.setSyncOrder((json.isNull("sync_order_column") == false)
            ? json.getLong("sync_order_column") : null);

        bean.setActive(json.getBoolean("active"));

        return bean;
    }

    /**
     * Writes one bean as a single-row INSERT OR REPLACE, so a row that conflicts on a unique
     * constraint is replaced instead of rejected. A null bean does nothing. The elapsed
     * milliseconds are logged at info level.
     */
    public static void persist(IngredientGroupsItem bean)
        throws SQLException {
        if (null != bean) {
            long sTime = System.currentTimeMillis();
            SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder values = getInsertIngredientGroupsItem(bean);

            String sql = "INSERT OR REPLACE INTO " +
                "ingredient_groups_items" + " " + values.getColumns() +
                " VALUES " + values.getNumberOfValues(1) + ";";

            sqlDB.execSQL(sql);

            Log.i("TableWelroRia",
                "Persist bean: " + (System.currentTimeMillis() - sTime));
        }
    }

    /**
     * Writes a non-empty list through several multi-row INSERT OR REPLACE statements; an empty
     * list does nothing.
     */
    public static void persist(List<IngredientGroupsItem> beans)
        throws SQLException {
        if (false == beans.isEmpty()) {
            long sTime = System.currentTimeMillis();
            SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();

            WelroRiaInsertBuilder values = getInsertIngredientGroupsItem(beans);
            List<String> sqls = new ArrayList<String>();

            // Insert in batches of up to 20 rows per statement
            do {
                String sql = "INSERT OR REPLACE INTO " +
                    "ingredient_groups_items" + " " + values.getColumns() +
                    " VALUES " + values.getNumberOfValues(20) + ";";

                // All statements are built before any is run and then executed in order. If one
                // fails, execSQL throws and the remaining statements are not run, while earlier
                // ones stay applied unless the caller wraps this in a transaction; this method
                // opens none.
                sqls.add(sql);
            } while (values.isNext());

            for (String sql : sqls) {
                sqlDB.execSQL(sql);
            }

            Log.i("TableWelroRia",
                "Persist bean: " + (System.currentTimeMillis() - sTime));
        }
    }

    /**
     * Reloads a bean by its UUID and writes the stored values into the same object, with links as
     * stubs. Returns that object when the row exists, or null when it does not, leaving the bean
     * unchanged. A bean without an id throws NullPointerException inside the try block, which is
     * logged, and null is returned.
     */
    public static IngredientGroupsItem refresh(IngredientGroupsItem bean) {
        Cursor cursor = null;
        IngredientGroupsItem refreshedBean = null;

        if (null != bean) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                qb.setTables("ingredient_groups_items");
                qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                        null, null, null, null);

                if (cursor.moveToFirst()) {
                    refreshedBean = createBean(cursor, bean, false);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return refreshedBean;
    }

    /**
     * Same as refresh, but the reloaded bean also gets its linked Item, MealSize and
     * IngredientGroup loaded.
     */
    public static IngredientGroupsItem refreshFull(IngredientGroupsItem bean) {
        Cursor cursor = null;
        IngredientGroupsItem refreshedBean = null;

        if (null != bean) {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                qb.setTables("ingredient_groups_items");
                qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
                cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null,
                        null, null, null, null);

                if (cursor.moveToFirst()) {
                    refreshedBean = createBean(cursor, bean, true);
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return refreshedBean;
    }

    /**
     * Updates the row whose id equals the bean's UUID text, written in single quotes, with the SET
     * list from values.build(); the bean's own field values are not used. A null bean does
     * nothing.
     */
    public static void update(WelroRiaUpdateBuilder values,
        IngredientGroupsItem bean) throws SQLException {
        if (null != bean) {
            long sTime = System.currentTimeMillis();
            SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
            String sql = ("UPDATE " + "ingredient_groups_items" + " SET " +
                values.build() + " WHERE " + "id" + "=" + "'" + bean.getId() +
                "'" + ";");

            sqlDB.execSQL(sql);
            Log.i("TableWelroRia", "Update bean: " +
                (System.currentTimeMillis() - sTime));
        }
    }

    /**
     * Runs the same kind of UPDATE with a raw condition supplied by the caller, so it can change
     * many rows; a null where skips the update entirely.
     */
    public static void update(WelroRiaUpdateBuilder values, String where)
        throws SQLException {
        if (null != where) {
            long sTime = System.currentTimeMillis();
            SQLiteDatabase sqlDB = WelroRiaDatabaseHelper.getDB();
            String sql = ("UPDATE " + "ingredient_groups_items" + " SET " +
                values.build() + " WHERE " + where + ";");

            sqlDB.execSQL(sql);
            Log.i("TableWelroRia", "Update bean: " +
                (System.currentTimeMillis() - sTime));
        }
    }
}
