package com.galmelor.poslib.printer.factories.escpos;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Confirmation of a deposit (advance payment): title, original or copy, the seller from the
 * invoice settings, the totals per tax rate and the total, as NovitusDepositConfirmationCommand
 * prints it.
 */
public class EPosDepositConfirmationCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

	public InvoiceSettings invoiceSettings;
	public POSlibApp app;
	public boolean isCopy;

	public EPosDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean isCopy) {
		super(printer, OrderPrintType.deposit_confirmation);
		this.order = order;
		this.invoiceSettings = invoiceSettings;
		this.app = app;
		this.isCopy = isCopy;
		this.message = initMessage();
	}

	public EPosDepositConfirmationCommand() {
	}

	/** The slip's lines, shared with StarRasterDepositConfirmationCommand. */
	public List<String> getLines() {
		List<String> lines = new ArrayList<>();
		lines.add(app.getString(R.string.printing_print_epos_deposit_confirmation));
		lines.add(app.getString(isCopy ? R.string.printing_copy : R.string.printing_original));
		lines.add("");
		lines.add(app.getString(R.string.printing_print_epos_seller));
		lines.add(invoiceSettings.getName());
		if (!TextUtils.isEmpty(invoiceSettings.getFullStreet())) {
			lines.add(invoiceSettings.getFullStreet());
		}
		lines.add(PBLStringUtils.joinPostCodeAndCity(invoiceSettings.getPostCode(), invoiceSettings.getCity()));
		lines.add(app.getString(R.string.printing_print_epos_nip) + ": " + invoiceSettings.getNip());
		lines.add("");
		lines.add(app.getString(R.string.printing_print_epos_total) + ":");
		lines.add(String.format(Locale.getDefault(), "%10s%11s%10s", app.getString(R.string.printing_print_epos_gross),
				app.getString(R.string.printing_print_epos_rate), app.getString(R.string.printing_print_epos_vat)));
		for (OrderTaxTotalizer totalizer : order.getTaxTotalizers()) {
			if (totalizer.isActive()) {
				lines.add(String.format(Locale.getDefault(), "%10.2f%10.2f%%%10.2f", totalizer.getTotalPrice(), totalizer.getTaxRate(), totalizer.getTotalTax()));
			}
		}
		lines.add(getSeparator(printer.translateWidth()));
		lines.add(app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(order.getGrossPriceTotal()));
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
