package com.galmelor.poslib.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.LoyaltyCardDiscountContainer;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.ItemsToIngredients;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardThreshold;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.MealSizeType;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.PushableAbstractBean.Source;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.interfaces.AbstractGroupedIngredient;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.tasks.RunnableHolder;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.CategoryTableWelroRia;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;
import org.welroria.generated.IngredientGroupTableWelroRia;
import org.welroria.generated.IngredientGroupsIngredientTableWelroRia;
import org.welroria.generated.IngredientGroupsItemTableWelroRia;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.LoyaltyCardThresholdTableWelroRia;
import org.welroria.generated.MenuTableWelroRia;
import org.welroria.generated.TaxTableWelroRia;

public class PBLEmenuUtils {

    /**
     * Shared by every caller in the process and written only through setMeanPrice. It is read only
     * in the pizza branch of calculateCartItem. When false, its default, every half is repriced at
     * the most expensive half's size price. When true, each half keeps its own single price.
     */
    protected static boolean meanPrice;

    /**
     * Sets the single gross price of a cart ingredient and then its totals. A grouped ingredient
     * takes the price from its IngredientGroupsIngredient row. An ungrouped ingredient, or one
     * with no such row, takes the ingredient's own price. The item is passed through to
     * calculateIngredientTotals, which reads it only for returned included ingredients.
     */
    public static void applyIngredientPrice(CartItemIngredient cartItemIngredient, IngredientGroupsItem groupsItem, Item item) {
        if (cartItemIngredient.getIngredientGroup() != null) {
            IngredientGroupsIngredient ingredientsGroupIngredient = getIngredientGroupIngredient(groupsItem, cartItemIngredient.getIngredient());
            if (ingredientsGroupIngredient != null) {

                // The GroupedIngredientsItem link of this ingredient to this group item decides
                // whether choosing it changes the price at all.
                GroupedIngredientsItem groupedIngredientsItem = GroupedIngredientsItemTableWelroRia.getFirst("ingredient_id='" + cartItemIngredient.getIngredient().getId() + "' AND ingredient_groups_item_id='" + groupsItem.getId() + "'", null);
                // A missing link counts as price-changing, so the group price is used.
                if (groupedIngredientsItem == null || groupedIngredientsItem.isChangesPrice()) {
                    cartItemIngredient.setGrossPriceSingle(PBLUtils.round(ingredientsGroupIngredient.getPrice()));
                } else {
                    // The group price is not applied here. The entry is flagged through
                    // makeNotChangesPrice, and whatever single price it already carries is not set
                    // by this method.
                    cartItemIngredient.makeNotChangesPrice();
                }
            } else {
                // The ingredient belongs to a group that has no active row for it, so the
                // ingredient's base price applies.
                cartItemIngredient.setGrossPriceSingle(PBLUtils.round(cartItemIngredient.getIngredient().getPrice()));
            }
        } else {
            cartItemIngredient.setGrossPriceSingle(PBLUtils.round(cartItemIngredient.getIngredient().getPrice()));
        }
        // Totals are recomputed right away, so a caller can add the entry and sum its gross total
        // without another pass.
        calculateIngredientTotals(cartItemIngredient, item);
    }

    /**
     * Removing before re-adding moves an existing equal item to the end of the list. A per-item
     * discount record is created only when the item was not already in the cart.
     */
    public static void addCartItem(Cart cart, CartItem cartItem) {
        cartItem.setCart(cart);
        // List.remove(Object) uses CartItem.equals. It reports whether an equal item was already
        // present, and that result is what stops a second discount record for a re-added item.
        boolean wasInCart = cart.getCartItems().remove(cartItem);
        if (!wasInCart) {
            PBLEmenuUtils.createCartItemDiscount(cart, cartItem);
        }
        cart.getCartItems().add(cartItem);
        // Set members are pointed at the same cart. Only parents without a parent look up a
        // discount, but members still need the cart reference for later processing.
        for (CartItem member : cartItem.getMembers()) {
            member.setCart(cart);
        }
    }

    /**
     * Same placement as addCartItem, but no discount record is created, even for an item new to
     * the cart.
     */
    public static void addCartItemWithoutDiscount(Cart cart, CartItem cartItem) {
        cartItem.setCart(cart);
        cart.getCartItems().remove(cartItem);
        // remove drops only the first equal element, so the contains check is true only when the
        // list held duplicates. In that case no further copy is appended.
        if (!cart.getCartItems().contains(cartItem)) {
            cart.getCartItems().add(cartItem);
        }
        for (CartItem member : cartItem.getMembers()) {
            member.setCart(cart);
        }
    }

    /**
     * Converts every unsynced parent cart item into an order item on the given order. Each is
     * built as a pizza with halves, a plain item with ingredients, or an item set with members.
     * Per-item discounts are attached, each cart item is linked to its OrderItem, and the order is
     * recalculated once at the end. Pizza and set failures are logged and that cart item is
     * skipped. The plain-item branch has no try, so its exceptions reach the caller.
     */
    public static Order addCartToEMenuOrder(Order order, Cart cart, BaseOrderActivityInterface baseOrderActivityInterface, int guestNo) {
        for (CartItem cartItem : cart.getCartItemParents()) {
            // Items already flagged as synced are left alone, so only unsynced items become order
            // items here.
            if (!cartItem.isSynced()) {
                // A pizza is recognised by its item set type string and needs at least one half.
                // calculateCartItem has already copied the most expensive half's item and size
                // onto this parent.
                if (cartItem.getItem() != null && ItemSet.Type.pizza.name().equals(cartItem.getItemSetType()) && !cartItem.getMembers().isEmpty()) {
                    try {
                        // The referenced size, item, tax and category are reloaded before
                        // PBLActivityUtils reads them to build the order item.
                        cartItem.getSize().refresh();
                        cartItem.getItem().refresh();
                        cartItem.getItem().getTax().refresh();
                        cartItem.getItem().getCategory().refresh();

                        OrderItem orderItem = PBLActivityUtils.addItemToOrder(cartItem.getItem(), cartItem.getSize(), cartItem.getQuantity(), 1, 1, order);
                        // The order item's price is overwritten with the single price already
                        // computed for the cart pizza, replacing whatever addItemToOrder set from
                        // the size.
                        orderItem.setGrossPriceSingle(cartItem.getGrossPriceSingle());
                        orderItem.setSource(order.getSource());

                        orderItem.setCreatedAt(cartItem.getCreatedAt());
                        for (CartItem member : cartItem.getMembers()) {
                            // Each half becomes an order item under the pizza, with the pizza's
                            // serving order and the guest number the pizza holds at this point.
                            // setGuestNo(guestNo) is called on the pizza only after this loop.
                            OrderItem parentItem = PBLEmenuUtils.onPizzaSetMemberSelected(orderItem, member, order, orderItem.getServingOrder(), orderItem.getGuestNo());
                            parentItem.setSource(order.getSource());

                            for (CartItemIngredient ingredient : member.getIngredients()) {
                                OrderItemIngredient orderItemIngredient = PBLEmenuUtils.getOrderItemIngredient(ingredient, member.getSize(), parentItem, order, baseOrderActivityInterface.getApp());
                                parentItem.getOrderItemIngredients().add(orderItemIngredient);
                            }
                            // Free-ingredient counts are refreshed after all ingredients are
                            // attached, so they see the complete list.
                            parentItem.refreshFreeIngredients();
                            member.setOrderItem(parentItem);
                        }
                        // the pizza price becomes the average of its halves
                        if (baseOrderActivityInterface.getApp().getCurrentLocation() != null && baseOrderActivityInterface.getApp().getCurrentLocation().isAveragePizzaPrice()) {
                            double sumPrice = 0;
                            for (OrderItem officItem : orderItem.getActiveSetMembers()) {
                                sumPrice += officItem.getGrossPriceSingle();
                            }
                            // The sum is divided by the number of active halves. For halves priced
                            // 30 and 40 the pizza becomes round(70 / 2) = 35.
                            orderItem.setGrossPriceSingle(PBLUtils.round(sumPrice / orderItem.getActiveSetMembers().size()));
                        }
                        // Runs after the optional averaging. The halves are given the pizza's
                        // kitchen and the pizza item set type.
                        orderItem.assignSameKitchenToSetMembers();
                        orderItem.propagateItemSetType(ItemSet.Type.pizza);
                        // The per-item cart discount is looked up by the cart item and copied onto
                        // the pizza order item, not onto the halves.
                        PBLEmenuUtils.addDiscount(order, cart, cartItem, orderItem);
                        cartItem.setOrderItem(orderItem);
                        orderItem.setGuestNo(guestNo);
                    } catch (Exception e) {
                        Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
                    }
                } else if (cartItem.getItem() != null) {
                    cartItem.getSize().refresh();
                    cartItem.getItem().refresh();
                    cartItem.getItem().getTax().refresh();
                    cartItem.getItem().getCategory().refresh();

                    OrderItem orderItem = PBLActivityUtils.addItemToOrder(cartItem.getItem(), cartItem.getSize(), cartItem.getQuantity(), 1, 1, order);
                    orderItem.setSource(order.getSource());
                    for (CartItemIngredient ingredient : cartItem.getIngredients()) {
                        OrderItemIngredient orderItemIngredient = PBLEmenuUtils.getOrderItemIngredient(ingredient, cartItem.getSize(), orderItem, order, baseOrderActivityInterface.getApp());
                        orderItem.getOrderItemIngredients().add(orderItemIngredient);
                    }
                    orderItem.refreshFreeIngredients();
                    PBLEmenuUtils.addDiscount(order, cart, cartItem, orderItem);
                    cartItem.setOrderItem(orderItem);
                    orderItem.setGuestNo(guestNo);
                    orderItem.setCreatedAt(cartItem.getCreatedAt());

                } else if (cartItem.getItemSet() != null) {
                    // Set branch. The set's tax may be absent, so it is refreshed only when
                    // present; the category is refreshed unconditionally.
                    cartItem.getSize().refresh();
                    cartItem.getItemSet().refresh();
                    if (cartItem.getItemSet().getTax() != null) {
                        cartItem.getItemSet().getTax().refresh();
                    }
                    cartItem.getItemSet().getCategory().refresh();
                    try {
                        // The set parent is created from the set's size and the cart quantity; its
                        // members are added below through onSetMemberSelected.
                        OrderItem orderItem = OrderItem.newSetParentInstance(order, cartItem.getSize(), 1, cartItem.getQuantity(), 1, order.getStatus());
                        orderItem.setSource(order.getSource());

                        // Each member's own size, item, tax and category are reloaded before its
                        // order item is built.
                        for (CartItem member : cartItem.getMembers()) {
                            member.getSize().refresh();
                            member.getItem().refresh();
                            member.getItem().getTax().refresh();
                            member.getItem().getCategory().refresh();
                            OrderItem parentItem = PBLEmenuUtils.onSetMemberSelected(orderItem, member, order, orderItem.getServingOrder(), orderItem.getGuestNo());
                            parentItem.setSource(order.getSource());
                            for (CartItemIngredient ingredient : member.getIngredients()) {
                                OrderItemIngredient orderItemIngredient = PBLEmenuUtils.getOrderItemIngredient(ingredient, member.getSize(), parentItem, order, baseOrderActivityInterface.getApp());
                                parentItem.getOrderItemIngredients().add(orderItemIngredient);
                            }
                            parentItem.refreshFreeIngredients();
                            member.setOrderItem(parentItem);
                        }

                        // The set parent is added to the order only after all members are
                        // attached; addDiscount and the guest number follow.
                        order.addOrderItem(orderItem);
                        PBLEmenuUtils.addDiscount(order, cart, cartItem, orderItem);
                        orderItem.setGuestNo(guestNo);
                        cartItem.setOrderItem(orderItem);
                        orderItem.setCreatedAt(cartItem.getCreatedAt());
                    } catch (Exception e) {
                        Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
                    }
                }
            }
        }
        // Totals are computed once for the whole order after all cart items are converted.
        Calc.calculateOrder(order);
        return order;
    }

    /**
     * Copies the per-item CartDiscount of a cart item onto its order item. Nothing happens when
     * the cart item has no discount record or the record has no Discount.
     */
    public static void addDiscount(Order order, Cart cart, CartItem cartItem, OrderItem orderItem) {
        CartDiscount cartItemDiscount = cart.getCartItemDiscount(cartItem);
        if (null == cartItemDiscount || null == cartItemDiscount.getDiscount()) {
            return;
        }
        cartItemDiscount.getDiscount().refresh();
        // PromoDiscountVerifier builds the applied discount. Its amount and value are then
        // replaced with the cart's figures, so the order keeps the price the guest saw in the
        // cart.
        AppliedDiscount appliedDiscount = PromoDiscountVerifier.createAppliedDiscount(cartItemDiscount.getDiscount(), order, orderItem, null);
        appliedDiscount.setAmount(cartItemDiscount.getAmount());
        appliedDiscount.setValue(cartItemDiscount.getValue());
        appliedDiscount.setSource(order.getSource());
        orderItem.addAppliedDiscount(appliedDiscount);
    }

    /**
     * Links the ingredient to the item and appends it unless an equal entry is already there.
     * Free-ingredient counts are refreshed afterwards in both cases.
     */
    public static void addIngredient(CartItem cartItem, CartItemIngredient cartItemIngredient) {
        cartItemIngredient.setCartItem(cartItem);
        if (!cartItem.getIngredients().contains(cartItemIngredient)) {
            cartItem.getIngredients().add(cartItemIngredient);
        }
        cartItem.refreshFreeIngredients();
    }

