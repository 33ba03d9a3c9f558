/*
 * Reads, writes and serializes rows of the locations table. Every query builds a
 * SQLiteQueryBuilder over locations, projects the shared select array and hands each row to
 * createBean, which reads values by column position, so select and createBean must list columns in
 * the same order. Variants named Full pass objects true, which loads the linked business and owner
 * through their own table classes instead of building objects that hold only an id. Writes go from
 * a bean through getInsertLocation into a WelroRiaInsertBuilder, which persist renders as INSERT
 * OR REPLACE, while update runs a SET clause built by the caller. Query methods catch and log
 * every exception, so a failure yields an empty or partial list or null, whereas persist and
 * update do not catch database errors.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Business;
import com.galmelor.poslib.db.beans.Location;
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
 * Maps rows of the "locations" table to Location beans and back. It also builds the JSON column
 * lists and rows used for sync. Every method is static and reads the database through
 * WelroRiaDatabaseHelper.getDB().
 */
public class LocationTableWelroRia {
	
	/**
	 * Projection with the id column alone, used by getEmpty so that createEmpty always finds the
	 * id at column 0 whatever other columns the table has.
	 */
	public static String[] selectID = new String[] {
		"id"
	};
	
	/**
	 * Column list for every full query in this class; its position order is what createBean relies
	 * on, with name at index 0 through active at index 54, 55 columns in all. Adding, removing or
	 * moving an entry shifts every later index and must be matched by the same change in
	 * createBean, or values land in the wrong fields.
	 */
	public static String[] select = new String[] {
		"name",
		"street",
		"building_no",
		"apartment_no",
		"city",
		"postcode",
		"phone_no",
		"email",
		"nip",
		"tables_count",
		"end_of_day_offset",
		"currency",
		"smart_schank",
		"average_pizza_price",
		"smart_schank_ip",
		"smart_schank_port",
		"organization_id",
		"admin_id",
		"notification_at",
		"block_at",
		"paid_until",
		"additional_information",
		"description",
		"id_number",
		"prefered_network_mask",
		"prefered_network_names",
		"rooms_notification_busy_time",
		"force_blocked",
		"avatar_medium_path",
		"avatar_big_path",
		"show_avatar",
		"terminal_blocked",
		"terminal_blocked_through_subscription",
		"already_unlocked",
		"account_status",
		"kekemeke_printout",
		"directbistro_printout",
		"business_id",
		"owner_id",
		"latitude",
		"longitude",
		"cash_in_prefix",
		"cash_out_prefix",
		"auto_order_put_off",
		"cashier_includes_driver",
		"automatically_pay_online_order",
		"qr_link",
		"qr_description",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active"
	};
	
