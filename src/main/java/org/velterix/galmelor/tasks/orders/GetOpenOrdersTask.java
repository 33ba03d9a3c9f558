/*
 * Loads a page of open orders from the local database on a background thread and builds the SQL
 * conditions used to select orders. doInBackground passes the task's filters to getOrders, which
 * queries orders through prepareQueryBuilder and then fills in each order's items, notes, users
 * and client data. onPostExecute hands the list to the listener only if the task was not cancelled
 * and the listener is still added. prepareQueryBuilder combines text search, order source, put-off
 * time window, cashier, room and target limits, while prepareUpdateBuilder builds the narrower
 * paid-not-taken condition that ClosePaidOrdersTask uses. Both builders are used in postfix style:
 * conditions are added first, then and(n) or or(n) is given the number of entries to combine.
 */
package org.velterix.galmelor.tasks.orders;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.BistroActivity;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderClientTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

import pl.aprilapps.ui.AaAsyncTask;
import pl.aprilapps.ui.IAaTask;

/**
 * This class is an async task that loads the open orders list from the
 * local database.
 * 
 * 
 */
public class GetOpenOrdersTask extends AaAsyncTask<Bundle, Void, List<Order>> implements Contract.Common, Contract.Order {
	public int page;
	public int pageSize;
	public User currentCashier;
	public User cashier;
	public List<Room> roomList;
	public List<Target> targetList;
	public LinkedHashSet<PushableAbstractBean.Source> sources;
	public Date longTermDate;
	public GalmelorApplication app;
	
	/**
	 * 
	 * @param listener will actualize view when task was completed.
	 */
	public GetOpenOrdersTask(OnLoadOrdersListener listener, int page, int pageSize, User cashier, List<Room> roomList, List<Target> targetList, LinkedHashSet<PushableAbstractBean.Source> sources, Date longTermDate, GalmelorApplication app) {
		super(listener);
		this.page = page;
		this.pageSize = pageSize;
		this.cashier = cashier;
		this.roomList = roomList;
		this.targetList = targetList;
		this.sources = sources;
		this.longTermDate = longTermDate;
		this.app = app;
		// Read once here, so a cashier change after construction does not affect this task; app
		// must be non-null at construction.
		this.currentCashier = app.getCurrentCashier();
	}

	@Override
	public List<Order> doInBackground(Bundle... args) {
		// Needs at least one argument, though that Bundle may be null; without the application an
		// empty list is returned.
		if (app != null) {
		    return getOrders(args[0], app.getUsers(), currentCashier, page, pageSize, cashier, roomList, targetList, sources, longTermDate, app);
		} else return Collections.emptyList();
	}