    /**
     * Reuses the cart-level discount when it already came from a loyalty card, so repeated calls
     * update one record instead of stacking them. Otherwise it starts a new record with value 0
     * and hands it to applyLoyaltyCardDiscount.
     */
    public static void addLoyaltyCardDiscount(Cart cart, LoyaltyCard loyaltyCard) {
        Date date = PBLDateUtils.getDate();
        CartDiscount tmpCartDiscount = null;
        if (cart.getCartDiscount() != null && cart.getCartDiscount().getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card) {
            tmpCartDiscount = cart.getCartDiscount();
        }
        if (tmpCartDiscount == null) {
            tmpCartDiscount = new CartDiscount();
            tmpCartDiscount.setCreatedAt(date);
            tmpCartDiscount.setId(UUID.randomUUID());
            tmpCartDiscount.setCart(cart);
            tmpCartDiscount.setValue(0.0);
        }

        applyLoyaltyCardDiscount(cart, loyaltyCard, tmpCartDiscount);
    }

    /**
     * The member is appended only when no equal one is present, but its parent reference is set
     * either way.
     */
    public static void addSetMember(CartItem cartItem, CartItem member) {
        if (!cartItem.getMembers().contains(member)) {
            cartItem.getMembers().add(member);
        }
        member.setParent(cartItem);
    }

    /**
     * Derives gross, tax and net totals of one cart ingredient from its single price and quantity.
     * The sign of the gross total depends on the ingredient's state. An included one that was
     * returned gives a credit, unless the item disables virtual debt. An included one still
     * present adds nothing. An extra one adds price times quantity.
     */
    public static void calculateIngredientTotals(CartItemIngredient cartItemIngredient, Item item) {
        // Example: an included ingredient priced 4 with quantity 2 that is returned gives -8, or 0
        // when the item has virtual debt disabled.
        if (cartItemIngredient.isIncluded() && cartItemIngredient.isReturned()) {
            if (item.isDisableVirtualDebt()) {
                cartItemIngredient.setGrossPriceTotal(0.0);
            } else {
                cartItemIngredient.setGrossPriceTotal(PBLUtils.round(cartItemIngredient.getGrossPriceSingle() * -1 * cartItemIngredient.getQuantity()));
            }
        } else if (cartItemIngredient.isIncluded()) {
            cartItemIngredient.setGrossPriceTotal(0.0);
        } else {
            cartItemIngredient.setGrossPriceTotal(PBLUtils.round(cartItemIngredient.getGrossPriceSingle() * cartItemIngredient.getQuantity()));
        }
        Tax tax = cartItemIngredient.getIngredient().getTax();
        if (tax != null) {
            tax.refresh();
            // Tax is taken as rate percent of the gross total, and net is gross minus that. For a
            // gross of 10 at rate 8: tax 0.8, net 9.2.
            cartItemIngredient.setTaxTotal(PBLUtils.round(tax.getRate() * cartItemIngredient.getGrossPriceTotal() / 100.0));
            cartItemIngredient.setTaxPercent(tax.getRate());
            cartItemIngredient.setNetPriceTotal(cartItemIngredient.getGrossPriceTotal() - cartItemIngredient.getTaxTotal());
            cartItemIngredient.setNetPriceSingle(cartItemIngredient.getGrossPriceSingle() - PBLUtils.round(tax.getRate() * cartItemIngredient.getGrossPriceSingle() / 100.0));
        } else {
            cartItemIngredient.setTaxTotal(0.0);
            cartItemIngredient.setTaxPercent(0.0);
            cartItemIngredient.setNetPriceTotal(cartItemIngredient.getGrossPriceTotal());
            cartItemIngredient.setNetPriceSingle(cartItemIngredient.getGrossPriceSingle());
        }
    }

    /**
     * Loads the group item's ingredient links that are shown on the terminal and active. Each link
     * is completed with its ingredient, its tax, a reloaded group item, and the group-ingredient
     * row that carries the group price.
     */
    public static ArrayList loadGroupedIngredientsItems(IngredientGroupsItem ingredientsItem) {

        List<GroupedIngredientsItem> result = PBLDbGetOrder.getGroupedIngredientsItem("ingredient_groups_item_id=\'" + ingredientsItem.getId() +
                "\' AND show_on_terminal=1 AND active=1");
        // Tax rows are cached by id string for this call only, so ingredients that share a tax
        // trigger one lookup.
        Map<String, Tax> taxMap = new HashMap<>();
        for (GroupedIngredientsItem aResult : result) {
            // Only an active ingredient is found. Otherwise the link's ingredient becomes null,
            // which callers such as getAbstractIngredientsGroups filter out.
            Ingredient searchedIngredient = PBLDbGetOrder.getIngriedentWithWhereClause("id=\'" + aResult.getIngredient().getId() + "\' AND active=1");
            if (searchedIngredient != null && searchedIngredient.getTax() != null) {
                Tax taxObj = taxMap.get(searchedIngredient.getTax().getId().toString());
                if (taxObj == null) {
                    taxObj = TaxTableWelroRia.getTax(searchedIngredient.getTax().getId());
                    taxMap.put(searchedIngredient.getTax().getId().toString(), taxObj);
                }
                searchedIngredient.setTax(taxObj);
            }
            aResult.setIngredient(searchedIngredient);
            aResult.setIngredientGroupsItem(IngredientGroupsItemTableWelroRia.getIngredientGroupsItem(aResult.getIngredientGroupsItem().getId()));
            if (aResult.getIngredientGroupsItem() != null) {
                // The group-ingredient row is attached only when the group item still exists.
                // getIngredientGroupIngredient returns null when the group item has no group.
                aResult.setIngredientGroupsIngredient(getIngredientGroupIngredient(aResult.getIngredientGroupsItem(), aResult.getIngredient()));
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Stores in the CartDiscount the amount to subtract from the item's gross price, based on the
     * discount's calculation base. Positive values reduce the price; the increase bases give
     * negative values, which raise it. An unknown base gives 0.
     */
    public static void calcLocalDiscount(CartDiscount cartDiscount, CartItem cartItem) {
        double value = 0.0;
        // For a non-custom discount whose type is not amount, and whose item is not from the
        // excluded source, the amount is scaled by quantity. Example: amount 2 on quantity 3
        // becomes 6.
        if (!cartDiscount.isCustom() && cartDiscount.getDiscountType() != Discount.Type.amount && cartItem.getSource() != Source.upmenu) {
            cartDiscount.setAmount(PBLUtils.round(cartItem.getQuantity() * cartDiscount.getDiscount().getAmount()));
        }
        // Starts from the item's gross price before discount. Several branches replace this with
        // the discount value itself.
        double valueAfterDiscount = cartItem.getGrossPrice();
        if (Discount.CalcBase.amount == cartDiscount.getCalcBase()) {
            value = cartDiscount.getAmount();
            // A fixed amount never exceeds the gross price. An amount of 50 on an item of 30
            // yields 30.
            if (value <= valueAfterDiscount) {
                valueAfterDiscount = value;
            }
        } else if (Discount.CalcBase.percent == cartDiscount.getCalcBase()) {
            // for several units the discount is rounded per unit first
            if (cartItem.getQuantity() > 1) {
                // Example: gross 30 for quantity 3 gives a unit price of 10, 15 percent of it 1.5,
                // and a discount of 4.5. Rounding happens per unit before multiplying.
                double netPrice = PBLUtils.round(valueAfterDiscount / cartItem.getQuantity());
                netPrice = PBLUtils.round(cartDiscount.getPercent() / 100 * netPrice);
                valueAfterDiscount = netPrice * cartItem.getQuantity();
            } else {
                // For quantity 1 or less the percentage is taken on the whole gross price, with
                // rounding only at the end.
                valueAfterDiscount = valueAfterDiscount * (cartDiscount.getPercent() / 100);
            }
        } else if (Discount.CalcBase.target == cartDiscount.getCalcBase()) {
            // Target base: the amount is the price to reach, so the discount is the difference.
            // Gross 25 with target 20 gives 5.
            valueAfterDiscount = valueAfterDiscount - cartDiscount.getAmount();
        } else if (Discount.CalcBase.amount_increase == cartDiscount.getCalcBase()) {
            // Increase bases produce negative discounts; subtracting them raises the item total.
            valueAfterDiscount = -cartDiscount.getAmount();
        } else if (Discount.CalcBase.percent_increase == cartDiscount.getCalcBase()) {
            if (cartItem.getQuantity() > 1) {
                double netPrice = PBLUtils.round(valueAfterDiscount / cartItem.getQuantity());
                netPrice = PBLUtils.round(-cartDiscount.getPercent() / 100 * netPrice);
                valueAfterDiscount = netPrice * cartItem.getQuantity();
            } else {
                valueAfterDiscount = valueAfterDiscount * (-cartDiscount.getPercent() / 100);
            }
        } else {
            // An unrecognised calculation base leaves no discount.
            valueAfterDiscount = 0.0;
        }

        // The rounded value is what calculateCartItem subtracts from the gross price.
        cartDiscount.setValue(PBLUtils.round(valueAfterDiscount));

    }

    /**
     * Recalculates every parent cart item and sums their discounted gross, net and tax totals into
     * the cart. Members are covered through their parents, so they are not summed twice.
     */
    public static void calculateCart(Cart cart) {
        double grossPriceTotal = 0;
        double taxTotal = 0;
        double netPriceTotal = 0;
        for (CartItem cartItem : cart.getCartItemParents()) {
            PBLEmenuUtils.calculateCartItem(cartItem);
            grossPriceTotal += cartItem.getGrossPriceTotalWithDiscount();
            netPriceTotal += cartItem.getNetPriceTotal();
            taxTotal += cartItem.getTaxTotal();
        }
        cart.setGrossPriceTotal(PBLUtils.round(grossPriceTotal));
        // Gross price and gross price total get the same rounded sum here; a cart-level discount
        // is not subtracted by this method.
        cart.setGrossPrice(PBLUtils.round(grossPriceTotal));
        cart.setTaxTotal(PBLUtils.round(taxTotal));
        cart.setNetPriceTotal(PBLUtils.round(netPriceTotal));
    }

    /**
     * Prices one cart item and, recursively, its members, then sets tax and net totals. Item sets
     * sum their members. Pizza parents take the most expensive half's item and size and price the
     * halves as the meanPrice flag says. Plain items and members add ingredients to their single
     * price. Only top-level items in a cart subtract their per-item discount.
     */
    public static void calculateCartItem(CartItem cartItem) {
        if (cartItem.getItemSet() != null) {

            double grossPrice = 0;
            // Members take the set's quantity before they are priced, so a set of quantity 2
            // counts each member twice.
            for (CartItem member : cartItem.getMembers()) {
                member.setQuantity(cartItem.getQuantity());
                calculateCartItem(member);
                grossPrice += member.getGrossPriceTotal();
            }
            cartItem.setGrossPrice(PBLUtils.round(grossPrice));

            double discountValue = 0;
            // Members and items not yet in a cart skip discounts; only a top-level item belonging
            // to a cart subtracts its per-item discount.
            if (cartItem.getParent() == null && cartItem.getCart() != null) {
                CartDiscount cartDiscount = cartItem.getCart().getCartItemDiscount(cartItem);

                if (cartDiscount != null) {
                    calcLocalDiscount(cartDiscount, cartItem);
                    discountValue = cartDiscount.getValue();
                }

            }
            cartItem.setGrossPriceTotal(PBLUtils.round(cartItem.getGrossPrice() - discountValue));
        } else if (cartItem.getParent() == null && ItemSet.Type.pizza.name().equals(cartItem.getItemSetType()) && cartItem.getMostExpensiveMember() != null) {
            // With meanPrice each half keeps its own single price; the parent's single price is
            // the quantity-weighted sum of its halves.
            if (PBLEmenuUtils.meanPrice) {
                CartItem mostExpensiveMember = cartItem.getMostExpensiveMember();
                cartItem.setSize(mostExpensiveMember.getSize());
                cartItem.setItem(mostExpensiveMember.getItem());
                cartItem.setItemName(mostExpensiveMember.getItemName());
                double grossOrderItemPriceSum = 0;
                double grossPrice = 0;
                for (CartItem member : cartItem.getMembers()) {
                    calculateCartItem(member);
                    grossPrice += member.getGrossPriceTotal();
                    grossOrderItemPriceSum += member.getQuantity() * member.getGrossPriceSingle();
                }
                // Example: halves of quantity 0.5 priced 30 and 40 under a parent of quantity 1
                // give a single price of 15 + 20 = 35.
                cartItem.setGrossPriceSingle(PBLUtils.round(grossOrderItemPriceSum / cartItem.getQuantity()));
                cartItem.setGrossPrice(PBLUtils.round(grossPrice));
            } else {
                CartItem mostExpensiveMember = cartItem.getMostExpensiveMember();
                cartItem.setSize(mostExpensiveMember.getSize());
                cartItem.setItem(mostExpensiveMember.getItem());
                cartItem.setItemName(mostExpensiveMember.getItemName());


                double expensiveSizePrice = mostExpensiveMember.getSize().getPrice();
                for (CartItem member : cartItem.getMembers()) {
                    // Without meanPrice every half is repriced at the most expensive size's price,
                    // before the halves are recalculated. With sizes at 30 and 40, both halves
                    // become 40.
                    member.setGrossPriceSingle(expensiveSizePrice);
                }

                double grossOrderItemPriceSum = 0;
                double grossPrice = 0;
                for (CartItem member : cartItem.getMembers()) {
                    calculateCartItem(member);
                    grossPrice += member.getGrossPriceTotal();
                    grossOrderItemPriceSum += member.getQuantity() * member.getGrossPriceSingle();
                }
                cartItem.setGrossPriceSingle(PBLUtils.round(grossOrderItemPriceSum / cartItem.getQuantity()));
                cartItem.setGrossPrice(PBLUtils.round(grossPrice));
            }

            double discountValue = 0;
            if (cartItem.getParent() == null && cartItem.getCart() != null) {
                CartDiscount cartDiscount = cartItem.getCart().getCartItemDiscount(cartItem);

                if (cartDiscount != null) {
                    PBLEmenuUtils.calcLocalDiscount(cartDiscount, cartItem);
                    discountValue = cartDiscount.getValue();
                }

            }
            cartItem.setGrossPriceTotal(PBLUtils.round(cartItem.getGrossPrice() - discountValue));
        } else {
            double grossPrice = cartItem.getGrossPriceSingle();
            double grossIngredientPrice = 0;
            for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
                PBLEmenuUtils.calculateIngredientTotals(cartItemIngredient, cartItem.getItem());
                grossIngredientPrice += cartItemIngredient.getGrossPriceTotal();
            }
            // Returned ingredients can make the ingredient sum negative, but it is floored at 0 so
            // removals never lower the base price. Single price 20 with +3 and -5 gives 20, times
            // quantity 2 gives 40.
            if (grossIngredientPrice < 0) {
                grossIngredientPrice = 0;
            }
            cartItem.setGrossPrice(PBLUtils.round(cartItem.getQuantity() * (grossPrice + grossIngredientPrice)));
            double discountValue = 0;
            if (cartItem.getParent() == null && cartItem.getCart() != null) {
                CartDiscount cartDiscount = cartItem.getCart().getCartItemDiscount(cartItem);

                if (cartDiscount != null) {
                    calcLocalDiscount(cartDiscount, cartItem);
                    discountValue = cartDiscount.getValue();
                }

            }
            cartItem.setGrossPriceTotal(PBLUtils.round(cartItem.getGrossPrice() - discountValue));
        }
        Tax tax = null;
        if (cartItem.getItem() != null) {
            tax = cartItem.getItem().getTax();
        } else {
            // Without an item the tax comes from the item set, so one of the two must be set.
            tax = cartItem.getItemSet().getTax();
        }
        if (tax != null) {
            tax.refresh();
            // Tax and net amounts come from CalcHelper using the discounted gross total and the
            // single gross price.
            cartItem.setTaxTotal(CalcHelper.tax(cartItem.getGrossPriceTotal(), tax.getRate()));
            cartItem.setTaxPercent(tax.getRate());
            cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal());
            cartItem.setNetPriceSingle(CalcHelper.net(cartItem.getGrossPriceSingle(), tax.getRate()));
        } else {
            cartItem.setTaxTotal(0.0);
            cartItem.setTaxPercent(0.0);
            cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal());
            cartItem.setNetPriceSingle(cartItem.getGrossPriceSingle());
        }
    }

