/*
 * Builds one order-history row from the cursor's current position. Plain columns are read through
 * the cursor helper, and the receipt status is looked up by order id. Two more raw queries on the
 * shared database then fill the item summary and, for delivery orders only, the recipient line.
 * All of this happens in the constructor, so each instance costs one or two extra queries. The
 * getters only return the public fields, and clientDetails also has a setter.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLOrderPrintEventUtils;

import java.util.Date;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.welroria.WelroRiaDatabaseHelper;

import pl.aprilapps.utils.AaCursorTools;

public class OrderHistoryObject {

	public Date paidAt;
	public ReceiptStatus receiptStatus;
	public UUID orderId;
	public String terminalShortId;
	public int orderNo;
	public Status orderStatus;
	public double amount;
    public String clientDetails;
	public String details;
	public boolean readOnly;
	public Target target;

	public OrderHistoryObject(AaCursorTools cursorTools, Context context) {
		this.paidAt = cursorTools.getDate("paid_at");

		this.readOnly = cursorTools.getBoolean("is_read_only");
		// UUID.fromString throws IllegalArgumentException when the id column is not in UUID form,
		// so construction fails for such a row.
		this.orderId = UUID.fromString(cursorTools.getString("id"));
		this.terminalShortId = cursorTools.getString("terminal_short_id");
		this.orderNo = cursorTools.getInt("order_no");
		this.amount = cursorTools.getDouble("gross_price_total");
		this.receiptStatus = PBLOrderPrintEventUtils.getReceiptStatusForOrder(this.orderId);

		// Status is parsed before target in the same try block. An unknown status name throws
		// before target is assigned, which leaves both fields null; a null target then skips the
		// delivery lookup below.
		try {
			this.orderStatus = Status.valueOf(cursorTools.getString("status"));
			this.target = Target.valueOf(cursorTools.getString("target"));
		} catch(Exception e) {
			Log.w(this.getClass().getSimpleName(), "No Order.Status enum with name " + cursorTools.getString("status"));
		}

		// Joins the names of active, top-level items (no parent item) in creation order with ", ",
		// for example "Margherita, Cola". With no matching items the aggregate is NULL, so details
		// gets no item names.
		Cursor cursor = WelroRiaDatabaseHelper.getDB()
				.rawQuery("SELECT GROUP_CONCAT(name, ', ') FROM (SELECT oi.item_name as name " +
						"FROM order_items oi " +
						"WHERE (oi.order_id = \"" + orderId.toString() + "\" AND oi.active=1 AND oi.order_item_parent_id is null) " +
						"ORDER BY oi.created_at ASC);", null);

		if (cursor.moveToFirst()) {
			this.details = cursor.getString(0);
		}

		cursor.close();

		// Comparing against the enum constant first keeps a null target out of this branch without
		// a null check.
		if (Target.delivery == target) {
			cursor = WelroRiaDatabaseHelper.getDB()
					.rawQuery("SELECT oc.name, oc.street, oc.city, oc.nip, oc.phone, oc.email, oc.apartment_number, oc.building_number, oc.floor_number " +
							" FROM order_clients oc " +
							"WHERE (oc.order_id = '" + orderId.toString() + "' AND oc.active=1 AND oc.type='" + OrderClient.OrderClientType.recipient + "');", null);

			if (cursor.moveToFirst()) {
				OrderClient client = new OrderClient();
				client.setName(cursor.getString(0));
				client.setStreet(cursor.getString(1));
				client.setCity(cursor.getString(2));
				client.setNip(cursor.getString(3));
				client.setPhone(cursor.getString(4));
				client.setEmail(cursor.getString(5));
				client.setApartamentNumber(cursor.getString(6));
				client.setBuildingNumber(cursor.getString(7));
				client.setFloorNumber(cursor.getString(8));

				// A null one-line address falls back to name and phone. For example, name "Ann"
				// with phone "123" gives "Ann, " plus the phone label plus "123"; a phone alone
				// gives the label plus the number; neither leaves clientDetails null.
				String addressInOneLine = client.getAddressInOneLine();

				if (addressInOneLine == null) {
					if (client.hasName()) {
						this.clientDetails = client.getName();
						if (client.hasPhone()) {
							// Colons in the phone label are replaced with spaces so the label
							// reads inline right before the number.
							this.clientDetails = this.clientDetails + ", " + context.getString(R.string.booking_reservation_phone).replace(":", " ") + client.getPhone();
						}
					} else if (client.hasPhone()){
						this.clientDetails = context.getString(R.string.booking_reservation_phone).replace(":", " ") + client.getPhone();
					}
				} else {
					this.clientDetails = addressInOneLine;
					if (client.hasPhone()) {
						this.clientDetails = this.clientDetails + ", " + context.getString(R.string.booking_reservation_phone).replace(":", " ") + client.getPhone();
					}
				}
			}
		}

		// For delivery orders this closes the recipient cursor; otherwise the variable still
		// refers to the item cursor from above.
		cursor.close();

	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public double getAmount() {
		return amount;
	}

	public String getClientDetails() {
		return clientDetails;
	}

	public String getDetails() {
		return details;
	}

	public UUID getOrderId() {
		return orderId;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public Date getOrderPaidAt() {
		return paidAt;
	}

	public Status getOrderStatus() {
		return orderStatus;
	}

	public ReceiptStatus getReceiptStatus() {
		return receiptStatus;
	}

	public String getTerminalShortId() {
		return terminalShortId;
	}

	/**
	 * This is the only setter, so callers can replace the derived client line after construction.
	 */
	public void setClientDetails(String clientDetails) {
		this.clientDetails = clientDetails;
	}
}
