/*
 * Maps Order beans to and from rows of the SQLite orders table, and to and from JSON arrays and
 * objects. Reads go through SQLiteQueryBuilder with the shared column list in select and end in
 * createBean, which turns each cursor row into an Order by column position. The projection methods
 * further down instead select a short local column list and fill only those fields. Writes go the
 * other way: getInsertOrder loads beans into a WelroRiaInsertBuilder whose columns and values
 * persist joins into INSERT OR REPLACE statements, while update wraps a SET clause from a
 * WelroRiaUpdateBuilder. On the JSON side getPushableAttributes pairs with getPushableRow by
 * position, and getPullableAttributes lists the keys parseBean reads.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;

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
 * Holds no per-instance state; every member is static. The only shared state is the two public
 * column arrays, select and selectID. The full read methods and createBean depend on select for
 * column positions, and getEmpty and createEmpty depend on selectID, so editing either array
 * changes what those reads return.
 */
public class OrderTableWelroRia {
	/**
	 * Returns every row matching where as a lightweight Order. Related beans such as table,
	 * driver, users, room, payment method, reservation and delivery are new objects carrying only
	 * their UUID. where is raw SQL appended to the WHERE clause as it stands, so callers must
	 * quote and escape values themselves. limit and offset page the result as described at the
	 * limits line below.
	 */
	public static List<Order> get(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		
		// Declared outside the try so the finally block can close it on every path: the query
		// succeeded, it threw before assignment and left cursor null, or it failed partway through
		// the loop.
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                // Every query in this class targets the single table orders with no joins, so
                // related data in full mode comes from separate lookups rather than from this
                // query.
                queryBuilder.setTables("orders");
                // appendWhere adds the caller's text verbatim with no argument binding; the
                // selection arguments passed to query below are null, so there are no ?
                // placeholders to fill.
                queryBuilder.appendWhere(where);

                // SQLite reads LIMIT "a,b" as offset a followed by count b. With limit 20 and
                // offset 40 this builds "40,20", returning rows 41 to 60 of the ordered result. If
                // limit is 0 or negative, or offset is below 0, limits is null and the whole
                // result comes back; a positive offset is then ignored too, so limit 0 with offset
                // 10 still returns every row.
                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                // Projects the columns of select in their fixed order; createBean reads by index,
                // so this projection and createBean must stay aligned. The four nulls are
                // selection, selection arguments, group by and having; a null orderBy leaves the
                // row order to SQLite.
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, orderBy, limits);
                // moveToNext starts before the first row, so the loop visits each row once; an
                // empty result skips the loop and returns an empty list.
                while (cursor.moveToNext()){
                        // A null bean argument makes createBean allocate a fresh Order for each
                        // row, and false keeps related beans as id-only stubs without extra
                        // queries.
                        beans.add(createBean(cursor, null, false));
                }
        }
        catch(Exception e) {
                // Any failure, such as a malformed where fragment or an enum name in the table
                // that valueOf does not know, is logged and swallowed. The list keeps the rows
                // converted before the failure: if the fifth row throws, the first four are
                // returned and the caller cannot tell that the result is partial.
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          // Closing here releases the cursor on every path, including after the catch block has
          // run.
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Same query and paging as get, but passes true to createBean so each related id is resolved
	 * through its own table class, such as TableTableWelroRia or UserTableWelroRia. A row with
	 * every reference set costs eleven extra lookups.
	 */
	public static List<Order> getFull(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        // true is the only difference from get: each non-null related id triggers
                        // a lookup in its own table class while this cursor is still open.
                        beans.add(createBean(cursor, null, true));
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Like get with no WHERE clause: every row of orders, optionally ordered and paged, with
	 * related beans as id-only stubs. No appendWhere call is made, so no filter text is involved
	 * at all.
	 */
	public static List<Order> getAll(String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        beans.add(createBean(cursor, null, false));
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Every row of orders with related beans resolved in full. This combines getAll's lack of a
	 * filter with getFull's lookups, so each returned row can cost up to eleven further queries.
	 */
	public static List<Order> getFullAll(String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        beans.add(createBean(cursor, null, true));
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Builds one insert description for many beans: each loop pass puts all 82 column values of
	 * one bean and then closes that bean with endBean. The column names and their order match
	 * select, so a row written here reads back through createBean. persist(List) never calls this
	 * with an empty list.
	 */
	public static WelroRiaInsertBuilder getInsertOrder(List<Order> beans){
		WelroRiaInsertBuilder orderBuilder = new WelroRiaInsertBuilder();

		// A null element in the list throws NullPointerException at its first getter call, which
		// aborts the whole build.
		for(Order bean : beans){
			// Enums are stored by their toString text, passed through
			// DatabaseUtils.sqlEscapeString into a single-quoted SQL literal, so the builder
			// receives ready literals rather than raw text. createBean later parses that text with
			// valueOf, which works only while toString returns the constant's name.
			orderBuilder.put("prediction_type", (bean.getPredictionType() != null ? DatabaseUtils.sqlEscapeString(bean.getPredictionType().toString()) : null));
			orderBuilder.put("status", (bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null));
			orderBuilder.put("push_type", (bean.getPushType() != null ? DatabaseUtils.sqlEscapeString(bean.getPushType().toString()) : null));
			// Numbers are passed as the bean returns them, without quoting, since they are not
			// text literals.
			orderBuilder.put("order_no", bean.getOrderNo());
			orderBuilder.put("secondary_order_no", bean.getSecondaryOrderNo());
			// Plain strings get the same sqlEscapeString treatment as enums: a value such as it's
			// becomes 'it''s', so the embedded quote cannot end the literal early.
			orderBuilder.put("terminal_short_id", (bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null));
			orderBuilder.put("tax_item", bean.getTaxItem());
			orderBuilder.put("tax_total", bean.getTaxTotal());
			orderBuilder.put("gross_price", bean.getGrossPrice());
			orderBuilder.put("gross_price_total", bean.getGrossPriceTotal());
			orderBuilder.put("net_price", bean.getNetPrice());
			orderBuilder.put("net_price_total", bean.getNetPriceTotal());
			orderBuilder.put("discount_global", bean.getDiscountGlobal());
			orderBuilder.put("discount_item", bean.getDiscountItem());
			orderBuilder.put("discount_total", bean.getDiscountTotal());
			orderBuilder.put("discount_increase_total", bean.getDiscountIncreaseTotal());
			orderBuilder.put("discount_decrease_total", bean.getDiscountDecreaseTotal());
			orderBuilder.put("non_loyalty_card_fraction", bean.getNonLoyaltyCardFraction());
			orderBuilder.put("printed_receipt_fraction", bean.getPrinterReceiptFraction());
			orderBuilder.put("active_order_items_count", bean.getOrderItemsCount());
			orderBuilder.put("table_no", bean.getTableNo());
			orderBuilder.put("pager_no", bean.getPagerNo());
			orderBuilder.put("pager_details", (bean.getPagerDetails() != null ? DatabaseUtils.sqlEscapeString(bean.getPagerDetails()) : null));
			// Related beans are reduced to their UUID text. A non-null Table whose getId() returns
			// null throws here, so every related bean handed in must carry an id.
			orderBuilder.put("table_id", (bean.getTable() != null ? DatabaseUtils.sqlEscapeString(bean.getTable().getId().toString()) : null));
			orderBuilder.put("table_name", (bean.getTableName() != null ? DatabaseUtils.sqlEscapeString(bean.getTableName()) : null));
			orderBuilder.put("currency", (bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null));
			orderBuilder.put("guests_count", bean.getGuestsNumber());
			orderBuilder.put("duration", bean.getDuration());
			orderBuilder.put("kitchen_duration", bean.getDurationKitchen());
			orderBuilder.put("predicted_duration", bean.getPredictedDuration());
			orderBuilder.put("driver_id", (bean.getDriver() != null ? DatabaseUtils.sqlEscapeString(bean.getDriver().getId().toString()) : null));
			// Dates are stored as epoch milliseconds from getTime(): a Date whose getTime() is
			// 1500 is stored as 1500, and createBean rebuilds it with new Date(1500). A null date
			// becomes a null value.
			orderBuilder.put("completed_at", (bean.getCompletedAt() != null ? bean.getCompletedAt().getTime() : null));
			orderBuilder.put("predicted_at", (bean.getPredictedAt() != null ? bean.getPredictedAt().getTime() : null));
			orderBuilder.put("kitchen_started_at", (bean.getKitchenStartedAt() != null ? bean.getKitchenStartedAt().getTime() : null));
			orderBuilder.put("kitchen_last_stopped_at", (bean.getKitchenLastStoppedAt() != null ? bean.getKitchenLastStoppedAt().getTime() : null));
			orderBuilder.put("kitchen_notified_at", (bean.getKitchenNotifiedAt() != null ? bean.getKitchenNotifiedAt().getTime() : null));
			orderBuilder.put("requested_at", (bean.getRequestedAt() != null ? bean.getRequestedAt().getTime() : null));
			orderBuilder.put("progress_status_updated_at", (bean.getProgressStatusUpdatedAt() != null ? bean.getProgressStatusUpdatedAt().getTime() : null));
			orderBuilder.put("reject_reason", (bean.getRejectReason() != null ? DatabaseUtils.sqlEscapeString(bean.getRejectReason()) : null));
			orderBuilder.put("last_snapshot_hash", (bean.getLastSnapshotHash() != null ? DatabaseUtils.sqlEscapeString(bean.getLastSnapshotHash()) : null));
			orderBuilder.put("barcode", (bean.getBarcode() != null ? DatabaseUtils.sqlEscapeString(bean.getBarcode()) : null));
			orderBuilder.put("code", (bean.getCode() != null ? DatabaseUtils.sqlEscapeString(bean.getCode()) : null));
			orderBuilder.put("max_price", bean.getMaxPrice());
			// Booleans are handed to the builder as they are; createBean reads these columns back
			// as getInt(...) > 0, so the stored form must be a positive integer for true.
			orderBuilder.put("deposit", bean.isDeposit());
			// is_deposit is fed from isAddedDeposit, while deposit above comes from isDeposit.
			// These are two distinct flags, and createBean maps them back the same way through
			// setDeposit and setAddedDeposit, so swapping them here would swap them on every read.
			orderBuilder.put("is_deposit", bean.isAddedDeposit());
			orderBuilder.put("deposit_to_settle", (bean.getDepositToSettle() != null ? DatabaseUtils.sqlEscapeString(bean.getDepositToSettle()) : null));
			orderBuilder.put("driver_took_at", (bean.getDriverTookAt() != null ? bean.getDriverTookAt().getTime() : null));
			orderBuilder.put("driver_delivered_at", (bean.getDriverDeliveredAt() != null ? bean.getDriverDeliveredAt().getTime() : null));
			orderBuilder.put("deleted_by_user_id", (bean.getDeletedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedByUser().getId().toString()) : null));
			orderBuilder.put("user_id", (bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null));
			orderBuilder.put("cashier_id", (bean.getCashier() != null ? DatabaseUtils.sqlEscapeString(bean.getCashier().getId().toString()) : null));
			orderBuilder.put("creator_user_id", (bean.getCreatorUser() != null ? DatabaseUtils.sqlEscapeString(bean.getCreatorUser().getId().toString()) : null));
			orderBuilder.put("room_id", (bean.getRoom() != null ? DatabaseUtils.sqlEscapeString(bean.getRoom().getId().toString()) : null));
			orderBuilder.put("requested_payment_method_id", (bean.getRequestedPaymentMethod() != null ? DatabaseUtils.sqlEscapeString(bean.getRequestedPaymentMethod().getId().toString()) : null));
			orderBuilder.put("changed_payment_type_by_user_id", (bean.getChangedPaymentTypeByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getChangedPaymentTypeByUser().getId().toString()) : null));
			orderBuilder.put("changed_payment_type_at", (bean.getChangedPaymentTypeAt() != null ? bean.getChangedPaymentTypeAt().getTime() : null));
			orderBuilder.put("order_reservation_id", (bean.getReservation() != null ? DatabaseUtils.sqlEscapeString(bean.getReservation().getId().toString()) : null));
			orderBuilder.put("room_code", (bean.getRoomCode() != null ? DatabaseUtils.sqlEscapeString(bean.getRoomCode()) : null));
			orderBuilder.put("room_name", (bean.getRoomName() != null ? DatabaseUtils.sqlEscapeString(bean.getRoomName()) : null));
			orderBuilder.put("delivery_id", (bean.getDelivery() != null ? DatabaseUtils.sqlEscapeString(bean.getDelivery().getId().toString()) : null));
			orderBuilder.put("collective", bean.isCollective());
			orderBuilder.put("paid_at", (bean.getPaidAt() != null ? bean.getPaidAt().getTime() : null));
			orderBuilder.put("is_history", bean.isHistory());
			orderBuilder.put("is_table_remind", bean.isTargetReminded());
			orderBuilder.put("is_card_remind", bean.isCardReminded());
			orderBuilder.put("is_invoice_copy", bean.isInvoiceCopy());
			orderBuilder.put("is_deposit_copy", bean.isDepositCopy());
			orderBuilder.put("current_order", bean.isCurrentOrder());
			orderBuilder.put("kind", (bean.getOrderKind() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderKind().toString()) : null));
			orderBuilder.put("progress_status", (bean.getProgressStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getProgressStatus().toString()) : null));
			orderBuilder.put("target", (bean.getTarget() != null ? DatabaseUtils.sqlEscapeString(bean.getTarget().toString()) : null));
			orderBuilder.put("receipt_status", (bean.getReceiptStatusFromWeb() != null ? DatabaseUtils.sqlEscapeString(bean.getReceiptStatusFromWeb().toString()) : null));
			// id holds the UUID as quoted text; the lookups in refresh and getOrder and the update
			// by bean all match on this column.
			orderBuilder.put("id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
			// _id is the bean's internal numeric id, written unquoted and read back by createBean
			// at index 73 with getLong.
			orderBuilder.put("_id", bean.getInternalID());
			orderBuilder.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
			orderBuilder.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
			// sync_record_last_update is stored in milliseconds like the other dates; it is kept
			// locally and pulled, but getPushableRow never sends it.
			orderBuilder.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
			orderBuilder.put("sync_order_column", bean.getSyncOrder());
			orderBuilder.put("active", bean.isActive());
			orderBuilder.put("is_synced", bean.isSynced());
			orderBuilder.put("is_read_only", bean.isReadOnly());
			orderBuilder.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));
			// endBean follows the final put for each bean so the builder can tell one bean's
			// values from the next.
			orderBuilder.endBean();
		}
		
		return orderBuilder;
	}

	/**
	 * Single-bean version of the list overload with the identical 82 puts. Both overloads have to
	 * be kept in step with select and with each other whenever a column is added. bean must not be
	 * null because the first getter is called unguarded; persist(Order) checks for null before
	 * calling.
	 */
	public static WelroRiaInsertBuilder getInsertOrder(Order bean){
		WelroRiaInsertBuilder orderBuilder = new WelroRiaInsertBuilder();

		orderBuilder.put("prediction_type", (bean.getPredictionType() != null ? DatabaseUtils.sqlEscapeString(bean.getPredictionType().toString()) : null));
		orderBuilder.put("status", (bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus().toString()) : null));
		orderBuilder.put("push_type", (bean.getPushType() != null ? DatabaseUtils.sqlEscapeString(bean.getPushType().toString()) : null));
		orderBuilder.put("order_no", bean.getOrderNo());
		orderBuilder.put("secondary_order_no", bean.getSecondaryOrderNo());
		orderBuilder.put("terminal_short_id", (bean.getTerminalShortId() != null ? DatabaseUtils.sqlEscapeString(bean.getTerminalShortId()) : null));
		orderBuilder.put("tax_item", bean.getTaxItem());
		orderBuilder.put("tax_total", bean.getTaxTotal());
		orderBuilder.put("gross_price", bean.getGrossPrice());
		orderBuilder.put("gross_price_total", bean.getGrossPriceTotal());
		orderBuilder.put("net_price", bean.getNetPrice());
		orderBuilder.put("net_price_total", bean.getNetPriceTotal());
		orderBuilder.put("discount_global", bean.getDiscountGlobal());
		orderBuilder.put("discount_item", bean.getDiscountItem());
		orderBuilder.put("discount_total", bean.getDiscountTotal());
		orderBuilder.put("discount_increase_total", bean.getDiscountIncreaseTotal());
		orderBuilder.put("discount_decrease_total", bean.getDiscountDecreaseTotal());
		orderBuilder.put("non_loyalty_card_fraction", bean.getNonLoyaltyCardFraction());
		orderBuilder.put("printed_receipt_fraction", bean.getPrinterReceiptFraction());
		orderBuilder.put("active_order_items_count", bean.getOrderItemsCount());
		orderBuilder.put("table_no", bean.getTableNo());
		orderBuilder.put("pager_no", bean.getPagerNo());
		orderBuilder.put("pager_details", (bean.getPagerDetails() != null ? DatabaseUtils.sqlEscapeString(bean.getPagerDetails()) : null));
		orderBuilder.put("table_id", (bean.getTable() != null ? DatabaseUtils.sqlEscapeString(bean.getTable().getId().toString()) : null));
		orderBuilder.put("table_name", (bean.getTableName() != null ? DatabaseUtils.sqlEscapeString(bean.getTableName()) : null));
		orderBuilder.put("currency", (bean.getCurrency() != null ? DatabaseUtils.sqlEscapeString(bean.getCurrency()) : null));
		orderBuilder.put("guests_count", bean.getGuestsNumber());
		orderBuilder.put("duration", bean.getDuration());
		orderBuilder.put("kitchen_duration", bean.getDurationKitchen());
		orderBuilder.put("predicted_duration", bean.getPredictedDuration());
		orderBuilder.put("driver_id", (bean.getDriver() != null ? DatabaseUtils.sqlEscapeString(bean.getDriver().getId().toString()) : null));
		orderBuilder.put("completed_at", (bean.getCompletedAt() != null ? bean.getCompletedAt().getTime() : null));
		orderBuilder.put("predicted_at", (bean.getPredictedAt() != null ? bean.getPredictedAt().getTime() : null));
		orderBuilder.put("kitchen_started_at", (bean.getKitchenStartedAt() != null ? bean.getKitchenStartedAt().getTime() : null));
		orderBuilder.put("kitchen_last_stopped_at", (bean.getKitchenLastStoppedAt() != null ? bean.getKitchenLastStoppedAt().getTime() : null));
		orderBuilder.put("kitchen_notified_at", (bean.getKitchenNotifiedAt() != null ? bean.getKitchenNotifiedAt().getTime() : null));
		orderBuilder.put("requested_at", (bean.getRequestedAt() != null ? bean.getRequestedAt().getTime() : null));
		orderBuilder.put("progress_status_updated_at", (bean.getProgressStatusUpdatedAt() != null ? bean.getProgressStatusUpdatedAt().getTime() : null));
		orderBuilder.put("reject_reason", (bean.getRejectReason() != null ? DatabaseUtils.sqlEscapeString(bean.getRejectReason()) : null));
		orderBuilder.put("last_snapshot_hash", (bean.getLastSnapshotHash() != null ? DatabaseUtils.sqlEscapeString(bean.getLastSnapshotHash()) : null));
		orderBuilder.put("barcode", (bean.getBarcode() != null ? DatabaseUtils.sqlEscapeString(bean.getBarcode()) : null));
		orderBuilder.put("code", (bean.getCode() != null ? DatabaseUtils.sqlEscapeString(bean.getCode()) : null));
		orderBuilder.put("max_price", bean.getMaxPrice());
		orderBuilder.put("deposit", bean.isDeposit());
		orderBuilder.put("is_deposit", bean.isAddedDeposit());
		orderBuilder.put("deposit_to_settle", (bean.getDepositToSettle() != null ? DatabaseUtils.sqlEscapeString(bean.getDepositToSettle()) : null));
		orderBuilder.put("driver_took_at", (bean.getDriverTookAt() != null ? bean.getDriverTookAt().getTime() : null));
		orderBuilder.put("driver_delivered_at", (bean.getDriverDeliveredAt() != null ? bean.getDriverDeliveredAt().getTime() : null));
		orderBuilder.put("deleted_by_user_id", (bean.getDeletedByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getDeletedByUser().getId().toString()) : null));
		orderBuilder.put("user_id", (bean.getUser() != null ? DatabaseUtils.sqlEscapeString(bean.getUser().getId().toString()) : null));
		orderBuilder.put("cashier_id", (bean.getCashier() != null ? DatabaseUtils.sqlEscapeString(bean.getCashier().getId().toString()) : null));
		orderBuilder.put("creator_user_id", (bean.getCreatorUser() != null ? DatabaseUtils.sqlEscapeString(bean.getCreatorUser().getId().toString()) : null));
		orderBuilder.put("room_id", (bean.getRoom() != null ? DatabaseUtils.sqlEscapeString(bean.getRoom().getId().toString()) : null));
		orderBuilder.put("requested_payment_method_id", (bean.getRequestedPaymentMethod() != null ? DatabaseUtils.sqlEscapeString(bean.getRequestedPaymentMethod().getId().toString()) : null));
		orderBuilder.put("changed_payment_type_by_user_id", (bean.getChangedPaymentTypeByUser() != null ? DatabaseUtils.sqlEscapeString(bean.getChangedPaymentTypeByUser().getId().toString()) : null));
		orderBuilder.put("changed_payment_type_at", (bean.getChangedPaymentTypeAt() != null ? bean.getChangedPaymentTypeAt().getTime() : null));
		orderBuilder.put("order_reservation_id", (bean.getReservation() != null ? DatabaseUtils.sqlEscapeString(bean.getReservation().getId().toString()) : null));
		orderBuilder.put("room_code", (bean.getRoomCode() != null ? DatabaseUtils.sqlEscapeString(bean.getRoomCode()) : null));
		orderBuilder.put("room_name", (bean.getRoomName() != null ? DatabaseUtils.sqlEscapeString(bean.getRoomName()) : null));
		orderBuilder.put("delivery_id", (bean.getDelivery() != null ? DatabaseUtils.sqlEscapeString(bean.getDelivery().getId().toString()) : null));
		orderBuilder.put("collective", bean.isCollective());
		orderBuilder.put("paid_at", (bean.getPaidAt() != null ? bean.getPaidAt().getTime() : null));
		orderBuilder.put("is_history", bean.isHistory());
		orderBuilder.put("is_table_remind", bean.isTargetReminded());
		orderBuilder.put("is_card_remind", bean.isCardReminded());
		orderBuilder.put("is_invoice_copy", bean.isInvoiceCopy());
		orderBuilder.put("is_deposit_copy", bean.isDepositCopy());
		orderBuilder.put("current_order", bean.isCurrentOrder());
		orderBuilder.put("kind", (bean.getOrderKind() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderKind().toString()) : null));
		orderBuilder.put("progress_status", (bean.getProgressStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getProgressStatus().toString()) : null));
		orderBuilder.put("target", (bean.getTarget() != null ? DatabaseUtils.sqlEscapeString(bean.getTarget().toString()) : null));
		orderBuilder.put("receipt_status", (bean.getReceiptStatusFromWeb() != null ? DatabaseUtils.sqlEscapeString(bean.getReceiptStatusFromWeb().toString()) : null));
		orderBuilder.put("id", (bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null));
		orderBuilder.put("_id", bean.getInternalID());
		orderBuilder.put("created_at", (bean.getCreatedAt() != null ? bean.getCreatedAt().getTime() : null));
		orderBuilder.put("updated_at", (bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime() : null));
		orderBuilder.put("sync_record_last_update", (bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime() : null));
		orderBuilder.put("sync_order_column", bean.getSyncOrder());
		orderBuilder.put("active", bean.isActive());
		orderBuilder.put("is_synced", bean.isSynced());
		orderBuilder.put("is_read_only", bean.isReadOnly());
		orderBuilder.put("source", (bean.getSource() != null ? DatabaseUtils.sqlEscapeString(bean.getSource().toString()) : null));
		orderBuilder.endBean();
		
		return orderBuilder;
	}

	/**
	 * Lists the 71 JSON keys that parseBean reads, in the order parseBean reads them. Compared
	 * with the pushable list it adds receipt_status, id, sync_record_last_update and
	 * sync_order_column. Like that list, it leaves out local columns such as push_type,
	 * is_deposit, deposit_to_settle, _id, is_synced and is_read_only.
	 */
	public static JSONArray getPullableAttributes() throws JSONException{
		JSONArray array = new JSONArray();
		array.put("prediction_type");
		array.put("status");
		array.put("order_no");
		array.put("secondary_order_no");
		array.put("terminal_short_id");
		array.put("tax_item");
		array.put("tax_total");
		array.put("gross_price");
		array.put("gross_price_total");
		array.put("net_price");
		array.put("net_price_total");
		array.put("discount_global");
		array.put("discount_item");
		array.put("discount_total");
		array.put("discount_increase_total");
		array.put("discount_decrease_total");
		array.put("non_loyalty_card_fraction");
		array.put("printed_receipt_fraction");
		array.put("active_order_items_count");
		array.put("table_no");
		array.put("pager_no");
		array.put("pager_details");
		array.put("table_id");
		array.put("table_name");
		array.put("currency");
		array.put("guests_count");
		array.put("duration");
		array.put("kitchen_duration");
		array.put("predicted_duration");
		array.put("driver_id");
		array.put("completed_at");
		array.put("predicted_at");
		array.put("kitchen_started_at");
		array.put("kitchen_last_stopped_at");
		array.put("kitchen_notified_at");
		array.put("requested_at");
		array.put("progress_status_updated_at");
		array.put("reject_reason");
		array.put("last_snapshot_hash");
		array.put("barcode");
		array.put("code");
		array.put("max_price");
		array.put("deposit");
		array.put("driver_took_at");
		array.put("driver_delivered_at");
		array.put("deleted_by_user_id");
		array.put("user_id");
		array.put("cashier_id");
		array.put("creator_user_id");
		array.put("room_id");
		array.put("requested_payment_method_id");
		array.put("changed_payment_type_by_user_id");
		array.put("changed_payment_type_at");
		array.put("order_reservation_id");
		array.put("room_code");
		array.put("room_name");
		array.put("delivery_id");
		array.put("collective");
		array.put("paid_at");
		array.put("current_order");
		array.put("kind");
		array.put("progress_status");
		array.put("target");
		array.put("receipt_status");
		// id appears here but not in getPushableAttributes, so parseBean can set the UUID of an
		// incoming record while getPushableRow never sends one.
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		array.put("source");
		return array;
	}

	/**
	 * Produces one positional row whose values line up, index for index, with the 67 names from
	 * getPushableAttributes. A receiver pairs the two arrays by position, so inserting, removing
	 * or reordering an entry here without the same change there shifts every later value under the
	 * wrong name.
	 */
	public static JSONArray getPushableRow(Order bean, WelroRiaDateInferface dateFormatter) throws JSONException{
		JSONArray array = new JSONArray();
		// JSONArray.put keeps a slot even for null, so a missing enum or reference still occupies
		// its position and the alignment with the attribute list holds.
		array.put((bean.getPredictionType() != null ? bean.getPredictionType().toString() : null));
		array.put((bean.getStatus() != null ? bean.getStatus().toString() : null));
		array.put(bean.getOrderNo());
		array.put(bean.getSecondaryOrderNo());
		array.put((bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null));
		array.put(bean.getTaxItem());
		array.put(bean.getTaxTotal());
		array.put(bean.getGrossPrice());
		array.put(bean.getGrossPriceTotal());
		array.put(bean.getNetPrice());
		array.put(bean.getNetPriceTotal());
		array.put(bean.getDiscountGlobal());
		array.put(bean.getDiscountItem());
		array.put(bean.getDiscountTotal());
		array.put(bean.getDiscountIncreaseTotal());
		array.put(bean.getDiscountDecreaseTotal());
		array.put(bean.getNonLoyaltyCardFraction());
		array.put(bean.getPrinterReceiptFraction());
		array.put(bean.getOrderItemsCount());
		array.put(bean.getTableNo());
		array.put(bean.getPagerNo());
		array.put((bean.getPagerDetails() != null ? bean.getPagerDetails() : null));
		// Related beans are sent as their UUID string only; a non-null related bean whose id is
		// null throws NullPointerException here.
		array.put((bean.getTable() != null ? bean.getTable().getId().toString() : null));
		array.put((bean.getTableName() != null ? bean.getTableName() : null));
		array.put((bean.getCurrency() != null ? bean.getCurrency() : null));
		array.put(bean.getGuestsNumber());
		array.put(bean.getDuration());
		array.put(bean.getDurationKitchen());
		array.put(bean.getPredictedDuration());
		array.put((bean.getDriver() != null ? bean.getDriver().getId().toString() : null));
		// Each non-null date is handed to dateFormatter.parse, which takes the Date and yields the
		// value placed in the row. The same formatter serves every date column, so all dates in
		// one row share one representation.
		array.put((bean.getCompletedAt() != null ? dateFormatter.parse(bean.getCompletedAt()) : null));
		array.put((bean.getPredictedAt() != null ? dateFormatter.parse(bean.getPredictedAt()) : null));
		array.put((bean.getKitchenStartedAt() != null ? dateFormatter.parse(bean.getKitchenStartedAt()) : null));
		array.put((bean.getKitchenLastStoppedAt() != null ? dateFormatter.parse(bean.getKitchenLastStoppedAt()) : null));
		array.put((bean.getKitchenNotifiedAt() != null ? dateFormatter.parse(bean.getKitchenNotifiedAt()) : null));
		array.put((bean.getRequestedAt() != null ? dateFormatter.parse(bean.getRequestedAt()) : null));
		array.put((bean.getProgressStatusUpdatedAt() != null ? dateFormatter.parse(bean.getProgressStatusUpdatedAt()) : null));
		array.put((bean.getRejectReason() != null ? bean.getRejectReason() : null));
		array.put((bean.getLastSnapshotHash() != null ? bean.getLastSnapshotHash() : null));
		array.put((bean.getBarcode() != null ? bean.getBarcode() : null));
		array.put((bean.getCode() != null ? bean.getCode() : null));
		array.put(bean.getMaxPrice());
		// Only the flag from isDeposit is pushed; the added-deposit flag stored in is_deposit
		// stays on the device.
		array.put(bean.isDeposit());
		array.put((bean.getDriverTookAt() != null ? dateFormatter.parse(bean.getDriverTookAt()) : null));
		array.put((bean.getDriverDeliveredAt() != null ? dateFormatter.parse(bean.getDriverDeliveredAt()) : null));
		array.put((bean.getDeletedByUser() != null ? bean.getDeletedByUser().getId().toString() : null));
		array.put((bean.getUser() != null ? bean.getUser().getId().toString() : null));
		array.put((bean.getCashier() != null ? bean.getCashier().getId().toString() : null));
		array.put((bean.getCreatorUser() != null ? bean.getCreatorUser().getId().toString() : null));
		array.put((bean.getRoom() != null ? bean.getRoom().getId().toString() : null));
		array.put((bean.getRequestedPaymentMethod() != null ? bean.getRequestedPaymentMethod().getId().toString() : null));
		array.put((bean.getChangedPaymentTypeByUser() != null ? bean.getChangedPaymentTypeByUser().getId().toString() : null));
		array.put((bean.getChangedPaymentTypeAt() != null ? dateFormatter.parse(bean.getChangedPaymentTypeAt()) : null));
		array.put((bean.getReservation() != null ? bean.getReservation().getId().toString() : null));
		array.put((bean.getRoomCode() != null ? bean.getRoomCode() : null));
		array.put((bean.getRoomName() != null ? bean.getRoomName() : null));
		array.put((bean.getDelivery() != null ? bean.getDelivery().getId().toString() : null));
		array.put(bean.isCollective());
		array.put((bean.getPaidAt() != null ? dateFormatter.parse(bean.getPaidAt()) : null));
		array.put(bean.isCurrentOrder());
		array.put((bean.getOrderKind() != null ? bean.getOrderKind().toString() : null));
		array.put((bean.getProgressStatus() != null ? bean.getProgressStatus().toString() : null));
		array.put((bean.getTarget() != null ? bean.getTarget().toString() : null));
		// created_at and updated_at follow target directly here, matching the attribute list,
		// which has no receipt_status or id at this point.
		array.put((bean.getCreatedAt() != null ? dateFormatter.parse(bean.getCreatedAt()) : null));
		array.put((bean.getUpdatedAt() != null ? dateFormatter.parse(bean.getUpdatedAt()) : null));
		array.put(bean.isActive());
		array.put((bean.getSource() != null ? bean.getSource().toString() : null));
		return array;
	}

	/**
	 * Builds the same 67 fields as getPushableRow, keyed by name instead of position. Unlike
	 * JSONArray, JSONObject.put with a null value removes the key, so every null field is absent
	 * from the object rather than present as null. A reader must treat a missing key and a null
	 * one alike.
	 */
	public static JSONObject getJSONObject(Order bean, WelroRiaDateInferface dateFormatter) throws JSONException{
		JSONObject object = new JSONObject();
		object.put("prediction_type", (bean.getPredictionType() != null ? bean.getPredictionType().toString() : null));
		object.put("status", (bean.getStatus() != null ? bean.getStatus().toString() : null));
		object.put("order_no", bean.getOrderNo());
		object.put("secondary_order_no", bean.getSecondaryOrderNo());
		object.put("terminal_short_id", (bean.getTerminalShortId() != null ? bean.getTerminalShortId() : null));
		object.put("tax_item", bean.getTaxItem());
		object.put("tax_total", bean.getTaxTotal());
		object.put("gross_price", bean.getGrossPrice());
		object.put("gross_price_total", bean.getGrossPriceTotal());
		object.put("net_price", bean.getNetPrice());
		object.put("net_price_total", bean.getNetPriceTotal());
		object.put("discount_global", bean.getDiscountGlobal());
		object.put("discount_item", bean.getDiscountItem());
		object.put("discount_total", bean.getDiscountTotal());
		object.put("discount_increase_total", bean.getDiscountIncreaseTotal());
		object.put("discount_decrease_total", bean.getDiscountDecreaseTotal());
		object.put("non_loyalty_card_fraction", bean.getNonLoyaltyCardFraction());
		object.put("printed_receipt_fraction", bean.getPrinterReceiptFraction());
		object.put("active_order_items_count", bean.getOrderItemsCount());
		object.put("table_no", bean.getTableNo());
		object.put("pager_no", bean.getPagerNo());
		object.put("pager_details", (bean.getPagerDetails() != null ? bean.getPagerDetails() : null));
		// As in the row, a related bean becomes its UUID string, keyed by the database column name
		// such as table_id.
		object.put("table_id", (bean.getTable() != null ? bean.getTable().getId().toString() : null));
		object.put("table_name", (bean.getTableName() != null ? bean.getTableName() : null));
		object.put("currency", (bean.getCurrency() != null ? bean.getCurrency() : null));
		object.put("guests_count", bean.getGuestsNumber());
		object.put("duration", bean.getDuration());
		object.put("kitchen_duration", bean.getDurationKitchen());
		object.put("predicted_duration", bean.getPredictedDuration());
		object.put("driver_id", (bean.getDriver() != null ? bean.getDriver().getId().toString() : null));
		// Dates use the caller's dateFormatter, so the form these values take in the object is
		// decided outside this class.
		object.put("completed_at", (bean.getCompletedAt() != null ? dateFormatter.parse(bean.getCompletedAt()) : null));
		object.put("predicted_at", (bean.getPredictedAt() != null ? dateFormatter.parse(bean.getPredictedAt()) : null));
		object.put("kitchen_started_at", (bean.getKitchenStartedAt() != null ? dateFormatter.parse(bean.getKitchenStartedAt()) : null));
		object.put("kitchen_last_stopped_at", (bean.getKitchenLastStoppedAt() != null ? dateFormatter.parse(bean.getKitchenLastStoppedAt()) : null));
		object.put("kitchen_notified_at", (bean.getKitchenNotifiedAt() != null ? dateFormatter.parse(bean.getKitchenNotifiedAt()) : null));
		object.put("requested_at", (bean.getRequestedAt() != null ? dateFormatter.parse(bean.getRequestedAt()) : null));
		object.put("progress_status_updated_at", (bean.getProgressStatusUpdatedAt() != null ? dateFormatter.parse(bean.getProgressStatusUpdatedAt()) : null));
		object.put("reject_reason", (bean.getRejectReason() != null ? bean.getRejectReason() : null));
		object.put("last_snapshot_hash", (bean.getLastSnapshotHash() != null ? bean.getLastSnapshotHash() : null));
		object.put("barcode", (bean.getBarcode() != null ? bean.getBarcode() : null));
		object.put("code", (bean.getCode() != null ? bean.getCode() : null));
		object.put("max_price", bean.getMaxPrice());
		object.put("deposit", bean.isDeposit());
		object.put("driver_took_at", (bean.getDriverTookAt() != null ? dateFormatter.parse(bean.getDriverTookAt()) : null));
		object.put("driver_delivered_at", (bean.getDriverDeliveredAt() != null ? dateFormatter.parse(bean.getDriverDeliveredAt()) : null));
		object.put("deleted_by_user_id", (bean.getDeletedByUser() != null ? bean.getDeletedByUser().getId().toString() : null));
		object.put("user_id", (bean.getUser() != null ? bean.getUser().getId().toString() : null));
		object.put("cashier_id", (bean.getCashier() != null ? bean.getCashier().getId().toString() : null));
		object.put("creator_user_id", (bean.getCreatorUser() != null ? bean.getCreatorUser().getId().toString() : null));
		object.put("room_id", (bean.getRoom() != null ? bean.getRoom().getId().toString() : null));
		object.put("requested_payment_method_id", (bean.getRequestedPaymentMethod() != null ? bean.getRequestedPaymentMethod().getId().toString() : null));
		object.put("changed_payment_type_by_user_id", (bean.getChangedPaymentTypeByUser() != null ? bean.getChangedPaymentTypeByUser().getId().toString() : null));
		object.put("changed_payment_type_at", (bean.getChangedPaymentTypeAt() != null ? dateFormatter.parse(bean.getChangedPaymentTypeAt()) : null));
		object.put("order_reservation_id", (bean.getReservation() != null ? bean.getReservation().getId().toString() : null));
		object.put("room_code", (bean.getRoomCode() != null ? bean.getRoomCode() : null));
		object.put("room_name", (bean.getRoomName() != null ? bean.getRoomName() : null));
		object.put("delivery_id", (bean.getDelivery() != null ? bean.getDelivery().getId().toString() : null));
		object.put("collective", bean.isCollective());
		object.put("paid_at", (bean.getPaidAt() != null ? dateFormatter.parse(bean.getPaidAt()) : null));
		object.put("current_order", bean.isCurrentOrder());
		object.put("kind", (bean.getOrderKind() != null ? bean.getOrderKind().toString() : null));
		object.put("progress_status", (bean.getProgressStatus() != null ? bean.getProgressStatus().toString() : null));
		object.put("target", (bean.getTarget() != null ? bean.getTarget().toString() : null));
		object.put("created_at", (bean.getCreatedAt() != null ? dateFormatter.parse(bean.getCreatedAt()) : null));
		object.put("updated_at", (bean.getUpdatedAt() != null ? dateFormatter.parse(bean.getUpdatedAt()) : null));
		object.put("active", bean.isActive());
		object.put("source", (bean.getSource() != null ? bean.getSource().toString() : null));
		return object;
	}

	/**
	 * Rebuilds an Order from a pulled JSON object, reading the same keys in the same order as
	 * getPullableAttributes. Keys read with a bare getter and no isNull guard are required:
	 * order_no, the eleven tax, price and discount amounts, deposit, collective and active. A
	 * missing required key throws JSONException, a bad enum name or UUID throws
	 * IllegalArgumentException, and a bad date throws ParseException. All of these propagate, so
	 * no partial bean is returned.
	 */
	public static Order parseBean(JSONObject object, DateFormat format) throws Exception{
		// Starts from a fresh Order, so fields that are not pulled, such as push type, the is_*
		// flags, the internal id and the synced and read-only state, keep the values a new Order
		// has.
		Order bean = new Order();
		// isNull is true both for a missing key and for an explicit JSON null, so either gives a
		// null enum. Any other text must equal a constant name exactly, since valueOf is
		// case-sensitive.
		bean.setPredictionType(!object.isNull("prediction_type") ? PredictionType.valueOf(object.getString("prediction_type")) : null);
		bean.setStatus(!object.isNull("status") ? Status.valueOf(object.getString("status")) : null);
		// getInt accepts a number or a numeric string and truncates fractions, so 12.9 becomes 12;
		// a missing order_no throws.
		bean.setOrderNo(object.getInt("order_no"));
		// Optional integers are boxed so that absence can be stored as null instead of 0.
		bean.setSecondaryOrderNo(!object.isNull("secondary_order_no") ? Integer.valueOf(object.getInt("secondary_order_no")) : null);
		bean.setTerminalShortId(!object.isNull("terminal_short_id") ? object.getString("terminal_short_id") : null);
		bean.setTaxItem(object.getDouble("tax_item"));
		bean.setTaxTotal(object.getDouble("tax_total"));
		bean.setGrossPrice(object.getDouble("gross_price"));
		bean.setGrossPriceTotal(object.getDouble("gross_price_total"));
		bean.setNetPrice(object.getDouble("net_price"));
		bean.setNetPriceTotal(object.getDouble("net_price_total"));
		bean.setDiscountGlobal(object.getDouble("discount_global"));
		bean.setDiscountItem(object.getDouble("discount_item"));
		bean.setDiscountTotal(object.getDouble("discount_total"));
		bean.setDiscountIncreaseTotal(object.getDouble("discount_increase_total"));
		bean.setDiscountDecreaseTotal(object.getDouble("discount_decrease_total"));
		// Optional doubles follow the same isNull guard; getDouble also accepts numeric strings
		// such as "0.5".
		bean.setNonLoyaltyCardFraction(!object.isNull("non_loyalty_card_fraction") ? Double.valueOf(object.getDouble("non_loyalty_card_fraction")) : null);
		bean.setPrinterReceiptFraction(!object.isNull("printed_receipt_fraction") ? Double.valueOf(object.getDouble("printed_receipt_fraction")) : null);
		bean.setOrderItemsCount(!object.isNull("active_order_items_count") ? Integer.valueOf(object.getInt("active_order_items_count")) : null);
		bean.setTableNo(!object.isNull("table_no") ? Integer.valueOf(object.getInt("table_no")) : null);
		bean.setPagerNo(!object.isNull("pager_no") ? Integer.valueOf(object.getInt("pager_no")) : null);
		bean.setPagerDetails(!object.isNull("pager_details") ? object.getString("pager_details") : null);
		// Related beans arrive as UUID strings and become id-only stubs through the one-argument
		// constructor. Nothing is loaded from the database here, unlike createBean with
		// fetchFunctional true.
		bean.setTable(!object.isNull("table_id") ? new Table(UUID.fromString(object.getString("table_id"))) : null);
		bean.setTableName(!object.isNull("table_name") ? object.getString("table_name") : null);
		bean.setCurrency(!object.isNull("currency") ? object.getString("currency") : null);
		bean.setGuestsNumber(!object.isNull("guests_count") ? Integer.valueOf(object.getInt("guests_count")) : null);
		bean.setDuration(!object.isNull("duration") ? Long.valueOf(object.getLong("duration")) : null);
		bean.setDurationKitchen(!object.isNull("kitchen_duration") ? Long.valueOf(object.getLong("kitchen_duration")) : null);
		bean.setPredictedDuration(!object.isNull("predicted_duration") ? Long.valueOf(object.getLong("predicted_duration")) : null);
		bean.setDriver(!object.isNull("driver_id") ? new User(UUID.fromString(object.getString("driver_id"))) : null);
		// Dates are parsed with the DateFormat passed in, which must match the text form of the
		// incoming values; otherwise ParseException aborts the whole parse.
		bean.setCompletedAt(!object.isNull("completed_at") ? format.parse(object.getString("completed_at")) : null);
		bean.setPredictedAt(!object.isNull("predicted_at") ? format.parse(object.getString("predicted_at")) : null);
		bean.setKitchenStartedAt(!object.isNull("kitchen_started_at") ? format.parse(object.getString("kitchen_started_at")) : null);
		bean.setKitchenLastStoppedAt(!object.isNull("kitchen_last_stopped_at") ? format.parse(object.getString("kitchen_last_stopped_at")) : null);
		bean.setKitchenNotifiedAt(!object.isNull("kitchen_notified_at") ? format.parse(object.getString("kitchen_notified_at")) : null);
		bean.setRequestedAt(!object.isNull("requested_at") ? format.parse(object.getString("requested_at")) : null);
		bean.setProgressStatusUpdatedAt(!object.isNull("progress_status_updated_at") ? format.parse(object.getString("progress_status_updated_at")) : null);
		bean.setRejectReason(!object.isNull("reject_reason") ? object.getString("reject_reason") : null);
		bean.setLastSnapshotHash(!object.isNull("last_snapshot_hash") ? object.getString("last_snapshot_hash") : null);
		bean.setBarcode(!object.isNull("barcode") ? object.getString("barcode") : null);
		bean.setCode(!object.isNull("code") ? object.getString("code") : null);
		bean.setMaxPrice(!object.isNull("max_price") ? Double.valueOf(object.getDouble("max_price")) : null);
		// deposit, collective and active are required booleans. getBoolean accepts a JSON boolean
		// or the strings true and false in any case, and anything else throws.
		bean.setDeposit(object.getBoolean("deposit"));
		bean.setDriverTookAt(!object.isNull("driver_took_at") ? format.parse(object.getString("driver_took_at")) : null);
		bean.setDriverDeliveredAt(!object.isNull("driver_delivered_at") ? format.parse(object.getString("driver_delivered_at")) : null);
		bean.setDeletedByUser(!object.isNull("deleted_by_user_id") ? new User(UUID.fromString(object.getString("deleted_by_user_id"))) : null);
		bean.setUser(!object.isNull("user_id") ? new User(UUID.fromString(object.getString("user_id"))) : null);
		bean.setCashier(!object.isNull("cashier_id") ? new User(UUID.fromString(object.getString("cashier_id"))) : null);
		bean.setCreatorUser(!object.isNull("creator_user_id") ? new User(UUID.fromString(object.getString("creator_user_id"))) : null);
		bean.setRoom(!object.isNull("room_id") ? new Room(UUID.fromString(object.getString("room_id"))) : null);
		bean.setRequestedPaymentMethod(!object.isNull("requested_payment_method_id") ? new PaymentMethod(UUID.fromString(object.getString("requested_payment_method_id"))) : null);
		bean.setChangedPaymentTypeByUser(!object.isNull("changed_payment_type_by_user_id") ? new User(UUID.fromString(object.getString("changed_payment_type_by_user_id"))) : null);
		bean.setChangedPaymentTypeAt(!object.isNull("changed_payment_type_at") ? format.parse(object.getString("changed_payment_type_at")) : null);
		bean.setReservation(!object.isNull("order_reservation_id") ? new Reservation(UUID.fromString(object.getString("order_reservation_id"))) : null);
		bean.setRoomCode(!object.isNull("room_code") ? object.getString("room_code") : null);
		bean.setRoomName(!object.isNull("room_name") ? object.getString("room_name") : null);
		bean.setDelivery(!object.isNull("delivery_id") ? new Delivery(UUID.fromString(object.getString("delivery_id"))) : null);
		bean.setCollective(object.getBoolean("collective"));
		bean.setPaidAt(!object.isNull("paid_at") ? format.parse(object.getString("paid_at")) : null);
		// current_order, by contrast, is optional and becomes null when absent or null.
		bean.setCurrentOrder(!object.isNull("current_order") ? Boolean.valueOf(object.getBoolean("current_order")) : null);
		bean.setOrderKind(!object.isNull("kind") ? Order.OrderKind.valueOf(object.getString("kind")) : null);
		bean.setProgressStatus(!object.isNull("progress_status") ? ProgressStatus.valueOf(object.getString("progress_status")) : null);
		bean.setTarget(!object.isNull("target") ? Target.valueOf(object.getString("target")) : null);
		bean.setReceiptStatusFromWeb(!object.isNull("receipt_status") ? ReceiptStatus.valueOf(object.getString("receipt_status")) : null);
		// The UUID read from id is what getOrder, refresh and update by bean later match on once
		// this bean is persisted.
		bean.setId(!object.isNull("id") ? UUID.fromString(object.getString("id")) : null);
		bean.setCreatedAt(!object.isNull("created_at") ? format.parse(object.getString("created_at")) : null);
		bean.setUpdatedAt(!object.isNull("updated_at") ? format.parse(object.getString("updated_at")) : null);
		// sync_record_last_update and sync_order_column are pulled, yet getPushableRow never sends
		// them back.
		bean.setLastSyncAt(!object.isNull("sync_record_last_update") ? format.parse(object.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!object.isNull("sync_order_column") ? Long.valueOf(object.getLong("sync_order_column")) : null);
		bean.setActive(object.getBoolean("active"));
		// Source is an enum nested in PushableAbstractBean, parsed by name like the top-level
		// enums.
		bean.setSource(!object.isNull("source") ? PushableAbstractBean.Source.valueOf(object.getString("source")) : null);
		return bean;
	}

	/**
	 * One-column projection used by getEmpty so that createEmpty finds the id at index 0.
	 */
	public static String[] selectID = new String[]{"id"};
	/**
	 * Column order for every full read and the index map for createBean: position 0 is
	 * prediction_type, 72 is id, 73 is _id and 81 is source, 82 entries in all. The insert
	 * builders write the same columns in the same order. Adding a column means appending it here,
	 * adding a matching put in both getInsertOrder overloads and a read at the next index in
	 * createBean; inserting it in the middle shifts every later index.
	 */
	public static String[] select = new String[]{
		"prediction_type",
		"status",
		"push_type",
		"order_no",
		"secondary_order_no",
		"terminal_short_id",
		"tax_item",
		"tax_total",
		"gross_price",
		"gross_price_total",
		"net_price",
		"net_price_total",
		"discount_global",
		"discount_item",
		"discount_total",
		"discount_increase_total",
		"discount_decrease_total",
		"non_loyalty_card_fraction",
		"printed_receipt_fraction",
		"active_order_items_count",
		"table_no",
		"pager_no",
		"pager_details",
		"table_id",
		"table_name",
		"currency",
		"guests_count",
		"duration",
		"kitchen_duration",
		"predicted_duration",
		"driver_id",
		"completed_at",
		"predicted_at",
		"kitchen_started_at",
		"kitchen_last_stopped_at",
		"kitchen_notified_at",
		"requested_at",
		"progress_status_updated_at",
		"reject_reason",
		"last_snapshot_hash",
		"barcode",
		"code",
		"max_price",
		"deposit",
		"is_deposit",
		"deposit_to_settle",
		"driver_took_at",
		"driver_delivered_at",
		"deleted_by_user_id",
		"user_id",
		"cashier_id",
		"creator_user_id",
		"room_id",
		"requested_payment_method_id",
		"changed_payment_type_by_user_id",
		"changed_payment_type_at",
		"order_reservation_id",
		"room_code",
		"room_name",
		"delivery_id",
		"collective",
		"paid_at",
		"is_history",
		"is_table_remind",
		"is_card_remind",
		"is_invoice_copy",
		"is_deposit_copy",
		"current_order",
		"kind",
		"progress_status",
		"target",
		"receipt_status",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active",
		"is_synced",
		"is_read_only",
		"source"
	};
	
	/**
	 * Builds an Order carrying only an id taken from the first column of the current cursor row.
	 * getEmpty calls it with the selectID projection, so column 0 is id.
	 */
	public static Order createEmpty(Cursor cursor){
		Order bean = new Order();
		// The branch follows SQLite's storage type for that cell and picks the setId overload
		// taking an int, float, String or byte array. A NULL cell matches no case and leaves the
		// id as a new Order has it. Since inserts store the UUID as quoted text, the STRING branch
		// is the one taken for rows written through persist.
		switch(cursor.getType(0)){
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
	
	// Column indexes follow the order of the select array.
	public static Order createBean(Cursor cursor, Order bean, boolean fetchFunctional){
		// Passing an existing bean refreshes it in place: every one of the 82 fields is
		// overwritten, including fields whose column is now NULL. refresh and refreshFull rely on
		// this and hand back the same instance they were given.
		if(bean == null){
			bean = new Order();
		}
		
		// getString returns null for SQL NULL, so the check comes before valueOf. An unknown name
		// throws IllegalArgumentException out of createBean, which ends the caller's loop.
		bean.setPredictionType(cursor.getString(0) != null ? PredictionType.valueOf(cursor.getString(0)) : null);
		bean.setStatus(cursor.getString(1) != null ? Status.valueOf(cursor.getString(1)) : null);
		bean.setPushType(cursor.getString(2) != null ? PushType.valueOf(cursor.getString(2)) : null);
		// isNull guards numeric columns because getInt and getDouble return 0 for SQL NULL; the
		// guard keeps a missing number null rather than turning it into 0.
		bean.setOrderNo(!cursor.isNull(3) ? cursor.getInt(3) : null);
		bean.setSecondaryOrderNo(!cursor.isNull(4) ? cursor.getInt(4) : null);
		// Plain text columns need no guard, because getString already returns null for SQL NULL.
		bean.setTerminalShortId(cursor.getString(5));
		bean.setTaxItem(!cursor.isNull(6) ? cursor.getDouble(6) : null);
		bean.setTaxTotal(!cursor.isNull(7) ? cursor.getDouble(7) : null);
		bean.setGrossPrice(!cursor.isNull(8) ? cursor.getDouble(8) : null);
		bean.setGrossPriceTotal(!cursor.isNull(9) ? cursor.getDouble(9) : null);
		bean.setNetPrice(!cursor.isNull(10) ? cursor.getDouble(10) : null);
		bean.setNetPriceTotal(!cursor.isNull(11) ? cursor.getDouble(11) : null);
		bean.setDiscountGlobal(!cursor.isNull(12) ? cursor.getDouble(12) : null);
		bean.setDiscountItem(!cursor.isNull(13) ? cursor.getDouble(13) : null);
		bean.setDiscountTotal(!cursor.isNull(14) ? cursor.getDouble(14) : null);
		bean.setDiscountIncreaseTotal(!cursor.isNull(15) ? cursor.getDouble(15) : null);
		bean.setDiscountDecreaseTotal(!cursor.isNull(16) ? cursor.getDouble(16) : null);
		bean.setNonLoyaltyCardFraction(!cursor.isNull(17) ? cursor.getDouble(17) : null);
		bean.setPrinterReceiptFraction(!cursor.isNull(18) ? cursor.getDouble(18) : null);
		bean.setOrderItemsCount(!cursor.isNull(19) ? cursor.getInt(19) : null);
		bean.setTableNo(!cursor.isNull(20) ? cursor.getInt(20) : null);
		bean.setPagerNo(!cursor.isNull(21) ? cursor.getInt(21) : null);
		bean.setPagerDetails(cursor.getString(22));
		// With fetchFunctional true the Table is loaded by TableTableWelroRia.getTable, costing a
		// query; with false it is a stub holding only the UUID. A table_id that is not valid UUID
		// text throws in both modes.
		bean.setTable(cursor.getString(23) != null ? (fetchFunctional ? TableTableWelroRia.getTable(UUID.fromString(cursor.getString(23))) : new Table(UUID.fromString(cursor.getString(23)))) : null);
		bean.setTableName(cursor.getString(24));
		bean.setCurrency(cursor.getString(25));
		bean.setGuestsNumber(!cursor.isNull(26) ? cursor.getInt(26) : null);
		bean.setDuration(!cursor.isNull(27) ? cursor.getLong(27) : null);
		bean.setDurationKitchen(!cursor.isNull(28) ? cursor.getLong(28) : null);
		bean.setPredictedDuration(!cursor.isNull(29) ? cursor.getLong(29) : null);
		bean.setDriver(cursor.getString(30) != null ? (fetchFunctional ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(30))) : new User(UUID.fromString(cursor.getString(30)))) : null);
		// Date columns hold epoch milliseconds, so a stored 1500 becomes new Date(1500). A stored
		// 0 is not NULL and becomes the epoch itself.
		bean.setCompletedAt(!cursor.isNull(31) ? new Date(cursor.getLong(31)) : null);
		bean.setPredictedAt(!cursor.isNull(32) ? new Date(cursor.getLong(32)) : null);
		bean.setKitchenStartedAt(!cursor.isNull(33) ? new Date(cursor.getLong(33)) : null);
		bean.setKitchenLastStoppedAt(!cursor.isNull(34) ? new Date(cursor.getLong(34)) : null);
		bean.setKitchenNotifiedAt(!cursor.isNull(35) ? new Date(cursor.getLong(35)) : null);
		bean.setRequestedAt(!cursor.isNull(36) ? new Date(cursor.getLong(36)) : null);
		bean.setProgressStatusUpdatedAt(!cursor.isNull(37) ? new Date(cursor.getLong(37)) : null);
		bean.setRejectReason(cursor.getString(38));
		bean.setLastSnapshotHash(cursor.getString(39));
		bean.setBarcode(cursor.getString(40));
		bean.setCode(cursor.getString(41));
		bean.setMaxPrice(!cursor.isNull(42) ? cursor.getDouble(42) : null);
		// Boolean columns are true only for values above zero: 1 gives true, 0 gives false, and a
		// negative integer also gives false. SQL NULL stays null.
		bean.setDeposit(!cursor.isNull(43) ? cursor.getInt(43) > 0 : null);
		bean.setAddedDeposit(!cursor.isNull(44) ? cursor.getInt(44) > 0 : null);
		bean.setDepositToSettle(cursor.getString(45));
		bean.setDriverTookAt(!cursor.isNull(46) ? new Date(cursor.getLong(46)) : null);
		bean.setDriverDeliveredAt(!cursor.isNull(47) ? new Date(cursor.getLong(47)) : null);
		// Together with the driver at index 30, six columns resolve through UserTableWelroRia in
		// full mode, so a row with all six set costs six user lookups even when several point to
		// the same user.
		bean.setDeletedByUser(cursor.getString(48) != null ? (fetchFunctional ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(48))) : new User(UUID.fromString(cursor.getString(48)))) : null);
		bean.setUser(cursor.getString(49) != null ? (fetchFunctional ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(49))) : new User(UUID.fromString(cursor.getString(49)))) : null);
		bean.setCashier(cursor.getString(50) != null ? (fetchFunctional ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(50))) : new User(UUID.fromString(cursor.getString(50)))) : null);
		bean.setCreatorUser(cursor.getString(51) != null ? (fetchFunctional ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(51))) : new User(UUID.fromString(cursor.getString(51)))) : null);
		bean.setRoom(cursor.getString(52) != null ? (fetchFunctional ? RoomTableWelroRia.getRoom(UUID.fromString(cursor.getString(52))) : new Room(UUID.fromString(cursor.getString(52)))) : null);
		bean.setRequestedPaymentMethod(cursor.getString(53) != null ? (fetchFunctional ? PaymentMethodTableWelroRia.getPaymentMethod(UUID.fromString(cursor.getString(53))) : new PaymentMethod(UUID.fromString(cursor.getString(53)))) : null);
		bean.setChangedPaymentTypeByUser(cursor.getString(54) != null ? (fetchFunctional ? UserTableWelroRia.getUser(UUID.fromString(cursor.getString(54))) : new User(UUID.fromString(cursor.getString(54)))) : null);
		bean.setChangedPaymentTypeAt(!cursor.isNull(55) ? new Date(cursor.getLong(55)) : null);
		bean.setReservation(cursor.getString(56) != null ? (fetchFunctional ? ReservationTableWelroRia.getReservation(UUID.fromString(cursor.getString(56))) : new Reservation(UUID.fromString(cursor.getString(56)))) : null);
		bean.setRoomCode(cursor.getString(57));
		bean.setRoomName(cursor.getString(58));
		bean.setDelivery(cursor.getString(59) != null ? (fetchFunctional ? DeliveryTableWelroRia.getDelivery(UUID.fromString(cursor.getString(59))) : new Delivery(UUID.fromString(cursor.getString(59)))) : null);
		bean.setCollective(!cursor.isNull(60) ? cursor.getInt(60) > 0 : null);
		bean.setPaidAt(!cursor.isNull(61) ? new Date(cursor.getLong(61)) : null);
		bean.setHistory(!cursor.isNull(62) ? cursor.getInt(62) > 0 : null);
		bean.setTargetReminded(!cursor.isNull(63) ? cursor.getInt(63) > 0 : null);
		bean.setCardReminded(!cursor.isNull(64) ? cursor.getInt(64) > 0 : null);
		bean.setInvoiceCopy(!cursor.isNull(65) ? cursor.getInt(65) > 0 : null);
		bean.setDepositCopy(!cursor.isNull(66) ? cursor.getInt(66) > 0 : null);
		bean.setCurrentOrder(!cursor.isNull(67) ? cursor.getInt(67) > 0 : null);
		bean.setOrderKind(cursor.getString(68) != null ? Order.OrderKind.valueOf(cursor.getString(68)) : null);
		bean.setProgressStatus(cursor.getString(69) != null ? ProgressStatus.valueOf(cursor.getString(69)) : null);
		bean.setTarget(cursor.getString(70) != null ? Target.valueOf(cursor.getString(70)) : null);
		bean.setReceiptStatusFromWeb(cursor.getString(71) != null ? ReceiptStatus.valueOf(cursor.getString(71)) : null);
		// id at index 72 is stored as UUID text and parsed back; text that is not a valid UUID
		// throws IllegalArgumentException.
		bean.setId(cursor.getString(72) != null ? UUID.fromString(cursor.getString(72)) : null);
		// _id at index 73 is read as a long; the internal numeric id travels only between this
		// table and the bean and is never written to JSON.
		bean.setInternalID(!cursor.isNull(73) ? cursor.getLong(73) : null);
		bean.setCreatedAt(!cursor.isNull(74) ? new Date(cursor.getLong(74)) : null);
		bean.setUpdatedAt(!cursor.isNull(75) ? new Date(cursor.getLong(75)) : null);
		bean.setLastSyncAt(!cursor.isNull(76) ? new Date(cursor.getLong(76)) : null);
		bean.setSyncOrder(!cursor.isNull(77) ? cursor.getLong(77) : null);
		bean.setActive(!cursor.isNull(78) ? cursor.getInt(78) > 0 : null);
		bean.setSynced(!cursor.isNull(79) ? cursor.getInt(79) > 0 : null);
		bean.setReadOnly(!cursor.isNull(80) ? cursor.getInt(80) > 0 : null);
		// Index 81 is the last entry of select; the projection has exactly 82 columns, so a higher
		// index would fail.
		bean.setSource(cursor.getString(81) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(81)) : null);
		return bean;
	}
	
	/**
	 * Re-reads the bean's row by UUID and writes it back into the same instance through
	 * createBean, with related beans as id stubs. Returns that instance when the row exists, and
	 * null when it does not, when bean is null, or when any step throws. A bean whose id is null
	 * throws NullPointerException inside the try, which is logged and yields null.
	 */
	public static Order refresh(Order bean){
		Order answer = null;
		
		Cursor cursor = null;
		if(bean != null){
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("orders");
				// UUID.toString gives only hex digits and dashes, so the spliced text cannot
				// contain the double quote that wraps it.
				queryBuilder.appendWhere("id = "+"\"" + bean.getId().toString()+"\"");
				// This query overload takes no limit; an id match is expected to find at most one
				// row, and only the first is used.
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, null);
				if(cursor.moveToFirst()){
					// If createBean throws partway through, the passed bean keeps the fields it
					// has already overwritten, while answer stays null.
					answer = createBean(cursor, bean, false);
				}
			}
			catch(Exception e) {
				Log.e("TableWelroRia", e.toString());
			}finally {
			  if(cursor != null)
			   cursor.close();
			}
		}
		
		return answer;
	}

	/**
	 * Reads the row back into the bean the same way refresh does, but related beans are loaded
	 * in full.
	 */
	public static Order refreshFull(Order bean){
		Order answer = null;
		
		Cursor cursor = null;
		if(bean != null){
			try {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("orders");
				queryBuilder.appendWhere("id = "+"\"" + bean.getId().toString()+"\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, null);
				if(cursor.moveToFirst()){
					// true makes every non-null related id resolve through its table class,
					// replacing any related beans the caller had attached with freshly loaded
					// ones.
					answer = createBean(cursor, bean, true);
				}
			}
			catch(Exception e) {
				Log.e("TableWelroRia", e.toString());
			}finally {
			  if(cursor != null)
			   cursor.close();
			}
		}
		
		return answer;
	}

	/**
	 * Fetches only the id column of matching rows and wraps each in an Order via createEmpty, so
	 * no other column is converted. The cast to T is unchecked: the list holds Order objects
	 * whatever T the caller names, so a T that Order cannot be assigned to fails later with
	 * ClassCastException where an element is read.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends WelroRiaInterface> List<T> getEmpty(String where, String orderBy, int limit, int offset){
		List<T> beans = new ArrayList<T>();
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                // selectID puts id at index 0, which is the position createEmpty reads.
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.selectID, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                	beans.add((T) createEmpty(cursor));
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Runs one UPDATE over every row matching where, with the SET part produced by
	 * builder.build(). A null where skips the call entirely, so this overload never updates
	 * without a condition; a caller wanting every row must pass one such as 1=1. execSQL runs at
	 * once, and errors from SQLite propagate to the caller.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException{
		if(where != null){	
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder queryBuilder = new StringBuilder();
			// The statement is plain string concatenation, so builder.build() must already yield
			// escaped assignments and where must be valid SQL. If build() returns active = 0 and
			// where is table_no = 4, this runs UPDATE orders SET active = 0 WHERE table_no = 4;
			queryBuilder.append("UPDATE ").append("orders").append(" SET ").append(builder.build()).append(" WHERE ").append(where).append(";");
			db.execSQL(queryBuilder.toString());
			// Logs the elapsed wall-clock milliseconds at info level, measured from before the
			// statement was built.
			Log.i("TableWelroRia", "Update bean: " + String.valueOf(System.currentTimeMillis()-startTime));
		}
	}

	/**
	 * Updates the single row whose id equals the bean's UUID. A null bean does nothing, and the
	 * number of changed rows is not checked, so an update for a bean with no stored row changes
	 * nothing and reports nothing.
	 */
	public static void update(WelroRiaUpdateBuilder builder, Order bean) throws SQLException{
		if(bean != null){	
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			StringBuilder queryBuilder = new StringBuilder();
			// The id is wrapped in single quotes, the same form in which sqlEscapeString stored it
			// on insert, so the comparison matches the stored text.
			queryBuilder.append("UPDATE ").append("orders").append(" SET ").append(builder.build()).append(" WHERE ").append("id").append("=").append("'").append(bean.getId()).append("'").append(";");
			db.execSQL(queryBuilder.toString());
			Log.i("TableWelroRia", "Update bean: " + String.valueOf(System.currentTimeMillis()-startTime));
		}
	}

	/**
	 * Writes a list of beans with INSERT OR REPLACE, so a row that clashes with an existing one on
	 * a unique or primary key is replaced rather than rejected. Every column is written, so a
	 * replace overwrites the whole row, not just the fields that changed. No transaction is opened
	 * here; if one statement fails, the earlier ones stay applied unless the caller opened a
	 * transaction.
	 */
	public static void persist(List<Order> beans) throws SQLException{
		// An empty list returns at once, before getInsertOrder is called; a null list throws
		// NullPointerException on isEmpty.
		if(!beans.isEmpty()){
			long startTime = System.currentTimeMillis();

			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertOrder(beans);
			ArrayList<String> queries = new ArrayList<String>();
			// The do-while builds at least one statement and repeats while builder.isNext() is
			// true. Each pass appends getNumberOfValues(20) after the column list. All statements
			// are built before any of them runs.
			do{
				StringBuilder queryBuilder = new StringBuilder();
				queryBuilder.append("INSERT OR REPLACE INTO ").append("orders").append(" ").append(builder.getColumns()).append(" VALUES ").append(builder.getNumberOfValues(20)).append(";");
				queries.add(queryBuilder.toString());
			}while(builder.isNext());

			// Each statement runs separately through execSQL in the order it was built; a failure
			// throws out of the loop and leaves the later statements unexecuted.
			for(String query : queries)
				db.execSQL(query);

			Log.i("TableWelroRia", "Persist bean: " + String.valueOf(System.currentTimeMillis()-startTime));
		}
	}

	/**
	 * Single-bean persist: one INSERT OR REPLACE built from getInsertOrder(bean), replacing any
	 * clashing row in full. A null bean does nothing.
	 */
	public static void persist(Order bean) throws SQLException{
		if(bean != null){	
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertOrder(bean);
			StringBuilder queryBuilder = new StringBuilder();
			// 1 matches the single bean this builder holds.
			queryBuilder.append("INSERT OR REPLACE INTO ").append("orders").append(" ").append(builder.getColumns()).append(" VALUES ").append(builder.getNumberOfValues(1)).append(";");
			db.execSQL(queryBuilder.toString());
			Log.i("TableWelroRia", "Persist bean: " + String.valueOf(System.currentTimeMillis()-startTime));
		}
	}

	/**
	 * Counts matching rows with count(id), which skips rows whose id is NULL: three matching rows,
	 * one with a NULL id, give 2. Returns 0 both when nothing matches and when the query fails,
	 * since errors are only logged.
	 */
	public static long countOf(String where){
		// The trailing space in the column text does not change the result.
		String[] columns = new String[]{"count(id) "};
		long numberOfBeans = 0;
		
		Cursor cursor = null;
	    try {
	            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	            queryBuilder.setTables("orders");
	            queryBuilder.appendWhere(where);
	
	            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
	            // An aggregate without GROUP BY yields exactly one row, so the loop body runs once
	            // and numberOfBeans ends as the count.
	            while(cursor.moveToNext()){
	            	numberOfBeans = cursor.getLong(0);
	            }
	    }
	    catch(Exception e) {
	            Log.e("TableWelroRia", e.toString());
	    }
	    finally {
	      if(cursor != null)
	       cursor.close();
	    }
	    
	    return numberOfBeans;
	}

	/**
	 * Names the 67 values that getPushableRow emits, in the same order; the two lists are read
	 * together by position, so they must change together. getJSONObject uses these same names as
	 * its keys.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("prediction_type");
		array.put("status");
		array.put("order_no");
		array.put("secondary_order_no");
		array.put("terminal_short_id");
		array.put("tax_item");
		array.put("tax_total");
		array.put("gross_price");
		array.put("gross_price_total");
		array.put("net_price");
		array.put("net_price_total");
		array.put("discount_global");
		array.put("discount_item");
		array.put("discount_total");
		array.put("discount_increase_total");
		array.put("discount_decrease_total");
		array.put("non_loyalty_card_fraction");
		array.put("printed_receipt_fraction");
		array.put("active_order_items_count");
		array.put("table_no");
		array.put("pager_no");
		array.put("pager_details");
		array.put("table_id");
		array.put("table_name");
		array.put("currency");
		array.put("guests_count");
		array.put("duration");
		array.put("kitchen_duration");
		array.put("predicted_duration");
		array.put("driver_id");
		array.put("completed_at");
		array.put("predicted_at");
		array.put("kitchen_started_at");
		array.put("kitchen_last_stopped_at");
		array.put("kitchen_notified_at");
		array.put("requested_at");
		array.put("progress_status_updated_at");
		array.put("reject_reason");
		array.put("last_snapshot_hash");
		array.put("barcode");
		array.put("code");
		array.put("max_price");
		array.put("deposit");
		array.put("driver_took_at");
		array.put("driver_delivered_at");
		array.put("deleted_by_user_id");
		array.put("user_id");
		array.put("cashier_id");
		array.put("creator_user_id");
		array.put("room_id");
		array.put("requested_payment_method_id");
		array.put("changed_payment_type_by_user_id");
		array.put("changed_payment_type_at");
		array.put("order_reservation_id");
		array.put("room_code");
		array.put("room_name");
		array.put("delivery_id");
		array.put("collective");
		array.put("paid_at");
		array.put("current_order");
		array.put("kind");
		array.put("progress_status");
		array.put("target");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		array.put("source");
		return array;
	}

	/**
	 * Unpaged variant of get: same filter, ordering and stub-only related beans, with no LIMIT at
	 * all.
	 */
	public static List<Order> get(String where, String orderBy){
		List<Order> beans = new ArrayList<Order>();
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                // The final null is the limit, so every matching row is loaded into memory at
                // once.
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, orderBy, null);
                while (cursor.moveToNext()){
                        beans.add(createBean(cursor, null, false));
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Unpaged getFull: every matching row, with related beans loaded through their table classes.
	 */
	public static List<Order> getFull(String where, String orderBy){
		List<Order> beans = new ArrayList<Order>();
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, orderBy, null);
                while (cursor.moveToNext()){
                        beans.add(createBean(cursor, null, true));
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Looks up one order by its UUID and builds a new bean with related beans as stubs. Returns
	 * null when no row matches or the read fails; a null id throws NullPointerException inside the
	 * try and also yields null.
	 */
	public static Order getOrder(UUID id){
		Order answer = null;
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                // Same id match as refresh: the UUID text, in double quotes, appended to the WHERE
                // clause.
                queryBuilder.appendWhere("id = " + "\"" + id.toString()+"\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, null);
                if(cursor.moveToFirst()){
                        // Only the first row is used; if several rows shared a UUID, the rest
                        // would be ignored.
                        answer = createBean(cursor, null, false);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }finally {
          if(cursor != null)
           cursor.close();
        }
        
        return answer;
	}

	/**
	 * Same single-row lookup as getOrder, but with every related bean loaded in full.
	 */
	public static Order getFull(UUID id){
		Order answer = null;
		
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere("id = " + "\"" + id.toString()+"\"");
                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), OrderTableWelroRia.select, null, null, null, null, null);
                if(cursor.moveToFirst()){
                        answer = createBean(cursor, null, true);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }finally {
          if(cursor != null)
           cursor.close();
        }
        
        return answer;
	}

	/**
	 * Returns the first match of the unpaged get, or null when none match or the query failed. The
	 * query has no LIMIT, so every matching row is converted before only the first is kept; the
	 * paged overload avoids that when given limit 1.
	 */
	public static Order getFirst(String where, String orderBy){
		Order answer = null;
		List<Order> beans = get(where, orderBy);
		
		if(beans.size() > 0){
			answer = beans.get(0);
		}
		
		return answer;
	}

	/**
	 * Full-load counterpart of getFirst; every matching row pays for its related-bean lookups even
	 * though only the first is returned.
	 */
	public static Order getFirstFull(String where, String orderBy){
		Order answer = null;
		List<Order> beans = getFull(where, orderBy);
		
		if(beans.size() > 0){
			answer = beans.get(0);
		}
		
		return answer;
	}

	/**
	 * First element of a paged get: with limit 1 and offset n this returns row n+1 of the ordered
	 * result, so offset 2 gives the third. A limit of 0 turns paging off, and the offset with it.
	 */
	public static Order getFirst(String where, String orderBy, int limit, int offset){
		Order answer = null;
		List<Order> beans = get(where, orderBy, limit, offset);
		
		if(beans.size() > 0){
			answer = beans.get(0);
		}
		
		return answer;
	}

	/**
	 * Paged full-load version; with limit 1 only one row, and only its related lookups, are
	 * fetched.
	 */
	public static Order getFirstFull(String where, String orderBy, int limit, int offset){
		Order answer = null;
		List<Order> beans = getFull(where, orderBy, limit, offset);
		
		if(beans.size() > 0){
			answer = beans.get(0);
		}
		
		return answer;
	}

	/**
	 * Projection read: selects only the 18 columns in s and fills the matching Order fields,
	 * leaving the rest as a new Order has them. Related beans are always id stubs. Such a partial
	 * bean should not go to persist, whose INSERT OR REPLACE writes all 82 columns and would
	 * replace the stored row with one holding only these values; update(builder, bean) touches
	 * only the SET columns.
	 */
	public static List<Order> getOrderForUserActivity(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		// The loop reads these by position: id at 0, room_id at 1, and so on to table_name at 17;
		// the indices follow s, not select.
		String[] s = new String[]{"id", "room_id", "user_id", "kitchen_notified_at", "created_at", "updated_at", "predicted_at", "cashier_id", "creator_user_id", "target", "progress_status", "gross_price_total", "terminal_short_id", "order_no", "table_id", "secondary_order_no", "table_no", "table_name"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    // The same null guards as createBean apply: text is checked through
					    // getString, numbers and dates through isNull, so a NULL stays null
					    // instead of becoming 0 or the epoch.
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setRoom(cursor.getString(1) != null ? new Room(UUID.fromString(cursor.getString(1))) : null);
					    bean.setUser(cursor.getString(2) != null ? new User(UUID.fromString(cursor.getString(2))) : null);
					    bean.setKitchenNotifiedAt(!cursor.isNull(3) ? new Date(cursor.getLong(3)) : null);
					    bean.setCreatedAt(!cursor.isNull(4) ? new Date(cursor.getLong(4)) : null);
					    bean.setUpdatedAt(!cursor.isNull(5) ? new Date(cursor.getLong(5)) : null);
					    bean.setPredictedAt(!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null);
					    bean.setCashier(cursor.getString(7) != null ? new User(UUID.fromString(cursor.getString(7))) : null);
					    bean.setCreatorUser(cursor.getString(8) != null ? new User(UUID.fromString(cursor.getString(8))) : null);
					    bean.setTarget(cursor.getString(9) != null ? Target.valueOf(cursor.getString(9)) : null);
					    bean.setProgressStatus(cursor.getString(10) != null ? ProgressStatus.valueOf(cursor.getString(10)) : null);
					    bean.setGrossPriceTotal(!cursor.isNull(11) ? cursor.getDouble(11) : null);
					    bean.setTerminalShortId(cursor.getString(12));
					    bean.setOrderNo(!cursor.isNull(13) ? cursor.getInt(13) : null);
					    bean.setTable(cursor.getString(14) != null ? new Table(UUID.fromString(cursor.getString(14))) : null);
					    bean.setSecondaryOrderNo(!cursor.isNull(15) ? cursor.getInt(15) : null);
					    bean.setTableNo(!cursor.isNull(16) ? cursor.getInt(16) : null);
					    bean.setTableName(cursor.getString(17));
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Loads the 10 columns in s, covering status, kitchen timing, prediction and push type, into
	 * otherwise empty beans, with indices following s. Paging, error logging and the partial list
	 * on failure work as in get.
	 */
	public static List<Order> getOrderForOpenOrdersClose(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "status", "progress_status", "predicted_at", "prediction_type", "kitchen_started_at", "kitchen_last_stopped_at", "kitchen_duration", "kitchen_notified_at", "push_type"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setStatus(cursor.getString(1) != null ? Status.valueOf(cursor.getString(1)) : null);
					    bean.setProgressStatus(cursor.getString(2) != null ? ProgressStatus.valueOf(cursor.getString(2)) : null);
					    bean.setPredictedAt(!cursor.isNull(3) ? new Date(cursor.getLong(3)) : null);
					    bean.setPredictionType(cursor.getString(4) != null ? PredictionType.valueOf(cursor.getString(4)) : null);
					    bean.setKitchenStartedAt(!cursor.isNull(5) ? new Date(cursor.getLong(5)) : null);
					    bean.setKitchenLastStoppedAt(!cursor.isNull(6) ? new Date(cursor.getLong(6)) : null);
					    bean.setDurationKitchen(!cursor.isNull(7) ? cursor.getLong(7) : null);
					    bean.setKitchenNotifiedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
					    bean.setPushType(cursor.getString(9) != null ? PushType.valueOf(cursor.getString(9)) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * The widest projection, 30 columns, avoiding the full 82. Room, users, table and driver stay
	 * id stubs, while order numbers, totals, kitchen timing, paid_at, source, room labels,
	 * collective, pager number and delivery time are filled. Indices follow s exactly.
	 */
	public static List<Order> getOrderForOpenOrders(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "status", "progress_status", "room_id", "user_id", "cashier_id", "creator_user_id", "target", "gross_price_total", "terminal_short_id", "order_no", "created_at", "predicted_at", "prediction_type", "kitchen_started_at", "kitchen_last_stopped_at", "kitchen_duration", "kitchen_notified_at", "table_id", "table_no", "table_name", "paid_at", "secondary_order_no", "source", "room_code", "room_name", "collective", "pager_no", "driver_id", "driver_delivered_at"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setStatus(cursor.getString(1) != null ? Status.valueOf(cursor.getString(1)) : null);
					    bean.setProgressStatus(cursor.getString(2) != null ? ProgressStatus.valueOf(cursor.getString(2)) : null);
					    bean.setRoom(cursor.getString(3) != null ? new Room(UUID.fromString(cursor.getString(3))) : null);
					    bean.setUser(cursor.getString(4) != null ? new User(UUID.fromString(cursor.getString(4))) : null);
					    bean.setCashier(cursor.getString(5) != null ? new User(UUID.fromString(cursor.getString(5))) : null);
					    bean.setCreatorUser(cursor.getString(6) != null ? new User(UUID.fromString(cursor.getString(6))) : null);
					    bean.setTarget(cursor.getString(7) != null ? Target.valueOf(cursor.getString(7)) : null);
					    bean.setGrossPriceTotal(!cursor.isNull(8) ? cursor.getDouble(8) : null);
					    bean.setTerminalShortId(cursor.getString(9));
					    bean.setOrderNo(!cursor.isNull(10) ? cursor.getInt(10) : null);
					    bean.setCreatedAt(!cursor.isNull(11) ? new Date(cursor.getLong(11)) : null);
					    bean.setPredictedAt(!cursor.isNull(12) ? new Date(cursor.getLong(12)) : null);
					    bean.setPredictionType(cursor.getString(13) != null ? PredictionType.valueOf(cursor.getString(13)) : null);
					    bean.setKitchenStartedAt(!cursor.isNull(14) ? new Date(cursor.getLong(14)) : null);
					    bean.setKitchenLastStoppedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null);
					    bean.setDurationKitchen(!cursor.isNull(16) ? cursor.getLong(16) : null);
					    bean.setKitchenNotifiedAt(!cursor.isNull(17) ? new Date(cursor.getLong(17)) : null);
					    bean.setTable(cursor.getString(18) != null ? new Table(UUID.fromString(cursor.getString(18))) : null);
					    bean.setTableNo(!cursor.isNull(19) ? cursor.getInt(19) : null);
					    bean.setTableName(cursor.getString(20));
					    bean.setPaidAt(!cursor.isNull(21) ? new Date(cursor.getLong(21)) : null);
					    bean.setSecondaryOrderNo(!cursor.isNull(22) ? cursor.getInt(22) : null);
					    bean.setSource(cursor.getString(23) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(23)) : null);
					    bean.setRoomCode(cursor.getString(24));
					    bean.setRoomName(cursor.getString(25));
					    // collective becomes true only for a stored value above zero, as in
					    // createBean.
					    bean.setCollective(!cursor.isNull(26) ? cursor.getInt(26) > 0 : null);
					    bean.setPagerNo(!cursor.isNull(27) ? cursor.getInt(27) : null);
					    bean.setDriver(cursor.getString(28) != null ? new User(UUID.fromString(cursor.getString(28))) : null);
					    bean.setDriverDeliveredAt(!cursor.isNull(29) ? new Date(cursor.getLong(29)) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Returns one Order per matching row carrying only its UUID. Unlike getEmpty, the id is always
	 * parsed as a UUID, so a non-UUID value throws and ends the read with the rows gathered so
	 * far.
	 */
	public static List<Order> getOrderIds(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Four columns: id, order number, creation time and gross total; every other field of each
	 * bean keeps its initial value.
	 */
	public static List<Order> getOrderQuickAction(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "order_no", "created_at", "gross_price_total"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setOrderNo(!cursor.isNull(1) ? cursor.getInt(1) : null);
					    bean.setCreatedAt(!cursor.isNull(2) ? new Date(cursor.getLong(2)) : null);
					    bean.setGrossPriceTotal(!cursor.isNull(3) ? cursor.getDouble(3) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Reads each order's id and driver id, the driver as an id-only User; a NULL driver_id gives a
	 * null driver.
	 */
	public static List<Order> getOrderDriverIds(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "driver_id"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setDriver(cursor.getString(1) != null ? new User(UUID.fromString(cursor.getString(1))) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Reads id, terminal short id, order number and gross total. Which orders are returned depends
	 * only on where; this method adds no condition on order_reservation_id itself.
	 */
	public static List<Order> getOrdersForReservation(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "terminal_short_id", "order_no", "gross_price_total"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setTerminalShortId(cursor.getString(1));
					    bean.setOrderNo(!cursor.isNull(2) ? cursor.getInt(2) : null);
					    bean.setGrossPriceTotal(!cursor.isNull(3) ? cursor.getDouble(3) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Reads the local sync bookkeeping: id, the is_synced and is_read_only flags as booleans that
	 * are true above zero, and sync_order_column as a long.
	 */
	public static List<Order> getOrderPushStatus(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "is_synced", "is_read_only", "sync_order_column"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setSynced(!cursor.isNull(1) ? cursor.getInt(1) > 0 : null);
					    bean.setReadOnly(!cursor.isNull(2) ? cursor.getInt(2) > 0 : null);
					    bean.setSyncOrder(!cursor.isNull(3) ? cursor.getLong(3) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Reads just id and sync_order_column for each matching row; which rows come back is decided
	 * wholly by the caller's where.
	 */
	public static List<Order> getBeansToFix(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "sync_order_column"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setSyncOrder(!cursor.isNull(1) ? cursor.getLong(1) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Reads 17 columns of status, sync flags, reminder flags and kitchen timing into partial
	 * beans. As with the other projections, changing a few of these columns goes through
	 * update(builder, bean) rather than persist, which would write the unread columns as a new
	 * Order holds them.
	 */
	public static List<Order> getOldBean(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "updated_at", "status", "progress_status", "sync_order_column", "target", "active", "is_synced", "push_type", "is_table_remind", "is_card_remind", "is_read_only", "progress_status_updated_at", "kitchen_notified_at", "kitchen_started_at", "kitchen_last_stopped_at", "kitchen_duration"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
					    bean.setStatus(cursor.getString(2) != null ? Status.valueOf(cursor.getString(2)) : null);
					    bean.setProgressStatus(cursor.getString(3) != null ? ProgressStatus.valueOf(cursor.getString(3)) : null);
					    bean.setSyncOrder(!cursor.isNull(4) ? cursor.getLong(4) : null);
					    bean.setTarget(cursor.getString(5) != null ? Target.valueOf(cursor.getString(5)) : null);
					    bean.setActive(!cursor.isNull(6) ? cursor.getInt(6) > 0 : null);
					    bean.setSynced(!cursor.isNull(7) ? cursor.getInt(7) > 0 : null);
					    bean.setPushType(cursor.getString(8) != null ? PushType.valueOf(cursor.getString(8)) : null);
					    bean.setTargetReminded(!cursor.isNull(9) ? cursor.getInt(9) > 0 : null);
					    bean.setCardReminded(!cursor.isNull(10) ? cursor.getInt(10) > 0 : null);
					    bean.setReadOnly(!cursor.isNull(11) ? cursor.getInt(11) > 0 : null);
					    bean.setProgressStatusUpdatedAt(!cursor.isNull(12) ? new Date(cursor.getLong(12)) : null);
					    bean.setKitchenNotifiedAt(!cursor.isNull(13) ? new Date(cursor.getLong(13)) : null);
					    bean.setKitchenStartedAt(!cursor.isNull(14) ? new Date(cursor.getLong(14)) : null);
					    bean.setKitchenLastStoppedAt(!cursor.isNull(15) ? new Date(cursor.getLong(15)) : null);
					    bean.setDurationKitchen(!cursor.isNull(16) ? cursor.getLong(16) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Reads id and the collective flag; collective is true only for a stored value above zero and
	 * stays null for SQL NULL.
	 */
	public static List<Order> getOrderCollective(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "collective"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setCollective(!cursor.isNull(1) ? cursor.getInt(1) > 0 : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * A 25-column projection covering kitchen timing, prediction, table and room labels, pager
	 * number, push type, status, request time and the current-order flag. Positions in the loop
	 * match s one to one; currency at 12 and room_id at 13 sit between prediction_type and
	 * secondary_order_no.
	 */
	public static List<Order> getOrderForKitchen(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "created_at", "progress_status", "user_id", "target", "terminal_short_id", "order_no", "kitchen_started_at", "predicted_at", "kitchen_notified_at", "table_no", "prediction_type", "currency", "room_id", "secondary_order_no", "table_name", "room_name", "room_code", "kitchen_duration", "push_type", "status", "current_order", "pager_no", "requested_at", "updated_at"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setCreatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
					    bean.setProgressStatus(cursor.getString(2) != null ? ProgressStatus.valueOf(cursor.getString(2)) : null);
					    bean.setUser(cursor.getString(3) != null ? new User(UUID.fromString(cursor.getString(3))) : null);
					    bean.setTarget(cursor.getString(4) != null ? Target.valueOf(cursor.getString(4)) : null);
					    bean.setTerminalShortId(cursor.getString(5));
					    bean.setOrderNo(!cursor.isNull(6) ? cursor.getInt(6) : null);
					    bean.setKitchenStartedAt(!cursor.isNull(7) ? new Date(cursor.getLong(7)) : null);
					    bean.setPredictedAt(!cursor.isNull(8) ? new Date(cursor.getLong(8)) : null);
					    bean.setKitchenNotifiedAt(!cursor.isNull(9) ? new Date(cursor.getLong(9)) : null);
					    bean.setTableNo(!cursor.isNull(10) ? cursor.getInt(10) : null);
					    bean.setPredictionType(cursor.getString(11) != null ? PredictionType.valueOf(cursor.getString(11)) : null);
					    bean.setCurrency(cursor.getString(12));
					    bean.setRoom(cursor.getString(13) != null ? new Room(UUID.fromString(cursor.getString(13))) : null);
					    bean.setSecondaryOrderNo(!cursor.isNull(14) ? cursor.getInt(14) : null);
					    bean.setTableName(cursor.getString(15));
					    bean.setRoomName(cursor.getString(16));
					    bean.setRoomCode(cursor.getString(17));
					    bean.setDurationKitchen(!cursor.isNull(18) ? cursor.getLong(18) : null);
					    bean.setPushType(cursor.getString(19) != null ? PushType.valueOf(cursor.getString(19)) : null);
					    bean.setStatus(cursor.getString(20) != null ? Status.valueOf(cursor.getString(20)) : null);
					    bean.setCurrentOrder(!cursor.isNull(21) ? cursor.getInt(21) > 0 : null);
					    bean.setPagerNo(!cursor.isNull(22) ? cursor.getInt(22) : null);
					    bean.setRequestedAt(!cursor.isNull(23) ? new Date(cursor.getLong(23)) : null);
					    bean.setUpdatedAt(!cursor.isNull(24) ? new Date(cursor.getLong(24)) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Three columns, with progress_status first instead of id, so the loop reads progress at 0, id
	 * at 1 and user_id at 2; those indices must follow any reordering of s.
	 */
	public static List<Order> getOrderForKitchenInterface(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"progress_status", "id", "user_id"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setProgressStatus(cursor.getString(0) != null ? ProgressStatus.valueOf(cursor.getString(0)) : null);
					    bean.setId(cursor.getString(1) != null ? UUID.fromString(cursor.getString(1)) : null);
					    bean.setUser(cursor.getString(2) != null ? new User(UUID.fromString(cursor.getString(2))) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * Three columns: id, terminal short id and order number, identifying an order without loading
	 * amounts or relations.
	 */
	public static List<Order> getOrderForPaymentWrapper(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "terminal_short_id", "order_no"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setTerminalShortId(cursor.getString(1));
					    bean.setOrderNo(!cursor.isNull(2) ? cursor.getInt(2) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * 15 columns covering table placement, guest count, cashier, status and totals; room, table
	 * and cashier come back as id-only stubs.
	 */
	public static List<Order> getOrderForTablesActivity(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "created_at", "status", "room_id", "target", "terminal_short_id", "order_no", "table_id", "progress_status", "table_name", "table_no", "guests_count", "cashier_id", "gross_price_total", "secondary_order_no"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setCreatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
					    bean.setStatus(cursor.getString(2) != null ? Status.valueOf(cursor.getString(2)) : null);
					    bean.setRoom(cursor.getString(3) != null ? new Room(UUID.fromString(cursor.getString(3))) : null);
					    bean.setTarget(cursor.getString(4) != null ? Target.valueOf(cursor.getString(4)) : null);
					    bean.setTerminalShortId(cursor.getString(5));
					    bean.setOrderNo(!cursor.isNull(6) ? cursor.getInt(6) : null);
					    bean.setTable(cursor.getString(7) != null ? new Table(UUID.fromString(cursor.getString(7))) : null);
					    bean.setProgressStatus(cursor.getString(8) != null ? ProgressStatus.valueOf(cursor.getString(8)) : null);
					    bean.setTableName(cursor.getString(9));
					    bean.setTableNo(!cursor.isNull(10) ? cursor.getInt(10) : null);
					    bean.setGuestsNumber(!cursor.isNull(11) ? cursor.getInt(11) : null);
					    bean.setCashier(cursor.getString(12) != null ? new User(UUID.fromString(cursor.getString(12))) : null);
					    bean.setGrossPriceTotal(!cursor.isNull(13) ? cursor.getDouble(13) : null);
					    bean.setSecondaryOrderNo(!cursor.isNull(14) ? cursor.getInt(14) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}

	/**
	 * 13 columns covering driver, requested payment method, delivery, item count, push type and
	 * totals. Each related reference is an id-only stub built from its UUID, with no lookup
	 * through the related table classes.
	 */
	public static List<Order> getOrdersForDeliverySettlement(String where, String orderBy, int limit, int offset){
		List<Order> beans = new ArrayList<Order>();
		String[] s = new String[]{"id", "updated_at", "terminal_short_id", "order_no", "status", "progress_status", "target", "gross_price_total", "driver_id", "active_order_items_count", "requested_payment_method_id", "push_type", "delivery_id"};
		Cursor cursor = null;
        try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("orders");
                queryBuilder.appendWhere(where);

                String limits = (limit > 0 && offset > -1) ? String.valueOf(offset)+","+String.valueOf(limit) : null;

                cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), s, null, null, null, null, orderBy, limits);
                while (cursor.moveToNext()){
                        Order bean = new Order();
					    bean.setId(cursor.getString(0) != null ? UUID.fromString(cursor.getString(0)) : null);
					    bean.setUpdatedAt(!cursor.isNull(1) ? new Date(cursor.getLong(1)) : null);
					    bean.setTerminalShortId(cursor.getString(2));
					    bean.setOrderNo(!cursor.isNull(3) ? cursor.getInt(3) : null);
					    bean.setStatus(cursor.getString(4) != null ? Status.valueOf(cursor.getString(4)) : null);
					    bean.setProgressStatus(cursor.getString(5) != null ? ProgressStatus.valueOf(cursor.getString(5)) : null);
					    bean.setTarget(cursor.getString(6) != null ? Target.valueOf(cursor.getString(6)) : null);
					    bean.setGrossPriceTotal(!cursor.isNull(7) ? cursor.getDouble(7) : null);
					    bean.setDriver(cursor.getString(8) != null ? new User(UUID.fromString(cursor.getString(8))) : null);
					    bean.setOrderItemsCount(!cursor.isNull(9) ? cursor.getInt(9) : null);
					    bean.setRequestedPaymentMethod(cursor.getString(10) != null ? new PaymentMethod(UUID.fromString(cursor.getString(10))) : null);
					    bean.setPushType(cursor.getString(11) != null ? PushType.valueOf(cursor.getString(11)) : null);
					    bean.setDelivery(cursor.getString(12) != null ? new Delivery(UUID.fromString(cursor.getString(12))) : null);
                        beans.add(bean);
                }
        }
        catch(Exception e) {
                Log.e("TableWelroRia", e.toString());
        }
        finally {
          if(cursor != null)
           cursor.close();
        }
        
        return beans;
	}
}
