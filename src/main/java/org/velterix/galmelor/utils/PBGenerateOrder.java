/*
 * Builds one open order from the given items and sets with random quantities, applies discounts,
 * pays its whole gross total with one payment method, and persists it. generateOrder drives the
 * flow: createOrder, then addSingleItem for each plain item or a set parent filled by
 * addSetMemberItem, then Calc.calculateOrder. Each line then gets the first matching discount from
 * findItemSetDiscount or findItemDiscount, and the order is recalculated only if a discount was
 * attached. Finally createPaymentSettings and recordPayment settle the order and
 * PBLDbUtils.persistOrder stores it. All inputs are the constructor's final fields, shared by
 * every step.
 */
package org.velterix.galmelor.utils;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;

/**
 * Inputs are fixed at construction; each generateOrder call builds and persists a new, separate
 * order from the same items, sets and discounts.
 */
public class PBGenerateOrder {

	public final POSlibApp poslibApp;
	public final User cashier;
	public final List<ItemWithSizeObject> itemsWithSize;
	public final PaymentMethod paymentMethod;
	/**
	 * Keyed by a set's meal size; each inner list holds one set group's candidate items, and a set
	 * is used only when every group has exactly one candidate.
	 */
	public final Map<MealSize, List<List<ItemSetGroupItem>>> itemSetGroupMap;
	/**
	 * Scanned in list order, so when several discounts target the same set or item, only the first
	 * one is applied.
	 */
	public final List<Discount> discountList;

	public PBGenerateOrder(POSlibApp poslibApp, User cashier, List<ItemWithSizeObject> itemsWithSize, PaymentMethod paymentMethod, Map<MealSize, List<List<ItemSetGroupItem>>> itemSetGroupMap, List<Discount> discountList) {
		this.poslibApp = poslibApp;
		this.cashier = cashier;
		this.itemsWithSize = itemsWithSize;
		this.paymentMethod = paymentMethod;
		this.itemSetGroupMap = itemSetGroupMap;
		this.discountList = discountList;
	}

	public POSlibApp app() {
		return poslibApp;
	}

	public User cashier() {
		return cashier;
	}

	public List<Discount> discounts() {
		return discountList;
	}

	public List<ItemWithSizeObject> itemWithSizeObjects() {
		return itemsWithSize;
	}

	public Map<MealSize, List<List<ItemSetGroupItem>>> itemSetGroupItemsMap() {
		return itemSetGroupMap;
	}

	public PaymentMethod method() {
		return paymentMethod;
	}

	/**
	 * An empty outer list also yields true, which is why generateOrder checks for emptiness
	 * separately; for example [[a],[b,c]] yields false because the second group has two choices.
	 */
	public final boolean allSingleElementLists(List<List<ItemSetGroupItem>> lists) {
		for (List<ItemSetGroupItem> list : lists) {
			if (list.size() != 1)
				return false;
		}
		return true;
	}

