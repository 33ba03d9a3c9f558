/*
 * Links loyalty cards to orders in a point-of-sale app and maps settings and targets to app
 * resources. Adding a card attaches or updates the order's client, rebuilds card-based discounts
 * when the client source allows it, and then tries to start an automatic invoice. The other
 * helpers are stateless lookups: printer-mode checkboxes to Mode values, a cart's requested time
 * to display text, and order targets to icon drawables.
 */
package org.velterix.galmelor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.LoyaltyCardCalc;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Calendar;
import java.util.Date;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.AutomaticInvoiceDialogFragment;

public class PBExtensionsUtils {

	// Returns true when the automatic invoice is valid and its dialog is requested.
	public static boolean applyAutomaticInvoice(Order order, GalmelorApplication application, LoyaltyCard card, User cashier, OnAddInvoiceLoyaltyCard onAddInvoiceLoyaltyCard, boolean printInvoice, BaseLibActivity activity) {
		// Bails out before any refresh when the card has no type or the invoices module is
		// disabled for the current location.
		if (card.getCardType() == null || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, application.getCurrentLocation())) {
			return false;
		}

		// Refreshes the card type before reading its automatic-invoice flag, so the flag checked
		// next is the refreshed value.
		card.getCardType().refresh();

		if (card.getCardType().isAutomaticInvoice() && card.getClient() != null) {
			card.getClient().refresh();
			// The client is validated first, then the location's invoice settings; each failure
			// shows its own toast and falls through to return false.
			if (PBLUtils.validateInvoiceClient(card.getClient())) {
				if (PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(application.getCurrentLocation()))) {
					// Returns true here even when the activity is not a BistroActivity, in which
					// case no dialog is shown.
					if (activity instanceof BistroActivity) {
						((BistroActivity) activity).showDialogFragment(AutomaticInvoiceDialogFragment.newInstance(onAddInvoiceLoyaltyCard, card, cashier, order, printInvoice), null);
					}
					return true;
				} else {
					application.showToast(R.string.client_location_data_incomplete, 2);
				}
			} else {
				application.showToast(R.string.client_invoice_data_incomplete, 2);
			}
		}
		return false;
	}

	/**
	 * Throws if the card or its client is null; otherwise returns the result of
	 * applyAutomaticInvoice, so true means the invoice checks passed.
	 */
	public static boolean addLoyaltyCard(Order order, GalmelorApplication application, LoyaltyCard card, User cashier, OnAddInvoiceLoyaltyCard onAddInvoiceLoyaltyCard, boolean printInvoice, BaseLibActivity activity) {
		boolean invoiceDialogDisplayed;

		if (card == null || card.getClient() == null) {
			throw new IllegalStateException("Client or client can not be null");
		}

		final OrderClient orderClient = order.getOrderClient();
		// A new order client is added when the order has none, its client is null, or its client
		// differs from the card's client; if the same client is already set, only the card is
		// attached.
		if (orderClient == null || orderClient.getClient() == null || !orderClient.getClient().equals(card.getClient())) {
			PBLDbUtils.addOrderClient(order, card.getClient(), OrderClient.OrderClientType.client, card, application);
		} else {
			// An expired card is not attached to an existing matching order client, but the
			// discount and invoice steps below still run with it.
			if (!card.isExpired()) {
				orderClient.setCard(card);
			}
		}

		// Reads the order client again instead of reusing orderClient, which may have been null
		// before the first branch ran. Orders whose client source is direct or direct_web keep
		// their existing discounts, and no card discount is added.
		if (order.getOrderClient().getSource() != PushableAbstractBean.Source.direct && order.getOrderClient().getSource() != PushableAbstractBean.Source.direct_web) {
			// Custom and global discounts are removed before the loyalty-card discount is added,
			// and item discounts are rebuilt after it.
			order.removeCustomDiscountIfPossible();
			order.removeGlobalDiscountIfPossible();

			LoyaltyCardCalc.addLoyaltyCardDiscount(order, card, application, cashier);

			reapplyLoyaltyCardDiscounts(order, application);
		}
		invoiceDialogDisplayed = applyAutomaticInvoice(order, application, card, cashier, onAddInvoiceLoyaltyCard, printInvoice, activity);
		return invoiceDialogDisplayed;
	}

	/**
	 * Finds every item that has a loyalty-card discount, clears all of that item's discounts and
	 * reapplies that discount through PBOrderUtils.onItemSelected, with the order's cashier passed
	 * as the acting user. Items without such a discount are left unchanged.
	 */
	public static void reapplyLoyaltyCardDiscounts(Order order, POSlibApp application) {
		for (OrderItem item : order.getOrderItems(true)) {
			Discount itemDiscount = PBLDbUtils.getDiscountWithLoyaltyCard(item, true);
			if (itemDiscount != null) {
				item.unapplyDiscounts();
				User orderReservedBy = order.getCashier();
				PBOrderUtils.onItemSelected(application, null, order, item, itemDiscount, null, true, orderReservedBy);
			}
		}
	}


    /**
     * The NonConstantResourceId lint check warns that R.id values may not be final constants for
     * switch cases; it is suppressed here.
     */
    @SuppressLint("NonConstantResourceId")
	public static Mode fromCheckboxId (int id){
        switch (id){
            case R.id.checkbox_print_logo: return Mode.PRINT_LOGO;
            case R.id.checkbox_print_completed: return Mode.COMPLETED;
            case R.id.checkbox_printer_name: return Mode.NAME;
            case R.id.checkbox_line_between: return Mode.LINES;
            case R.id.checkbox_disable_tax_id: return Mode.DISABLE_TAX_ID;
            case R.id.checkbox_kitchen_group_item: return Mode.KITCHEN_GROUP_PRINT;
            case R.id.checkbox_print_cash_report_entry: return Mode.PRINT_CASH_REPORT_ENTRY;
            case R.id.checkbox_ingredient_new_line: return Mode.INGREDIENTS_NEW_LINE;
            case R.id.checkbox_note_on_receipt: return Mode.NOTE_ON_RECEIPT;
            case R.id.checkbox_auto_delivery: return Mode.AUTO_DELIVERY;
            case R.id.checkbox_barcode: return Mode.BARCODE;
            case R.id.checkbox_food_alert: return Mode.CALL_ORDER;
            case R.id.checkbox_mode_delivery: return Mode.DELIVERY;
            case R.id.checkbox_mode_receipt: return Mode.RECEIPT;
            case R.id.checkbox_mode_invoice: return Mode.INVOICE;
            case R.id.checkbox_mode_drawer: return Mode.DRAWER;
            case R.id.checkbox_mode_trial: return Mode.TRIAL;
            case R.id.checkbox_mode_stock: return Mode.STOCK;
            case R.id.checkbox_mode_ice_cream_stand: return Mode.ICE_CREAM_STAND;
            case R.id.checkbox_mode_sound: return Mode.SOUND;
            case R.id.checkbox_mode_large_font: return Mode.LARGE_FONT;
            case R.id.checkbox_mode_pizza: return Mode.PIZZA;
            case R.id.checkbox_mode_hot_kitchen: return Mode.HOT_KITCHEN;
            case R.id.checkbox_mode_cold_kitchen: return Mode.COLD_KITCHEN;
            case R.id.checkbox_mode_bar: return Mode.BAR;
            case R.id.checkbox_mode_confectionery: return Mode.CONFECTIONERY;
            case R.id.checkbox_mode_kitchen2: return Mode.KITCHEN2;
            case R.id.checkbox_mode_bar2: return Mode.BAR2;
            case R.id.checkbox_mode_paymax: return Mode.PAYMAX;
            case R.id.checkbox_mode_fiscal: return Mode.FISCAL;
            case R.id.checkbox_mode_refund: return Mode.REFUND;
            case R.id.checkbox_mode_short_receipt_no: return Mode.SHORT_RECEIPT_NO;
            case R.id.checkbox_discount_line: return Mode.DISCOUNT_LINE;
            case R.id.checkbox_cashier_name: return Mode.CASHIER_NAME;
            case R.id.checkbox_print_non_fiscal_old_format: return Mode.PRINT_NON_FISCAL_OLD_FORMAT;
            case R.id.checkbox_get_printer_info: return Mode.GET_PRINTER_DATA;
            case R.id.checkbox_get_printer_response: return Mode.PRINTER_RESPONSE;
            case R.id.checkbox_print_deposit_confirmation: return Mode.DEPOSIT_CONFIRMATION;
            case R.id.checkbox_print_points: return Mode.PRINT_POINTS;
            case R.id.checkbox_print_tax: return Mode.PRINT_TAX;
            case R.id.checkbox_print_tip: return Mode.PRINT_TIP;
            case R.id.checkbox_print_qr_promo: return Mode.QR_PROMO;
            case R.id.checkbox_hotel_receipt: return Mode.HOTEL_RECEIPT;
            case R.id.checkbox_print_reports: return Mode.PRINT_REPORTS;
            case R.id.checkbox_print_modify_statuses: return Mode.PRINT_MODIFY_STATUSES;
            case R.id.checkbox_print_directbistro: return Mode.DIRECTBISTRO;
            case R.id.checkbox_print_kekemeke: return Mode.KEKEMEKE;
            case R.id.checkbox_unavailable_for_notifications: return Mode.UNAVAILABLE_FOR_NOTIFICATIONS;
        }
        return null;
    }

	/**
	 * Chooses the display text for when a cart is wanted. Example with now at 12:00: predicted
	 * 12:10 and checked out at 11:50 gives the fast text. Predicted 14:00 the same day gives only
	 * the time. Predicted tomorrow gives date and time.
	 */
	public static String getCartRequestedAtText(Cart cart, Context context) {
		Date predictedDate = cart.getSafePredictedDate();
		Calendar minus15min = Calendar.getInstance();
		minus15min.setTime(PBLDateUtils.getDate());
		// Despite its name, this is the upper bound, 20 minutes after now.
		minus15min.add(Calendar.MINUTE, 20);
		Calendar minus60min = Calendar.getInstance();
		minus60min.setTime(PBLDateUtils.getDate());
		// Despite its name, this is the lower bound, 15 minutes before now.
		minus60min.add(Calendar.MINUTE, -15);

		// The fast text needs a predicted date strictly between now minus 15 and now plus 20
		// minutes, and a checkout that exists and falls after now minus 15 minutes. A cart never
		// checked out falls through to the time or date text.
		if (predictedDate.before(minus15min.getTime()) && predictedDate.after(minus60min.getTime()) && cart.getCheckoutedAt() != null && cart.getCheckoutedAt().after(minus60min.getTime())) {
			return context.getString(R.string.printing_print_predicted_fast);
		} else if (DateUtils.isToday(predictedDate.getTime())) {
			return PBLStringUtils.getSimpleTimeString(predictedDate);
		} else {
			return PBLStringUtils.getSimpleDateTimeString(predictedDate);
		}
	}

	/**
	 * Any target not listed, for example one without a table, gets the generic without-table
	 * disabled icon.
	 */
	public static int getTargetIconDisabled(Target target){
		switch (target){
			case delivery :
				return R.drawable.target_delivery_disabled;
			case table :
				return R.drawable.target_table_disabled;
			case takeout :
				return R.drawable.target_takeout_disabled;
			case reservation :
				return R.drawable.target_reservation_disabled;
			case long_term :
				return R.drawable.target_long_term_disabled;
			case catering :
				return R.drawable.target_catering_disabled;
			case preorder :
				return R.drawable.target_preorder_disabled;
			default:
				return R.drawable.target_without_table_disabled;
		}
	}

	/**
	 * Unlike the disabled variant, any target not listed returns 0, which Android treats as no
	 * resource, so callers must check it before using it as a drawable.
	 */
	public static int getTargetIconEnabledSmall(Target target){
		switch (target){
			case delivery :
				return R.drawable.target_delivery_enabled;
			case table :
				return R.drawable.target_table_enabled_small;
			case takeout :
				return R.drawable.target_takeout_enabled;
			case reservation :
				return R.drawable.target_reservation_enabled;
			case long_term :
				return R.drawable.target_long_term_enabled;
			case catering :
				return R.drawable.target_catering_enabled_small;
			case preorder :
				return R.drawable.target_preorder_enabled_small;
			default:
				return 0;
		}
	}
}
