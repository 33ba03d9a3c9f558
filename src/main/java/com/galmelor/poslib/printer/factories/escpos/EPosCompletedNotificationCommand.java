package com.galmelor.poslib.printer.factories.escpos;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "order completed" (takeout) slip: title, date, transaction number, short number, target
 * and the order's active items, as NovitusCompletedNotificationCommand prints it.
 */
public class EPosCompletedNotificationCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

	public POSlibApp app;

	public EPosCompletedNotificationCommand(Printer printer, Order order, POSlibApp app) {
		super(printer, OrderPrintType.completed);
		this.order = order;
		this.app = app;
		this.message = initMessage();
	}

	public EPosCompletedNotificationCommand() {
	}

	/** The slip's lines, shared with StarRasterCompletedNotificationCommand. */
	public List<String> getLines() {
		List<String> lines = new ArrayList<>();
		lines.add("- " + app.getString(R.string.printing_print_epos_takeout) + " -");
		lines.add(app.getString(R.string.printing_print_epos_date) + " " + PBLUtils.formatDateTime(order.getUpdatedAt()));
		lines.add(app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer));
		if (order.getSecondaryOrderNo() > -1) {
			lines.add(app.getString(R.string.printing_print_short_order_no) + " " + order.getSecondaryOrderNo());
		}
		if (order.getPagerNo() != null) {
			lines.add(app.getString(R.string.printing_print_short_pager_no) + " " + order.getPagerNo());
		}
		lines.add(app.getString(R.string.printing_print_epos_type) + ": " + order.getTarget().getPrintingTargetString(app));
		lines.add(getSeparator(printer.translateWidth()));
		for (OrderItem item : order.getOrderItems(true)) {
			if (item.isActive()) {
				lines.add(PBLPrinterUtils.getOrderItemString(item, false, app, type, QuantityType.always));
				String description = PBLPrinterUtils.getItemDescription(app, item, printer);
				if (!TextUtils.isEmpty(description)) {
					lines.add(description);
				}
			}
		}
		lines.add(getSeparator(printer.translateWidth()));
		return lines;
	}

	@Override
	public String initMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(ALIGN_LEFT);
		for (String line : getLines()) {
			sb.append(line).append(NEW_LINE);
		}
		return PBLStringUtils.sanitize(sb.toString());
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
	}
}
