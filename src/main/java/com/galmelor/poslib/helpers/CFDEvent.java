/*
 * Turns point-of-sale order activity into JSON messages for a customer display, and turns those
 * messages back into beans. Each static helper builds a message with getContent and queues the
 * work on the executor from SyncDevicesContentThread.getExecutorForCfd. That work sends the
 * message with PBLDeviceUtils.sendCFDMessage and, for most events, posts the same data as a sticky
 * CFDInfoContainer on the default EventBus. The receiving side calls parseContent, which reads the
 * same keys and rebuilds lightweight Order and OrderItem beans through parseOrder and
 * parseOrderItem. getContent and parseContent must stay in step, because each event writes and
 * reads a fixed set of keys.
 */
package com.galmelor.poslib.helpers;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.sync.ClientDisplayBTServer;
import com.galmelor.poslib.sync.SyncDevicesContentThread;
import com.galmelor.poslib.utils.CFDInfoContainer;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constant names are the wire values: getContent writes name() under "event" and parseContent
 * maps it back with valueOf. Renaming or removing a constant therefore breaks messages exchanged
 * with a device that still uses the old name. A new constant also needs a case in both switches
 * and an entry in allEvents.
 */
public enum CFDEvent {
    order_show,
    item_show,
    order_completed,
    tip_show,
    tip_selected,
    tip_server_selected,
    discount_added,
    card_added,
    item_hide,
    item_added,
    blik_show,
    blik_wait,
    blik_finish,
    multiple_ingredients_show,
    multiple_ingredients_hide;

    /**
     * Sends the whole order only while it still has active order items. An order with none
     * produces an order_completed message instead, so the display clears rather than showing an
     * empty order. A null order sends nothing at all.
     */
    public static void showOrder(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }

