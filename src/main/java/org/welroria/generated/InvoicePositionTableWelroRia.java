/*
 * Maps rows of the invoice_positions SQLite table to InvoicePosition beans and back, and converts
 * beans to and from JSON. Full-row reads go through SQLiteQueryBuilder on the database from
 * WelroRiaDatabaseHelper.getDB(), and each row becomes a bean through createBean, which depends on
 * the column order of the select array. Reference columns become either id-only stubs or beans
 * loaded through the other table classes. Writes build SQL text from a WelroRiaInsertBuilder or
 * WelroRiaUpdateBuilder and run it with execSQL. The JSON side has keyed objects from
 * getJSONObject, positional rows from getPushableRow whose slots follow getPushableAttributes, and
 * parseBean for the wider set named by getPullableAttributes. Read methods catch and log failures
 * and return null, a short list or zero, while write methods let database errors propagate.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceOrder;
import com.galmelor.poslib.db.beans.InvoicePosition;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Tax;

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
 * All members are static and the only state is the two column arrays; each query fetches the
 * database from WelroRiaDatabaseHelper.getDB() at call time.
 */
public class InvoicePositionTableWelroRia {

	/**
	 * Projection used by getEmpty, so column 0 of those cursors is the id column that createEmpty
	 * reads.
	 */
	public static String[] selectID = {"id"};
	
	/**
	 * Projection for full-row reads. createBean reads by position: index 0 is name, 12 to 16 are
	 * the reference ids, 17 is id and 26 is source. Adding, removing or reordering a column here
	 * means shifting the indexes in createBean to match.
	 */
	public static String[] select = {
		"name","pkwiu","gtu_code","quantity_unit","ordinal_number","quantity","net_price","net_price_total","tax_rate","tax_total","gross_price","gross_price_total","order_id","order_item_id","invoice_order_id","tax_id","invoice_id","id","_id","created_at","updated_at","sync_record_last_update","sync_order_column","active","is_synced","is_read_only","source"
	};
	
	/**
	 * Builds a bean holding only its id, taken from column 0 of a cursor already on a row. The
	 * switch picks the setId overload from the value's storage type, so a text id goes to setId
	 * with a String and an integer id to setId with an int. A NULL value matches no case and
	 * leaves the id unset.
	 */
	public static InvoicePosition createEmpty(Cursor cursor) {
		InvoicePosition invoicePositionObj = new InvoicePosition();
		int type = cursor.getType(0);
		switch (type) {
			case Cursor.FIELD_TYPE_BLOB: {
				invoicePositionObj.setId(cursor.getBlob(0));
				break;
			}
			case Cursor.FIELD_TYPE_INTEGER: {
				invoicePositionObj.setId(cursor.getInt(0));
				break;
			}
			case Cursor.FIELD_TYPE_FLOAT: {
				invoicePositionObj.setId(cursor.getFloat(0));
				break;
			}
			case Cursor.FIELD_TYPE_STRING: {
				invoicePositionObj.setId(cursor.getString(0));
				break;
			}
			}
		return invoicePositionObj;
	}
	
