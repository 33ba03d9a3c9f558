/*
 * Builds order items and new orders, and recalculates order totals. addItemToOrder copies an
 * item's and a meal size's data into a fresh OrderItem and attaches it to the given order; when
 * that order is already stored, it also writes the order's updated_at. updateOrder applies service
 * charges and then runs the calculation. The two instance methods create an open order with empty
 * collections, the default room, the location currency and a target taken from preferences. Only
 * startNewOrder also passes the order to the subclass's refreshMainOrderView, which is why the
 * class is abstract.
 */
package com.galmelor.poslib.utils;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.ServiceChargeHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.exceptions.NegativeOrderItemValueException;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

import org.welroria.WelroRiaUpdateBuilder;

public abstract class PBLActivityUtils implements Constants {

	// assign item to the order
	public static OrderItem addItemToOrder(Item selectedItem, MealSize mealSize,
                                           double quantity, int servingOrder,int guestNo, Order order) {

		// Stays null, and is returned as null, when the item or the meal size is missing, so
		// callers must handle a null result.
		OrderItem orderItem = null;

		if (selectedItem == null || mealSize == null) {
			Log.e(PBLActivityUtils.class.getSimpleName(), "can't add NULL item or meal size to current order");

		} else {
			// assign item to order
			selectedItem.getTax().refresh();
			if (selectedItem.getCategory() != null) {
				selectedItem.getCategory().refresh();
			}

			// One timestamp serves as the item's created and updated times and, for a stored
			// order, as the order's updated time.
			Date orderItemCreated = PBLDateUtils.getDate();
			orderItem = new OrderItem();
			orderItem.setId(UUID.randomUUID());
			orderItem.setCreatedAt(orderItemCreated);
			orderItem.setUpdatedAt(orderItemCreated);
			orderItem.setItem(selectedItem);
			orderItem.setGTU(selectedItem.getGTU());
			orderItem.setMenu(selectedItem.getMenu());
			orderItem.setMealSize(mealSize);
			orderItem.setCategory(selectedItem.getCategory());
			orderItem.setType(selectedItem.getType());
			orderItem.setItemName(selectedItem.getName());
			orderItem.setItemSizeName(mealSize.getSize());
			orderItem.setCategoryName(selectedItem.getCategory() != null ? selectedItem.getCategory().getName() : null);
			orderItem.setQuantityType(selectedItem.getQuantityType());
			orderItem.setItemTypeName(selectedItem.getItemTypeName());
			orderItem.setItemTypeId(selectedItem.getItemTypeID());
			orderItem.setTaxName(selectedItem.getTax().getName());
			orderItem.setTaxCode(selectedItem.getTax().getCode());
			orderItem.setGrossPriceSingle(mealSize.getPrice());
			// A quantity of exactly 1 is taken as the default request and replaced by the meal
			// size's default quantity, so a default of 0.5 yields 0.5. Any other value, such as 2,
			// is used as given.
			if(quantity == 1){
				orderItem.changeQuantity(mealSize.getDefaultQuantity());
			} else {
				orderItem.changeQuantity(quantity);
			}
			orderItem.setQuantityType(selectedItem.getQuantityType());
			orderItem.setIncludeService(selectedItem.isIncludeService());
			orderItem.setSingleServicePrice(mealSize.getServicePrice());
			orderItem.setTaxRate(selectedItem.getTax().getRate());
			orderItem.setOrder(order);
			orderItem.setWeighable(selectedItem.isWeighable());
			orderItem.setLateWeighted(selectedItem.isLateWeighted());
			orderItem.setTax(selectedItem.getTax());
			orderItem.setStatus(order.getStatus());
			orderItem.setPlaceType(selectedItem.getPlace());
			orderItem.setSettleTime(selectedItem.isSettleTime());
			orderItem.setTimeItem(selectedItem.isTimeItem());
			orderItem.setServingOrder(servingOrder);
			orderItem.setProgressStatus(ProgressStatus.created);
			// Pizzas start split into 8 slices; every other item counts as one slice.
			if(selectedItem.isPizza()){
				orderItem.setPizzaSlices(8);
			} else {
				orderItem.setPizzaSlices(1);
			}
			orderItem.setPlatesCount(1);
			orderItem.setGuestNo(guestNo);
			orderItem.setPriceType(selectedItem.getPriceType());
			orderItem.setMinPrice(mealSize.getMinPrice());
			orderItem.setMaxPrice(mealSize.getMaxPrice());
			orderItem.setMainType(selectedItem.getMainType());
			orderItem.setSubType(selectedItem.getSubType());
			orderItem.setPizza(selectedItem.isPizza());
			orderItem.setDelivery(selectedItem.isDelivery());
			orderItem.setRemovableIncludedIngredients(selectedItem.isRemovableIncludedIngredients());
			orderItem.setDisableVirtualDebt(selectedItem.isDisableVirtualDebt());


			// The item joins the in-memory order before the persistence check, so it stays
			// attached even if the update below fails.
			order.addOrderItem(orderItem);

			// Only an order already saved in the orders table gets updated_at written; a failed
			// write is logged and the item is still returned.
			if (PBLDbUtils.isBeanPersisted("orders", order)) {
				order.setUpdatedAt(orderItemCreated);

				try {
					WelroRiaUpdateBuilder osb = new WelroRiaUpdateBuilder();
					osb.put("updated_at", order.getUpdatedAt());
					order.update(osb);
				} catch (Exception e) {
					Log.e(PBLActivityUtils.class.getSimpleName(), e.toString(), e);
				}
			}

			//add predefined ingredients (ingredient groups)
			ArrayList<GroupedIngredientsItem> giList = PBLDbUtils.getGroupedIngredients(mealSize, Boolean.TRUE, null, null);

			// Ingredient groups are attached only when the lookup for this meal size returns at
			// least one.
			if(giList.size() > 0){
				orderItem.addPredefinedIngredients(giList);
			}

		}

		return orderItem;
	}


