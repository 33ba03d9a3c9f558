package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;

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
 * <h1>ClientTableWelroRia</h1>
 * Class is used to manage sqlite database - table clients
 * List of table fields:
 *      1. name - String
 *      2. street - String
 *      3. city - String
 *      4. post_code - String
 *      5. post_office - String
 *      6. nip - String
 *      7. phone - String
 *      8. regon_number - String
 *      9. krs_number - String
 *      10. email - String
 *      11. apartment_number - String
 *      12. building_number - String
 *      13. floor_number - String
 *      14. account_number - String
 *      15. updated_by - String
 *      16. note - String
 *      17. car_number - String
 *      18. car_name - String
 *      19. distance - Double
 *      20. deleted_by_user_id - User [UUID ]
 *      21. user_id - User [UUID ]
 *      22. discount_id - Discount [UUID ]
 *      23. blocked - boolean
 *      24. available_ends_at - Date
 *      25. available_starts_at - Date
 *      26. payload - String
 *      27. latitude - Double
 *      28. longitude - Double
 *      29. rotation - Double
 *      30. client_group_id - ClientGroup [UUID ]
 *      31. location_id - Location [UUID ]
 *      32. id - UUID
 *      33. _id - Long
 *      34. created_at - Date
 *      35. updated_at - Date
 *      36. sync_record_last_update - Date
 *      37. sync_order_column - Long
 *      38. active - boolean
 *      39. is_synced - boolean
 *      40. is_read_only - boolean
 *      41. source - Source
 *
 */
@SuppressWarnings("ALL")
public class ClientTableWelroRia {

    /**
     * Only the id column is selected, so beans built from this projection by createEmpty carry
     * nothing but their id.
     */
    public static String[] selectID = new String [] {"id"};
    /**
     * createBean reads this projection by position, so the order here must match its setter order
     * exactly. Adding, removing or moving a column means changing createBean at the same spot.
     */
    public static String[] select   = new String [] { "name","street","city","post_code","post_office","nip","phone","regon_number","krs_number","email","apartment_number","building_number","floor_number","account_number","updated_by","note","car_number","car_name","distance","deleted_by_user_id","user_id","discount_id","blocked","available_ends_at","available_starts_at","payload","latitude","longitude","rotation","client_group_id","location_id","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only", "source"};

