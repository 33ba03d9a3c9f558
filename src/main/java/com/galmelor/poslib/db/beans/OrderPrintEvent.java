/*
 * Holds one print event for an order or order item (its receipt status, printer, user, terminal,
 * type, creator and bundle) as a pushable bean whose storage and JSON work is handed to the
 * generated OrderPrintEventTableWelroRia class. parseBeanCollection turns a JSON array into beans,
 * and getPushableRow and getJSONObject go the other way. persist, update and refresh write or
 * reload the row. Database errors from persist and update are logged under the class's simple name
 * rather than thrown, so callers get no signal that a write failed.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderItemDependencyInterface;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderPrintEventTableWelroRia;

/**
 * Maps to the order_print_events table; the generated OrderPrintEventTableWelroRia class does all
 * reading and writing.
 */
@WelroRiaTable(tableName = "order_print_events", superClass = "PushableAbstractBean")
public class OrderPrintEvent extends PushableAbstractBean implements
		CheckBeanOrderItemDependencyInterface, CheckBeanInterface {

	public UUID transactionId;
	public ReceiptStatus receiptStatus;
	public OrderItem orderItem;
	public Order order;
	public User user;
	public Printer printer;
	public String terminalShortId;
	public OrderPrintType type;
	public OrderPrintCreator creator;
	public String bundle;
	public String printerName;

	public OrderPrintEvent(UUID id) {
		super();
		this.id = id;
	}

	public OrderPrintEvent() {
		super();
	}

	/**
	 * Parses each element with the shared AbstractBean date format and keeps the array order. An
	 * empty array gives an empty list, and a failure on any element aborts the whole call without
	 * returning a partial list.
	 */
	public static List<OrderPrintEvent> parseBeanCollection(JSONArray jsonArray)
			throws Exception {
		List<OrderPrintEvent> orderPrintEvents = new LinkedList<>();
		OrderPrintEvent orderPrintEvent;
		for (int i = 0; i < jsonArray.length(); i++) {
			orderPrintEvent = OrderPrintEventTableWelroRia
					.parseBean(jsonArray.getJSONObject(i),
							AbstractBean.getDateFormat());
			orderPrintEvents.add(orderPrintEvent);
		}
		return orderPrintEvents;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public Printer getPrinter() {
		return printer;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public OrderPrintType getType() {
		return type;
	}

	/**
	 * The body is empty; the annotation names the columns id, updated_at, sync_order_column,
	 * is_synced and active, and the generated table class offers a getOldBean of the same name
	 * that getOldAbstractBean calls.
	 */
	@WelroRiaLazyMethod(values = { "id", "updated_at", "sync_order_column",
			"is_synced", "active" })
	public void getOldBean() {
	}

	public void setType(OrderPrintType type) {
		this.type = type;
	}

	public String getTerminalShortId() {
		return terminalShortId;
	}

	public void setTerminalShortId(String terminalShortId) {
		this.terminalShortId = terminalShortId;
	}

	@Override
	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public OrderItem getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(OrderItem orderItem) {
		this.orderItem = orderItem;
	}

	public ReceiptStatus getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(ReceiptStatus receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public UUID getTransactionID() {
		return transactionId;
	}

	public void setTransactionID(UUID transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface)
			throws JSONException {
		return OrderPrintEventTableWelroRia.getPushableRow(this, dateInferface);
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface)
			throws JSONException {
		return OrderPrintEventTableWelroRia.getJSONObject(this, dateInferface);
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// No related rows are pushed with this bean; callers get null, not an empty array.
		return null;
	}

	@Override
	public AbstractBean getOldAbstractBean(String terminalShortId) {
		// Calls the generated getOldBean for the given terminal with the arguments null, 1 and 0,
		// and keeps only the first row; a null return means nothing was found, not an error.
		List<OrderPrintEvent> beans = OrderPrintEventTableWelroRia.getOldBean(
				terminalShortId, null, 1, 0);
		if (beans.isEmpty()) {
			return null;
		}
		return beans.get(0);
	}

	@Override
	public void persist() {
		try {
			// Any Exception is caught here, not only SQLException, so neither persist nor
			// persistWithTime ever passes a failure on.
			OrderPrintEventTableWelroRia.persist(this);
		} catch (Exception e) {
			Log.e(OrderPrintEvent.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date updatedAt) {
		// setDataForPersist must run first so the values it sets from updatedAt are part of what
		// persist writes.
		setDataForPersist(updatedAt);
		this.persist();
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			// Only SQLException is caught; unchecked exceptions from the generated update still
			// reach the caller.
			OrderPrintEventTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(OrderPrintEvent.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void refresh() {
		// Unlike persist and update, there is no try/catch, so anything the generated refresh
		// throws reaches the caller.
		OrderPrintEventTableWelroRia.refresh(this);
	}

	public OrderPrintCreator getCreator() {
		return creator;
	}

	public void setCreator(OrderPrintCreator creator) {
		this.creator = creator;
	}

	public enum OrderPrintEventStatus {
		unknown_terminal, unknown, multi_terminal, multi, printed;

		/**
		 * Builds a new array of all five constants in declaration order on each call, so a caller
		 * can change its copy without affecting others.
		 */
		public static OrderPrintEventStatus[] getAll() {
			return new OrderPrintEventStatus[] { unknown_terminal, unknown,
					multi_terminal, multi, printed };
		}

	}

}
