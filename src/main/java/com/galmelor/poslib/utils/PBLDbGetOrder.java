/*
 * Loads an order's related rows from SQLite through the generated table helpers and links them
 * into the bean graph, using where-clauses built around the order id. getOrderItems with a null
 * map loads top-level items; with a map it loads child items, attaches each to a parent already
 * present in the map and then adds every child to that map. getOrderItemIngriedent and
 * getAppliedDiscount use the map to attach ingredients and discounts to their items. Because
 * getOrderItems gives each item fresh, empty ingredient and discount lists, those two methods must
 * run after it. The two cursor-based methods log exceptions and close their cursor in finally.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.ItemsToIngredients;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Tax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.AppliedDiscountTableWelroRia;
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;
import org.welroria.generated.IngredientGroupsItemTableWelroRia;
import org.welroria.generated.IngredientTableWelroRia;
import org.welroria.generated.ItemsToIngredientsTableWelroRia;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.MealSizeTypeTableWelroRia;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderItemIngredientTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.OrderTaxTotalizerTableWelroRia;
import org.welroria.generated.TaxTableWelroRia;

public class PBLDbGetOrder {

    /**
     * Sets the order back-reference on each note loaded for this order.
     */
    public static List<Note> getNotes(Order order) {
        List<Note> notes = NoteTableWelroRia.get("order_id = \"" + order.getId() + "\"", null);
        for (Note note : notes) {
            note.setOrder(order);
        }
        return notes;
    }

    /**
     * A non-null map selects the child-item query and parent linking; the top-level call leaves
     * any map untouched, so parents must be put into the map before the child call.
     */
    public static ArrayList<OrderItem> getOrderItems(Order order, Map<UUID, OrderItem> mapOrderItems, String[] mergePrimaryKeys) {

        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
        Cursor cursor = null;
        try {
            // with a map, load the child order items; without one, load the top-level order items
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Caches taxes by id within this call, so items sharing a tax id fetch it once.
            HashMap<UUID, Tax> mapTax = new HashMap<UUID, Tax>();
            qb.setTables("order_items");
            if (mapOrderItems != null) {
                qb.appendWhere("order_id = \"" + order.getId() + "\" and order_item_parent_id is not null");
            } else {
                qb.appendWhere("order_id = \"" + order.getId() + "\" and order_item_parent_id is null");
            }
            // Rows come back in created_at order, so the returned list and each parent's set
            // members follow creation order.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), OrderItemTableWelroRia.select, null, null, null, null, "created_at ASC");
            boolean hasNextOrderItem = cursor.moveToNext();
            while (hasNextOrderItem) {

                // The related beans read from the row are then replaced by full rows looked up by
                // their ids: item or item set refreshed, tax, meal size, refund note.
                OrderItem orderItem = OrderItemTableWelroRia.createBean(cursor, null, false);
                if (orderItem.getItem() != null) {
                    orderItem.getItem().refresh();
                } else if (orderItem.getItemSet() != null) {
                    orderItem.getItemSet().refresh();
                }
                Tax itemTax = null;
                // The item's own tax id wins, fetched through the cache; otherwise the tax of the
                // item, or failing that of the item set, is fetched directly and cached, and if
                // none applies the tax becomes null.
                if (orderItem.getTax() != null && orderItem.getTax().getId() != null) {
                    itemTax = mapTax.get(orderItem.getTax().getId());
                    if (itemTax == null) {
                        itemTax = TaxTableWelroRia.getTax(orderItem.getTax().getId());
                        mapTax.put(orderItem.getTax().getId(), itemTax);
                    }
                    orderItem.setTax(itemTax);
                } else {
                    if (orderItem.getItem() != null) {
                        itemTax = orderItem.getItem().getTax() != null ? TaxTableWelroRia.getTax(orderItem.getItem().getTax().getId()) : null;
                        if (itemTax != null) {
                            mapTax.put(itemTax.getId(), itemTax);
                        }
                    } else if (orderItem.getItemSet() != null && orderItem.getItemSet().getTax() != null) {
                        itemTax = TaxTableWelroRia.getTax(orderItem.getItemSet().getTax().getId());
                        if (itemTax != null) {
                            mapTax.put(itemTax.getId(), itemTax);
                        }
                    }
                    orderItem.setTax(itemTax);
                }

                //get meal size
                if (orderItem.getMealSize() != null && orderItem.getMealSize().getId() != null) {
                    MealSize orderItemMealSize = MealSizeTableWelroRia.getMealSize(orderItem.getMealSize().getId());
                    if (orderItemMealSize != null) {
                        orderItem.setMealSize(orderItemMealSize);
                        if (orderItem.getMealSize() != null && orderItem.getMealSize().getMealSizeType() != null && orderItem.getMealSize().getMealSizeType().getId() != null) {
                            orderItem.getMealSize().setMealSizeType(MealSizeTypeTableWelroRia.getMealSizeType(orderItem.getMealSize().getMealSizeType().getId()));
                        }
                    }
                }

                if (orderItem.getRefundNote() != null && orderItem.getRefundNote().getId() != null) {
                    orderItem.setRefundNote(NoteTableWelroRia.getNote(orderItem.getRefundNote().getId()));
                }


                // Fresh lists so getOrderItemIngriedent and getAppliedDiscount can append; data
                // attached before this call would be dropped.
                orderItem.setAppliedDiscounts(new ArrayList<AppliedDiscount>());
                orderItem.setOrderItemIngredients(new ArrayList<OrderItemIngredient>());

                orderItems.add(orderItem);

                // The where clause guarantees these rows have a parent id; a child whose parent is
                // missing from the map is still returned but stays unlinked.
                if (mapOrderItems != null) {
                    //get parent order item
                    OrderItem parentorderItem = mapOrderItems.get(orderItem.getOrderItemParent().getId());
                    if (parentorderItem != null) {
                        parentorderItem.getSetMembers().add(orderItem);
                        orderItem.setOrderItemParent(parentorderItem);
                    }
                }

                // Time items get their active, visible sizes; settle-time items also reload their
                // start order item, its order and its meal size. Each get(0) throws when nothing
                // matches, which ends loading through the catch below.
                if (orderItem.isTimeItem()) {
                    if (orderItem.getItem() != null) {
                        orderItem.getItem().setSizes(getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + orderItem.getItem().getId() + "'" ));
                        if (orderItem.isSettleTime()) {
                            if (orderItem.getStartOrderItem() != null) {
                                orderItem.getStartOrderItem().refresh();
                                if (orderItem.getStartOrderItem().getOrder() != null) {
                                    Order startSessionOrder = OrderTableWelroRia.getOrderForPaymentWrapper("id='" + orderItem.getStartOrderItem().getOrder().getId() + "'", null, 0, 0).get(0);
                                    orderItem.getStartOrderItem().setOrder(startSessionOrder);
                                }
                                if (orderItem.getStartOrderItem().getMealSize() != null && orderItem.getStartOrderItem().getItem() != null) {
                                    MealSize startOderItemMealSize = MealSizeTableWelroRia.getSizeForTimeItem("id='" + orderItem.getStartOrderItem().getMealSize().getId() + "'", null, 0, 0).get(0);
                                    orderItem.getStartOrderItem().setMealSize(startOderItemMealSize);
                                    // These sizes are queried by this order item's item id but
                                    // stored on the start order item's item.
                                    List<MealSize> orderItemSizes = MealSizeTableWelroRia.getSizeForTimeItem("active=1 AND hide_on_menu=0 AND item_id = '" + orderItem.getItem().getId() + "'", null, 0, 0);
                                    orderItem.getStartOrderItem().getItem().setSizes(orderItemSizes);
                                }
                            }

                        }
                    }
                }
                hasNextOrderItem = cursor.moveToNext();
            }

            //add all loaded order items to the map
            if (mapOrderItems != null) {
                for (OrderItem orderItem : orderItems) {
                    mapOrderItems.put(orderItem.getId(), orderItem);
                }
            }
            return orderItems;
        } catch (Exception e) {
            Log.e(PBLDbGetOrder.class.getName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after a logged exception, returning the items loaded before it.
        return orderItems;
    }

    /**
     * Attaches each ingredient row of the order to its order item from the map; ingredients whose
     * item is not in the map still get the order set but are not attached anywhere. A null order
     * item reference throws and stops the loop through the catch.
     */
    public static void getOrderItemIngriedent(Order order, Map<UUID, OrderItem> mapOrderItems) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            HashMap<UUID, Tax> mapTax = new HashMap<UUID, Tax>();
            qb.setTables("order_item_ingredients");
            qb.appendWhere("order_id = \"" + order.getId() + "\" ");
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), OrderItemIngredientTableWelroRia.select, null, null, null, null, "created_at ASC");
            boolean hasOrderItemIngredient = cursor.moveToNext();
            while (hasOrderItemIngredient) {

                OrderItemIngredient orderItemIngredient = OrderItemIngredientTableWelroRia.createBean(cursor, null, false);
                Tax itemTax = null;
                if (orderItemIngredient.getTax() != null && orderItemIngredient.getTax().getId() != null) {
                    itemTax = mapTax.get(orderItemIngredient.getTax().getId());
                    if (itemTax == null) {
                        itemTax = TaxTableWelroRia.getTax(orderItemIngredient.getTax().getId());
                        mapTax.put(orderItemIngredient.getTax().getId(), itemTax);
                    }
                    orderItemIngredient.setTax(itemTax);
                }
                OrderItem ingredientOrderItem = mapOrderItems.get(orderItemIngredient.getOrderItem().getId());
                if (ingredientOrderItem != null) {
                    ingredientOrderItem.getOrderItemIngredients().add(orderItemIngredient);
                    orderItemIngredient.setOrderItem(ingredientOrderItem);
                    orderItemIngredient.setOrder(order);
                }

                orderItemIngredient.setOrder(order);
                hasOrderItemIngredient = cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(PBLDbGetOrder.class.getName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Active alerts of type kitchen_alert for this order, newest update first.
     */
    public static List<KitchenAlert> getKitchenAlertWithKitchenAlert(Order order, Context context) {
        String whereClause = "order_id = \"" + order.getId() + "\" and " +

                "type = \"" + KitchenAlert.KitchenAlertType.kitchen_alert.name() + "\" and " +
                "active = 1 ";

        return KitchenAlertTableWelroRia.get(whereClause, "updated_at DESC", 0, 0);
    }

    /**
     * Active alerts of type kitchen_unnotified for this order, with no ordering.
     */
    public static List<KitchenAlert> getKitchenAlertToNofified(Order order, Context context) {
        String whereClause = "order_id = \"" + order.getId() + "\" and " +

                "type = \"" + KitchenAlert.KitchenAlertType.kitchen_unnotified.name() + "\" and " +
                "active = 1";
        return KitchenAlertTableWelroRia.get(whereClause, null);
    }

    /**
     * A discount whose order item is found in the map is attached to that item; any other,
     * including one pointing to an item missing from the map, is added to the order itself. Every
     * discount gets the order back-reference.
     */
    public static void getAppliedDiscount(Order order, Map<UUID, OrderItem> mapOrderItem) {
        List<AppliedDiscount> appliedDiscounts = AppliedDiscountTableWelroRia.get("order_id = \"" + order.getId() + "\"", null, 0, 0);
        for (AppliedDiscount appliedDiscount : appliedDiscounts) {
            OrderItem orderItem = null;
            if (appliedDiscount.getOrderItem() != null) {
                orderItem = mapOrderItem.get(appliedDiscount.getOrderItem().getId());
            }
            if (orderItem != null) {
                orderItem.addAppliedDiscount(appliedDiscount);
                appliedDiscount.setOrderItem(orderItem);
            } else {
                // for order discount
                order.addAppliedDiscount(appliedDiscount);
            }
            appliedDiscount.setOrder(order);
        }
    }

    /**
     * The where clause is passed through unchanged; results are ordered by position.
     */
    public static List<GroupedIngredientsItem> getGroupedIngredientsItem(String whereClause) {
        return GroupedIngredientsItemTableWelroRia.get(whereClause, "position ASC ");
    }

    public static List<IngredientGroupsItem> getIngredientGroupsItem(String whereClause) {
        return IngredientGroupsItemTableWelroRia.get(whereClause, "position ASC ");
    }

    public static Ingredient getIngriedentWithWhereClause(String whereClause) {
        return IngredientTableWelroRia.getFirst(whereClause, null);
    }

    public static List<ItemsToIngredients> getItemsToIngredients(String whereClause) {
        return ItemsToIngredientsTableWelroRia.get(whereClause, "position ASC ");
    }

    public static List<MealSize> getMealSizes(String whereClause) {
        return MealSizeTableWelroRia.get(whereClause, null, 0, 0);
    }

    /**
     * Tax totalizer rows for this order, with no ordering.
     */
    public static List<OrderTaxTotalizer> getOrderTaxTotalizer(Order order) {
        return OrderTaxTotalizerTableWelroRia.get("order_id = \"" + order.getId() + "\"", null);
    }

}