        if (order.hasActiveOrderItems()) {
            // JSON building and sending run on the display executor, off the caller's thread. Any
            // failure inside is only logged, so the caller gets no signal that a message was lost.
            SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
                try {
                    PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.order_show, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                    // postSticky keeps this container as the last event of its type, so a
                    // subscriber that registers later still receives the current display state.
                    EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.order_show, order, null, null, 0, null, 0, null, 0, -1));
                } catch (Exception e) {
                    Log.e(CFDEvent.class.getName(), e.toString(), e);
                }
            });
        } else {
            completeOrder(posLibApp);
        }
    }

    /**
     * Sends item_show with the item's id plus the full order. The two argument orders differ:
     * getContent takes itemSet before item, while CFDInfoContainer takes item before itemSet, as
     * parseContent's call shows. Here the item goes into the item slot of each.
     */
    public static void showItem(Order order, Item item, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.item_show, order, null, item, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.item_show, order, item, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Works like showItem but for an item set. getContent receives it in its third parameter and
     * CFDInfoContainer in its fourth, and the message carries item_set instead of item.
     */
    public static void showItemSet(Order order, ItemSet itemSet, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.item_show, order, itemSet, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.item_show, order, null, itemSet, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Takes no order, so it is never skipped, and the message carries only the event name.
     * showOrder falls back to it when the order has no active items.
     */
    public static void completeOrder(POSlibApp posLibApp) {
        SyncDevicesContentThread.getExecutorForCfd().execute(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.order_completed, null, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.order_completed, null, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    public static void showTip(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.tip_show, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.tip_show, order, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Carries both the tip amount and the order, unlike sendTip, which carries only the amount.
     */
    public static void sendServerTip(Order order, double tip, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.tip_server_selected, order, null, null, tip, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.tip_server_selected, order, null, null, tip, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Sends tip_selected to one paired device only and posts nothing to EventBus. Nothing is sent
     * when pairedDevice is null. Otherwise the message goes through PBLDeviceUtils and, when
     * clientDisplayBTServer is given, through it as well to the same device.
     */
    public static void sendTip(double tip, String pairedDevice, ClientDisplayBTServer clientDisplayBTServer, POSlibApp posLibApp) {
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                String content = getContent(CFDEvent.tip_selected, null, null, null, tip, null, 0, null, 0, -1).toString();
                if (pairedDevice != null) {
                    PBLDeviceUtils.sendCFDMessage(content, pairedDevice, posLibApp);
                    if (clientDisplayBTServer != null) {
                        clientDisplayBTServer.sendMessage(content, pairedDevice);
                    }
                }
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    public static void showDiscount(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.discount_added, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.discount_added, order, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    public static void showCard(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.card_added, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.card_added, order, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * item_hide carries the full order rather than an item id, as getContent shows.
     */
    public static void hideItem(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.item_hide, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.item_hide, order, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    public static void itemAdded(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.item_added, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.item_added, order, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Carries the order and the amount, which travels in the blikAmount slot while tip stays 0.
     */
    public static void showBLIK(Order order, double amount, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.blik_show, order, null, null, 0, null, amount, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.blik_show, order, null, null, 0, null, amount, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * The message contains only the event name. Like sendTip, it targets a single paired device
     * and posts nothing locally.
     */
    public static void sendBLIKWait(String pairedDevice, ClientDisplayBTServer clientDisplayBTServer, POSlibApp posLibApp) {
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                String content = getContent(CFDEvent.blik_wait, null, null, null, 0, null, 0, null, 0, -1).toString();
                if (pairedDevice != null) {
                    PBLDeviceUtils.sendCFDMessage(content, pairedDevice, posLibApp);
                    if (clientDisplayBTServer != null) {
                        clientDisplayBTServer.sendMessage(content, pairedDevice);
                    }
                }
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * The status string is sent under the key "blik" and the amount under "amount", and
     * parseContent reads both back unchanged.
     */
    public static void sendBLIKFinish(String status, double amount, String pairedDevice, ClientDisplayBTServer clientDisplayBTServer, POSlibApp posLibApp) {
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                String content = getContent(CFDEvent.blik_finish, null, null, null, 0, status, amount, null, 0, -1).toString();
                if (pairedDevice != null) {
                    PBLDeviceUtils.sendCFDMessage(content, pairedDevice, posLibApp);
                    if (clientDisplayBTServer != null) {
                        clientDisplayBTServer.sendMessage(content, pairedDevice);
                    }
                }
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Unlike the other senders, this one takes an OrderItem rather than an Order and checks that
     * for null instead. The two positions pass through unchanged. orderItemToJson writes the
     * item's set members, but the receiving parseOrderItem does not read them back.
     */
    public static void showMultipleIngredients(OrderItem orderItem, int ingredientGroupItemPosition, int ingredientPosition, POSlibApp posLibApp) {
        if (orderItem == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.multiple_ingredients_show, null, null, null, 0, null, 0, orderItem, ingredientGroupItemPosition, ingredientPosition).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.multiple_ingredients_show, null, null, null, 0, null, 0, orderItem, ingredientGroupItemPosition, ingredientPosition));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }
    /**
     * The message carries the full order, and parseContent reads it back in the same branch as
     * order_show.
     */
    public static void hideMultipleIngredients(Order order, POSlibApp posLibApp) {
        if (order == null) {
            return;
        }
        SyncDevicesContentThread.getExecutorForCfd().submit(() -> {
            try {
                PBLDeviceUtils.sendCFDMessage(getContent(CFDEvent.multiple_ingredients_hide, order, null, null, 0, null, 0, null, 0, -1).toString(), posLibApp);
                EventBus.getDefault().postSticky(new CFDInfoContainer(CFDEvent.multiple_ingredients_hide, order, null, null, 0, null, 0, null, 0, -1));
            } catch (Exception e) {
                Log.e(CFDEvent.class.getName(), e.toString(), e);
            }
        });
    }

    /**
     * Builds the message for one event: "event" is always set, then only the keys the switch picks
     * for that event. Parameters the event does not use are ignored, which is why callers pass 0,
     * null or -1 for them. Events that include the order depend on callers having already returned
     * early on a null order, because orderToJson reads from it directly. For example,
     * tip_server_selected with tip 5.0 gives
     * {"event":"tip_server_selected","tip":5.0,"order":{...}}.
     */
    public static JSONObject getContent(CFDEvent cfdEvent, Order order, ItemSet itemSet, Item item, double tip, String blikStatus, double blikAmount, OrderItem orderItem, int ingredientGroupItemPosition, int ingredientPosition) throws Exception {
        JSONObject json = new JSONObject();
        json.put("event", cfdEvent.name());

        switch (cfdEvent) {
            case item_show:
                // An item id wins over an item set id. When both are null, neither key is written
                // and only the order follows.
                if (item != null) {
                    json.put("item", item.getId().toString());
                } else if (itemSet != null) {
                    json.put("item_set", itemSet.getId().toString());
                }
                // falls through: the order is sent as well
            case order_show:
            case tip_show:
            case item_hide:
            case discount_added:
            case card_added:
            case item_added:
                json.put("order", orderToJson(order));
                break;
            case tip_selected:
                json.put("tip", tip);
                break;
            case tip_server_selected:
                json.put("tip", tip);
                json.put("order", orderToJson(order));
                break;
            case blik_show:
                json.put("order", orderToJson(order));
                json.put("amount", blikAmount);
                break;
            // Has its own case but writes the same keys as the order-only group above, and
            // parseContent reads it in that group.
            case multiple_ingredients_hide:
                json.put("order", orderToJson(order));
                break;
            // No order is sent here; the receiver rebuilds just this one item plus the group
            // position and the ingredient position.
            case multiple_ingredients_show:
                json.put("order_item", orderItemToJson(orderItem));
                json.put("position", ingredientGroupItemPosition);
                json.put("ingredient_position", ingredientPosition);
                break;
            // These two events carry nothing but their name.
            case blik_wait:
            case order_completed:
                break;
            case blik_finish:
                json.put("blik", blikStatus);
                json.put("amount", blikAmount);
                break;
        }
        return json;
    }

    /**
     * Reverses getContent: it reads the event name, then only the keys that event carries. Every
     * other field keeps the same defaults the senders use. An unknown event name makes valueOf
     * throw IllegalArgumentException, and a missing required key makes org.json throw
     * JSONException; both propagate to the caller.
     */
    public static CFDInfoContainer parseContent(String stringContent) throws Exception {
        JSONObject content = new JSONObject(stringContent);
        CFDEvent cfdEvent = CFDEvent.valueOf(content.getString("event"));
        Order order = null;
        Item item = null;
        ItemSet itemSet = null;
        double tip = 0;
        String blikStatus = null;
        double blikAmount = 0;
        OrderItem orderItem = null;
        int orderItemPos = 0;
        // The defaults 0 and -1 match what every sender except showMultipleIngredients passes. A
        // parsed container for those events therefore carries the same values as the one the
        // sender posted locally.
        int ingredientPos = -1;

        switch (cfdEvent) {
            case item_show:
                // Only the id travels, so a bare Item or ItemSet is created holding just that id,
                // and its other fields stay at their defaults.
                if (content.has("item")) {
                    item = new Item();
                    item.setId(content.getString("item"));
                } else if (content.has("item_set")) {
                    itemSet = new ItemSet();
                    itemSet.setId(content.getString("item_set"));
                }
                // falls through: the order is read as well
            case order_show:
            case tip_show:
            case item_hide:
            case discount_added:
            case card_added:
            case item_added:
            case multiple_ingredients_hide:
                // parseOrder requires "id", both totals and "order_items", so an order-bearing
                // message without any of them fails the whole parse.
                order = CFDEvent.parseOrder(content.getJSONObject("order"));
                break;
            case tip_selected:
                tip = content.getDouble("tip");
                break;
            case tip_server_selected:
                order = CFDEvent.parseOrder(content.getJSONObject("order"));
                tip = content.getDouble("tip");
                break;
            case blik_show:
                order = CFDEvent.parseOrder(content.getJSONObject("order"));
                blikAmount = content.getDouble("amount");
                break;
            case blik_finish:
                blikStatus = content.getString("blik");
                blikAmount = content.getDouble("amount");
                break;
            case multiple_ingredients_show:
                orderItem = CFDEvent.parseOrderItem(content.getJSONObject("order_item"));
                orderItemPos = content.getInt("position");
                ingredientPos = content.getInt("ingredient_position");
                break;
            case blik_wait:
            case order_completed:
                break;
        }

        return new CFDInfoContainer(cfdEvent, order, item, itemSet, tip, blikStatus, blikAmount, orderItem, orderItemPos, ingredientPos);
    }

    @SneakyThrows
    public static Order parseOrder(JSONObject orderJson) {
        Order order = new Order();
        order.setId(orderJson.getString("id"));
        order.setGrossPriceTotal(orderJson.getDouble("gross_price_total"));
        order.setDiscountTotal(orderJson.getDouble("discount_total"));

        // Every top-level item must have a "members" array, since getJSONArray throws otherwise.
        // orderItemToJson always writes one, even when it is empty, so its output meets this rule.
        JSONArray orderItems = orderJson.getJSONArray("order_items");
        for (int i = 0; i < orderItems.length(); i++) {
            JSONObject item = orderItems.getJSONObject(i);
            OrderItem orderItem = parseOrderItem(item);

            addMembers(item.getJSONArray("members"), orderItem);
            order.addOrderItem(orderItem);
        }

        // The discount and card blocks are optional because orderToJson writes them only when
        // present. skip_closed_price_items and skip_other_discount default to false when absent;
        // orderToJson writes the first but not the second.
        if (orderJson.has("discount")) {
            JSONObject jsonDiscount = orderJson.getJSONObject("discount");
            AppliedDiscount discount = new AppliedDiscount();
            discount.setId(jsonDiscount.getString("id"));
            discount.setCalculationsBase(Discount.CalcBase.valueOf(jsonDiscount.getString("calculations_base")));
            discount.setName(jsonDiscount.getString("name"));
            discount.setAmount(jsonDiscount.getDouble("amount"));
            discount.setValue(jsonDiscount.getDouble("value"));
            discount.setPercent(jsonDiscount.getDouble("percent"));
            discount.setIncrease(jsonDiscount.getBoolean("increase"));
            discount.setSkipClosedPriceItems(jsonDiscount.optBoolean("skip_closed_price_items", false));
            discount.setSkipOtherDiscount(jsonDiscount.optBoolean("skip_other_discount", false));
            order.addAppliedDiscount(discount);
        }

        // The number read here is whatever orderToJson wrote from getShortNumber, so the rebuilt
        // card's number field holds that value.
        if (orderJson.has("card")) {
            JSONObject jsonCard = orderJson.getJSONObject("card");
            OrderClient orderClient = new OrderClient();
            orderClient.setId(jsonCard.getString("id"));

            LoyaltyCard card = new LoyaltyCard();
            card.setId(jsonCard.getString("loyalty_card_id"));
            card.setNumber(jsonCard.getString("number"));

            LoyaltyCardType type = new LoyaltyCardType();
            type.setId(jsonCard.getString("loyalty_card_type_id"));
            card.setCardType(type);
            orderClient.setCard(card);

            order.addOrderClientWithoutRemove(orderClient);
        }

        return order;
    }

    // A member's own "members" (a set inside a set) is optional and read the same way.
    private static void addMembers(JSONArray members, OrderItem parent) throws Exception {
        // Recursion depth follows the nesting in the JSON. Each level sets the child's parent link
        // and then attaches the child with addSetMember, so the relation is filled in both
        // directions.
        for (int j = 0; j < members.length(); j++) {
            JSONObject memberJson = members.getJSONObject(j);
            OrderItem member = parseOrderItem(memberJson);
            member.setOrderItemParent(parent);
            JSONArray nested = memberJson.optJSONArray("members");
            if (nested != null) {
                addMembers(nested, member);
            }
            parent.addSetMember(member);
        }
    }

    @SneakyThrows
    public static JSONObject orderToJson(Order order) {
        JSONObject json = new JSONObject();
        json.put("id", order.getId().toString());
        json.put("gross_price_total", order.getGrossPriceTotal());
        json.put("discount_total", order.getDiscountTotal());

        JSONArray jsonItems = new JSONArray();
        for (OrderItem item : order.getOrderItems(true)) {
            jsonItems.put(orderItemToJson(item));
        }
        json.put("order_items", jsonItems);

        // jsonDiscount is always created but attached only when a discount exists. An order
        // without one has no "discount" key, so parseOrder skips that block.
        JSONObject jsonDiscount = new JSONObject();
        AppliedDiscount discount = order.getActiveGlobalDiscount();
        if (discount != null) {
            jsonDiscount.put("id", discount.getId());
            jsonDiscount.put("calculations_base", discount.getCalculationsBase().name());
            jsonDiscount.put("value", discount.getValue());
            jsonDiscount.put("amount", discount.getAmount());
            jsonDiscount.put("name", discount.getName());
            jsonDiscount.put("percent", discount.getPercent());
            jsonDiscount.put("increase", discount.isIncrease());
            jsonDiscount.put("skip_closed_price_items", discount.isSkipClosedPriceItems());
            json.put("discount", jsonDiscount);
        }

        JSONObject jsonCard = new JSONObject();
        // The card block is written only when isLoyaltyCard is true, and its number comes from
        // getShortNumber.
        if (order.isLoyaltyCard()) {
            OrderClient orderClient = order.getOrderClient();
            LoyaltyCard loyaltyCard = orderClient.getCard();
            jsonCard.put("id", orderClient.getId());
            jsonCard.put("loyalty_card_id", loyaltyCard.getId());
            jsonCard.put("number", loyaltyCard.getShortNumber());
            jsonCard.put("loyalty_card_type_id", loyaltyCard.getCardType().getId().toString());
            json.put("card", jsonCard);
        }

        return json;
    }

    @SneakyThrows
    public static JSONObject orderItemToJson(OrderItem orderItem) {
        JSONObject json = new JSONObject();
        json.put("id", orderItem.getId().toString());
        // meal_size_name can be missing from the output, because org.json's put removes the key
        // when the value is null. That is why parseOrderItem checks has() before reading it.
        json.put("item_name", orderItem.getItemName());
        json.put("meal_size_name", orderItem.getItemSizeName());
        json.put("gross_price_total_with_global_discount", orderItem.getGrossPriceTotalWithGlobalDiscount());
        json.put("quantity", orderItem.getQuantity());

        // item_id and item_set_id are each written when set, so both can appear in one object.
        // parseOrderItem reads item_id first and then ignores item_set_id.
        if (orderItem.getItem() != null) {
            json.put("item_id", orderItem.getItem().getId());
        }

        if (orderItem.getItemSet() != null) {
            json.put("item_set_id", orderItem.getItemSet().getId());
        }

        if (orderItem.getItemSetType() != null) {
            json.put("item_set_type", orderItem.getItemSetType().name());
        }

        if (orderItem.getMealSize() != null) {
            json.put("meal_size_id", orderItem.getMealSize().getId());
        }

        // guest_no and serve_order are always written here, but parseOrderItem treats them as
        // optional.
        json.put("pizza", orderItem.isPizza());
        json.put("weighable", orderItem.isWeighable());
        json.put("late_weighted", orderItem.isLateWeighted());
        json.put("guest_no", orderItem.getGuestNo());
        json.put("serve_order", orderItem.getServingOrder());

        JSONArray jsonIngredients = new JSONArray();
        // Only active ingredients, and further down only active set members, are sent; inactive
        // ones are left out of the message.
        for (OrderItemIngredient ingredient : orderItem.getActiveOrderItemIngredients()) {
            jsonIngredients.put(ingredientToJson(ingredient));
        }
        json.put("order_item_ingredients", jsonIngredients);

        JSONObject jsonDiscount = new JSONObject();
        AppliedDiscount discount = orderItem.getActiveDiscount();
        if (discount != null) {
            jsonDiscount.put("id", discount.getId());
            jsonDiscount.put("calculations_base", discount.getCalculationsBase().name());
            jsonDiscount.put("value", discount.getValue());
            jsonDiscount.put("amount", discount.getAmount());
            jsonDiscount.put("name", discount.getName());
            jsonDiscount.put("percent", discount.getPercent());
            jsonDiscount.put("increase", discount.isIncrease());
            jsonDiscount.put("skip_closed_price_items", discount.isSkipClosedPriceItems());
            json.put("discount", jsonDiscount);
        }

        JSONArray jsonItemArray = new JSONArray();
        for (OrderItem setMember : orderItem.getActiveSetMembers()) {
            jsonItemArray.put(orderItemToJson(setMember));
        }
        json.put("members", jsonItemArray);

        return json;
    }

    @SneakyThrows
    public static JSONObject ingredientToJson(OrderItemIngredient ingredient) {
        JSONObject json = new JSONObject();
        json.put("id", ingredient.getId().toString());
        json.put("ingredient_name", ingredient.getIngredientName());
        json.put("gross_price_total_with_global_discount", ingredient.getGrossPriceTotalWithGlobalDiscount());
        json.put("quantity", ingredient.getQuantity());
        json.put("ingredient_quantity", ingredient.getIngredientQuantity());
        if (ingredient.getIngredient() != null) {
            json.put("ingredient_id", ingredient.getIngredient().getId());
        }
        if (ingredient.getIngredientsGroup() != null) {
            json.put("ingredient_groups_item_id", ingredient.getIngredientsGroup().getId());
        }
        json.put("included", ingredient.isIncluded());
        json.put("returned", ingredient.isReturned());
        return json;
    }

    @SneakyThrows
    public static OrderItem parseOrderItem(JSONObject itemObject) {
        OrderItem orderItem = new OrderItem();
        orderItem.setId(itemObject.getString("id"));
        orderItem.setItemName(itemObject.getString("item_name"));

        if (itemObject.has("meal_size_name")) {
            orderItem.setItemSizeName(itemObject.getString("meal_size_name"));
        }

        orderItem.setGrossPriceTotalWithGlobalDiscount(itemObject.getDouble("gross_price_total_with_global_discount"));
        orderItem.setQuantity(itemObject.getDouble("quantity"));

        if (itemObject.has("item_id")) {
            Item item = new Item();
            item.setId(itemObject.getString("item_id"));
            orderItem.setItem(item);
        } else if (itemObject.has("item_set_id")) {
            ItemSet itemSet = new ItemSet();
            itemSet.setId(itemObject.getString("item_set_id"));
            orderItem.setItemSet(itemSet);
        }

        if (itemObject.has("item_set_type")) {
            orderItem.setItemSetType(ItemSet.Type.valueOf(itemObject.getString("item_set_type")));
        }

        if (itemObject.has("meal_size_id")) {
            MealSize mealSize = new MealSize();
            mealSize.setId(itemObject.getString("meal_size_id"));
            orderItem.setMealSize(mealSize);
        }

        orderItem.setPizza(itemObject.getBoolean("pizza"));
        orderItem.setLateWeighted(itemObject.getBoolean("late_weighted"));
        orderItem.setWeighable(itemObject.getBoolean("weighable"));

        JSONArray ingredientsArray = itemObject.getJSONArray("order_item_ingredients");
        for (int i = 0; i < ingredientsArray.length(); i++) {
            JSONObject ingredientObject = ingredientsArray.getJSONObject(i);
            // Each ingredient gets a back-reference to this order item before it is added to the
            // list from getOrderItemIngredients.
            OrderItemIngredient ingredient = new OrderItemIngredient();
            ingredient.setId(ingredientObject.getString("id"));
            ingredient.setIngredientName(ingredientObject.getString("ingredient_name"));
            ingredient.setGrossPriceTotalWithGlobalDiscount(ingredientObject.getDouble("gross_price_total_with_global_discount"));
            ingredient.setQuantity(ingredientObject.getDouble("quantity"));
            ingredient.setIngredientQuantity(ingredientObject.getDouble("ingredient_quantity"));
            ingredient.setOrderItem(orderItem);
            // When returned or included is absent, it stays at the bean's default.
            if (ingredientObject.has("returned")) {
                ingredient.setReturned(ingredientObject.getBoolean("returned"));
            }
            if (ingredientObject.has("included")) {
                ingredient.setIncluded(ingredientObject.getBoolean("included"));
            }
            if (ingredientObject.has("ingredient_id")) {
                Ingredient ingredientItem = new Ingredient();
                ingredientItem.setId(ingredientObject.getString("ingredient_id"));
                ingredient.setIngredient(ingredientItem);
            }
            if (ingredientObject.has("ingredient_groups_item_id")) {
                IngredientGroupsItem ingredientsGroup = new IngredientGroupsItem();
                ingredientsGroup.setId(ingredientObject.getString("ingredient_groups_item_id"));
                ingredient.setIngredientsGroup(ingredientsGroup);
            }
            orderItem.getOrderItemIngredients().add(ingredient);
        }

        // Uses the same discount keys and defaults as the order-level discount in parseOrder.
        if (itemObject.has("discount")) {
            JSONObject discountObject = itemObject.getJSONObject("discount");
            AppliedDiscount discount = new AppliedDiscount();
            discount.setId(discountObject.getString("id"));
            discount.setCalculationsBase(Discount.CalcBase.valueOf(discountObject.getString("calculations_base")));
            discount.setName(discountObject.getString("name"));
            discount.setAmount(discountObject.getDouble("amount"));
            discount.setValue(discountObject.getDouble("value"));
            discount.setPercent(discountObject.getDouble("percent"));
            discount.setIncrease(discountObject.getBoolean("increase"));
            discount.setSkipClosedPriceItems(discountObject.optBoolean("skip_closed_price_items", false));
            discount.setSkipOtherDiscount(discountObject.optBoolean("skip_other_discount", false));
            orderItem.addAppliedDiscount(discount);
        }

        if (itemObject.has("guest_no")) {
            orderItem.setGuestNo(itemObject.getInt("guest_no"));
        }
        if (itemObject.has("serve_order")) {
            orderItem.setServingOrder(itemObject.getInt("serve_order"));
        }
        return orderItem;
    }

    /**
     * Returns the 15 constants in declaration order, the same contents as values(). A new constant
     * has to be added to this array by hand.
     */
    public static CFDEvent[] allEvents() {
        return new CFDEvent[]{order_show, item_show, order_completed, tip_show, tip_selected, tip_server_selected, discount_added, card_added, item_hide, item_added, blik_show, blik_wait, blik_finish, multiple_ingredients_show, multiple_ingredients_hide};
    }
}
