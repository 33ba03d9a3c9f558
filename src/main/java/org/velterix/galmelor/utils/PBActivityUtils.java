/*
 * Gathers the order-screen actions of the terminal: turning menu sizes into order items and sets,
 * routing scanned barcodes, assigning or paying with loyalty cards, checking whether the location
 * is blocked for non-payment, raising kitchen food alerts and applying chosen items to the queue
 * of cart items whose ids the activity holds in getUpMenuIds. Almost every method is static and
 * takes the activity or application it works on as a parameter, reading the current order,
 * cashier, dialog fragment and thread pool from it. Set composition runs openSetCreator, then
 * either createQuickSet or CreateSetActivity, with onSetMemberSelected building each member. The
 * cart-item queue is advanced by handleUpMenuItem followed by handleNextUpMenuItem. Screens
 * launched for a result use fixed request codes that their activities handle.
 */
package org.velterix.galmelor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.exceptions.NegativeOrderItemValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.helpers.LoyaltyCardCalc;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.OnLoyaltyCardErrorPayment;
import com.galmelor.poslib.sync.SyncCartThread;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLActivityUtils;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CreateSetActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemRecommendationsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.fragments.dialogs.OrderSizeExceededFragment;
import org.velterix.galmelor.fragments.dialogs.ScannedBarcodeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetItemPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardPaymentErrorCardDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.CartItemTableWelroRia;

/**
 * Extends the library's activity helper. The instance methods are the callbacks of the
 * loyalty-card payment error dialog. The class declares no instance fields, so any instance can
 * act as that callback: handleLoyaltyCard passes a new one rather than the shared instance, and
 * the state the callbacks need travels in the LoyaltyCardPaymentErrorObject argument.
 */
public class PBActivityUtils extends PBLActivityUtils implements OnLoyaltyCardErrorPayment {

	/**
	 * Shared instance returned by getInstance, created eagerly when the class is loaded.
	 */
	public static final PBActivityUtils instance = new PBActivityUtils();

	public static PBActivityUtils getInstance() {
		return instance;
	}

	public static void showToast(String message, int toastLength, final GalmelorApplication app) {
		app.createToast(message, toastLength);
	}

	/**
	 * The text is resolved with getString(stringID, arguments), so the arguments fill the
	 * resource's format placeholders in order before the toast is created.
	 */
	public static void showToast(int stringID, int toastLength, final GalmelorApplication app, Object... arguments) {
		app.createToast(app.getString(stringID, arguments), toastLength);
	}

	/**
	 * Returns false for an order that is not a loyalty-card order, without looking at any card.
	 * Otherwise it returns LoyaltyCardCalc.validateLoadLimits for the order client's card. Both
	 * the client and its card are dereferenced, so a loyalty-card order must have them.
	 */
	public static boolean validateLoyaltyCardOrder(Order order) {
		if (order.isLoyaltyCard()) {
			LoyaltyCard card = order.getOrderClient().getCard();
			return LoyaltyCardCalc.validateLoadLimits(card, order);
		}
		return false;
	}

	/**
	 * The points the order would add (computed with a base of 0) are compared to the daily limit
	 * first, but only when that limit is positive. Example: daily limit 100, loaded today 90,
	 * order adds 25 gives 115 > 100, a delta of 15, and the text receives "25" and "15". The
	 * "0.##" pattern keeps at most two decimals and drops trailing zeros, so 12.50 prints as
	 * "12.5".
	 */
	public static String getLoadLimitsWarning(LoyaltyCard card, Order order, GalmelorApplication app) {
		double points = LoyaltyCardCalc.getAddedPoints(order, card, 0d);
		if (card.getCardType().getDailyLoadLimit() > 0 && (card.getDailyLoadValue() + points > card.getCardType().getDailyLoadLimit())) {
			double delta = (card.getDailyLoadValue() + points) - card.getCardType().getDailyLoadLimit();
			return app.getString(R.string.load_limit_warining, new DecimalFormat("0.##").format(points), new DecimalFormat("0.##").format(delta));
		} else {
			// Reached when the daily limit is zero or not crossed. The delta is taken against the
			// monthly limit as it stands, and the same string resource is used for both limits.
			double delta = (card.getMonthLoadValue() + points) - card.getCardType().getMonthlyLoadLimit();
			return app.getString(R.string.load_limit_warining, new DecimalFormat("0.##").format(points), new DecimalFormat("0.##").format(delta));
		}
	}

	/**
	 * Only a BistroActivity is refreshed. TMMainActivity returns at once, and any other activity
	 * type falls through with no change.
	 */
	@Override
	public void refreshMainOrderView(BaseOrderActivityInterface activity, Order order) {
		if (activity instanceof TMMainActivity) {
			return;
		} else if (activity instanceof BistroActivity) {
			// The details fragment is looked up by its container id. The instanceof and isAdded
			// checks keep the change calls off a missing, foreign or detached fragment.
			Fragment fragmentOrderDetails = ((BistroActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_order_details);
			if (fragmentOrderDetails instanceof OrderDetailsFragment && fragmentOrderDetails.isAdded()) {
				OrderDetailsFragment fragment = (OrderDetailsFragment) fragmentOrderDetails;
				// Each change call takes the whole order and redraws one part of the details
				// panel: note, collective flag, pager, client, recipient and predicted time.
				fragment.changeNote(order);
				fragment.changeCollective(order);
				fragment.changePager(order);
				fragment.changeOrderClient(order);
				fragment.changeOrderRecipient(order);
				fragment.changeOrderPredictedTime(order);
			}
		}
	}

	/**
	 * Builds a new order item from the menu item and size and appends it to the activity's current
	 * order, starting a new order when none is open. It returns null, after logging, when item or
	 * size is null. Otherwise it returns the item already attached to the order. Names, prices and
	 * the tax rate are read from the item, size and tax at this moment and stored on the order
	 * item.
	 */
	public static OrderItem addItemToOrder(Item item, MealSize size, double quantity, int servingOrder, int guestNo, BistroActivityInterface activity) {
		if (item == null || size == null) {
			Log.e(activity.getClass().getSimpleName(), "can't add NULL item or meal size to current order");
			return null;
		}
		// Tax and category are reloaded before their name, code and rate are copied. The tax is
		// dereferenced with no null check, so an item passed here must have one.
		item.getTax().refresh();
		item.getCategory().refresh();
		Date now = PBLDateUtils.getDate();

		Order currentOrder = activity.getCurrentOrder();
		if (currentOrder == null) {
			// startNewOrder is reached through a cast, so the activity must also implement
			// BaseOrderActivityInterface.
			currentOrder = ((BaseOrderActivityInterface) activity).startNewOrder();
		}
		OrderItem itemFromOrder = new OrderItem();

		// A random UUID identifies the line. Created, updated and the order's updated_at below all
		// share the one timestamp now.
		itemFromOrder.setId(UUID.randomUUID());
		itemFromOrder.setCreatedAt(now);
		itemFromOrder.setUpdatedAt(now);
		itemFromOrder.setItem(item);
		itemFromOrder.setGTU(item.getGTU());
		itemFromOrder.setMenu(item.getMenu());
		itemFromOrder.setMealSize(size);
		itemFromOrder.setCategory(item.getCategory());
		itemFromOrder.setType(item.getType());
		itemFromOrder.setItemName(item.getName());
		itemFromOrder.setItemSizeName(size.getSize());
		itemFromOrder.setCategoryName(item.getCategory() != null ? item.getCategory().getName() : null);
		itemFromOrder.setQuantityType(item.getQuantityType());
		itemFromOrder.setItemTypeName(item.getItemTypeName());
		itemFromOrder.setItemTypeId(item.getItemTypeID());
		itemFromOrder.setTaxName(item.getTax().getName());
		itemFromOrder.setTaxCode(item.getTax().getCode());
		itemFromOrder.setGrossPriceSingle(size.getPrice());
		// A quantity of exactly 1.0 counts as not chosen and is replaced by the size's default
		// quantity. For example, 1.0 with a default of 0.5 gives 0.5, while 2.0 stays 2.0. A
		// caller that really wants one unit of a size whose default differs gets the default
		// instead.
		if (quantity == 1.0) {
			itemFromOrder.changeQuantity(size.getDefaultQuantity());
		} else {
			itemFromOrder.changeQuantity(quantity);
		}
		// When the ingredient customisation panel is shown, it is refreshed through its static
		// instance. The isAdded check skips an instance that is no longer attached.
		if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
			CustomizeOrderItemIngredientsFragment.instance.refresh();
		}
		itemFromOrder.setQuantityType(item.getQuantityType());
		itemFromOrder.setIncludeService(item.isIncludeService());
		itemFromOrder.setSingleServicePrice(size.getServicePrice());
		itemFromOrder.setTaxRate(item.getTax().getRate());
		itemFromOrder.setOrder(currentOrder);
		itemFromOrder.setWeighable(item.isWeighable());
		itemFromOrder.setLateWeighted(item.isLateWeighted());
		itemFromOrder.setDelivery(item.isDelivery());
		itemFromOrder.setTax(item.getTax());
		// The new line takes the order's current status, and its progress starts at created.
		itemFromOrder.setStatus(currentOrder.getStatus());
		itemFromOrder.setPlaceType(item.getPlace());
		itemFromOrder.setSettleTime(item.isSettleTime());
		itemFromOrder.setTimeItem(item.isTimeItem());
		itemFromOrder.setServingOrder(servingOrder);
		itemFromOrder.setProgressStatus(ProgressStatus.created);

		// Pizzas start with 8 slices and every other item with 1. Plates count is 1, and the guest
		// number comes from the caller.
		if (item.isPizza()) {
			itemFromOrder.setPizzaSlices(8);
		} else {
			itemFromOrder.setPizzaSlices(1);
		}
		itemFromOrder.setPlatesCount(1);
		itemFromOrder.setGuestNo(guestNo);

		itemFromOrder.setPriceType(item.getPriceType());
		itemFromOrder.setMinPrice(size.getMinPrice());
		itemFromOrder.setMaxPrice(size.getMaxPrice());
		itemFromOrder.setMainType(item.getMainType());
		itemFromOrder.setSubType(item.getSubType());

		// The item joins the order before the timestamp write and the ingredient step, so a
		// failure in either leaves it in the order.
		currentOrder.addOrderItem(itemFromOrder);
		// Only an order already stored in the "orders" table gets updated_at written back, and the
		// update builder changes just that column. A failure is logged and swallowed, so the item
		// is still returned.
		if (PBLDbUtils.isBeanPersisted("orders", currentOrder)) {
			currentOrder.setUpdatedAt(now);
			try {
				WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
				builder.put("updated_at", currentOrder.getUpdatedAt());
				currentOrder.update(builder);
			} catch (Exception e) {
				Log.e(activity.getClass().getSimpleName(), e.toString(), e);
			}
		}
		// The size's predefined ingredients are fetched grouped and added only when at least one
		// group comes back.
		ArrayList<GroupedIngredientsItem> ingredientsList = PBLDbUtils.getGroupedIngredients(size, true, null, null);
		if (ingredientsList.size() > 0) {
			itemFromOrder.addPredefinedIngredients(ingredientsList);
		}

		return itemFromOrder;
	}

