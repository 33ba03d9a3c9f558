/*
 * Static helpers that drive an order item details screen and keep its widgets and the OrderItem in
 * step. Most handlers follow the same path: read a field, clamp or step it, write it back, record
 * a KitchenStatus with the current date, redraw the bound TextView, then call
 * ItemDetailsInterface.onChange(true). The time label methods turn start and stop timestamps into
 * hour and minute text. The spinner setups map enum values to fixed positions in both directions,
 * then install listeners that write the user's choice back. The ingredient and quantity handlers
 * change the order, recalculate it, and restore the old quantity when updateOrder throws
 * NegativeOrderValueException.
 */
package org.velterix.galmelor.utils;

import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.ItemDetailsInterface;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.AbstractOrderItemPopupActivity;
import org.velterix.galmelor.adapters.CustomSpinnerAdapter;
import org.velterix.galmelor.adapters.CustomizeOrderItemIngredientsAdapter;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemDiscountsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.interfaces.ItemDetailsOptionsInterface;
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;

public class PBItemDetailsUtils {
    /**
     * Tag used when logging a missing group ingredient price in onChildIngredientClick.
     */
    public static final String LOG_TAG                 = PBItemDetailsUtils.class.getSimpleName();
    /**
     * Upper bound on the split quantity. It applies only when the order item is a set; for other
     * items the split has no upper limit.
     */
    public static final int MAX_SET_SPLIT = 10;
    /**
     * Repairs a plate count below 1 to 1 and records the plates kitchen status before showing it,
     * so the shown value is never below 1. Because of that repair, a call that only means to
     * refresh the view can still change the item.
     */
    public static void updatePlatesOrderItemInput(TextView platesOrderItemInput, OrderItem orderItem, GalmelorApplication app) {
        if (orderItem.getPlatesCount() < 1) {
            orderItem.setPlatesCount(1);
            orderItem.setKitchenStatus(KitchenStatus.plates, app, PBLDateUtils.getDate());
        }
        platesOrderItemInput.setText(String.valueOf(orderItem.getPlatesCount()));
    }

    /**
     * Same rule as for plates, applied to the pizza slice count that stands for portions: a value
     * below 1 becomes 1 and records the portions kitchen status.
     */
    public static void updatePortionsOrderItemInput(TextView portionsOrderItemInput, OrderItem orderItem, GalmelorApplication app) {
        if (orderItem.getPizzaSlices() < 1) {
            orderItem.setPizzaSlices(1);
            orderItem.setKitchenStatus(KitchenStatus.portions, app, PBLDateUtils.getDate());
        }
        portionsOrderItemInput.setText(String.valueOf(orderItem.getPizzaSlices()));
    }

    public static void updateGuestNoInput(TextView guestNoOrderItemInput, OrderItem orderItem){
        guestNoOrderItemInput.setText(String.valueOf(orderItem.getGuestNo()));
    }

    public static void updateServingOrderInput(TextView servingOrderOrderItemInput, OrderItem orderItem){
        servingOrderOrderItemInput.setText(String.valueOf(orderItem.getServingOrder()));
    }

    public static void updateSplitOrderItemInput(TextView splitOrderItemInput, int value){
        splitOrderItemInput.setText(String.valueOf(value));
    }

    /**
     * Lowers the count only while it is above 1, so 2 becomes 1 and 1 stays 1. When nothing
     * changes, no kitchen status is recorded and onChange is not called.
     */
    public static void onPlatesMinusClicked(OrderItem orderItem, GalmelorApplication app, TextView platesOrderItemInput, ItemDetailsInterface itemDetailsHandler) {
        int plates = orderItem.getPlatesCount();
        if (plates > 1) {
            orderItem.setPlatesCount(--plates);
            orderItem.setKitchenStatus(KitchenStatus.plates, app, PBLDateUtils.getDate());
            updatePlatesOrderItemInput(platesOrderItemInput, orderItem, app);
            itemDetailsHandler.onChange(true);
        }
    }

    /**
     * There is no upper bound, so each click raises the count, records the plates kitchen status
     * with the current date, and marks the details as changed.
     */
    public static void onPlatesPlusClicked(OrderItem orderItem, GalmelorApplication app, TextView platesOrderItemInput, ItemDetailsInterface itemDetailsHandler) {
        orderItem.setPlatesCount(orderItem.getPlatesCount() + 1);
        orderItem.setKitchenStatus(KitchenStatus.plates, app, PBLDateUtils.getDate());
        updatePlatesOrderItemInput(platesOrderItemInput, orderItem, app);
        itemDetailsHandler.onChange(true);
    }

    // Portions are kept as the item's pizza slices, like plates at least 1
    public static void onPortionsMinusClicked(OrderItem orderItem, GalmelorApplication app, TextView portionsOrderItemInput, ItemDetailsInterface itemDetailsHandler) {
        // The value is read once and then pre-decremented, so the setter gets the new value, for
        // example 3 becomes 2.
        int portions = orderItem.getPizzaSlices();
        if (portions > 1) {
            orderItem.setPizzaSlices(--portions);
            orderItem.setKitchenStatus(KitchenStatus.portions, app, PBLDateUtils.getDate());
            updatePortionsOrderItemInput(portionsOrderItemInput, orderItem, app);
            itemDetailsHandler.onChange(true);
        }
    }

