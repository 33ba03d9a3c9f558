/*
 * Order-editing helpers for the bistro screen: building an ingredient line for an order item whose
 * flags and price come from its ingredient group, applying or toggling off a per-item discount
 * within the item's price limits, and saving an order's prediction timings. A discount that passes
 * its checks ends with the whole order recalculated, action_update_order broadcast so other views
 * refresh, and CFDEvent.itemAdded fired. The prediction path marks the row unsynced and broadcasts
 * sync_on_demand. A discount that fails a check returns early with a toast, so nothing is
 * recalculated or broadcast.
 */
package org.velterix.galmelor.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLOrderUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnDiscountAppliedHelperListener;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;

public class PBOrderUtils extends PBLOrderUtils {

    public static final String LOG_TAG = "PBOrderUtils";

    /**
     * Returns a new OrderItemIngredient for the ingredient. The group decides its price-change and
     * terminal flags and its single gross price.
     */
    public static OrderItemIngredient addIngredientToOrderItem(Context context, Order order,
                                                               OrderItem orderItem, Ingredient ingredient, IngredientGroupsItem groupsItem) {

        // Defaults used when there is no group, or when no GroupedIngredientsItem row exists for
        // this ingredient and group.
        boolean isChangesPrice = true;
        boolean isShowOnTerminal = true;
        GroupedIngredientsItem groupedIngredientsItem;
        OrderItemIngredient orderItemIngredient;
        // The ungrouped unpushable group counts as no group at all, so such ingredients get the
        // default flags and keep their own price.
        if(groupsItem != null  && groupsItem.equals(IngredientGroupsItem.getUngroupedUnpushableGroup(context))) {
            groupsItem = null;
        }

        if(groupsItem != null) {
            // Looks up the per-group row by ingredient id and group id. When it is found, its two
            // flags replace the defaults.
            groupedIngredientsItem= GroupedIngredientsItemTableWelroRia.getFirst(
                    "ingredient_id='" + ingredient.getId() + "' AND " +
                    "ingredient_groups_item_id='" + groupsItem.getId() + "'", null);
            if(groupedIngredientsItem != null) {
                orderItemIngredient = OrderItemIngredient.newInstance(ingredient, order, orderItem, false,
                    groupedIngredientsItem.isChangesPrice(), groupedIngredientsItem.isShowOnTerminal(),
                        groupsItem);
            } else {
                // No per-group row was found, so the defaults apply but the group is still
                // attached.
                orderItemIngredient = OrderItemIngredient.newInstance(ingredient, order, orderItem, false,
                        isChangesPrice, isShowOnTerminal, !groupsItem.equals(IngredientGroupsItem.getUngroupedUnpushableGroup(context))?groupsItem:null);
            }
        } else {
            orderItemIngredient = OrderItemIngredient.newInstance(ingredient, order, orderItem, false,
                isChangesPrice, isShowOnTerminal, null);
        }

        // The group's price replaces the single gross price. If the group has no entry for this
        // ingredient, the error is logged and the price set by newInstance stays.
        if (groupsItem != null) {
            IngredientGroupsIngredient ingredientGroupIngredient = PBLDbUtils.
                    getIngredientGroupIngredient(groupsItem, ingredient);
            if (ingredientGroupIngredient != null) {
                orderItemIngredient.setGrossPriceSingle(ingredientGroupIngredient.getPrice());
            } else {
                Log.e(LOG_TAG, "problem with retrieving ingredient group ingredient");
            }
        }

        return orderItemIngredient;
    }

    /**
     * Shorthand that passes no manager, so this path never generates an authorization
     * notification.
     */
    public static void onItemSelected(POSlibApp app, Discount selectedDiscount, final Order order,
                                      OrderItem orderItem, Discount newDiscount, OnDiscountAppliedHelperListener discountHelperListener,
                                      boolean shouldRecalculateDiscountValue, User user) {
        onItemSelected(app, selectedDiscount, order, orderItem, newDiscount, discountHelperListener,
                shouldRecalculateDiscountValue, user, null);
    }