	/**
	 * Fills a bean from the current row of a cursor that uses the select projection. When
	 * invoicePositionObj is passed it is overwritten field by field and returned, which is how
	 * refresh updates a caller's object in place. Otherwise a new bean is made.
	 */
	public static InvoicePosition createBean(Cursor cursor, InvoicePosition invoicePositionObj, boolean isRefereceFull) {
		if ( invoicePositionObj == null ) {
			invoicePositionObj = new InvoicePosition();
		}
		invoicePositionObj.setName(cursor.getString(0));
		invoicePositionObj.setPkwiu(cursor.getString(1));
		invoicePositionObj.setGTU(cursor.getString(2));
		invoicePositionObj.setQuantityUnit(cursor.getString(3));
		// Numeric, date and flag columns check isNull first, so a NULL stays null instead of
		// becoming 0 from getInt or getDouble.
		invoicePositionObj.setOrdinalNumber( (cursor.isNull(4) ? null : cursor.getInt(4)) );
		invoicePositionObj.setQuantity( (cursor.isNull(5) ? null : cursor.getDouble(5)) );
		invoicePositionObj.setNetPrice( (cursor.isNull(6) ? null : cursor.getDouble(6)) );
		invoicePositionObj.setNetPriceTotal( (cursor.isNull(7) ? null : cursor.getDouble(7)) );
		invoicePositionObj.setTaxRate( (cursor.isNull(8) ? null : cursor.getDouble(8)) );
		invoicePositionObj.setTaxTotal( (cursor.isNull(9) ? null : cursor.getDouble(9)) );
		invoicePositionObj.setGrossPrice( (cursor.isNull(10) ? null : cursor.getDouble(10)) );
		invoicePositionObj.setGrossPriceTotal( (cursor.isNull(11) ? null : cursor.getDouble(11)) );
		// Each reference column holds UUID text. With isRefereceFull the referenced bean is loaded
		// by the other table class, which means one extra query for each non-null reference and up
		// to five per row. Otherwise a stub carrying only the UUID is built. Text that is not a
		// valid UUID makes UUID.fromString throw IllegalArgumentException, and the calling read
		// methods catch and log it.
		invoicePositionObj.setOrder((cursor.getString(12) != null ? (isRefereceFull ? OrderTableWelroRia.getOrder(UUID.fromString(cursor.getString(12))) : new Order(UUID.fromString(cursor.getString(12)))) : null));
		invoicePositionObj.setOrderItem((cursor.getString(13) != null ? (isRefereceFull ? OrderItemTableWelroRia.getOrderItem(UUID.fromString(cursor.getString(13))) : new OrderItem(UUID.fromString(cursor.getString(13)))) : null));
		invoicePositionObj.setInvoiceOrder((cursor.getString(14) != null ? (isRefereceFull ? InvoiceOrderTableWelroRia.getInvoiceOrder(UUID.fromString(cursor.getString(14))) : new InvoiceOrder(UUID.fromString(cursor.getString(14)))) : null));
		invoicePositionObj.setTax((cursor.getString(15) != null ? (isRefereceFull ? TaxTableWelroRia.getTax(UUID.fromString(cursor.getString(15))) : new Tax(UUID.fromString(cursor.getString(15)))) : null));
		invoicePositionObj.setInvoice((cursor.getString(16) != null ? (isRefereceFull ? InvoiceTableWelroRia.getInvoice(UUID.fromString(cursor.getString(16))) : new Invoice(UUID.fromString(cursor.getString(16)))) : null));
		invoicePositionObj.setId((cursor.getString(17) != null ? UUID.fromString(cursor.getString(17)) : null));
		invoicePositionObj.setInternalID( (cursor.isNull(18) ? null : cursor.getLong(18)) );
		// Timestamps are stored as epoch milliseconds, the same getTime() values that
		// getInsertInvoicePosition writes.
		invoicePositionObj.setCreatedAt( (cursor.isNull(19) ? null : new Date(cursor.getLong(19))) );
		invoicePositionObj.setUpdatedAt( (cursor.isNull(20) ? null : new Date(cursor.getLong(20))) );
		invoicePositionObj.setLastSyncAt( (cursor.isNull(21) ? null : new Date(cursor.getLong(21))) );
		invoicePositionObj.setSyncOrder( (cursor.isNull(22) ? null : cursor.getLong(22)) );
		// Flags are stored as integers, and any value above zero reads as true. 1 gives true, 0
		// gives false and NULL stays null.
		invoicePositionObj.setActive( (cursor.isNull(23) ? null : cursor.getInt(23) > 0) );
		invoicePositionObj.setSynced( (cursor.isNull(24) ? null : cursor.getInt(24) > 0) );
		invoicePositionObj.setReadOnly( (cursor.isNull(25) ? null : cursor.getInt(25) > 0) );
		// Source.valueOf needs the exact constant name. Any other text throws
		// IllegalArgumentException.
		invoicePositionObj.setSource((cursor.getString(26) != null ? PushableAbstractBean.Source.valueOf(cursor.getString(26)) : null));
		return invoicePositionObj;
	}
	/**
	 * Adds one row for the bean to a new builder, keyed by column name. Text, reference ids and
	 * source go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes and
	 * doubles any inner quote, so a name a'b becomes 'a''b'. Numbers, flags and timestamps are
	 * passed as their raw values, and nulls are passed as null.
	 */
	public static WelroRiaInsertBuilder getInsertInvoicePosition(InvoicePosition invoicePositionObj) {
		WelroRiaInsertBuilder invoicePositionInsertBuilder =  new WelroRiaInsertBuilder();
		invoicePositionInsertBuilder.put("name", (invoicePositionObj.getName() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getName()) : null));
		invoicePositionInsertBuilder.put("pkwiu", (invoicePositionObj.getPkwiu() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getPkwiu()) : null));
		invoicePositionInsertBuilder.put("gtu_code", (invoicePositionObj.getGTU() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getGTU()) : null));
		invoicePositionInsertBuilder.put("quantity_unit", (invoicePositionObj.getQuantityUnit() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getQuantityUnit()) : null));
		invoicePositionInsertBuilder.put("ordinal_number", invoicePositionObj.getOrdinalNumber());
		invoicePositionInsertBuilder.put("quantity", invoicePositionObj.getQuantity());
		invoicePositionInsertBuilder.put("net_price", invoicePositionObj.getNetPrice());
		invoicePositionInsertBuilder.put("net_price_total", invoicePositionObj.getNetPriceTotal());
		invoicePositionInsertBuilder.put("tax_rate", invoicePositionObj.getTaxRate());
		invoicePositionInsertBuilder.put("tax_total", invoicePositionObj.getTaxTotal());
		invoicePositionInsertBuilder.put("gross_price", invoicePositionObj.getGrossPrice());
		invoicePositionInsertBuilder.put("gross_price_total", invoicePositionObj.getGrossPriceTotal());
		// Only the referenced bean's id is stored. A non-null reference must carry an id, since
		// getId().toString() is called on it.
		invoicePositionInsertBuilder.put("order_id", (invoicePositionObj.getOrder() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getOrder().getId().toString()) : null));
		invoicePositionInsertBuilder.put("order_item_id", (invoicePositionObj.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getOrderItem().getId().toString()) : null));
		invoicePositionInsertBuilder.put("invoice_order_id", (invoicePositionObj.getInvoiceOrder() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getInvoiceOrder().getId().toString()) : null));
		invoicePositionInsertBuilder.put("tax_id", (invoicePositionObj.getTax() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getTax().getId().toString()) : null));
		invoicePositionInsertBuilder.put("invoice_id", (invoicePositionObj.getInvoice() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getInvoice().getId().toString()) : null));
		// id holds the text UUID that the lookups and updates in this class match on. _id takes
		// the value of getInternalID().
		invoicePositionInsertBuilder.put("id", (invoicePositionObj.getId() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getId().toString()) : null));
		invoicePositionInsertBuilder.put("_id", invoicePositionObj.getInternalID());
		invoicePositionInsertBuilder.put("created_at", (invoicePositionObj.getCreatedAt() != null ? invoicePositionObj.getCreatedAt().getTime() : null));
		invoicePositionInsertBuilder.put("updated_at", (invoicePositionObj.getUpdatedAt() != null ? invoicePositionObj.getUpdatedAt().getTime() : null));
		invoicePositionInsertBuilder.put("sync_record_last_update", (invoicePositionObj.getLastSyncAt() != null ? invoicePositionObj.getLastSyncAt().getTime() : null));
		invoicePositionInsertBuilder.put("sync_order_column", invoicePositionObj.getSyncOrder());
		invoicePositionInsertBuilder.put("active", invoicePositionObj.isActive());
		invoicePositionInsertBuilder.put("is_synced", invoicePositionObj.isSynced());
		invoicePositionInsertBuilder.put("is_read_only", invoicePositionObj.isReadOnly());
		invoicePositionInsertBuilder.put("source", (invoicePositionObj.getSource() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getSource().toString()) : null));
		// endBean closes this bean's row in the builder. persist(InvoicePosition) then asks for
		// exactly one row with getNumberOfValues(1).
		invoicePositionInsertBuilder.endBean();
		return invoicePositionInsertBuilder;
	}
	
	/**
	 * Applies the same column mapping as the single-bean overload to each element in list order,
	 * calling endBean after each, so one builder carries every row for persist(List). The two
	 * overloads must stay in step when a column changes.
	 */
	public static WelroRiaInsertBuilder getInsertInvoicePosition(List<InvoicePosition> list) {
		WelroRiaInsertBuilder invoicePositionInsertBuilder =  new WelroRiaInsertBuilder();
		for ( InvoicePosition invoicePositionObj : list ) {
			invoicePositionInsertBuilder.put("name", (invoicePositionObj.getName() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getName()) : null));
			invoicePositionInsertBuilder.put("pkwiu", (invoicePositionObj.getPkwiu() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getPkwiu()) : null));
			invoicePositionInsertBuilder.put("gtu_code", (invoicePositionObj.getGTU() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getGTU()) : null));
			invoicePositionInsertBuilder.put("quantity_unit", (invoicePositionObj.getQuantityUnit() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getQuantityUnit()) : null));
			invoicePositionInsertBuilder.put("ordinal_number", invoicePositionObj.getOrdinalNumber());
			invoicePositionInsertBuilder.put("quantity", invoicePositionObj.getQuantity());
			invoicePositionInsertBuilder.put("net_price", invoicePositionObj.getNetPrice());
			invoicePositionInsertBuilder.put("net_price_total", invoicePositionObj.getNetPriceTotal());
			invoicePositionInsertBuilder.put("tax_rate", invoicePositionObj.getTaxRate());
			invoicePositionInsertBuilder.put("tax_total", invoicePositionObj.getTaxTotal());
			invoicePositionInsertBuilder.put("gross_price", invoicePositionObj.getGrossPrice());
			invoicePositionInsertBuilder.put("gross_price_total", invoicePositionObj.getGrossPriceTotal());
			invoicePositionInsertBuilder.put("order_id", (invoicePositionObj.getOrder() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getOrder().getId().toString()) : null));
			invoicePositionInsertBuilder.put("order_item_id", (invoicePositionObj.getOrderItem() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getOrderItem().getId().toString()) : null));
			invoicePositionInsertBuilder.put("invoice_order_id", (invoicePositionObj.getInvoiceOrder() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getInvoiceOrder().getId().toString()) : null));
			invoicePositionInsertBuilder.put("tax_id", (invoicePositionObj.getTax() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getTax().getId().toString()) : null));
			invoicePositionInsertBuilder.put("invoice_id", (invoicePositionObj.getInvoice() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getInvoice().getId().toString()) : null));
			invoicePositionInsertBuilder.put("id", (invoicePositionObj.getId() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getId().toString()) : null));
			invoicePositionInsertBuilder.put("_id", invoicePositionObj.getInternalID());
			invoicePositionInsertBuilder.put("created_at", (invoicePositionObj.getCreatedAt() != null ? invoicePositionObj.getCreatedAt().getTime() : null));
			invoicePositionInsertBuilder.put("updated_at", (invoicePositionObj.getUpdatedAt() != null ? invoicePositionObj.getUpdatedAt().getTime() : null));
			invoicePositionInsertBuilder.put("sync_record_last_update", (invoicePositionObj.getLastSyncAt() != null ? invoicePositionObj.getLastSyncAt().getTime() : null));
			invoicePositionInsertBuilder.put("sync_order_column", invoicePositionObj.getSyncOrder());
			invoicePositionInsertBuilder.put("active", invoicePositionObj.isActive());
			invoicePositionInsertBuilder.put("is_synced", invoicePositionObj.isSynced());
			invoicePositionInsertBuilder.put("is_read_only", invoicePositionObj.isReadOnly());
			invoicePositionInsertBuilder.put("source", (invoicePositionObj.getSource() != null ? DatabaseUtils.sqlEscapeString(invoicePositionObj.getSource().toString()) : null));
			invoicePositionInsertBuilder.endBean();
		}
		return invoicePositionInsertBuilder;
	}
	
	/**
	 * Builds a keyed JSON object for sending. It leaves out id, _id, the sync columns, is_synced
	 * and is_read_only. In org.json, putting a null value removes the key, so null fields are
	 * absent from the object rather than written as JSON null.
	 */
	public static JSONObject getJSONObject(InvoicePosition invoicePositionObj, WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
		JSONObject invoicePositionJsonObject =  new JSONObject();
		invoicePositionJsonObject.put("name", (invoicePositionObj.getName() != null ? invoicePositionObj.getName() : null));
		invoicePositionJsonObject.put("pkwiu", (invoicePositionObj.getPkwiu() != null ? invoicePositionObj.getPkwiu() : null));
		invoicePositionJsonObject.put("gtu_code", (invoicePositionObj.getGTU() != null ? invoicePositionObj.getGTU() : null));
		invoicePositionJsonObject.put("quantity_unit", (invoicePositionObj.getQuantityUnit() != null ? invoicePositionObj.getQuantityUnit() : null));
		invoicePositionJsonObject.put("ordinal_number", invoicePositionObj.getOrdinalNumber());
		invoicePositionJsonObject.put("quantity", invoicePositionObj.getQuantity());
		invoicePositionJsonObject.put("net_price", invoicePositionObj.getNetPrice());
		invoicePositionJsonObject.put("net_price_total", invoicePositionObj.getNetPriceTotal());
		invoicePositionJsonObject.put("tax_rate", invoicePositionObj.getTaxRate());
		invoicePositionJsonObject.put("tax_total", invoicePositionObj.getTaxTotal());
		invoicePositionJsonObject.put("gross_price", invoicePositionObj.getGrossPrice());
		invoicePositionJsonObject.put("gross_price_total", invoicePositionObj.getGrossPriceTotal());
		// References are sent as their UUID text only, never as nested objects.
		invoicePositionJsonObject.put("order_id", (invoicePositionObj.getOrder() != null ? invoicePositionObj.getOrder().getId().toString() : null));
		invoicePositionJsonObject.put("order_item_id", (invoicePositionObj.getOrderItem() != null ? invoicePositionObj.getOrderItem().getId().toString() : null));
		invoicePositionJsonObject.put("invoice_order_id", (invoicePositionObj.getInvoiceOrder() != null ? invoicePositionObj.getInvoiceOrder().getId().toString() : null));
		invoicePositionJsonObject.put("tax_id", (invoicePositionObj.getTax() != null ? invoicePositionObj.getTax().getId().toString() : null));
		invoicePositionJsonObject.put("invoice_id", (invoicePositionObj.getInvoice() != null ? invoicePositionObj.getInvoice().getId().toString() : null));
		// Dates are sent as the text returned by welroRiaDateInferface.parse. parseBean reads
		// dates back with a DateFormat, so the two formats must agree for a round trip.
		invoicePositionJsonObject.put("created_at", (invoicePositionObj.getCreatedAt() != null ? welroRiaDateInferface.parse(invoicePositionObj.getCreatedAt()) : null));
		invoicePositionJsonObject.put("updated_at", (invoicePositionObj.getUpdatedAt() != null ? welroRiaDateInferface.parse(invoicePositionObj.getUpdatedAt()) : null));
		invoicePositionJsonObject.put("active", invoicePositionObj.isActive());
		invoicePositionJsonObject.put("source", (invoicePositionObj.getSource() != null ? invoicePositionObj.getSource().toString() : null));
		return invoicePositionJsonObject;
	}
	/**
	 * Reads a bean from a pulled JSON object. References become id-only stubs and no database
	 * lookup is made. Text, reference, id, date, sync order and source keys may be absent or null
	 * and then become null.
	 */
	public static InvoicePosition parseBean(JSONObject invoicePositionJSONObject, DateFormat dateFormat) throws Exception {
		InvoicePosition invoicePositionObj =  new InvoicePosition();
		invoicePositionObj.setName((!invoicePositionJSONObject.isNull("name") ? invoicePositionJSONObject.getString("name") : null));
		invoicePositionObj.setPkwiu((!invoicePositionJSONObject.isNull("pkwiu") ? invoicePositionJSONObject.getString("pkwiu") : null));
		invoicePositionObj.setGTU((!invoicePositionJSONObject.isNull("gtu_code") ? invoicePositionJSONObject.getString("gtu_code") : null));
		invoicePositionObj.setQuantityUnit((!invoicePositionJSONObject.isNull("quantity_unit") ? invoicePositionJSONObject.getString("quantity_unit") : null));
		// ordinal_number, the seven numeric fields from quantity to gross_price_total, and active
		// are read with getInt, getDouble and getBoolean. These throw JSONException when the key
		// is missing or null, so the incoming object must carry all of them.
		invoicePositionObj.setOrdinalNumber(invoicePositionJSONObject.getInt("ordinal_number"));
		invoicePositionObj.setQuantity(invoicePositionJSONObject.getDouble("quantity"));
		invoicePositionObj.setNetPrice(invoicePositionJSONObject.getDouble("net_price"));
		invoicePositionObj.setNetPriceTotal(invoicePositionJSONObject.getDouble("net_price_total"));
		invoicePositionObj.setTaxRate(invoicePositionJSONObject.getDouble("tax_rate"));
		invoicePositionObj.setTaxTotal(invoicePositionJSONObject.getDouble("tax_total"));
		invoicePositionObj.setGrossPrice(invoicePositionJSONObject.getDouble("gross_price"));
		invoicePositionObj.setGrossPriceTotal(invoicePositionJSONObject.getDouble("gross_price_total"));
		invoicePositionObj.setOrder((!invoicePositionJSONObject.isNull("order_id") ? new Order(UUID.fromString(invoicePositionJSONObject.getString("order_id"))) : null));
		invoicePositionObj.setOrderItem((!invoicePositionJSONObject.isNull("order_item_id") ? new OrderItem(UUID.fromString(invoicePositionJSONObject.getString("order_item_id"))) : null));
		invoicePositionObj.setInvoiceOrder((!invoicePositionJSONObject.isNull("invoice_order_id") ? new InvoiceOrder(UUID.fromString(invoicePositionJSONObject.getString("invoice_order_id"))) : null));
		invoicePositionObj.setTax((!invoicePositionJSONObject.isNull("tax_id") ? new Tax(UUID.fromString(invoicePositionJSONObject.getString("tax_id"))) : null));
		invoicePositionObj.setInvoice((!invoicePositionJSONObject.isNull("invoice_id") ? new Invoice(UUID.fromString(invoicePositionJSONObject.getString("invoice_id"))) : null));
		invoicePositionObj.setId((!invoicePositionJSONObject.isNull("id") ? UUID.fromString(invoicePositionJSONObject.getString("id")) : null));
		// Dates must be text in the given dateFormat. Otherwise DateFormat.parse throws
		// ParseException, which propagates because the method declares Exception.
		invoicePositionObj.setCreatedAt((!invoicePositionJSONObject.isNull("created_at") ? dateFormat.parse(invoicePositionJSONObject.getString("created_at")) : null));
		invoicePositionObj.setUpdatedAt((!invoicePositionJSONObject.isNull("updated_at") ? dateFormat.parse(invoicePositionJSONObject.getString("updated_at")) : null));
		invoicePositionObj.setLastSyncAt((!invoicePositionJSONObject.isNull("sync_record_last_update") ? dateFormat.parse(invoicePositionJSONObject.getString("sync_record_last_update")) : null));
		invoicePositionObj.setSyncOrder((!invoicePositionJSONObject.isNull("sync_order_column") ? invoicePositionJSONObject.getLong("sync_order_column") : null));
		invoicePositionObj.setActive(invoicePositionJSONObject.getBoolean("active"));
		// An unknown source name throws IllegalArgumentException from valueOf.
		invoicePositionObj.setSource((!invoicePositionJSONObject.isNull("source") ? PushableAbstractBean.Source.valueOf(invoicePositionJSONObject.getString("source")) : null));
		return invoicePositionObj;
	}
	/**
	 * Builds the same values as getJSONObject but by position, in the order named by
	 * getPushableAttributes, so the two must change together. JSONArray.put keeps a null in its
	 * slot instead of dropping it, so every row has 21 entries and each index lines up with the
	 * attribute at that index. For example, index 12 is order_id and index 20 is source.
	 */
	public static JSONArray getPushableRow(InvoicePosition invoicePositionObj, WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
		JSONArray invoicePositionJsonArray =  new JSONArray();
		invoicePositionJsonArray.put((invoicePositionObj.getName() != null ? invoicePositionObj.getName() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getPkwiu() != null ? invoicePositionObj.getPkwiu() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getGTU() != null ? invoicePositionObj.getGTU() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getQuantityUnit() != null ? invoicePositionObj.getQuantityUnit() : null));
		invoicePositionJsonArray.put(invoicePositionObj.getOrdinalNumber());
		invoicePositionJsonArray.put(invoicePositionObj.getQuantity());
		invoicePositionJsonArray.put(invoicePositionObj.getNetPrice());
		invoicePositionJsonArray.put(invoicePositionObj.getNetPriceTotal());
		invoicePositionJsonArray.put(invoicePositionObj.getTaxRate());
		invoicePositionJsonArray.put(invoicePositionObj.getTaxTotal());
		invoicePositionJsonArray.put(invoicePositionObj.getGrossPrice());
		invoicePositionJsonArray.put(invoicePositionObj.getGrossPriceTotal());
		invoicePositionJsonArray.put((invoicePositionObj.getOrder() != null ? invoicePositionObj.getOrder().getId().toString() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getOrderItem() != null ? invoicePositionObj.getOrderItem().getId().toString() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getInvoiceOrder() != null ? invoicePositionObj.getInvoiceOrder().getId().toString() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getTax() != null ? invoicePositionObj.getTax().getId().toString() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getInvoice() != null ? invoicePositionObj.getInvoice().getId().toString() : null));
		invoicePositionJsonArray.put((invoicePositionObj.getCreatedAt() != null ? welroRiaDateInferface.parse(invoicePositionObj.getCreatedAt()) : null));
		invoicePositionJsonArray.put((invoicePositionObj.getUpdatedAt() != null ? welroRiaDateInferface.parse(invoicePositionObj.getUpdatedAt()) : null));
		invoicePositionJsonArray.put(invoicePositionObj.isActive());
		invoicePositionJsonArray.put((invoicePositionObj.getSource() != null ? invoicePositionObj.getSource().toString() : null));
		return invoicePositionJsonArray;
	}
	/**
	 * Names the 21 columns of a pushable row, index for index with getPushableRow. It leaves out
	 * id, _id, sync_record_last_update, sync_order_column, is_synced and is_read_only.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray invoicePositionJsonArray =  new JSONArray();
		invoicePositionJsonArray.put("name");
		invoicePositionJsonArray.put("pkwiu");
		invoicePositionJsonArray.put("gtu_code");
		invoicePositionJsonArray.put("quantity_unit");
		invoicePositionJsonArray.put("ordinal_number");
		invoicePositionJsonArray.put("quantity");
		invoicePositionJsonArray.put("net_price");
		invoicePositionJsonArray.put("net_price_total");
		invoicePositionJsonArray.put("tax_rate");
		invoicePositionJsonArray.put("tax_total");
		invoicePositionJsonArray.put("gross_price");
		invoicePositionJsonArray.put("gross_price_total");
		invoicePositionJsonArray.put("order_id");
		invoicePositionJsonArray.put("order_item_id");
		invoicePositionJsonArray.put("invoice_order_id");
		invoicePositionJsonArray.put("tax_id");
		invoicePositionJsonArray.put("invoice_id");
		invoicePositionJsonArray.put("created_at");
		invoicePositionJsonArray.put("updated_at");
		invoicePositionJsonArray.put("active");
		invoicePositionJsonArray.put("source");
		return invoicePositionJsonArray;
	}
	/**
	 * Names the 24 columns expected when pulling. These are the pushable list plus id,
	 * sync_record_last_update and sync_order_column, all of which parseBean reads.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray invoicePositionJsonArray =  new JSONArray();
		invoicePositionJsonArray.put("name");
		invoicePositionJsonArray.put("pkwiu");
		invoicePositionJsonArray.put("gtu_code");
		invoicePositionJsonArray.put("quantity_unit");
		invoicePositionJsonArray.put("ordinal_number");
		invoicePositionJsonArray.put("quantity");
		invoicePositionJsonArray.put("net_price");
		invoicePositionJsonArray.put("net_price_total");
		invoicePositionJsonArray.put("tax_rate");
		invoicePositionJsonArray.put("tax_total");
		invoicePositionJsonArray.put("gross_price");
		invoicePositionJsonArray.put("gross_price_total");
		invoicePositionJsonArray.put("order_id");
		invoicePositionJsonArray.put("order_item_id");
		invoicePositionJsonArray.put("invoice_order_id");
		invoicePositionJsonArray.put("tax_id");
		invoicePositionJsonArray.put("invoice_id");
		invoicePositionJsonArray.put("id");
		invoicePositionJsonArray.put("created_at");
		invoicePositionJsonArray.put("updated_at");
		invoicePositionJsonArray.put("sync_record_last_update");
		invoicePositionJsonArray.put("sync_order_column");
		invoicePositionJsonArray.put("active");
		invoicePositionJsonArray.put("source");
		return invoicePositionJsonArray;
	}
	/**
	 * Fetches only the id column of matching rows and turns each row into an id-only bean through
	 * createEmpty. The where text is appended to the query as written.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> ret = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere(where);
			// The limit clause is built as "offset,limit", which SQLite reads as rows to skip
			// followed by rows to return. For example, limit 20 with offset 40 gives "40,20",
			// which returns rows 41 to 60 of the ordered result. A limit of 0 or less, or an
			// offset below 0, drops the clause and returns every match.
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? "" + offset + "," + limit : null));
			while (cursor.moveToNext()) {
				ret.add(createEmpty(cursor));
			}
		} catch (Exception e) {
			// A failure partway through is logged, and the rows read so far are returned, so an
			// error can look like a short result.
			Log.e("TableWelroRia", e.toString());
		} finally {
			// Closing in finally releases the cursor whether the loop ends normally or through an
			// exception.
			if ( cursor != null )
				cursor.close();
		}
		return ret;
	}
	/**
	 * Loads one position by its UUID, with references as id-only stubs. Returns null when no row
	 * matches, when reading the row fails, or when idInvoicePosition is null, because the
	 * NullPointerException from toString is caught and logged.
	 */
	public static InvoicePosition getInvoicePosition(UUID idInvoicePosition) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			// The UUID is compared as text against the id column, which holds the text form stored
			// by getInsertInvoicePosition.
			queryBuilder.appendWhere("id" + " = " + "\"" + idInvoicePosition.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// Only the first matching row is used.
			if ( cursor.moveToFirst() ) {
				return createBean(cursor, null, false);
			}
		} catch (Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			// finally runs before the return inside the try, so the cursor is also closed on the
			// found path.
			if ( cursor != null )
				cursor.close();
		}
		return null;
	}

	/**
	 * Same lookup as getInvoicePosition, but references are loaded in full, which costs up to five
	 * more queries through the other table classes.
	 */
	public static InvoicePosition getFull(UUID idInvoicePosition) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere("id" + " = " + "\"" + idInvoicePosition.toString() + "\"");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if ( cursor.moveToFirst() ) {
				return createBean(cursor, null, true);
			}
		} catch (Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return null;
	}
	/**
	 * Reads every row of the table with stub references, paged by the same offset,limit rule as
	 * getEmpty.
	 */
	public static List<InvoicePosition> getAll(String orderBy, int limit, int offset) {
		List<InvoicePosition> ret = new ArrayList<InvoicePosition>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? "" + offset + "," + limit : null));
			while (cursor.moveToNext()) {
				ret.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return ret;
	}
	/**
	 * Works like getAll, but each reference is loaded in full. For 100 rows with all five
	 * references set, this runs 500 extra lookups.
	 */
	public static List<InvoicePosition> getFullAll(String orderBy, int limit, int offset) {
		List<InvoicePosition> ret = new ArrayList<InvoicePosition>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? "" + offset + "," + limit : null));
			while (cursor.moveToNext()) {
				ret.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null ) cursor.close();
		}
		return ret;
	}
	/**
	 * Filtered, paged read with stub references. where is appended as the WHERE condition. orderBy
	 * may be null, which leaves the row order to SQLite.
	 */
	public static List<InvoicePosition> get(String where, String orderBy, int limit, int offset) {
		List<InvoicePosition> ret = new ArrayList<InvoicePosition>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? "" + offset + "," + limit : null));
			while (cursor.moveToNext()) {
				ret.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return ret;
	}
	/**
	 * Unpaged form of get. It passes null as the limit, so every matching row is returned.
	 */
	public static List<InvoicePosition> get(String where, String orderBy) {
		List<InvoicePosition> ret = new ArrayList<InvoicePosition>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				ret.add(createBean(cursor, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return ret;
	}

	/**
	 * Filtered, paged read that loads every reference in full through the other table classes.
	 */
	public static List<InvoicePosition> getFull(String where, String orderBy, int limit, int offset) {
		List<InvoicePosition> ret = new ArrayList<InvoicePosition>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, (limit > 0 && offset > -1 ? "" + offset + "," + limit : null));
			while (cursor.moveToNext()) {
				ret.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null ) cursor.close();
		}
		return ret;
	}

	/**
	 * Unpaged form of getFull(where, orderBy, limit, offset). Every matching row is read with full
	 * references.
	 */
	public static List<InvoicePosition> getFull(String where, String orderBy) {
		List<InvoicePosition> ret = new ArrayList<InvoicePosition>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				ret.add(createBean(cursor, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return ret;
	}
	
	/**
	 * Runs the whole paged query, building a bean for every row returned, and keeps only the
	 * first. Passing limit 1 and offset 0 limits the work to one row. Returns null when nothing
	 * matches or the query failed.
	 */
	public static InvoicePosition getFirst(String where, String orderBy, int limit, int offset) {
		List<InvoicePosition> list = get(where, orderBy, limit, offset);
		if ( list.size() > 0 )
			return list.get(0);
		return null;
	}

	/**
	 * Unpaged, so every matching row is read before the first is taken. orderBy decides which row
	 * comes first.
	 */
	public static InvoicePosition getFirst(String where, String orderBy) {
		List<InvoicePosition> list = get(where, orderBy);
		if ( list.size() > 0 )
			return list.get(0);
		return null;
	}

	/**
	 * Works like getFirst, but references are fully loaded for every row read, not only for the
	 * one returned.
	 */
	public static InvoicePosition getFirstFull(String where, String orderBy, int limit, int offset) {
		List<InvoicePosition> list = getFull(where, orderBy, limit, offset);
		if ( list.size() > 0 )
			return list.get(0);
		return null;
	}

	/**
	 * Unpaged counterpart of getFirstFull. All matching rows and their references are loaded
	 * before the first is returned.
	 */
	public static InvoicePosition getFirstFull(String where, String orderBy) {
		List<InvoicePosition> list = getFull(where, orderBy);
		if ( list.size() > 0 )
			return list.get(0);
		return null;
	}
	
	/**
	 * Writes one bean as a single INSERT OR REPLACE statement, and a null bean is ignored. If the
	 * new row conflicts with an existing one on a unique or primary key, SQLite deletes the old
	 * row and inserts this one, so all columns come from the bean and nothing is merged. The
	 * elapsed milliseconds are logged at info level.
	 */
	public static void persist(InvoicePosition invoicePositionObj) throws SQLException {
		if (invoicePositionObj != null) {
			long t = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder invoicePositionObjInsertBuilder = getInsertInvoicePosition(invoicePositionObj);
			db.execSQL("INSERT OR REPLACE INTO "+ "invoice_positions" +" " + invoicePositionObjInsertBuilder.getColumns() + " VALUES " + invoicePositionObjInsertBuilder.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - t) );
		}
	}
	
	/**
	 * Writes a list of beans as INSERT OR REPLACE statements. An empty list is skipped, and a null
	 * list throws NullPointerException at isEmpty.
	 */
	public static void persist(List<InvoicePosition> listInvoicePositionObj) throws SQLException {
		if (!listInvoicePositionObj.isEmpty()) {
			long t = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder invoicePositionObjInsertBuilder = getInsertInvoicePosition(listInvoicePositionObj);
			// Every statement is built before any runs, so the builder is fully consumed first.
			// With 45 beans, the loop yields three statements holding 20, 20 and 5 rows.
			List<String> sqlQueryList = new ArrayList<String>();
	        // Rows are inserted in batches of up to 20 per statement
	        do {
	        	// The do-while emits the first statement before testing isNext, relying on the
	        	// non-empty check above.
	        	sqlQueryList.add("INSERT OR REPLACE INTO "+ "invoice_positions" +" " + invoicePositionObjInsertBuilder.getColumns() + " VALUES " + invoicePositionObjInsertBuilder.getNumberOfValues(20) + ";");
	        } while(invoicePositionObjInsertBuilder.isNext());
	        
	        // Statements run one at a time through execSQL. If one throws, the exception
	        // propagates and the later statements do not run.
	        for ( String sqlQuery : sqlQueryList ) {
	        	db.execSQL(sqlQuery);
	        }
	        Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - t) );
		}
	}
	
	/**
	 * Applies the SET clause from invoicePositionUpdBuilder.build() to the row whose id equals the
	 * bean's UUID, written in single quotes. Only the id is read from the bean, so its other
	 * fields change only if the builder carries them. A null bean is ignored.
	 */
	public static void update(WelroRiaUpdateBuilder invoicePositionUpdBuilder, InvoicePosition invoicePositionObj) throws SQLException {
		if (invoicePositionObj != null) {
			long t = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE "+ "invoice_positions" + " SET " + invoicePositionUpdBuilder.build() + " WHERE " + "id" + "=" + "\'" + invoicePositionObj.getId() + "\'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - t) );
		}
	}
	
	/**
	 * Applies the builder's SET clause to every row matching where, which is appended as raw SQL.
	 * A null where does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder invoicePositionUpdBuilder, String where) throws SQLException {
		if ( where != null) {
			long t = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE "+ "invoice_positions" + " SET " + invoicePositionUpdBuilder.build() + " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - t) );
		}
	}
	
	/**
	 * Reloads the bean's row and writes its values into the same object, which is then returned.
	 * References become stubs and replace any that were loaded. Returns null for a null bean, a
	 * null id (the NullPointerException is caught), a failed read, or no matching row. In the
	 * no-row case the passed object is left unchanged.
	 */
	public static InvoicePosition refresh(InvoicePosition invoicePositionObj) {
		Cursor cursor = null;
		try {
			if ( invoicePositionObj != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("invoice_positions");
				queryBuilder.appendWhere("id" + " = " + "\"" + invoicePositionObj.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if ( cursor.moveToFirst() ) {
					return createBean(cursor, invoicePositionObj, false);
				}
			}
		} catch (Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return null;
	}

	/**
	 * Works like refresh, but each reference is reloaded in full through the other table classes.
	 */
	public static InvoicePosition refreshFull(InvoicePosition invoicePositionObj) {
		Cursor cursor = null;
		try {
			if ( invoicePositionObj != null) {
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("invoice_positions");
				queryBuilder.appendWhere("id" + " = " + "\"" + invoicePositionObj.getId().toString() + "\"");
				cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if ( cursor.moveToFirst() ) {
					return createBean(cursor, invoicePositionObj, true);
				}
			}
		} catch (Exception ex) {
			Log.e("TableWelroRia", ex.toString());
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return null;
	}

	/**
	 * Counts matching rows with count(id), which in SQL skips rows whose id is NULL. Any failure
	 * is logged and 0 is returned, the same value as no matches.
	 */
	public static long countOf(String where) {
		String[] columns = new String[] { "count(id) " };
		long count = 0;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("invoice_positions");
			queryBuilder.appendWhere(where);
			cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, null, null, null, null);
			// The aggregate always yields one row, with 0 when nothing matches, so this loop just
			// reads that single value.
			while ( cursor.moveToNext() ) {
				count = cursor.getLong(0);
			}
		} catch (Exception e){
			Log.e("TableWelroRia", e.toString());
		} finally {
			if ( cursor != null ) 
				cursor.close();
		}
		return count;
	}
}