	/**
	 * Replaces the application's user list and current cashier after they are loaded. The locks
	 * are taken on the old list object and the old cashier object, so code synchronising on those
	 * objects waits during the swap. With no current cashier there is nothing to lock on, and the
	 * cashier is set directly.
	 */
	public static void onLoadUserAlerts(GalmelorApplication app, Activity activity, List<User> users, User cashier) {
		synchronized (app.getUsers()) {
			app.setUsers(users);
		}

		if (app.getCurrentCashier() != null) {
			synchronized (app.getCurrentCashier()) {
				app.setCurrentCashier(cashier);
			}
		} else {
			app.setCurrentCashier(cashier);
		}

		// The notification state for the new cashier is checked only on the compose-order and TM
		// main screens.
		if (activity instanceof ComposeOrderActivity || activity instanceof TMMainActivity) {
			PBLUtils.checkNotificationStateForUser(app, cashier, false);
		}
	}

	/**
	 * Returns app.shouldAskForPermission(object, item) unchanged. When that is false and forceUser
	 * is given, an authorization notification is generated with forceUser in both user positions,
	 * together with object, item and value. Any exception gives true, so a failure sends the
	 * caller down the asking path.
	 */
	public static boolean shouldAskForPermission(String object, String item, String value, User forceUser, GalmelorApplication app) {
		try {
			boolean permitted = app.shouldAskForPermission(object, item);

			if (!permitted && forceUser != null) {
				PBLUtils.generateAuthorizationUserNotification(app, forceUser, forceUser, object, item, value);
			}

			return permitted;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Tells whether the location counts as blocked for non-payment at date. It is not blocked when
	 * the location exists and paidUntil is null or after date. Otherwise the result depends on a
	 * set blockAt: an already unlocked location is blocked only from 7 days after blockAt, and any
	 * other location once more than 5 days have passed. Example with paidUntil in the past and
	 * blockAt 6 days back: not unlocked gives true, unlocked gives false; at 8 days both give
	 * true. With no location the result is false.
	 */
	public static boolean isLocationUnpaid(GalmelorApplication app, Date date) {
		boolean isLocationUnpaid = false;

		if (app.getCurrentLocation() != null
				&& (app.getCurrentLocation().getPaidUntil() == null || (app.getCurrentLocation().getPaidUntil() != null && app.getCurrentLocation().getPaidUntil().after(date)))) {
			isLocationUnpaid = false;
		} else {
			if (app.getCurrentLocation() != null && app.getCurrentLocation().getBlockAt() != null && app.getCurrentLocation().getBlockAt().getTime() > 0
					&& app.getCurrentLocation().isAlreadyUnlocked()) {
				// The day spans are int products: 7 days is 604,800,000 ms and 5 days is
				// 432,000,000, both below Integer.MAX_VALUE. A span of 25 days or more written
				// this way would overflow int before it is compared with the long diff.
				long diff = date.getTime() - app.getCurrentLocation().getBlockAt().getTime();
				if (diff < 7 * 24 * 60 * 60 * 1000) {
					isLocationUnpaid = false;
				} else {
					// Reached only with a diff of at least 7 days, so the 5-day test here holds
					// and the result is true.
					if (app.getCurrentLocation() != null && app.getCurrentLocation().getBlockAt() != null && app.getCurrentLocation().getBlockAt().getTime() > 0
							&& date.getTime() - app.getCurrentLocation().getBlockAt().getTime() > 5 * 24 * 60 * 60 * 1000) {
						isLocationUnpaid = true;
					}
				}
			} else {
				// Covers a location not yet unlocked, or one with no blockAt. It is blocked once
				// blockAt lies more than 5 days before date, and stays false when blockAt is
				// missing or zero.
				if (app.getCurrentLocation() != null && app.getCurrentLocation().getBlockAt() != null && app.getCurrentLocation().getBlockAt().getTime() > 0
						&& date.getTime() - app.getCurrentLocation().getBlockAt().getTime() > 5 * 24 * 60 * 60 * 1000) {
					isLocationUnpaid = true;
				}
			}
		}

		return isLocationUnpaid;
	}

	/**
	 * True only for an already unlocked location inside a window after blockAt: more than 5 days
	 * and less than 7 days 6 hours (174 hours, 626,400,000 ms). Example: blockAt 6 days before
	 * date gives true, 7 days 7 hours gives false, and exactly 5 days gives false because both
	 * comparisons are strict.
	 */
	public static boolean isTimeToIgnoreAccountStatus(GalmelorApplication app, Date date) {
		boolean isUnpaidIgnored = false;
		if (app.getCurrentLocation() != null && app.getCurrentLocation().getBlockAt() != null && app.getCurrentLocation().getBlockAt().getTime() > 0
				&& app.getCurrentLocation().isAlreadyUnlocked()) {
			long diff = date.getTime() - app.getCurrentLocation().getBlockAt().getTime();
			if (diff < (7 * 24 + 6) * 60 * 60 * 1000 && date.getTime() - app.getCurrentLocation().getBlockAt().getTime() > 5 * 24 * 60 * 60 * 1000) {
				isUnpaidIgnored = true;
			}
		}
		return isUnpaidIgnored;
	}

	/**
	 * Shows nothing itself. It sends a broadcast with action "action_show_alert_dialog" carrying
	 * the title, the message and the alert type for a receiver to display. The app's current
	 * location is dereferenced with no null check, so it must be set.
	 */
	public static void showUnpaid(final BistroActivity activity, Date now) {
		Intent intent = new Intent();
		intent.setAction("action_show_alert_dialog");
		Bundle b = new Bundle();
		b.putString("dialog_title", activity.getString(R.string.error_location_paid_payment_blocked_title));

		// The header is coloured red over its full length. The span is exclusive at both ends, so
		// the body appended after it, with now formatted as date and time, keeps the default
		// colour.
		SpannableStringBuilder builderString = new SpannableStringBuilder(activity.getString(R.string.error_location_paid_blocked_payment_header));
		builderString.setSpan(new ForegroundColorSpan(Color.RED), 0, builderString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builderString.append(activity.getString(R.string.error_location_paid_blocked_payment,
				PBLStringUtils.getDateTimeString(now)));
		b.putCharSequence("dialog_message_location_paid_alert", builderString);
		b.putSerializable("dialog_alert", AlertType.locationPaidAlert);
		// unlock_conditionally is added only for a location not yet unlocked whose blockAt lies
		// strictly between 5 and 7 days before now. In that span isLocationUnpaid reports the
		// location as blocked. Once the location is unlocked, it would report it as not blocked
		// until the 7-day mark.
		if (!activity.getApp().getCurrentLocation().isAlreadyUnlocked() && activity.getApp().getCurrentLocation().getBlockAt() != null
				&& activity.getApp().getCurrentLocation().getBlockAt().getTime() > 0
				&& now.getTime() - activity.getApp().getCurrentLocation().getBlockAt().getTime() > 5 * 24 * 60 * 60 * 1000
				&& now.getTime() - activity.getApp().getCurrentLocation().getBlockAt().getTime() < 7 * 24 * 60 * 60 * 1000) {
			b.putBoolean("unlock_conditionally", true);
		}
		intent.putExtras(b);
		activity.sendBroadcast(intent);
	}

	/**
	 * Uses the same broadcast action and alert type as showUnpaid, but with the caller's title and
	 * plain message, and without the red header or the conditional-unlock flag.
	 */
	public static void showBlockedLocation(Activity activity, String message, String title) {
		Intent intent = new Intent();
		intent.setAction("action_show_alert_dialog");
		Bundle b = new Bundle();
		b.putString("dialog_title", title);
		b.putCharSequence("dialog_message_location_paid_alert", message);
		b.putSerializable("dialog_alert", AlertType.locationPaidAlert);
		intent.putExtras(b);
		activity.sendBroadcast(intent);
	}

	public static void openTakeoverOrderDialogFragment(Order order, BaseOrderActivity activity) {
		TakeoverOrderDialogFragment dialogFragment = new TakeoverOrderDialogFragment();
		// The dialog is registered as the activity's bistro dialog before it is shown.
		activity.setBistroDialogFragment(dialogFragment);

		Bundle arguments = new Bundle();
		// The order is passed as a bean under "bundle_order_id", with a key built from its id and
		// OpenOrdersActivity's simple name plus "_onOrderClicked".
		activity.prepareBeanToPass(
				arguments,
				order,
				"bundle_order_id",
				PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
						OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
		activity.showDialogFragment(dialogFragment, arguments);
	}

	/**
	 * Picks a path from the card type's default behaviour, refreshed first so the stored value is
	 * current. The assign behaviour, or an order that already holds a loyalty point item, leads to
	 * assignment. The pay behaviour leads to payment. Any other behaviour does nothing.
	 */
	public static void handleLoyaltyCard(LoyaltyCard card, User cashier, BaseOrderActivity activity) {
		LoyaltyCardType type = card.getCardType();
		type.refresh();
		if (type.getDefaultBehavior() == LoyaltyCardType.DefaultBehavior.assign || activity.getCurrentOrder().hasLoyaltyPointItem()) {
			// The order view is updated only when the card accepts being assigned to the order.
			if (card.acceptAssignLoyaltyCardToOrder(activity.getApp(), cashier, activity.getCurrentOrder(), activity, true)) {
				activity.updateOrder(false);
			}
		} else if (type.getDefaultBehavior() == LoyaltyCardType.DefaultBehavior.pay) {
			// The payment path stops silently when isOrderSizeExceeded has just shown its dialog.
			// It shows the unpaid alert instead when the location counts as blocked at this
			// moment.
			if (!isOrderSizeExceeded(activity)) {
				Date now = PBLDateUtils.getDate();
				if (isLocationUnpaid(activity.getApp(), now)) {
					showUnpaid(activity, now);
				} else {
					// When the order is already a loyalty-card order, the error dialog is shown.
					// Its choices call payByLoyaltyCard or showLoyaltyCard on the new instance,
					// with the wrapper carrying this activity.
					if (activity.getCurrentOrder().isLoyaltyCard()) {
						LoyaltyCardPaymentErrorCardDialogFragment fragment = LoyaltyCardPaymentErrorCardDialogFragment.getInstance(card,
								new PBActivityUtils(), new LoyaltyCardPaymentErrorObject(activity), true);
						fragment.show(activity.getSupportFragmentManager(), LoyaltyCardPaymentErrorCardDialogFragment.class.getSimpleName());
					} else {
						// When PaymentMethod.isLoyaltyCardFree() is true and the order already has
						// payments, card payment is refused with a toast.
						if (PaymentMethod.isLoyaltyCardFree() && !activity.getCurrentOrder().getPaymentsList().isEmpty()) {
							activity.showToast(R.string.payment_not_enought_money_loyalty_card, 2);
							return;
						}
						if (activity.getCurrentOrder().hasLoyaltyPointItem()) {
							activity.showToast(R.string.loyalty_card_pay_order_error, 2);
						} else if (PBLNetworkUtils.isCorrectWifi(activity.getApp())) {
							// An order with no items from getOrderItems(true) is refused with a
							// toast before any screen is opened.
							if (activity.getCurrentOrder() == null || activity.getCurrentOrder().getOrderItems(true).size() == 0) {
								activity.showToast(R.string.bistro_toast_order_empty, 2);
								return;
							}

							// The last entry of the app's activity pool is treated as the top
							// screen, so the pool must not be empty. When that screen is
							// PaymentActivity, its onBackPressed runs first to leave the payment
							// screen before the card screen opens.
							if (activity.getApp().getBistroActivityPool().get(activity.getApp().getBistroActivityPool().size() - 1)
									.getClass().getSimpleName().equals(PaymentActivity.class.getSimpleName())) {
								activity.getApp().getBistroActivityPool().get(activity.getApp().getBistroActivityPool().size() - 1)
										.onBackPressed();
							}
							// LoyaltyCardActivity opens to pay the whole amount still left to pay,
							// with the card passed by bean key. Its result arrives under 9456, the
							// same code payByLoyaltyCard uses.
							Intent intent = new Intent(activity, LoyaltyCardActivity.class);
							activity.prepareCurrentOrderToPass(intent);
							intent.setAction("action_activity_payment_loyalty_card");
							intent.putExtra("bundle_price_selected", activity.getCurrentOrder().getLeftToPayValue());
							intent.putExtra("bundle_full_paid", true);
							activity.prepareBeanToPass(
									intent,
									card,
									"selected_loyalty_card",
									PBLCommunicationUtils.getPassBetweenActivitiesKey(card.getId(),
											ComposeOrderActivity.class.getSimpleName()));
							activity.startActivityForResult(intent, 9456);
						} else {
							PBUtils.showWifiAlertOrderDialog(activity, PBLNetworkUtils.getWifiMessage(activity.getApp()));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only after showing the non-cancellable oversize dialog. That needs a fiscal
	 * printer, an order, and more than 100 items printed individually: 101 triggers it, 100 does
	 * not. An invoiced gastronomic-service order is exempt. With no qualifying printer the result
	 * is also false, so the caller goes on.
	 */
	public static boolean isOrderSizeExceeded(BaseOrderActivity activity) {
		if (activity == null) {
			return false;
		}

		Order currentOrder = activity.getCurrentOrder();
		if (PBLPrinterUtils.isFiscalPrinterPresent(activity.getApp()) && (currentOrder != null)
				&& (currentOrder.getOrderItemsPrintedIndividually().size() > 100)) {
			if (currentOrder.hasOrderInvoice() && currentOrder.isGastronomicService()) {
				return false;
			}
			List<String> printersForExceededOrder = getPrintersForExceededOrder(activity.getApp());
			if (!printersForExceededOrder.isEmpty()) {
				OrderSizeExceededFragment dialogFragment = OrderSizeExceededFragment.newInstance(printersForExceededOrder);
				dialogFragment.setCancelable(false);
				// The dialog is shown first and then registered as the activity's bistro dialog.
				dialogFragment.show(activity.getSupportFragmentManager(), OrderSizeExceededFragment.class.getSimpleName());
				activity.setBistroDialogFragment(dialogFragment);
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the names of printers that are selected, support FISCAL or INVOICE mode, and use
	 * one of the seven listed protocols, in the order of app.getPrinters(). An empty list makes
	 * isOrderSizeExceeded return false.
	 */
	public static List<String> getPrintersForExceededOrder(final GalmelorApplication app) {
		List<String> printerNames = new ArrayList<String>();

		for (Printer printer : app.getPrinters()) {
			if (printer.isSelected() && (printer.getSupportedModes().contains(Mode.FISCAL) || printer.getSupportedModes().contains(Mode.INVOICE))) {
				if (printer.getProtocol() == Printer.Protocol.POSNET ||
						printer.getProtocol() == Printer.Protocol.THERMAL ||
						printer.getProtocol() == Printer.Protocol.NOVITUS ||
						printer.getProtocol() == Printer.Protocol.NOVITUS_ONLINE ||
						printer.getProtocol() == Printer.Protocol.EXORIGO ||
						printer.getProtocol() == Printer.Protocol.PEGAS ||
						printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
					printerNames.add(printer.getPrinterName());
				}
			}
		}

		return printerNames;
	}

	public static void showBarcodeScannerDialog(final ItemWithSizeObject object, final BaseOrderActivity activity) {
		// While the scanner dialog is visible, the activity's bistro dialog is cast to
		// ScannedBarcodeDialogFragment, so that registration must still point at the scanner
		// dialog. A set that has a size closes the dialog without update and opens the set
		// creator. Anything else reloads the open dialog, so a new scan replaces the previous one.
		if (activity.isBarcodeScannerDialogVisible()) {
			if (object.getItem() instanceof ItemSet && object.getMealSize() != null) {
				((ScannedBarcodeDialogFragment) activity.getBistroDialogFragment()).dismissWithUpdate(false);
				openSetCreator(object.getMealSize(), activity);
			} else {
				((ScannedBarcodeDialogFragment) activity.getBistroDialogFragment()).reloadContent(object);
			}

		} else {

			// With no visible dialog, a set goes straight to the set creator and no dialog opens.
			// Other items get a new dialog whose quantity, serving order and guest number are read
			// from the activity now, with a starting weight of 0.
			if (object.getItem() instanceof ItemSet) {
				openSetCreator(object.getMealSize(), activity);
			} else {
				ScannedBarcodeDialogFragment scannedBarcodeDialogFragment = new ScannedBarcodeDialogFragment();
				activity.setBistroDialogFragment(scannedBarcodeDialogFragment);

				Bundle parms = new Bundle();
				parms.putSerializable("bundle_item", object);
				parms.putDouble("parameter_order_item_quantity", activity.getOrderItemQuantity());
				parms.putInt("parameter_order_item_served_order", activity.getOrderItemServedOrder());
				parms.putInt("parameter_order_item_guest_no", activity.getOrderItemGuestNo());
				parms.putDouble("bundle_weight", 0);
				scannedBarcodeDialogFragment.setArguments(parms);
				scannedBarcodeDialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), ScannedBarcodeDialogFragment.class.getSimpleName());
			}

		}
	}

	/**
	 * Opens the set creator with both the quantity from the activity and the recommendations
	 * enabled.
	 */
	public static boolean openSetCreator(MealSize size, BaseOrderActivity activity) {
		return openSetCreator(size, activity, true, true);
	}

	/**
	 * @return false when the set can't be composed (outdated menu), true when it was added or the
	 * set creator was opened
	 */
	public static boolean openSetCreator(MealSize size, BaseOrderActivity activity, boolean updateQuantity, boolean showRecommendation) {
		// The parent line is built before the groups are read. A serving order of 0 or less
		// becomes 1. Quantity is 1 when updateQuantity is false. Otherwise an activity quantity of
		// exactly 1.0 becomes the size's default, so 1.0 with a default of 2 gives 2, and 3 stays
		// 3. Any exception shows the menu-outdated toast and returns false.
		OrderItem orderItemParent;
		try {
			orderItemParent = OrderItem.newSetParentInstance(activity.getCurrentOrder(), size,
					activity.getOrderItemServedOrder() > 0 ? activity.getOrderItemServedOrder() : 1,
					updateQuantity ? (activity.getOrderItemQuantity() == 1.0 ? size.getDefaultQuantity() : activity.getOrderItemQuantity()) : 1,
					activity.getOrderItemGuestNo(), activity.getCurrentOrder().getStatus());
		} catch (Exception e) {
			activity.showToast(R.string.bistro_error_menu_outdated, 2);
			return false;
		}

		// A size whose item set has no groups gets the same toast and false. The parent has not
		// been added to the order yet, so nothing needs undoing.
		List<ItemSetGroup> itemSetGroups = PBLDbUtils.getItemSetGroups(size.getItemSet());
		List<List<ItemSetGroupItem>> listItems = new ArrayList<>();
		if (itemSetGroups.size() == 0) {
			activity.showToast(R.string.bistro_error_menu_outdated, 2);
			return false;
		}

		// listItems holds one list per group, in the same order as itemSetGroups, so index i of
		// one matches index i of the other. CreateSetActivity receives both.
		for (ItemSetGroup isg : itemSetGroups) {
			listItems.add(PBLDbUtils.getItemsInItemSetGroup(isg));
		}
		// A quick set is composed here with no screen. Other sets go to CreateSetActivity with
		// result code 9468. Both branches return true, even though composition may still be
		// pending.
		if (isQuickSet(listItems)) {
			createQuickSet(orderItemParent, listItems, activity, showRecommendation);
		} else {
			Intent intent = new Intent(activity, CreateSetActivity.class);
			activity.prepareCurrentOrderToPass(intent);

			activity.prepareBeanToPass(
					intent,
					orderItemParent,
					"bundle_itemset_order_item",
					PBLCommunicationUtils.getPassBetweenActivitiesKey(orderItemParent.getId(), activity.getClass().getSimpleName()));

			Bundle lists = new Bundle();
			// Both lists travel under keys made from fresh random UUIDs. bundle_is_edit_mode is
			// false because a new set is being composed.
			activity.prepareObjectToPass(
					lists,
					itemSetGroups,
					"bundle_itemset_order_item_group",
					PBLCommunicationUtils.getPassBetweenActivitiesKey(UUID.randomUUID(), activity.getClass().getSimpleName()));
			activity.prepareObjectToPass(
					lists,
					listItems,
					"bundle_itemset_order_item_list_items",
					PBLCommunicationUtils.getPassBetweenActivitiesKey(UUID.randomUUID(), activity.getClass().getSimpleName()));
			intent.putExtras(lists);
			intent.putExtra("bundle_is_edit_mode", false);
			activity.startActivityForResult(intent, 9468);
		}
		return true;
	}

	// a set is "quick" when every group offers exactly one item, so no choice is needed
	public static boolean isQuickSet(List<List<ItemSetGroupItem>> listItems) {
		// An empty outer list gives true because the loop never runs. openSetCreator never passes
		// one, since it returns earlier when there are no groups. Example: [[a],[b]] gives true,
		// while [[a],[b,c]] and [[]] give false.
		for (List<ItemSetGroupItem> itemsInGroup : listItems) {
			if (itemsInGroup.size() != 1)
				return false;
		}
		return true;
	}

	/**
	 * Builds one set member from the chosen group item and appends it to the parent. The member's
	 * meal size is refreshed first so its price is current. Serving order and guest number come
	 * from the activity, status from the current order, and place from the member's item.
	 */
	public static void onSetMemberSelected(OrderItem orderItemParent, ItemSetGroupItem itemSetGroupItem, BaseOrderActivity activity) {
		itemSetGroupItem.getMealSize().refresh();
		OrderItem orderItem = OrderItem.newSetMemberInstance(orderItemParent, itemSetGroupItem.getMealSize(), activity.getOrderItemServedOrder(),
				activity.getOrderItemGuestNo(), activity.getCurrentOrder().getStatus(), itemSetGroupItem.getItem().getPlace(), itemSetGroupItem.getItemSetGroup());
		orderItem.setPriceChange(itemSetGroupItem.getPriceChange());
		// In a value-by-item group the price is the size price plus the change, floored at 0:
		// 12.00 with -15.00 gives 0, and 12.00 with +2.00 gives 14.00. Otherwise it is the group's
		// price plus the change with no floor, so 10.00 with -3.00 gives 7.00.
		if (itemSetGroupItem.getItemSetGroup().isValueByItem()) {
			double orderItemSingleGross = itemSetGroupItem.getMealSize().getPrice() + itemSetGroupItem.getPriceChange();
			if (orderItemSingleGross > 0) {
				orderItem.setGrossPriceSingle(orderItemSingleGross);
			} else {
				orderItem.setGrossPriceSingle(0);
			}
		} else {
			orderItem.setGrossPriceSingle(itemSetGroupItem.getItemSetGroup().getPrice() + itemSetGroupItem.getPriceChange());
		}
		orderItem.setItemSetGroup(itemSetGroupItem.getItemSetGroup());
		// The member takes the parent's set type and the predefined ingredients of its own size
		// before joining the parent.
		orderItem.setItemSetType(orderItemParent.getItemSetType());
		orderItem.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(orderItem.getMealSize(), true, null, null));
		orderItemParent.addSetMember(orderItem);
	}

	/**
	 * Completes a set in which each group offers one item by choosing the first item of every
	 * non-empty group. When the activity holds cart-item ids, the parent goes to handleUpMenuItem
	 * instead and is never added to the current order. Otherwise it is added, priced, shown and
	 * followed by recommendation and ingredient steps.
	 */
	public static void createQuickSet(final OrderItem orderItemParent, List<List<ItemSetGroupItem>> listItems, final BaseOrderActivity activity,
			boolean showRecommendation) {
		for (List<ItemSetGroupItem> itemsForGroup : listItems) {
			if (itemsForGroup != null && itemsForGroup.size() > 0) {
				onSetMemberSelected(orderItemParent, itemsForGroup.get(0), activity);
			}
		}
		if (activity.getUpMenuIds() != null) {
			handleUpMenuItem(null, null, orderItemParent, activity);
		} else {
			activity.getCurrentOrder().addOrderItem(orderItemParent);
			// The automatic discount is checked only when the parent has none yet. The source is
			// normal when recommendations are to be shown and autoRecommendation otherwise.
			if (!orderItemParent.hasAutomaticDiscount()) {
				activity.checkAutomaticDiscount(orderItemParent, showRecommendation ? RecommendationSource.normal : RecommendationSource.autoRecommendation);
			}
			try {
				Calc.calculateOrder(activity.getCurrentOrder());
			} catch (NegativeOrderItemValueException e) {
				activity.getCurrentOrder().handleNegativeOrderItemValue(orderItemParent);
				activity.showToast(R.string.bistro_toast_all_items_closed_price, 2);
				Calc.calculateOrder(activity.getCurrentOrder());
				return;
			}
			// Past the order's maximum price, only a toast and a view refresh happen. The
			// activity's addItemToOrder and the recommendations are skipped, but the ingredient
			// tasks and the CFD event below still run. runOnUiThread runs at once on the UI thread
			// and posts otherwise.
			if (activity.getCurrentOrder().isOrderMaxPriceExceeded(orderItemParent)) {
				activity.showToast(R.string.max_price_exceeded, 2);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.updateOrder(false);
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.updateOrder(false);
						activity.addItemToOrder(orderItemParent);
					}
				});

				// TM screens also get a short toast naming the added set.
				if (activity.isTm()) {
					activity.showToast(activity.getString(R.string.tm_item_added, orderItemParent.getItemName()), 0);
				}
				// ItemRecommendationsActivity opens only when recommendations were requested and
				// the parent's size has promos or recommendations for the order's target. Its
				// result code is 9474.
				if (showRecommendation
						&& PBDbUtils.hasPromosOrRecommendations(orderItemParent, orderItemParent.getMealSize(), activity.getCurrentOrder().getTarget())) {
					Intent intent = new Intent(activity, ItemRecommendationsActivity.class);
					intent.putExtra("parameter_order_item_served_order", activity.getOrderItemServedOrder());
					intent.putExtra("parameter_order_item_guest_no", activity.getOrderItemGuestNo());

					activity.prepareCurrentOrderToPass(intent);

					activity.prepareBeanToPass(
							intent,
							orderItemParent.getMealSize(),
							"bundle_meal_size_id",
							PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItemParent.getMealSize().getId()));

					activity.prepareBeanToPass(intent, orderItemParent, "bundle_order_item_id",
							PBLCommunicationUtils.getPassOrderItemKey(orderItemParent.getId()));
					activity.startActivityForResult(intent, 9474);
				}
			}
			// While the ingredients module is enabled, each member that has a group with minimum
			// ingredients, or whose item asks about a side dish, gets a customisation task on the
			// thread pool. Members are submitted in reverse of getActiveSetMembers order. The cast
			// means the activity must implement OnGetOrderItemIngredientsTaskListener.
			for (OrderItem subItem : Lists.reverse(orderItemParent.getActiveSetMembers())) {
				if (subItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(subItem) || subItem.getItem().isAskAboutSideDish())
						&& PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, activity.getApp().getCurrentLocation())) {
					CustomizeOrderItemIngredientsTask customizeOrderItemIngredientsTask = new CustomizeOrderItemIngredientsTask(
							(CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener) activity, subItem,
							showRecommendation ? RecommendationSource.normal : RecommendationSource.autoRecommendation);
					activity.getThreadPoolExecutor().execute(customizeOrderItemIngredientsTask);
				}
			}
			// The CFD event fires after the tasks are submitted, not after they finish.
			CFDEvent.itemAdded(activity.getCurrentOrder(), activity.getApp());
		}
	}

	/**
	 * Applies a chosen item with its size, or a composed set given as orderItemParent, to the cart
	 * item whose id is first in the activity's cart-item ids, then advances the queue.
	 * createQuickSet passes a null item with a parent. A cart item that cannot be loaded changes
	 * nothing, but the queue still advances.
	 */
	public static void handleUpMenuItem(Item item, MealSize size, OrderItem orderItemParent, BaseOrderActivity activity) {
		CartItem cartItem = CartItemTableWelroRia.getCartItem(UUID.fromString(activity.getUpMenuIds().get(0)));
		if (cartItem != null) {
			// The cart item's active ingredients are reloaded from the database before they are
			// used.
			cartItem.setIngredients(CartItemIngredientTableWelroRia.get("active=1 AND cart_item_id='" + cartItem.getId()
					+ "'", null));
			if (item != null) {
				cartItem.setSize(size);
				cartItem.setSizeName(size.getSize());
				cartItem.setItem(item);
				cartItem.setItemName(item.getName());
				// When the item has a tax, the figures are recomputed from the gross total: tax =
				// percent × gross / 100, net = gross − tax, and net single = net / quantity. For
				// example, gross 20.00 at 25% gives tax 5.00, net 15.00 and, with quantity 3, 5.00
				// each. Without a tax the stored tax figures stay as they were.
				if (item.getTax() != null) {
					item.getTax().refresh();
					cartItem.setTaxPercent(item.getTax().getRate());
					cartItem.setTaxTotal(PBLUtils.round((cartItem.getTaxPercent() * cartItem.getGrossPriceTotal()) / 100));
					cartItem.setNetPriceTotal(PBLUtils.round(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal()));
					cartItem.setNetPriceSingle(PBLUtils.round(cartItem.getNetPriceTotal() / cartItem.getQuantity()));
				}
				cartItem.persist();
				// With ingredients present and an activity that implements the cart-item
				// ingredients listener, the overlay view is removed. Ready ingredients stay on the
				// cart item, the others are shown in the ingredients overlay, and a task runs. The
				// method returns here without calling handleNextUpMenuItem.
				if ((cartItem.getIngredients() != null && !cartItem.getIngredients().isEmpty())
						&& activity instanceof CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener) {
					if (activity.getUpMenuView() != null) {
						activity.getHandler().post(() -> {
							((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(activity.getUpMenuView());
							activity.setUpMenuView(null);
						});
					}
					final List<CartItemIngredient> ingredientsToGet = new ArrayList<>();
					final List<CartItemIngredient> ingredientsToAsk = new ArrayList<>();
					for (CartItemIngredient ingredient : cartItem.getIngredients()) {
						if (ingredient.isReady()) {
							ingredientsToGet.add(ingredient);
						} else {
							ingredientsToAsk.add(ingredient);
						}
					}
					cartItem.setIngredients(ingredientsToGet);

					// The overlay and the task are posted to the same handler after the view
					// removal posted above. Handler posts run in order, so the old view is gone
					// first.
					activity.getHandler().post(() -> {
						activity.showUpMenuIngredientsOverlay(ingredientsToAsk);
						CustomizeOrderItemIngredientsTask customizeOrderItemIngredientsTask = new CustomizeOrderItemIngredientsTask(
								(CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener) activity, cartItem, item,
								size);
						activity.getThreadPoolExecutor().execute(customizeOrderItemIngredientsTask);
					});
					return;
				}
			} else if (orderItemParent != null) {
				// For a set, the parent's size, set, item, quantity, name and tax rate are copied.
				// The cart item's own ingredient list is emptied, and its ingredient rows are
				// deleted further down before it is persisted.
				cartItem.setSize(orderItemParent.getMealSize());
				cartItem.setSizeName(orderItemParent.getMealSize().getSize());
				cartItem.setItemSet(orderItemParent.getItemSet());
				cartItem.setItem(orderItemParent.getItem());
				cartItem.setQuantity(orderItemParent.getQuantity());
				cartItem.setItemName(orderItemParent.getItemName());
				cartItem.setTaxPercent(orderItemParent.getTaxRate());
				cartItem.setIngredients(new ArrayList<>());

				double priceTotal = 0;
				// Each active member becomes a new cart item in the same cart, with a random id
				// and source upmenu. The unit price follows the same rules as onSetMemberSelected,
				// but the price change is looked up from the database and is 0 when no group item
				// matches the member's size.
				for (OrderItem member : orderItemParent.getActiveSetMembers()) {
					CartItem cartItemMember = new CartItem();
					cartItemMember.setId(UUID.randomUUID());
					cartItemMember.setSize(member.getMealSize());
					cartItemMember.setSizeName(member.getMealSize().getSize());
					cartItemMember.setItem(member.getItem());
					cartItemMember.setItemName(member.getItemName());
					cartItemMember.setSource(PushableAbstractBean.Source.upmenu);
					cartItemMember.setQuantity(member.getQuantity());
					cartItemMember.setItemSetGroup(member.getItemSetGroup());

					ItemSetGroupItem itemSetGroupItem = PBLDbUtils.getItemSetGroupByMealSize(member.getItemSetGroup(), member.getMealSize());

					double priceChange = itemSetGroupItem != null ? itemSetGroupItem.getPriceChange() : 0;
					if (member.getItemSetGroup().isValueByItem()) {
						double orderItemSingleGross = member.getMealSize().getPrice() + priceChange;
						if (orderItemSingleGross > 0) {
							cartItemMember.setGrossPriceSingle(orderItemSingleGross);
						} else {
							cartItemMember.setGrossPriceSingle(0);
						}
					} else {
						cartItemMember.setGrossPriceSingle(member.getItemSetGroup().getPrice() + priceChange);
					}

					// Gross total and gross are quantity × unit price, rounded, and the tax uses
					// the parent's rate rather than the member's own. Example: 2 × 5.00 at 8%
					// gives gross 10.00, tax 0.80, net 9.20 and net single 4.60.
					cartItemMember.setGrossPriceTotal(PBLUtils.round(cartItemMember.getQuantity() * cartItemMember.getGrossPriceSingle()));
					cartItemMember.setGrossPrice(PBLUtils.round(cartItemMember.getQuantity() * cartItemMember.getGrossPriceSingle()));
					cartItemMember.setTaxPercent(orderItemParent.getTaxRate());
					cartItemMember.setTaxTotal(PBLUtils.round((cartItemMember.getTaxPercent() * cartItemMember.getGrossPriceTotal()) / 100));
					cartItemMember.setNetPriceTotal(PBLUtils.round(cartItemMember.getGrossPriceTotal() - cartItemMember.getTaxTotal()));
					cartItemMember.setNetPriceSingle(PBLUtils.round(cartItemMember.getNetPriceTotal() / cartItemMember.getQuantity()));
					cartItemMember.setCart(cartItem.getCart());
					// Members of a mixed pizza get no parent link; all other members point at the
					// parent cart item.
					if (!orderItemParent.isMixedPizza()) {
						cartItemMember.setParent(cartItem);
					}
					priceTotal += cartItemMember.getGrossPriceTotal();
					cartItemMember.persist();
				}

				// For a mixed pizza or a set, the parent's gross total becomes the sum of the
				// member totals. Otherwise the unit price is set to the size price. The step below
				// then derives the unit price from total / quantity in every case: members of
				// 10.00 and 3.00 with quantity 1 give a total of 13.00 and a unit price of 13.00.
				if (orderItemParent.isMixedPizza() || orderItemParent.isSet()) {
					cartItem.setGrossPriceTotal(priceTotal);
					cartItem.setGrossPrice(priceTotal);
				} else {
					cartItem.setGrossPriceSingle(orderItemParent.getMealSize().getPrice());
				}

				cartItem.setGrossPriceSingle(PBLUtils.round(cartItem.getGrossPriceTotal() / cartItem.getQuantity()));
				cartItem.setTaxTotal(PBLUtils.round((cartItem.getTaxPercent() * cartItem.getGrossPriceTotal()) / 100));
				cartItem.setNetPriceTotal(PBLUtils.round(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal()));
				cartItem.setNetPriceSingle(PBLUtils.round(cartItem.getNetPriceTotal() / cartItem.getQuantity()));

				// A mixed-pizza parent is stored inactive, while its members, which have no parent
				// link, keep the prices.
				if (orderItemParent.isMixedPizza()) {
					cartItem.setActive(false);
				}

				// Every ingredient row of the parent is deleted, active or not, so persisting it
				// with an empty list leaves none in the table.
				WelroRiaDatabaseHelper.getDB().delete("cart_items_ingredients", "cart_item_id='" + cartItem.getId().toString() + "'", null);

				cartItem.persist();
			}
		}
		handleNextUpMenuItem(activity);
	}

	/**
	 * Advances the cart-item queue by one. The overlay view is removed on the handler. With null
	 * ids nothing more happens. With more than one id the finished head is dropped and the next
	 * one is handled. With exactly one id that was the last, and its cart is finalised. An empty
	 * list is left as it is.
	 */
	public static void handleNextUpMenuItem(BaseOrderActivity activity) {
		if (activity.getUpMenuView() != null) {
			activity.getHandler().post(() -> {
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(activity.getUpMenuView());
				activity.setUpMenuView(null);
			});
		}

		if (activity.getUpMenuIds() == null) {
			return;
		}

		if (activity.getUpMenuIds().size() > 1) {

			// remove(0) runs inside the posted runnable, so until the handler runs it the list
			// head is still the finished item. A new head that is not ready goes back to the
			// cart-item overlay with the remaining ids. A ready one is split into ready and to-ask
			// ingredients, as in handleUpMenuItem.
			activity.getHandler().post(() -> {
				activity.getUpMenuIds().remove(0);
				CartItem cartItem = CartItemTableWelroRia.getCartItem(UUID.fromString(activity.getUpMenuIds().get(0)));
				if (cartItem != null) {
					cartItem.setIngredients(CartItemIngredientTableWelroRia.get("active=1 AND cart_item_id='"
							+ cartItem.getId() + "'", null));

					if (!cartItem.isItemReady()) {
						activity.showUpmenuOverlay(activity.getUpMenuIds());
					} else {
						final List<CartItemIngredient> ingredientsToGet = new ArrayList<>();
						final List<CartItemIngredient> ingredientsToAsk = new ArrayList<>();
						for (CartItemIngredient ingredient : cartItem.getIngredients()) {
							if (ingredient.isReady()) {
								ingredientsToGet.add(ingredient);
							} else {
								ingredientsToAsk.add(ingredient);
							}
						}
						cartItem.setIngredients(ingredientsToGet);

						activity.showUpMenuIngredientsOverlay(ingredientsToAsk);
						CustomizeOrderItemIngredientsTask customizeOrderItemIngredientsTask = new CustomizeOrderItemIngredientsTask(
								(CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener) activity, cartItem,
								cartItem.getItem(), cartItem.getSize());
						activity.getThreadPoolExecutor().execute(customizeOrderItemIngredientsTask);
					}

				}
			});

		} else {

			if (!activity.getUpMenuIds().isEmpty()) {
				// On the thread pool, the last cart item's cart is refreshed, set to pending,
				// marked unsynced, persisted and pushed with SyncCartThread.pushCarts. The
				// open-orders screen, TM or terminal, opens on the handler with result 9465 only
				// when the push returns true.
				activity.getThreadPoolExecutor().execute(() -> {
					final CartItem cartItem = CartItemTableWelroRia.getCartItem(UUID.fromString(activity.getUpMenuIds().get(0)));
					if (cartItem != null && cartItem.getCart() != null) {
						Cart cart = cartItem.getCart();
						cart.refresh();
						cart.setStatus(CartStatus.pending);
						cart.setSynced(false);
						cart.persist();

						if (SyncCartThread.pushCarts(activity.getApp())) {
							activity.getHandler().post(() -> {
								Intent intent = new Intent(activity, activity.isTm() ? TMOpenOrdersActivity.class : OpenOrdersActivity.class);
								intent.setAction("action_activity_previous_orders");
								activity.prepareCurrentOrderToPass(intent);
								intent.putExtras(activity.packDataToReturn());
								activity.startActivityForResult(intent, 9465);
							});

						}
					}
					// Ids and view are cleared at the end of the background task whether or not
					// the cart was found or pushed, which ends the queue. This happens on the pool
					// thread, after the push.
					activity.setUpMenuIds(null);
					activity.setUpMenuView(null);
				});
			}

		}
	}

	/**
	 * Dispatches a scanned barcode's resolved object by its type. Each case casts object to the
	 * class that case expects: ItemWithSizeObject, LoyaltyCard, Order or Table. A mismatched
	 * object throws ClassCastException.
	 */
	public static void retrievedObject(ScannedBarcodeType scannedBarcodeType, Object object, String property, BaseOrderActivity activity) {
		switch (scannedBarcodeType) {
		case item:
			// The first three branches drop an item scan: when the top screen is
			// LoyaltyCardActivity with a button type other than loyalty_card, when a
			// PaymentActivity is anywhere in the pool, or when nothing was resolved.
			if (activity.getApp().getBistroActivityPool().get(activity.getApp().getBistroActivityPool().size() - 1).getClass().getSimpleName()
					.equals(LoyaltyCardActivity.class.getSimpleName())
					&& activity.getApp().getBistroActivity(LoyaltyCardActivity.class).getButtonType() != ButtonType.loyalty_card) {

			} else if (activity.getApp().isContainsActivity(PaymentActivity.class.getSimpleName())) {

			} else if (object == null) {

			} else {
				Log.i(PBActivityUtils.class.getName(), "retrieved");
				ItemWithSizeObject itemSizeObject = (ItemWithSizeObject) object;
				// An Item with a size starts a device thread for each scale selected for this
				// terminal when it is weighable, before the dialog opens. An item without a size
				// is selected as a menu item. With no item, the scanned property becomes the
				// filter text.
				if (itemSizeObject.getMealSize() != null && itemSizeObject.getItem() instanceof Item) {
					if (((Item) itemSizeObject.getItem()).isWeighable()) {
						List<Device> scales = PBLDeviceUtils.getSelectedScale(activity.getApp().getTerminalShortId());
						for (Device scale : scales) {
							PBLDeviceUtils.startDeviceThread(activity.getApp(), scale);
						}
					}
					PBActivityUtils.showBarcodeScannerDialog(itemSizeObject, activity);
				} else if (itemSizeObject.getItem() != null) {
					activity.onMenuItemSelected(itemSizeObject.getItem());
				} else {
					activity.updateFilterText(property);
				}
			}
			break;
		case loyaltyCard:
			// Cards are handled only while the loyalty-cards module is enabled and the top screen
			// is compose-order, payment or TM main. Elsewhere the scan is ignored.
			if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, activity.getApp().getCurrentLocation())) {
				if (activity.getApp().getBistroActivityPool().get(activity.getApp().getBistroActivityPool().size() - 1).getClass()
						.getSimpleName().equals(ComposeOrderActivity.class.getSimpleName())
						|| activity.getApp().getBistroActivityPool().get(activity.getApp().getBistroActivityPool().size() - 1).getClass()
								.getSimpleName().equals(PaymentActivity.class.getSimpleName())
						|| activity.getApp().getBistroActivityPool().get(activity.getApp().getBistroActivityPool().size() - 1).getClass()
								.getSimpleName().equals(TMMainActivity.class.getSimpleName())) {

					// An open scanner dialog is closed without update before the card is examined.
					if (activity.isBarcodeScannerDialogVisible()) {
						((ScannedBarcodeDialogFragment) activity.getBistroDialogFragment()).dismissWithUpdate(false);
					}
					final LoyaltyCard card = (LoyaltyCard) object;
					// An inactive card gets a toast with its number, and an expired card gets its
					// own toast. Neither is assigned.
					if (!card.isActive()) {
						activity.showToast(R.string.loyalty_card_disabled, 2, card.getNumber());
					} else if (card.isExpired()) {
						activity.showToast(R.string.client_card_expired, 2);
					} else {
						final User cashier = activity.getCurrentCashier();
						// With a cashier and a current order, the cashier is recorded as both
						// cashier and user of the order before the permission check. When
						// permission must be asked, the lock pattern screen returns the card under
						// result 19492. When no cashier or no order is present, the cashier login
						// pattern carries the card under action_add_card, result 19476.
						if (cashier != null && activity.getCurrentOrder() != null) {
							activity.getCurrentOrder().setCashier(cashier);
							activity.getCurrentOrder().setUser(cashier);
							if (activity.shouldAskForPermission("add_loyalty_card_to_order", "Order", card.getNumberTrimmedToDisplay())) {
								Intent intent = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_assign_loyalty_card_to_order),
										null, "add_loyalty_card_to_order", "Order", card.getNumberTrimmedToDisplay());
								intent.putExtra("bundle_object_to_return", card);
								activity.startActivityForResult(intent, 19492);
							} else {
								PBActivityUtils.handleLoyaltyCard(card, cashier, activity);
							}
						} else {
							Intent intent = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
							intent.putExtra("action_add_card", card);
							activity.startActivityForResult(intent, 19476);
						}
					}
				}
			}
			break;
		case order:
			Order order = (Order) object;
			// A paid order opens its history details in SettingsActivity without animation. An
			// open order is loaded onto the screen subject to the ownership checks below. Orders
			// with any other status are ignored.
			if (order.getStatus() == Status.paid) {
				Intent intent = new Intent(activity, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				activity.prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details",
						PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
				activity.startActivity(intent);
			} else if (order.getStatus() == Status.open) {
				// Without a cashier, only a login reminder is shown. An order with no user adopts
				// the current cashier. An order with payments may be taken only by its own user.
				// Without payments, another user's non-collective order goes to the takeover
				// dialog, while a collective one opens for any cashier.
				User currentCashier = activity.getCurrentCashier();
				if (currentCashier != null) {
					if (order.getUser() == null) {
						order.setUser(currentCashier);
					}
					if (order.consistPayments()) {
						if (!(currentCashier.equals(order.getUser()))) {
							activity.showToast(R.string.bistro_error_order_takeover_payment, 2);
							return;
						}
					} else if (!(currentCashier.equals(order.getUser())) && !order.isCollective()) {
						openTakeoverOrderDialogFragment(order, activity);
						return;
					}

					if (order.equals(activity.getCurrentOrder()))
						return;

					// A new fetch starts only when no task exists or the last one has finished;
					// otherwise the scan is ignored. The activity is subscribed through a cast, so
					// it must implement OnGetSafeFullOrderListener.
					if (activity.getGetSafeFullOrderTask() == null
							|| ((activity.getGetSafeFullOrderTask() != null) && activity.getGetSafeFullOrderTask().isFinished())) {
						GetSafeFullOrderTask getOrderTask;
						getOrderTask = new GetSafeFullOrderTask(order, activity.getApp(), null);
						activity.setGetSafeFullOrderTask(getOrderTask);
						activity.showLoadingDialog(null);
						getOrderTask.subscribe((OnGetSafeFullOrderListener) activity);
					}
				} else {
					activity.showToast(R.string.bistro_toast_cashier_login_reminder, 0);
				}

			}
			break;
		case table:
			Table table = (Table) object;
			Order currentOrder = activity.getCurrentOrder();
			// The table is applied only when both it and a current order exist. The table's room
			// is assigned as well when it has one.
			if (table != null && (currentOrder != null)) {
				currentOrder.assignTable(table);
				if (table.getRoom() != null) {
					currentOrder.assignRoom(table.getRoom());
				}

				// Reservations for the room and table at the current time are counted, and their
				// people counts are summed, skipping null ones. The toast appears only when both
				// totals are above 0. Reservations of 4 and null give 2 and 4 and show it; a
				// single reservation with a null count does not.
				List<Reservation> reservations = PBDbUtils.getReservationsForTime(activity.getApp(), currentOrder.getRoom(), currentOrder.getTable(),
						PBLDateUtils.getDate());

				int reservationsCount = 0;
				int peopleCount = 0;

				if (reservations != null && !reservations.isEmpty()) {

					reservationsCount = reservations.size();
					for (Reservation reservation : reservations) {

						if (reservation.getPeopleCount() != null)
							peopleCount += reservation.getPeopleCount();

					}

				}

				if (reservationsCount > 0 && peopleCount > 0)
					activity.showToast(activity.getString(R.string.reservation_information_avaliable, reservationsCount, peopleCount), 2);

				currentOrder.setUpdatedAt(PBLDateUtils.getDate());
				// Table number 0 sets the without_table target and any other number sets table.
				// Recipient, catering, preorder and takeout data are cleared, so none of them
				// stays on a table order.
				currentOrder.setTarget(table.getNumber() == 0 ? Target.without_table : Target.table);
				if (currentOrder.getOrderRecipient() != null) {
					currentOrder.setOrderRecipient(null);
				}
				if (currentOrder.getOrderCatering() != null) {
					currentOrder.setOrderCatering(null);
				}
				if (currentOrder.getOrderPreorder() != null) {
					currentOrder.setOrderPreorder(null);
				}
				if (currentOrder.getOrderTakeout() != null) {
					currentOrder.setOrderTakeout(null);
				}
				activity.updateOrder(false);
			}
			break;

		}
	}

	/**
	 * Runs on the handler: it ends the progress display, shows success, clears the number and
	 * removes the info view only while it is still attached (non-null window token), then drops
	 * the reference.
	 */
	public static void onCodeSuccess(BaseOrderActivity activity) {

		activity.getHandler().post(() -> {
			activity.hideProgressLayout();
			activity.showToast(R.string.code_assign_success, 0);
			activity.setNumber(null);
			if (activity.getInfoView() != null && activity.getInfoView().getWindowToken() != null) {
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(activity.getInfoView());
			}
			activity.setInfoView(null);
		});

	}

	public static void onCodeConflict(BaseOrderActivity activity) {

		// The code is already assigned elsewhere: like a success, the request ends and the
		// number and info view are cleared, with the conflict message. The info view is removed
		// only while still attached: the screen may have removed it already (setInfoView posts the null).
		activity.getHandler().post(() -> {
			activity.hideProgressLayout();
			activity.showToast(R.string.code_assign_conflict, 2);
			activity.setNumber(null);
			if (activity.getInfoView() != null && activity.getInfoView().getWindowToken() != null) {
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(activity.getInfoView());
			}
			activity.setInfoView(null);
		});

	}

	/**
	 * Opens the scanned-item dialog on an order item that is sold by weight, so that the scale's
	 * (or a typed) weight becomes its quantity; the dialog hands the item back through
	 * OnMemberWeightAssigned with the recommendation source.
	 */
	public static void showWeightDialog(OrderItem orderItem, BaseOrderActivity activity, RecommendationSource recommendationSource) {
		ScannedBarcodeDialogFragment weightDialogFragment = new ScannedBarcodeDialogFragment();
		// The dialog is registered as the activity's bistro dialog before it is shown. It receives
		// the order item by bean key, its current quantity, and a starting weight of 0.
		activity.setBistroDialogFragment(weightDialogFragment);
		Bundle parms = new Bundle();
		activity.prepareBeanToPass(parms, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
		parms.putDouble("parameter_order_item_quantity", orderItem.getQuantity());
		parms.putDouble("bundle_weight", 0);
		parms.putSerializable("bundle_recommendation", recommendationSource);
		weightDialogFragment.setArguments(parms);
		weightDialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), ScannedBarcodeDialogFragment.class.getSimpleName());
	}

	/**
	 * Ends the progress display and shows a network error. Unlike success and conflict, it leaves
	 * the number and the info view in place.
	 */
	public static void onCodeFailed(BaseOrderActivity activity) {

		activity.getHandler().post(() -> {
			activity.hideProgressLayout();
			activity.showToast(R.string.setting_info_network_error, 2);

		});

	}

	/**
	 * Passing no item raises the alert for the whole order.
	 */
	public static void generateFoodAlert(BistroActivity activityParameter, User user, Order order) {
		generateFoodAlert(activityParameter, user, order, null);
	}

	/**
	 * Does nothing when user or order is null. The order must be stored and enqueued or in
	 * progress; otherwise a not-notified toast appears. A line qualifies when it is stored in
	 * "order_items", has a place type other than none, and is enqueued or in progress.
	 */
	public static void generateFoodAlert(BistroActivity activityParameter, User user, Order order, OrderItem item) {
		if (user != null && order != null) {
			if (PBLDbUtils.isBeanPersisted("orders", order)
					&& (order.getProgressStatus() == ProgressStatus.enqueued || order.getProgressStatus() == ProgressStatus.in_progress)) {
				if (item != null) {
					// For a set, each qualifying member gets its own stored alert. Alerts go
					// straight to other devices only when the pusher is disconnected and a device
					// list exists. After the loop, a sync_on_demand broadcast, the kitchen notify
					// runnable and one toast follow when any member qualified; otherwise an error
					// toast appears.
					if (item.isSet()) {
						boolean allowedSave = false;
						for (OrderItem orderItem : item.getActiveSetMembers()) {
							if (PBLDbUtils.isBeanPersisted("order_items", orderItem) && orderItem.getPlaceType() != PlaceType.none
									&& (orderItem.getProgressStatus() == ProgressStatus.enqueued || orderItem.getProgressStatus() == ProgressStatus.in_progress)) {
								KitchenAlert kitchenAlert = KitchenAlert
										.newFoodAlertInstance(user, order, orderItem, activityParameter.getApp().getTerminalShortId());
								kitchenAlert.persistWithTime(PBLDateUtils.getDate());
								if (!activityParameter.getApp().isPusherConnected() && activityParameter.getApp().getConnectedToNetworkDevices() != null) {
									PBLAppConnectionUtils.sendKitchenAlertToOtherDevices(activityParameter.getApp(), kitchenAlert);
								}
								orderItem.setKitchenStatus(KitchenStatus.food_alert, activityParameter.getApp(), PBLDateUtils.getDate());
								allowedSave = true;
							}
						}
						if (allowedSave) {
							activityParameter.sendBroadcast(new Intent("sync_on_demand"));
							new RunnableHolder().addPreRunnables(activityParameter.getNotifyKitchenRunnable(order)).executePreRunnables();
							activityParameter.showToast(R.string.settings_item_called, 0);
						} else {
							activityParameter.showToast(R.string.food_alert_error_item, 2);
						}
					} else if (PBLDbUtils.isBeanPersisted("order_items", item) && item.getPlaceType() != PlaceType.none
							&& (item.getProgressStatus() == ProgressStatus.enqueued || item.getProgressStatus() == ProgressStatus.in_progress)) {
						// For a single line, the alert goes either straight to the devices (pusher
						// off) or through a sync_on_demand broadcast (pusher on), never both. The
						// set path broadcasts whatever the pusher state.
						KitchenAlert kitchenAlert = KitchenAlert.newFoodAlertInstance(user, order, item, activityParameter.getApp().getTerminalShortId());
						kitchenAlert.persistWithTime(PBLDateUtils.getDate());
						if (!activityParameter.getApp().isPusherConnected()) {
							if (activityParameter.getApp().getConnectedToNetworkDevices() != null) {
								PBLAppConnectionUtils.sendKitchenAlertToOtherDevices(activityParameter.getApp(), kitchenAlert);
							}
						} else {
							activityParameter.sendBroadcast(new Intent("sync_on_demand"));
						}

						item.setKitchenStatus(KitchenStatus.food_alert, activityParameter.getApp(), PBLDateUtils.getDate());
						new RunnableHolder().addPreRunnables(activityParameter.getNotifyKitchenRunnable(order)).executePreRunnables();
						activityParameter.showToast(R.string.settings_item_called, 0);
					} else {
						activityParameter.showToast(R.string.food_alert_error_item, 2);
					}

				} else {

					// For the whole order, one order-level alert is stored and delivered by the
					// same pusher rule. Lines are marked only when the order needs the kitchen,
					// and then every qualifying line or set member gets food_alert with one shared
					// timestamp, followed by the kitchen notification and a toast. Otherwise the
					// alert is sent with no line changes and no toast.
					KitchenAlert kitchenAlert = KitchenAlert.newFoodAlertInstance(user, order, activityParameter.getApp().getTerminalShortId());
					kitchenAlert.persistWithTime(PBLDateUtils.getDate());
					if (!activityParameter.getApp().isPusherConnected()) {
						if (activityParameter.getApp().getConnectedToNetworkDevices() != null) {
							PBLAppConnectionUtils.sendKitchenAlertToOtherDevices(activityParameter.getApp(), kitchenAlert);
						}
					} else {
						activityParameter.sendBroadcast(new Intent("sync_on_demand"));
					}
					if (order.isKitchenNeeded()) {
						Date now = PBLDateUtils.getDate();
						for (OrderItem orderItem : order.getOrderItems(true)) {
							// A top-level line must be stored to take part. Set members are then
							// checked one by one, without testing the parent's own place or
							// progress.
							if (PBLDbUtils.isBeanPersisted("order_items", orderItem)) {

								if (orderItem.isSet()) {
									for (OrderItem subItem : orderItem.getActiveSetMembers()) {
										if (PBLDbUtils.isBeanPersisted("order_items", subItem)
												&& subItem.getPlaceType() != PlaceType.none
												&& (subItem.getProgressStatus() == ProgressStatus.enqueued || subItem.getProgressStatus() == ProgressStatus.in_progress)) {
											subItem.setKitchenStatus(KitchenStatus.food_alert, activityParameter.getApp(), now);
										}
									}
								} else {
									if (orderItem.getPlaceType() != PlaceType.none
											&& (orderItem.getProgressStatus() == ProgressStatus.enqueued || orderItem.getProgressStatus() == ProgressStatus.in_progress)) {
										orderItem.setKitchenStatus(KitchenStatus.food_alert, activityParameter.getApp(), now);
									}
								}

							}
						}
						new RunnableHolder().addPreRunnables(activityParameter.getNotifyKitchenRunnable(order)).executePreRunnables();
						activityParameter.showToast(R.string.settings_item_called, 0);
					}
				}
			} else {
				activityParameter.showToast(R.string.kitchen_unnotified_alert, 2);
			}
		}
	}

	/**
	 * Uses the activity's quantity or 1, the normal source and the current order's target.
	 */
	public static boolean addRecommendation(final MealSize size, BaseOrderActivity activity, boolean useActivityQuantity) {
		return addRecommendation(size, activity, useActivityQuantity ? activity.getOrderItemQuantity() : 1, RecommendationSource.normal, activity.getCurrentOrder().getTarget());
	}

	/**
	 * How many of a recommended size go with the order item: as many as the item's quantity, or
	 * one when the quantity is a weight or the activity's quantity is not to be used.
	 */
	public static double getRecommendationQuantity(BaseOrderActivity activity, MealSize mealSize, OrderItem orderItem, boolean useActivityQuantity) {
		// Example: a quantity-3 line gives 3, while a weighable line of 0.75 gives 1.
		if (!useActivityQuantity || orderItem == null || orderItem.isWeighable()) {
			return 1;
		}
		return orderItem.getQuantity();
	}

	/**
	 * Adds a recommended size according to its kind: a pizza item goes to PizzaActivity, a
	 * prompt-price item to the price dialog, any other item straight into the order, and an item
	 * set to the set creator. It returns true in every case, including when nothing opened because
	 * the app holds neither a compose-order nor a TM main activity.
	 */
	public static boolean addRecommendation(final MealSize size, BaseOrderActivity activity, double quantity, RecommendationSource source, Target target) {
		if (size.getItem() != null) {
			if (size.getItem().isPizza()) {
				// The pizza's sizes are reloaded from the database before the size mapping is
				// checked.
				size.getItem().setSizes(PBLDbGetOrder.getMealSizes("item_id = '" + size.getItem().getId() + "'"));
				if (size.getItem().hasMealSizesMapped()) {
					// PizzaActivity is launched from the app's ComposeOrderActivity when one
					// exists, otherwise from TMMainActivity. Result 9466 goes to that activity,
					// which need not be the one passed in.
					ComposeOrderActivity composeOrderActivity = activity.getApp().getBistroActivity(ComposeOrderActivity.class);
					if (composeOrderActivity != null) {
						Intent intent = new Intent(composeOrderActivity, PizzaActivity.class);
						intent.putExtra("pizza_item", size.getItem());
						intent.putExtra("pizza_size", size);
						intent.putExtra("pizza_serving_order", activity.getOrderItemServedOrder());
						intent.putExtra("bundle_quantity_order_item", quantity);
						intent.putExtra("bundle_guest_no_order_item", activity.getOrderItemGuestNo());
						intent.putExtra("bundle_recommendation", source);
						composeOrderActivity.prepareCurrentOrderToPass(intent);
						composeOrderActivity.startActivityForResult(intent, 9466);
					} else {
						TMMainActivity tmMainActivity = activity.getApp().getBistroActivity(TMMainActivity.class);
						if (tmMainActivity != null) {
							Intent intent = new Intent(tmMainActivity, PizzaActivity.class);
							intent.putExtra("pizza_item", size.getItem());
							intent.putExtra("pizza_size", size);
							intent.putExtra("pizza_serving_order", activity.getOrderItemServedOrder());
							intent.putExtra("bundle_quantity_order_item", quantity);
							intent.putExtra("bundle_guest_no_order_item", activity.getOrderItemGuestNo());
							intent.putExtra("bundle_recommendation", source);
							tmMainActivity.prepareCurrentOrderToPass(intent);
							tmMainActivity.startActivityForResult(intent, 9466);
						}
					}

				} else {
					activity.showToast(R.string.meal_sizes_not_mapped, 2);
				}
			} else {
				if (size.getItem().isPromptPrice()) { // cena zmienna
					ComposeOrderActivity composeOrderActivity = activity.getApp().getBistroActivity(ComposeOrderActivity.class);
					// The price dialog's listener is the compose-order or TM main activity, but it
					// is shown on the passed activity's fragment manager. With neither listener
					// available it is not shown.
					SetItemPriceDialogFragment setItemPriceDialogFragment = new SetItemPriceDialogFragment();
					Bundle arguments = new Bundle();
					arguments.putSerializable("bundle_item", size.getItem());
					arguments.putSerializable("bundle_meal_size", size);
					setItemPriceDialogFragment.setArguments(arguments);
					if (composeOrderActivity != null) {
						setItemPriceDialogFragment.setListener(composeOrderActivity);
						setItemPriceDialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), SetItemPriceDialogFragment.class.getSimpleName());
					} else {
						TMMainActivity tmMainActivity = activity.getApp().getBistroActivity(TMMainActivity.class);
						if (tmMainActivity != null) {
							setItemPriceDialogFragment.setListener(tmMainActivity);
							setItemPriceDialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), SetItemPriceDialogFragment.class.getSimpleName());
						}
					}
				} else {
					// The given quantity replaces the line's own, with one pizza slice. The line
					// is added and the order calculated before the automatic discount is checked.
					final OrderItem orderItem = OrderItem.newInstance(activity.getCurrentOrder(), size.getItem(), size, activity.getOrderItemServedOrder(),
							activity.getOrderItemGuestNo());
					orderItem.setPizzaSlices(1);
					orderItem.setQuantity(quantity);
					activity.getCurrentOrder().addOrderItem(orderItem);
					Calc.calculateOrder(activity.getCurrentOrder());
					activity.checkAutomaticDiscount(orderItem, source);

					// Past the maximum price, a toast appears and the method returns. The line
					// stays in the order without the ingredient task, the update broadcast or
					// automatic recommendations.
					if (activity.getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
						activity.showToast(R.string.max_price_exceeded, 2);
						return true;
					} else {
						if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish())
								&& PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, activity.getApp().getCurrentLocation())) {
							ComposeOrderActivity composeOrderActivity = activity.getApp().getBistroActivity(ComposeOrderActivity.class);
							if (composeOrderActivity != null) {
								CustomizeOrderItemIngredientsTask customizeOrderItemIngredientsTask = new CustomizeOrderItemIngredientsTask(composeOrderActivity,
										orderItem, source);
								activity.getThreadPoolExecutor().execute(customizeOrderItemIngredientsTask);
							} else {
								TMMainActivity tmMainActivity = activity.getApp().getBistroActivity(TMMainActivity.class);
								if (tmMainActivity != null) {
									CustomizeOrderItemIngredientsTask customizeOrderItemIngredientsTask = new CustomizeOrderItemIngredientsTask(tmMainActivity,
											orderItem, source);
									activity.getThreadPoolExecutor().execute(customizeOrderItemIngredientsTask);
								}
							}
						}

