/*
 * Turns an e-menu cart into items on the activity's current order and then submits that order.
 * sendOrder first calls addToOrderOnEmenuExit, which walks the cart's top-level entries and builds
 * one of three shapes: a pizza parent with priced members, a plain item, or an item set parent
 * with members. Ingredients are copied through createOrderItemIngredient. sendOrder then fills in
 * order metadata and recalculates totals. Next it either records a non-cash payment and starts a
 * cash report, or holds the order and notifies the kitchen. Either way it starts a fresh order on
 * the activity.
 */
package org.velterix.galmelor.utils;

import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.ServiceChargeHelper;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.welroria.generated.IngredientGroupsItemTableWelroRia;

public class PBEmenuUtils extends PBLEmenuUtils {

	/**
	 * The order of the branch tests matters. An entry carrying an item is checked for pizza first,
	 * an entry with only an item set reaches the third branch, and an entry with neither is
	 * skipped. Each branch ends by attaching the cart discount to the parent item it just built.
	 */
	public static Order addToOrderOnEmenuExit(Cart cart, BaseOrderActivity orderActivity) {
		OrderItem orderItem;

		for (CartItem cartItem : cart.getCartItemParents()) {
			// A pizza entry with no members does not match here and is built by the plain item
			// branch instead.
			if (cartItem.getItem() != null && "pizza".equals(cartItem.getItemSetType()) && !cartItem.getMembers().isEmpty()) {
				try {
					// The size, item, tax and category are refreshed before addItemToOrder reads
					// them. A null tax or category throws here and is wrapped and rethrown by the
					// catch below.
					cartItem.getSize().refresh();
					cartItem.getItem().refresh();
					cartItem.getItem().getTax().refresh();
					cartItem.getItem().getCategory().refresh();
					// The price worked out by addItemToOrder is overwritten with the cart's single
					// price.
					OrderItem parentItem = orderActivity.addItemToOrder(cartItem.getItem(), cartItem.getSize(), cartItem.getQuantity(), 1, 1);
					parentItem.setGrossPriceSingle(cartItem.getGrossPriceSingle());

					for (CartItem member : cartItem.getMembers()) {
						// Members take the parent's serving order and guest number, keeping the
						// whole pizza in one course and on one guest.
						OrderItem memberItem = createOrderItemForCartItem(parentItem, member, orderActivity, parentItem.getServingOrder(), parentItem.getGuestNo());

						for (CartItemIngredient ingredient :member.getIngredients()) {
							memberItem.getOrderItemIngredients().add(createOrderItemIngredient(ingredient, member.getSize(), memberItem, orderActivity));
						}
						// Called after all cart ingredients are added, so the free-ingredient
						// state is worked out from the complete list.
						memberItem.refreshFreeIngredients();
					}

					// With the location's average option on, the parent price becomes the mean of
					// the active member prices. For example, members at 10.00 and 14.00 give 24.00
					// / 2 = 12.00, which replaces the cart price set above.
					if( (orderActivity.getApp().getCurrentLocation() != null) && (orderActivity.getApp().getCurrentLocation().isAveragePizzaPrice()) ){
						double totalPriceOnSet = 0;
						for (OrderItem item : parentItem.getActiveSetMembers())
							totalPriceOnSet += item.getGrossPriceSingle();
						double averagePizzaPrice = totalPriceOnSet / parentItem.getActiveSetMembers().size();
						parentItem.setGrossPriceSingle(PBLUtils.round(averagePizzaPrice));
					}

					// Both calls run after every member exists, so each member gets the parent's
					// kitchen and the pizza set type, whatever type it was given at creation.
					parentItem.assignSameKitchenToSetMembers();
					parentItem.propagateItemSetType(ItemSet.Type.pizza);
					// Add discount to order
					addDiscount(orderActivity.getCurrentOrder(), cart, cartItem, parentItem);
				} catch (Exception e) {
					// A failure is logged and rethrown, which ends the whole method so the
					// half-built pizza is not sent.
					Log.e("GalmeLor",e.toString(),e);
					throw new RuntimeException(e);
				}

			} else if(cartItem.getItem() != null) {
						// This branch has no try block, so an exception here leaves the method as
						// thrown rather than wrapped in a RuntimeException.
						cartItem.getSize().refresh();
						cartItem.getItem().refresh();
						cartItem.getItem().getTax().refresh();
						cartItem.getItem().getCategory().refresh();
						orderItem = orderActivity.addItemToOrder(cartItem.getItem(), cartItem.getSize(), cartItem.getQuantity(), 1, 1);
						for (CartItemIngredient ingredient : cartItem.getIngredients())
							orderItem.getOrderItemIngredients().add(createOrderItemIngredient(ingredient, cartItem.getSize(), orderItem, orderActivity));
						orderItem.refreshFreeIngredients();

						// Add discount to order
						addDiscount(orderActivity.getCurrentOrder(), cart, cartItem, orderItem);
			} else if(cartItem.getItemSet() != null){
				cartItem.getSize().refresh();
				cartItem.getItemSet().refresh();
				// An item set may lack a tax, in which case its refresh is skipped.
				if(cartItem.getItemSet().getTax() !=  null){
					cartItem.getItemSet().getTax().refresh();
				}
				cartItem.getItemSet().getCategory().refresh();

				try{

					// The set parent is created with guest 1, the cart quantity and the order's
					// current status, and is not placed through addItemToOrder as the other
					// branches are.
					OrderItem parentItem = OrderItem.newSetParentInstance(orderActivity.getCurrentOrder(), cartItem.getSize(), 1, cartItem.getQuantity(), 1, orderActivity.getCurrentOrder().getStatus());
					OrderItem memberItem;

					for (CartItem member : cartItem.getMembers()) {
						member.getSize().refresh();
						member.getItem().refresh();
						member.getItem().getTax().refresh();
						member.getItem().getCategory().refresh();
						memberItem = createSetMemberOrderItem(parentItem, member, orderActivity, parentItem.getServingOrder(), parentItem.getGuestNo());

						for (CartItemIngredient ingredient :member.getIngredients()) {
							memberItem.getOrderItemIngredients().add(createOrderItemIngredient(ingredient, member.getSize(), memberItem, orderActivity));
						}
						memberItem.refreshFreeIngredients();
					}

					// The set parent joins the order only after all members and their ingredients
					// are attached.
					orderActivity.getCurrentOrder().addOrderItem(parentItem);

					// Add discount to order
					addDiscount(orderActivity.getCurrentOrder(), cart, cartItem, parentItem);
				} catch (Exception e) {
					Log.e("GalmeLor",e.toString(),e);
					throw new RuntimeException(e);
				}
			}
		}
		// The caller receives the activity's current order, which now holds every item built
		// above.
		return orderActivity.getCurrentOrder();
	}

