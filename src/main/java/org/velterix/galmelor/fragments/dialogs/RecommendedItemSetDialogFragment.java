/*
 * Shows a full-screen list of recommended item sets and turns the one picked into a set in the
 * current order. The map given to instance() is kept in itemSets. Its keys feed the list adapter,
 * which is built in onCreateView and again in refresh(). Its values are the containers that
 * addItemSet and getMaxQuantity look up. addItemSet creates a parent order item and passes each
 * container's order item to the static configureSetMember, which attaches it under that parent. It
 * then recalculates and updates the activity's order.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.helpers.RecommendedItemSetContainer;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.RecommendedItemSetAdapter;
import org.velterix.galmelor.enums.RecommendationSource;

public class RecommendedItemSetDialogFragment extends BistroDialogFragment {

//region fields
    @BindView(R.id.list_view)
    ListView list;
    /**
     * Maps each listed item set to its containers, each pairing an order item with a set group
     * item. It must be set before the view is created, because onCreateView reads its keys.
     */
    public Map itemSets;
//endregion

//region static methods
    public static RecommendedItemSetDialogFragment instance(Map<ItemSet, List<RecommendedItemSetContainer>> itemSets) {
        RecommendedItemSetDialogFragment instance = new RecommendedItemSetDialogFragment();
        instance.setItemSets(itemSets);
        return instance;
    }

    /**
     * Attaches orderItem to orderItemParent as a set member and prices it from isgi. Depending on
     * quantities, it either moves the existing order item under the parent or splits off a new
     * member for the parent's quantity.
     */
    public static void configureSetMember(BaseOrderActivity activity, OrderItem orderItemParent, OrderItem orderItem, ItemSetGroupItem isgi){
        OrderItem child;

        // A weighable item is always moved whole. Removing it from the order's top-level items
        // leaves it only as a member of the parent.
        if(orderItem.isWeighable()){
            //Add OrderItem for weighable item
            child = orderItem;
            activity.getCurrentOrder().getOrderItems().remove(child);
        }else{
            //Add OrderItem for non-weighable item
            if(orderItemParent.getQuantity() < orderItem.getQuantity()){
                // The meal size is refreshed before it is handed to the new member instance.
                isgi.getMealSize().refresh();

                // The ingredients are captured before the split so that the new member gets the
                // same ingredients.
                List<OrderItemIngredient> ingredientDatas = orderItem.getOrderItemIngredients();
                // Example: the item has quantity 3 and the parent has 1. The existing item stays
                // in the order with 2, and a new member instance covers the parent's 1.
                orderItem.setQuantity(orderItem.getQuantity() - orderItemParent.getQuantity());
                child = OrderItem.newSetMemberInstance(
                    orderItemParent, isgi.getMealSize(),
                    activity.getOrderItemServedOrder(),
                    activity.getOrderItemGuestNo(),
                    activity.getCurrentOrder().getStatus(),
                    isgi.getItem().getPlace(),
                    isgi.getItemSetGroup()
                );


                // Each ingredient is copied into a new object bound to the child and the current
                // order, rather than shared with the original item.
                for (OrderItemIngredient ingredientData : ingredientDatas)
                    child.getActiveOrderItemIngredients()
                        .add(
                            new OrderItemIngredient(ingredientData, child, activity.getCurrentOrder())
                        );

                child.removeAppliedDiscount();
            }else{
                // If the parent's quantity is at least the item's quantity, the whole item becomes
                // the member and leaves the top-level list.
                child = orderItem;
                activity.getCurrentOrder().getOrderItems().remove(child);
            }
        }

        child.setOrderItemParent(orderItemParent);
        child.setItemSetGroup(isgi.getItemSetGroup());
        child.setPriceChange(isgi.getPriceChange());
        // For value-by-item groups the price is the meal size price plus the change, floored at
        // zero. For example, 4.0 with a change of -5.0 gives -1.0, which becomes 0. Otherwise the
        // group price plus the change is used with no floor.
        if (isgi.getItemSetGroup().isValueByItem()) {
            double nettoPrice = isgi.getMealSize().getPrice() + isgi.getPriceChange();
            if (nettoPrice > 0)
                child.setGrossPriceSingle(nettoPrice);
            else
                child.setGrossPriceSingle(0);
        } else {
            child.setGrossPriceSingle(isgi.getItemSetGroup().getPrice() + isgi.getPriceChange());
        }
        child.setItemSetGroup(isgi.getItemSetGroup());
        child.setItemSetType(orderItemParent.getItemSetType());
        // Every branch reaches this line, so no member keeps a discount of its own.
        child.removeAppliedDiscount();

        orderItemParent.addSetMember(child);
    }
