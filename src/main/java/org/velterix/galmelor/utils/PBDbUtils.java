/*
 * Static database helpers for the order, kitchen and staff screens. Most methods build SQL
 * selection strings by concatenating bean ids and enum names, then pass them to the generated
 * table accessors or to raw SQLite queries, and load, refresh or update the beans they return. Two
 * recommendation paths use the same lookup rules. hasPromosOrRecommendations checks manual
 * recommendations (automatic = 0) and combo discounts. addAutomaticRecommendations pushes
 * automatic ones (automatic = 1) onto the activity through PBActivityUtils. removeOrderItem and
 * onUserChangeAction change in-memory beans, recalculate or persist them, and then report back
 * through listener or activity callbacks and broadcast intents.
 */
package org.velterix.galmelor.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemRecommendation;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.DefaultWorkType;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.ItemAndItemSetCursorWrapper;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardAddPointsRequest;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.ItemRecommendationTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.ReservationTableWelroRia;
import org.welroria.generated.UserTableWelroRia;
import org.welroria.generated.WorkTimeTableWelroRia;

/**
 * Unqualified helpers used below, such as isBeanPersisted, refreshColor, refreshIngredientColor,
 * onWorkStarted and onWorkStopped, are not declared here and carry no static import. They resolve
 * to static members inherited from PBLDbUtils. Every method is static and keeps no state of its
 * own; all shared state lives in the database, the beans passed in and the application object.
 */
public class PBDbUtils extends PBLDbUtils {

    public static final String LOG_TAG = PBDbUtils.class.getSimpleName();

    /**
     * Selects which filter and loader getOrders uses, and whether it fills in order items
     * afterwards.
     */
    public enum BistroContextType {
        Kitchen,
        Split,
        Users,
        Tables;

        BistroContextType() {

        }

        /**
         * Returns a new array on every call, in the same order as the declared constants, so
         * callers may modify it freely.
         */
        public static BistroContextType[] allValues() {
            return new BistroContextType[]{Kitchen, Split, Users, Tables};
        }
    }

    /**
     * Keeps the elements of new_items whose parent equals orderItem, in their original order, by
     * calling orderItem.equals on each parent. For example, if the list holds a set S and its
     * children A and B, passing S returns [A, B]. An item with no parent never matches, and no
     * match gives an empty list. Every element must be an OrderItem because of the cast in the
     * loop header.
     */
    public static List collectSetMembers(List new_items, OrderItem orderItem) {
        List return_items = new ArrayList();
        for (OrderItem tmp : (List<OrderItem>) new_items) {
            if (orderItem.equals(tmp.getOrderItemParent()))
                return_items.add(tmp);
        }
        return return_items;
    }

    /**
     * Builds the selection for combo discounts that apply to this meal size. It matches rows bound
     * to the owning set or item with no specific meal size, or rows bound to exactly this meal
     * size. It also requires a second item or second meal size, active = 1 and available = 1.
     */
    public static String buildDiscountQuery(MealSize mealSize) {
        // A meal size that belongs to a set is matched on item_set_id. Otherwise the fallback
        // branch reads getItem().getId(), so the meal size must have either a set or an item.
        // Example: meal size m1 of item i1 yields "... ((item_id='i1' AND meal_size_id IS NULL )
        // OR meal_size_id='m1') AND ...".
        if (mealSize.getItemSet() != null) {
            return "active = 1 AND (("
                + "item_set_id='" + mealSize.getItemSet().getId() + "'" + " AND "
                + "meal_size_id IS NULL " + ")" + " OR " + "meal_size_id='" + mealSize.getId()
                + "') AND (" + "second_item_id IS NOT NULL OR " + "second_meal_size_id"
                + " IS NOT NULL) AND " + "available=1";
        }
        return "active = 1 AND (("
            + "item_id='" + mealSize.getItem().getId() + "'" + " AND "
            + "meal_size_id IS NULL " + ")" + " OR " + "meal_size_id='" + mealSize.getId()
            + "') AND (" + "second_item_id IS NOT NULL OR " + "second_meal_size_id"
            + " IS NOT NULL) AND " + "available=1";
    }

