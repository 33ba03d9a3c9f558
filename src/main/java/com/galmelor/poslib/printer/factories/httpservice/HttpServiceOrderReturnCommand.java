/*
 * Builds the text of a refund receipt for an order in the constructor, and when the printer
 * response cannot be read it shows a non-fiscalization alert. initMessage writes a header with the
 * order number, the issue and refund dates and the users involved. It then walks the order items
 * and passes each active one to appendRefundedItem, which prints the item and adds its net, gross
 * and tax amounts to the fields netTotal, grossTotal and taxTotals. Those shared totals feed the
 * summary lines after the loop, so they are reset before the item loop and read only after it.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Prints the refund (item return) receipt for an order
 *
 */
public class HttpServiceOrderReturnCommand extends HttpServiceAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

	public User refundUser;
	/**
	 * Items in this set are left off the receipt even when they are active and refunded; the check
	 * uses contains, so item equality decides a match.
	 */
	public Set excludedItems;
	public Context context;
	/**
	 * Tax sum for each tax key from item.getTax(); it is recreated empty at the start of each
	 * initMessage and filled by appendRefundedItem.
	 */
	public Map taxTotals;
	/**
	 * Running net sum of printed items; reset to 0 in initMessage, so after construction it holds
	 * the sum from the last build.
	 */
	public double netTotal = 0;
	public double grossTotal = 0;

	public HttpServiceOrderReturnCommand(Printer printer, Order order, User refundUser, Set<OrderItem> excludedItems, Context context) {
		super(printer, OrderPrintType.item_return);

		// Every field is assigned before initMessage runs, because it reads order, refundUser,
		// excludedItems and context.
		this.order = order;
		this.refundUser = refundUser;
		this.excludedItems = excludedItems;
		this.context = context;

		message = initMessage();
	}

	/**
	 * Leaves every field null and does not build message.
	 */
	public HttpServiceOrderReturnCommand() {}

	/**
	 * Prints one refunded item and adds its amounts to the running totals. It is skipped unless it
	 * is active, has a refund target and is not excluded.
	 */
	private void appendRefundedItem(StringBuilder sb, OrderItem item) {
		// An item counts as refunded when getRefundedToOrderItem is non-null; excludedItems must
		// be non-null here, or contains throws.
		if (item.isActive() && (item.getRefundedToOrderItem() != null) && ! excludedItems.contains(item)) {
			// Reloads the meal size, when there is one, before the item line is formatted.
			if (item.getMealSize() != null)
				item.getMealSize().refresh();

			append(sb, "  %s\n", PBLPrinterUtils.getOrderItemString(item, false, context, type, QuantityType.normal));
			append(sb, "           %s: %.2f %s\n", context.getString(R.string.net_price), item.getNetPriceTotalWithGlobalDiscount(), getApp().getLocationCurrency());
			append(sb, "           %s %.0f%%: %.2f %s\n", item.getTaxName(), item.getTaxRate(), item.getTaxTotalWithGlobalDiscount(), getApp().getLocationCurrency());
			append(sb, "           %s: %.2f %s\n", context.getString(R.string.gross_price), item.getGrossPriceTotalWithGlobalDiscount(), getApp().getLocationCurrency());

			// The per-item reason is printed only while the order status is not refunded and the
			// note text is non-empty.
			if ((order.getStatus() != Status.refunded) && (item.getRefundNote() != null) && (item.getRefundNote().getText() != null) && !item.getRefundNote().getText().isEmpty()) {
				append(sb, "  %s: %s\n", context.getString(R.string.printing_print_epos_refund_reason), item.getRefundNote().getText());
			}

			append(sb, "\n");

			// Each addition is rounded at once, so the sum is rounded step by step rather than
			// once at the end.
			netTotal = PBLUtils.round(netTotal + item.getNetPriceTotalWithGlobalDiscount());
			grossTotal = PBLUtils.round(grossTotal + item.getGrossPriceTotalWithGlobalDiscount());

			// Items with the same tax share one entry: a tax of 1.90 followed by 0.95 under the
			// same key leaves 2.85 in taxTotals.
			double taxTotal = item.getTaxTotalWithGlobalDiscount();
			if (taxTotals.containsKey(item.getTax())) {
				taxTotal = PBLUtils.round(taxTotal + (Double) taxTotals.get(item.getTax()));
			}
			taxTotals.put(item.getTax(), taxTotal);

		}
	}

	/**
	 * Casts the application context, so the application must be a POSlibApp or this throws
	 * ClassCastException.
	 */
	public POSlibApp getApp() {
		return (POSlibApp) context.getApplicationContext();
	}

	@Override
	public com.galmelor.poslib.db.beans.Order getOrder() {
		return order;
	}

	@Override
	public String initMessage() {
		final StringBuilder sb = new StringBuilder();

		append(sb, "- %s -\n", context.getString(R.string.printing_print_epos_refund_header));

		sb.append(generateTextLine(" "));

		sb.append(generateTextLine(String.format(LOCALE, "%s: %s\n",
			context.getString(R.string.printing_print_epos_refund_order_no),
			PBLPrinterUtils.getResetTransactionId(order, getPrinter()))));
		sb.append(generateTextLine(String.format(LOCALE, "%s: %s\n",
			context.getString(R.string.printing_print_epos_refund_issue_date),
			PBLUtils.formatDate(order.getCreatedAt()))));
		sb.append(generateTextLine(String.format(LOCALE, "%s: %s\n",
			context.getString(R.string.printing_print_epos_refund_issue_user),
			PBLUtils.getUserFullName(order.getCashier()))));

		sb.append(generateTextLine(String.format(LOCALE, "%s: %s\n",
			context.getString(R.string.printing_print_epos_refund_date),
			PBLUtils.formatDate(new Date()))));
		sb.append(generateTextLine(String.format(LOCALE, "%s: %s\n",
			context.getString(R.string.printing_print_epos_refund_by),
			PBLUtils.getUserFullName(refundUser))));

		if (order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty()) {
			sb.append(generateTextLine(String.format(LOCALE, "%s: %s\n",
				context.getString(R.string.printing_print_epos_refund_reason),
				order.getRefundNote().getText())));
		}

		sb.append(generateTextLine(" "));

		sb.append(generateTextLine("******************************"));

		sb.append(generateTextLine(" "));

		// The totals are cleared here because appendRefundedItem only adds to them; without this,
		// a second build would count the items twice.
		netTotal = 0;
		grossTotal = 0;
		taxTotals = new HashMap<Double, Double>();

		// appendRefundedItem checks isActive again, together with the refund and exclusion tests.
		for (OrderItem item : order.getOrderItems()) {
			if (item.isActive()){
				appendRefundedItem(sb, item);
			}

		}

		sb.append(generateTextLine(" "));

		sb.append(generateTextLine("******************************"));

		sb.append(generateTextLine(" "));

		sb.append(generateTextLine(String.format(LOCALE, "%s: %.2f %s\n",
			context.getString(R.string.net_sum),
			netTotal,
			getApp().getLocationCurrency())));

		double vatSum = 0;
		// Tax lines follow the order's totalizers; a tax in taxTotals with no matching totalizer
		// is neither printed nor added to vatSum.
		for (OrderTaxTotalizer totalizer : order.getTaxTotalizers()){
			if (taxTotals.containsKey(totalizer.getTax())) {
				double vatTotal = (Double) taxTotals.get(totalizer.getTax());
				sb.append(generateTextLine(String.format(LOCALE, "%s %s %.0f%%: %.2f %s\n",
					context.getString(R.string.order_history_item_sum),
					totalizer.getTaxName(), totalizer.getTaxRate(),
					vatTotal,
					getApp().getLocationCurrency())));
				vatSum = PBLUtils.round(vatSum + vatTotal);
			}
		}

		sb.append(generateTextLine(String.format(LOCALE, "%s: %.2f %s\n",
			context.getString(R.string.vat_sum),
			vatSum,
			getApp().getLocationCurrency())));

		sb.append(generateTextLine(String.format(LOCALE, "%s: %.2f %s\n",
			context.getString(R.string.gross_sum),
			grossTotal,
			getApp().getLocationCurrency())));

		// The closing record is appended directly, outside generateTextLine, and then the whole
		// text goes through sanitize.
		sb.append("T,1,______,_,__;;;;;;");

		return sanitize(sb.toString());
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		// Base handling runs first, then a non-fiscalization alert is shown for this order.
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
	}

}