	public static List<Order> getOrders(Bundle args, List<User> users, User currentCashier, int page, int pageSize, User cashier, List<Room> roomList, List<Target> targetList, LinkedHashSet<PushableAbstractBean.Source> sources, Date longTermDate, GalmelorApplication app) {
		// Both keys are optional; a client filter takes precedence over the text filter inside
		// prepareQueryBuilder.
		String filter = (args != null  && args.containsKey("bundle_filter")) ? args.getString("bundle_filter") : null;
		String filterClient = (args != null && args.containsKey("bundle_filter_client")) ? args.getString("bundle_filter_client") : null;
		long start = System.nanoTime();
		List<Order> orders = new ArrayList<>();
		try {
		    // Newest orders come first, and the offset is page * pageSize, so page 2 with 20 per
		    // page skips 40 rows. A null longTermDate selects current orders, otherwise put-off
		    // ones; only whether it is null matters.
		    orders = OrderTableWelroRia.getOrderForOpenOrders(prepareQueryBuilder(cashier, roomList, targetList, filter, sources, 
		                                                                                          (longTermDate == null ? LongType.current : LongType.putOff), app.getCurrentLocation(), filterClient).build(),
			                                                            "created_at DESC", pageSize, (page * pageSize));
			for (Order order : orders) {
				// Only active top-level items (no parent item), oldest first.
				order.setOrderItems(OrderItemTableWelroRia.getOrderItemForOpenOrders("order_id = \"" + order.getId() + "\" AND active =1 AND order_item_parent_id IS NULL ", "created_at ASC", 0, 0));

				order.setNotes(NoteTableWelroRia.get("order_id = \"" + order.getId() + "\" AND active =1 AND type =\"" + Note.NoteType.order + "\"", null));

				order.updateReachedKitchen(app);
				if (order.getUser() != null) {
					// Users already held by the application are reused by equality. Otherwise the
					// id is looked up in the database, and if that finds nothing the order keeps
					// the user it had.
					int index = users.indexOf(order.getUser());
					if (index > -1) {
					    order.setUser(users.get(index));
					} else {
						List<User> usersList = UserTableWelroRia.getUserForOpenOrders("id = \"" + order.getUser().getId() + "\"", null, 0, 0);
						if (usersList.size() > 0) {
						    order.setUser(usersList.get(0));
						}
					}
				}
				if(order.getCashier() != null) {
					int index = users.indexOf(order.getCashier());
					if(index > -1) {
					    order.setCashier(users.get(index));
					} else {
						List<User> usersList = UserTableWelroRia.getUserForOpenOrders("id = \"" + order.getCashier().getId() + "\"", null, 0, 0);
						if (usersList.size() > 0) {
							order.setCashier(usersList.get(0));
						}
					}
				}
                if (order.getOrderClient() != null) {
                	order.getOrderClient().refresh();
                }
				if (order.getOrderRecipient() != null) {
					order.getOrderRecipient().refresh();
				}
			}
		} catch (Exception e) {
			// Any exception stops enrichment: a failed query gives an empty list, and a failure
			// midway returns the orders with only some of them filled in.
			Log.e(GetOpenOrdersTask.class.getName(), e.toString());
		}
		long elapsedTime = System.nanoTime() - start;
		Log.e("GalmeLor", "OpenOrder Time: " + elapsedTime / 1000000);
		return orders;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPostExecute(List<Order> x) {
		super.onPostExecute(x);
		if (PBLUtils.getAPILevel() < 17) {
			// Both branches apply the same rule: the listener gets the list only for a task that
			// was not cancelled while the listener is still added.
			if (!isCancelled() && getListener().isAdded()) {
				getListener().onOrdersLoaded(x);
			}
		} else if (!isCancelled() && getListener().isAdded()) {
			getListener().onOrdersLoaded(x);
		}
	}

	@Override
	public BistroActivity getActivity() {
		return (BistroActivity) super.getActivity();
	}

	@Override
	public OnLoadOrdersListener getListener() {
		return (OnLoadOrdersListener) super.getListener();
	}
	
	/**
	 * Listener that receives the loaded open orders.
	 * 
	 * 
	 */
	public interface OnLoadOrdersListener extends IAaTask {

		/**
		 * Tells whether the listener is still added to its activity.
		 * 
		 * @return true if it is added to activity.
		 */
		public boolean isAdded();

		/**
		 * Called with the result after task completed.
		 * 
		 * @param o
		 *            is the loaded list of orders.
		 */
		public void onOrdersLoaded(List<Order> o);

	}
	
	/**
	 * current and putOff each add a time condition in prepareQueryBuilder; all adds none.
	 */
	public enum LongType {
        current,
        putOff,
        all
    }
	
	public static WelroRiaWhereBuilder prepareQueryBuilder(User cashier, List<Room> roomList, List<Target> target, String filter, LinkedHashSet<PushableAbstractBean.Source> sources, LongType longType, Location location, String filterClient) {
	    // Every query starts with active, non-history orders; each later block ends with and(2) to
	    // join its own group to what came before.
	    WelroRiaWhereBuilder where = new WelroRiaWhereBuilder();
	    where.eq("is_history", false);
        where.eq("active", true);
        where.and(2);

        // Exact client id: orders are limited to those linked to an active client record with that
        // id.
        if (filterClient != null) {
        	List<OrderClient> clients = OrderClientTableWelroRia.get("active=1 AND client_id='" + filterClient.replace("'", "''") + "'", null);
        	// in() with no match adds a condition that holds for no row, so nothing is returned.
        	List<UUID> orderIds = new ArrayList<>();
	        for (OrderClient client : clients) {
		        orderIds.add(client.getOrder().getId());
	        }
	        where.in("id", orderIds);
	        where.and(2);
        } else if (filter != null) {
            // quotes are doubled so the search text stays inside its SQL literal
            String clientFilter = filter.replace("\"", "\"\"");
            // Two escaped copies are kept: clientFilter for the double-quoted literals in the
            // client query, likeFilter for the single-quoted literals in the order conditions.
            String likeFilter = filter.replace("'", "''");
            List<OrderClient> clients = OrderClientTableWelroRia.get("active=1 AND (name like \"%" + clientFilter + "%\" OR email like \"%" + clientFilter + "%\" OR street like \"%" + clientFilter + "%\" OR note like \"%" + clientFilter + "%\" OR phone like \"%" + clientFilter + "%\" OR nip like \"%" + clientFilter + "%\" OR city like \"%" + clientFilter + "%\")", null);
            // Each active client whose name, email, street, note, phone, nip or city contains the
            // text adds one id match to the OR group.
            for (OrderClient client : clients) {
                where.eq("id", client.getOrder().getId());
            }
            where.raw("terminal_short_id||' '||order_no LIKE '%" + likeFilter + "%'");
            where.raw("terminal_short_id||order_no LIKE '%" + likeFilter + "%'");
            where.raw("table_name LIKE '%" + likeFilter + "%'");
            where.raw("id in (select order_id from notes where active =1 AND type =\"" + Note.NoteType.order + "\" AND content LIKE '%" + likeFilter + "%')");
            where.raw("barcode LIKE '%" + likeFilter + "%'");
            where.raw("secondary_order_no LIKE '%" + likeFilter + "%'");
            
            // Decimal commas become dots so a typed amount can match the price text; the table
            // number test further down also sees this changed text.
            if (filter.contains(",")) {
                filter = filter.replace(",", ".");
            }
            // A whole amount is matched exactly: "12,00" becomes "12.00", then "12.0", and only a
            // total whose text is 12.0 matches.
            if (filter.contains(".00")) {
                filter = filter.replaceAll("\\.[0]{2,}$", ".0");
                where.raw("CAST(`gross_price_total` AS VARCHAR) LIKE '" + filter.replace("'", "''") + "'");
            } else if (filter.matches(".*\\..0.*")) {
                try {
                    double v = Double.parseDouble(filter);
                    where.raw("CAST(`gross_price_total` AS VARCHAR) LIKE '" + v + "%'");
                } catch (Exception e) {
                    where.raw("CAST(`gross_price_total` AS VARCHAR) LIKE '" + filter.replace("'", "''") + "%'");
                }
            } else {
                where.raw("CAST(`gross_price_total` AS VARCHAR) LIKE '" + filter.replace("'", "''") + "%'");
            }
            int sizeClients = 0; 
            if (!clients.isEmpty()) sizeClients = clients.size();
            where.eq("table_no", filter);
            // sizeClients + 8 is the number of alternatives added in this branch: one per matching
            // client, six raw text matches, one price match and the table number. An order matches
            // when any of them holds.
            int i = sizeClients + 8;
            where.or(i);
            where.and(2);
        }
        
        // Each source adds one condition. terminal also matches a null source, folded into one
        // condition by or(2), so the count for or() stays sources.size().
        if (sources != null && !sources.isEmpty()) {
            for (PushableAbstractBean.Source source : sources) {
                where.eq("source", source);
                if(source == PushableAbstractBean.Source.terminal) {
                    where.isNull("source");
                    where.or(2);
                }
            }
            if (sources.size() > 1) {
                where.or(sources.size());
            }
            where.and(2);
        }
        
        // The put-off window is in seconds: 24 hours unless the location sets its own value. The
        // limit is now plus that many seconds.
        Integer autoPutOffSeconds = 24 * 60 * 60; // 24 hours
        if (location != null && location.getAutoOrderPutOff() != null) {
            autoPutOffSeconds =  location.getAutoOrderPutOff();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PBLDateUtils.getDate());
        calendar.add(Calendar.SECOND, autoPutOffSeconds);

        // putOff keeps orders predicted at or after the limit with no current_order flag, or
        // orders flagged current_order false. current keeps orders with no predicted time, orders
        // predicted before the limit with no flag, or orders flagged true. With the default 24
        // hours, an unflagged order predicted 30 hours ahead is put off and one predicted 2 hours
        // ahead is current.
        if (longType == LongType.putOff) {
            where.ge("predicted_at", calendar.getTime());
            where.isNull("current_order");
            where.and(2);
            where.eq("current_order", false);
            where.or(2);
            where.and(2);
        } else if (longType == LongType.current) {
            where.isNull("predicted_at");
            where.lt("predicted_at", calendar.getTime());
            where.isNull("current_order");
            where.and(2);
            where.eq("current_order", true);
            where.or(3);
            where.and(2);
        }

		// Limits the result to orders whose user_id is this cashier.
		if (cashier != null) {
			where.eq("user_id", cashier.getId());
			where.and(2);
		}

		// With both lists, one OR group spans all rooms and targets, so an order matching any
		// listed room or any listed target passes; the or() count is the sum of both sizes.
		if (roomList != null && !roomList.isEmpty() && target != null && !target.isEmpty()) {
			for (Room room : roomList) {
				// The "no room" entry matches orders that have no room id.
				if (room.isNoRoom()) {
					where.isNull("room_id");
				} else {
					where.eq("room_id", room.getId());
				}
			}
			for (Target tar : target) {
				where.eq("target", tar);
			}

			where.or(target.size() + roomList.size());
			where.and(2);
		} else if (roomList != null && !roomList.isEmpty()) {
			for (Room room : roomList) {
				if (room.isNoRoom()) {
					where.isNull("room_id");
				} else {
					where.eq("room_id", room.getId());
				}
			}
			// or() is only needed for two or more entries; a single room condition is joined
			// directly by and(2).
			if (roomList.size() > 1)
				where.or(roomList.size());
			where.and(2);
		} else if (target != null && !target.isEmpty()) {
			for (Target tar : target) {
				where.eq("target", tar);
			}
			if (target.size() > 1)
				where.or(target.size());
			where.and(2);
		}
		return where;
	}

    /**
     * Builds the condition for active paid orders that are not yet taken,
     * limited by cashier, rooms and targets; delivery orders are left out
     * unless hasPermissionToCourier is set.
     */
    public static WelroRiaWhereBuilder prepareUpdateBuilder(User cashier, List<Room> roomList, List<Target> targetList, boolean hasPermissionToCourier) {
        WelroRiaWhereBuilder where = new WelroRiaWhereBuilder();
        where.eq("status", com.galmelor.poslib.enums.Status.paid);
        where.notEq("progress_status", ProgressStatus.taken);
        where.and(2);
        where.eq("active", true);
        where.and(2);

        // Same cashier, room and target rules as in prepareQueryBuilder, added on top of paid, not
        // taken and active.
        if (cashier != null) {
            where.eq("user_id", cashier.getId());
            where.and(2);
        }

        if (roomList != null && !roomList.isEmpty() && targetList != null && !targetList.isEmpty()) {
            for (Room room : roomList) {
                if (room.isNoRoom()) {
                    where.isNull("room_id");
                } else {
                    where.eq("room_id", room.getId());
                }
            }

            for (Target tar : targetList) {
                where.eq("target", tar);
            }
            where.or(targetList.size() + roomList.size());
            where.and(2);
        } else if (roomList != null && !roomList.isEmpty()) {
            for (Room room : roomList) {
                if (room.isNoRoom()) {
                    where.isNull("room_id");
                } else {
                    where.eq("room_id", room.getId());
                }
            }
            if (roomList.size() > 1)
                where.or(roomList.size());
            where.and(2);
        } else if (targetList != null && !targetList.isEmpty()) {
            for (Target tar : targetList) {
                where.eq("target", tar);
            }
            if (targetList.size() > 1)
                where.or(targetList.size());
            where.and(2);
        }

        if (!hasPermissionToCourier) {
            where.notEq("target", Target.delivery);
            where.and(2);
        }
        return where;
    }

}