    /**
     * Looks up every automatic recommendation that applies to the meal size just ordered and adds
     * each recommended, currently sellable meal size to the activity. A recommendation may point
     * at one meal size or at a whole category. The category case expands to every visible meal
     * size in that category. Any exception is only logged, and recommendations already added
     * before the failure stay added.
     */
    public static void addAutomaticRecommendations(OrderItem orderItem, MealSize mealSize, BaseOrderActivity activity, Target target) {
        try {
            AbstractBean category;
            // Refreshes the owning item or set first so that its category is loaded. A meal size
            // with neither item nor set throws here, and the outer catch swallows the error.
            if (mealSize.getItem() != null) {
                mealSize.getItem().refresh();
                category = mealSize.getItem().getCategory();
            } else {
                mealSize.getItemSet().refresh();
                category = mealSize.getItemSet().getCategory();
            }

            // A recommendation matches on this meal size id, on the category, or, only for
            // item-owned meal sizes, on the item id with no meal size set. The order_target must
            // be null (any target) or equal the given target's string form. Set-owned meal sizes
            // skip the item clause entirely, so they match only by meal size or category.
            String query = "active = 1" + " AND ( "
                + "meal_size_id" + "=" + "'" + mealSize.getId() + "'"
                + " OR " + (mealSize.getItem() != null ? "(" + "meal_size_id"
                + " IS NULL AND " + "item_id" + "=" + "'"
                + mealSize.getItem().getId() + "') OR " : "") + "category_id" + "=" + "'"
                + category.getId() + "') AND ("
                + "order_target" + " IS NULL OR "
                + "order_target" + "= '" + target
                + "') AND "
                + "automatic" + " = 1";

            List<ItemRecommendation> itemRecommendationsList = ItemRecommendationTableWelroRia.get(query, null);
            for (ItemRecommendation itemRecommendation : itemRecommendationsList) {
                if (itemRecommendation.getRecommendedMealSize() != null) {
                    MealSize recommendedMealSize = itemRecommendation.getRecommendedMealSize();
                    recommendedMealSize.refresh();
                    if (recommendedMealSize.getItem() != null) {
                        recommendedMealSize.getItem().refresh();
                        // All five flags must pass: item and meal size active, item available, and
                        // neither hidden on the menu. Otherwise this recommendation is silently
                        // skipped.
                        if (recommendedMealSize.getItem().isActive()
                            && recommendedMealSize.isActive()
                            && recommendedMealSize.getItem().isAvailable()
                            && !recommendedMealSize.getItem().isHiddenOnMenu()
                            && !recommendedMealSize.isHiddenOnMenu()) {
                            // For included-in-price packages or deposits on a plain item (not a
                            // set or mixed pizza), the recommended price is taken out of the
                            // ordered item's single gross price. It is only taken when the ordered
                            // item costs strictly more. Example: 12.00 with a 0.50 package becomes
                            // 11.50. At a price of 0.50 or less, nothing is subtracted, but the
                            // recommendation is still added.
                            if (itemRecommendation.isIncludedInPrice() && (recommendedMealSize.getItem().isPackage()
                                || recommendedMealSize.getItem().isRefundableDeposit()) && !orderItem.isSet()
                                && !orderItem.isMixedPizza() && orderItem.getGrossPriceSingle() > recommendedMealSize.getPrice()) {
                                orderItem.setGrossPriceSingle(orderItem.getGrossPriceSingle() - recommendedMealSize.getPrice());
                            }
                            // The quantity is derived from the triggering meal size and order
                            // item, not from the recommendation itself.
                            PBActivityUtils.addRecommendation(recommendedMealSize, activity,
                                PBActivityUtils.getRecommendationQuantity(activity, mealSize, orderItem, true),
                                RecommendationSource.autoRecommendation, target);
                        }
                    } else if (recommendedMealSize.getItemSet() != null) {
                        recommendedMealSize.getItemSet().refresh();
                        if (recommendedMealSize.getItemSet().isActive()
                            && recommendedMealSize.isActive()
                            && recommendedMealSize.getItemSet().isAvailable()
                            && !recommendedMealSize.getItemSet().isHiddenOnMenu()
                            && !recommendedMealSize.isHiddenOnMenu())
                            PBActivityUtils.addRecommendation(recommendedMealSize, activity,
                                PBActivityUtils.getRecommendationQuantity(activity, mealSize, orderItem, true),
                                RecommendationSource.autoRecommendation, target);
                    }
                } else if (itemRecommendation.getRecommendedCategory() != null) {
                    // Lists the meal sizes of the recommended category's items and item sets that
                    // are active and visible and whose category is not hidden, merged by UNION and
                    // ordered by position. Both %1$s placeholders receive the same category id.
                    SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
                    String sql = String.format(
                        "SELECT DISTINCT id, name, size FROM "
                            + "(SELECT i.name as name, i.position as position, i._id as _id, "
                            + "m.id as id, m.size as size from items i LEFT JOIN meal_sizes m ON i.id=m.item_id "
                            + "LEFT JOIN categories cat ON category_id=cat.id "
                            + "WHERE (i.active=1 AND i.hide_on_menu=0 AND cat.hide_on_menu=0 AND i.category_id='%1$s' "
                            + "AND m.active=1 AND m.hide_on_menu=0) UNION " + "SELECT s.name as name, s.position as position, "
                            + "s._id as _id, n.id as id, n.size as size from item_sets s LEFT JOIN meal_sizes n "
                            + "ON s.id=n.item_set_id LEFT JOIN categories catt ON category_id=catt.id "
                            + "WHERE (s.active=1 AND s.hide_on_menu=0 AND catt.hide_on_menu=0 AND s.category_id='%1$s' "
                            + "AND n.active=1 AND n.hide_on_menu=0) " + "ORDER BY position) q;",
                        itemRecommendation.getRecommendedCategory().getId().toString());
                    Cursor query_items = db.rawQuery(sql, null);
                    // If the cursor comes back closed, this recommendation contributes nothing and
                    // the loop moves on.
                    if (!query_items.isClosed()) {
                        ItemAndItemSetCursorWrapper cursorWrapper = new ItemAndItemSetCursorWrapper(query_items,
                            query_items.getCount());
                        List<ItemWithSizeObject> itemsWithSizesToSort = cursorWrapper.getItemsWithSizes();
                        for (ItemWithSizeObject itemWithSizeObject : itemsWithSizesToSort) {
                            if (itemWithSizeObject.getItem() instanceof Item) {
                                Item item = (Item) itemWithSizeObject.getItem();
                                if (itemWithSizeObject.getMealSize() != null) {
                                    // The SQL already filters active and hidden rows but does not
                                    // check availability. This Java check is what excludes
                                    // unavailable items.
                                    if (item.isActive() && itemWithSizeObject.getMealSize().isActive() && item.isAvailable()
                                        && !item.isHiddenOnMenu() && !itemWithSizeObject.getMealSize().isHiddenOnMenu()) {
                                        // Reads the package and deposit flags from the meal size's
                                        // own item reference rather than from the row's item
                                        // object, then applies the same strictly-greater price
                                        // reduction as the single meal size branch.
                                        if (itemRecommendation.isIncludedInPrice() && (itemWithSizeObject.getMealSize().getItem().isPackage()
                                            || itemWithSizeObject.getMealSize().getItem().isRefundableDeposit())
                                            && !orderItem.isSet() && !orderItem.isMixedPizza()
                                            && orderItem.getGrossPriceSingle() > itemWithSizeObject.getMealSize().getPrice()) {
                                            orderItem.setGrossPriceSingle(orderItem.getGrossPriceSingle() - itemWithSizeObject.getMealSize().getPrice());
                                        }
                                        PBActivityUtils.addRecommendation(itemWithSizeObject.getMealSize(), activity,
                                            PBActivityUtils.getRecommendationQuantity(activity, mealSize, orderItem, true),
                                            RecommendationSource.autoRecommendation, target);
                                    }
                                }
                            } else if (itemWithSizeObject.getItem() instanceof ItemSet) {
                                ItemSet itemSet = (ItemSet) itemWithSizeObject.getItem();
                                if (itemWithSizeObject.getMealSize() != null) {
                                    // Category members that are item sets are added without any
                                    // price reduction, as in the single meal size branch.
                                    if (itemSet.isActive() && itemWithSizeObject.getMealSize().isActive() && itemSet.isAvailable() && !itemSet.isHiddenOnMenu() && !itemWithSizeObject.getMealSize().isHiddenOnMenu())
                                        PBActivityUtils.addRecommendation(itemWithSizeObject.getMealSize(), activity,
                                            PBActivityUtils.getRecommendationQuantity(activity, mealSize, orderItem, true),
                                            RecommendationSource.autoRecommendation, target);
                                }
                            }
                        }
                        // The cursor is closed only when the loop finishes normally. An exception
                        // thrown inside the loop goes straight to the catch below.
                        if (!query_items.isClosed())
                            query_items.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Loads one page of active orders for the given screen and then fills in related beans for the
     * Kitchen and Users contexts. querySoFar is appended verbatim after each base filter,
     * following a single space. It must therefore be empty or start with a connective such as "AND
     * ...". Any failure is logged and returns an empty list, never a partial one.
     */
    public static List<Order> getOrders(BistroContextType contextType, GalmelorApplication app, String querySoFar, int offset, int limit) {
        try {
        	long time = System.currentTimeMillis();
            // Newest first by default. Only the kitchen view overrides this to oldest first, so
            // the earliest queued order comes first.
            String orderSortingOrder = "created_at DESC";
            List<Order> orders;
            if (contextType == BistroContextType.Kitchen) {
                // Kitchen shows orders that are not archived to history and are either enqueued or
                // in progress.
                String query = "active =1 AND " + "is_history =0 AND "
                    + "(" + "progress_status =" + "\"" + ProgressStatus.enqueued + "\"" + " OR "
                    + "progress_status = " + "\"" + ProgressStatus.in_progress + "\") " + querySoFar;
                orderSortingOrder = "created_at ASC";
                orders = OrderTableWelroRia.getOrderForKitchen(query, orderSortingOrder, limit, offset);
            } else if (contextType == BistroContextType.Split) {
                // Split and Users apply the same filter, open and not rejected. They differ only
                // in the loader that turns rows into beans.
                String query = "active =1 AND " + "status = "
                    + "\"" + Status.open + "\"" + " AND " + "progress_status !="
                    + "\"" + ProgressStatus.rejected + "\" " + querySoFar;
                orders = OrderTableWelroRia.getOrderForOpenOrders(query, orderSortingOrder, limit, offset);
            } else if (contextType == BistroContextType.Users) {
                String query = "active =1 AND " + "status = "
                    + "\"" + Status.open + "\"" + " AND " + "progress_status !="
                    + "\"" + ProgressStatus.rejected + "\" " + querySoFar;
                orders = OrderTableWelroRia.getOrderForUserActivity(query, orderSortingOrder, limit, offset);
            } else {
                String query = "active =1 AND " + "is_history = 0 " + querySoFar;
                orders = OrderTableWelroRia.getOrderForTablesActivity(query, orderSortingOrder, limit, offset);
            }
            
            // Only Kitchen and Users orders get their items and related beans loaded here. Split
            // and Tables orders are returned exactly as their loaders built them.
            for (Order order : orders) {
                if (contextType == BistroContextType.Kitchen) {
                    // Kitchen items are all items of the order with a place other than none,
                    // including set children. Keeping children in this list is what lets
                    // collectSetMembers find them further down.
                    String subquery = "order_id = " + "\"" + order.getId() + "\""
                        + " AND " + "place != " + "\"" + PlaceType.none + "\" ";
                    List<OrderItem> orderItems = OrderItemTableWelroRia.getOrderItemForKitchenActivity(subquery, "serve_order ASC", 0, 0);
                    order.setOrderItems(orderItems);
                    order.getNotes(app);
                    // Loads ingredients and display colours for each item and links it back to its
                    // order before the grouping pass below needs them.
                    for (OrderItem orderItem : orderItems) {
                        orderItem.getActiveLazyIngredients();
                        refreshColor(orderItem);
                        refreshIngredientColor(orderItem);
                        orderItem.setOrder(order);
                    }
                    List<OrderItem> allOrderItems = order.getOrderItems();
                    // Service, mixed pizza and set parents receive their children from the loaded
                    // list, sorted by group position. Other items keep whatever set members they
                    // already had.
                    for (OrderItem orderItem : allOrderItems) {
                        if (orderItem.isService() || orderItem.isMixedPizza() || orderItem.isSet()) {
                            List sortedItemItemSetKitchen = collectSetMembers(orderItems, orderItem);
                            Collections.sort(sortedItemItemSetKitchen, OrderItem.itemSetGroupPositionComparator);
                            orderItem.setSetMembers(sortedItemItemSetKitchen);
                            orderItem.setOrder(order);
                        }
                    }
                    // Replaces the order's user with one loaded by the open-orders user loader,
                    // taking the first row. If nothing is found, the existing user object stays.
                    if (order.getUser() != null) {
                        subquery = "id=" + "\"" + order.getUser().getId() + "\"";
                        List<User> usersCurrentOrders = UserTableWelroRia.getUserForOpenOrders(subquery, null, 1, 0);
                        if (!usersCurrentOrders.isEmpty())
                            order.setUser(usersCurrentOrders.get(0));
                    }
                } else if (contextType == BistroContextType.Users) {
                    // Users context shows only active top-level items, since children have a
                    // non-null parent id.
                    String subquery = "active =1 AND " + "order_id"
                        + " = " + "\"" + order.getId() + "\"" + " AND " + "order_item_parent_id"
                        + " IS NULL ";
                    List<OrderItem> orderItems = OrderItemTableWelroRia.getOrderItemForUserActivity(subquery, null, 0, 0);
                    order.setOrderItems(orderItems);
                    order.getNotes(app);
                    // Client, recipient and user are refreshed only when present, so a null
                    // reference is never dereferenced.
                    if (order.getOrderClient() != null)
                        order.getOrderClient().refresh();
                    if (order.getOrderRecipient() != null)
                        order.getOrderRecipient().refresh();
                    if (order.getUser() != null)
                        order.getUser().refresh();
                }
            }
            
            Log.i(LOG_TAG, "Time: " + (System.currentTimeMillis() - time) + " ms.");

            return orders;
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
        return new ArrayList<Order>();
    }

    /**
     * Finds non-cancelled active reservations that start near the given time, optionally limited
     * to a room and a table. The window half-width is the location's busy time. Multiplying by
     * 60000 treats that value as minutes and converts it to milliseconds, so 30 becomes 1,800,000
     * ms.
     */
    public static List<Reservation> getReservationsForTime(GalmelorApplication application, Room currentRoom, Table currentTable, Date date) {
        long busyTime = application.getCurrentLocation().getRoomsNotificationBusyTime() * 60000L;
        StringBuilder querySoFar = new StringBuilder();
        // The table filter is nested inside the room check. A real table is ignored when the room
        // is null or the no-room placeholder.
        if (currentRoom != null && !currentRoom.isNoRoom()) {
            querySoFar.append("room_id").append("=\"").append(currentRoom.getId().toString()).append("\" AND ");
            if (currentTable != null && !currentTable.isNoTable())
                querySoFar.append("table_id").append("=\"").append(currentTable.getId().toString()).append("\" AND ");
        }
        // Both bounds are strict. With date 12:00 and a busy time of 30, only reservations after
        // 11:30 and before 12:30 match, so one starting exactly at 11:30 is excluded.
        querySoFar.append("starts_at").append("<").append(date.getTime() + busyTime).append(" AND ")
            .append("starts_at").append(">").append(date.getTime() - busyTime).append(" AND ")
            .append("status").append("!=").append("\"").append(ReservationStatus.canceled)
            .append("\"").append(" AND ")
            .append("active").append("=1");
        return ReservationTableWelroRia.get(querySoFar.toString(), null);
    }

    /**
     * Answers whether the ordered meal size has anything to offer. That means either a combo
     * discount, or at least one manual recommendation whose target is currently sellable. Unlike
     * addAutomaticRecommendations, nothing is added or priced. Any exception yields false.
     */
    public static boolean hasPromosOrRecommendations(OrderItem orderItem, MealSize mealSize, Target target) {
        try {
            AbstractBean category;
            if (mealSize.getItem() != null) {
                mealSize.getItem().refresh();
                category = mealSize.getItem().getCategory();
            } else {
                mealSize.getItemSet().refresh();
                category = mealSize.getItemSet().getCategory();
            }
            // The discount check runs only for a non-null, top-level order item. Set children and
            // a null orderItem go straight to the recommendation lookup.
            if (orderItem != null && orderItem.getOrderItemParent() == null && !DiscountTableWelroRia.get(buildDiscountQuery(mealSize), null).isEmpty())
                return true;

            // The same matching rules as the automatic lookup, restricted to manual
            // recommendations with automatic = 0.
            String query = "active = 1" + " AND ( "
                + "meal_size_id" + "=" + "'" + mealSize.getId() + "'"
                + " OR " + (mealSize.getItem() != null ? "(" + "meal_size_id"
                + " IS NULL AND " + "item_id" + "=" + "'"
                + mealSize.getItem().getId() + "') OR " : "") + "category_id" + "=" + "'"
                + category.getId()  + "') AND ("
                + "order_target" + " IS NULL OR "
                + "order_target" + "= '" + target
                + "') AND "
                + "automatic" + " = 0";

            List<ItemRecommendation> itemRecommendationsList = ItemRecommendationTableWelroRia.get(query, null);
            // An explicit iterator is used so that unusable recommendations can be removed while
            // looping. Whatever is left decides the result.
            Iterator<ItemRecommendation> iterator = itemRecommendationsList.iterator();
            while (iterator.hasNext()) {
                ItemRecommendation itemRecommendation = iterator.next();
                // A recommendation is dropped only when a check below positively fails. One whose
                // meal size has neither item nor set, or that has neither meal size nor category,
                // stays in the list and counts as usable.
                if (itemRecommendation.getRecommendedMealSize() != null) {
                    MealSize recommendedMealSize = itemRecommendation.getRecommendedMealSize();
                    recommendedMealSize.refresh();
                    if (recommendedMealSize.getItem() != null) {
                        recommendedMealSize.getItem().refresh();
                        if (!recommendedMealSize.getItem().isActive()
                            || !recommendedMealSize.isActive()
                            || !recommendedMealSize.getItem().isAvailable()
                            || recommendedMealSize.getItem().isHiddenOnMenu()
                            || recommendedMealSize.isHiddenOnMenu())
                            iterator.remove();
                    } else if (recommendedMealSize.getItemSet() != null) {
                        recommendedMealSize.getItemSet().refresh();
                        if (!recommendedMealSize.getItemSet().isActive()
                            || !recommendedMealSize.isActive()
                            || !recommendedMealSize.getItemSet().isAvailable()
                            || recommendedMealSize.getItemSet().isHiddenOnMenu()
                            || recommendedMealSize.isHiddenOnMenu())
                            iterator.remove();
                    }
                } else if (itemRecommendation.getRecommendedCategory() != null) {
                    SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
                    String sql = String.format(
                        "SELECT DISTINCT id, name, size FROM "
                            + "(SELECT i.name as name, i.position as position, i._id as _id, "
                            + "m.id as id, m.size as size from items i LEFT JOIN meal_sizes m ON i.id=m.item_id "
                            + "LEFT JOIN categories cat ON category_id=cat.id "
                            + "WHERE (i.active=1 AND i.hide_on_menu=0 AND cat.hide_on_menu=0 AND i.category_id='%1$s' "
                            + "AND m.active=1 AND m.hide_on_menu=0) UNION "
                            + "SELECT s.name as name, s.position as position, s._id as _id, n.id as id, n.size as size from item_sets s LEFT JOIN meal_sizes n "
                            + "ON s.id=n.item_set_id LEFT JOIN categories catt ON category_id=catt.id "
                            + "WHERE (s.active=1 AND s.hide_on_menu=0 AND catt.hide_on_menu=0 AND s.category_id='%1$s' "
                            + "AND n.active=1 AND n.hide_on_menu=0) " + "ORDER BY position) q;",
                        itemRecommendation.getRecommendedCategory().getId().toString());
                    Cursor query_items = db.rawQuery(sql, null);
                    if (!query_items.isClosed()) {
                        ItemAndItemSetCursorWrapper cursorWrapper = new ItemAndItemSetCursorWrapper(query_items, query_items.getCount());
                        List<ItemWithSizeObject> itemsWithSizesToSort = cursorWrapper.getItemsWithSizes();
                        // Starts from the row count and subtracts each row whose item or set, or
                        // whose meal size, fails a check. Rows with a null meal size still count
                        // as usable. Example: 3 rows of which 3 fail gives 0, and the
                        // recommendation is removed; if only 2 fail, 1 remains and it is kept.
                        int active = itemsWithSizesToSort.size();
                        for (ItemWithSizeObject itemWithSizeObject : itemsWithSizesToSort) {
                            if (itemWithSizeObject.getItem() instanceof Item) {
                                Item item = (Item) itemWithSizeObject.getItem();
                                if (itemWithSizeObject.getMealSize() != null)
                                    if (!item.isActive()
                                        || !itemWithSizeObject.getMealSize().isActive()
                                        || !item.isAvailable()
                                        || item.isHiddenOnMenu()
                                        || itemWithSizeObject.getMealSize().isHiddenOnMenu())
                                        active--;
                            } else if (itemWithSizeObject.getItem() instanceof ItemSet) {
                                ItemSet itemSet = (ItemSet) itemWithSizeObject.getItem();
                                if (itemWithSizeObject.getMealSize() != null)
                                    if (!itemSet.isActive()
                                        || !itemWithSizeObject.getMealSize().isActive()
                                        || !itemSet.isAvailable()
                                        || itemSet.isHiddenOnMenu()
                                        || itemWithSizeObject.getMealSize().isHiddenOnMenu())
                                        active--;
                            }
                        }
                        // A category that yields no rows at all also gives 0 and is removed.
                        if (active == 0)
                            iterator.remove();
                        if (!query_items.isClosed())
                            query_items.close();
                    }
                }
            }
            // True when at least one recommendation survived filtering.
            return !itemRecommendationsList.isEmpty();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        return false;
    }

    /**
     * Convenience overload that never shows the start message in the no-work-time branch.
     */
    public static void onUserChangeAction(User user, UserRoles userRoles, BistroActivity activity) {
        onUserChangeAction(user, userRoles, activity, false);
    }

    /**
     * Soft-deletes every kitchen alert of the given type for the order. It marks the rows inactive
     * and unsynced and stamps updated_at with now, so they can be picked up for sync. If no row
     * matches, nothing changes, and the affected row count is ignored.
     */
    public static void removeKitchenAlertForOrder(Order order, KitchenAlert.KitchenAlertType kitchenAlertType, Date now) {
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("active", Boolean.FALSE);
        contentValues.put("is_synced", Boolean.FALSE);
        contentValues.put("updated_at", now.getTime());
        db.update("kitchen_alerts", contentValues, "order_id" + "=\""
            + order.getId().toString() + "\"" + " AND " + "type" + "=\""
            + kitchenAlertType.name() + "\"", null);
    }

    /**
     * Removes one item from an order and, when nothing active remains in a persisted order,
     * removes the whole order through the listener. The listener must also implement
     * BaseOrderActivityInterface, because it is cast to it on every path. Only
     * IndexOutOfBoundsException is caught at the outer level; other runtime exceptions reach the
     * caller.
     */
    public static void removeOrderItem(final Order order, OrderItem orderItem, User user, OnRemoveOrderItemListener listener) {
        try {
            // Items discounted with loyalty card points follow a separate path. The points must be
            // returned to the card asynchronously instead of being removed here.
            if (!orderItem.hasLoyaltyCardPointsDiscount()) {
                // Shallow copy of the item list, used only to put the list back if recalculation
                // rejects the change.
                List<OrderItem> itemsBeforeChange = new ArrayList<OrderItem>(order.getOrderItems());
                try {
                    Date now = PBLDateUtils.getDate();
                    boolean isDeleted = false;
                    // Set members are stamped as deleted by this user and refunded before their
                    // status is changed below.
                    if (orderItem.isSet()) {
                        for (OrderItem item : orderItem.getSetMembers()) {
                            item.setDeletedByUser(user);
                            item.setRefundedAt(PBLDateUtils.getDate());
                        }
                    }
                    // An item that was never saved has not reached the kitchen. It is simply set
                    // to taken with no place, together with its active children. A saved item
                    // instead receives the remove kitchen status, and isDeleted becomes true if
                    // the parent or any child reports true.
                    if (!isBeanPersisted("order_items", orderItem)) {
                        orderItem.setProgressStatus(ProgressStatus.taken);
                        orderItem.setPlaceType(PlaceType.none);
                        List<OrderItem> childrenOrderItems = orderItem.getActiveSetMembers();
                        for (OrderItem childrenOrderItem : childrenOrderItems) {
                            childrenOrderItem.setProgressStatus(ProgressStatus.taken);
                            childrenOrderItem.setPlaceType(PlaceType.none);
                        }
                    } else {
                        isDeleted = orderItem.setKitchenStatus(KitchenStatus.remove, listener.getApp(), now);
                        List<OrderItem> childrenOrderItems = orderItem.getActiveSetMembers();
                        for (OrderItem childrenOrderItem : childrenOrderItems)
                            if (childrenOrderItem.setKitchenStatus(KitchenStatus.remove, listener.getApp(), now))
                                isDeleted = true;
                    }
                    
                    // A non-zero previous value means a quantity change is pending. The quantity
                    // is restored first, and an open ingredient customisation screen is refreshed
                    // so it does not show stale values.
                    if (orderItem.getPreviousValue() != 0) {
                    	orderItem.changeQuantity(orderItem.getPreviousValue());
                        if (CustomizeOrderItemIngredientsFragment.instance != null
                            && CustomizeOrderItemIngredientsFragment.instance.isAdded())
                            CustomizeOrderItemIngredientsFragment.instance.refresh();
                    }

                    // The order is recalculated before and after deactivating the item. A
                    // NegativeOrderValueException from either call restores only the item list;
                    // the flags already set on the item are not reverted in that catch.
                    Calc.calculateOrder(order);
                    orderItem.setActive(false);
                    orderItem.setDeletedByUser(user);
                    orderItem.setRefundedAt(PBLDateUtils.getDate());

                    Calc.calculateOrder(order);
                    // Removing the last active item of a saved order removes the order itself. An
                    // unsaved order just stays open and empty.
                    if (!order.hasActiveOrderItems() && isBeanPersisted("orders", order)) {
                        // An order without a user is attributed to the current cashier when there
                        // is one, otherwise to the user doing the removal.
                        if (order.getUser() == null) {
                            User cashier = listener.getApp().getCurrentCashier();
                            if (cashier != null) {
                                order.setUser(cashier);
                                order.setCashier(cashier);
                            } else {
                                order.setUser(user);
                                order.setCashier(user);
                            }
                        }
                        order.setDeletedByUser(user);
                        order.persistUserWhoRemovedToOrderItems(user);
                        PBLDbUtils.removeInvoiceFromOrder(order);
                        // When a kitchen status was changed, the kitchen notification runs as a
                        // pre-runnable before the order is sent with the remove type. Otherwise
                        // the order is sent with no extra runnables.
                        if (isDeleted) {
                            RunnableHolder priorityOperations = new RunnableHolder().addPreRunnables(listener.getNotifyKitchenRunnable(order, true));
                            ((BaseOrderActivityInterface) listener).sendOrderThread(order, SendOrderType.REMOVE, now, priorityOperations, true);
                        } else
                            ((BaseOrderActivityInterface) listener).sendOrderThread(order, SendOrderType.REMOVE, now, null, true);
                        CFDEvent.completeOrder(listener.getApp());
                        ((BaseOrderActivityInterface) listener).removeOrderFromOpenOrders(order, false);
                        listener.onRemoveOrderByOrderItem();
                    } else
                        CFDEvent.showOrder(order, listener.getApp());
                    ((BaseOrderActivityInterface) listener).updateOrder(false);
                } catch (NegativeOrderValueException e) {
                    order.setOrderItems(itemsBeforeChange);
                    listener.showToast(R.string.bistro_error_order_value_item, 2);
                }
            } else {
                LoyaltyCard loyaltyCard = orderItem.getLoyaltyCardFromPointsDiscount();
                // Without a card or card number, the points cannot be returned, so nothing is
                // removed and the user is told instead.
                if (loyaltyCard == null || TextUtils.isEmpty(loyaltyCard.getNumber())) {
                    ((BaseOrderActivityInterface) listener).updateOrder(false);
                    listener.showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                    return;
                }
                try {
                    // Builds a request to add the item's discount points back to the card and
                    // hands the task to the listener, which subscribes to its result. This method
                    // itself never deactivates the item on this path.
                    LoyaltyCardAddPointsRequest request = new LoyaltyCardAddPointsRequest(
                        listener.getApp(), loyaltyCard, orderItem.getLoyaltyCardPointsDiscount(), user
                    );
                    LoyaltyCardAddPointsAsyncTask asyncTask = new LoyaltyCardAddPointsAsyncTask(
                        request, order, orderItem, user
                    );
                    listener.setLoyaltyCardAddPointsAsyncTask(asyncTask);
                    asyncTask.subscribe(listener);
                } catch (Exception e) {
                    Log.e(PBDbUtils.class.getSimpleName(), e.toString(), e);
                    ((BaseOrderActivityInterface) listener).updateOrder(false);
                    listener.showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(PBDbUtils.class.getSimpleName(), e.toString());
        }
    }

    /**
     * Returns true as soon as it finds an active payment made with a loyalty card that has a card
     * attached. It then starts a revert task for that single payment only. The result stays true
     * even when the task cannot be created; in that case a toast replaces the task. It returns
     * false when no such payment exists.
     */
    public static boolean shouldAddPaymentPoints(Order order, GalmelorApplication app, OnRemoveOrderListener listener, User currentUser) {
        List<Payment> payments = order.getActivePayments();
        for (Payment payment : payments) {
            // The payment type is stored as a string and compared against the enum constant's
            // name.
            if (payment.getLoyaltyCard() != null && payment.getPaymentType().equals(PaymentType.loyalty_card.name())) {
                try {
                    LoyaltyCardRevertPaymentAsyncTask asyncTask = new LoyaltyCardRevertPaymentAsyncTask(app, order, payment, currentUser);
                    listener.setLoyaltyCardRevertPaymentAsyncTask(asyncTask);
                    asyncTask.subscribe(listener);
                } catch (Exception e) {
                    Log.e(PBDbUtils.class.getSimpleName(), e.toString(), e);
                    app.showToast(R.string.loyalty_card_remove_order_with_payment, 2, new Object[0]);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every open work time of users other than the current cashier. Each row gets this
     * terminal's short id, the current time as end and update time, and a duration in seconds.
     * Rows are persisted one by one, so a failure partway leaves the earlier rows saved.
     */
    public static void stopAllUserWorkWithoutCurrentCashier(BistroActivity activity, User currentCashier) {
        String userWorks = "active = 1 AND "
            + "ends_at is null AND "
            + "user_id" + "!=" + "\"" + currentCashier.getId() + "\"";
        List<WorkTime> worksWithoutEnd = WorkTimeTableWelroRia.getFull(userWorks, "created_at DESC");
        for (WorkTime workTime : worksWithoutEnd) {
            Date now = PBLDateUtils.getDate();
            workTime.setEndTerminalShortId(PBUtils.getTerminalShortId());
            workTime.setEndsAt(now);
            workTime.setUpdatedAt(now);
            // Duration is whole seconds from start to now. Example: a start at 10:00:00 and now at
            // 10:30:15 gives 1815.
            workTime.setDuration((now.getTime() - workTime.getStartsAt().getTime()) / 1000);
            if (currentCashier.equals(workTime.getUser())) {
                activity.getCurrentOrder().setUser(currentCashier);
                activity.getCurrentOrder().setCashier(currentCashier);
                activity.sendBroadcast(new Intent("action_hold_order"));
                activity.getApp().setCurrentCashier(null);
            }
            workTime.persistWorkTimeInDb();
        }
    }

    /**
     * Toggles a user's work state from the user screen and keeps the single current cashier
     * consistent. Every branch ends by broadcasting the user sync and on-demand sync actions.
     * Branch order matters. The current cashier tapping themselves is handled first, then a
     * cashier-role user taking over from another cashier, then a cashier-role user with a running
     * work time, then any user with a running work time, and finally starting fresh work.
     */
    public static void onUserChangeAction(User user, UserRoles userRoles, BistroActivity activity, boolean shouldShowMessage) {
        User cashier = activity.getApp().getCurrentCashier();
        WorkTime workTime = user.getCurrentWorkTime();
        // The current cashier tapping themselves stops their cashier work, starts "other" work for
        // them and leaves the terminal with no cashier.
        if (cashier != null && cashier.equals(user)) {
            activity.showToast(R.string.report_cash_work_time_started, 0, new Object[0]);
            onWorkStopped(activity.getCurrentOrder(), cashier, activity, activity.getApp());
            onWorkStarted(cashier, WorkTime.WorkType.other, activity.getApp());
            activity.getApp().setCurrentCashier(null);
            Intent intent = new Intent();
            intent.setAction("action_sync_service_users");
            activity.sendBroadcast(intent);
            activity.sendBroadcast(new Intent("sync_on_demand"));
        } else if (cashier != null && userRoles.getDefaultWorkType() == DefaultWorkType.cashier) {
            onWorkStopped(activity.getCurrentOrder(), cashier, activity, activity.getApp());
            onWorkStarted(cashier, WorkTime.WorkType.other, activity.getApp());
            activity.showToast(R.string.users_change_cashier, 0, new Object[0]);
            activity.getApp().setCurrentCashier(user);
            if (workTime != null)
                onWorkStopped(activity.getCurrentOrder(), user, activity, activity.getApp());
            onWorkStarted(user, WorkTime.WorkType.cashier, activity.getApp());
            // A non-zero configured report type, read with 0 as its default, starts a cashier
            // report stamped with the current time.
            if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0)
                CashReportStartAsync.startCashierReport(activity.getApp(), activity, user, PBLDateUtils.getDate().getTime());
            PBLUtils.checkNotificationStateForUser(activity.getApp(), user, false);
            Intent intent = new Intent();
            intent.setAction("action_sync_service_users");
            activity.sendBroadcast(intent);
            activity.sendBroadcast(new Intent("sync_on_demand"));
        } else if (userRoles.getDefaultWorkType() == DefaultWorkType.cashier && workTime != null) {
            if (workTime.isNew()) {
                onWorkStopped(activity.getCurrentOrder(), user, activity, activity.getApp());
                activity.showToast(R.string.report_cash_work_time_finished, 0, new Object[0]);
                Intent intent = new Intent();
                intent.setAction("action_sync_service_users");
                activity.sendBroadcast(intent);
                activity.sendBroadcast(new Intent("sync_on_demand"));
            } else {
                onWorkStopped(activity.getCurrentOrder(), user, activity, activity.getApp());
                activity.showToast(R.string.users_change_cashier, 0, new Object[0]);
                activity.getApp().setCurrentCashier(user);
                onWorkStarted(user, WorkTime.WorkType.cashier, activity.getApp());
                if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0)
                    CashReportStartAsync.startCashierReport(activity.getApp(), activity, user, PBLDateUtils.getDate().getTime());
                PBLUtils.checkNotificationStateForUser(activity.getApp(), user, false);
                Intent intent = new Intent();
                intent.setAction("action_sync_service_users");
                activity.sendBroadcast(intent);
                activity.sendBroadcast(new Intent("sync_on_demand"));
            }
        } else if (workTime != null) {
            onWorkStopped(activity.getCurrentOrder(), user, activity, activity.getApp());
            if (user.equals(activity.getApp().getCurrentCashier()))
                activity.getApp().setCurrentCashier(null);
            activity.showToast(R.string.report_cash_work_time_finished, 0, new Object[0]);
            Intent intent = new Intent();
            intent.setAction("action_sync_service_users");
            activity.sendBroadcast(intent);
            activity.sendBroadcast(new Intent("sync_on_demand"));
        } else {
            if (shouldShowMessage) {
                if (userRoles.getDefaultWorkType() == DefaultWorkType.cashier)
                    activity.showToast(R.string.users_change_cashier, 0, new Object[0]);
                else
                    activity.showToast(R.string.report_cash_work_time_started, 0, new Object[0]);
            }
            if (userRoles.getDefaultWorkType() == DefaultWorkType.cashier) {
                activity.getApp().setCurrentCashier(user);
                onWorkStarted(user, WorkTime.WorkType.cashier, activity.getApp());
                if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0)
                    CashReportStartAsync.startCashierReport(activity.getApp(), activity, user, PBLDateUtils.getDate().getTime());
            } else
                onWorkStarted(user, WorkTime.WorkType.other, activity.getApp());
            PBLUtils.checkNotificationStateForUser(activity.getApp(), user, false);

            Intent intent = new Intent();
            intent.setAction("action_sync_service_users");
            activity.sendBroadcast(intent);
            activity.sendBroadcast(new Intent("sync_on_demand"));
        }
    }
}