	/**
	 * Copies item and meal size attributes onto a new line so it keeps its own names, tax data and
	 * prices, and sets its quantity to PBLUtils.round of a random value in [1, 5). Tax and
	 * category are refreshed before their name, code and rate are read.
	 */
	public final void addSingleItem(Order order, Item item, MealSize mealSize) {
		item.getTax().refresh();
		if (item.getCategory() != null) {
			item.getCategory().refresh();
		}
		Date date = PBLDateUtils.getDate();
		OrderItem newOrderItem = new OrderItem();
		newOrderItem.setId(UUID.randomUUID());
		newOrderItem.setCreatedAt(date);
		newOrderItem.setUpdatedAt(date);
		newOrderItem.setItem(item);
		newOrderItem.setGTU(item.getGTU());
		newOrderItem.setMenu(item.getMenu());
		newOrderItem.setDelivery(item.isDelivery());
		newOrderItem.setMealSize(mealSize);
		newOrderItem.setCategory(item.getCategory());
		newOrderItem.setType(item.getType());
		newOrderItem.setItemName(item.getName());
		newOrderItem.setItemSizeName(mealSize.getSize());
		newOrderItem.setCategoryName((item.getCategory() != null) ? item.getCategory().getName() : null);
		newOrderItem.setQuantityType(item.getQuantityType());
		newOrderItem.setItemTypeName(item.getItemTypeName());
		newOrderItem.setItemTypeId(item.getItemTypeID());
		newOrderItem.setTaxName(item.getTax().getName());
		newOrderItem.setTaxCode(item.getTax().getCode());
		// The unit gross price comes from the meal size, not the item, so each size of an item can
		// be priced differently.
		newOrderItem.setGrossPriceSingle(mealSize.getPrice());
		// random quantity between 1 and 5
		newOrderItem.setQuantity(PBLUtils.round(1 + new Random().nextDouble() * (5 - 1)));
		// The static fragment instance is refreshed only when it exists and is attached, so no
		// refresh is attempted on a detached screen.
		if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
			CustomizeOrderItemIngredientsFragment.instance.refresh();
		}
		newOrderItem.setQuantityType(item.getQuantityType());
		newOrderItem.setIncludeService(item.isIncludeService());
		newOrderItem.setSingleServicePrice(mealSize.getServicePrice());
		newOrderItem.setTaxRate(item.getTax().getRate());
		newOrderItem.setOrder(order);
		newOrderItem.setWeighable(item.isWeighable());
		newOrderItem.setLateWeighted(item.isLateWeighted());
		newOrderItem.setTax(item.getTax());
		// The line takes the order's status at creation time, which is open for orders built by
		// createOrder.
		newOrderItem.setStatus(order.getStatus());
		newOrderItem.setPlaceType(item.getPlace());
		newOrderItem.setSettleTime(item.isSettleTime());
		newOrderItem.setTimeItem(item.isTimeItem());
		newOrderItem.setServingOrder(1);
		newOrderItem.setProgressStatus(ProgressStatus.created);
		// Pizzas start with 8 slices and every other item with 1.
		newOrderItem.setPizzaSlices(item.isPizza() ? 8 : 1);
		newOrderItem.setPlatesCount(1);
		newOrderItem.setGuestNo(1);
		newOrderItem.setPriceType(item.getPriceType());
		newOrderItem.setMinPrice(mealSize.getMinPrice());
		newOrderItem.setMaxPrice(mealSize.getMaxPrice());
		newOrderItem.setMainType(item.getMainType());
		newOrderItem.setSubType(item.getSubType());
		newOrderItem.setRemovableIncludedIngredients(item.isRemovableIncludedIngredients());
		newOrderItem.setDisableVirtualDebt(item.isDisableVirtualDebt());
		// The line is attached to the order before its ingredients are added.
		order.addOrderItem(newOrderItem);
		ArrayList<GroupedIngredientsItem> groupedIngredients = PBLDbUtils.getGroupedIngredients(mealSize, true, null, null);
		// Predefined ingredients are attached only when the meal size has grouped ingredients.
		if (!groupedIngredients.isEmpty()) {
			newOrderItem.addPredefinedIngredients(groupedIngredients);
		}

	}

	/**
	 * Builds one set member from the chosen group item and attaches it to the parent line, not to
	 * the order. If the group is valued by item, the price is the size price plus the price
	 * change, clamped at zero: 4.00 + -5.00 gives -1.00, stored as 0.00. Otherwise it is the group
	 * price plus the change, with no clamp.
	 */
	public final void addSetMemberItem(Order order, OrderItem newOrderItem, ItemSetGroupItem setGroupItem) {
		setGroupItem.getMealSize().refresh();
		OrderItem setMemberInstance = OrderItem.newSetMemberInstance(newOrderItem, setGroupItem.getMealSize(), 1, 1, order.getStatus(), setGroupItem.getItem().getPlace(), setGroupItem.getItemSetGroup());
		setMemberInstance.setPriceChange(setGroupItem.getPriceChange());
		if (setGroupItem.getItemSetGroup().isValueByItem()) {
			double grossPriceSingle = setGroupItem.getMealSize().getPrice() + setGroupItem.getPriceChange();
			if (grossPriceSingle > 0.0D) {
				setMemberInstance.setGrossPriceSingle(grossPriceSingle);
			} else {
				setMemberInstance.setGrossPriceSingle(0.0D);
			}
		} else {
			setMemberInstance.setGrossPriceSingle(setGroupItem.getItemSetGroup().getPrice() + setGroupItem.getPriceChange());
		}
		// The member takes the parent's set type, so all members of one set share it.
		setMemberInstance.setItemSetGroup(setGroupItem.getItemSetGroup());
		setMemberInstance.setItemSetType(newOrderItem.getItemSetType());
		setMemberInstance.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(setMemberInstance.getMealSize(), true, null, null));
		newOrderItem.addSetMember(setMemberInstance);

	}

	/**
	 * Returns a new open, table-less order in the default room and location currency, with the
	 * cashier as both cashier and creator and empty payment, item, tax and discount lists.
	 */
	public final Order createOrder() {
		Order order = new Order();
		order.setId(UUID.randomUUID());
		order.setOrderNo(-1);
		order.setTerminalShortId(poslibApp.getTerminalShortId());
		order.setPayments(new LinkedList<>());
		order.setOrderItems(new LinkedList<>());
		order.setTaxTotalizers(new LinkedList<>());
		order.setAppliedDiscounts(new LinkedList<>());
		order.setGuestsNumber(1);
		order.assignTable(null);
		order.setSource(PushableAbstractBean.Source.terminal);
		order.assignRoom(poslibApp.getDefaultRoom());
		order.setCurrency(poslibApp.getLocationCurrency());
		order.setTarget(Target.without_table);
		order.setCashier(cashier);
		order.setCreatorUser(cashier);
		order.setProgressStatus(ProgressStatus.created);
		order.setCreatedAt(PBLDateUtils.getDate());
		order.setStatus(Status.open);
		// Because orderNo was set to -1 above, this block runs and draws the next number from
		// PBLDbUtils.getOrderNo. createdAt is then reset from getFirstOrderItemDate with the
		// current date passed in, while the order still has no items.
		if (order.getOrderNo() == -1) {
			order.setOrderNo(PBLDbUtils.getOrderNo());
			order.setCreatedAt(order.getFirstOrderItemDate(PBLDateUtils.getDate()));
		}
		// A barcode and a secondary number are generated only when the order does not already have
		// them.
		if (order.getBarcode() == null) {
			order.generateOrderBarcode(poslibApp);
		}
		if (order.getSecondaryOrderNo() == -1) {
			order.setSecondaryOrderNo(poslibApp);
		}
		return order;
	}

	/**
	 * The amount is rounded half-up to 2 decimals: 12.345 becomes 12.35. Change and tip start at
	 * zero and the payment is marked neither trial nor deposit.
	 */
	public final PaymentSettings createPaymentSettings(Order order, double orderAmount, PaymentMethod paymentMethod) {
		BigDecimal amount = BigDecimal.valueOf(orderAmount).setScale(2, RoundingMode.HALF_UP);
		PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), order, false, amount, BigDecimal.ZERO, paymentMethod);
		paymentSettings.setTrial(false).setTip(new BigDecimal(0.0));
		return paymentSettings;
	}

	/**
	 * Turns the settings into a Payment on the order, then marks the order paid, taken and printed
	 * as a non-fiscal receipt. The payment id comes from the settings when present, otherwise a
	 * random one is made.
	 */
	public final void recordPayment(PaymentSettings paymentSettings, Order order) {
		Date date = PBLDateUtils.getDate();
		Payment newPayment = new Payment();
		newPayment.setCreatedAt(date);
		newPayment.setId((paymentSettings.getPaymentId() != null) ? paymentSettings.getPaymentId() : UUID.randomUUID());
		PaymentMethod paymentMethod = paymentSettings.getPaymentMethod();
		newPayment.setPaymentType(paymentMethod.getType());
		newPayment.setCurrencyFactor(paymentMethod.getCurrencyFactor());
		newPayment.setReceiptType(paymentMethod.getReceiptType());
		newPayment.setMethod(paymentMethod);
		newPayment.setMethodName(paymentMethod.getName());
		newPayment.setDepletionType(paymentMethod.getDepletionType());
		newPayment.setOrder(order);
		newPayment.setCashier(order.getCashier());
		newPayment.setTerminalShortId(poslibApp.getTerminalShortId());
		newPayment.setAmount(paymentSettings.getAmount().setScale(2, RoundingMode.HALF_UP).doubleValue());
		newPayment.setChange(paymentSettings.getChange().setScale(2, RoundingMode.HALF_UP).doubleValue());
		// Deposit settings give a deposit-status payment flagged as deposit; all others are marked
		// paid.
		newPayment.setStatus(paymentSettings.isDeposit() ? Status.deposit : Status.paid);
		newPayment.setTipAmount(paymentSettings.getTip());
		newPayment.setLoyaltyCard(paymentSettings.getLoyaltyCard());
		if (paymentSettings.isDeposit()) {
			newPayment.setDeposit(true);
		}
		order.setSynced(false);
		// The subtotal is amount minus change in DECIMAL64 and then rounded to 2 decimals: 20.00
		// paid with 7.50 change gives 12.50.
		BigDecimal subtotalDecimal = paymentSettings.getAmount().subtract(paymentSettings.getChange(), MathContext.DECIMAL64);
		newPayment.setSubtotalAmount(subtotalDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue());
		// The payment is added and paid-at and status are propagated before Calc.calculateOrder
		// runs, so the recalculation sees the paid state.
		order.getPayments().add(newPayment);
		order.refreshPaidAt(newPayment.getCreatedAt());
		order.propagatePaidAt(newPayment.getCreatedAt());
		order.propagateStatus(Status.paid);
		Calc.calculateOrder(order);
		order.setReceiptStatus(ReceiptStatus.printed_non_fiscal, null, order.getCashier(), poslibApp, OrderPrintType.receipt);
		order.setProgressStatus(ProgressStatus.taken);
	}

	/**
	 * Runs the whole build, discount, payment and persistence flow. Any exception is logged and
	 * ends the call, so an order that fails before persistOrder is not stored.
	 */
	public void generateOrder() {
		try {
			Order order = createOrder();
			double orderItemQuantity;
			for (ItemWithSizeObject itemWithSize : itemsWithSize) {
				// Only Item and ItemSet entries are handled; any other type is skipped.
				if (itemWithSize.getItem() instanceof Item) {
					addSingleItem(order, (Item) itemWithSize.getItem(), itemWithSize.getMealSize());
				} else if (itemWithSize.getItem() instanceof ItemSet) {
					// Sets with no composition for their meal size, an empty one, or any group
					// offering more than one choice are skipped without adding a line.
					List<List<ItemSetGroupItem>> setComposition = itemSetGroupMap.get(itemWithSize.getMealSize());
					// only sets whose every group has exactly one choice
					if (setComposition != null && !setComposition.isEmpty() && allSingleElementLists(setComposition)) {
						// A value in [1, 5): nextDouble 0.5 gives 1 + 0.5 * 4 = 3.0, which is then
						// passed through PBLUtils.round.
						orderItemQuantity = 1.0D + new Random().nextDouble() * (5 - 1);
						OrderItem newOrderItem = OrderItem.newSetParentInstance(order, itemWithSize.getMealSize(), 1, PBLUtils.round(orderItemQuantity), 1, order.getStatus());
						for (List<ItemSetGroupItem> setGroupItems : setComposition) {
							// Null or empty groups add no member, while the parent is still added.
							if (setGroupItems != null && !setGroupItems.isEmpty()) {
								addSetMemberItem(order, newOrderItem, setGroupItems.get(0));
							}
						}
						order.addOrderItem(newOrderItem);
					}
				}
			}
			// The order is calculated once here and again below only when a discount was attached,
			// so the paid gross total reflects any discounts.
			Calc.calculateOrder(order);
			boolean discountApplied = false;
			Iterator<OrderItem> orderIterator;
			for (orderIterator = order.getOrderItems(true).iterator(); orderIterator.hasNext(); ) {
				OrderItem orderItem = orderIterator.next();
				Discount discount;
				// Set lines are matched only against set discounts; the continue keeps them from
				// also being matched against item discounts.
				if (orderItem.getItemSet() != null) {
					discount = findItemSetDiscount(discountList, orderItem.getItemSet());
					if (discount != null) {
						AppliedDiscount appliedDiscount = PromoDiscountVerifier.createAppliedDiscount(discount, order, orderItem, cashier);
						orderItem.addAppliedDiscount(appliedDiscount);
						order.addAppliedDiscount(appliedDiscount);
						discountApplied = true;
					}
					continue;
				}
				if (orderItem.getItem() != null) {
					discount = findItemDiscount(discountList, orderItem.getItem());
					if (discount != null) {
						AppliedDiscount appliedDiscount = PromoDiscountVerifier.createAppliedDiscount(discount, order, orderItem, cashier);
						orderItem.addAppliedDiscount(appliedDiscount);
						order.addAppliedDiscount(appliedDiscount);
						discountApplied = true;
					}
				}
			}
			if (discountApplied) {
				Calc.calculateOrder(order);
			}
			// The payment covers the whole gross total with the constructor's payment method.
			PaymentSettings paymentSettings = createPaymentSettings(order, order.getGrossPriceTotal(), paymentMethod);
			recordPayment(paymentSettings, order);
			// The order is persisted only after payment, with the current date.
			PBLDbUtils.persistOrder(order, PBLDateUtils.getDate());
		} catch (Exception ex) {
			Log.e(BistroFragment.LOG_TAG, ex.toString(), ex);
		}
	}

	/**
	 * Returns the first discount whose set equals the given set by equals, or null when none
	 * matches.
	 */
	public final Discount findItemSetDiscount(List<Discount> discountList, ItemSet itemSet) {
		for (Discount discount:discountList) {
			if (discount.getItemSet() != null && discount.getItemSet().equals(itemSet)) {
				return discount;
			}
		}
		return null;
	}

	/**
	 * Returns the first discount whose item equals the given item by equals, or null when none
	 * matches.
	 */
	public final Discount findItemDiscount(List<Discount> discountList, Item item) {
		for (Discount discount:discountList) {
			if (discount.getItem() != null && discount.getItem().equals(item)) {
				return discount;
			}
		}
		return null;
	}

}