    /**
     * Switches the item to another size. Its price is reset from the size, all chosen ingredients
     * are dropped, the size's included ingredients are added back, and the item is recalculated.
     */
    public static void changeSize(CartItem cartItem, MealSize mealSize) {
        cartItem.setSize(mealSize);
        cartItem.setSizeName(mealSize.getSize());
        cartItem.setGrossPriceSingle(PBLUtils.round(mealSize.getPrice()));
        // Ingredients of the old size are cleared, because group and included sets differ per
        // size.
        cartItem.getIngredients().clear();
        cartItem.addPredefinedIngredients(getGroupedIngredients(mealSize, true, null, null));
        calculateCartItem(cartItem);
    }

    /**
     * Any exception while reading the selected options from preferences counts as the option being
     * off.
     */
    public static boolean checkEmenuOption(EmenuOption emenuOption) {
        try {
            return PBLPreferencesUtils.getSelectedEmenuOptionsSet().contains(emenuOption);
        } catch (Exception e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
            return false;
        }
    }

    /**
     * Returns false when any active extra ingredient of this group has a quantity above the
     * group's single-ingredient limit. A null or non-positive limit means no limit. Example: limit
     * 2 and an entry of quantity 3 fails.
     */
    public static boolean checkNumberOfAddedSingleIngredients(IngredientGroupsItem ingredientsItem, CartItem cartItem) {
        if (ingredientsItem.getMaxSingleIngredientsCount() != null && ingredientsItem.getMaxSingleIngredientsCount().intValue() > 0) {
            for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
                if (!cartItemIngredient.isIncluded() && cartItemIngredient.isActive() && ingredientsItem.getIngredientGroup() != null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup())) {
                    if (cartItemIngredient.getQuantity() > ingredientsItem.getMaxSingleIngredientsCount().intValue()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Starts an empty pending in-restaurant cart with zero totals, requested now, and empty item
     * and discount lists. Later adds and removals rely on those lists being present.
     */
    public static Cart createCart(User deliveryUser, PushableAbstractBean.Source source) {
        Cart cart = new Cart(UUID.randomUUID());
        cart.setGrossPriceTotal(0.0);
        cart.setGrossPrice(0.0);
        cart.setTarget(Target.in_restaurant);
        cart.setRequestedAt(PBLDateUtils.getDate());
        cart.setSource(source);
        cart.setStatus(CartStatus.pending);
        cart.setCartItems(new ArrayList<CartItem>());
        cart.setCartDiscounts(new ArrayList<CartDiscount>());
        cart.setUser(deliveryUser);
        return cart;
    }

    /**
     * Creates a per-item discount only when an automatic discount matches the item; otherwise the
     * cart is left unchanged.
     */
    public static void createCartItemDiscount(Cart cart, CartItem cartItem) {
        Discount cartItemDiscount = PBLEmenuUtils.getCartItemDiscount(cartItem);
        if (cartItemDiscount != null) {
            PBLEmenuUtils.createCartItemDiscount(cart, cartItem, cartItemDiscount);
        }
    }

    /**
     * Starts an order through the activity and marks it as an e-menu order for the given room,
     * table and target. The same user is set as cashier and user. The order is calculated once and
     * enqueued.
     */
    public static Order createEMenuOrder(BaseOrderActivityInterface baseOrderActivityInterface, Room room, Table table, Target target, User deliveryUser) {
        Order order = baseOrderActivityInterface.startNewOrder();
        order.setSource(Source.emenu);
        order.setTarget(target);
        order.setRoom(room);
        // Table name and number are copied only for a real table; a "no table" entry is still
        // stored as the order's table.
        if (table != null && !table.isNoTable()) {
            order.setTableName(table.getName());
            order.setTableNo(table.getNumber());
        }
        if (room != null) {
            order.setRoomCode(room.getCode());
            order.setRoomName(room.getName());
        }
        order.setTable(table);
        order.setCashier(deliveryUser);
        order.setUser(deliveryUser);
        Calc.calculateOrder(order);
        order.setProgressStatus(ProgressStatus.enqueued);
        return order;
    }

    /**
     * Builds a cart ingredient of quantity 1 for the given ingredient. Its group comes from the
     * group item, or none when no group item is given. Its price and totals are set through
     * applyIngredientPrice.
     */
    public static CartItemIngredient createIngredient(Ingredient ingredient, IngredientGroupsItem ingredientsItem, Item item) {
        CartItemIngredient cartItemIngredient = new CartItemIngredient(UUID.randomUUID());
        cartItemIngredient.setCreatedAt(PBLDateUtils.getDate());
        cartItemIngredient.setSource(Source.emenu);
        cartItemIngredient.setQuantity(PBLUtils.round(1.0));
        cartItemIngredient.setName(ingredient.getName());
        cartItemIngredient.setIngredient(ingredient);
        cartItemIngredient.setIngredientGroup(ingredientsItem != null ? ingredientsItem.getIngredientGroup() : null);
        PBLEmenuUtils.applyIngredientPrice(cartItemIngredient, ingredientsItem, item);
        return cartItemIngredient;
    }

    /**
     * Builds a cart item for one item and size, priced from the size, with the size's included
     * ingredients preloaded and the totals computed.
     */
    public static CartItem createItem(Item item, MealSize size, double quantity) {
        CartItem cartItem = new CartItem(UUID.randomUUID());
        cartItem.setSource(Source.emenu);
        cartItem.setQuantity(PBLUtils.round(quantity));
        cartItem.setItemName(item.getName());
        cartItem.setItem(item);
        cartItem.setSize(size);
        cartItem.setSizeName(size.getSize());
        cartItem.setMembers(new ArrayList<CartItem>());
        cartItem.setIngredients(new ArrayList<CartItemIngredient>());
        cartItem.setGrossPriceSingle(PBLUtils.round(size.getPrice()));
        cartItem.addPredefinedIngredients(getGroupedIngredients(size, true, null, null));
        // The item has no cart yet, so no per-item discount is applied; that happens after
        // addCartItem creates the discount record and the cart is recalculated.
        calculateCartItem(cartItem);
        return cartItem;
    }

    /**
     * Builds a set or pizza member with an explicit single price, such as one from
     * getItemSetMemberPrice, and the size's included ingredients. The set group is recorded
     * without a group item.
     */
    public static CartItem createMember(Item item, MealSize size, double price, ItemSetGroup setGroup, double quantity) {
        CartItem cartItemMember = new CartItem(UUID.randomUUID());
        cartItemMember.setSource(Source.emenu);
        cartItemMember.setQuantity(PBLUtils.round(quantity));
        cartItemMember.setItemName(item.getName());
        cartItemMember.setItem(item);
        cartItemMember.setSize(size);
        cartItemMember.setSizeName(size.getSize());
        cartItemMember.setItemSetGroup(setGroup);
        cartItemMember.setMembers(new ArrayList<CartItem>());
        cartItemMember.setIngredients(new ArrayList<CartItemIngredient>());
        cartItemMember.setGrossPriceSingle(PBLUtils.round(price));
        cartItemMember.addPredefinedIngredients(getGroupedIngredients(size, true, null, null));
        PBLEmenuUtils.calculateCartItem(cartItemMember);
        return cartItemMember;
    }

    /**
     * Same as createEMenuOrder with the kiosk source, but room code and name are not copied.
     */
    public static Order createPOSKioskOrder(BaseOrderActivityInterface baseOrderActivityInterface, Room room, Table table, Target target, User cahsier) {
        Order order = baseOrderActivityInterface.startNewOrder();
        order.setSource(Source.poskiosk);
        order.setTarget(target);
        order.setRoom(room);
        if (table != null && !table.isNoTable()) {
            order.setTableName(table.getName());
            order.setTableNo(table.getNumber());
        }
        order.setTable(table);
        order.setCashier(cahsier);
        order.setUser(cahsier);
        Calc.calculateOrder(order);
        order.setProgressStatus(ProgressStatus.enqueued);
        return order;
    }

    /**
     * Same as createPOSKioskOrder with the table source.
     */
    public static Order createPOStableOrder(BaseOrderActivityInterface baseOrderActivityInterface, Room room, Table table, Target target, User cahsier) {
        Order order = baseOrderActivityInterface.startNewOrder();
        order.setSource(Source.postable);
        order.setTarget(target);
        order.setRoom(room);
        if (table != null && !table.isNoTable()) {
            order.setTableName(table.getName());
            order.setTableNo(table.getNumber());
        }
        order.setTable(table);
        order.setCashier(cahsier);
        order.setUser(cahsier);
        Calc.calculateOrder(order);
        order.setProgressStatus(ProgressStatus.enqueued);
        return order;
    }

    /**
     * Like createItem, but no predefined ingredients are added, so the price is the size price
     * times quantity.
     */
    public static CartItem createPackageItem(Item item, MealSize size, double quantity) {
        CartItem cartItem = new CartItem(UUID.randomUUID());
        cartItem.setSource(Source.emenu);
        cartItem.setQuantity(PBLUtils.round(quantity));
        cartItem.setItemName(item.getName());
        cartItem.setItem(item);
        cartItem.setSize(size);
        cartItem.setSizeName(size.getSize());
        cartItem.setMembers(new ArrayList<CartItem>());
        cartItem.setIngredients(new ArrayList<CartItemIngredient>());
        cartItem.setGrossPriceSingle(PBLUtils.round(size.getPrice()));
        PBLEmenuUtils.calculateCartItem(cartItem);
        return cartItem;
    }

    /**
     * Builds one half of a pizza under pizzaParent with the given ingredients. Both half and
     * parent are marked with the pizza set type, and the parent is made top-level. Predefined size
     * ingredients are added only when requested.
     */
    public static CartItem createPizzaItem(Item item, MealSize size, double quantity, List<CartItemIngredient> ingredients, CartItem pizzaParent, boolean addPredefined) {
        CartItem cartItem = new CartItem(UUID.randomUUID());
        cartItem.setSource(Source.emenu);
        cartItem.setQuantity(PBLUtils.round(quantity));
        cartItem.setItemName(item.getName());
        cartItem.setItem(item);
        cartItem.setSize(size);
        cartItem.setSizeName(size.getSize());
        cartItem.setMembers(new ArrayList<CartItem>());
        cartItem.setIngredients(ingredients);
        cartItem.setParent(pizzaParent);
        // Clearing the parent's own parent makes it a top-level item, which calculateCartItem
        // requires before pricing it as a pizza.
        pizzaParent.setParent(null);
        pizzaParent.setItemSetType(ItemSet.Type.pizza.name());
        cartItem.setItemSetType(ItemSet.Type.pizza.name());
        cartItem.setGrossPriceSingle(PBLUtils.round(size.getPrice()));
        // The passed ingredients are pointed at the new half so later lookups by cart item find
        // them.
        for (CartItemIngredient cartItemIngredient : ingredients) {
            cartItemIngredient.setCartItem(cartItem);
        }

        if (addPredefined) {
            cartItem.addPredefinedIngredients(getGroupedIngredients(size, true, null, null));
        }
        PBLEmenuUtils.calculateCartItem(cartItem);
        return cartItem;
    }

    // gross total of the parent items whose price is not closed
    public static double sumUnclosedGrossTotal(Cart cart) {
        double sumUnclosedGross = 0;
        for (CartItem cartItem : cart.getCartItemParents()) {
            if (!cartItem.isClosedPrice(true)) {
                sumUnclosedGross += cartItem.getGrossPriceTotal();
            }
        }
        sumUnclosedGross = PBLUtils.round(sumUnclosedGross);
        return sumUnclosedGross;
    }

    /**
     * Builds the WHERE for a group item's ingredient links, where a null flag means no filter on
     * that column. Example: included=true, others null gives ingredient_groups_item_id='<id>' AND
     * included=1 AND active=1. Each link gets its active ingredient, with a per-call tax cache,
     * and its reloaded group item.
     */
    public static ArrayList queryGroupedIngredientsItems(IngredientGroupsItem ingredientsItem, Boolean included, Boolean changesPrice, Boolean showOnTerminal) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ingredient_groups_item_id").append("=\'").append(ingredientsItem.getId()).append("\'");
        if (showOnTerminal != null) {
            stringBuilder.append(" AND ");
            stringBuilder.append("show_on_terminal").append("=").append(showOnTerminal ? 1 : 0);
        }
        if (included != null) {
            stringBuilder.append(" AND ");
            stringBuilder.append("included").append("=").append(included ? 1 : 0);
        }
        if (changesPrice != null) {
            stringBuilder.append(" AND ");
            stringBuilder.append("changes_price").append("=").append(changesPrice ? 1 : 0);
        }
        stringBuilder.append(" AND ").append("active").append("=1");
        List<GroupedIngredientsItem> result = PBLDbGetOrder.getGroupedIngredientsItem(stringBuilder.toString());
        Map<String, Tax> taxMap = new HashMap<>();
        for (GroupedIngredientsItem aResult : result) {
            // Inactive ingredients come back as null and are stored that way; callers filter them.
            Ingredient searchedIngredient = PBLDbGetOrder.getIngriedentWithWhereClause("id=\'" + aResult.getIngredient().getId() + "\' AND active=1");
            if (searchedIngredient != null && searchedIngredient.getTax() != null) {
                Tax taxObj = taxMap.get(searchedIngredient.getTax().getId().toString());
                if (taxObj == null) {
                    taxObj = TaxTableWelroRia.getTax(searchedIngredient.getTax().getId());
                    taxMap.put(searchedIngredient.getTax().getId().toString(), taxObj);
                }
                searchedIngredient.setTax(taxObj);
            }
            aResult.setIngredient(searchedIngredient);
            aResult.setIngredientGroupsItem(IngredientGroupsItemTableWelroRia.getIngredientGroupsItem(aResult.getIngredientGroupsItem().getId()));
        }
        return new ArrayList<>(result);
    }

    /**
     * Lists ingredients attached directly to a meal size that are not hidden, wrapped as
     * ItemsToIngredients tied to the given group item. Unlike the grouped queries, the ingredient
     * lookup does not filter on active.
     */
    public static ArrayList getMealSizeItemsToIngredients(UUID mealSizeId, IngredientGroupsItem ingredientsItem) {
        ArrayList list = new ArrayList<>();
        List<ItemsToIngredients> result = PBLDbGetOrder.getItemsToIngredients("meal_size_id=\'" + mealSizeId + "\' AND active=1");
        Map<String, Tax> taxMap = new HashMap<>();
        for (ItemsToIngredients itemsToIngredients : result) {
            Ingredient searchedIngredient = PBLDbGetOrder.getIngriedentWithWhereClause("id=\'" + itemsToIngredients.getIngredient().getId() + "\'");
            if (searchedIngredient != null && !searchedIngredient.isHiddenOnMenu() && !searchedIngredient.isHiddenOnPublicMenu()) {
                if (searchedIngredient.getTax() != null) {
                    Tax taxObj = taxMap.get(searchedIngredient.getTax().getId().toString());
                    if (taxObj == null) {
                        taxObj = TaxTableWelroRia.getTax(searchedIngredient.getTax().getId());
                        taxMap.put(searchedIngredient.getTax().getId().toString(), taxObj);
                    }
                    searchedIngredient.setTax(taxObj);
                }
                // Each link is tied to the supplied ungrouped group item, so UI code can treat it
                // like a grouped ingredient.
                itemsToIngredients.setUnpushableGroupItem(ingredientsItem);
                itemsToIngredients.setIngredient(searchedIngredient);
                list.add(itemsToIngredients);
            }
        }
        return list;
    }

    /**
     * Same size-level ingredients as getMealSizeItemsToIngredients, but returns the Ingredient
     * objects themselves, as getIngredientsGroups(Context, MealSize) expects.
     */
    public static ArrayList getUngroupedMealSizeIngredients(UUID mealSizeId) {
        ArrayList list = new ArrayList<>();
        List<ItemsToIngredients> result = PBLDbGetOrder.getItemsToIngredients("meal_size_id=\'" + mealSizeId + "\' AND active=1");
        Map<String, Tax> taxMap = new HashMap<>();
        for (ItemsToIngredients itemsToIngredients : result) {
            Ingredient searchedIngredient = PBLDbGetOrder.getIngriedentWithWhereClause("id=\'" + itemsToIngredients.getIngredient().getId() + "\'");
            if (searchedIngredient != null && !searchedIngredient.isHiddenOnMenu() && !searchedIngredient.isHiddenOnPublicMenu()) {
                if (searchedIngredient.getTax() != null) {
                    Tax taxObj = taxMap.get(searchedIngredient.getTax().getId().toString());
                    if (taxObj == null) {
                        taxObj = TaxTableWelroRia.getTax(searchedIngredient.getTax().getId());
                        taxMap.put(searchedIngredient.getTax().getId().toString(), taxObj);
                    }
                    searchedIngredient.setTax(taxObj);
                }
                list.add(searchedIngredient);
            }
        }
        return list;
    }

    /**
     * Sums the gross totals of all entries of this ingredient in the same group, or among
     * ungrouped entries when the group item is null. Included and returned entries count with
     * their zero or negative totals.
     */
    public static double geValueOfAddedIngredients(IngredientGroupsItem ingredientsItem, Ingredient ingredient, CartItem cartItem) {
        double total = 0;
        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
            if (cartItemIngredient.getIngredient().equals(ingredient)) {
                // A null group item matches only ungrouped entries; otherwise the group ids must
                // be equal.
                if ((ingredientsItem == null && cartItemIngredient.getIngredientGroup() == null) || (ingredientsItem != null && ingredientsItem.getIngredientGroup() != null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup()))) {
                    total += cartItemIngredient.getGrossPriceTotal();
                }
            }
        }
        return total;
    }

