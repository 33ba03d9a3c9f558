/*
 * Records driver and cashier activity, such as status changes and sales, as rows of the
 * driver_tasks table. Each row links a user, client, delivery, order and optional schedule, plus
 * the user's active route node on the same terminal if it was created in the last ten minutes.
 * Each factory method fills a new task, looks up that route node after the user is set, and stamps
 * the row through persistWithTime. generateSellTask and both makeTask forms then copy the task's
 * status and time onto the driver schedule and persist it; the delivery-only path leaves any
 * schedule untouched. Writes go through generated DriverTaskTableWelroRia helpers, and an
 * SQLException from persist or update is logged rather than thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.interfaces.CheckBeanOrderDependencyInterface;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DriverTaskTableWelroRia;
import org.welroria.generated.RouteNodeTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "driver_tasks")
public class DriverTask extends PushableAbstractBean implements WelroRiaInterface, CheckBeanOrderDependencyInterface {
	/**
	 * Set only for non-cashier tasks; in cashier tasks it stays null even though the schedule is
	 * still updated.
	 */
	public DriverSchedule driverSchedule;

	public RouteNode routeNode;

	public DriverTaskStatus status;

	public Date taskAt;

	public String terminalShortId;

	public Client client;

	public Order order;

	public Delivery delivery;

	public User user;

	/**
	 * Filled only by generateSellTask, from the order's number.
	 */
	public Integer orderNo;

	/**
	 * Filled only by the seven-argument makeTask; the six-argument overload passes null.
	 */
	public String statusInfo;

	public DriverTask() {
		// A fresh random id lets a new task be persisted without any prior key assignment.
		id = UUID.randomUUID();
	}

	/**
	 * Keeps a known id, for a task that already has a row.
	 */
	public DriverTask(UUID id) {
		this.id = id;
	}

	/**
	 * Returns the latest active route node of the user on the given terminal,
	 * if it was created within the last 10 minutes.
	 */
	public static RouteNode findRecentRouteNode(User user, String credentialsInfo) {
		if (user != null) {
			// The terminal id is quote-escaped before concatenation, and sorting by created_at
			// DESC puts the newest active node at index 0.
			List<RouteNode> routeNodes = RouteNodeTableWelroRia.get("active=1 AND user_id='" + user.getId()
					+ "' AND terminal_short_id='" + escapeSqlLiteral(credentialsInfo) + "'", "created_at DESC");
			if (!routeNodes.isEmpty()) {
				RouteNode routeNode = routeNodes.get(0);
				// Cutoff is now minus ten minutes, for example 12:20 at 12:30. A node created at
				// 12:25 is returned; one at 12:20 or 12:15 yields null, because after() is strict.
				Calendar instance = Calendar.getInstance();
				instance.setTime(PBLDateUtils.getDate());
				instance.add(Calendar.MINUTE, -10);
				if (routeNode.getCreatedAt().after(instance.getTime())) {
					return routeNode;
				}
			}
		}
		return null;
	}

	/**
	 * Escapes single quotes for use inside an SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// String.valueOf turns null into the text "null" instead of throwing, and each single
		// quote is doubled, so O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * driverSchedule must be non-null even for cashiers, because it still supplies the client and
	 * receives the last status. taskAt and the persist time both come from the order's updatedAt,
	 * not the current clock.
	 */
	public static DriverTask generateSellTask(DriverSchedule driverSchedule, Order order, String terminalShortId,
			boolean isCashier) {
		DriverTask driverTask = new DriverTask();

		if(!isCashier) {
			driverTask.setDriverSchedule(driverSchedule);
		}
		// A cashier's task belongs to the order's cashier; otherwise it belongs to the schedule's
		// user.
		driverTask.setUser(isCashier ? order.getCashier() : driverSchedule.getUser());

		driverTask.setStatus(DriverTaskStatus.sale);
		driverTask.setTaskAt(order.getUpdatedAt());
		driverTask.setTerminalShortId(terminalShortId);
		driverTask.setClient(driverSchedule.getClient());
		driverTask.setOrder(order);
		driverTask.setDelivery(order.getDelivery());
		driverTask.setOrderNo(order.getOrderNo());

		// Must follow setUser, because the route-node lookup keys on the task's user.
		driverTask.setRouteNode(findRecentRouteNode(driverTask.getUser(),
				terminalShortId));

		// The task row is written before the schedule is changed; a logged persist failure does
		// not stop the schedule update below.
		driverTask.persistWithTime(order.getUpdatedAt());

		driverSchedule.setLastTaskAt(driverTask.getTaskAt());
		driverSchedule.setLastStatus(driverTask.getStatus());

		driverSchedule.persist();

		return driverTask;
	}

	/**
	 * Its first argument becomes the terminal short id of the seven-argument form, and status info
	 * is null.
	 */
	public static DriverTask makeTask(String statusInfo, DriverSchedule driverSchedule, DriverTaskStatus driverTaskStatus,
			boolean isCashier, User user, Delivery delivery) {
		return makeTask(statusInfo, driverSchedule, driverTaskStatus, null, isCashier, user, delivery);
	}

	/**
	 * Needs a non-null orderClient for the client. The task has no schedule or orderNo, is stamped
	 * with the current time, and is not returned.
	 */
	public static void makeTaskForDeliveryOnly(String terminalShortId, DriverTaskStatus status, User user, Delivery delivery, OrderClient orderClient, Order order ) {
		DriverTask driverTask = new DriverTask();
		driverTask.setStatus(status);
		driverTask.setTerminalShortId(terminalShortId);
		driverTask.setClient(orderClient.getClient());
		driverTask.setDelivery(delivery);
		driverTask.setOrder(order);
		driverTask.setUser(user);

		driverTask.setRouteNode(findRecentRouteNode(driverTask.getUser(),
				terminalShortId));

		Date now = PBLDateUtils.getDate();
		driverTask.setTaskAt(now);
		driverTask.persistWithTime(now);
	}

	/**
	 * credentialsInfo is stored as the terminal short id and also scopes the route-node lookup.
	 */
	public static DriverTask makeTask(String credentialsInfo, DriverSchedule driverSchedule,
			DriverTaskStatus driverTaskStatus, String statusInfo, boolean isCashier, User user, Delivery delivery) {
		DriverTask driverTask = new DriverTask();

		driverTask.setStatus(driverTaskStatus);
		driverTask.setTerminalShortId(credentialsInfo);
		driverTask.setClient(driverSchedule.getClient());
		driverTask.setDelivery(delivery);

		driverTask.setUser(isCashier
				? user
				: driverSchedule.getUser());

		if (!isCashier) {
			driverTask.setDriverSchedule(driverSchedule);
		}

		driverTask.setStatusInfo(statusInfo);
		// One timestamp feeds taskAt, the persist time and the schedule's lastTaskAt, so all three
		// match exactly.
		Date now = PBLDateUtils.getDate();
		driverTask.setTaskAt(now);
		driverTask.setRouteNode(findRecentRouteNode(driverTask.getUser(), credentialsInfo));
		driverTask.persistWithTime(now);

		driverSchedule.setLastStatus(driverTask.getStatus());
		driverSchedule.setLastTaskAt(now);

		driverSchedule.persist();

		return driverTask;
	}

	/**
	 * @return the client
	 */
	public Client getClient() {
		return client;
	}

	/**
	 * @return the delivery
	 */
	public Delivery getDelivery() {
		return delivery;
	}

	/**
	 * @return the driverSchedule
	 */
	public DriverSchedule getDriverSchedule() {
		return driverSchedule;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return DriverTaskTableWelroRia.getJSONObject(this, dateInferface);
	}

	/**
	 * @return the order
	 */
	@Override
	public Order getOrder() {
		return order;
	}

	/**
	 * @return the orderNo
	 */
	public Integer getOrderNo() {
		return orderNo;
	}

	/**
	 * Supplies no related rows; returns null rather than an empty array.
	 */
	@Override
	public JSONArray getPushableRelations() {
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return DriverTaskTableWelroRia.getPushableRow(this, dateInferface);
	}

	/**
	 * @return the routeNode
	 */
	public RouteNode getRouteNode() {
		return routeNode;
	}

	/**
	 * @return the status
	 */
	public DriverTaskStatus getStatus() {
		return status;
	}

	/**
	 * @return the statusInfo
	 */
	public String getStatusInfo() {
		return statusInfo;
	}

	/**
	 * @return the taskAt
	 */
	public Date getTaskAt() {
		return taskAt;
	}

	/**
	 * @return the terminalShortId
	 */
	public String getTerminalShortId() {
		return terminalShortId;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Failures are only logged under the class's simple name, so callers cannot tell that the row
	 * was not written.
	 */
	@Override
	public void persist() {
		try {
			DriverTaskTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(DriverTask.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date date) {
		this.setDataForPersist(date);
		this.persist();
	}

	@Override
	public void refresh() {
		DriverTaskTableWelroRia.refresh(this);
	}

	/**
	 * @param client
	 *            the client to set
	 */
	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * @param delivery
	 *            the delivery to set
	 */
	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	/**
	 * @param driverSchedule
	 *            the driverSchedule to set
	 */
	public void setDriverSchedule(DriverSchedule driverSchedule) {
		this.driverSchedule = driverSchedule;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(Order order) {
		this.order = order;
	}

	/**
	 * @param orderNo
	 *            the orderNo to set
	 */
	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * @param routeNode
	 *            the routeNode to set
	 */
	public void setRouteNode(RouteNode routeNode) {
		this.routeNode = routeNode;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(DriverTaskStatus status) {
		this.status = status;
	}

	/**
	 * @param statusInfo
	 *            the statusInfo to set
	 */
	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	/**
	 * @param taskAt
	 *            the taskAt to set
	 */
	public void setTaskAt(Date taskAt) {
		this.taskAt = taskAt;
	}

	/**
	 * @param terminalShortId
	 *            the terminalShortId to set
	 */
	public void setTerminalShortId(String terminalShortId) {
		this.terminalShortId = terminalShortId;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Like persist, an SQLException here is logged and swallowed.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			DriverTaskTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(DriverTask.class.getSimpleName(), e.toString(), e);
		}
	}
}