	/**
	 * Maps the row the cursor currently points at onto a Location, reading each column by its
	 * index in select; the caller must have moved the cursor onto a row first. The objects flag
	 * chooses between loading the linked business and owner in full or building placeholder
	 * objects that carry only their UUID.
	 */
	public static Location createBean(Cursor cursor, Location bean, boolean objects) {
		// When a bean is passed in it is filled in place and returned; refresh and refreshFull
		// pass the caller's bean, so the same object comes back with fresh values.
		if(bean == null)
			bean = new Location();
		// getString gives null for a NULL column, so the plain text fields carry NULL through as
		// null without an isNull check.
		bean.setName(cursor.getString(0));
		bean.setStreet(cursor.getString(1));
		bean.setBuilding(cursor.getString(2));
		bean.setApartment(cursor.getString(3));
		bean.setCity(cursor.getString(4));
		bean.setPostcode(cursor.getString(5));
		bean.setPhone(cursor.getString(6));
		bean.setEmail(cursor.getString(7));
		bean.setNip(cursor.getString(8));
		// Numeric columns need the isNull check because getInt yields 0 for NULL; the check keeps
		// an unset count as null instead of turning it into 0.
		bean.setTablesNumber(cursor.isNull(9) ? null : cursor.getInt(9));
		bean.setEndOfDayOffset(cursor.isNull(10) ? null : cursor.getInt(10));
		bean.setCurrency(cursor.getString(11));
		// Flags are stored as integers and any value above zero reads as true: 1 gives true, 0 or
		// a negative number gives false, and NULL gives null.
		bean.setSmartSchank(cursor.isNull(12) ? null : (cursor.getInt(12) > 0));
		bean.setAveragePizzaPrice(cursor.isNull(13) ? null : (cursor.getInt(13) > 0));
		bean.setSmartSchankIP(cursor.getString(14));
		bean.setSmartSchankPort(cursor.isNull(15) ? null : cursor.getInt(15));
		// UUID columns hold the text form; UUID.fromString throws IllegalArgumentException on text
		// that is not a UUID, and the query methods catch that, log it and stop mapping further
		// rows.
		bean.setOrganizationId(cursor.getString(16) != null ? UUID.fromString(cursor.getString(16)) : null);
		bean.setAdminId(cursor.getString(17) != null ? UUID.fromString(cursor.getString(17)) : null);
		// Time columns hold epoch milliseconds, the same form getInsertLocation writes with
		// getTime(), so a stored 1000 reads back as one second after the epoch.
		bean.setNotificationAt(cursor.isNull(18) ? null : new Date(cursor.getLong(18)));
		bean.setBlockAt(cursor.isNull(19) ? null : new Date(cursor.getLong(19)));
		bean.setPaidUntil(cursor.isNull(20) ? null : new Date(cursor.getLong(20)));
		bean.setAdditionalInformation(cursor.getString(21));
		bean.setDescription(cursor.getString(22));
		bean.setIdNumber(cursor.getString(23));
		bean.setNetworkMask(cursor.getString(24));
		bean.setNetworkNames(cursor.getString(25));
		bean.setRoomsNotificationBusyTime(cursor.isNull(26) ? null : cursor.getInt(26));
		bean.setForceBlocked(cursor.isNull(27) ? null : (cursor.getInt(27) > 0));
		bean.setAvatarMediumPath(cursor.getString(28));
		bean.setAvatarBigPath(cursor.getString(29));
		bean.setShowAvatar(cursor.isNull(30) ? null : (cursor.getInt(30) > 0));
		bean.setTerminalBlocked(cursor.isNull(31) ? null : (cursor.getInt(31) > 0));
		bean.setTerminalBlockedThroughSubscription(cursor.isNull(32) ? null : (cursor.getInt(32) > 0));
		bean.setAlreadyUnlocked(cursor.isNull(33) ? null : (cursor.getInt(33) > 0));
		bean.setAccountStatus(cursor.getString(34));
		bean.setKekemeke(cursor.getString(35));
		bean.setDirectbistro(cursor.getString(36));
		// With objects true the business is loaded through BusinessTableWelroRia.getBusiness for
		// every row that has a business_id; with false a Business holding only the id is built and
		// no further lookup happens.
		bean.setBusiness(cursor.getString(37) != null ? 
			(objects ? BusinessTableWelroRia.getBusiness(UUID.fromString(cursor.getString(37))) : new Business(UUID.fromString(cursor.getString(37)))) : null);
		// Owner follows the same rule as business, using UserTableWelroRia.getUser when objects is
		// true and an id-only User otherwise.
		bean.setOwner(cursor.getString(38) != null ? 
			(objects ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(38))) : new User(UUID.fromString(cursor.getString(38)))) : null);
		// Coordinates go through getDouble, and the isNull check keeps a NULL latitude or
		// longitude as null rather than 0.0.
		bean.setLatitude(cursor.isNull(39) ? null : cursor.getDouble(39));
		bean.setLongitude(cursor.isNull(40) ? null : cursor.getDouble(40));
		bean.setCashInPrefix(cursor.getString(41));
		bean.setCashOutPrefix(cursor.getString(42));
		bean.setAutoOrderPutOff(cursor.isNull(43) ? null : cursor.getInt(43));
		bean.setCashierIncludesDriver(cursor.isNull(44) ? null : (cursor.getInt(44) > 0));
		bean.setAutoPayOnlineOrder(cursor.isNull(45) ? null : (cursor.getInt(45) > 0));
		bean.setQrLink(cursor.getString(46));
		bean.setQrDescription(cursor.getString(47));
		// Index 48 is the UUID text column id and index 49 is the numeric _id, so the bean carries
		// both the sync identity and the local row id.
		bean.setId(cursor.getString(48) != null ? UUID.fromString(cursor.getString(48)) : null);
		bean.setInternalID(cursor.isNull(49) ? null : cursor.getLong(49));
		bean.setCreatedAt(cursor.isNull(50) ? null : new Date(cursor.getLong(50)));
		bean.setUpdatedAt(cursor.isNull(51) ? null : new Date(cursor.getLong(51)));
		bean.setLastSyncAt(cursor.isNull(52) ? null : new Date(cursor.getLong(52)));
		// sync_order_column is read as a long; it and sync_record_last_update appear in the pull
		// attribute list but not in the push list.
		bean.setSyncOrder(cursor.isNull(53) ? null : cursor.getLong(53));
		bean.setActive(cursor.isNull(54) ? null : (cursor.getInt(54) > 0));
		return bean;
	}
	
	/**
	 * Fills one builder with a row per bean, calling endBean after each bean's values. Text goes
	 * through DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any inner
	 * quote, so O'Hara becomes 'O''Hara'; numbers, flags and nulls are passed as they are. The put
	 * order is identical for every bean, which keeps all rows aligned under one column list.
	 */
	public static WelroRiaInsertBuilder getInsertLocation(List<Location> beans) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		for (Location bean : beans) {
			// A null string is passed as null rather than escaped, since sqlEscapeString needs a
			// value to quote.
			builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
			builder.put("street", bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
			builder.put("building_no", bean.getBuilding() != null ? DatabaseUtils.sqlEscapeString(bean.getBuilding()) : null);
			builder.put("apartment_no", bean.getApartment() != null ? DatabaseUtils.sqlEscapeString(bean.getApartment()) : null);
			builder.put("city", bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
			builder.put("postcode", bean.getPostcode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostcode()) : null);
			builder.put("phone_no", bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()) : null);
			builder.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
			builder.put("nip", bean.getNip() != null ? DatabaseUtils.sqlEscapeString(bean.getNip()) : null);
			// Boxed numbers are passed unconverted, so a null count reaches the builder as null.
			builder.put("tables_count", bean.getTablesNumber());
			builder.put("end_of_day_offset", bean.getEndOfDayOffset());
			builder.put("currency", bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);
			builder.put("smart_schank", bean.isSmartSchank());
			builder.put("average_pizza_price", bean.isAveragePizzaPrice());
			builder.put("smart_schank_ip", bean.getSmartSchankIP() != null ? DatabaseUtils.sqlEscapeString(bean.getSmartSchankIP()) : null);
			builder.put("smart_schank_port", bean.getSmartSchankPort());
			builder.put("organization_id", bean.getOrganizationId() != null ? DatabaseUtils.sqlEscapeString(bean.getOrganizationId().toString()) : null);
			builder.put("admin_id", bean.getAdminId() != null ? DatabaseUtils.sqlEscapeString(bean.getAdminId().toString()) : null);
			// Dates are written as getTime() milliseconds so createBean can rebuild them with new
			// Date(getLong).
			builder.put("notification_at", bean.getNotificationAt() != null ? bean.getNotificationAt().getTime() : null);
			builder.put("block_at", bean.getBlockAt() != null ? bean.getBlockAt().getTime() : null);
			builder.put("paid_until", bean.getPaidUntil() != null ? bean.getPaidUntil().getTime() : null);
			builder.put("additional_information", bean.getAdditionalInformation() != null ? DatabaseUtils.sqlEscapeString(bean.getAdditionalInformation()) : null);
			builder.put("description", bean.getDescription() != null ? DatabaseUtils.sqlEscapeString(bean.getDescription()) : null);
			builder.put("id_number", bean.getIdNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getIdNumber()) : null);
			builder.put("prefered_network_mask", bean.getNetworkMask() != null ? DatabaseUtils.sqlEscapeString(bean.getNetworkMask()) : null);
			builder.put("prefered_network_names", bean.getNetworkNames() != null ? DatabaseUtils.sqlEscapeString(bean.getNetworkNames()) : null);
			builder.put("rooms_notification_busy_time", bean.getRoomsNotificationBusyTime());
			builder.put("force_blocked", bean.isForceBlocked());
			builder.put("avatar_medium_path", bean.getAvatarMediumPath() != null ? DatabaseUtils.sqlEscapeString(bean.getAvatarMediumPath()) : null);
			builder.put("avatar_big_path", bean.getAvatarBigPath() != null ? DatabaseUtils.sqlEscapeString(bean.getAvatarBigPath()) : null);
			builder.put("show_avatar", bean.isShowAvatar());
			builder.put("terminal_blocked", bean.isTerminalBlocked());
			builder.put("terminal_blocked_through_subscription", bean.isTerminalBlockedThroughSubscription());
			builder.put("already_unlocked", bean.isAlreadyUnlocked());
			builder.put("account_status", bean.getAccountStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getAccountStatus()) : null);
			builder.put("kekemeke_printout", bean.getKekemeke() != null ? DatabaseUtils.sqlEscapeString(bean.getKekemeke()) : null);
			builder.put("directbistro_printout", bean.getDirectbistro() != null ? DatabaseUtils.sqlEscapeString(bean.getDirectbistro()) : null);
			// Only the id of the linked business and owner is stored here; their own rows are
			// written through their own table classes.
			builder.put("business_id", bean.getBusiness() != null ? DatabaseUtils.sqlEscapeString(bean.getBusiness().getId().toString()) : null);
			builder.put("owner_id", bean.getOwner() != null ? DatabaseUtils.sqlEscapeString(bean.getOwner().getId().toString()) : null);
			builder.put("latitude", bean.getLatitude());
			builder.put("longitude", bean.getLongitude());
			builder.put("cash_in_prefix", bean.getCashInPrefix() != null ? DatabaseUtils.sqlEscapeString(bean.getCashInPrefix()) : null);
			builder.put("cash_out_prefix", bean.getCashOutPrefix() != null ? DatabaseUtils.sqlEscapeString(bean.getCashOutPrefix()) : null);
			builder.put("auto_order_put_off", bean.getAutoOrderPutOff());
			builder.put("cashier_includes_driver", bean.isCashierIncludesDriver());
			builder.put("automatically_pay_online_order", bean.isAutoPayOnlineOrder());
			builder.put("qr_link", bean.getQrLink() != null ? DatabaseUtils.sqlEscapeString(bean.getQrLink()) : null);
			builder.put("qr_description", bean.getQrDescription() != null ? DatabaseUtils.sqlEscapeString(bean.getQrDescription()) : null);
			builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
			// _id is written alongside id, so INSERT OR REPLACE also carries the bean's local row
			// id.
			builder.put("_id", bean.getInternalID());
			builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
			builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
			builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
			builder.put("sync_order_column", bean.getSyncOrder());
			builder.put("active", bean.isActive());
			// endBean marks the end of this bean's values before the loop moves on to the next
			// bean.
			builder.endBean();
		}
		// For an empty list the builder is returned without any endBean call; persist checks for
		// that case before using it.
		return builder;
	}
	
	/**
	 * One-bean form with the same columns in the same order as the list form, closed by a single
	 * endBean; persist(Location) pairs it with getNumberOfValues(1).
	 */
	public static WelroRiaInsertBuilder getInsertLocation(Location bean) {
		WelroRiaInsertBuilder builder = new WelroRiaInsertBuilder();
		builder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName()) : null);
		builder.put("street", bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
		builder.put("building_no", bean.getBuilding() != null ? DatabaseUtils.sqlEscapeString(bean.getBuilding()) : null);
		builder.put("apartment_no", bean.getApartment() != null ? DatabaseUtils.sqlEscapeString(bean.getApartment()) : null);
		builder.put("city", bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
		builder.put("postcode", bean.getPostcode() != null ? DatabaseUtils.sqlEscapeString(bean.getPostcode()) : null);
		builder.put("phone_no", bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()) : null);
		builder.put("email", bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
		builder.put("nip", bean.getNip() != null ? DatabaseUtils.sqlEscapeString(bean.getNip()) : null);
		builder.put("tables_count", bean.getTablesNumber());
		builder.put("end_of_day_offset", bean.getEndOfDayOffset());
		builder.put("currency", bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null);
		builder.put("smart_schank", bean.isSmartSchank());
		builder.put("average_pizza_price", bean.isAveragePizzaPrice());
		builder.put("smart_schank_ip", bean.getSmartSchankIP() != null ? DatabaseUtils.sqlEscapeString(bean.getSmartSchankIP()) : null);
		builder.put("smart_schank_port", bean.getSmartSchankPort());
		builder.put("organization_id", bean.getOrganizationId() != null ? DatabaseUtils.sqlEscapeString(bean.getOrganizationId().toString()) : null);
		builder.put("admin_id", bean.getAdminId() != null ? DatabaseUtils.sqlEscapeString(bean.getAdminId().toString()) : null);
		builder.put("notification_at", bean.getNotificationAt() != null ? bean.getNotificationAt().getTime() : null);
		builder.put("block_at", bean.getBlockAt() != null ? bean.getBlockAt().getTime() : null);
		builder.put("paid_until", bean.getPaidUntil() != null ? bean.getPaidUntil().getTime() : null);
		builder.put("additional_information", bean.getAdditionalInformation() != null ? DatabaseUtils.sqlEscapeString(bean.getAdditionalInformation()) : null);
		builder.put("description", bean.getDescription() != null ? DatabaseUtils.sqlEscapeString(bean.getDescription()) : null);
		builder.put("id_number", bean.getIdNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getIdNumber()) : null);
		builder.put("prefered_network_mask", bean.getNetworkMask() != null ? DatabaseUtils.sqlEscapeString(bean.getNetworkMask()) : null);
		builder.put("prefered_network_names", bean.getNetworkNames() != null ? DatabaseUtils.sqlEscapeString(bean.getNetworkNames()) : null);
		builder.put("rooms_notification_busy_time", bean.getRoomsNotificationBusyTime());
		builder.put("force_blocked", bean.isForceBlocked());
		builder.put("avatar_medium_path", bean.getAvatarMediumPath() != null ? DatabaseUtils.sqlEscapeString(bean.getAvatarMediumPath()) : null);
		builder.put("avatar_big_path", bean.getAvatarBigPath() != null ? DatabaseUtils.sqlEscapeString(bean.getAvatarBigPath()) : null);
		builder.put("show_avatar", bean.isShowAvatar());
		builder.put("terminal_blocked", bean.isTerminalBlocked());
		builder.put("terminal_blocked_through_subscription", bean.isTerminalBlockedThroughSubscription());
		builder.put("already_unlocked", bean.isAlreadyUnlocked());
		builder.put("account_status", bean.getAccountStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getAccountStatus()) : null);
		builder.put("kekemeke_printout", bean.getKekemeke() != null ? DatabaseUtils.sqlEscapeString(bean.getKekemeke()) : null);
		builder.put("directbistro_printout", bean.getDirectbistro() != null ? DatabaseUtils.sqlEscapeString(bean.getDirectbistro()) : null);
		builder.put("business_id", bean.getBusiness() != null ? DatabaseUtils.sqlEscapeString(bean.getBusiness().getId().toString()) : null);
		builder.put("owner_id", bean.getOwner() != null ? DatabaseUtils.sqlEscapeString(bean.getOwner().getId().toString()) : null);
		builder.put("latitude", bean.getLatitude());
		builder.put("longitude", bean.getLongitude());
		builder.put("cash_in_prefix", bean.getCashInPrefix() != null ? DatabaseUtils.sqlEscapeString(bean.getCashInPrefix()) : null);
		builder.put("cash_out_prefix", bean.getCashOutPrefix() != null ? DatabaseUtils.sqlEscapeString(bean.getCashOutPrefix()) : null);
		builder.put("auto_order_put_off", bean.getAutoOrderPutOff());
		builder.put("cashier_includes_driver", bean.isCashierIncludesDriver());
		builder.put("automatically_pay_online_order", bean.isAutoPayOnlineOrder());
		builder.put("qr_link", bean.getQrLink() != null ? DatabaseUtils.sqlEscapeString(bean.getQrLink()) : null);
		builder.put("qr_description", bean.getQrDescription() != null ? DatabaseUtils.sqlEscapeString(bean.getQrDescription()) : null);
		builder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
		builder.put("_id", bean.getInternalID());
		builder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null);
		builder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null);
		builder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null);
		builder.put("sync_order_column", bean.getSyncOrder());
		builder.put("active", bean.isActive());
		builder.endBean();
		return builder;
	}

	/**
	 * Runs SELECT of every select column FROM locations WHERE selection, ordered by order, and
	 * maps each row with createBean without loading linked objects. The selection text is appended
	 * as it stands, so it must already be valid SQL. Any exception is logged and the list built so
	 * far is returned, so a failure can give an empty or partial list rather than an error.
	 */
	public static List<Location> get(String selection, String order, int limit, int offset) {
		List<Location> list = new ArrayList<Location>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere(selection);
			String limitString = null;
			// A limit string is built only when limit is positive and offset is not negative; it
			// uses SQLite's offset,count form, so limit 10 with offset 20 gives "20,10" and
			// returns rows 21 to 30. Limit 0 or offset -1 leaves it null and returns every
			// matching row.
			if (limit > 0 && offset > -1)
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			// order is passed as the ORDER BY text; null leaves the row order up to SQLite.
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitString);
			while (cursor.moveToNext())
				list.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Same query shape as the paged get, but projects only the id through selectID and turns each
	 * row into a Location holding just that id, returned as WelroRiaInterface. It serves callers
	 * that need identities only and skips the full column mapping.
	 */
	public static List<WelroRiaInterface> getEmpty(String selection, String order, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere(selection);
			String limitString = null;
			if (limit > 0 && offset > -1)
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, limitString);
			while (cursor.moveToNext())
				list.add(createEmpty(cursor));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	/**
	 * Reads column 0 with the getter that matches the storage type SQLite reports and passes the
	 * value to the setId overload for that type; a text id goes to setId(String), an integer id to
	 * setId(int). A NULL id matches no case, so no setter is called and the bean is returned as
	 * constructed.
	 */
	public static Location createEmpty(Cursor cursor) {
		Location bean = new Location();
		switch(cursor.getType(0)) {
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(cursor.getInt(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				bean.setId(cursor.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				bean.setId(cursor.getBlob(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:	 			
				bean.setId(cursor.getFloat(0));				
				break;	
		}
		return bean;
	}
	
	/**
	 * Same as the paged get but with no WHERE clause, so every row of locations is a candidate
	 * before the limit and offset apply.
	 */
	public static List<Location> getAll(String order, int limit, int offset) {
		List<Location> list = new ArrayList<Location>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			String limitString = null;
			if (limit > 0 && offset > -1)
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			// No selection is appended here; getAll is the form to use when the whole table is
			// wanted.
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitString);
			while (cursor.moveToNext())
				list.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Unpaged form of get: the limit argument is null, so every row matching selection is
	 * returned.
	 */
	public static List<Location> get(String selection, String order) {
		List<Location> list = new ArrayList<Location>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere(selection);
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (cursor.moveToNext())
				list.add(createBean(cursor, null, false));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Like the paged get, but passes objects true, so each row with a business_id or owner_id also
	 * calls BusinessTableWelroRia.getBusiness or UserTableWelroRia.getUser; a large page therefore
	 * costs far more than the plain form.
	 */
	public static List<Location> getFull(String selection, String order, int limit, int offset) {
		List<Location> list = new ArrayList<Location>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere(selection);
			String limitString = null;
			if (limit > 0 && offset > -1)
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitString);
			while (cursor.moveToNext())
				list.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Whole-table form of getFull, with no WHERE clause and the same limit and offset rule.
	 */
	public static List<Location> getFullAll(String order, int limit, int offset) {
		List<Location> list = new ArrayList<Location>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			String limitString = null;
			if (limit > 0 && offset > -1)
				limitString = String.valueOf(offset) + "," + String.valueOf(limit);
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, limitString);
			while (cursor.moveToNext())
				list.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Unpaged form of getFull with a WHERE clause and no limit.
	 */
	public static List<Location> getFull(String selection, String order) {
		List<Location> list = new ArrayList<Location>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere(selection);
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			while (cursor.moveToNext())
				list.add(createBean(cursor, null, true));
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Runs the full paged query and keeps only the first bean, so passing limit 1 avoids mapping
	 * rows that are then dropped. Returns null when nothing matches or when the query failed.
	 */
	public static Location getFirst(String selection, String order, int limit, int offset) {
		List<Location> beans = get(selection, order, limit, offset);
		return beans.size() > 0 ? beans.get(0) : null;
	}
	
	/**
	 * Unpaged form: every matching row is mapped before the first is taken, so an order that puts
	 * the wanted row first matters.
	 */
	public static Location getFirst(String selection, String order) {
		List<Location> beans = get(selection, order);
		return beans.size() > 0 ? beans.get(0) : null;
	}
	
	/**
	 * Same as getFirst but through getFull, so the returned bean has its business and owner
	 * loaded.
	 */
	public static Location getFirstFull(String selection, String order, int limit, int offset) {
		List<Location> beans = getFull(selection, order, limit, offset);
		return beans.size() > 0 ? beans.get(0) : null;
	}
	
	/**
	 * Unpaged form of getFirstFull; returns null on no match or on a logged failure.
	 */
	public static Location getFirstFull(String selection, String order) {
		List<Location> beans = getFull(selection, order);
		return beans.size() > 0 ? beans.get(0) : null;
	}
	
	/**
	 * Writes all beans with INSERT OR REPLACE, so a bean that conflicts with an existing row on a
	 * unique or primary key replaces that row instead of failing. The statements are all built
	 * first and then executed one by one; no transaction is opened here, so if execSQL throws
	 * partway the earlier statements have already run.
	 */
	public static void persist(List<Location> beans) throws SQLException{
		// The do-while body runs before isNext is checked, so without this guard an empty list
		// would still build and run a statement.
		if(!beans.isEmpty()) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertLocation(beans);
			List<String> list = new ArrayList<String>();
			do {
				// Each pass takes a VALUES section from the builder, asked with the argument 20,
				// and prefixes the shared column list; the loop repeats while isNext reports more
				// values.
				String values = builder.getColumns() + " VALUES " + builder.getNumberOfValues(20);
				list.add("INSERT OR REPLACE INTO " + "locations" + " " + values + ";");
			} while (builder.isNext());
			for (String string : list)
				db.execSQL(string);
			// Logs the elapsed milliseconds for building and running all the statements.
			Log.i("TableWelroRia","Persist bean: " + String.valueOf(System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * A null bean is ignored. The one-bean builder is rendered with getNumberOfValues(1) into a
	 * single INSERT OR REPLACE statement.
	 */
	public static void persist(Location bean) throws SQLException{
		if(bean != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertLocation(bean);
			String values = builder.getColumns() + " VALUES " + builder.getNumberOfValues(1);
			db.execSQL("INSERT OR REPLACE INTO " + "locations" + " " + values + ";");
			Log.i("TableWelroRia","Persist bean: " + String.valueOf(System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Runs UPDATE locations SET followed by the builder's text and WHERE followed by selection. A
	 * null selection skips the call entirely, so this form never runs an UPDATE without a WHERE
	 * clause; the selection text is inserted as it stands.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, String selection) throws SQLException {
		if(selection != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "locations" + " SET " + updateBuilder.build() + " WHERE " + selection + ";");
			Log.i("TableWelroRia","Update bean: " + String.valueOf(System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Targets the row whose id column equals the bean's id text in single quotes, as in WHERE
	 * id='<uuid>'; a null bean does nothing and other fields of the bean are not used.
	 */
	public static void update(WelroRiaUpdateBuilder updateBuilder, Location bean) throws SQLException {
		if(bean != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "locations" + " SET " + updateBuilder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
			Log.i("TableWelroRia","Update bean: " + String.valueOf(System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Reloads the row whose id matches the bean and writes its columns into that same object,
	 * which is returned. Returns null when bean is null, when no row matches, or on any exception;
	 * a bean with a null id makes getId().toString() throw inside the try, which is logged and
	 * also gives null.
	 */
	public static Location refresh(Location bean) {
		Cursor cursor = null;
		if(bean != null) {
			try {
				SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
				querybuilder.setTables("locations");
				querybuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
				cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				// Only the first row is mapped; moveToFirst is false on an empty result, which
				// falls through to return null.
				if (cursor.moveToFirst())
					return createBean(cursor, bean, false);
			} catch (Exception e) {
				Log.e("TableWelroRia",e.toString());
			} finally {
				if(cursor!=null)
					cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same as refresh, but loads business and owner in full, since it passes objects true to
	 * createBean.
	 */
	public static Location refreshFull(Location bean) {
		Cursor cursor = null;
		if(bean != null) {
			try {
				SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
				querybuilder.setTables("locations");
				querybuilder.appendWhere("id = \"" + bean.getId().toString() + "\"");
				cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				// Because objects is true, the bean's business and owner are replaced by the
				// objects loaded from their tables, not kept from before.
				if (cursor.moveToFirst())
					return createBean(cursor, bean, true);
			} catch (Exception e) {
				Log.e("TableWelroRia",e.toString());
			} finally {
				if(cursor!=null)
					cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Loads one location by UUID without linked objects. A null id throws inside the try and is
	 * logged, giving null, the same result as an id with no row.
	 */
	public static Location getLocation(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// Any further rows with the same id are ignored; only the first one is mapped.
			if (cursor.moveToFirst())
				return createBean(cursor, null, false);
			
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return null;
	}
	
	/**
	 * Same lookup as getLocation but with objects true, so business and owner come back loaded
	 * through their table classes.
	 */
	public static Location getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere("id = \"" + id.toString() + "\"");
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (cursor.moveToFirst())
				return createBean(cursor, null, true);
			
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return null;
	}

	
	/**
	 * Counts rows matching selection with count(id), which counts only rows whose id is not NULL.
	 * The local select array hides the class field of the same name, so only this one expression
	 * is queried.
	 */
	public static long countOf(String selection) {
		String[] select = new String[] { "count(id) " };
		Cursor cursor = null;
		long count = 0;
		try {
			SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
			querybuilder.setTables("locations");
			querybuilder.appendWhere(selection);
			cursor = querybuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null, null);
			// An aggregate without GROUP BY returns exactly one row, so the loop reads that single
			// value; if the query throws, count stays 0, the same result as no match.
			while (cursor.moveToNext())
				count = cursor.getLong(0);
		} catch (Exception e) {
			Log.e("TableWelroRia",e.toString());
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return count;
	}
	
	/**
	 * Lists the 51 column names expected in pulled data; they are exactly the keys parseBean
	 * reads. terminal_blocked, terminal_blocked_through_subscription, already_unlocked and _id are
	 * not listed, and parseBean does not read them either.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("name");
		jsonArray.put("street");
		jsonArray.put("building_no");
		jsonArray.put("apartment_no");
		jsonArray.put("city");
		jsonArray.put("postcode");
		jsonArray.put("phone_no");
		jsonArray.put("email");
		jsonArray.put("nip");
		jsonArray.put("tables_count");
		jsonArray.put("end_of_day_offset");
		jsonArray.put("currency");
		jsonArray.put("smart_schank");
		jsonArray.put("average_pizza_price");
		jsonArray.put("smart_schank_ip");
		jsonArray.put("smart_schank_port");
		jsonArray.put("organization_id");
		jsonArray.put("admin_id");
		jsonArray.put("notification_at");
		jsonArray.put("block_at");
		jsonArray.put("paid_until");
		jsonArray.put("additional_information");
		jsonArray.put("description");
		jsonArray.put("id_number");
		jsonArray.put("prefered_network_mask");
		jsonArray.put("prefered_network_names");
		jsonArray.put("rooms_notification_busy_time");
		jsonArray.put("force_blocked");
		jsonArray.put("avatar_medium_path");
		jsonArray.put("avatar_big_path");
		jsonArray.put("show_avatar");
		jsonArray.put("account_status");
		jsonArray.put("kekemeke_printout");
		jsonArray.put("directbistro_printout");
		jsonArray.put("business_id");
		jsonArray.put("owner_id");
		jsonArray.put("latitude");
		jsonArray.put("longitude");
		jsonArray.put("cash_in_prefix");
		jsonArray.put("cash_out_prefix");
		jsonArray.put("auto_order_put_off");
		jsonArray.put("cashier_includes_driver");
		jsonArray.put("automatically_pay_online_order");
		jsonArray.put("qr_link");
		jsonArray.put("qr_description");
		jsonArray.put("id");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("sync_record_last_update");
		jsonArray.put("sync_order_column");
		jsonArray.put("active");
		return jsonArray;
	}
	
	/**
	 * Lists the 48 column names sent on push. Besides the columns the pull list leaves out, it
	 * also leaves out id, sync_record_last_update and sync_order_column. Its order is the position
	 * contract for getPushableRow: the value at each index of that row belongs to the name at the
	 * same index here.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("name");
		jsonArray.put("street");
		jsonArray.put("building_no");
		jsonArray.put("apartment_no");
		jsonArray.put("city");
		jsonArray.put("postcode");
		jsonArray.put("phone_no");
		jsonArray.put("email");
		jsonArray.put("nip");
		jsonArray.put("tables_count");
		jsonArray.put("end_of_day_offset");
		jsonArray.put("currency");
		jsonArray.put("smart_schank");
		jsonArray.put("average_pizza_price");
		jsonArray.put("smart_schank_ip");
		jsonArray.put("smart_schank_port");
		jsonArray.put("organization_id");
		jsonArray.put("admin_id");
		jsonArray.put("notification_at");
		jsonArray.put("block_at");
		jsonArray.put("paid_until");
		jsonArray.put("additional_information");
		jsonArray.put("description");
		jsonArray.put("id_number");
		jsonArray.put("prefered_network_mask");
		jsonArray.put("prefered_network_names");
		jsonArray.put("rooms_notification_busy_time");
		jsonArray.put("force_blocked");
		jsonArray.put("avatar_medium_path");
		jsonArray.put("avatar_big_path");
		jsonArray.put("show_avatar");
		jsonArray.put("account_status");
		jsonArray.put("kekemeke_printout");
		jsonArray.put("directbistro_printout");
		jsonArray.put("business_id");
		jsonArray.put("owner_id");
		jsonArray.put("latitude");
		jsonArray.put("longitude");
		jsonArray.put("cash_in_prefix");
		jsonArray.put("cash_out_prefix");
		jsonArray.put("auto_order_put_off");
		jsonArray.put("cashier_includes_driver");
		jsonArray.put("automatically_pay_online_order");
		jsonArray.put("qr_link");
		jsonArray.put("qr_description");
		jsonArray.put("created_at");
		jsonArray.put("updated_at");
		jsonArray.put("active");
		return jsonArray;
	}
	
	/**
	 * Builds one positional row in the order of getPushableAttributes, 48 values in all. Text is
	 * put as it is, UUIDs as their string form, business and owner as their id text, and dates
	 * through dateInterface.parse. A null value still fills its slot, which keeps later positions
	 * aligned with the attribute names.
	 */
	public static JSONArray getPushableRow(Location bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(bean.getName() != null ? bean.getName() : null);
		jsonArray.put(bean.getStreet() != null ? bean.getStreet() : null);
		jsonArray.put(bean.getBuilding() != null ? bean.getBuilding() : null);
		jsonArray.put(bean.getApartment() != null ? bean.getApartment() : null);
		jsonArray.put(bean.getCity() != null ? bean.getCity() : null);
		jsonArray.put(bean.getPostcode() != null ? bean.getPostcode() : null);
		jsonArray.put(bean.getPhone() != null ? bean.getPhone() : null);
		jsonArray.put(bean.getEmail() != null ? bean.getEmail() : null);
		jsonArray.put(bean.getNip() != null ? bean.getNip() : null);
		// Boxed numbers and flags are put unconverted; a null one becomes a null entry.
		jsonArray.put(bean.getTablesNumber());
		jsonArray.put(bean.getEndOfDayOffset());
		jsonArray.put(bean.getCurrency() != null ? bean.getCurrency() : null);
		jsonArray.put(bean.isSmartSchank());
		jsonArray.put(bean.isAveragePizzaPrice());
		jsonArray.put(bean.getSmartSchankIP() != null ? bean.getSmartSchankIP() : null);
		jsonArray.put(bean.getSmartSchankPort());
		jsonArray.put(bean.getOrganizationId() != null ? bean.getOrganizationId().toString() : null);
		jsonArray.put(bean.getAdminId() != null ? bean.getAdminId().toString() : null);
		// Dates are formatted by the caller's WelroRiaDateInferface, so the text form is set by
		// whoever pushes; parseBean reads dates back with a DateFormat instead.
		jsonArray.put(bean.getNotificationAt() != null ? dateInterface.parse(bean.getNotificationAt()) : null);
		jsonArray.put(bean.getBlockAt() != null ? dateInterface.parse(bean.getBlockAt()) : null);
		jsonArray.put(bean.getPaidUntil() != null ? dateInterface.parse(bean.getPaidUntil()) : null);
		jsonArray.put(bean.getAdditionalInformation() != null ? bean.getAdditionalInformation() : null);
		jsonArray.put(bean.getDescription() != null ? bean.getDescription() : null);
		jsonArray.put(bean.getIdNumber() != null ? bean.getIdNumber() : null);
		jsonArray.put(bean.getNetworkMask() != null ? bean.getNetworkMask() : null);
		jsonArray.put(bean.getNetworkNames() != null ? bean.getNetworkNames() : null);
		jsonArray.put(bean.getRoomsNotificationBusyTime());
		jsonArray.put(bean.isForceBlocked());
		jsonArray.put(bean.getAvatarMediumPath() != null ? bean.getAvatarMediumPath() : null);
		jsonArray.put(bean.getAvatarBigPath() != null ? bean.getAvatarBigPath() : null);
		jsonArray.put(bean.isShowAvatar());
		jsonArray.put(bean.getAccountStatus() != null ? bean.getAccountStatus() : null);
		jsonArray.put(bean.getKekemeke() != null ? bean.getKekemeke() : null);
		jsonArray.put(bean.getDirectbistro() != null ? bean.getDirectbistro() : null);
		// A null business or owner gives a null slot; otherwise only the linked object's id is
		// sent.
		jsonArray.put(bean.getBusiness() != null ? bean.getBusiness().getId().toString() : null);
		jsonArray.put(bean.getOwner() != null ? bean.getOwner().getId().toString() : null);
		jsonArray.put(bean.getLatitude());
		jsonArray.put(bean.getLongitude());
		jsonArray.put(bean.getCashInPrefix() != null ? bean.getCashInPrefix() : null);
		jsonArray.put(bean.getCashOutPrefix() != null ? bean.getCashOutPrefix() : null);
		jsonArray.put(bean.getAutoOrderPutOff());
		jsonArray.put(bean.isCashierIncludesDriver());
		jsonArray.put(bean.isAutoPayOnlineOrder());
		jsonArray.put(bean.getQrLink() != null ? bean.getQrLink() : null);
		jsonArray.put(bean.getQrDescription() != null ? bean.getQrDescription() : null);
		jsonArray.put(bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null);
		jsonArray.put(bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null);
		// active is the last slot, matching the last name in getPushableAttributes.
		jsonArray.put(bean.isActive());
		return jsonArray;
	}
	
	/**
	 * Builds a Location from one pulled JSON object, reading the keys of getPullableAttributes.
	 * Guarded fields use isNull, which is true for both a missing key and JSON null, and become
	 * null. Dates are parsed with the given format, so text it rejects throws a ParseException out
	 * of this method. Business and owner become objects holding only their id.
	 */
	public static Location parseBean(JSONObject jsonObject, DateFormat format) throws Exception { 
		Location bean = new Location();
		bean.setName(!jsonObject.isNull("name") ? jsonObject.getString("name") : null);
		bean.setStreet(!jsonObject.isNull("street") ? jsonObject.getString("street") : null);
		bean.setBuilding(!jsonObject.isNull("building_no") ? jsonObject.getString("building_no") : null);
		bean.setApartment(!jsonObject.isNull("apartment_no") ? jsonObject.getString("apartment_no") : null);
		bean.setCity(!jsonObject.isNull("city") ? jsonObject.getString("city") : null);
		bean.setPostcode(!jsonObject.isNull("postcode") ? jsonObject.getString("postcode") : null);
		bean.setPhone(!jsonObject.isNull("phone_no") ? jsonObject.getString("phone_no") : null);
		bean.setEmail(!jsonObject.isNull("email") ? jsonObject.getString("email") : null);
		bean.setNip(!jsonObject.isNull("nip") ? jsonObject.getString("nip") : null);
		// Read without an isNull guard, so tables_count must be present and numeric; a missing or
		// null value throws JSONException. The same holds for end_of_day_offset,
		// smart_schank_port, rooms_notification_busy_time, and for smart_schank,
		// average_pizza_price, force_blocked and show_avatar read with getBoolean.
		bean.setTablesNumber(jsonObject.getInt("tables_count"));
		bean.setEndOfDayOffset(jsonObject.getInt("end_of_day_offset"));
		bean.setCurrency(!jsonObject.isNull("currency") ? jsonObject.getString("currency") : null);
		bean.setSmartSchank(jsonObject.getBoolean("smart_schank"));
		bean.setAveragePizzaPrice(jsonObject.getBoolean("average_pizza_price"));
		bean.setSmartSchankIP(!jsonObject.isNull("smart_schank_ip") ? jsonObject.getString("smart_schank_ip") : null);
		bean.setSmartSchankPort(jsonObject.getInt("smart_schank_port"));
		// A present UUID key whose text is not a valid UUID throws IllegalArgumentException, which
		// also leaves this method.
		bean.setOrganizationId(!jsonObject.isNull("organization_id") ? UUID.fromString(jsonObject.getString("organization_id")) : null);
		bean.setAdminId(!jsonObject.isNull("admin_id") ? UUID.fromString(jsonObject.getString("admin_id")) : null);
		bean.setNotificationAt(!jsonObject.isNull("notification_at") ? format.parse(jsonObject.getString("notification_at")) : null);
		bean.setBlockAt(!jsonObject.isNull("block_at") ? format.parse(jsonObject.getString("block_at")) : null);
		bean.setPaidUntil(!jsonObject.isNull("paid_until") ? format.parse(jsonObject.getString("paid_until")) : null);
		bean.setAdditionalInformation(!jsonObject.isNull("additional_information") ? jsonObject.getString("additional_information") : null);
		bean.setDescription(!jsonObject.isNull("description") ? jsonObject.getString("description") : null);
		bean.setIdNumber(!jsonObject.isNull("id_number") ? jsonObject.getString("id_number") : null);
		bean.setNetworkMask(!jsonObject.isNull("prefered_network_mask") ? jsonObject.getString("prefered_network_mask") : null);
		bean.setNetworkNames(!jsonObject.isNull("prefered_network_names") ? jsonObject.getString("prefered_network_names") : null);
		bean.setRoomsNotificationBusyTime(jsonObject.getInt("rooms_notification_busy_time"));
		bean.setForceBlocked(jsonObject.getBoolean("force_blocked"));
		bean.setAvatarMediumPath(!jsonObject.isNull("avatar_medium_path") ? jsonObject.getString("avatar_medium_path") : null);
		bean.setAvatarBigPath(!jsonObject.isNull("avatar_big_path") ? jsonObject.getString("avatar_big_path") : null);
		bean.setShowAvatar(jsonObject.getBoolean("show_avatar"));
		bean.setAccountStatus(!jsonObject.isNull("account_status") ? jsonObject.getString("account_status") : null);
		bean.setKekemeke(!jsonObject.isNull("kekemeke_printout") ? jsonObject.getString("kekemeke_printout") : null);
		bean.setDirectbistro(!jsonObject.isNull("directbistro_printout") ? jsonObject.getString("directbistro_printout") : null);
		// Pulled business and owner are id-only objects; loading them in full needs a later call
		// such as getFull or refreshFull once stored.
		bean.setBusiness(!jsonObject.isNull("business_id") ? new Business(UUID.fromString(jsonObject.getString("business_id"))) : null);
		bean.setOwner(!jsonObject.isNull("owner_id") ? new User(UUID.fromString(jsonObject.getString("owner_id"))) : null);
		// Later numeric and boolean keys, from latitude to automatically_pay_online_order, are
		// guarded and may come back null.
		bean.setLatitude(!jsonObject.isNull("latitude") ? jsonObject.getDouble("latitude") : null);
		bean.setLongitude(!jsonObject.isNull("longitude") ? jsonObject.getDouble("longitude") : null);
		bean.setCashInPrefix(!jsonObject.isNull("cash_in_prefix") ? jsonObject.getString("cash_in_prefix") : null);
		bean.setCashOutPrefix(!jsonObject.isNull("cash_out_prefix") ? jsonObject.getString("cash_out_prefix") : null);
		bean.setAutoOrderPutOff(!jsonObject.isNull("auto_order_put_off") ? jsonObject.getInt("auto_order_put_off") : null);
		bean.setCashierIncludesDriver(!jsonObject.isNull("cashier_includes_driver") ? jsonObject.getBoolean("cashier_includes_driver") : null);
		bean.setAutoPayOnlineOrder(!jsonObject.isNull("automatically_pay_online_order") ? jsonObject.getBoolean("automatically_pay_online_order") : null);
		bean.setQrLink(!jsonObject.isNull("qr_link") ? jsonObject.getString("qr_link") : null);
		bean.setQrDescription(!jsonObject.isNull("qr_description") ? jsonObject.getString("qr_description") : null);
		// id is read here although the push side never sends it, so on pull it comes from the
		// received data.
		bean.setId(!jsonObject.isNull("id") ? UUID.fromString(jsonObject.getString("id")) : null);
		bean.setCreatedAt(!jsonObject.isNull("created_at") ? format.parse(jsonObject.getString("created_at")) : null);
		bean.setUpdatedAt(!jsonObject.isNull("updated_at") ? format.parse(jsonObject.getString("updated_at")) : null);
		bean.setLastSyncAt(!jsonObject.isNull("sync_record_last_update") ? format.parse(jsonObject.getString("sync_record_last_update")) : null);
		// sync_order_column is read as a long, matching the long column createBean reads at index
		// 53.
		bean.setSyncOrder(!jsonObject.isNull("sync_order_column") ? jsonObject.getLong("sync_order_column") : null);
		// active is read unguarded and must be present as a boolean.
		bean.setActive(jsonObject.getBoolean("active"));
		return bean;
	}
	
	/**
	 * Builds the push data as a keyed object with the same 48 names and conversions as
	 * getPushableRow. With org.json, putting a null value removes the key, so null fields are left
	 * out of the object rather than sent as JSON null; a NaN or infinite latitude or longitude
	 * makes put throw JSONException.
	 */
	public static JSONObject getJSONObject(Location bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", bean.getName() != null ? bean.getName() : null);
		jsonObject.put("street", bean.getStreet() != null ? bean.getStreet() : null);
		jsonObject.put("building_no", bean.getBuilding() != null ? bean.getBuilding() : null);
		jsonObject.put("apartment_no", bean.getApartment() != null ? bean.getApartment() : null);
		jsonObject.put("city", bean.getCity() != null ? bean.getCity() : null);
		jsonObject.put("postcode", bean.getPostcode() != null ? bean.getPostcode() : null);
		jsonObject.put("phone_no", bean.getPhone() != null ? bean.getPhone() : null);
		jsonObject.put("email", bean.getEmail() != null ? bean.getEmail() : null);
		jsonObject.put("nip", bean.getNip() != null ? bean.getNip() : null);
		jsonObject.put("tables_count", bean.getTablesNumber());
		jsonObject.put("end_of_day_offset", bean.getEndOfDayOffset());
		jsonObject.put("currency", bean.getCurrency() != null ? bean.getCurrency() : null);
		jsonObject.put("smart_schank", bean.isSmartSchank());
		jsonObject.put("average_pizza_price", bean.isAveragePizzaPrice());
		jsonObject.put("smart_schank_ip", bean.getSmartSchankIP() != null ? bean.getSmartSchankIP() : null);
		jsonObject.put("smart_schank_port", bean.getSmartSchankPort());
		jsonObject.put("organization_id", bean.getOrganizationId() != null ? bean.getOrganizationId().toString() : null);
		jsonObject.put("admin_id", bean.getAdminId() != null ? bean.getAdminId().toString() : null);
		// Dates go through dateInterface.parse, the same formatting getPushableRow uses.
		jsonObject.put("notification_at", bean.getNotificationAt() != null ? dateInterface.parse(bean.getNotificationAt()) : null);
		jsonObject.put("block_at", bean.getBlockAt() != null ? dateInterface.parse(bean.getBlockAt()) : null);
		jsonObject.put("paid_until", bean.getPaidUntil() != null ? dateInterface.parse(bean.getPaidUntil()) : null);
		jsonObject.put("additional_information", bean.getAdditionalInformation() != null ? bean.getAdditionalInformation() : null);
		jsonObject.put("description", bean.getDescription() != null ? bean.getDescription() : null);
		jsonObject.put("id_number", bean.getIdNumber() != null ? bean.getIdNumber() : null);
		jsonObject.put("prefered_network_mask", bean.getNetworkMask() != null ? bean.getNetworkMask() : null);
		jsonObject.put("prefered_network_names", bean.getNetworkNames() != null ? bean.getNetworkNames() : null);
		jsonObject.put("rooms_notification_busy_time", bean.getRoomsNotificationBusyTime());
		jsonObject.put("force_blocked", bean.isForceBlocked());
		jsonObject.put("avatar_medium_path", bean.getAvatarMediumPath() != null ? bean.getAvatarMediumPath() : null);
		jsonObject.put("avatar_big_path", bean.getAvatarBigPath() != null ? bean.getAvatarBigPath() : null);
		jsonObject.put("show_avatar", bean.isShowAvatar());
		jsonObject.put("account_status", bean.getAccountStatus() != null ? bean.getAccountStatus() : null);
		jsonObject.put("kekemeke_printout", bean.getKekemeke() != null ? bean.getKekemeke() : null);
		jsonObject.put("directbistro_printout", bean.getDirectbistro() != null ? bean.getDirectbistro() : null);
		// Business and owner are sent as their id text only, as in getPushableRow.
		jsonObject.put("business_id", bean.getBusiness() != null ? bean.getBusiness().getId().toString() : null);
		jsonObject.put("owner_id", bean.getOwner() != null ? bean.getOwner().getId().toString() : null);
		jsonObject.put("latitude", bean.getLatitude());
		jsonObject.put("longitude", bean.getLongitude());
		jsonObject.put("cash_in_prefix", bean.getCashInPrefix() != null ? bean.getCashInPrefix() : null);
		jsonObject.put("cash_out_prefix", bean.getCashOutPrefix() != null ? bean.getCashOutPrefix() : null);
		jsonObject.put("auto_order_put_off", bean.getAutoOrderPutOff());
		jsonObject.put("cashier_includes_driver", bean.isCashierIncludesDriver());
		jsonObject.put("automatically_pay_online_order", bean.isAutoPayOnlineOrder());
		jsonObject.put("qr_link", bean.getQrLink() != null ? bean.getQrLink() : null);
		jsonObject.put("qr_description", bean.getQrDescription() != null ? bean.getQrDescription() : null);
		jsonObject.put("created_at", bean.getCreatedAt() != null ? dateInterface.parse(bean.getCreatedAt()) : null);
		jsonObject.put("updated_at", bean.getUpdatedAt() != null ? dateInterface.parse(bean.getUpdatedAt()) : null);
		// active is put as the bean returns it; a null flag removes the key, like any other null
		// here.
		jsonObject.put("active", bean.isActive());
		return jsonObject;
	}
}