    /**
     * Applies newDiscount to orderItem, or removes the current selection when newDiscount equals
     * it. A discount that fails any price check is rejected with a toast and returns before the
     * order recalculation, the broadcast and the CFD event at the end.
     */
    public static void onItemSelected(POSlibApp app, Discount selectedDiscount, final Order order,
                                      OrderItem orderItem, Discount newDiscount, OnDiscountAppliedHelperListener discountHelperListener,
                                      boolean shouldRecalculateDiscountValue, User user, User manager) {
        // A different discount, or the first one picked, is applied. Picking the already selected
        // discount again goes to the removal branch.
        if (selectedDiscount == null || !selectedDiscount.equals(newDiscount)) {
            // An item with a closed price rejects the discount before anything is changed.
            if (orderItem.isClosedPriceAndCheckDiscount(false, newDiscount)) {
                app.showToast(app.getString(R.string.bistro_toast_closed_price), 2);
                return;
            }
            // Saved so each rejection below can restore the discount's amount. A null amount is
            // restored as 0.
            double oldAmount = newDiscount.getAmount() == null ? 0 :
                    newDiscount.getAmount();
            // For non-custom discounts that are not of amount type, the stored amount is scaled by
            // quantity: 2.5 with quantity 3 becomes 7.5. This changes newDiscount itself.
            if (shouldRecalculateDiscountValue && !newDiscount.isCustom() &&
                    newDiscount.getType() != Discount.Type.amount) {
                newDiscount.setAmount(PBLUtils.round((orderItem.getQuantity() * oldAmount)));
            }
            AppliedDiscount ad = PromoDiscountVerifier.createAppliedDiscount(newDiscount, order, orderItem, user);

            // Computes ad's value for this item, which the three checks below compare against.
            CalcHelper.calcLocalDiscount(ad, orderItem);

            // Base price is the item plus its ingredients before discount. Example: pure 10 and
            // ingredients 2 give 12. A value of 3 leaves 9, which passes when minPrice 4 times
            // quantity 2 is 8 and the upper bound is max(5×2, total 12) = 12.
            double priceWithoutDiscount = orderItem.getGrossPricePure() + orderItem.getGrossPriceIngredients();
            // A discount worth more than the base price is refused outright.
            if (priceWithoutDiscount < ad.getValue()) {
                app.showToast(app.getString(R.string.error_orderitem_discount_to_big), 2);
                newDiscount.setAmount(oldAmount);
                return;
            } else if (PBLUtils.round(priceWithoutDiscount -
                    ad.getValue()) < PBLUtils.round((orderItem.getMinPrice() * orderItem.getQuantity()))) {
                app.showToast(app.getString(R.string.bistro_toast_open_price_exceeded), 2);
                newDiscount.setAmount(oldAmount);
                return;
            } else if (PBLUtils.round(priceWithoutDiscount -
                    ad.getValue()) > PBLUtils.round(Math.max(orderItem.getMaxPrice() * orderItem.getQuantity(), orderItem.getGrossPriceTotal()))) {
                app.showToast(app.getString(R.string.bistro_toast_open_price_exceeded), 2);
                newDiscount.setAmount(oldAmount);
                return;
            }

            // The previous selection is dropped before the new one is added, so the new discount
            // replaces it.
            orderItem.removeAppliedDiscountIfPossible(selectedDiscount);
            orderItem.addAppliedDiscount(ad);

            if (discountHelperListener != null) {
                discountHelperListener.setSelectedDiscount(newDiscount);

                discountHelperListener.onAdapterNotify();
            }

            // The authorization notice is sent only when a manager is given and the order row
            // already exists. The acting user falls back to the manager.
            if (manager != null && PBLDbUtils.isBeanPersisted("orders", order)) {
                String part = "discount";
                String target = "OrderItem";
                String message = PBLStringUtils.generateAuthorizationInfoAboutDiscount(app, order, orderItem, newDiscount, true);
                PBLUtils.generateAuthorizationUserNotification(app, manager, user == null ? manager : user,
                        part, target, message);
            }
        } else {
            // The same discount was chosen again, so it is removed and the listener reloads with
            // nothing selected.
            orderItem.removeAppliedDiscountIfPossible(selectedDiscount);
            if (discountHelperListener != null) {
                discountHelperListener.setSelectedDiscount(null);

                discountHelperListener.onReload();
            }

            if (manager != null && PBLDbUtils.isBeanPersisted("orders", order)) {
                String part = "discount";
                String target = "OrderItem";
                // Built with false, the reverse of the true passed in the applying branch.
                String message = PBLStringUtils.generateAuthorizationInfoAboutDiscount(app, order, orderItem, newDiscount, false);
                PBLUtils.generateAuthorizationUserNotification(app, manager, user == null ? manager : user,
                        part, target, message);
            }
        }
        // Reached only when no check failed. It recomputes the order totals before other views are
        // told to refresh.
        Calc.calculateOrder(order);
        Intent updateOrder = new Intent("action_update_order");
        app.sendBroadcast(updateOrder);
        CFDEvent.itemAdded(order, app);
    }
    /**
     * Writes the order's prediction and request timings, stamps updated_at and sets is_synced to
     * false, then broadcasts sync_on_demand. Any failure is logged under the activity's class
     * name, and the sync broadcast is then skipped.
     */
    public static void updatePredictedAt(Order order, final BistroActivity bistroActivity) {
        try {
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();

            updateBuilder
                    .put("is_synced", false)
                    .put("updated_at", PBLDateUtils.getDate())
                    .put("predicted_duration", order.getPredictedDuration())
                    .put("predicted_at", order.getPredictedAt())
                    .put("requested_at", order.getRequestedAt())
                    .put("prediction_type", order.getPredictionType())
                    .put("kitchen_last_stopped_at", order.getKitchenLastStoppedAt());
            order.update(updateBuilder);
            Intent syncIntent = new Intent("sync_on_demand");
            bistroActivity.sendBroadcast(syncIntent);
        } catch (Exception e) {
            Log.e(bistroActivity.getClass().getSimpleName(), e.toString(), e);
        }
    }
}
