/*
 * Reads and writes rows of one SQLite table as bean objects, and converts those beans to and from
 * JSON. Every read runs a SQLiteQueryBuilder query with the select projection and passes each
 * cursor row to createBean, which reads columns by position, so the order of select and the
 * indices in createBean must stay in step. Writes go the other way: the insert-builder methods
 * turn beans into column/value pairs that persist wraps in INSERT OR REPLACE statements, and
 * update runs UPDATE statements from a WelroRiaUpdateBuilder. Dates are stored as epoch
 * milliseconds. All members are static, and each call fetches the database from
 * WelroRiaDatabaseHelper.getDB().
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;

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

public class DeligooOrderWebhooksTableWelroRia {

    /**
     * One-column projection used by getEmpty, so those rows carry only the id and createEmpty
     * reads it at index 0.
     */
    public static String[] selectID = new String[] {"id"};
    /**
     * Column order here fixes the cursor index each value has in createBean, from order_status at
     * 0 to active at 25; adding, removing or moving an entry means renumbering every c.get call
     * there.
     */
    public static String[] select = new String[] {"order_status","order_type","team_uuid","uid","external_deligoo_order_id","deligoo_order_id","returned_order_id","pickup_at","pickup_in","pickup_time","pickup_estimated_time","delivery_time","delivery_estimated_time","pos_text","support_text","text","driver_name","driver_id","visible_late","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active"};

    /**
     * Returns the number of rows matching the raw SQL condition in where, or 0 if the query
     * throws.
     */
    public static long countOf(String where) {
        long count = 0;
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            // The condition text is placed into the WHERE clause exactly as given, so callers must
            // quote and escape any literal values themselves.
            queryBuilder.appendWhere(where);
            // count(id) counts only rows whose id is not NULL and yields a single result row, so
            // the loop below reads that one value.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[] { "count(id) " }, null, null, null, null, null, null);
            while (c.moveToNext()) {
                count = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            // The cursor is closed on every path, including after an exception, so no cursor is
            // left open.
            if(c != null)
                c.close();
        }
        return count;
    }

    /**
     * Fills a bean from the cursor's current row, which must come from a query using the select
     * projection since every value is read by its index. When mBean is null a new bean is made;
     * otherwise the given bean is overwritten in place and returned, which is how refresh updates
     * a caller's object.
     */
    public static DeligooOrderWebhooks createBean(Cursor c, DeligooOrderWebhooks mBean, boolean forReturn) {
        if (mBean == null) {
            mBean = new DeligooOrderWebhooks();
        }
        mBean.setOrderStatus(c.getString(0));
        mBean.setOrderType(c.getString(1));
        mBean.setTeamId(c.getString(2));
        mBean.setUid(c.getString(3));
        mBean.setExternalDeligooOrderId(c.getString(4));
        mBean.setDeligooOrderId(c.getString(5));
        mBean.setReturnedOrderId(c.getString(6));
        mBean.setPickupAt(c.getString(7));
        mBean.setPickupIn(c.getString(8));
        // Date columns hold epoch milliseconds; the formatted string only serves as a null check.
        // For example a stored 0 gives a Date at the epoch, while SQL NULL gives a null field.
        String pickuptimeStr = c.isNull(9) ? null : new Date(c.getLong(9)) + "";
        if (pickuptimeStr != null) {
            mBean.setPickupTime(new Date(c.getLong(9)));
        } else {
            mBean.setPickupTime(null);
        }
        String pickupestimatedtimeStr = c.isNull(10) ? null : new Date(c.getLong(10)) + "";
        if (pickupestimatedtimeStr != null) {
            mBean.setPickupEstimatedTime(new Date(c.getLong(10)));
        } else {
            mBean.setPickupEstimatedTime(null);
        }
        String deliverytimeStr = c.isNull(11) ? null : new Date(c.getLong(11)) + "";
        if (deliverytimeStr != null) {
            mBean.setDeliveryTime(new Date(c.getLong(11)));
        } else {
            mBean.setDeliveryTime(null);
        }
        String deliveryestimatedtimeStr = c.isNull(12) ? null : new Date(c.getLong(12)) + "";
        if (deliveryestimatedtimeStr != null) {
            mBean.setDeliveryEstimatedTime(new Date(c.getLong(12)));
        } else {
            mBean.setDeliveryEstimatedTime(null);
        }
        mBean.setPosText(c.getString(13));
        mBean.setSupportText(c.getString(14));
        mBean.setText(c.getString(15));
        mBean.setDriverName(c.getString(16));
        // isNull is checked first because getInt returns 0 for NULL, which would be
        // indistinguishable from a real driver id of 0.
        Integer driveridInt = c.isNull(17) ? null : c.getInt(17);
        if (driveridInt != null) {
            mBean.setDriverId(driveridInt);
        } else {
            mBean.setDriverId(null);
        }
        Integer visiblelateInt = c.isNull(18) ? null : c.getInt(18);
        if (visiblelateInt != null) {
            mBean.setVisibleLate(visiblelateInt);
        } else {
            mBean.setVisibleLate(null);
        }
        // The id column holds UUID text; UUID.fromString throws IllegalArgumentException on text
        // that is not a UUID, which aborts the caller's whole read loop.
        mBean.setId(c.getString(19) != null ? UUID.fromString(c.getString(19)) : null);
        // _id is a separate numeric column, read as a Long so that NULL stays null rather than 0.
        Long internalId = c.isNull(20) ? null : c.getLong(20);
        if (internalId != null) {
            mBean.setInternalID(internalId);
        } else {
            mBean.setInternalID(null);
        }
        String createdatStr = c.isNull(21) ? null : new Date(c.getLong(21)) + "";
        if (createdatStr != null) {
            mBean.setCreatedAt(new Date(c.getLong(21)));
        } else {
            mBean.setCreatedAt(null);
        }
        String updatedatStr = c.isNull(22) ? null : new Date(c.getLong(22)) + "";
        if (updatedatStr != null) {
            mBean.setUpdatedAt(new Date(c.getLong(22)));
        } else {
            mBean.setUpdatedAt(null);
        }
        // sync_record_last_update is read into the bean's lastSyncAt, again as epoch milliseconds.
        String synctimeStr = c.isNull(23) ? null : new Date(c.getLong(23)) + "";
        if (synctimeStr != null) {
            mBean.setLastSyncAt(new Date(c.getLong(23)));
        } else {
            mBean.setLastSyncAt(null);
        }
        Long syncOrder = c.isNull(24) ? null : c.getLong(24);
        if (syncOrder != null) {
            mBean.setSyncOrder(syncOrder);
        } else {
            mBean.setSyncOrder(null);
        }
        // Any positive stored value counts as active, so 1 or 2 give true, 0 or a negative value
        // gives false, and NULL leaves active null.
        Integer activeInt = c.isNull(25) ? null : c.getInt(25);
        if (activeInt != null) {
            mBean.setActive(activeInt > 0);
        } else {
            mBean.setActive(null);
        }  
        return mBean;
    }
    
    /**
     * Builds a bean holding only the id at column 0, for rows fetched with selectID.
     */
    public static DeligooOrderWebhooks createEmpty(Cursor c) {
        DeligooOrderWebhooks bean = new DeligooOrderWebhooks();
        // The setId overload is chosen by the column's storage type; a NULL id matches no case, so
        // the returned bean has no id set.
        switch (c.getType(0)) {
            case Cursor.FIELD_TYPE_FLOAT:
	            bean.setId(c.getFloat(0));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
	            bean.setId(c.getInt(0));
                break;
            case Cursor.FIELD_TYPE_STRING:
	            bean.setId(c.getString(0));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                byte[] bytes = c.getBlob(0);
                bean.setId(bytes);
	            break;
        }
        return bean;
    } 

    /**
     * Returns matching rows as beans, sorted by orderColumn (an ORDER BY expression, or null for
     * none), optionally paged.
     */
    public static List<DeligooOrderWebhooks> get(String where, String orderColumn, int limit, int offset) {
        List<DeligooOrderWebhooks> beans = new ArrayList<DeligooOrderWebhooks>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            queryBuilder.appendWhere(where);
            // The limit text follows SQLite's "offset,count" form: limit 20 with offset 40 gives
            // "40,20", skipping 40 rows and returning the next 20. A limit of 0 or less, or an
            // offset below 0, passes null and returns every matching row.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderColumn, limit > 0 && offset > -1 ? offset + "," + limit : null);
            // If createBean throws partway, such as on a malformed UUID, the catch logs it and the
            // rows already added are still returned.
            while (c.moveToNext()) {
                DeligooOrderWebhooks bean = createBean(c, null, false);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }
    
    /**
     * Same query as the paged overload but with no LIMIT clause, so every matching row is loaded.
     */
    public static List<DeligooOrderWebhooks> get(String where, String orderColumn) {
        List<DeligooOrderWebhooks> beans = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            queryBuilder.appendWhere(where);
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderColumn, null);
            while(c.moveToNext()) {
                DeligooOrderWebhooks bean = createBean(c, null, false);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }

    /**
     * Unfiltered variant: no WHERE clause is appended, so the whole table is read, with the same
     * sort and paging rules as get.
     */
    public static List<DeligooOrderWebhooks> getAll(String orderColumn, int limit, int offset) {
        List<DeligooOrderWebhooks> beans = new ArrayList<DeligooOrderWebhooks>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderColumn, limit > 0 && offset > -1 ? offset + "," + limit : null);
            while (c.moveToNext()) {
                DeligooOrderWebhooks bean = createBean(c, null, false);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }

    /**
     * Builds each bean with forReturn set to true; otherwise the filter, sort, paging and error
     * handling are those of get.
     */
    public static List<DeligooOrderWebhooks> getFull(String where, String orderColumn, int limit, int offset) {
        List<DeligooOrderWebhooks> beans = new ArrayList<DeligooOrderWebhooks>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            queryBuilder.appendWhere(where);
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderColumn, limit > 0 && offset > -1 ? offset + "," + limit : null);
            while (c.moveToNext()) {
                DeligooOrderWebhooks bean = createBean(c, null, true);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }

    /**
     * Unpaged form of getFull: every row matching where, in orderColumn order.
     */
    public static List<DeligooOrderWebhooks> getFull(String where, String orderColumn) {
        List<DeligooOrderWebhooks> beans = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            queryBuilder.appendWhere(where);
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderColumn, null);
            while(c.moveToNext()) {
                DeligooOrderWebhooks bean = createBean(c, null, true);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }

    /**
     * Reads the whole table with no filter, with paging as in get and forReturn set to true.
     */
    public static List<DeligooOrderWebhooks> getFullAll(String orderColumn, int limit, int offset) {
        List<DeligooOrderWebhooks> beans = new ArrayList<DeligooOrderWebhooks>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderColumn, limit > 0 && offset > -1 ? offset + "," + limit : null);
            while (c.moveToNext()) {
                DeligooOrderWebhooks bean = createBean(c, null, true);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }
    
    /**
     * Returns id-only beans through createEmpty, useful when only the matching ids are needed
     * rather than full rows.
     */
    public static List<WelroRiaInterface> getEmpty(String where, String orderColumn, int limit, int offset) {
        List<WelroRiaInterface> beans = new ArrayList<WelroRiaInterface>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            queryBuilder.appendWhere(where);
            // selectID keeps the query to the id column, which is the only column createEmpty
            // reads.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderColumn, limit > 0 && offset > -1 ? offset + "," + limit : null);
            while (c.moveToNext()) {
                WelroRiaInterface bean = createEmpty(c);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return beans;
    }
    
    /**
     * Loads the full matching list and keeps only its first element; passing limit 1 and offset 0
     * keeps the query itself to one row. Returns null when nothing matches or the query failed.
     */
    public static DeligooOrderWebhooks getFirst(String where, String orderColumn, int limit, int offset) {
        List<DeligooOrderWebhooks> beans = get(where, orderColumn, limit, offset);
        if(beans.size() > 0) return beans.get(0);
        return null;
    }
    
    /**
     * Unpaged version: all matching rows are read into a list before the first is taken, so an
     * orderColumn decides which row comes back.
     */
    public static DeligooOrderWebhooks getFirst(String where, String orderColumn) {
        List<DeligooOrderWebhooks> beans = get(where, orderColumn);
        if(beans.size() > 0) return beans.get(0);
        return null;
    }

    /**
     * Like getFirst but built through getFull; returns null on no match or error.
     */
    public static DeligooOrderWebhooks getFirstFull(String where, String orderColumn, int limit, int offset) {
        List<DeligooOrderWebhooks> beans = getFull(where, orderColumn, limit, offset);
        if(beans.size() > 0) return beans.get(0);
        return null;
    }

    /**
     * Unpaged variant of getFirstFull; the whole match is loaded before the first bean is picked.
     */
    public static DeligooOrderWebhooks getFirstFull(String where, String orderColumn) {
        List<DeligooOrderWebhooks> beans = getFull(where, orderColumn);
        if(beans.size() > 0) return beans.get(0);
        return null;
    }
    
    /**
     * Looks up one row by its UUID id and returns it as a bean, or null when no row matches or the
     * lookup throws.
     */
    public static DeligooOrderWebhooks getDeligooOrderWebhooks(UUID iD) {
        DeligooOrderWebhooks bean = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            // A null iD makes toString throw inside the try, so it is logged and null is returned
            // rather than thrown to the caller.
            queryBuilder.appendWhere("id = \"" + iD.toString() + "\"");
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            // Only the first row is read; any further rows with the same id are ignored.
            if (c.moveToFirst()) {
                bean = createBean(c, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return bean;
    }

    /**
     * Same id lookup as getDeligooOrderWebhooks, building the bean with forReturn set to true.
     */
    public static DeligooOrderWebhooks getFull(UUID iD) {
        DeligooOrderWebhooks bean = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("deligoo_order_webhooks");
            queryBuilder.appendWhere("id = \"" + iD.toString() + "\"");
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst()) {
                bean = createBean(c, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if(c != null)
                c.close();
        }
        return bean;
    }
    
    /**
     * Reloads the given bean's row by id, overwriting the same object in place, and returns it.
     * The result is null when the row no longer exists or the query fails; a null bean is returned
     * as null without querying.
     */
    public static DeligooOrderWebhooks refresh(DeligooOrderWebhooks bean) {
        Cursor c = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("deligoo_order_webhooks");
                // A bean without an id throws here, which is caught below and turns the result
                // into null.
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    bean = createBean(c, bean, false);
                } else {
                    // Returning null lets callers detect that the row was deleted since the bean
                    // was loaded.
                    bean = null;
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
                // On any error the caller gets null rather than a bean that may be partly
                // overwritten.
                bean = null;
            } finally {
                if(c != null)
                    c.close();
            }
        }
        return bean;
    }

    /**
     * Reloads the bean's row by id into the same object; null bean, missing row or error all give
     * null, as in refresh.
     */
    public static DeligooOrderWebhooks refreshFull(DeligooOrderWebhooks bean) {
        Cursor c = null;
        if (bean != null) {
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("deligoo_order_webhooks");
                queryBuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
                c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    bean = createBean(c, bean, false);
                } else {
                    bean = null;
                }
            } catch (Exception e) {
                Log.e("TableWelroRia", e.toString());
                bean = null;
            } finally {
                if(c != null)
                    c.close();
            }
        }
        return bean;
    }
    
    /**
     * Lists the 25 column names in select order but without _id, as a JSON array of strings.
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        JSONArray mapping = new JSONArray();
        mapping.put("order_status");
        mapping.put("order_type");
        mapping.put("team_uuid");
        mapping.put("uid");
        mapping.put("external_deligoo_order_id");
        mapping.put("deligoo_order_id");
        mapping.put("returned_order_id");
        mapping.put("pickup_at");
        mapping.put("pickup_in");
        mapping.put("pickup_time");
        mapping.put("pickup_estimated_time");
        mapping.put("delivery_time");
        mapping.put("delivery_estimated_time");
        mapping.put("pos_text");
        mapping.put("support_text");
        mapping.put("text");
        mapping.put("driver_name");
        mapping.put("driver_id");
        mapping.put("visible_late");
        mapping.put("id");
        mapping.put("created_at");
        mapping.put("updated_at");
        mapping.put("sync_record_last_update");
        mapping.put("sync_order_column");
        mapping.put("active");
        return mapping;
    }
    
    /**
     * Lists the 22 keys written by getJSONObject and getPushableRow, in the same order
     * getPushableRow emits values. Compared with the pull list it leaves out id, _id,
     * sync_record_last_update and sync_order_column.
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        JSONArray mapping = new JSONArray();
        mapping.put("order_status");
        mapping.put("order_type");
        mapping.put("team_uuid");
        mapping.put("uid");
        mapping.put("external_deligoo_order_id");
        mapping.put("deligoo_order_id");
        mapping.put("returned_order_id");
        mapping.put("pickup_at");
        mapping.put("pickup_in");
        mapping.put("pickup_time");
        mapping.put("pickup_estimated_time");
        mapping.put("delivery_time");
        mapping.put("delivery_estimated_time");
        mapping.put("pos_text");
        mapping.put("support_text");
        mapping.put("text");
        mapping.put("driver_name");
        mapping.put("driver_id");
        mapping.put("visible_late");
        mapping.put("created_at");
        mapping.put("updated_at");
        mapping.put("active");
        return mapping;
    }
    
    /**
     * Converts a bean to a JSON object keyed by the pushable attribute names, with the four date
     * fields converted through mJSONDate.
     */
    public static JSONObject getJSONObject(DeligooOrderWebhooks bean, WelroRiaDateInferface mJSONDate) throws JSONException {
        JSONObject mapping = new JSONObject();
        // With org.json, putting a null value removes the key, so fields that are null on the bean
        // are absent from the object rather than present as JSON null.
        mapping.put("order_status", bean.getOrderStatus() != null ? bean.getOrderStatus() : null);
        mapping.put("order_type", bean.getOrderType() != null ? bean.getOrderType() : null);
        mapping.put("team_uuid", bean.getTeamId() != null ? bean.getTeamId() : null);
        mapping.put("uid", bean.getUid() != null ? bean.getUid() : null);
        mapping.put("external_deligoo_order_id", bean.getExternalDeligooOrderId() != null ? bean.getExternalDeligooOrderId() : null);
        mapping.put("deligoo_order_id", bean.getDeligooOrderId() != null ? bean.getDeligooOrderId() : null);
        mapping.put("returned_order_id", bean.getReturnedOrderId() != null ? bean.getReturnedOrderId() : null);
        mapping.put("pickup_at", bean.getPickupAt() != null ? bean.getPickupAt() : null);
        mapping.put("pickup_in", bean.getPickupIn() != null ? bean.getPickupIn() : null);
        // Dates are only passed to mJSONDate when set; a null date simply leaves the key out.
        mapping.put("pickup_time", bean.getPickupTime() != null ? mJSONDate.parse(bean.getPickupTime()) : null);
        mapping.put("pickup_estimated_time", bean.getPickupEstimatedTime() != null ? mJSONDate.parse(bean.getPickupEstimatedTime()) : null);
        mapping.put("delivery_time", bean.getDeliveryTime() != null ? mJSONDate.parse(bean.getDeliveryTime()) : null);
        mapping.put("delivery_estimated_time", bean.getDeliveryEstimatedTime() != null ? mJSONDate.parse(bean.getDeliveryEstimatedTime()) : null);
        mapping.put("pos_text", bean.getPosText() != null ? bean.getPosText() : null);
        mapping.put("support_text", bean.getSupportText() != null ? bean.getSupportText() : null);
        mapping.put("text", bean.getText() != null ? bean.getText() : null);
        mapping.put("driver_name", bean.getDriverName() != null ? bean.getDriverName() : null);
        // driver_id and visible_late are boxed Integers, so a null here also drops the key.
        mapping.put("driver_id", bean.getDriverId());
        mapping.put("visible_late", bean.getVisibleLate());
        mapping.put("created_at", bean.getCreatedAt() != null ? mJSONDate.parse(bean.getCreatedAt()) : null);
        mapping.put("updated_at", bean.getUpdatedAt() != null ? mJSONDate.parse(bean.getUpdatedAt()) : null);
        // active is written under the same null rule; a bean with a null active has no active key.
        mapping.put("active", bean.isActive());
        return mapping;
    }
    
    /**
     * Produces the bean's values as a positional array matching getPushableAttributes, so index 0
     * is order_status and index 21 is active.
     */
    public static JSONArray getPushableRow(DeligooOrderWebhooks bean, WelroRiaDateInferface mJSONDate) throws JSONException {
        JSONArray row = new JSONArray();
        // Unlike the object form, JSONArray.put(null) appends an entry, so null fields still take
        // their slot and later values keep their positions.
        row.put(bean.getOrderStatus() != null ? bean.getOrderStatus() : null);
        row.put(bean.getOrderType() != null ? bean.getOrderType() : null);
        row.put(bean.getTeamId() != null ? bean.getTeamId() : null);
        row.put(bean.getUid() != null ? bean.getUid() : null);
        row.put(bean.getExternalDeligooOrderId() != null ? bean.getExternalDeligooOrderId() : null);
        row.put(bean.getDeligooOrderId() != null ? bean.getDeligooOrderId() : null);
        row.put(bean.getReturnedOrderId() != null ? bean.getReturnedOrderId() : null);
        row.put(bean.getPickupAt() != null ? bean.getPickupAt() : null);
        row.put(bean.getPickupIn() != null ? bean.getPickupIn() : null);
        row.put(bean.getPickupTime() != null ? mJSONDate.parse(bean.getPickupTime()) : null);
        row.put(bean.getPickupEstimatedTime() != null ? mJSONDate.parse(bean.getPickupEstimatedTime()) : null);
        row.put(bean.getDeliveryTime() != null ? mJSONDate.parse(bean.getDeliveryTime()) : null);
        row.put(bean.getDeliveryEstimatedTime() != null ? mJSONDate.parse(bean.getDeliveryEstimatedTime()) : null);
        row.put(bean.getPosText() != null ? bean.getPosText() : null);
        row.put(bean.getSupportText() != null ? bean.getSupportText() : null);
        row.put(bean.getText() != null ? bean.getText() : null);
        row.put(bean.getDriverName() != null ? bean.getDriverName() : null);
        row.put(bean.getDriverId());
        row.put(bean.getVisibleLate());
        row.put(bean.getCreatedAt() != null ? mJSONDate.parse(bean.getCreatedAt()) : null);
        row.put(bean.getUpdatedAt() != null ? mJSONDate.parse(bean.getUpdatedAt()) : null);
        row.put(bean.isActive());
        return row;
    }
    
    /**
     * Writes all beans with INSERT OR REPLACE, so a bean whose row clashes with an existing row on
     * a unique or primary key replaces that row. An empty list does nothing; a null list throws.
     */
    public static void persist(List<DeligooOrderWebhooks> beans) throws SQLException {
        if(!beans.isEmpty()) {
            long startClock = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // One builder collects every bean's values, one set per endBean call, before any SQL
            // is built.
            WelroRiaInsertBuilder insertBuilder = getInsertDeligooOrderWebhooks(beans);
            List<String> inserts = new ArrayList<>();
            // The do-while builds at least one statement, calling getNumberOfValues(20) and then
            // asking isNext whether the builder has more values left to emit.
            do {
                String sql = "INSERT OR REPLACE INTO " + "deligoo_order_webhooks" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(20) + ";";
                inserts.add(sql);
            } while (insertBuilder.isNext());
            // All statement text is built before any runs; statements are executed one at a time,
            // so if one throws, the ones before it are already applied.
            for(String sql : inserts)
            {
                db.execSQL(sql);
            }
            // Logs the elapsed time in milliseconds for the whole batch.
            Log.i("TableWelroRia", "Persist bean: " +(System.currentTimeMillis() - startClock));
        }
    }
    
    /**
     * Inserts or replaces a single bean with one statement; a null bean does nothing.
     */
    public static void persist(DeligooOrderWebhooks bean) throws SQLException {
        if(bean != null) {
            long startClock = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder insertBuilder = getInsertDeligooOrderWebhooks(bean);
            // The 1 passed to getNumberOfValues matches the single bean given to the builder.
            String sql = "INSERT OR REPLACE INTO " + "deligoo_order_webhooks" + " " + insertBuilder.getColumns() + " VALUES " + insertBuilder.getNumberOfValues(1) + ";";
            db.execSQL(sql);
            Log.i("TableWelroRia", "Persist bean: " +(System.currentTimeMillis() - startClock));
        }
    }
    
    /**
     * Runs one UPDATE with the SET text from updateBuilder against rows matching the raw where
     * text; a null where runs nothing, so it cannot update the whole table by accident.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, String where) throws SQLException {
        if(where != null) {
            long startClock = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // where is used verbatim, so literal values in it must already be quoted and escaped.
            db.execSQL("UPDATE " + "deligoo_order_webhooks" + " SET " + updateBuilder.build() + " WHERE " + where + ";");
            Log.i("TableWelroRia", "Update bean: " +(System.currentTimeMillis() - startClock));
        }
    }
    
    /**
     * Updates the single row whose id equals the bean's id; a null bean runs nothing.
     */
    public static void update(WelroRiaUpdateBuilder updateBuilder, DeligooOrderWebhooks bean) throws SQLException {
        if(bean != null) {
            long startClock = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // The id is wrapped in single quotes here, matching the UUID text that
            // getInsertDeligooOrderWebhooks stores in the id column.
            db.execSQL("UPDATE " + "deligoo_order_webhooks" + " SET " + updateBuilder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
            Log.i("TableWelroRia", "Update bean: " +(System.currentTimeMillis() - startClock));
        }
    }
    
    /**
     * Adds every bean's 26 column values to a new builder, one set per bean ended by endBean, in
     * the same column order as select.
     */
    public static WelroRiaInsertBuilder getInsertDeligooOrderWebhooks(List<DeligooOrderWebhooks> beans) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        for (DeligooOrderWebhooks bean : beans) {
            // Text is passed through DatabaseUtils.sqlEscapeString, which wraps it in single
            // quotes and doubles inner quotes, so it's becomes 'it''s' and can be placed directly
            // into the SQL.
            insertBuilder.put("order_status", bean.getOrderStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderStatus()) : null);
            insertBuilder.put("order_type", bean.getOrderType() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderType()) : null);
            insertBuilder.put("team_uuid", bean.getTeamId() != null ? DatabaseUtils.sqlEscapeString(bean.getTeamId()) : null);
            insertBuilder.put("uid", bean.getUid() != null ? DatabaseUtils.sqlEscapeString(bean.getUid()) : null);
            insertBuilder.put("external_deligoo_order_id", bean.getExternalDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getExternalDeligooOrderId()) : null);
            insertBuilder.put("deligoo_order_id", bean.getDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getDeligooOrderId()) : null);
            insertBuilder.put("returned_order_id", bean.getReturnedOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getReturnedOrderId()) : null);
            insertBuilder.put("pickup_at", bean.getPickupAt() != null ? DatabaseUtils.sqlEscapeString(bean.getPickupAt()) : null);
            insertBuilder.put("pickup_in", bean.getPickupIn() != null ? DatabaseUtils.sqlEscapeString(bean.getPickupIn()) : null);
            // Dates go in as getTime() epoch milliseconds, which createBean turns back into Date
            // with getLong.
            insertBuilder.put("pickup_time", bean.getPickupTime() != null ? bean.getPickupTime().getTime() : null);
            insertBuilder.put("pickup_estimated_time", bean.getPickupEstimatedTime() != null ? bean.getPickupEstimatedTime().getTime() : null);
            insertBuilder.put("delivery_time", bean.getDeliveryTime() != null ? bean.getDeliveryTime().getTime() : null);
            insertBuilder.put("delivery_estimated_time", bean.getDeliveryEstimatedTime() != null ? bean.getDeliveryEstimatedTime().getTime() : null);
            insertBuilder.put("pos_text", bean.getPosText() != null ? DatabaseUtils.sqlEscapeString(bean.getPosText()) : null);
            insertBuilder.put("support_text", bean.getSupportText() != null ? DatabaseUtils.sqlEscapeString(bean.getSupportText()) : null);
            insertBuilder.put("text", bean.getText() != null ? DatabaseUtils.sqlEscapeString(bean.getText()) : null);
            insertBuilder.put("driver_name", bean.getDriverName() != null ? DatabaseUtils.sqlEscapeString(bean.getDriverName()) : null);
            insertBuilder.put("driver_id", bean.getDriverId());
            insertBuilder.put("visible_late", bean.getVisibleLate());
            // The UUID is stored as quoted text, the form UUID.fromString reads back in
            // createBean.
            insertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
            // _id and the two sync columns are written here even though they are left out of the
            // pushable lists.
            insertBuilder.put("_id", bean.getInternalID());
            insertBuilder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
            insertBuilder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
            insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
            insertBuilder.put("sync_order_column", bean.getSyncOrder());
            // active is passed as the bean's Boolean; createBean later treats any positive stored
            // value as true.
            insertBuilder.put("active", bean.isActive());
            // endBean closes this bean's value set before the next bean's values are added.
            insertBuilder.endBean();
        }
        return insertBuilder;
    }

    /**
     * Single-bean form of the list version: the same 26 columns in the same order, ended with one
     * endBean.
     */
    public static WelroRiaInsertBuilder getInsertDeligooOrderWebhooks(DeligooOrderWebhooks bean) {
        WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
        insertBuilder.put("order_status", bean.getOrderStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderStatus()) : null);
        insertBuilder.put("order_type", bean.getOrderType() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderType()) : null);
        insertBuilder.put("team_uuid", bean.getTeamId() != null ? DatabaseUtils.sqlEscapeString(bean.getTeamId()) : null);
        insertBuilder.put("uid", bean.getUid() != null ? DatabaseUtils.sqlEscapeString(bean.getUid()) : null);
        insertBuilder.put("external_deligoo_order_id", bean.getExternalDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getExternalDeligooOrderId()) : null);
        insertBuilder.put("deligoo_order_id", bean.getDeligooOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getDeligooOrderId()) : null);
        insertBuilder.put("returned_order_id", bean.getReturnedOrderId() != null ? DatabaseUtils.sqlEscapeString(bean.getReturnedOrderId()) : null);
        insertBuilder.put("pickup_at", bean.getPickupAt() != null ? DatabaseUtils.sqlEscapeString(bean.getPickupAt()) : null);
        insertBuilder.put("pickup_in", bean.getPickupIn() != null ? DatabaseUtils.sqlEscapeString(bean.getPickupIn()) : null);
        insertBuilder.put("pickup_time", bean.getPickupTime() != null ? bean.getPickupTime().getTime() : null);
        insertBuilder.put("pickup_estimated_time", bean.getPickupEstimatedTime() != null ? bean.getPickupEstimatedTime().getTime() : null);
        insertBuilder.put("delivery_time", bean.getDeliveryTime() != null ? bean.getDeliveryTime().getTime() : null);
        insertBuilder.put("delivery_estimated_time", bean.getDeliveryEstimatedTime() != null ? bean.getDeliveryEstimatedTime().getTime() : null);
        insertBuilder.put("pos_text", bean.getPosText() != null ? DatabaseUtils.sqlEscapeString(bean.getPosText()) : null);
        insertBuilder.put("support_text", bean.getSupportText() != null ? DatabaseUtils.sqlEscapeString(bean.getSupportText()) : null);
        insertBuilder.put("text", bean.getText() != null ? DatabaseUtils.sqlEscapeString(bean.getText()) : null);
        insertBuilder.put("driver_name", bean.getDriverName() != null ? DatabaseUtils.sqlEscapeString(bean.getDriverName()) : null);
        insertBuilder.put("driver_id", bean.getDriverId());
        insertBuilder.put("visible_late", bean.getVisibleLate());
        insertBuilder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
        insertBuilder.put("_id", bean.getInternalID());
        insertBuilder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
        insertBuilder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
        insertBuilder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
        insertBuilder.put("sync_order_column", bean.getSyncOrder());
        insertBuilder.put("active", bean.isActive());
        insertBuilder.endBean();
        return insertBuilder;
    }

    
    /**
     * Builds a bean from a JSON object that uses the column names as keys. It reads 25 keys and
     * never _id, so the internal ID stays unset. Any key that is missing or JSON null becomes a
     * null field, except active.
     */
    public static DeligooOrderWebhooks parseBean(JSONObject bean, DateFormat mJSONDate) throws Exception {
        DeligooOrderWebhooks deligooOrderWebhooks = new DeligooOrderWebhooks();
        deligooOrderWebhooks.setOrderStatus(bean.isNull("order_status") ? null : bean.getString("order_status"));
        deligooOrderWebhooks.setOrderType(bean.isNull("order_type") ? null : bean.getString("order_type"));
        deligooOrderWebhooks.setTeamId(bean.isNull("team_uuid") ? null : bean.getString("team_uuid"));
        deligooOrderWebhooks.setUid(bean.isNull("uid") ? null : bean.getString("uid"));
        deligooOrderWebhooks.setExternalDeligooOrderId(bean.isNull("external_deligoo_order_id") ? null : bean.getString("external_deligoo_order_id"));
        deligooOrderWebhooks.setDeligooOrderId(bean.isNull("deligoo_order_id") ? null : bean.getString("deligoo_order_id"));
        deligooOrderWebhooks.setReturnedOrderId(bean.isNull("returned_order_id") ? null : bean.getString("returned_order_id"));
        deligooOrderWebhooks.setPickupAt(bean.isNull("pickup_at") ? null : bean.getString("pickup_at"));
        deligooOrderWebhooks.setPickupIn(bean.isNull("pickup_in") ? null : bean.getString("pickup_in"));
        // Date strings are parsed with the given DateFormat; text it cannot parse throws
        // ParseException, which is passed up through throws Exception.
        deligooOrderWebhooks.setPickupTime(bean.isNull("pickup_time") ? null : mJSONDate.parse(bean.getString("pickup_time")));
        deligooOrderWebhooks.setPickupEstimatedTime(bean.isNull("pickup_estimated_time") ? null : mJSONDate.parse(bean.getString("pickup_estimated_time")));
        deligooOrderWebhooks.setDeliveryTime(bean.isNull("delivery_time") ? null : mJSONDate.parse(bean.getString("delivery_time")));
        deligooOrderWebhooks.setDeliveryEstimatedTime(bean.isNull("delivery_estimated_time") ? null : mJSONDate.parse(bean.getString("delivery_estimated_time")));
        deligooOrderWebhooks.setPosText(bean.isNull("pos_text") ? null : bean.getString("pos_text"));
        deligooOrderWebhooks.setSupportText(bean.isNull("support_text") ? null : bean.getString("support_text"));
        deligooOrderWebhooks.setText(bean.isNull("text") ? null : bean.getString("text"));
        deligooOrderWebhooks.setDriverName(bean.isNull("driver_name") ? null : bean.getString("driver_name"));
        // JSON null or a missing key gives a null driver id instead of the exception getInt would
        // throw.
        deligooOrderWebhooks.setDriverId(bean.isNull("driver_id") ? null : bean.getInt("driver_id"));
        deligooOrderWebhooks.setVisibleLate(bean.isNull("visible_late") ? null : bean.getInt("visible_late"));
        // Text in id that is not a UUID makes UUID.fromString throw, so the whole bean fails to
        // parse.
        deligooOrderWebhooks.setId(bean.isNull("id") ? null : UUID.fromString(bean.getString("id")));
        deligooOrderWebhooks.setCreatedAt(bean.isNull("created_at") ? null : mJSONDate.parse(bean.getString("created_at")));
        deligooOrderWebhooks.setUpdatedAt(bean.isNull("updated_at") ? null : mJSONDate.parse(bean.getString("updated_at")));
        deligooOrderWebhooks.setLastSyncAt(bean.isNull("sync_record_last_update") ? null : mJSONDate.parse(bean.getString("sync_record_last_update")));
        // sync_order_column is read even though getJSONObject never writes it, so it only appears
        // when the JSON came from elsewhere.
        deligooOrderWebhooks.setSyncOrder(bean.isNull("sync_order_column") ? null : bean.getLong("sync_order_column"));
        // active has no null check: a missing key or a value that is not a boolean throws
        // JSONException, so every parsed bean ends up with active true or false.
        deligooOrderWebhooks.setActive(bean.getBoolean("active") ? true : false);
        return deligooOrderWebhooks;
    }

}