    /**
     * Maps each group item of the size to its visible grouped-ingredient links, then adds the
     * ungrouped size-level ingredients under a pseudo group item last. Groups with nothing visible
     * are left out; the LinkedHashMap keeps query order for display.
     */
    public static HashMap<IngredientGroupsItem, List<AbstractGroupedIngredient>> getAbstractIngredientsGroups(Context context, MealSize mealSize) {
        HashMap<IngredientGroupsItem, List<AbstractGroupedIngredient>> ingredientsItemCache = new LinkedHashMap<>();
        List<IngredientGroupsItem> ingredientsGroupsItems = PBLEmenuUtils.getIngredientsGroups(mealSize);
        for (IngredientGroupsItem ingredientsItem : ingredientsGroupsItems) {
            List<AbstractGroupedIngredient> groupedIngredientsItems = new ArrayList<>();
            for (GroupedIngredientsItem groupedIngredientsItem : (ArrayList<GroupedIngredientsItem>) loadGroupedIngredientsItems(ingredientsItem)) {
                if (groupedIngredientsItem.getIngredient() != null
                        && !groupedIngredientsItem.getIngredient().isHiddenOnMenu()
                        && !groupedIngredientsItem.getIngredient().isHiddenOnPublicMenu()) {
                    groupedIngredientsItems.add(groupedIngredientsItem);
                }
            }
            if (groupedIngredientsItems.size() > 0) {
                ingredientsItemCache.put(ingredientsItem, groupedIngredientsItems);
            }
        }

        // The ungrouped pseudo group collects ingredients linked straight to the size; it is added
        // only when there are any.
        IngredientGroupsItem ingredientsUngroupedItem = IngredientGroupsItem.getUngroupedUnpushableGroup(context);
        ArrayList bakedList = PBLEmenuUtils.getMealSizeItemsToIngredients(mealSize.getId(), ingredientsUngroupedItem);
        if (bakedList.size() > 0) {
            ingredientsItemCache.put(ingredientsUngroupedItem, bakedList);
        }
        return ingredientsItemCache;
    }

    /**
     * Sums the open global price of parent items whose price is not closed. getGlobalDiscountValue
     * uses this as the cap for a positive cart-level discount.
     */
    public static double getBaseOpenPrice(Cart cart) {
        double global = 0;
        for (CartItem cartItem : cart.getCartItemParents()) {
            if (!cartItem.isClosedPrice(true)) {
                global += cartItem.getOpenGlobalPrice();
            }
        }
        global = PBLUtils.round(global);
        return global;
    }

    /**
     * Looks up the order-discount threshold of the card's type that the cart total reaches. With
     * isRefresh the card type, client and client discount are reloaded first. Types without order
     * discounts, or carts below every threshold, get a zero container.
     */
    public static LoyaltyCardDiscountContainer getCartDiscount(Cart cart, LoyaltyCard loyaltyCard, boolean isRefresh) {
        if (isRefresh) {
            loyaltyCard.getCardType().refresh();
            loyaltyCard.getClient().refresh();
            if (loyaltyCard.getClient().getDiscount() != null) {
                loyaltyCard.getClient().getDiscount().refresh();
            }
        }
        LoyaltyCardType loyaltyCardType = loyaltyCard.getCardType();

        if (loyaltyCardType.isOrderDiscount()) {
            // Thresholds are sorted by value descending, so the first one the cart reaches is the
            // highest.
            List<LoyaltyCardThreshold> thresholds = LoyaltyCardThresholdTableWelroRia.get("loyalty_card_type_id=\"" + loyaltyCardType.getId() + "\" AND type=\"" + LoyaltyCardThreshold.ThresholdType.order + "\" AND active=1 ", "threshold_value DESC");
            double orderPrice = cart.getGrossPriceTotal();

            for (LoyaltyCardThreshold loyaltyCardThreshold : thresholds) {
                // Example: thresholds 200 at 10 percent and 100 at 5 percent, cart 150: the first
                // fails, the second gives 150 × 5 / 100 = 7.5.
                if (orderPrice >= loyaltyCardThreshold.getThresholdValue()) {
                    double discountValue = (orderPrice * loyaltyCardThreshold.getDiscountPercent()) / 100;
                    return new LoyaltyCardDiscountContainer(discountValue, loyaltyCardThreshold.getDiscountPercent());
                }
            }

        }
        return new LoyaltyCardDiscountContainer(0.0, 0.0);
    }

    // picks the biggest automatic discount for the set, the item, its size or its category
    public static Discount getCartItemDiscount(CartItem cartItem) {
        // A set matches on its own id or its category; an item matches on a discount for the item
        // without a size, on its current size, or on its category.
        String itemSetQuery = null;
        if (cartItem.getItemSet() != null) {
            itemSetQuery = "(item_set_id=\'" + cartItem.getItemSet().getId() + "\' OR category_id=\'" + cartItem.getItemSet().getCategory().getId() + "\')";
        } else if (cartItem.getItem() != null) {
            itemSetQuery = "((item_id=\'" + cartItem.getItem().getId() + "\' AND meal_size_id IS NULL ) OR meal_size_id=\'" + cartItem.getSize().getId() + "\' OR category_id=\'" + cartItem.getItem().getCategory().getId() + "\')";
        }

        // Only automatic, active, available discounts allowed on the public menu that do not need
        // a loyalty card qualify.
        itemSetQuery += " AND active =1";
        itemSetQuery += " AND automatic =1";
        itemSetQuery += " AND available =1";
        itemSetQuery += " AND use_on_public_menu =1";
        itemSetQuery += " AND loyalty_card_required=0 ";

        // The largest amount wins, ties broken by position, and only the first row is fetched.
        String orderBy = "amount DESC,position ASC";
        List<Discount> discounts = DiscountTableWelroRia.get(itemSetQuery, orderBy, 1, 0);

        if (!discounts.isEmpty()) {
            return discounts.get(0);
        }
        return null;
    }