    public static void onPortionsPlusClicked(OrderItem orderItem, GalmelorApplication app, TextView portionsOrderItemInput, ItemDetailsInterface itemDetailsHandler) {
        orderItem.setPizzaSlices(orderItem.getPizzaSlices() + 1);
        orderItem.setKitchenStatus(KitchenStatus.portions, app, PBLDateUtils.getDate());
        updatePortionsOrderItemInput(portionsOrderItemInput, orderItem, app);
        itemDetailsHandler.onChange(true);
    }

    /**
     * Guest number is kept within 1 to 20 by this pair of handlers. Unlike plates, it records no
     * kitchen status and does not call onChange.
     */
    public static void onGuestNoMinusClicked(OrderItem orderItem, GalmelorApplication app, TextView guestNoOrderItemInput) {
        int guestNo = orderItem.getGuestNo();
        if (guestNo > 1) {
            orderItem.setGuestNo(--guestNo);
            updateGuestNoInput(guestNoOrderItemInput, orderItem);
        }
    }

    public static void onGuestNoPlusClicked(OrderItem orderItem, GalmelorApplication app, TextView guestNoOrderItemInput) {
        int guestNo = orderItem.getGuestNo();
        // The upper limit of 20 is checked before the increment, so 19 becomes 20 and 20 stays 20.
        if (guestNo < 20) {
            orderItem.setGuestNo(++guestNo);
            updateGuestNoInput(guestNoOrderItemInput, orderItem);
        }
    }

    /**
     * Serving order is kept within 1 to 20, the same range as guest number. A change records the
     * serveOrder kitchen status but does not call onChange.
     */
    public static void onServingOrderMinusClicked(OrderItem orderItem, GalmelorApplication app, TextView servingOrderOrderItemInput) {
        int servingOrder = orderItem.getServingOrder();
        if (servingOrder > 1) {
            orderItem.setServingOrder(--servingOrder);
            updateServingOrderInput(servingOrderOrderItemInput, orderItem);
            // The kitchen status is recorded only after the label is redrawn, and only when the
            // value actually moved.
            orderItem.setKitchenStatus(KitchenStatus.serveOrder, app, PBLDateUtils.getDate());
        }
    }

    public static void onServingOrderPlusClicked(OrderItem orderItem, GalmelorApplication app, TextView servingOrderOrderItemInput) {
        int servingOrder = orderItem.getServingOrder();
        if (servingOrder < 20) {
            orderItem.setServingOrder(++servingOrder);
            updateServingOrderInput(servingOrderOrderItemInput, orderItem);
            orderItem.setKitchenStatus(KitchenStatus.serveOrder, app, PBLDateUtils.getDate());
        }
    }

    /**
     * Increments first and clamps afterwards. For a set already at 10, the value goes to 11 and is
     * then set back to MAX_SET_SPLIT. The label refresh and onChange still run in that case, even
     * though the value ends unchanged.
     */
    public static void onSplitPlusClicked(OrderItem orderItem, TextView splitOrderItemInput, ItemDetailsInterface itemDetailsInterface, ItemDetailsOptionsInterface itemDetailsOptionsInterface) {
        itemDetailsOptionsInterface.setSplitQuantity(itemDetailsOptionsInterface.getSplitQuantity()+1);
        if (orderItem.isSet() && itemDetailsOptionsInterface.getSplitQuantity() > MAX_SET_SPLIT) {
            itemDetailsOptionsInterface.setSplitQuantity(MAX_SET_SPLIT);
        }
        updateSplitOrderItemInput(splitOrderItemInput, itemDetailsOptionsInterface.getSplitQuantity());
        itemDetailsInterface.onChange(true);
    }

    /**
     * The split quantity is never lowered below 1; at 1, nothing is redrawn and onChange is not
     * fired.
     */
    public static void onSplitMinusClicked(TextView splitOrderItemInput, ItemDetailsInterface itemDetailsInterface, ItemDetailsOptionsInterface itemDetailsOptionsInterface){
        if (itemDetailsOptionsInterface.getSplitQuantity() > 1) {
            itemDetailsOptionsInterface.setSplitQuantity(itemDetailsOptionsInterface.getSplitQuantity()-1);
            updateSplitOrderItemInput(splitOrderItemInput, itemDetailsOptionsInterface.getSplitQuantity());
            itemDetailsInterface.onChange(true);
        }
    }

    /**
     * Formats with the device's default locale as date plus 24-hour time; a null start shows as
     * empty text.
     */
    public static void updateStartedAt(Button startedAt, OrderItem orderItem) {
        startedAt.setText(orderItem.getStartedAt() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(orderItem.getStartedAt()) : "");
    }

    /**
     * Same format as the start button; an item that is not stopped shows empty text.
     */
    public static void updateStoppedAt(Button stoppedAt, OrderItem orderItem) {
        stoppedAt.setText(orderItem.getStoppedAt() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(orderItem.getStoppedAt()) : "");
    }