						// Instead of calling updateOrder, the order update is requested with an
						// "action_update_order" broadcast.
						Intent intent = new Intent();
						intent.setAction("action_update_order");
						activity.sendBroadcast(intent);

						activity.showToast(activity.getString(R.string.recommendations_item_added), 0);

						CFDEvent.showOrder(activity.getCurrentOrder(), activity.getApp());

						// as for an item picked from the menu, an added item brings its automatic
						// recommendations, except one that is itself an automatic recommendation
						if (source == RecommendationSource.normal || source == RecommendationSource.fromRecommendation) {
							PBDbUtils.addAutomaticRecommendations(orderItem, size, activity, target);
						}
					}
				}
			}

		} else if (size.getItemSet() != null) {
			// A set opens the set creator on the compose-order or TM main activity with
			// updateQuantity false, so the set quantity is 1 whatever quantity was passed.
			// Recommendations follow only for the normal source.
			ComposeOrderActivity composeOrderActivity = activity.getApp().getBistroActivity(ComposeOrderActivity.class);
			if (composeOrderActivity != null) {
				openSetCreator(size, composeOrderActivity, false, source == RecommendationSource.normal);
			} else {
				TMMainActivity tmMainActivity = activity.getApp().getBistroActivity(TMMainActivity.class);
				if (tmMainActivity != null) {
					openSetCreator(size, tmMainActivity, false, source == RecommendationSource.normal);
				}
			}
		}
		return true;
	}

	/**
	 * Carries the activity through the error dialog's Object parameter to payByLoyaltyCard and
	 * showLoyaltyCard. The field is final and set once.
	 */
	public static class LoyaltyCardPaymentErrorObject {
		public final BaseOrderActivity activity;

		public LoyaltyCardPaymentErrorObject(BaseOrderActivity activity) {
			this.activity = activity;
		}

	}

	/**
	 * Error-dialog callback that opens the same full-amount payment screen as handleLoyaltyCard's
	 * pay path, under 9456. It does not close a PaymentActivity first or repeat the wifi and
	 * empty-order checks. object must be a LoyaltyCardPaymentErrorObject.
	 */
	@Override
	public void payByLoyaltyCard(LoyaltyCard card, Object object) {

		LoyaltyCardPaymentErrorObject errorObject = (LoyaltyCardPaymentErrorObject) object;
		BaseOrderActivity activity = errorObject.activity;

		Intent intent = new Intent(activity, LoyaltyCardActivity.class);
		activity.prepareCurrentOrderToPass(intent);
		intent.setAction("action_activity_payment_loyalty_card");
		intent.putExtra("bundle_price_selected", activity.getCurrentOrder().getLeftToPayValue());
		intent.putExtra("bundle_full_paid", true);
		activity.prepareBeanToPass(
				intent,
				card,
				"selected_loyalty_card",
				PBLCommunicationUtils.getPassBetweenActivitiesKey(card.getId(),
						ComposeOrderActivity.class.getSimpleName()));
		activity.startActivityForResult(intent, 9456);
	}

	/**
	 * Opens LoyaltyCardActivity with just the current order, no action and no card, under result
	 * code 9455.
	 */
	@Override
	public void showLoyaltyCard(Object object) {
		LoyaltyCardPaymentErrorObject errorObject = (LoyaltyCardPaymentErrorObject) object;
		BaseOrderActivity activity = errorObject.activity;
		Intent intent = new Intent(activity, LoyaltyCardActivity.class);
		activity.prepareCurrentOrderToPass(intent);
		activity.startActivityForResult(intent, 9455);
	}

}