    /**
     * Returns the first extra (not included) entry of this ingredient in the matching group, or
     * null.
     */
    public static CartItemIngredient getCartItemIngredient(IngredientGroupsItem ingredientsItem, Ingredient ingredient, CartItem cartItem) {
        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
            if (cartItemIngredient.getIngredient().equals(ingredient) && !cartItemIngredient.isIncluded()) {
                if ((ingredientsItem == null && cartItemIngredient.getIngredientGroup() == null) || (ingredientsItem != null && ingredientsItem.getIngredientGroup() != null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup()))) {
                    return cartItemIngredient;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry of this ingredient in the matching group that has not been returned,
     * included or not.
     */
    public static CartItemIngredient getCartItemIngredientWithIncluded(IngredientGroupsItem ingredientsItem, Ingredient ingredient, CartItem cartItem) {
        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
            if (cartItemIngredient.getIngredient().equals(ingredient)) {
                if ((ingredientsItem == null && cartItemIngredient.getIngredientGroup() == null) || (ingredientsItem != null && ingredientsItem.getIngredientGroup() != null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup()))) {
                    if (!cartItemIngredient.isReturned()) {
                        return cartItemIngredient;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the entry that marks this included ingredient as returned, or null if it is still on
     * the item.
     */
    public static CartItemIngredient getCartItemIngredientWithReturned(IngredientGroupsItem ingredientsItem, Ingredient ingredient, CartItem cartItem) {
        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
            if (cartItemIngredient.getIngredient().equals(ingredient)) {
                if ((ingredientsItem == null && cartItemIngredient.getIngredientGroup() == null) || (ingredientsItem != null && ingredientsItem.getIngredientGroup() != null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup()))) {
                    if (cartItemIngredient.isReturned() && cartItemIngredient.isIncluded()) {
                        return cartItemIngredient;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Visible active categories of a menu in position order.
     */
    public static List<Category> getCategories(UUID menuId) {
        List<Category> categories = CategoryTableWelroRia.get("active=1 AND menu_id='" + menuId + "' AND hide_on_menu=0 AND hide_on_public_menu=0",
                "position ASC");
        return categories;
    }

    /**
     * Computes a cart-level discount from its calculation base. `from` is the gross of items whose
     * price is not closed. Amount and target results are capped at `from`; percentages use the
     * full cart gross unless the discount skips closed-price items; increases are negative.
     */
    public static double getDiscountValue(Cart cart, CartDiscount cartDiscount, double from) {
        Discount.CalcBase type = cartDiscount.getCalcBase();
        double discountValue = 0;
        if (Discount.CalcBase.amount == type) {
            discountValue = cartDiscount.getAmount();
            // Example: an amount of 50 on 30 of open items yields 30.
            if (discountValue > from) {
                discountValue = from;
            }
        } else if (Discount.CalcBase.percent == type) {
            from = !cartDiscount.isSkipClosedPriceItems() ? cart.getGrossPriceTotal() : from;
            discountValue = (cartDiscount.getPercent() / 100) * from;
        } else if (Discount.CalcBase.target == type) {
            // Target base: the discount brings the cart total down to the amount. A cart of 120
            // with target 100 gives 20, capped at `from`.
            double valueAfterDiscount = cart.getGrossPriceTotal() - cartDiscount.getAmount();
            if (valueAfterDiscount > from) {
                valueAfterDiscount = from;
            }
            discountValue = valueAfterDiscount;
        } else if (Discount.CalcBase.amount_increase == type) {
            discountValue = -cartDiscount.getAmount();
        } else if (Discount.CalcBase.percent_increase == type) {
            from = !cartDiscount.isSkipClosedPriceItems() ? cart.getGrossPriceTotal() : from;
            discountValue = (-cartDiscount.getPercent() / 100) * from;
        }
        return discountValue;
    }

    /**
     * Like getCartDiscount, but thresholds are global ones matched against the card's lifetime
     * purchase total; the percentage found is applied to the current cart gross.
     */
    public static LoyaltyCardDiscountContainer getGlobalDiscount(Cart cart, LoyaltyCard loyaltyCard, boolean isRefresh) {
        LoyaltyCardType loyaltyCardType = loyaltyCard.getCardType();
        if (loyaltyCardType.isGlobalPoints()) {
            List<LoyaltyCardThreshold> thresholds = LoyaltyCardThresholdTableWelroRia.get("loyalty_card_type_id=\"" + loyaltyCardType.getId() + "\" AND type=\"" + LoyaltyCardThreshold.ThresholdType.global + "\" AND active=1 ", "threshold_value DESC");

            // The compared value is the card's purchase total, not the cart total, so a returning
            // client can get a discount on a small cart.
            double discounts = loyaltyCard.getPurchaseValueTotal();
            for (LoyaltyCardThreshold loyaltyCardThreshold : thresholds) {
                if (discounts >= loyaltyCardThreshold.getThresholdValue()) {
                    double discountValue = (cart.getGrossPriceTotal() * loyaltyCardThreshold.getDiscountPercent()) / 100;

                    return new LoyaltyCardDiscountContainer(discountValue, loyaltyCardThreshold.getDiscountPercent());
                }
            }

        }

        return new LoyaltyCardDiscountContainer(0.0, 0.0);
    }

    /**
     * Turns a cart-level discount into a rounded value that respects the cart's limits. Discounts
     * are capped at the open base price. Surcharges may not lift the cart above its maximum global
     * price.
     */
    public static double getGlobalDiscountValue(Cart cart, CartDiscount cartDiscount) {
        double sumUnclosedGross = sumUnclosedGrossTotal(cart);

        double discountValue = PBLEmenuUtils.getDiscountValue(cart, cartDiscount, sumUnclosedGross);
        // A positive discount never exceeds what getBaseOpenPrice allows to be discounted.
        if (discountValue > 0) {
            double globalDiscountLimit = getBaseOpenPrice(cart);
            if (discountValue > globalDiscountLimit) {
                discountValue = globalDiscountLimit;
            }
        } else {
            // Example of a surcharge: gross 100, max 110, discount -20 gives 120 > 110, so the
            // value becomes -(110 - 100) = -10.
            double maxGlobalPrice = getMaxGlobalPrice(cart);
            if ((cart.getGrossPrice() - discountValue) > maxGlobalPrice) {
                discountValue = -PBLUtils.round(maxGlobalPrice - cart.getGrossPrice());
            }
            // If the cart already exceeds its maximum, the adjusted value turns positive and is
            // reset to 0 rather than becoming a discount.
            if (discountValue > 0) {
                discountValue = 0;
            }
        }
        discountValue = PBLUtils.round(discountValue);
        return discountValue;
    }

    /**
     * Collects the filtered grouped-ingredient links of every group item of the size into one
     * list, in group order. With included=true it yields the size's predefined ingredients.
     */
    public static ArrayList<GroupedIngredientsItem> getGroupedIngredients(MealSize mealSize, Boolean included, Boolean changesPrice, Boolean showOnTerminal) {
        ArrayList<GroupedIngredientsItem> ingredientsItems = new ArrayList<>();
        List<IngredientGroupsItem> cafeMapsIngredientsGroups = getIngredientsGroups(mealSize);
        for (IngredientGroupsItem ingredientsGroupsItem : cafeMapsIngredientsGroups) {
            ingredientsItems.addAll(queryGroupedIngredientsItems(ingredientsGroupsItem, included, changesPrice, showOnTerminal));
        }
        return ingredientsItems;
    }

    /**
     * Returns the active group-ingredient row, which holds the group price, for this ingredient in
     * the group item's group. Null when any argument or the group is missing, or no row exists.
     */
    public static IngredientGroupsIngredient getIngredientGroupIngredient(IngredientGroupsItem ingredientsGroupsItem, Ingredient ingredient) {
        if (ingredientsGroupsItem != null && ingredientsGroupsItem.getIngredientGroup() != null && ingredient != null) {
            String where = "ingredient_id" + " ="
                    + "\"" + ingredient.getId() + "\""
                    + " AND " + "ingredient_group_id" + " ="
                    + "\"" + ingredientsGroupsItem.getIngredientGroup().getId() + "\""
                    + " AND " + "active" + " =1 ";
            IngredientGroupsIngredient ingredientGroupsIngredient = IngredientGroupsIngredientTableWelroRia.getFirst(where, null);
            return ingredientGroupsIngredient;
        } else {
            return null;
        }
    }

    /**
     * Active group items of a size. Each one's lazy group reference is replaced with the full
     * group row, so later reads of getIngredientGroup have its fields.
     */
    public static List<IngredientGroupsItem> getIngredientsGroups(MealSize mealSize) {
        List<IngredientGroupsItem> ingredientsItems = PBLDbGetOrder.getIngredientGroupsItem("meal_size_id=\'" + mealSize.getId() + "\' AND active=1");
        for (IngredientGroupsItem ingredientsItem : ingredientsItems) {
            ingredientsItem.setIngredientGroup(IngredientGroupTableWelroRia.getIngredientGroup(ingredientsItem.getIngredientGroup().getId()));
        }
        return ingredientsItems;
    }

    /**
     * When the set group is priced by item, the member costs its size price plus the change;
     * otherwise the group's price plus the change. Example: size 12 with change 2 gives 14.
     */
    public static double getItemSetMemberPrice(ItemSetGroupItem itemSetGroupItem) {
        double price = 0;
        if (itemSetGroupItem.getItemSetGroup().isValueByItem()) {
            price = itemSetGroupItem.getPriceChange() + itemSetGroupItem.getMealSize().getPrice();
        } else {
            price = itemSetGroupItem.getPriceChange() + itemSetGroupItem.getItemSetGroup().getPrice();
        }
        return price;
    }

    /**
     * Lists visible, available items and item sets of one category in one menu with their visible
     * sizes, ordered by position and then localized name. Only the distinct ids come from SQL;
     * ItemsCursorWrapper loads the objects. A SQLException gives an empty list.
     */
    public static List<ItemWithSizeObject> getItems(Category category, UUID menuId) {

        try {
            // Format slots: %1$s is the category id, %2$s an empty suffix after the subquery, %3$s
            // the menu id, and %4$s the selected column "id".
            String sql = "SELECT DISTINCT %4$s FROM (SELECT i.name as name , i.color as color, i.position as position"
                    + ", i._id as _id, i.id as id, i.barcode as PLU, i.mapped as mapped"
                    + ", i.image_medium_path as image_medium_path, i.menu_id as menu_id, m.barcode as barcode, m.supplier_code as supplier_code, m.size as size from items i"
                    + " LEFT JOIN meal_sizes m ON i.id=m.item_id"
                    + " WHERE "
                    + "(i.category_id=" + "'%1$s') AND "
                    + "(i.menu_id=" + "'%3$s' AND i.active=1 AND i.hide_on_menu=0 AND i.hide_on_public_menu=0"
                    + " AND i.available=1 AND m.active=1 AND m.hide_on_menu=0 AND m.hide_on_public_menu=0)"

                    + " UNION SELECT s.name as name, s.color as color, s.position as position"
                    + ", s._id as _id, s.id as id, s.barcode as PLU, s.mapped as mapped"
                    + ", s.image_medium_path as image_medium_path, s.menu_id as menu_id, n.barcode as barcode, n.supplier_code as supplier_code, n.size as size from item_sets s"
                    + " LEFT JOIN meal_sizes n ON s.id=n.item_set_id"
                    + " WHERE "
                    + "(s.category_id=" + "'%1$s') AND "
                    + "(s.menu_id=" + "'%3$s' AND s.active=1 AND s.hide_on_menu=0 AND s.hide_on_public_menu=0"
                    + " AND s.available=1 AND n.active=1 AND n.hide_on_menu=0 AND n.hide_on_public_menu=0)) q %2$s"
                    + " ORDER BY q.position, q.name COLLATE LOCALIZED ASC";

            Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(String.format(sql, category.getId().toString(), "",
                    menuId, "id"), null);
            // The wrapper reads every row in its constructor, so closing the cursor right after is
            // done once all rows are read.
            ItemsCursorWrapper itemsCursorWrapper = new ItemsCursorWrapper(cursor, cursor.getCount());
            cursor.close();
            return itemsCursorWrapper.getItemsWithPrices();
        } catch (SQLException ex) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), ex.toString(), ex);
            return Collections.EMPTY_LIST;

        }

    }

    /**
     * Sums the maximum global price of all parent items, closed or not; getGlobalDiscountValue
     * uses it to cap surcharges.
     */
    public static double getMaxGlobalPrice(Cart cart) {
        double global = 0;
        for (CartItem cartItem : cart.getCartItemParents()) {
            global += cartItem.getMaxGlobalPrice();
        }
        global = PBLUtils.round(global);
        return global;
    }

    /**
     * Loads non-template active menus whose default language is unset or contains the locale's
     * language, ordered by availability start. A non-empty id list adds an OR filter.
     */
    public static List<Menu> getMenus(List<String> menuIds, Locale locale) {
        StringBuilder where = new StringBuilder();
        where.append("template").append(" = 0 AND ").append("active").append(" = 1");
        where.append(" AND (").append("default_for_language").append(" IS NULL OR ").append("default_for_language").append(" LIKE '%%").append(locale.getLanguage()).append("%%')");
        // Example: ids a and b append " AND (id='a' OR id='b')"; a null or empty list adds no id
        // filter.
        if (menuIds != null && !menuIds.isEmpty()) {
            where.append(" AND (");
            Iterator<String> it = menuIds.iterator();
            while (it.hasNext()) {
                String next = it.next();
                where.append("id").append("=\'").append(next).append("\'");
                if (it.hasNext()) {
                    where.append(" OR ");
                }
            }
            where.append(")");

        }
        List<Menu> menus = MenuTableWelroRia.getFull(where.toString(), "available_from ASC", 0, 0);
        return menus;
    }

    /**
     * Sums quantities of extra (not included) entries in the group; both sides null counts as
     * ungrouped. The compound assignment truncates to int at each step: 1.5 then 1.5 gives 1, then
     * 2.
     */
    public static int getNumberOfAddedIngredients(IngredientGroupsItem ingredientsItem, CartItem cartItem) {
        int count = 0;
        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
            if (((ingredientsItem.getIngredientGroup() == null && cartItemIngredient.getIngredientGroup() == null) || (ingredientsItem.getIngredientGroup() != null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup()))) && !cartItemIngredient.isIncluded()) {
                count += cartItemIngredient.getQuantity();
            }
        }
        return count;
    }

    /**
     * Moves one guest's items from an open unpaid order to another order. Each item is cloned into
     * orderTo and deactivated in orderFrom. Both orders are recalculated, time-stamped and sent as
     * held with a kitchen notification. Returns orderTo, or null after logging any exception.
     */
    public static Order getOrderBaseOnCart(BaseOrderActivityInterface baseOrderActivityInterface, Order orderFrom, Order orderTo, int guestNo) {
        try {
            Date date = PBLDateUtils.getDate();
            // A closed order or one with payments moves nothing, but both orders are still
            // recalculated and sent below.
            if (orderFrom.getStatus() == Status.open && !orderFrom.consistPayments()) {
                List<OrderItem> orderItems = orderFrom.getOrderItems(true);
                for (OrderItem orderItemFrom : orderItems) {
                    if (orderItemFrom.getGuestNo() == guestNo) {
                        OrderItem orderItemTo = orderItemFrom.cloneOrderItem(baseOrderActivityInterface.getApp(), orderTo, true, date, orderFrom.getUser());
                        orderItemTo.setPreviousValue(orderItemFrom.getQuantity());
                        orderItemTo.setServingOrder(orderItemFrom.getServingOrder());
                        orderItemTo.setGuestNo(orderItemFrom.getGuestNo());
                        orderItemTo.setPushType(PushType.full_with_progress_status);
                        orderTo.addOrderItem(orderItemTo);
                        // The source item is only deactivated, not removed, so orderFrom keeps a
                        // record of what was moved.
                        orderItemFrom.setActive(false);
                        for (OrderItem member : orderItemTo.getActiveSetMembers()) {
                            member.setPushType(PushType.full_with_progress_status);
                        }
                    }
                }
            }
            // Both orders are recalculated and time-stamped before sending, so each goes out with
            // its new totals.
            Calc.calculateOrder(orderFrom);
            Order.updateOrderUpdatedAtDate(orderFrom, date);
            Calc.calculateOrder(orderTo);
            Order.updateOrderUpdatedAtDate(orderTo, date);

            Log.e(PBLEmenuUtils.class.getSimpleName(), "Persist order:" + orderFrom.getTransactionId() + " price: " + orderFrom.getGrossPriceTotal() + " items: " + orderFrom
                    .getOrderItems
                            (true).size());
            // The kitchen runnable runs before the send. Its print flag is the inverse of the
            // print-after-pay preference.
            RunnableHolder holder = new RunnableHolder()
                    .addPreRunnables(PBLUtils.getNotifyKitchenRunnable(orderFrom,
                            false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(),
                            PBLPrinterUtils.printShortNoAfterHold(orderFrom), baseOrderActivityInterface.getApp()));

            PBLUtils.sendOrderThread(orderFrom, SendOrderType.HELD, PBLDateUtils.getDate(), holder, true, baseOrderActivityInterface, baseOrderActivityInterface.getApp());

            holder = new RunnableHolder()
                    .addPreRunnables(PBLUtils.getNotifyKitchenRunnable(orderTo,
                            false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(),
                            PBLPrinterUtils.printShortNoAfterHold(orderTo), baseOrderActivityInterface.getApp()));

            PBLUtils.sendOrderThread(orderTo, SendOrderType.HELD, PBLDateUtils.getDate(), holder, true, baseOrderActivityInterface, baseOrderActivityInterface.getApp());

            return orderTo;
        } catch (Exception e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
        }
        return null;

    }

    /**
     * Same lookup as getCartDiscount: the highest order threshold the cart total reaches, after an
     * optional reload of card type, client and client discount.
     */
    public static LoyaltyCardDiscountContainer getOrderDiscount(Cart cart, LoyaltyCard loyaltyCard, boolean isRefresh) {
        if (isRefresh) {
            loyaltyCard.getCardType().refresh();
            loyaltyCard.getClient().refresh();
            if (loyaltyCard.getClient().getDiscount() != null) {
                loyaltyCard.getClient().getDiscount().refresh();
            }
        }
        LoyaltyCardType loyaltyCardType = loyaltyCard.getCardType();
        if (loyaltyCardType.isOrderDiscount()) {
            List<LoyaltyCardThreshold> thresholds = LoyaltyCardThresholdTableWelroRia.get("loyalty_card_type_id" + "=\"" + loyaltyCardType.getId() +
                    "\" AND " + "type" + "=\"" + LoyaltyCardThreshold.ThresholdType.order + "\""
                    + " AND " + "active" + "=1 ", "threshold_value" + " DESC");

            double orderPrice = cart.getGrossPriceTotal();

            for (LoyaltyCardThreshold loyaltyCardThreshold : thresholds) {
                if (orderPrice >= loyaltyCardThreshold.getThresholdValue()) {
                    double discountValue = (orderPrice * loyaltyCardThreshold.getDiscountPercent()) / 100;
                    return new LoyaltyCardDiscountContainer(discountValue, loyaltyCardThreshold.getDiscountPercent());
                }
            }
        }
        return new LoyaltyCardDiscountContainer(0.0, 0.0);
    }

    /**
     * Converts a cart ingredient into an order ingredient on the given order item. The group item
     * is resolved by size and group, then included, returned, free and quantity flags are copied
     * from the cart entry.
     */
    public static OrderItemIngredient getOrderItemIngredient(CartItemIngredient cartItemIngredient, MealSize size, OrderItem orderItem, Order order, Context context) {
        IngredientGroupsItem groupsItem = null;
        if (cartItemIngredient.getIngredientGroup() != null) {
            // Ungrouped ingredients pass a null group item.
            groupsItem = IngredientGroupsItemTableWelroRia.getFirst("meal_size_id='" + size.getId() + "' AND ingredient_group_id='" + cartItemIngredient.getIngredientGroup()
                    .getId() + "'", null);
        }

        OrderItemIngredient orderItemIngredient = PBLOrderUtils.addIngredientToOrderItem(context, order, orderItem, cartItemIngredient.getIngredient(), groupsItem);
        orderItemIngredient.setIncluded(cartItemIngredient.isIncluded());
        orderItemIngredient.setReturned(cartItemIngredient.isReturned());
        orderItemIngredient.setFreeCount(cartItemIngredient.getFreeCount());
        orderItemIngredient.setFree(cartItemIngredient.isFree());
        orderItemIngredient.setIngredientQuantity(cartItemIngredient.getQuantity());
        orderItemIngredient.setSource(orderItem.getSource());
        return orderItemIngredient;
    }

    /**
     * Lists active sizes of one size type in one menu whose item is available, has a tax, and is
     * not hidden on either menu, nor is the size. The list is sorted by MealSize's natural order.
     * Each kept size's item gets its tax from a per-call cache.
     */
    public static List<MealSize> getPizzaSizes(MealSizeType mealSizeType, Menu menu) {
        List<MealSize> sizes = new ArrayList<>();
        String mealSizeTypeId = String.valueOf(mealSizeType.getId());
        String menuId = String.valueOf(menu.getId());
        Map<String, Tax> taxMap = new HashMap<>();
        List<MealSize> sizesList = PBLDbGetOrder.getMealSizes("active=1 AND meal_size_type_id=\'" + mealSizeTypeId + "\' AND menu_id=\'" + menuId + "\'");
        for (MealSize size : sizesList) {
            if (size.getItem() != null) {
                size.getItem().refresh();
                Item searchedItem = size.getItem();

                if (searchedItem != null && searchedItem.getTax() != null) {
                    // Sizes whose item has no tax are dropped before this visibility check.
                    if (searchedItem.isAvailable() && !searchedItem.isHiddenOnMenu() && !size.isHiddenOnMenu() && !searchedItem.isHiddenOnPublicMenu() && !size.isHiddenOnPublicMenu()) {
                        Tax taxObj = taxMap.get(searchedItem.getTax().getId().toString());
                        if (taxObj == null) {
                            taxObj = TaxTableWelroRia.getTax(searchedItem.getTax().getId());
                            taxMap.put(searchedItem.getTax().getId().toString(), taxObj);
                        }
                        searchedItem.setTax(taxObj);
                        sizes.add(size);
                    }
                }
            }
        }
        Collections.sort(sizes);
        return sizes;
    }

    /**
     * Like getItems(UUID) but only promoted items and sets whose category is visible; slot %1$s is
     * empty, %2$s the menu id, %3$s the column.
     */
    public static List<ItemWithSizeObject> getPromotedItems(UUID menuId) {

        try {
            String sql = "SELECT DISTINCT %3$s FROM (SELECT i.name as name , i.color as color, i.position as position"
                    + ", i._id as _id, i.id as id, i.barcode as PLU, i.mapped as mapped"
                    + ", i.image_medium_path as image_medium_path, i.menu_id as menu_id, m.barcode as barcode, m.supplier_code as supplier_code, m.size as size from items i"
                    + " LEFT JOIN meal_sizes m ON i.id=m.item_id"
                    + " LEFT JOIN categories cat ON i.category_id=cat.id"
                    + " WHERE "
                    + "(i.menu_id=" + "'%2$s' AND i.active=1 AND i.hide_on_menu=0 AND i.hide_on_public_menu=0"
                    + " AND i.available=1 AND i.promoted=1 AND m.active=1 AND m.hide_on_menu=0 AND m.hide_on_public_menu=0"
                    + " AND cat.hide_on_menu=0 AND cat.hide_on_public_menu=0)"

                    + " UNION SELECT s.name as name, s.color as color, s.position as position"
                    + ", s._id as _id, s.id as id, s.barcode as PLU, s.mapped as mapped"
                    + ", s.image_medium_path as image_medium_path, s.menu_id as menu_id, n.barcode as barcode, n.supplier_code as supplier_code, n.size as size from item_sets s"
                    + " LEFT JOIN meal_sizes n ON s.id=n.item_set_id"
                    + " LEFT JOIN categories catt ON s.category_id=catt.id"
                    + " WHERE "
                    + "(s.menu_id=" + "'%2$s' AND s.active=1 AND s.hide_on_menu=0 AND s.hide_on_public_menu=0"
                    + " AND s.available=1 AND s.promoted=1 AND n.active=1 AND n.hide_on_menu=0 AND n.hide_on_public_menu=0"
                    + " AND catt.hide_on_menu=0 AND catt.hide_on_public_menu=0)) q %1$s"
                    + " ORDER BY q.position, q.name COLLATE LOCALIZED ASC";
            Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(String.format(sql, "", menuId, "id"), null);
            ItemsCursorWrapper itemsCursorWrapper = new ItemsCursorWrapper(cursor, cursor.getCount());
            cursor.close();
            return itemsCursorWrapper.getItemsWithPrices();
        } catch (SQLException e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
            return Collections.EMPTY_LIST;

        }
    }

    /**
     * Fills a cart-level discount from the loyalty card. It starts from the larger of the order
     * and global threshold results. Daily and monthly limits can turn it into a fixed amount. A
     * better client discount replaces it. The record is then registered on the cart. Exceptions
     * are logged and the cart keeps its previous discount state.
     */
    public static void applyLoyaltyCardDiscount(Cart cart, LoyaltyCard loyaltyCard, CartDiscount cartDiscount) {
        try {
            Date date = PBLDateUtils.getDate();
            cartDiscount.setDiscountSource(AppliedDiscount.DiscountSource.loyalty_card);
            cartDiscount.setUpdatedAt(date);
            // Only the first lookup reloads card type and client; the following ones reuse the
            // loaded state.
            double amountDiscount = Math.max(PBLEmenuUtils.getCartDiscount(cart, loyaltyCard, true).getDiscountAmount(),
                    PBLEmenuUtils.getGlobalDiscount(cart, loyaltyCard, false).getDiscountAmount());
            double percentDiscount = Math.max(PBLEmenuUtils.getCartDiscount(cart, loyaltyCard, false).getDiscountValue(),
                    PBLEmenuUtils.getGlobalDiscount(cart, loyaltyCard, false).getDiscountValue());
            // A custom discount record backs the loyalty discount, with percent as the default
            // base.
            cartDiscount.setDiscount(PBLDbUtils.getCustomDiscount());
            cartDiscount.setCalcBase(Discount.CalcBase.percent);
            cartDiscount.setName("Karta Klienta");
            cartDiscount.setDiscountType(Discount.Type.custom);
            cartDiscount.setAmount(amountDiscount);
            cartDiscount.setPercent(percentDiscount);
            // when a daily or monthly limit would be exceeded, the remaining limit is granted as an amount
            if (loyaltyCard.getCardType().getDailyDiscountLimit() > 0 && (loyaltyCard.getDailyDiscountValue() + cartDiscount
                    .getAmount()) > loyaltyCard.getCardType().getDailyDiscountLimit()
                    && loyaltyCard.getCardType().getMonthlyDiscountLimit() > 0
                    && (loyaltyCard.getMonthDiscountValue() + cartDiscount
                    .getAmount()) > loyaltyCard.getCardType().getMonthlyDiscountLimit()) {
                // Both limits would be exceeded: the smaller remaining limit is granted as an
                // amount. Daily left 5 and monthly left 3 gives 3; a negative remainder gives 0.
                if (loyaltyCard.getCardType().getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue() > loyaltyCard.getCardType()
                        .getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) {
                    cartDiscount.setCalcBase(Discount.CalcBase.amount);
                    cartDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType()
                            .getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue())> 0 ? PBLUtils.round(loyaltyCard.getCardType()
                            .getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) : 0);
                } else {
                    cartDiscount.setCalcBase(Discount.CalcBase.amount);
                    cartDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType()
                            .getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType()
                            .getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) : 0);
                }
            } else if (loyaltyCard.getCardType().getDailyDiscountLimit() > 0 && (loyaltyCard.getDailyDiscountValue() + cartDiscount
                    .getAmount()) > loyaltyCard.getCardType().getDailyDiscountLimit()) {
                // Example: daily limit 50, already used 45, discount 10: 55 > 50, so an amount of
                // 5 is granted instead of the percentage.
                cartDiscount.setCalcBase(Discount.CalcBase.amount);
                cartDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType()
                        .getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType()
                        .getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) : 0);
            } else if (loyaltyCard.getCardType().getMonthlyDiscountLimit() > 0 && (loyaltyCard.getMonthDiscountValue() + cartDiscount
                    .getAmount()) > loyaltyCard.getCardType().getMonthlyDiscountLimit()) {
                cartDiscount.setCalcBase(Discount.CalcBase.amount);
                cartDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType()
                        .getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType()
                        .getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) : 0);
            } else {
                // Within both limits the percentage base stays.
                cartDiscount.setCalcBase(Discount.CalcBase.percent);
            }
            Client client = loyaltyCard.getClient();
            if (client != null) {
                // The client's own discount replaces the card discount when
                // Client.isBetterDiscount judges it better. Its value is then capped through
                // getGlobalDiscountValue.
                if (client.isBetterDiscount(cart, cartDiscount)) {
                    cartDiscount.setActive(true);
                    cartDiscount.setUpdatedAt(PBLDateUtils.getDate());
                    Discount discount = client.getDiscount();
                    cartDiscount.setCalcBase(discount.getCalculationsBase());
                    cartDiscount.setAmount(discount.getAmount());
                    cartDiscount.setPercent(discount.getPercent());
                    cartDiscount.setName(discount.getName());
                    cartDiscount.setDiscount(discount);
                    cartDiscount.setDiscountType(Discount.Type.custom);
                    cartDiscount.setValue(getGlobalDiscountValue(cart, cartDiscount));
                }
            }

            // Registered whether or not the client discount replaced it.
            cart.addCartDiscountGlobal(cartDiscount);
        } catch (Exception e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
        }

    }

    /**
     * Merges every open unpaid source order into orderTo. Items are cloned with their serving
     * order and guest number, and the source items and orders are deactivated and persisted as
     * deleted by the cashier. Sources that are not open or have payments are left untouched.
     * orderTo is recalculated, persisted and a sync broadcast is sent. Returns null after logging
     * any exception, and sources already persisted stay changed.
     */
    public static Order joinOrders(BaseOrderActivityInterface baseOrderActivityInterface, User cashier, Order orderTo, List<Order> orderFromList) {
        try {
            Date date = PBLDateUtils.getDate();
            for (Order orderFrom : orderFromList) {
                Log.e(PBLEmenuUtils.class.getSimpleName(), "Join order:" + orderFrom.getTransactionId() + " price: " + orderFrom.getGrossPriceTotal() +
                        " " +
                        "items:" +
                        " " + orderFrom.getOrderItems
                        (true).size());
                // Only open orders without payments are merged.
                if (orderFrom.getStatus() == Status.open && !orderFrom.consistPayments()) {
                    List<OrderItem> orderItems = orderFrom.getOrderItems(true);
                    for (OrderItem orderItemFrom : orderItems) {
                        OrderItem orderItemTo = orderItemFrom.cloneOrderItem(baseOrderActivityInterface.getApp(), orderTo, true, date, cashier);
                        orderItemTo.setPreviousValue(orderItemFrom.getQuantity());
                        orderItemTo.setServingOrder(orderItemFrom.getServingOrder());
                        orderItemTo.setGuestNo(orderItemFrom.getGuestNo());
                        orderItemTo.setPushType(PushType.full_with_progress_status);
                        orderTo.addOrderItem(orderItemTo);

                        orderItemFrom.setActive(false);
                        for (OrderItem member : orderItemTo.getActiveSetMembers()) {
                            member.setPushType(PushType.full_with_progress_status);
                        }
                    }
                    // The cashier is recorded as the one who removed the source order and its
                    // items before it is persisted as inactive.
                    orderFrom.setDeletedByUser(cashier);
                    Order.updateOrderUpdatedAtDate(orderFrom, date);
                    orderFrom.persistUserWhoRemovedToOrderItems(cashier);

                    orderFrom.setActive(false);
                    PBLDbUtils.persistOrder(orderFrom, date);
                }
            }
            Calc.calculateOrder(orderTo);
            Order.updateOrderUpdatedAtDate(orderTo, date);

            Log.e(PBLEmenuUtils.class.getSimpleName(), "Persist order:" + orderTo.getTransactionId() + " price: " + orderTo.getGrossPriceTotal() + " items" +
                    ":" +
                    " " + orderTo.getOrderItems
                    (true).size());
            PBLDbUtils.persistOrder(orderTo, date);
            // The "sync_on_demand" broadcast asks listeners in the app to sync the changed orders.
            baseOrderActivityInterface.getApp().sendBroadcast(new Intent("sync_on_demand"));
            return orderTo;
        } catch (Exception e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
        }
        return null;
    }

    /**
     * Creates a pizza half as a regular order item of the member's item and size and adds it under
     * the pizza order item. It takes the cart price, set group, the parent's set type and the
     * size's included ingredients.
     */
    public static OrderItem onPizzaSetMemberSelected(OrderItem parentItem, CartItem cartItemMember, Order order, int servingOrder, int guestNo) {

        OrderItem itemMember = OrderItem.newInstance(order, cartItemMember.getItem(), cartItemMember.getSize(), servingOrder, guestNo,
                cartItemMember.getQuantity(), order.getStatus());
        itemMember.setGrossPriceSingle(cartItemMember.getGrossPriceSingle());
        itemMember.setItemSetGroup(cartItemMember.getItemSetGroup());
        itemMember.setItemSetType(parentItem.getItemSetType());
        itemMember.addPredefinedIngredients(getGroupedIngredients(itemMember.getMealSize(), true, null, null));
        parentItem.addSetMember(itemMember);
        return itemMember;
    }

    /**
     * Like onPizzaSetMemberSelected, but the member is created as a set member instance carrying
     * the item's place and the set group.
     */
    public static OrderItem onSetMemberSelected(OrderItem parentItem, CartItem cartItemMember, Order order, int servingOrder, int guestNo) {

        OrderItem itemMember = OrderItem.newSetMemberInstance(parentItem, cartItemMember.getSize(), servingOrder, guestNo, order.getStatus(), cartItemMember.getItem().getPlace(),
                cartItemMember.getItemSetGroup());
        itemMember.setGrossPriceSingle(cartItemMember.getGrossPriceSingle());
        itemMember.setItemSetGroup(cartItemMember.getItemSetGroup());
        itemMember.setItemSetType(parentItem.getItemSetType());
        itemMember.addPredefinedIngredients(getGroupedIngredients(itemMember.getMealSize(), true, null, null));
        parentItem.addSetMember(itemMember);
        return itemMember;
    }

    /**
     * Recomputes the cart discount only when it came from a loyalty card; other cart discounts are
     * left as they are.
     */
    public static void refreshDiscount(Cart cart, LoyaltyCard loyaltyCardRequired) {
        if (cart.getCartDiscount() != null
                && cart.getCartDiscount().getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card) {

            PBLEmenuUtils.applyLoyaltyCardDiscount(cart, loyaltyCardRequired, cart.getCartDiscount());
        }
    }

    /**
     * Removes the item and its per-item discount record, so no orphan discount stays in the cart.
     */
    public static void removeCartItem(Cart cart, CartItem cartItem) {
        cart.getCartItems().remove(cartItem);
        CartDiscount cartDiscount = cart.getCartItemDiscount(cartItem);
        if (cartDiscount != null) {
            cart.getCartDiscounts().remove(cartDiscount);
        }
    }

    /**
     * Stamps room, table, payment type and guest count and marks the cart unsynced. Totals are
     * recalculated before persisting, so the stored cart matches its items.
     */
    public static void sendCart(Cart cart, Room room, Table table, PaymentType paymentType, int guestsNo) {
        cart.setSynced(false);
        cart.setUpdatedAt(PBLDateUtils.getDate());
        cart.setRoom(room);
        cart.setTable(table);
        cart.setPaymentType(paymentType);
        cart.setGuestCount(guestsNo);
        calculateCart(cart);
        cart.persistWithTime(PBLDateUtils.getDate());
    }

    /**
     * Sets the guest count, recalculates, and sends the order as held with a kitchen notification;
     * send failures are logged, not thrown.
     */
    public static void sendEMenuOrder(Order order, BaseOrderActivityInterface baseOrderActivityInterface, int guestsNo) {
        order.setGuestsNumber(guestsNo);
        Calc.calculateOrder(order);
        try {
            RunnableHolder holder = new RunnableHolder()
                    .addPreRunnables(PBLUtils.getNotifyKitchenRunnable(order,
                            false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(),
                            PBLPrinterUtils.printShortNoAfterHold(order), baseOrderActivityInterface.getApp()));

            PBLUtils.sendOrderThread(order, SendOrderType.HELD, PBLDateUtils.getDate(), holder, true, baseOrderActivityInterface, baseOrderActivityInterface.getApp());
        } catch (Exception e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
        }

    }

    /**
     * Writes the shared pizza pricing flag read by calculateCartItem; it affects all later
     * calculations process-wide.
     */
    public static void setMeanPrice(boolean meanPrice) {
        PBLEmenuUtils.meanPrice = meanPrice;
    }

    /**
     * Validates each group of the map in order and stops at the first failure. Items without an
     * item or size, such as sets, pass.
     */
    public static boolean validateIngredientsForCartAbstractItemGroups(CartItem cartItem, Map<IngredientGroupsItem, List<AbstractGroupedIngredient>> ingredientsItems) {
        if (cartItem.getItem() != null && cartItem.getSize() != null) {

            for (Map.Entry<IngredientGroupsItem, List<AbstractGroupedIngredient>> entry : ingredientsItems.entrySet()) {
                if (!validateIngredientsForCartItemAbstractGroup(cartItem, entry.getKey(), entry.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validates a plain item against min, max and single limits of every group of its current
     * size; other cart items pass.
     */
    public static boolean validateIngredientsForCartItem(CartItem cartItem) {
        if (cartItem.getItem() != null && cartItem.getSize() != null) {
            List<IngredientGroupsItem> ingredientsItems = getIngredientsGroups(cartItem.getSize());
            return validateIngredientsForCartItemGroups(cartItem, ingredientsItems);
        }
        return true;
    }

    /**
     * A group that PBLUtils.isCorrectAbstractGroup accepts uses the plain min/max check. Otherwise
     * the minimum becomes the ingredient count times the single-ingredient limit.
     */
    public static boolean validateIngredientsForCartItemAbstractGroup(CartItem cartItem, IngredientGroupsItem ingredientsItem, List<AbstractGroupedIngredient> ingredients) {

        if (PBLUtils.isCorrectAbstractGroup(ingredientsItem, ingredients)) {
            return validateIngredientsForCartItemGroup(cartItem, ingredientsItem);
        }
        int numberOfAddedIngredients = PBLEmenuUtils.getNumberOfAddedIngredients(ingredientsItem, cartItem);
        // Example: 3 ingredients with single limit 1 need at least 3 added, at most the group
        // maximum.
        boolean valid = numberOfAddedIngredients >= (ingredients.size() * ingredientsItem.getMaxSingleIngredientsCount())
                && numberOfAddedIngredients <= ingredientsItem.getMaxIngredientsCount()
                && PBLEmenuUtils.checkNumberOfAddedSingleIngredients(ingredientsItem, cartItem);
        return valid;
    }

    /**
     * Same rule as the abstract variant, for lists of plain ingredients checked by
     * PBLUtils.isCorrectGroup.
     */
    public static boolean validateIngredientsForCartItemGroup(CartItem cartItem, IngredientGroupsItem ingredientsItem, List<Ingredient> ingredients) {

        if (PBLUtils.isCorrectGroup(ingredientsItem, ingredients)) {
            return PBLEmenuUtils.validateIngredientsForCartItemGroup(cartItem, ingredientsItem);
        }
        int numberOfAddedIngredients = PBLEmenuUtils.getNumberOfAddedIngredients(ingredientsItem, cartItem);
        boolean valid = numberOfAddedIngredients >= (ingredients.size() * ingredientsItem.getMaxSingleIngredientsCount())
                && numberOfAddedIngredients <= ingredientsItem.getMaxIngredientsCount()
                && PBLEmenuUtils.checkNumberOfAddedSingleIngredients(ingredientsItem, cartItem);
        return valid;
    }

    /**
     * Map form of the group validation; only items with an item and a size are checked.
     */
    public static boolean validateIngredientsForCartItemGroups(CartItem cartItem, Map<IngredientGroupsItem, List<Ingredient>> ingredientsItems) {

        if (cartItem.getItem() != null && cartItem.getSize() != null) {

            for (Map.Entry<IngredientGroupsItem, List<Ingredient>> entry : ingredientsItems.entrySet()) {
                if (!PBLEmenuUtils.validateIngredientsForCartItemGroup(cartItem, entry.getKey(), entry.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a local per-item discount from the Discount and computes its value at once with
     * calcLocalDiscount. The item's gross price must already be calculated.
     */
    public static void createCartItemDiscount(Cart cart, CartItem cartItem, Discount discount) {
        if (discount != null) {
            CartDiscount cartDiscount = new CartDiscount();
            cartDiscount.setId(UUID.randomUUID());
            cartDiscount.setCart(cart);
            cartDiscount.setCartItem(cartItem);
            cartDiscount.setDiscount(discount);
            cartDiscount.setDiscountType(discount.getType());
            cartDiscount.setSource(Source.emenu);
            cartDiscount.setName(discount.getName());
            cartDiscount.setDiscountSource(AppliedDiscount.DiscountSource.local);
            cartDiscount.setCalcBase(discount.getCalculationsBase());
            cartDiscount.setAmount(discount.getAmount());
            cartDiscount.setPercent(discount.getPercent());
            cartDiscount.setDiscountType(discount.getType());
            // The value depends on the item's current gross price; later price changes need
            // calculateCartItem to refresh it.
            PBLEmenuUtils.calcLocalDiscount(cartDiscount, cartItem);
            cart.getCartDiscounts().add(cartDiscount);
        }
    }

    /**
     * Checks every group item and stops at the first failure; an empty list passes.
     */
    public static boolean validateIngredientsForCartItemGroups(CartItem cartItem, List<IngredientGroupsItem> ingredientsItems) {

        for (int i = 0; i < ingredientsItems.size(); i++) {
            if (!PBLEmenuUtils.validateIngredientsForCartItemGroup(cartItem, ingredientsItems.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each group item of the size to its visible ingredients shown on the terminal. The
     * size-level ingredients are added last under the ungrouped pseudo group. Empty groups are
     * left out.
     */
    public static HashMap<IngredientGroupsItem, List<Ingredient>> getIngredientsGroups(Context context, MealSize mealSize) {
        HashMap<IngredientGroupsItem, List<Ingredient>> ingredientsItemCache = new LinkedHashMap<>();
        List<IngredientGroupsItem> ingredientsGroupsItems = PBLEmenuUtils.getIngredientsGroups(mealSize);
        for (IngredientGroupsItem ingredientsItem : ingredientsGroupsItems) {
            List<Ingredient> ingredients = new ArrayList<>();
            for (GroupedIngredientsItem groupedIngredientsItem : (ArrayList<GroupedIngredientsItem>) queryGroupedIngredientsItems(ingredientsItem, null, null, true)) {
                if (groupedIngredientsItem.getIngredient() != null
                        && !groupedIngredientsItem.getIngredient().isHiddenOnMenu()
                        && !groupedIngredientsItem.getIngredient().isHiddenOnPublicMenu()) {
                    ingredients.add(groupedIngredientsItem.getIngredient());
                }
            }
            if (ingredients.size() > 0) {
                ingredientsItemCache.put(ingredientsItem, ingredients);
            }
        }

        IngredientGroupsItem ingredientsUngroupedItem = IngredientGroupsItem.getUngroupedUnpushableGroup(context);
        ArrayList bakedList = PBLEmenuUtils.getUngroupedMealSizeIngredients(mealSize.getId());
        if (bakedList.size() > 0) {
            ingredientsItemCache.put(ingredientsUngroupedItem, bakedList);
        }
        return ingredientsItemCache;
    }

    /**
     * A group passes when the count of extra ingredients lies between its minimum and maximum and
     * no entry breaks the single limit. Example: min 1, max 3 and 4 added fails.
     */
    public static boolean validateIngredientsForCartItemGroup(CartItem cartItem, IngredientGroupsItem ingredientsItem) {
        int numberOfAddedIngredients = getNumberOfAddedIngredients(ingredientsItem, cartItem);
        boolean valid = numberOfAddedIngredients >= ingredientsItem.getMinIngredientsCount()
                && numberOfAddedIngredients <= ingredientsItem.getMaxIngredientsCount()
                && PBLEmenuUtils.checkNumberOfAddedSingleIngredients(ingredientsItem, cartItem);
        return valid;
    }

    /**
     * Counts the quantity of one ingredient in the matching group, or among ungrouped entries for
     * a null group item. Included entries count; returned ones do not. Quantities truncate to int
     * as in the group count.
     */
    public static int getNumberOfAddedIngredients(IngredientGroupsItem ingredientsItem, Ingredient ingredient, CartItem cartItem) {
        int count = 0;
        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
            if (cartItemIngredient.getIngredient().equals(ingredient)) {
                if ((ingredientsItem == null && cartItemIngredient.getIngredientGroup() == null) || (ingredientsItem != null && ingredientsItem.getIngredientGroup() !=
                        null && ingredientsItem.getIngredientGroup().equals(cartItemIngredient.getIngredientGroup()))) {
                    if (cartItemIngredient.isIncluded() && cartItemIngredient.isReturned()) {
                        continue;
                    }
                    count += cartItemIngredient.getQuantity();
                }
            }
        }
        return count;
    }

    /**
     * Same calculation bases as getDiscountValue, but read from a Discount and measured against
     * the cart's unclosed gross, without the open-price and maximum caps. A null discount gives 0.
     */
    public static double getGlobalDiscountValue(Cart cart, Discount discount) {
        if (discount == null)
            return 0;
        double discountValue = 0;
        double sumUnclosedGross = sumUnclosedGrossTotal(cart);
        Discount.CalcBase type = discount.getCalculationsBase();
        if (Discount.CalcBase.amount == type) {
            discountValue = discount.getAmount();
            if (discountValue > sumUnclosedGross) {
                discountValue = sumUnclosedGross;
            }
        } else if (Discount.CalcBase.percent == type) {
            sumUnclosedGross = !discount.isSkipClosedPriceItems() ? cart.getGrossPriceTotal() : sumUnclosedGross;
            discountValue = (discount.getPercent() / 100) * sumUnclosedGross;
        } else if (Discount.CalcBase.target == type) {
            double valueAfterDiscount = cart.getGrossPriceTotal() - discount.getAmount();
            if (valueAfterDiscount > sumUnclosedGross) {
                valueAfterDiscount = sumUnclosedGross;
            }
            discountValue = valueAfterDiscount;
        } else if (Discount.CalcBase.amount_increase == type) {
            discountValue = -discount.getAmount();
        } else if (Discount.CalcBase.percent_increase == type) {
            sumUnclosedGross = !discount.isSkipClosedPriceItems() ? cart.getGrossPriceTotal() : sumUnclosedGross;
            discountValue = (-discount.getPercent() / 100) * sumUnclosedGross;
        }
        discountValue = PBLUtils.round(discountValue);
        return discountValue;
    }

    /**
     * Copies the cart-level discount onto the order as an applied discount. It keeps the cart's
     * name, value, base, percent, amount, type and skip flags, with the order's user as author. A
     * loyalty discount also gets the cart's card.
     */
    public static void addDiscount(Order order, Cart cart) {
        CartDiscount cartDiscount = cart.getCartDiscount();

        if (cartDiscount == null || cartDiscount.getDiscount() == null) {
            return;
        }

        // Nothing is applied unless the stored amount is positive.
        if (cartDiscount.getAmount() > 0) {

            cartDiscount.getDiscount().refresh();
            AppliedDiscount appliedDiscount = new AppliedDiscount();
            appliedDiscount.setCreatedAt(PBLDateUtils.getDate());
            appliedDiscount.setUpdatedAt(PBLDateUtils.getDate());
            appliedDiscount.setId(UUID.randomUUID());
            appliedDiscount.setOrder(order);
            appliedDiscount.setStatus(Status.open);
            appliedDiscount.setName(cartDiscount.getName());
            appliedDiscount.setDiscount(cartDiscount.getDiscount());
            appliedDiscount.setValue(cartDiscount.getValue());
            appliedDiscount.setDiscountSource(cartDiscount.getDiscountSource());
            appliedDiscount.setCalculationsBase(cartDiscount.getCalcBase());

            appliedDiscount.setPercent(cartDiscount.getPercent());
            appliedDiscount.setAmount(cartDiscount.getAmount());
            appliedDiscount.setDiscountType(cartDiscount.getDiscountType());
            appliedDiscount.setSource(order.getSource());
            appliedDiscount.setUser(order.getUser());
            appliedDiscount.setAuthorizedByUser(order.getUser());
            appliedDiscount.setSkipClosedPriceItems(cartDiscount.getDiscount().isSkipClosedPriceItems());
            appliedDiscount.setSkipOtherDiscount(cartDiscount.getDiscount().isSkipOtherDiscount());

            if (order.getUser() != null) {
                appliedDiscount.setAuthorizedBy(order.getUser().getFullNameOrEmail());
            }
            // The card is attached only for loyalty-sourced discounts and only when the cart holds
            // a card.
            if (cartDiscount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card) {
                if (cart.isLoyaltyCard()) {
                    appliedDiscount.setLoyaltyCard(cart.getLoyaltyCard());
                }
            }
            order.addAppliedDiscount(appliedDiscount);
        }

    }

    /**
     * Shortcut that creates an e-menu cart.
     */
    public static Cart createCart(User deliveryUser) {
        return createCart(deliveryUser, PushableAbstractBean.Source.emenu);
    }

    /**
     * Like getItems(Category, UUID) for the whole menu, also requiring the item's or set's
     * category to be visible; slots are the empty suffix, menu id and column.
     */
    public static List<ItemWithSizeObject> getItems(UUID menuId) {

        try {
            String sql = "SELECT DISTINCT %3$s FROM (SELECT i.name as name , i.color as color, i.position as position"
                    + ", i._id as _id, i.id as id, i.barcode as PLU, i.mapped as mapped"
                    + ", i.image_medium_path as image_medium_path, i.menu_id as menu_id, m.barcode as barcode, m.supplier_code as supplier_code, m.size as size from items i"
                    + " LEFT JOIN meal_sizes m ON i.id=m.item_id"
                    + " LEFT JOIN categories cat ON i.category_id=cat.id"
                    + " WHERE "
                    + "(i.menu_id=" + "'%2$s' AND i.active=1 AND i.hide_on_menu=0 AND i.hide_on_public_menu=0 AND cat.hide_on_menu=0 AND cat.hide_on_public_menu=0"
                    + " AND i.available=1 AND m.active=1 AND m.hide_on_menu=0 AND m.hide_on_public_menu=0)"

                    + " UNION SELECT s.name as name, s.color as color, s.position as position"
                    + ", s._id as _id, s.id as id, s.barcode as PLU, s.mapped as mapped"
                    + ", s.image_medium_path as image_medium_path, s.menu_id as menu_id, n.barcode as barcode, n.supplier_code as supplier_code, n.size as size from item_sets s"
                    + " LEFT JOIN meal_sizes n ON s.id=n.item_set_id"
                    + " LEFT JOIN categories catt ON s.category_id=catt.id"
                    + " WHERE "
                    + "(s.menu_id=" + "'%2$s' AND s.active=1 AND s.hide_on_menu=0 AND s.hide_on_public_menu=0 AND catt.hide_on_menu=0 AND catt.hide_on_public_menu=0"
                    + " AND s.available=1 AND n.active=1 AND n.hide_on_menu=0 AND n.hide_on_public_menu=0)) q %1$s"
                    + " ORDER BY q.position, q.name COLLATE LOCALIZED ASC";
            Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery(String.format(sql, "", menuId, "id"), null);
            ItemsCursorWrapper itemsCursorWrapper = new ItemsCursorWrapper(cursor, cursor.getCount());
            cursor.close();
            return itemsCursorWrapper.getItemsWithPrices();
        } catch (SQLException e) {
            Log.e(PBLEmenuUtils.class.getSimpleName(), e.toString(), e);
            return Collections.EMPTY_LIST;

        }
    }

    /**
     * Builds a set cart item with no members yet. Its price is the sum of members added later, so
     * calculateCartItem must run again after members are attached.
     */
    public static CartItem createItem(ItemSet itemSet, MealSize size, double quantity) {
        CartItem cartItem = new CartItem(UUID.randomUUID());
        cartItem.setSource(Source.emenu);
        cartItem.setQuantity(PBLUtils.round(quantity));
        cartItem.setItemName(itemSet.getName());
        cartItem.setItemSet(itemSet);
        cartItem.setSize(size);
        cartItem.setIngredients(new ArrayList<CartItemIngredient>());
        cartItem.setMembers(new ArrayList<CartItem>());
        cartItem.setSizeName(size.getSize());
        PBLEmenuUtils.calculateCartItem(cartItem);
        return cartItem;
    }

    /**
     * Like the other createMember, but also keeps the ItemSetGroupItem the member was chosen from.
     */
    public static CartItem createMember(Item item, MealSize size, double price, ItemSetGroupItem setGroupItem, double quantity) {
        CartItem cartItemMember = new CartItem(UUID.randomUUID());
        cartItemMember.setSource(Source.emenu);
        cartItemMember.setQuantity(PBLUtils.round(quantity));
        cartItemMember.setItemName(item.getName());
        cartItemMember.setItem(item);
        cartItemMember.setSize(size);
        cartItemMember.setSizeName(size.getSize());
        cartItemMember.setItemSetGroup(setGroupItem.getItemSetGroup());
        cartItemMember.setItemSetGroupItem(setGroupItem);
        cartItemMember.setMembers(new ArrayList<CartItem>());
        cartItemMember.setIngredients(new ArrayList<CartItemIngredient>());
        cartItemMember.setGrossPriceSingle(PBLUtils.round(price));
        cartItemMember.addPredefinedIngredients(getGroupedIngredients(size, true, null, null));
        PBLEmenuUtils.calculateCartItem(cartItemMember);
        return cartItemMember;
    }

    /**
     * Locale-only form of getMenus without an id filter.
     */
    public static List<Menu> getMenus(Locale locale) {
        String where = "template = 0 AND active = 1 AND (default_for_language IS NULL OR default_for_language"
                + " LIKE '%%" + locale.getLanguage() + "%%')";
        List<Menu> list = MenuTableWelroRia.getFull(where, "available_from ASC", 0, 0);
        return list;
    }

    /**
     * Reads item and item-set ids from a query cursor and resolves each row to an
     * ItemWithSizeObject with its visible active sizes.
     */
    public static class ItemsCursorWrapper extends CursorWrapper {

        /**
         * Filled once by the constructor and returned as is by getItemsWithPrices.
         */
        public final List itemsWithSizes = new ArrayList<>();

        /**
         * Eagerly loads rows 0 to limit-1. A closed cursor at the start throws SQLException, which
         * the query methods catch. A cursor closed mid-loop ends it early.
         */
        public ItemsCursorWrapper(Cursor cursor, int limit) throws SQLException {
            super(cursor);
            if (cursor.isClosed()) {
                throw new SQLException("cursor closed");
            }
            for (int i = 0; i < limit; i++) {
                if (cursor.isClosed()) {
                    break;
                }

                super.moveToPosition(i);
                // Each id is tried as an item first, then as an item set. The UNION query mixes
                // both kinds.
                Item item = ItemTableWelroRia.getItem(PBLUtils.findId(cursor, i));
                if (item != null) {
                    String id = String.valueOf(item.getId());
                    item.setTax(TaxTableWelroRia.getTax(item.getTax().getId()));
                    List<MealSize> sizes = PBLDbGetOrder.getMealSizes("item_id=\'" + id + "\' AND active=1 AND hide_on_menu=0 AND hide_on_public_menu=0");
                    // Item sizes are ordered by size name with the default Collator; set sizes
                    // keep query order.
                    Collections.sort(sizes, (lhs, rhs) -> Collator.getInstance().compare(lhs.getSize(), rhs.getSize()));

                    item.setSizes(sizes);
                    itemsWithSizes.add(new ItemWithSizeObject(item, null));

                } else {
                    if (cursor.isClosed()) {
                        break;
                    }
                    // The set branch runs only when no item has this id.
                    ItemSet set = ItemSetTableWelroRia.getItemSet(PBLUtils.findId(cursor, i));
                    if (set != null) {
                        List<MealSize> sizes = PBLDbGetOrder.getMealSizes("item_set_id=\'" + set.getId() + "\' AND active=1 AND hide_on_menu=0 AND hide_on_public_menu=0");
                        set.setMealSizes(sizes);
                        itemsWithSizes.add(new ItemWithSizeObject(set, null));
                    }
                }
            }
            // The cursor is closed once all rows are read.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        /**
         * Returns the list filled during construction.
         */
        public List<ItemWithSizeObject> getItemsWithPrices() {
            return itemsWithSizes;
        }
    }

}