	/**
	 * Does nothing for a null order. Service charges are applied first and totals are calculated
	 * after. If the calculation throws NegativeOrderItemValueException, the global discount is
	 * removed and the order is calculated once more; an exception from that second pass reaches
	 * the caller.
	 */
	public static void updateOrder(final Order order, POSlibApp app) {
		if(order != null){
			//add service
			ServiceChargeHelper.processOrder(order, app);

			try {
				Calc.calculateOrder(order);
			} catch (NegativeOrderItemValueException e) {
				Calc.removeGlobaLDiscount(order, app); //remove the global discount and calculate again
				Calc.calculateOrder(order);
			}
		}

	}

	public Order startNewOrder(BaseOrderActivityInterface boai) {

		Order newOrder = new Order();
		newOrder.setId(UUID.randomUUID());
		// A new order starts with order number -1 and one guest, and the terminal is set as its
		// source.
		newOrder.setOrderNo(-1);
		newOrder.setTerminalShortId(boai.getApp().getTerminalShortId());

		newOrder.setPayments(new LinkedList<>());
		newOrder.setOrderItems(new LinkedList<>());
		newOrder.setTaxTotalizers(new LinkedList<>());
		newOrder.setAppliedDiscounts(new LinkedList<>());
		newOrder.setGuestsNumber(1);

		// no table assigned
		newOrder.assignTable(null);

		newOrder.setSource(PushableAbstractBean.Source.terminal);

		newOrder.assignRoom(boai.getApp().getDefaultRoom());

		newOrder.setCurrency(boai.getApp().getLocationCurrency());

		// The preference value is used as an index into Target.values(), with 0 passed as the
		// default; a value past the last constant throws ArrayIndexOutOfBoundsException.
		int holdOrderTarget = PBLPreferencesUtils.getHoldOrderTarget(0);
		Target[] targets = Target.values();
		Target target = targets[holdOrderTarget];

		// A fresh order never gets the delivery, table or catering target; those fall back to
		// without_table, and any other target is kept.
		if(target == Target.delivery || target == Target.table || target == Target.catering) {
			newOrder.setTarget(Target.without_table);
		} else {
			newOrder.setTarget(target);
		}

		newOrder.setProgressStatus(ProgressStatus.created);

		Date now = PBLDateUtils.getDate();
		newOrder.setCreatedAt(now);
		newOrder.setStatus(Status.open);

		// The subclass gets the new order for display before it is returned to the caller.
		refreshMainOrderView(boai, newOrder);

		return newOrder;
	}


	/**
	 * Builds the same order as startNewOrder, step for step, but does not call
	 * refreshMainOrderView.
	 */
	public Order startNewOrderWithoutRefresh(BaseOrderActivityInterface boai) {

		Order newOrder = new Order();
		newOrder.setId(UUID.randomUUID());
		newOrder.setOrderNo(-1);
		newOrder.setTerminalShortId(boai.getApp().getTerminalShortId());

		newOrder.setPayments(new LinkedList<>());
		newOrder.setOrderItems(new LinkedList<>());
		newOrder.setTaxTotalizers(new LinkedList<>());
		newOrder.setAppliedDiscounts(new LinkedList<>());
		newOrder.setGuestsNumber(1);

		// no table assigned
		newOrder.assignTable(null);

		newOrder.setSource(PushableAbstractBean.Source.terminal);

		newOrder.assignRoom(boai.getApp().getDefaultRoom());

		newOrder.setCurrency(boai.getApp().getLocationCurrency());

		int holdOrderTarget = PBLPreferencesUtils.getHoldOrderTarget(0);
		Target[] targets = Target.values();
		Target target = targets[holdOrderTarget];

		if(target == Target.delivery || target == Target.table || target == Target.catering) {
			newOrder.setTarget(Target.without_table);
		} else {
			newOrder.setTarget(target);
		}

		newOrder.setProgressStatus(ProgressStatus.created);

		Date now = PBLDateUtils.getDate();
		newOrder.setCreatedAt(now);
		newOrder.setStatus(Status.open);
	return newOrder;

	}

	/**
	 * Only startNewOrder calls this, passing the order it has just built.
	 */
	public abstract void refreshMainOrderView(BaseOrderActivityInterface boai, Order order);

}
