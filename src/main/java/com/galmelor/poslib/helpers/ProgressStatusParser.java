/*
 * Applies a JSON progress-status message to one order inside a database transaction. The
 * constructor parses the text once, and parse() reads the order fields, writes item progress for
 * any listed order-item ids, applies the collected order changes and notifies the app.
 * updateItemsProgressStatus runs one bulk update over all given ids and mirrors each change onto
 * the in-memory Order. Missing or malformed required keys throw before the transaction starts,
 * while exceptions inside it are logged rather than propagated.
 */
package com.galmelor.poslib.helpers;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.OrderItemTableWelroRia;

public class ProgressStatusParser {
	public final JSONObject json;
	public final POSlibApp app;

	/**
	 * Malformed JSON text makes this constructor throw, so a constructed parser always holds a
	 * parsed object.
	 */
	public ProgressStatusParser(POSlibApp app, String json) throws Exception {
		this.json = new JSONObject(json);
		this.app = app;
    }
	
	/**
	 * Does nothing for an empty id list. Otherwise one UPDATE sets progress_status on every listed
	 * row, then each id is added to the order as a stub item carrying only its id and new status.
	 */
	public final void updateItemsProgressStatus(List<UUID> order_items, ProgressStatus progress_status, Order order, Date item_status_updated_at) {
		try {
			if (!order_items.isEmpty()) {
				WelroRiaWhereBuilder order_items_where = new WelroRiaWhereBuilder();
				order_items_where.in("id", order_items);
				WelroRiaUpdateBuilder update_progress_status = new WelroRiaUpdateBuilder();
				update_progress_status.put("progress_status", progress_status);
				// completed_at is written only for the completed state and only when the message
				// carried a timestamp; other states leave the column untouched.
				if (progress_status == ProgressStatus.completed && item_status_updated_at != null) {
					update_progress_status.put("completed_at", item_status_updated_at);
				}
				OrderItemTableWelroRia.update(update_progress_status, order_items_where.build());
				for (UUID id : order_items) {
					OrderItem item = new OrderItem(id);
					item.setProgressStatus(progress_status);
					order.addOrderItem(item);
				}
			}
		} catch (Throwable __throwable) {
			// Any throwable, checked ones included, propagates unwrapped to the caller.
			throw rethrow(__throwable);
		}
	}
	
	public void parse() throws Exception {
		String id = json.getString("id");
		// These keys and table_no are required; a missing key or an unknown enum name throws
		// before any transaction is opened.
		ProgressStatus progress_status = ProgressStatus.valueOf(json.getString("progress_status"));
		Status status = Status.valueOf(json.getString("status"));
		String target_name = json.has("target") ? json.getString("target") : null;
		Target target = target_name != null ? Target.valueOf(target_name) : null;
		String table_id_string = json.has("table_id") ? json.getString("table_id") : null;
		UUID table_id = table_id_string != null ? UUID.fromString(table_id_string) : null;
		String table_name = json.has("table_name") ? json.getString("table_name") : null;
		int table_no = json.getInt("table_no");
		String room_code = json.has("room_code") ? json.getString("room_code") : null;
		String room_name = json.has("room_name") ? json.getString("room_name") : null;
		String room_id_string = json.has("room_id") ? json.getString("room_id") : null;
		UUID room_id = room_id_string != null ? UUID.fromString(room_id_string) : null;
		// updated_at is read as epoch milliseconds; when it is absent no completion time is stored
		// for items.
		Date item_status_updated_at = json.has("updated_at") ? new Date(json.getLong("updated_at")) : null;
		try {
			PBLDbUtils.beginTransaction();
			WelroRiaUpdateBuilder update = new WelroRiaUpdateBuilder();
			update.put("progress_status", progress_status);
			// && binds tighter than ||, so history is cleared when the status is open, or when it
			// is paid and progress is anything but taken; for example paid with taken leaves
			// is_history out of the update.
			if (progress_status != ProgressStatus.taken && status == Status.paid || status == Status.open) {
				update.put("is_history", false);
			}
			// The optional fields are put unconditionally, including null values for keys absent
			// from the message.
			update.put("target", target)
				.put("table_id", table_id)
				.put("table_name", table_name)
				.put("table_no", table_no)
				.put("room_code", room_code)
				.put("room_name", room_name)
				.put("room_id", room_id);
			Order order = new Order(UUID.fromString(id));
			order.setOrderItems(new ArrayList<>());
			order.setProgressStatus(progress_status);
			// Item statuses change only when both keys are present, and the item status is read
			// separately from the order's own status.
			if (json.has("orderItems") && json.has("orderItemsProgressStatus")) {
				ProgressStatus order_items_progress_status = ProgressStatus.valueOf(json.getString("orderItemsProgressStatus"));
				JSONArray order_items_array = json.getJSONArray("orderItems");
				int order_items_array_length = order_items_array.length();
				List<UUID> order_items = new ArrayList<>();
				for (int j = 0; j < order_items_array_length; ++j) {
					order_items.add(UUID.fromString(order_items_array.getString(j)));
				}
				updateItemsProgressStatus(order_items, order_items_progress_status, order, item_status_updated_at);
			}
			// Runs after the item update, so both writes happen between the same begin and end
			// calls; the app is notified with the order id before the transaction ends.
			order.update(update);
			app.orderChanged(order.getId(), null);
		} catch (Exception e) {
			// Exceptions are logged and swallowed here, so callers of parse() receive none from
			// this block.
			Log.e(ProgressStatusParser.class.getName(), e.toString(), e);
		} finally {
			// Runs on every path out of the try, so the transaction is always ended.
			PBLDbUtils.endTransaction();
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