    /**
     * Method is used to count records in Client table
     *
     * @param whereClause - Where clause in SQLITE format
     * @return number of matching records
     */
    public static long countOf(String whereClause) {
        // Stays 0 when the query fails or returns no row, so callers cannot tell an error from an
        // empty match.
        long result = 0L;
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            // count(id) skips rows whose id is NULL, so such rows are not counted.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);
            // An aggregate without GROUP BY gives one row, so the loop reads a single value.
            while (c.moveToNext()) {
                result = c.getLong(0);
            }
        } catch (Exception e) {
            // Errors are only logged; the method then returns 0.
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method for generate JsonArray with all fields table for Pull request
     *
     * @return JSONArray - List of column - Pull
     * @throws JSONException
     */
    public static JSONArray getPullableAttributes() throws JSONException {
        // Pull columns follow the order of the select projection, minus the local-only is_synced
        // and is_read_only.
        JSONArray result = new JSONArray();
        result.put("name");
        result.put("street");
        result.put("city");
        result.put("post_code");
        result.put("post_office");
        result.put("nip");
        result.put("phone");
        result.put("regon_number");
        result.put("krs_number");
        result.put("email");
        result.put("apartment_number");
        result.put("building_number");
        result.put("floor_number");
        result.put("account_number");
        result.put("updated_by");
        result.put("note");
        result.put("car_number");
        result.put("car_name");
        result.put("distance");
        result.put("deleted_by_user_id");
        result.put("user_id");
        result.put("discount_id");
        result.put("blocked");
        result.put("available_ends_at");
        result.put("available_starts_at");
        result.put("payload");
        result.put("latitude");
        result.put("longitude");
        result.put("rotation");
        result.put("client_group_id");
        result.put("location_id");
        result.put("id");
        result.put("created_at");
        result.put("updated_at");
        result.put("sync_record_last_update");
        result.put("sync_order_column");
        result.put("active");
        result.put("source");
        return result;
    }

    /**
     * Method for generate JsonArray with all fields table for Push request
     *
     * @return JSONArray - List of column - Push
     * @throws JSONException
     */
    public static JSONArray getPushableAttributes() throws JSONException {
        // Push columns leave out location_id, id, sync_record_last_update, sync_order_column,
        // is_synced and is_read_only, so those values are never sent from here.
        JSONArray result = new JSONArray();
        result.put("name");
        result.put("street");
        result.put("city");
        result.put("post_code");
        result.put("post_office");
        result.put("nip");
        result.put("phone");
        result.put("regon_number");
        result.put("krs_number");
        result.put("email");
        result.put("apartment_number");
        result.put("building_number");
        result.put("floor_number");
        result.put("account_number");
        result.put("updated_by");
        result.put("note");
        result.put("car_number");
        result.put("car_name");
        result.put("distance");
        result.put("deleted_by_user_id");
        result.put("user_id");
        result.put("discount_id");
        result.put("blocked");
        result.put("available_ends_at");
        result.put("available_starts_at");
        result.put("payload");
        result.put("latitude");
        result.put("longitude");
        result.put("rotation");
        result.put("client_group_id");
        result.put("created_at");
        result.put("updated_at");
        result.put("active");
        result.put("source");
        return result;
    }

    /**
     * Method parse POJO Client bean into JSONArray row ordered as in getPushableAttributes
     *
     * @param source Client bean
     * @return JSONArray row for send to remote server by Push method
     * @throws JSONException
     */
    public static JSONArray getPushableRow(Client source, WelroRiaDateInferface dateFormatter) throws JSONException {
        // The row is positional, so each put must keep the same index as its name in
        // getPushableAttributes. Inserting a value here without the matching name shifts every
        // later column.
        JSONArray result = new JSONArray();
        // Null values are still put so the positions stay aligned with the attribute list.
        result.put(source.getName() != null ? source.getName() : null);
        result.put(source.getStreet() != null ? source.getStreet() : null);
        result.put(source.getCity() != null ? source.getCity() : null);
        result.put(source.getPostCode() != null ? source.getPostCode() : null);
        result.put(source.getPostOffice() != null ? source.getPostOffice() : null);
        result.put(source.getNip() != null ? source.getNip() : null);
        result.put(source.getPhone() != null ? source.getPhone() : null);
        result.put(source.getRegonNumber() != null ? source.getRegonNumber() : null);
        result.put(source.getKrsNumber() != null ? source.getKrsNumber() : null);
        result.put(source.getEmail() != null ? source.getEmail() : null);
        result.put(source.getApartamentNumber() != null ? source.getApartamentNumber() : null);
        result.put(source.getBuildingNumber() != null ? source.getBuildingNumber() : null);
        result.put(source.getFloorNumber() != null ? source.getFloorNumber() : null);
        result.put(source.getAccountNumber() != null ? source.getAccountNumber() : null);
        result.put(source.getUpdatedBy() != null ? source.getUpdatedBy() : null);
        result.put(source.getNote() != null ? source.getNote() : null);
        result.put(source.getCarName() != null ? source.getCarName() : null);
        result.put(source.getCarNumber() != null ? source.getCarNumber() : null);
        // Numeric and boolean getters are put without a null check, so whatever they return goes
        // into the row as is.
        result.put(source.getDistance());
        result.put(source.getDeletedByUser() != null ? source.getDeletedByUser().getId().toString() : null);
        result.put(source.getUser() != null ? source.getUser().getId().toString() : null);
        result.put(source.getDiscount() != null ? source.getDiscount().getId().toString() : null);
        result.put(source.isBlocked());
        // Dates go through the supplied formatter rather than as epoch millis, unlike the SQLite
        // insert path.
        result.put(source.getAvailableEndsAt() != null ? dateFormatter.parse(source.getAvailableEndsAt()) : null);
        result.put(source.getAvailableStartsAt() != null ? dateFormatter.parse(source.getAvailableStartsAt()) : null);
        result.put(source.getPayload() != null ? source.getPayload() : null);
        result.put(source.getLatitude());
        result.put(source.getLongitude());
        result.put(source.getRotation());
        result.put(source.getClientGroup() != null ? source.getClientGroup().getId().toString() : null);
        result.put(source.getCreatedAt() != null ? dateFormatter.parse(source.getCreatedAt()) : null);
        result.put(source.getUpdatedAt() != null ? dateFormatter.parse(source.getUpdatedAt()) : null);
        result.put(source.isActive());
        // The enum is sent by its toString, which parseBean reads back with valueOf. Both must use
        // the same text form.
        result.put(source.getSource() != null ? source.getSource().toString() : null);
        return result;
    }

    /**
     * Method parse POJO Client bean into JSONObject
     *
     * @param source Client bean
     * @return JSONObject for send to remote server by Push method
     * @throws JSONException
     */
    public static JSONObject getJSONObject(Client source, WelroRiaDateInferface dateFormatter) throws JSONException {
        // Keyed by column name, so unlike getPushableRow the order of puts does not matter here.
        JSONObject result = new JSONObject();
        // A null value passed to JSONObject.put removes the key rather than storing JSON null.
        // Receivers therefore see the key as absent.
        result.put("name", source.getName() != null ? source.getName() : null);
        result.put("street", source.getStreet() != null ? source.getStreet() : null);
        result.put("city", source.getCity() != null ? source.getCity() : null);
        result.put("post_code", source.getPostCode() != null ? source.getPostCode() : null);
        result.put("post_office", source.getPostOffice() != null ? source.getPostOffice() : null);
        result.put("nip", source.getNip() != null ? source.getNip() : null);
        result.put("phone", source.getPhone() != null ? source.getPhone() : null);
        result.put("regon_number", source.getRegonNumber() != null ? source.getRegonNumber() : null);
        result.put("krs_number", source.getKrsNumber() != null ? source.getKrsNumber() : null);
        result.put("email", source.getEmail() != null ? source.getEmail() : null);
        result.put("apartment_number", source.getApartamentNumber() != null ? source.getApartamentNumber() : null);
        result.put("building_number", source.getBuildingNumber() != null ? source.getBuildingNumber() : null);
        result.put("floor_number", source.getFloorNumber() != null ? source.getFloorNumber() : null);
        result.put("account_number", source.getAccountNumber() != null ? source.getAccountNumber() : null);
        result.put("updated_by", source.getUpdatedBy() != null ? source.getUpdatedBy() : null);
        result.put("note", source.getNote() != null ? source.getNote() : null);
        result.put("car_number", source.getCarName() != null ? source.getCarName() : null);
        result.put("car_name", source.getCarNumber() != null ? source.getCarNumber() : null);
        result.put("distance", source.getDistance());
        result.put("deleted_by_user_id", source.getDeletedByUser() != null ? source.getDeletedByUser().getId().toString() : null);
        result.put("user_id", source.getUser() != null ? source.getUser().getId().toString() : null);
        result.put("discount_id", source.getDiscount() != null ? source.getDiscount().getId().toString() : null);
        result.put("blocked", source.isBlocked());
        result.put("available_ends_at", source.getAvailableEndsAt() != null ? dateFormatter.parse(source.getAvailableEndsAt()) : null);
        result.put("available_starts_at", source.getAvailableStartsAt() != null ? dateFormatter.parse(source.getAvailableStartsAt()) : null);
        result.put("payload", source.getPayload() != null ? source.getPayload() : null);
        result.put("latitude", source.getLatitude());
        result.put("longitude", source.getLongitude());
        result.put("rotation", source.getRotation());
        result.put("client_group_id", source.getClientGroup() != null ? source.getClientGroup().getId().toString() : null);
        result.put("created_at", source.getCreatedAt() != null ? dateFormatter.parse(source.getCreatedAt()) : null);
        result.put("updated_at", source.getUpdatedAt() != null ? dateFormatter.parse(source.getUpdatedAt()) : null);
        result.put("active", source.isActive());
        result.put("source", source.getSource() != null ? source.getSource().toString() : null);
        return result;
    }

    /**
     * Method parse data from JSONObject and retrun POJO object
     * Data in bean can contains only uuid without attached POJO object
     *
     * @param source JSON data
     * @return POJO object
     * @throws JSONException
     */
    public static Client parseBean(JSONObject source, DateFormat dateFormatter) throws Exception {
        // Reads a server object into a bean whose related objects hold only their UUID, not loaded
        // rows.
        Client result = new Client();
        // isNull is true both for a missing key and for JSON null, so either one maps to a null
        // field.
        result.setName(!source.isNull("name") ? source.getString("name"): null);
        result.setStreet(!source.isNull("street") ? source.getString("street"): null);
        result.setCity(!source.isNull("city") ? source.getString("city"): null);
        result.setPostCode(!source.isNull("post_code") ? source.getString("post_code"): null);
        result.setPostOffice(!source.isNull("post_office") ? source.getString("post_office"): null);
        result.setNip(!source.isNull("nip") ? source.getString("nip"): null);
        result.setPhone(!source.isNull("phone") ? source.getString("phone"): null);
        result.setRegonNumber(!source.isNull("regon_number") ? source.getString("regon_number"): null);
        result.setKrsNumber(!source.isNull("krs_number") ? source.getString("krs_number"): null);
        result.setEmail(!source.isNull("email") ? source.getString("email"): null);
        result.setApartamentNumber(!source.isNull("apartment_number") ? source.getString("apartment_number"): null);
        result.setBuildingNumber(!source.isNull("building_number") ? source.getString("building_number"): null);
        result.setFloorNumber(!source.isNull("floor_number") ? source.getString("floor_number"): null);
        result.setAccountNumber(!source.isNull("account_number") ? source.getString("account_number"): null);
        result.setUpdatedBy(!source.isNull("updated_by") ? source.getString("updated_by"): null);
        result.setNote(!source.isNull("note") ? source.getString("note"): null);
        result.setCarName(!source.isNull("car_number") ? source.getString("car_number"): null);
        result.setCarNumber(!source.isNull("car_name") ? source.getString("car_name"): null);
        // A missing or null distance leaves 0, as setDistance takes a double.
        result.setDistance(!source.isNull("distance") ? source.getDouble("distance") : 0);
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID, which also
        // aborts the parse.
        result.setDeletedByUser(!source.isNull("deleted_by_user_id") ? new User(UUID.fromString(source.getString("deleted_by_user_id"))) : null);
        result.setUser(!source.isNull("user_id") ? new User(UUID.fromString(source.getString("user_id"))) : null);
        result.setDiscount(!source.isNull("discount_id") ? new Discount(UUID.fromString(source.getString("discount_id"))) : null);
        // getBoolean throws when blocked is missing; it accepts true/false or the strings
        // "true"/"false".
        result.setBlocked(source.getBoolean("blocked"));
        // Dates are parsed with the caller's DateFormat, which throws ParseException on text it
        // does not match.
        result.setAvailableEndsAt(!source.isNull("available_ends_at") ? dateFormatter.parse(source.getString("available_ends_at")) : null);
        result.setAvailableStartsAt(!source.isNull("available_starts_at") ? dateFormatter.parse(source.getString("available_starts_at")) : null);
        result.setPayload(!source.isNull("payload") ? source.getString("payload"): null);
        result.setLatitude(!source.isNull("latitude") ? source.getDouble("latitude") : null);
        result.setLongitude(!source.isNull("longitude") ? source.getDouble("longitude") : null);
        result.setRotation(!source.isNull("rotation") ? source.getDouble("rotation") : null);
        result.setClientGroup(!source.isNull("client_group_id") ? new ClientGroup(UUID.fromString(source.getString("client_group_id"))) : null);
        result.setLocation(!source.isNull("location_id") ? new Location(UUID.fromString(source.getString("location_id"))) : null);
        result.setId(!source.isNull("id") ? UUID.fromString(source.getString("id")) : null);
        result.setCreatedAt(!source.isNull("created_at") ? dateFormatter.parse(source.getString("created_at")) : null);
        result.setUpdatedAt(!source.isNull("updated_at") ? dateFormatter.parse(source.getString("updated_at")) : null);
        result.setLastSyncAt(!source.isNull("sync_record_last_update") ? dateFormatter.parse(source.getString("sync_record_last_update")) : null);
        // JSONObject.getLong accepts a number or numeric string, so "12" and 12 both give 12.
        result.setSyncOrder(!source.isNull("sync_order_column") ? source.getLong("sync_order_column") : null);
        // Like blocked, a missing active key throws instead of defaulting.
        result.setActive(source.getBoolean("active"));
        // valueOf needs the exact constant name and throws on any unknown source value.
        result.setSource(!source.isNull("source") ? PushableAbstractBean.Source.valueOf(source.getString("source")): null);
        return result;
    }

    /**
     * Method is used to get Builder for building insert part of SQLite query
     *
     * @param list - List of Client beans to transform into WelroRiaBuilder
     * @return WelroRiaInsertBuilder class for building INSERT part in SQLite query
     */
    public static WelroRiaInsertBuilder getInsertClient( List<Client> list){
        // One builder collects all beans; each bean's values end with endBean so the builder can
        // split them into rows.
        WelroRiaInsertBuilder insertBuilderClient = new WelroRiaInsertBuilder();
        for(Client object: list) {
            // sqlEscapeString wraps text in single quotes and doubles inner quotes, e.g. O'Neil
            // becomes 'O''Neil', so the value can be placed straight into the SQL text.
            insertBuilderClient.put("name", object.getName() != null ? DatabaseUtils.sqlEscapeString(object.getName()) : null);
            insertBuilderClient.put("street", object.getStreet() != null ? DatabaseUtils.sqlEscapeString(object.getStreet()) : null);
            insertBuilderClient.put("city", object.getCity() != null ? DatabaseUtils.sqlEscapeString(object.getCity()) : null);
            insertBuilderClient.put("post_code", object.getPostCode() != null ? DatabaseUtils.sqlEscapeString(object.getPostCode()) : null);
            insertBuilderClient.put("post_office", object.getPostOffice() != null ? DatabaseUtils.sqlEscapeString(object.getPostOffice()) : null);
            insertBuilderClient.put("nip", object.getNip() != null ? DatabaseUtils.sqlEscapeString(object.getNip()) : null);
            insertBuilderClient.put("phone", object.getPhone() != null ? DatabaseUtils.sqlEscapeString(object.getPhone()) : null);
            insertBuilderClient.put("regon_number", object.getRegonNumber() != null ? DatabaseUtils.sqlEscapeString(object.getRegonNumber()) : null);
            insertBuilderClient.put("krs_number", object.getKrsNumber() != null ? DatabaseUtils.sqlEscapeString(object.getKrsNumber()) : null);
            insertBuilderClient.put("email", object.getEmail() != null ? DatabaseUtils.sqlEscapeString(object.getEmail()) : null);
            insertBuilderClient.put("apartment_number", object.getApartamentNumber() != null ? DatabaseUtils.sqlEscapeString(object.getApartamentNumber()) : null);
            insertBuilderClient.put("building_number", object.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(object.getBuildingNumber()) : null);
            insertBuilderClient.put("floor_number", object.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(object.getFloorNumber()) : null);
            insertBuilderClient.put("account_number", object.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(object.getAccountNumber()) : null);
            insertBuilderClient.put("updated_by", object.getUpdatedBy() != null ? DatabaseUtils.sqlEscapeString(object.getUpdatedBy()) : null);
            insertBuilderClient.put("note", object.getNote() != null ? DatabaseUtils.sqlEscapeString(object.getNote()) : null);
            insertBuilderClient.put("car_number", object.getCarName() != null ? DatabaseUtils.sqlEscapeString(object.getCarName()) : null);
            insertBuilderClient.put("car_name", object.getCarNumber() != null ? DatabaseUtils.sqlEscapeString(object.getCarNumber()) : null);
            // Numbers and booleans are passed unquoted since they need no SQL string literal.
            insertBuilderClient.put("distance", object.getDistance());
            insertBuilderClient.put("deleted_by_user_id", object.getDeletedByUser() != null ? DatabaseUtils.sqlEscapeString(object.getDeletedByUser().getId().toString()) : null);
            insertBuilderClient.put("user_id", object.getUser() != null ? DatabaseUtils.sqlEscapeString(object.getUser().getId().toString()) : null);
            insertBuilderClient.put("discount_id", object.getDiscount() != null ? DatabaseUtils.sqlEscapeString(object.getDiscount().getId().toString()) : null);
            insertBuilderClient.put("blocked", object.isBlocked());
            // Dates are stored as epoch milliseconds; createBean reads them back with new
            // Date(long).
            insertBuilderClient.put("available_ends_at", object.getAvailableEndsAt() != null ? object.getAvailableEndsAt().getTime() : null);
            insertBuilderClient.put("available_starts_at", object.getAvailableStartsAt() != null ? object.getAvailableStartsAt().getTime() : null);
            insertBuilderClient.put("payload", object.getPayload() != null ? DatabaseUtils.sqlEscapeString(object.getPayload()) : null);
            insertBuilderClient.put("latitude", object.getLatitude());
            insertBuilderClient.put("longitude", object.getLongitude());
            insertBuilderClient.put("rotation", object.getRotation());
            insertBuilderClient.put("client_group_id", object.getClientGroup() != null ? DatabaseUtils.sqlEscapeString(object.getClientGroup().getId().toString()) : null);
            insertBuilderClient.put("location_id", object.getLocation() != null ? DatabaseUtils.sqlEscapeString(object.getLocation().getId().toString()) : null);
            // The UUID is stored as quoted text; reads parse it again with UUID.fromString.
            insertBuilderClient.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
            // The local _id is written too, so a persisted bean keeps the internal key it already
            // had.
            insertBuilderClient.put("_id", object.getInternalID());
            insertBuilderClient.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
            insertBuilderClient.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
            insertBuilderClient.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
            insertBuilderClient.put("sync_order_column", object.getSyncOrder());
            insertBuilderClient.put("active", object.isActive());
            insertBuilderClient.put("is_synced", object.isSynced());
            insertBuilderClient.put("is_read_only", object.isReadOnly());
            // Stored by toString; createBean restores it with Source.valueOf, so the two forms
            // must agree.
            insertBuilderClient.put("source", object.getSource() != null ? DatabaseUtils.sqlEscapeString(object.getSource().toString()) : null);
            // Marks the end of this bean's values before the next bean starts.
            insertBuilderClient.endBean();
        }
        return insertBuilderClient;
    }


    /**
     * Method is used to get Builder for building insert part of SQLite query
     *
     * @param object - Client bean to transform into WelroRiaBuilder
     * @return WelroRiaInsertBuilder class for building INSERT part in SQLite query
     */
    public static WelroRiaInsertBuilder getInsertClient( Client object){
        // Single-bean form of the list builder above; the column set and order must stay the same
        // as there.
        WelroRiaInsertBuilder insertBuilderClient = new WelroRiaInsertBuilder();
        insertBuilderClient.put("name", object.getName() != null ? DatabaseUtils.sqlEscapeString(object.getName()) : null);
        insertBuilderClient.put("street", object.getStreet() != null ? DatabaseUtils.sqlEscapeString(object.getStreet()) : null);
        insertBuilderClient.put("city", object.getCity() != null ? DatabaseUtils.sqlEscapeString(object.getCity()) : null);
        insertBuilderClient.put("post_code", object.getPostCode() != null ? DatabaseUtils.sqlEscapeString(object.getPostCode()) : null);
        insertBuilderClient.put("post_office", object.getPostOffice() != null ? DatabaseUtils.sqlEscapeString(object.getPostOffice()) : null);
        insertBuilderClient.put("nip", object.getNip() != null ? DatabaseUtils.sqlEscapeString(object.getNip()) : null);
        insertBuilderClient.put("phone", object.getPhone() != null ? DatabaseUtils.sqlEscapeString(object.getPhone()) : null);
        insertBuilderClient.put("regon_number", object.getRegonNumber() != null ? DatabaseUtils.sqlEscapeString(object.getRegonNumber()) : null);
        insertBuilderClient.put("krs_number", object.getKrsNumber() != null ? DatabaseUtils.sqlEscapeString(object.getKrsNumber()) : null);
        insertBuilderClient.put("email", object.getEmail() != null ? DatabaseUtils.sqlEscapeString(object.getEmail()) : null);
        insertBuilderClient.put("apartment_number", object.getApartamentNumber() != null ? DatabaseUtils.sqlEscapeString(object.getApartamentNumber()) : null);
        insertBuilderClient.put("building_number", object.getBuildingNumber() != null ? DatabaseUtils.sqlEscapeString(object.getBuildingNumber()) : null);
        insertBuilderClient.put("floor_number", object.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(object.getFloorNumber()) : null);
        insertBuilderClient.put("account_number", object.getAccountNumber() != null ? DatabaseUtils.sqlEscapeString(object.getAccountNumber()) : null);
        insertBuilderClient.put("updated_by", object.getUpdatedBy() != null ? DatabaseUtils.sqlEscapeString(object.getUpdatedBy()) : null);
        insertBuilderClient.put("note", object.getNote() != null ? DatabaseUtils.sqlEscapeString(object.getNote()) : null);
        insertBuilderClient.put("car_number", object.getCarName() != null ? DatabaseUtils.sqlEscapeString(object.getCarName()) : null);
        insertBuilderClient.put("car_name", object.getCarNumber() != null ? DatabaseUtils.sqlEscapeString(object.getCarNumber()) : null);
        insertBuilderClient.put("distance", object.getDistance());
        insertBuilderClient.put("deleted_by_user_id", object.getDeletedByUser() != null ? DatabaseUtils.sqlEscapeString(object.getDeletedByUser().getId().toString()) : null);
        insertBuilderClient.put("user_id", object.getUser() != null ? DatabaseUtils.sqlEscapeString(object.getUser().getId().toString()) : null);
        insertBuilderClient.put("discount_id", object.getDiscount() != null ? DatabaseUtils.sqlEscapeString(object.getDiscount().getId().toString()) : null);
        insertBuilderClient.put("blocked", object.isBlocked());
        insertBuilderClient.put("available_ends_at", object.getAvailableEndsAt() != null ? object.getAvailableEndsAt().getTime() : null);
        insertBuilderClient.put("available_starts_at", object.getAvailableStartsAt() != null ? object.getAvailableStartsAt().getTime() : null);
        insertBuilderClient.put("payload", object.getPayload() != null ? DatabaseUtils.sqlEscapeString(object.getPayload()) : null);
        insertBuilderClient.put("latitude", object.getLatitude());
        insertBuilderClient.put("longitude", object.getLongitude());
        insertBuilderClient.put("rotation", object.getRotation());
        insertBuilderClient.put("client_group_id", object.getClientGroup() != null ? DatabaseUtils.sqlEscapeString(object.getClientGroup().getId().toString()) : null);
        insertBuilderClient.put("location_id", object.getLocation() != null ? DatabaseUtils.sqlEscapeString(object.getLocation().getId().toString()) : null);
        insertBuilderClient.put("id", object.getId() != null ? DatabaseUtils.sqlEscapeString(object.getId().toString()) : null);
        insertBuilderClient.put("_id", object.getInternalID());
        insertBuilderClient.put("created_at", object.getCreatedAt() != null ? object.getCreatedAt().getTime() : null);
        insertBuilderClient.put("updated_at", object.getUpdatedAt() != null ? object.getUpdatedAt().getTime() : null);
        insertBuilderClient.put("sync_record_last_update", object.getLastSyncAt() != null ? object.getLastSyncAt().getTime() : null);
        insertBuilderClient.put("sync_order_column", object.getSyncOrder());
        insertBuilderClient.put("active", object.isActive());
        insertBuilderClient.put("is_synced", object.isSynced());
        insertBuilderClient.put("is_read_only", object.isReadOnly());
        insertBuilderClient.put("source", object.getSource() != null ? DatabaseUtils.sqlEscapeString(object.getSource().toString()) : null);
        // Closes the only row so getNumberOfValues(1) in persist can emit it.
        insertBuilderClient.endBean();
        return insertBuilderClient;
    }

    /**
     * Method is used to fill Client bean with the current row of sqlite cursor
     *
     * @param cursor  - result From sqlite queery
     * @param builder - bean to fill, a new one is created when null
     * @param applyRepositoryPattern - load related objects from their tables instead of creating them from UUID only
     * @return - filled Client bean
     */
    public static Client createBean(Cursor cursor, Client builder, boolean applyRepositoryPattern) {
        // When a bean is passed in, it is filled in place and returned, so the caller's object is
        // overwritten column by column.
        Client bean;
        if (builder == null) {
            bean = new Client();
        } else {
            bean = builder;
        }
        // Column index into the select projection; every read must advance it exactly once.
        int i = 0;
        bean.setName(cursor.getString(i++));
        bean.setStreet(cursor.getString(i++));
        bean.setCity(cursor.getString(i++));
        bean.setPostCode(cursor.getString(i++));
        bean.setPostOffice(cursor.getString(i++));
        bean.setNip(cursor.getString(i++));
        bean.setPhone(cursor.getString(i++));
        bean.setRegonNumber(cursor.getString(i++));
        bean.setKrsNumber(cursor.getString(i++));
        bean.setEmail(cursor.getString(i++));
        bean.setApartamentNumber(cursor.getString(i++));
        bean.setBuildingNumber(cursor.getString(i++));
        bean.setFloorNumber(cursor.getString(i++));
        bean.setAccountNumber(cursor.getString(i++));
        bean.setUpdatedBy(cursor.getString(i++));
        bean.setNote(cursor.getString(i++));
        bean.setCarName(cursor.getString(i++));
        bean.setCarNumber(cursor.getString(i++));
        // Reads numeric columns with an isNull check because getDouble would give 0.0 for NULL.
        bean.setDistance(!cursor.isNull(i) ? cursor.getDouble(i) : null);i++;
        // With applyRepositoryPattern each reference costs one extra query on the related table.
        // Otherwise only a placeholder with the UUID is built.
        bean.setDeletedByUser(cursor.getString(i) != null ? applyRepositoryPattern ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(i))) : new User(UUID.fromString(cursor.getString(i))) : null);i++;
        bean.setUser(cursor.getString(i) != null ? applyRepositoryPattern ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(i))) : new User(UUID.fromString(cursor.getString(i))) : null);i++;
        bean.setDiscount(cursor.getString(i) != null ? applyRepositoryPattern ? DiscountTableWelroRia.getDiscount(UUID.fromString(cursor.getString(i))) : new Discount(UUID.fromString(cursor.getString(i))) : null);i++;
        // SQLite stores booleans as integers, so any positive value reads as true.
        bean.setBlocked(!cursor.isNull(i) ? cursor.getInt(i) > 0 : null);i++;
        // Column holds epoch milliseconds, as written by getInsertClient.
        bean.setAvailableEndsAt(!cursor.isNull(i) ? new Date(cursor.getLong(i)) : null);i++;
        bean.setAvailableStartsAt(!cursor.isNull(i) ? new Date(cursor.getLong(i)) : null);i++;
        bean.setPayload(cursor.getString(i++));
        bean.setLatitude(!cursor.isNull(i) ? cursor.getDouble(i) : null);i++;
        bean.setLongitude(!cursor.isNull(i) ? cursor.getDouble(i) : null);i++;
        bean.setRotation(!cursor.isNull(i) ? cursor.getDouble(i) : null);i++;
        bean.setClientGroup(cursor.getString(i) != null ? applyRepositoryPattern ? ClientGroupTableWelroRia.getClientGroup(UUID.fromString(cursor.getString(i))) : new ClientGroup(UUID.fromString(cursor.getString(i))) : null);i++;
        bean.setLocation(cursor.getString(i) != null ? applyRepositoryPattern ? LocationTableWelroRia.getLocation(UUID.fromString(cursor.getString(i))) : new Location(UUID.fromString(cursor.getString(i))) : null);i++;
        // The index is not advanced here; each following line uses ++i before reading instead.
        bean.setId(cursor.getString(i) != null ? UUID.fromString(cursor.getString(i)) : null);
        // Pre-increment moves from id to _id before the read, keeping the columns aligned with
        // select.
        bean.setInternalID(!cursor.isNull(++i) ? cursor.getLong(i) : null);
        bean.setCreatedAt(!cursor.isNull(++i) ? new Date(cursor.getLong(i)) : null);
        bean.setUpdatedAt(!cursor.isNull(++i) ? new Date(cursor.getLong(i)) : null);
        bean.setLastSyncAt(!cursor.isNull(++i) ? new Date(cursor.getLong(i)) : null);
        bean.setSyncOrder(!cursor.isNull(++i) ? cursor.getLong(i) : null);
        bean.setActive(!cursor.isNull(++i) ? cursor.getInt(i) > 0 : null);
        bean.setSynced(!cursor.isNull(++i) ? cursor.getInt(i) > 0 : null);
        bean.setReadOnly(!cursor.isNull(++i) ? cursor.getInt(i) > 0 ? true : false : null);
        // The last column in select; valueOf throws on a stored value that is no longer a Source
        // constant.
        bean.setSource(cursor.getString(++i) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(i)) : null);
        return bean;
    }

    /**
     * Method is used to get single Client record from database
     *
     * @param id Client identifier
     * @return Client object
     */
    public static Client getClient(UUID id) {
        // Stays null when no row matches or the query fails.
        Client result = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            // The UUID is inlined in double quotes. A null id throws here, is caught below and
            // gives a null result.
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            // Returns at most the first match; ids are expected to be unique, but duplicates are
            // not checked.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst()) {
                // Related objects are placeholders holding only their UUID.
                result = createBean(c, null, false);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get single Client record from database with correctly created children
     *
     * @param id Client identifier
     * @return Client object with correctly created children
     */
    public static Client getFull(UUID id) {
        Client result = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere("id = \"" + id.toString() + "\"");
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
            if (c.moveToFirst()) {
                // Loads every referenced object from its own table, at one query per non-null
                // reference.
                result = createBean(c, null, true);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get single Client record from database
     *
     * @param whereClause - Where clause in SQLITE format
     * @param orderBy - Order by clause in SQLite format
     * @param rowLimit - limit of number of rows
     * @param offset - initial offset
     * @return Client object
     */
    public static Client getFirst(String whereClause, String orderBy, int rowLimit, int offset) {
        // Loads up to rowLimit beans just to return the first one, so a rowLimit of 1 keeps the
        // work small.
        List<Client> clients = get(whereClause, orderBy, rowLimit, offset);
        // Returns null for an empty result, including when the query failed.
        return clients.size() > 0 ? clients.get(0) : null;
    }

    /**
     * Method is used to get single Client record from database
     *
     * @param whereClause - Where clause in SQLITE format
     * @param orderBy - Order by clause in SQLite format
     * @param rowLimit - limit of number of rows
     * @param offset - initial offset
     * @return Client object with correctly created children
     */
    public static Client getFirstFull(String whereClause, String orderBy, int rowLimit, int offset) {
        List<Client> clients = getFull(whereClause, orderBy, rowLimit, offset);
        return clients.size() > 0 ? clients.get(0) : null;
    }

    /**
     * Method is used to get single Client record from database
     *
     * @param whereClause - Where clause in SQLITE format
     * @param orderBy - Order by clause in SQLite format
     * @return Client object
     */
    public static Client getFirst(String whereClause, String orderBy) {
        // No limit is applied, so every matching row is built before the first one is returned.
        List<Client> clients = get(whereClause, orderBy);
        return clients.size() > 0 ? clients.get(0) : null;
    }

    /**
     * Method is used to get single Client record from database
     *
     * @param whereClause - Where clause in SQLITE format
     * @param orderBy - Order by clause in SQLite format
     * @return Client object with correctly created children
     */
    public static Client getFirstFull(String whereClause, String orderBy) {
        List<Client> clients = getFull(whereClause, orderBy);
        return clients.size() > 0 ? clients.get(0) : null;
    }

    /**
     * Method is used to refresh passed Client object
     *
     * @param client - that need refresh
     * @return refreshed Client object
     */
    public static Client refresh(Client client){
        // Returns null when the argument is null, has no row or the query fails; in those cases
        // the passed object is left unchanged.
        Client result = null;
        Cursor c = null;
        try {
            if(client != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("clients");
                // A client with a null id throws here; the exception is caught and the result is
                // null.
                queryBuilder.appendWhere("id = \"" + client.getId().toString() + "\"");
                c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    // The passed bean is reused, so the caller's reference holds the new values as
                    // well as the return value.
                    result = createBean(c, client, false);
                }
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to refresh passed Client object
     *
     * @param client - that need refresh
     * @return refreshed Client object
     */
    public static Client refreshFull(Client client){
        Client result = null;
        Cursor c = null;
        try {
            if(client != null) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("clients");
                queryBuilder.appendWhere("id = \"" + client.getId().toString() + "\"");
                c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
                if (c.moveToFirst()) {
                    // Passes true, so related objects are loaded from their own tables.
                    result = createBean(c, client, true);
                }
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }


    /**
     * Method is used to get all records from table using SQLite cursor without creating POJO object for optimization.
     * <b>Do not try to query bean fields because bean will be incomplete!</b>
     * @return List of WelroRia interface wit POJO empty without other base columns values
     */

    public static List<WelroRiaInterface> getEmpty(String whereClause, String orderBy, int rowLimit, int offset) {
        // Loads ids only, to list records cheaply without building full beans.
        List<WelroRiaInterface> result = new ArrayList();
        Cursor c = null;
        String rowLimitStr = null;

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            // A limit is applied only when rowLimit is positive and offset is not negative;
            // otherwise all rows are returned.
            if(rowLimit > 0 && offset > -1) {
                // SQLite reads "offset,count", so offset 40 and rowLimit 20 give "40,20", which
                // selects rows 41 to 60.
                rowLimitStr = String.valueOf(offset) + "," + String.valueOf(rowLimit);
            }
            // Uses the id-only projection that createEmpty expects at index 0.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, rowLimitStr);
            while (c.moveToNext()) {
                result.add(createEmpty(c));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to create basic POJO object
     * no repository pattern is applied
     * <b>Do not try to query bean fields because bean will be incomplete!</b>
     *
     * @param c - sqlite cursor
     * @return POJO empty object
     */
    public static Client createEmpty(Cursor c) {
        // Only the id is set; all other fields keep their defaults.
        Client bean = new Client();
        int i = 0;
        // setId is chosen by the stored type. A NULL id matches no case and leaves the id unset.
        switch(c.getType(i)){
            case Cursor.FIELD_TYPE_INTEGER: {
                bean.setId(c.getInt(i));
                break;
            }
            case Cursor.FIELD_TYPE_FLOAT: {
                bean.setId(c.getFloat(i));
                break;
            }
            case Cursor.FIELD_TYPE_STRING: {
                bean.setId(c.getString(i));
                break;
            }
            case Cursor.FIELD_TYPE_BLOB: {
                bean.setId(c.getBlob(i));
                break;
            }
        }
        return bean;
    }

    /**
     * Method is used to get all records from Client table
     *
     * @return List of Client objects [Only base fields]
     */
    public static List<Client> get(String whereClause, String orderBy, int rowLimit, int offset) {
        // Same paging rule as getEmpty; beans carry UUID placeholders for related objects.
        List<Client> result = new ArrayList();
        Cursor c = null;
        String rowLimitStr = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            if(rowLimit > 0 && offset > -1) {
                rowLimitStr = String.valueOf(offset) + "," + String.valueOf(rowLimit);
            }
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, rowLimitStr);
            while (c.moveToNext()) {
                result.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get all records from Client table
     *
     * @return List of Client objects [Only records from table -> without children]
     */
    public static List<Client> get(String whereClause, String orderBy) {
        List<Client> result = new ArrayList();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            // A null limit means every matching row is loaded.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (c.moveToNext()) {
                result.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get all records from table with recreate child reference from UUID column to Object
     * This is means that results will contain data from all tables related to requested table
     *
     * @return List of Client objects [Records from table with correct children]
     */
    public static List<Client> getFullAll(String orderBy, int rowLimit, int offset) {
        // No where clause is appended, so the query covers the whole table; each reference
        // triggers its own lookup.
        List<Client> result = new ArrayList();
        Cursor c = null;
        String rowLimitStr = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            if(rowLimit > 0 && offset > -1) {
                rowLimitStr = String.valueOf(offset) + "," + String.valueOf(rowLimit);
            }
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, rowLimitStr);
            while (c.moveToNext()) {
                result.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get all records from table
     *
     * @return List of Client objects [Only records from table -> without children]
     */
    public static List<Client> getAll(String orderBy, int rowLimit, int offset) {
        // Whole table, paged the same way, with UUID placeholders only.
        List<Client> result = new ArrayList();
        Cursor c = null;
        String rowLimitStr = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            if(rowLimit > 0 && offset > -1) {
                rowLimitStr = String.valueOf(offset) + "," + String.valueOf(rowLimit);
            }
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, rowLimitStr);
            while (c.moveToNext()) {
                result.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get the full list of records from table with recreate child reference from UUID column to Object
     * This is means that results will contain data from all tables related to requested table
     *
     * @return List of Client objects [Records from table with correct children]
     */
    public static List<Client> getFull(String whereClause, String orderBy, int rowLimit, int offset) {
        // Every non-null reference in each row costs one extra query, so large pages multiply the
        // lookups.
        List<Client> result = new ArrayList();
        Cursor c = null;
        String rowLimitStr = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            if(rowLimit > 0 && offset > -1) {
                rowLimitStr = String.valueOf(offset) + "," + String.valueOf(rowLimit);
            }
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, rowLimitStr);
            while (c.moveToNext()) {
                result.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get the full list of records from table with recreate child reference from UUID column to Object
     * This is means that results will contain data from all tables related to requested table
     *
     * @return List of Client objects [Records from table with correct children]
     */
    public static List<Client> getFull(String whereClause, String orderBy) {
        // No limit, so the lookup cost grows with the number of matching rows.
        List<Client> result = new ArrayList();
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
            while (c.moveToNext()) {
                result.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to get List of Client objects from cursor
     * This method is used for optimization for update data from old objects and get only base table fields
     *
     * @return List of Client objects [Old beans with old values] [Always without children objects - only id (UUID)]
     */
    public static List<Client> getOldBean(String whereClause, String orderBy, int rowLimit, int offset) {
        // Reads only the fields needed to compare local records with incoming ones.
        List<Client> result = new ArrayList();
        Cursor c = null;
        String rowLimitStr = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("clients");
            queryBuilder.appendWhere(whereClause);
            if(rowLimit > 0 && offset > -1) {
                rowLimitStr = String.valueOf(offset) + "," + String.valueOf(rowLimit);
            }
            // The reads below take these five columns by position, so the projection order and the
            // read order must change together.
            c = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id","updated_at","sync_order_column","is_synced","active"}, null, null, null, null, orderBy, rowLimitStr);
            while (c.moveToNext()) {
                Client bean = new Client();
                int i = 0;
                bean.setId(c.getString(i) != null ? UUID.fromString(c.getString(i)) : null);i++;
                bean.setUpdatedAt(!c.isNull(i) ? new Date(c.getLong(i)) : null);i++;
                // Checked for NULL so a missing sync order stays null instead of becoming 0.
                bean.setSyncOrder(!c.isNull(i) ? Long.valueOf(c.getLong(i)) : null);i++;
                bean.setSynced(!c.isNull(i) ? Boolean.valueOf(c.getInt(i) > 0) : null);i++;
                bean.setActive(!c.isNull(i) ? Boolean.valueOf(c.getInt(i) > 0) : null);
                result.add(bean);
            }
        } catch (Exception e) {
            Log.e("TableWelroRia", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Method is used to persist data into sqlite database
     * Records are inserted with INSERT OR REPLACE statements of up to 20 rows each
     *
     * @param list - List of bean that a need persist to SQLite Database
     */
    public static void persist(List<Client> list) throws SQLException {
        // An empty list issues no SQL at all.
        if (!list.isEmpty()) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // All beans are loaded into one builder before any SQL is built.
            WelroRiaInsertBuilder builder = getInsertClient(list);
            ArrayList<String> listArrSQL = new ArrayList<>();
            // do-while always emits at least one statement. Each statement takes values from
            // getNumberOfValues(20), so 45 beans give three statements of 20, 20 and 5 rows.
            do {
                // INSERT OR REPLACE deletes any row that conflicts on a unique or primary key and
                // inserts the new one, so a repeated bean overwrites the stored row.
                listArrSQL.add("INSERT OR REPLACE INTO " + "clients" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
            } while (builder.isNext());
            // Statements run one by one with no transaction here; a failure part way leaves the
            // earlier chunks written.
            for(String o : listArrSQL) db.execSQL(o);
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Method is used to persist data into sqlite database
     *
     * @param object - Client object to persist
     */
    public static void persist(Client object) throws SQLException {
        if (object != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            WelroRiaInsertBuilder builder = getInsertClient(object);
            // Same replace rule as the list form, with one row.
            db.execSQL("INSERT OR REPLACE INTO " + "clients" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
            Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Method is used to update data into sqlite database
     *
     * @param builder - builder of the SET part
     * @param client  - Client whose record is updated
     */
    public static void update(WelroRiaUpdateBuilder builder, Client client) throws SQLException {
        if (client != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // The id is inlined as a quoted string; builder.build() must return a complete SET
            // list.
            db.execSQL("UPDATE " + "clients" + " SET " + builder.build()  + " WHERE " + "id" + "='" + client.getId() +  "'"+ ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Method is used to update data into sqlite database
     *
     * @param builder     - builder of the SET part
     * @param whereClause - Criteria of update in sQLite query format (e.g. uuid = '123', or uuid in ('123','345'))
     */
    public static void update(WelroRiaUpdateBuilder builder, String whereClause) throws SQLException {
        // A null where clause skips the update entirely rather than updating every row.
        if (whereClause != null) {
            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            // The where clause is inlined as is, so callers must give valid, already-quoted
            // SQLite.
            db.execSQL("UPDATE " + "clients" + " SET " + builder.build()  + " WHERE " + whereClause + ";");
            Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - startTime));
        }
    }

}