    /**
     * Picks the first usable end time in this order: the final stop, then the temporary stop, then
     * a preset. An end time counts only when it is strictly after the start. Elapsed time is cut
     * to whole minutes, so 125.9 minutes becomes 125 and shows "2h:05m".
     */
    public static void updateTimeLabel(TextView timeLabel, OrderItem orderItem) {
        if (orderItem.getStoppedAt() != null && orderItem.getStartedAt() != null && orderItem.getStoppedAt().after(orderItem.getStartedAt())) {
            long diff = (orderItem.getStoppedAt().getTime() - orderItem.getStartedAt().getTime()) / 60000;
            int hours = (int) (diff / 60);
            int minutes = (int) (diff % 60);
            timeLabel.setText(String.format(Locale.getDefault(), "%dh:%sm", hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes)));
        } else if (orderItem.getTempStoppedAt() != null && orderItem.getStartedAt() != null && orderItem.getTempStoppedAt().after(orderItem.getStartedAt())) {
            long diff = (orderItem.getTempStoppedAt().getTime() - orderItem.getStartedAt().getTime()) / 60000;
            int hours = (int) (diff / 60);
            int minutes = (int) (diff % 60);
            timeLabel.setText(String.format(Locale.getDefault(), "%dh:%sm", hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes)));
        } else {
            // With no start order item and a meal size paid in advance, the label shows a preset
            // taken from the item's sizes instead of a measured time. Any other case shows zero.
            if (orderItem.getStartOrderItem() == null && orderItem.getMealSize().isPaidInAdvance()) {
                List<MealSize> mealSizes = orderItem.getItem().getSizes(true);
                // Sorts the list that getSizes(true) returned using MealSize.sortTimeItemSizes, so
                // that index 1 below means the second size in that order.
                Collections.sort(mealSizes, MealSize.sortTimeItemSizes);
                if (mealSizes.size()>1) {
                    // The second sorted size's start value is read as minutes, so 90 shows
                    // "1h:30m". With fewer than two sizes the label falls back to zero.
                    long diff = mealSizes.get(1).getStartForTimeItems();
                    int hours = (int) (diff / 60);
                    int minutes = (int) (diff % 60);
                    timeLabel.setText(String.format(Locale.getDefault(), "%dh:%sm",
                            hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes)));
                } else timeLabel.setText("0h:00m");
            } else {
                timeLabel.setText("0h:00m");
            }
        }
    }

    public static void updateTimePassedLabel(TextView timePassedLabel, OrderItem orderItem) {
        timePassedLabel.setText(getTimePassedLabel(orderItem));
    }

    public static void updateTimePassedLabelWithCode(TextView timePassedLabelWithCode, OrderItem orderItem) {
        timePassedLabelWithCode.setText(getTimePassedLabelWithCode(orderItem));
    }

    /**
     * Uses the final stop if set, otherwise the temporary stop, and measures from the start only
     * when that end is after it. Quantity type "hour" gives whole hours cut down, so 3.9 hours
     * shows "3h". "day" gives whole 24-hour periods. Any other type gives hours and zero-padded
     * minutes.
     */
    public static String getTimePassedLabel(OrderItem orderItem) {
        Date stoppedAt = orderItem.getStoppedAt() != null ? orderItem.getStoppedAt() : orderItem.getTempStoppedAt();
        if (stoppedAt != null && orderItem.getStartedAt() != null && stoppedAt.after(orderItem.getStartedAt())) {
            if ("hour".equals(orderItem.getQuantityType())) {
                long diff = (stoppedAt.getTime() - orderItem.getStartedAt().getTime()) / 3600000;
                return String.format(Locale.getDefault(), "%dh", diff);
            }
            if ("day".equals(orderItem.getQuantityType())) {
                long diff = (stoppedAt.getTime() - orderItem.getStartedAt().getTime()) / 86400000;
                return String.format(Locale.getDefault(), "%dd", diff);
            }
            long diff = (stoppedAt.getTime() - orderItem.getStartedAt().getTime()) / 60000;
            int hours = (int) (diff / 60);
            int minutes = (int) (diff % 60);
            return String.format(Locale.getDefault(), "%dh:%sm", hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes));
        } else {
            // With no usable interval, an item whose own meal size is paid in advance shows that
            // size's start value. This branch does not check the start order item or sort sizes,
            // unlike updateTimeLabel.
            if (orderItem.getMealSize().isPaidInAdvance()) {
                // The same stored number is read in the item's unit: 5 shows "5h" for hour items,
                // "5d" for day items, and "0h:05m" for all others.
                long diff = orderItem.getMealSize().getStartForTimeItems();
                if ("hour".equals(orderItem.getQuantityType())) {
                    return String.format(Locale.getDefault(), "%dh", diff);
                }
                if ("day".equals(orderItem.getQuantityType())) {
                    return String.format(Locale.getDefault(), "%dd", diff);
                }
                int hours = (int) (diff / 60);
                int minutes = (int) (diff % 60);
                return String.format(Locale.getDefault(), "%dh:%sm", hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            } else {
                // Zero text follows the quantity type, so an hour item shows "0h" rather than
                // "0h:00m".
                if ("hour".equals(orderItem.getQuantityType())) {
                    return "0h";
                }
                if ("day".equals(orderItem.getQuantityType())) {
                    return "0d";
                }
                return "0h:00m";
            }
        }
    }

    /**
     * Same interval rules as getTimePassedLabel, but always in hours and minutes, whatever the
     * quantity type. The assigned code comes first; through %s, a null code prints as "null".
     */
    public static String getTimePassedLabelWithCode(OrderItem orderItem) {
        Date stoppedAt = orderItem.getStoppedAt() != null ? orderItem.getStoppedAt() : orderItem.getTempStoppedAt();
        if (stoppedAt != null && orderItem.getStartedAt() != null && stoppedAt.after(orderItem.getStartedAt())) {
            long diff = (stoppedAt.getTime() - orderItem.getStartedAt().getTime()) / 60000;
            int hours = (int) (diff / 60);
            int minutes = (int) (diff % 60);
            return String.format(Locale.getDefault(), "%s %dh:%sm", orderItem.getAssignedCode(), hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes));
        } else {
            // The paid-in-advance preset is again read as minutes here, even for hour or day
            // items, so 5 shows "code 0h:05m".
            if (orderItem.getMealSize().isPaidInAdvance()) {
                long diff = orderItem.getMealSize().getStartForTimeItems();
                int hours = (int) (diff / 60);
                int minutes = (int) (diff % 60);
                return String.format(Locale.getDefault(), "%s %dh:%sm", orderItem.getAssignedCode(), hours, minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            } else {
                return String.format("%s %s", orderItem.getAssignedCode(), "0h:00m");
            }
        }
    }

    /**
     * Icon tables indexed by target spinner position, matching the order of the place string
     * array. Slot 0 is null, so the "none" row has no icon.
     */
    public static Integer[] imagePlaceType;
    public static Integer[] imagePlaceTypeSelector;
    static {
        // Positions 1 and 2 share the hot kitchen icon, and positions 4 and 5 share the bar icon.
        // The list has ten entries to match positions 0 to 9 in setupTargetSpinner.
        imagePlaceType = new Integer[]{null,
                R.drawable.customize_orderitem_hot_kitchen,
                R.drawable.customize_orderitem_hot_kitchen,
                R.drawable.customize_orderitem_cold_kitchen,
                R.drawable.customize_orderitem_bar,
                R.drawable.customize_orderitem_bar,
                R.drawable.customize_orderitem_confectionery,
                R.drawable.customize_orderitem_ice,
                R.drawable.customize_orderitem_pizza,
                R.drawable.customize_orderitem_stock};
        // Drop-down variants of the icons above, in the same order and of the same length;
        // setupTargetSpinner requires the lengths to match.
        imagePlaceTypeSelector = new Integer[]{null,
                R.drawable.customize_orderitem_selector_hot_kitchen,
                R.drawable.customize_orderitem_selector_hot_kitchen,
                R.drawable.customize_orderitem_selector_cold_kitchen,
                R.drawable.customize_orderitem_selector_bar,
                R.drawable.customize_orderitem_selector_bar,
                R.drawable.customize_orderitem_selector_confectionery,
                R.drawable.customize_orderitem_selector_ice,
                R.drawable.customize_orderitem_selector_pizza,
                R.drawable.customize_orderitem_selector_stock};
    }

    /**
     * Builds one Name/Icon row per place, then selects the item's current place and writes later
     * choices back as a PlaceType.
     */
    public static void setupTargetSpinner(final BistroActivity activity, final Order order, final OrderItem orderItem, final ItemDetailsInterface itemDetailsHandler, Spinner targetSpinner) {

        String[] requiredValues = activity.getResources().getStringArray(R.array.customize_order_item_place);
        List<Map<String, Object>> data = new ArrayList<>();
        List<Map<String, Object>> dataSelector = new ArrayList<>();

        // Rows are built only when the string array and both icon tables have equal length.
        // Otherwise the adapter gets empty lists and the spinner shows no places.
        if (requiredValues.length == imagePlaceType.length && imagePlaceType.length == imagePlaceTypeSelector.length) {
            for (int i = 0; i < requiredValues.length; i++) {
                Map<String, Object> mapBase = new HashMap<>();
                Map<String, Object> mapSelector = new HashMap<>();
                mapBase.put("Name", requiredValues[i]);
                mapBase.put("Icon", imagePlaceType[i]);
                mapSelector.put("Name", requiredValues[i]);
                // In TM mode, the drop-down rows reuse the plain icons instead of the selector
                // drawables.
                mapSelector.put("Icon", activity.isTm() ? imagePlaceType[i] : imagePlaceTypeSelector[i]);
                data.add(mapBase);
                dataSelector.add(mapSelector);
            }
        }

        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(activity, data, R.id.customize_orderitem_name, new String[]{"Name", "Icon"}, new int[]{R.id.customize_orderitem_name, R.id.customize_orderitem_image}, dataSelector);

        targetSpinner.setAdapter(spinnerAdapter);

        // An item without a place gets no preset selection, no saved previous place and no
        // listener, so choices in this spinner are never written back for it.
        if (orderItem.getPlace() == null) return;

        // The positions here must match both the listener's switch below and the order of the
        // string array and icon tables. Changing one without the others makes the spinner show or
        // save the wrong place.
        switch(orderItem.getPlaceType()) {
            case none:
                targetSpinner.setSelection(0);
                break;
            case hot_kitchen:
                targetSpinner.setSelection(1);
                break;
            case hot_kitchen2:
                targetSpinner.setSelection(2);
                break;
            case cold_kitchen:
                targetSpinner.setSelection(3);
                break;
            case bar:
                targetSpinner.setSelection(4);
                break;
            case bar2:
                targetSpinner.setSelection(5);
                break;
            case confectionery:
                targetSpinner.setSelection(6);
                break;
            case ice_cream_stand:
                targetSpinner.setSelection(7);
                break;
            case pizza:
                targetSpinner.setSelection(8);
                break;
            case stock:
                targetSpinner.setSelection(9);
                break;
        }
        // Stores the current place as the previous place before any user choice can replace it.
        orderItem.setPreviousPlace(orderItem.getPlace());
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PlaceType placeType = null;
                switch (position) {
                    case 0:
                        placeType = PlaceType.none;
                        break;
                    case 1:
                        placeType = PlaceType.hot_kitchen;
                        break;
                    case 2:
                        placeType = PlaceType.hot_kitchen2;
                        break;
                    case 3:
                        placeType = PlaceType.cold_kitchen;
                        break;
                    case 4:
                        placeType = PlaceType.bar;
                        break;
                    case 5:
                        placeType = PlaceType.bar2;
                        break;
                    case 6:
                        placeType = PlaceType.confectionery;
                        break;
                    case 7:
                        placeType = PlaceType.ice_cream_stand;
                        break;
                    case 8:
                        placeType = PlaceType.pizza;
                        break;
                    case 9:
                        placeType = PlaceType.stock;
                        break;
                }

                // A choice that equals the current place type, such as the preset position being
                // reported back, returns without calling onChange.
                if (orderItem.getPlaceType() == placeType) return;
                orderItem.setPlaceType(placeType);
                itemDetailsHandler.onChange(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The code row is shown only when the item has an assigned code; otherwise it is removed from
     * layout with GONE rather than hidden.
     */
    public static void updateCodeAssigned(View codeAssignedLayout, Button assignedCode, OrderItem orderItem){
        if (orderItem.getAssignedCode() != null) {
            codeAssignedLayout.setVisibility(View.VISIBLE);
            assignedCode.setText(orderItem.getAssignedCode());
        } else {
            codeAssignedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only for a non-null item; updateSettleLayout below applies the same rule to another
     * layout.
     */
    public static void updateSettleOrderLayout (LinearLayout layout, OrderItem orderItem) {
        layout.setVisibility(orderItem != null ? View.VISIBLE : View.GONE);
    }

    public static void updateSettleLayout (LinearLayout layout, OrderItem orderItem) {
        layout.setVisibility(orderItem != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the order's transaction id as underlined text. A tap opens SettingsActivity with the
     * current order, plus this order passed under the history-details tag and the key built from
     * its id. The activity starts with no default animation and then uses slide transitions.
     */
    public static void updateSettleOrder (final BistroActivity activity, TextView settleOrder, final Order order) {
        settleOrder.setPaintFlags(settleOrder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        settleOrder.setText(order.getTransactionId());
        settleOrder.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.prepareCurrentOrderToPass(intent);
            activity.prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details",
                    PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        });
    }

    /**
     * Handles a tap on an ingredient in three stages. First, an active returned row for the same
     * ingredient and group is un-returned. Failing that, an active non-included row gets one more
     * unit. Failing both, a new row is added. The order is then recalculated and the max price is
     * checked. The method returns true on every path.
     */
    public static boolean onChildIngredientClick(Order order,
                                                 OrderItem orderItem,
                                                 Ingredient ingredient,
                                                 IngredientGroupsItem group,
                                                 GalmelorApplication app,
                                                 ItemDetailsInterface itemDetailsHandler,
                                                 CustomizeOrderItemIngredientsAdapter adapter,
                                                 AbstractOrderItemPopupActivity abstractOrderItemPopupActivity) {
        boolean foundReturned = false;
        // Every matching row is changed, not only the first, because the loop does not stop after
        // a match.
        for (OrderItemIngredient oii : orderItem.getActiveOrderItemIngredients()) {
            if (oii.isActive() && oii.isReturned() && ingredient.equals(oii.getIngredient()) && group.equals(oii.getIngredientsGroup())) {
                foundReturned = true;
                oii.setReturned(false);
            }
        }
        if (!foundReturned) {
            boolean foundAdded = false;
            // Only extras count here: included rows for the same ingredient are skipped, so
            // tapping an included ingredient adds a separate extra row.
            for (OrderItemIngredient oii : orderItem.getActiveOrderItemIngredients()) {
                if (oii.isActive() && !oii.isIncluded() && ingredient.equals(oii.getIngredient()) && group.equals(oii.getIngredientsGroup())) {
                    oii.setIngredientQuantity(oii.getIngredientQuantity() + 1);
                    foundAdded = true;
                }
            }
            if (!foundAdded) {
                // The ungrouped-unpushable group is replaced by null, and a null group skips the
                // GroupedIngredientsItem lookup below.
                IngredientGroupsItem linkedGroup = group;
                //For NONE group we always set NULL value!
                if (linkedGroup.equals(IngredientGroupsItem.getUngroupedUnpushableGroup(app))) {
                    linkedGroup = null;
                }
                OrderItemIngredient added;
                // Looks up the first link row for this ingredient id and group id; its flags
                // decide whether the new row is included, changes the price and shows on the
                // terminal.
                GroupedIngredientsItem groupedIngredientsItem = linkedGroup == null ? null : GroupedIngredientsItemTableWelroRia.getFirst("ingredient_id='" + ingredient.getId() + "' AND ingredient_groups_item_id='" + linkedGroup.getId() + "'", null);
                if (groupedIngredientsItem != null) { // created by group
                    added = OrderItemIngredient.newInstance(ingredient, order, orderItem, groupedIngredientsItem.isIncluded(), groupedIngredientsItem.isChangesPrice(), groupedIngredientsItem.isShowOnTerminal(), linkedGroup);
                } else { // created by ingredients, or a group-linked ingredient with no GroupedIngredientsItem row: an extra
                    // that changes the price and shows on the terminal, as PBLOrderUtils does without a link
                    added = OrderItemIngredient.newInstance(ingredient, order, orderItem, false, true, true, linkedGroup);
                }
                //For NONE group we never change the group!
                if (!group.isIngroupedUnpushableGroup()) {
                    // For a real group, the row is tied to that group and its single gross price
                    // is replaced with the group's own price. If no group ingredient is found, the
                    // error is logged and the row keeps the price newInstance gave it.
                    added.setIngredientsGroup(group);
                    IngredientGroupsIngredient ingredientGroupIngredient = PBLDbUtils.getIngredientGroupIngredient(group, ingredient);
                    if (ingredientGroupIngredient != null) {
                        added.setGrossPriceSingle(ingredientGroupIngredient.getPrice());
                    } else {
                        Log.e(LOG_TAG, "problem with retrieving ingredient group ingredient");
                    }
                }
                // Appends to the full ingredient list, not the active view read above; later calls
                // see it through getActiveOrderItemIngredients.
                orderItem.getOrderItemIngredients().add(added);
            }

            // Free ingredients are refreshed only after an increment or an addition, not after the
            // un-return path.
            orderItem.refreshFreeIngredients();
        }

        // Recalculation runs before the max price check, so the check sees the totals that include
        // this change.
        Calc.calculateOrder(order);

        // When the limit is exceeded, the method shows a toast and returns at once. The kitchen
        // status, adapter, price label, onChange and CFDEvent steps below are then skipped.
        if (orderItem.isOrderMaxPriceExceededForIngredients(ingredient, group, app)) {
            app.showToast(R.string.max_price_ingredient_exceeded, 2);
            return true;
        }

        orderItem.setKitchenStatus(KitchenStatus.ingriedents, app, PBLDateUtils.getDate());

        // The adapter, popup activity and handler may each be null; each refresh runs only for the
        // ones that are passed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (abstractOrderItemPopupActivity != null) {
            abstractOrderItemPopupActivity.updatePriceLabel();
        }

        if (itemDetailsHandler != null) {
            itemDetailsHandler.onChange(true);
        }
        // Passes the updated order to CFDEvent.showOrder as the last step of a successful click.
        CFDEvent.showOrder(order, app);
        return true;
    }

    /**
     * The labels sit at positions 0 to 4 in this order: enqueued, in_progress, completed,
     * on_the_way, taken. A null status is first repaired to created, which is shown at position 0
     * and sets the created flag.
     */
    public static void setupProgressStatusSpinner(final BistroActivity activity, final Order order, final OrderItem orderItem, Spinner progressStatusSpinner, final ItemDetailsInterface itemDetailsHandler, final ItemDetailsOptionsInterface itemDetailsOptionsInterface) {
        String progressStatusEnqueuedStringId = activity.getString(PBLStringUtils.getProgressStatusStringId(ProgressStatus.enqueued));
        String progressStatusInProgressStringId = activity.getString(PBLStringUtils.getProgressStatusStringId(ProgressStatus.in_progress));
        String progressStatusCompletedStringId = activity.getString(PBLStringUtils.getProgressStatusStringId(ProgressStatus.completed));
        String progressStatusOnTheWayStringId = activity.getString(PBLStringUtils.getProgressStatusStringId(ProgressStatus.on_the_way));
        String progressStatusTakenStringId = activity.getString(PBLStringUtils.getProgressStatusStringId(ProgressStatus.taken));
        String[] requiredValues = new String[] {progressStatusEnqueuedStringId, progressStatusInProgressStringId, progressStatusCompletedStringId, progressStatusOnTheWayStringId, progressStatusTakenStringId};

        // TM mode uses its own item layout and drop-down layout; other modes keep ArrayAdapter's
        // default drop-down.
        ArrayAdapter<String> progressStatusAdapter = new ArrayAdapter<>(activity, activity.isTm() ? R.layout.spinner_item_order_item_progress_status_tm : R.layout.spinner_item_order_item_progress_status, requiredValues);
        if (activity.isTm()) progressStatusAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
        progressStatusSpinner.setAdapter(progressStatusAdapter);
        if (orderItem.getProgressStatus() == null) {
            orderItem.setProgressStatus(ProgressStatus.created);
        }
        switch (orderItem.getProgressStatus()) {
            case enqueued:
                progressStatusSpinner.setSelection(0);
                break;
            case in_progress:
                progressStatusSpinner.setSelection(1);
                break;
            case taken:
                progressStatusSpinner.setSelection(4);
                break;
            case completed:
                progressStatusSpinner.setSelection(2);
                break;
            case on_the_way:
                progressStatusSpinner.setSelection(3);
                break;
            case created:
                // Sets the created flag, so that position 0 later writes back created instead of
                // enqueued for this item.
                itemDetailsOptionsInterface.setCreatedOrderItem(true);
                progressStatusSpinner.setSelection(0);
                break;
        }
        progressStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // Callbacks are ignored until isFirstCheckProgressStatus is true. The first
                // ignored callback only sets that flag, which keeps an initial selection event
                // from being treated as a user change.
                if (itemDetailsOptionsInterface.isFirstCheckProgressStatus()) {
                    ProgressStatus progressStatus = null;
                    switch (index) {
                        case 0:
                            progressStatus = itemDetailsOptionsInterface.isCreatedOrderItem() ? ProgressStatus.created : ProgressStatus.enqueued;
                            break;
                        case 1:
                            progressStatus = ProgressStatus.in_progress;
                            break;
                        case 2:
                            progressStatus = ProgressStatus.completed;
                            break;
                        case 3:
                            progressStatus = ProgressStatus.on_the_way;
                            break;
                        case 4:
                            progressStatus = ProgressStatus.taken;
                            break;
                    }
                    // Choosing the status the item already has does nothing, so no push type is
                    // set and onChange is not fired.
                    if (orderItem.getProgressStatus() == progressStatus) return;
                    orderItem.setProgressStatus(progressStatus);
                    // Any real change marks the item to be pushed with its progress status.
                    orderItem.adjustPushType(PushType.full_with_progress_status);
                    // Both completed and on_the_way record the completed kitchen status for the
                    // item.
                    if (ProgressStatus.completed == progressStatus || ProgressStatus.on_the_way == progressStatus) {
                        if (ProgressStatus.completed == progressStatus) {
                            orderItem.setKitchenStatus(KitchenStatus.completed, activity.getApp(), PBLDateUtils.getDate());
                        } else if (ProgressStatus.on_the_way == progressStatus) {
                            orderItem.setKitchenStatus(KitchenStatus.completed, activity.getApp(), PBLDateUtils.getDate());
                        }
                    } else {
                        // Moving an item back from a finished state also moves the order back. For
                        // example, an order that is completed, with an item set to in_progress,
                        // becomes in_progress and is marked for a full push with kitchen data.
                        if (ProgressStatus.completed == order.getProgressStatus() || ProgressStatus.on_the_way == order.getProgressStatus() || ProgressStatus.taken == order.getProgressStatus()) {
                            order.setProgressStatus(progressStatus);
                            order.adjustPushType(PushType.full_with_kitchen);
                        }
                    }
                    // The new status and push type are copied to each set member. Members get no
                    // kitchen status of their own.
                    for (OrderItem oi : orderItem.getSetMembersToIterate()) {
                        oi.setProgressStatus(progressStatus);
                        oi.adjustPushType(PushType.full_with_progress_status);
                    }
                    itemDetailsHandler.onChange(true);
                } else {
                    itemDetailsOptionsInterface.setFirstCheckProgressStatus(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Refuses any change once the order has payments. Otherwise it steps the quantity down: 3.5
     * becomes 2.5, any value from 0 to 1 becomes 0 (0.4 and 1 both become 0), and a negative value
     * is left as it is.
     */
    public static void onQuantityDecreased(BistroActivityInterface bistroActivityInterface,
                                           Order order, OrderItem orderItem,
                                           TextView quantityTextView, TextView priceTextView,
                                           ItemDetailsInterface itemDetailsInterface, boolean grossModel) {
        if (!order.getPayments().isEmpty()) {
            bistroActivityInterface.showToast(R.string.order_item_multipayment_info, 0);
            return;
        }
        double quantity = orderItem.getQuantity();
        double value;
        if (quantity > 1) {
            value = quantity - 1;
        } else if (quantity >= 0 && quantity <= 1) {
            value = 0;
        } else {
            value = quantity;
        }
        // Deletion rules are checked with the new value before anything is changed. On refusal,
        // only the text is redrawn, and only when the value would have moved.
        if (!CalcHelper.canOrderItemBeDeleted(order, orderItem, value)) {
            bistroActivityInterface.showToast(R.string.bistro_error_order_value_item, 2);
            if (quantity != value) {
                PBItemDetailsUtils.updateQuantityInput(quantityTextView, orderItem);
            }
            return;
        }
        // The new quantity is applied first, so the ingredient fragment refresh and updateOrder
        // both see it.
        orderItem.changeQuantity(value);

        if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
            CustomizeOrderItemIngredientsFragment.instance.refresh();
        }

        orderItem.setKitchenStatus(KitchenStatus.quantity, bistroActivityInterface.getApp(), PBLDateUtils.getDate());
        PBItemDetailsUtils.updateQuantityInput(quantityTextView, orderItem);
        itemDetailsInterface.onChange(true);
        // If updateOrder throws NegativeOrderValueException, the old quantity and its text are
        // restored, using 3 decimals for weighable or late-weighted items and 2 otherwise. The
        // kitchen status and onChange from before the attempt remain, and the price label is not
        // redrawn in that case.
        try {
            ((BaseOrderActivityInterface) bistroActivityInterface).updateOrder(false);
            PBItemDetailsUtils.updatePriceLabel(priceTextView, orderItem, bistroActivityInterface.getApp(), grossModel);
        } catch (NegativeOrderValueException e) {
            quantityTextView.setText(orderItem.isWeighable() || orderItem.isLateWeighted() ? String.format("%.3f", quantity) : String.format("%.2f", quantity));
            orderItem.changeQuantity(quantity);
            if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
                CustomizeOrderItemIngredientsFragment.instance.refresh();
            }
        }
        // The discount fragment is reloaded on both the success and the rollback path.
        reloadCustomizeDiscounts();
    }

    /**
     * Reloads only when the fragment's static instance exists; when it is null, the call does
     * nothing.
     */
    public static void reloadCustomizeDiscounts(){
        if(CustomizeOrderItemDiscountsFragment.instance != null)
            CustomizeOrderItemDiscountsFragment.instance.onReload();
    }

    /**
     * Adds one unit with no upper limit and refuses only when the order has payments. The deletion
     * check is not needed here because the value only grows.
     */
    public static void onQuantityIncreased(BistroActivityInterface bistroActivityInterface,
                                           Order order, OrderItem orderItem,
                                           TextView quantityTextView, TextView priceTextView,
                                           ItemDetailsInterface itemDetailsInterface, boolean grossModel) {
        if (!order.getPayments().isEmpty()) {
            bistroActivityInterface.showToast(R.string.order_item_multipayment_info, 0);
            return;
        }
        double quantity = orderItem.getQuantity();
        // The old value is kept in quantity so that both the exception rollback and the max price
        // check below can use it.
        orderItem.changeQuantity(quantity + 1);

        if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
            CustomizeOrderItemIngredientsFragment.instance.refresh();
        }

        orderItem.setKitchenStatus(KitchenStatus.quantity, bistroActivityInterface.getApp(), PBLDateUtils.getDate());
        PBItemDetailsUtils.updateQuantityInput(quantityTextView, orderItem);
        itemDetailsInterface.onChange(true);
        try {
            ((BaseOrderActivityInterface) bistroActivityInterface).updateOrder(false);
            PBItemDetailsUtils.updatePriceLabel(priceTextView, orderItem, bistroActivityInterface.getApp(), grossModel);
        } catch (NegativeOrderValueException e) {
            quantityTextView.setText(orderItem.isWeighable() || orderItem.isLateWeighted() ? String.format("%.3f", quantity) : String.format("%.2f", quantity));
            orderItem.changeQuantity(quantity);
            if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
                CustomizeOrderItemIngredientsFragment.instance.refresh();
            }
        }
        // The price limit is checked after the update has already been applied. When it is
        // exceeded, the check sets the item back to the old quantity and recalculates the order;
        // the labels show it again.
        if (orderItem.isOrderMaxPriceExceededForChangeQuantity(quantity)) {
            // The quantity input and price label are redrawn from the item, so they show whatever
            // quantity the item holds after the check.
            bistroActivityInterface.getApp().showToast(R.string.max_price_exceeded, 2);
            quantityTextView.setText(orderItem.isWeighable() || orderItem.isLateWeighted() ? String.format("%.3f", quantity) : String.format("%.2f", quantity));
            PBItemDetailsUtils.updateQuantityInput(quantityTextView, orderItem);
            PBItemDetailsUtils.updatePriceLabel(priceTextView, orderItem, bistroActivityInterface.getApp(), grossModel);
        }
        reloadCustomizeDiscounts();
    }

    /**
     * Weighable and late-weighted items show three decimals and others show two, so 2.5 displays
     * as "2.500" or "2.50" in the device locale.
     */
    public static void updateQuantityInput(TextView quantityTextView, OrderItem orderItem) {
        quantityTextView.setText(orderItem.isWeighable() || orderItem.isLateWeighted() ?
                String.format("%.3f", orderItem.getQuantity()) : String.format("%.2f", orderItem.getQuantity()));
    }

    /**
     * Shows the item's gross price, and the grossPrice flag is passed on to decide how
     * getMoneyString formats it.
     */
    public static void updatePriceLabel(TextView priceTextView, OrderItem orderItem, POSlibApp app, boolean grossPrice) {
        priceTextView.setText(PBLStringUtils.getMoneyString(orderItem.getGrossPrice(), app, grossPrice));
    }
}