//endregion

//region lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout differs only by the activity's isTm() flag; both layouts must contain
        // list_view and close_button.
        final View detachedView = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_recommended_item_set_tm :
            R.layout.dialog_recommended_item_set, container, false);
        ButterKnife.bind(this, detachedView);

        setStyle(STYLE_NO_TITLE, 0);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        // The adapter gets a fresh list of the map's keys, in the map's iteration order, together
        // with this fragment.
        final RecommendedItemSetAdapter adapter = new RecommendedItemSetAdapter(getBistroActivity(), new ArrayList<>(itemSets.keySet()), this);
        list.setAdapter(adapter);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        return detachedView;
    }

    @OnClick(R.id.close_button)
    public void close() {
        dismissAllowingStateLoss();
    }
//endregion

//region other methods

    public void addItemSet(ItemSet itemSet) {

        // Acts only when the hosting activity is a BaseOrderActivity; otherwise the call does
        // nothing.
        if (getBistroActivity() instanceof BaseOrderActivity) {

            List<RecommendedItemSetContainer> containers = (List<RecommendedItemSetContainer>) itemSets.get(itemSet);

            // An item set with no entry in itemSets is ignored, and the dialog stays open.
            if(containers != null) {
                final BaseOrderActivity activity = (BaseOrderActivity) getBistroActivity();

                try {
                    // Loads the meal sizes whose item_set_id matches this set and stores them on
                    // the set before the parent is built from its size.
                    itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("item_set_id ='" + itemSet.getId() + "'"));
                    // The parent's quantity is the maximum computed from all containers. The
                    // served order falls back to 1 when the activity reports 0 or less.
                    final OrderItem orderItemParent =
                        OrderItem.newSetParentInstance(
                            activity.getCurrentOrder(),
                            itemSet.getSize(),
                            activity.getOrderItemServedOrder() > 0 ? activity.getOrderItemServedOrder() : 1,
                            PBLDbUtils.calculateMaxQuantity(containers),
                            activity.getOrderItemGuestNo(),
                            activity.getCurrentOrder().getStatus()
                        );

                    // Members are attached before the parent is added to the order, so the parent
                    // enters the order with its members.
                    for (RecommendedItemSetContainer container : containers) {
                        configureSetMember(activity, orderItemParent, container.getOrderItem(), container.getItemSetGroupItem());
                    }

                    activity.getCurrentOrder().addOrderItem(orderItemParent);

                    // The automatic discount check runs only if the parent does not already carry
                    // an automatic discount.
                    if (!orderItemParent.hasAutomaticDiscount()) {
                        activity.checkAutomaticDiscount(orderItemParent, RecommendationSource.normal);
                    }

                    // The order is recalculated first so that the max-price check below sees
                    // totals that include the new set.
                    Calc.calculateOrder(activity.getCurrentOrder());

                    // When the price limit is exceeded, a toast is shown and addItemToOrder is
                    // skipped, but the order view is still updated.
                    if (activity.getCurrentOrder().isOrderMaxPriceExceeded(orderItemParent)) {
                        activity.showToast(R.string.max_price_exceeded, 2);
                        activity.updateOrder(false);
                    } else {
                        activity.addItemToOrder(orderItemParent);

                        activity.updateOrder(false);
                        if (activity.isTm()) activity.showToast(activity.getString(R.string.tm_item_added, orderItemParent.getItemName()), 0);
                    }

                    // The dialog closes in both branches.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    // Any exception in the steps above is only logged, and the dialog stays open.
                    Log.e(RecommendedItemSetDialogFragment.class.getSimpleName(), e.toString(), e);
                }
            }
        }
    }

    /**
     * Gives the adapter-facing maximum quantity for a set, computed from its containers. A set not
     * in the map falls back to 1.
     */
    public double getMaxQuantity(ItemSet itemSet) {
        List<RecommendedItemSetContainer> containers = (List<RecommendedItemSetContainer>) itemSets.get(itemSet);

        if(containers != null) {
            return PBLDbUtils.calculateMaxQuantity(containers);
        }

        return 1;
    }

    /**
     * Rebuilds the adapter from the current keys, so changes made to itemSets show in the list.
     */
    public void refresh() {
        final RecommendedItemSetAdapter adapter = new RecommendedItemSetAdapter(getBistroActivity(), new ArrayList<>(itemSets.keySet()), this);
        list.setAdapter(adapter);
    }
//endregion

//region getters/setters

    public void setItemSets(Map<ItemSet, List<RecommendedItemSetContainer>> itemSets) {
        this.itemSets = itemSets;
    }
//endregion
}