	public static OrderItemIngredient createOrderItemIngredient(CartItemIngredient ingredient, MealSize mealSize, OrderItem parentItem, BaseOrderActivity orderActivity) {
		// The ingredient group row is found by both the meal size ID and the group ID. When the
		// cart ingredient has no group, null is passed instead.
		OrderItemIngredient orderItemIngredient = PBOrderUtils.addIngredientToOrderItem(orderActivity, orderActivity.getCurrentOrder(), parentItem, ingredient.getIngredient(), ingredient.getIngredientGroup() == null? null : IngredientGroupsItemTableWelroRia.getFirst("meal_size_id='" + mealSize.getId() + "' AND ingredient_group_id='" + ingredient.getIngredientGroup().getId() + "'", null));
		// The cart's included, returned, free, free-count and quantity values then replace
		// whatever addIngredientToOrderItem gave the new ingredient.
		orderItemIngredient.setIncluded(ingredient.isIncluded());
		orderItemIngredient.setReturned(ingredient.isReturned());
		orderItemIngredient.setFreeCount(ingredient.getFreeCount());
		orderItemIngredient.setFree(ingredient.isFree());
		orderItemIngredient.setIngredientQuantity(ingredient.getQuantity());
		return orderItemIngredient;
	}

	/**
	 * Builds a pizza member as a standalone item through OrderItem.newInstance, then links it to
	 * the parent with addSetMember. The member keeps its cart price and set group and takes the
	 * parent's current set type. It starts with the size's predefined ingredients; the caller then
	 * adds the cart's ingredients.
	 */
	public static OrderItem createOrderItemForCartItem(OrderItem parentItem, CartItem cartItem, BaseOrderActivity orderActivity, int orderScope, int guestNo) {
		OrderItem memberItem = OrderItem.newInstance( 
				orderActivity.getCurrentOrder(), 
				cartItem.getItem(), 
				cartItem.getSize(), 
				orderScope, 
				guestNo, 
				cartItem.getQuantity(),
				orderActivity.getCurrentOrder().getStatus());

		memberItem.setGrossPriceSingle(cartItem.getGrossPriceSingle());
		memberItem.setItemSetGroup(cartItem.getItemSetGroup());
		memberItem.setItemSetType(parentItem.getItemSetType());
		memberItem.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(memberItem.getMealSize(), Boolean.TRUE, null, null));

		parentItem.addSetMember(memberItem);
		return memberItem;
	}

	/**
	 * Follows the same steps as createOrderItemForCartItem, except that the member is created
	 * through newSetMemberInstance from the parent. It is given the item's place and set group
	 * rather than the item itself.
	 */
	public static OrderItem createSetMemberOrderItem(OrderItem parentItem, CartItem cartItem,BistroActivity orderActivity, int orderScope, int guestNo) {
		OrderItem memberItem = OrderItem.newSetMemberInstance(
				parentItem, 
				cartItem.getSize(), 
				orderScope,
				guestNo,
				orderActivity.getCurrentOrder().getStatus(), 
				cartItem.getItem().getPlace(), 
				cartItem.getItemSetGroup());

		memberItem.setGrossPriceSingle(cartItem.getGrossPriceSingle());
		memberItem.setItemSetGroup(cartItem.getItemSetGroup());
		memberItem.setItemSetType(parentItem.getItemSetType());
		memberItem.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(memberItem.getMealSize(), Boolean.TRUE, null, null));

		parentItem.addSetMember(memberItem);
		return memberItem;
	}

	/**
	 * Room, table, guest count and payment type come from the caller; source, target and user come
	 * from the cart. The cart's user is set as both cashier and user.
	 */
	public static void sendOrder(final Cart cart, Room room, Table table, PaymentType paymentType, int guestsNumber, final BaseOrderActivity orderActivity) {

		final Order order = addToOrderOnEmenuExit(cart, orderActivity);
		order.setSource(PushableAbstractBean.Source.emenu);
		order.setTarget(cart.getTarget());
		order.setRoom(room);
		// Table name and number are copied only for a real table, but a no-table marker is still
		// stored as the order's table.
		if(table != null && !table.isNoTable() ){
			order.setTableName(table.getName());
			order.setTableNo(table.getNumber());
		}
		order.setTable(table);
		order.setCashier(cart.getUser());
		order.setUser(cart.getUser());
		order.setRequestedPaymentMethod(PaymentMethod.getPaymentMethodForPaymentType(paymentType.toString()));
		order.setGuestsNumber(guestsNumber);
		// Totals are recalculated only after all items and order fields are set.
		Calc.calculateOrder(order);

		// This is the non-cash payment path. A cart without payment settings falls to the else
		// branch together with cash.
		if(cart.getPaymentSettings() != null && ! cart.getPaymentSettings().getPaymentMethod().isCash()) {
			order.setProgressStatus(ProgressStatus.enqueued);
			PBLUtils.setProgressStatus(order);
			// processOrderOnPayment returns a second order, which persistPayment receives
			// alongside the original. Both service-charge steps run before the payment is
			// persisted.
			Order orderToSend = ServiceChargeHelper.processOrderOnPayment(order, orderActivity.getApp()); 
			ServiceChargeHelper.propagateAppliedDiscountOnCustomSet(order);
			orderActivity.persistPayment(cart.getPaymentSettings(), order, orderToSend);
			ServiceChargeHelper.processBarcodeInfo(order, orderActivity.getApp());
			Device terminal = PBLDeviceUtils.getPaymentTerminal(orderActivity.getApp().getTerminalShortId());
			// Terminal transaction info is generated only when terminal info exists and the
			// payment type is not welrilin.
			if(cart.getPaymentSettings().getPaymentTerminalInfo() != null && cart.getPaymentType() != PaymentType.welrilin) {
				PaymentTerminalTransaction.generatePaymentTerminalInfo(orderActivity.getApp(),
						cart.getPaymentSettings().getPaymentTerminalInfo(), order, cart.getUser(), terminal,
						PaymentTerminalTransaction.TransactionType.sale, cart.getGrossPriceTotal(), cart.getPaymentSettings().getTip());
			}

			if (order.getPaidAt() != null) {
				// Once the order is paid, a cashier report starts if a default cash report type is
				// set and the activity is not the e-menu activity. Otherwise the tablet report
				// runs. Both use the paid time in milliseconds.
				if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0 && !(orderActivity instanceof EmenuActivity)) {
					CashReportStartAsync.startCashierReport(orderActivity.getApp(), orderActivity, cart.getUser(), order.getPaidAt().getTime());
				} else {
					CashReportStartAsync.startTabletReport(order.getPaidAt().getTime(), cart.getUser(), orderActivity.getApp());
				}
			}
		} else {
			// For cash or missing payment settings, the order is enqueued when the e-menu
			// accept-cash option is on and left as created otherwise. The current and the new
			// progress status get the same value.
			EmenuOption emenuOption = EmenuOption.accept_cash;
			order.setProgressStatus(PBLEmenuUtils.checkEmenuOption(emenuOption)?ProgressStatus.enqueued:ProgressStatus.created);
			order.setNewProgressStatus(PBLEmenuUtils.checkEmenuOption(emenuOption)?ProgressStatus.enqueued:ProgressStatus.created);

			try {
				// The kitchen notification runs as a pre-runnable of the held send. Delivery
				// printing there is turned off when the preference says to print delivery only
				// after payment.
				RunnableHolder holder = new RunnableHolder().addPreRunnables(orderActivity.getNotifyKitchenRunnable(order, false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(),PBLPrinterUtils.printShortNoAfterHold(order)));
				PBLUtils.sendOrderThread(order, SendOrderType.HELD, PBLDateUtils.getDate(), holder, true, orderActivity, orderActivity.getApp());
				PBLPrinterUtils.sendPrintOrderTrialIntents(orderActivity.getApp(), order, cart.getUser());
			} catch (Exception e1) {
				// A failure while sending or printing is only logged, so the method still goes on
				// to start a new order.
				Log.e(PBEmenuUtils.class.getSimpleName(), e1.toString(), e1);
			}
		}
		
		// Runs on both payment paths, so the activity always moves to a fresh order after
		// submission.
		orderActivity.startNewOrder();
	}
}
