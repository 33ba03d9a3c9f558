/*
 * Builds the JSON body for a non-fiscal deposit confirmation and sends it to the /printNonFiscal
 * endpoint. The constructor stores the order, invoice settings, app and copy flag before calling
 * initMessage, because every section of the printout reads those fields. The helper methods each
 * append to one shared ObdeRaNonFiscalPrintout in a fixed order: title, dates, seller, buyer,
 * payments, tax totals and left-to-pay, then two signature blocks. When the printer response
 * cannot be read, a non-fiscalization alert is raised for the order.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.escpos.EPosAbstractCommand;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;
import java.util.UUID;

public class ObdeRaDepositConfirmationCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {
	
	public InvoiceSettings invoiceSettings;
	public POSlibApp app;
	public boolean copy = false;
	
	/**
	 * Fields are assigned before initMessage runs. If the message line ran first, the printout
	 * would be built from null fields and the catch would leave an empty message.
	 */
	public ObdeRaDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean copy) {
		super(printer, OrderPrintType.deposit_confirmation);
		this.order = order;
		this.app = app;
		this.copy = copy;
		this.invoiceSettings = invoiceSettings;
		this.message = initMessage();
	}

	public ObdeRaDepositConfirmationCommand() {
	}

	/**
	 * The invoice recipient takes priority over the plain order client. When both are null, the
	 * whole buyer block is skipped, including its trailing blank line. Post code and city share a
	 * line only when both are present; otherwise whichever one exists is printed.
	 */
	public final void printBuyer(ObdeRaNonFiscalPrintout printout) {
		OrderClient buyer = order.getOrderInvoice();
		if (buyer == null) buyer = order.getOrderClient();
		if (buyer != null) {
			printout.addLine(app.getString(R.string.printing_print_epos_buyer));
			printout.addLine(buyer.getSanitizedName() == null ? "" : buyer.getSanitizedName());
			if (buyer.hasSanitizedFullStreet()) printout.addLine(buyer.getSanitizedFullStreet());
			if (!TextUtils.isEmpty(buyer.getSanitizedPostCode()) && !TextUtils.isEmpty(buyer.getSanitizedCity())) {
				printout.addLine(buyer.getSanitizedPostCode() + " " + buyer.getSanitizedCity());
			} else if (!TextUtils.isEmpty(buyer.getSanitizedCity())) {
				printout.addLine(buyer.getSanitizedCity());
			} else if (!TextUtils.isEmpty(buyer.getSanitizedPostCode())) {
				printout.addLine(buyer.getSanitizedPostCode());
			}
			// The buyer NIP line appears only when the value is non-empty.
			if (!TextUtils.isEmpty(buyer.getSanitizedNip())) printout.addLine(app.getString(R.string.printing_print_epos_nip) + ": " + buyer.getSanitizedNip());
			printout.addLine("");
		}
	}

	/**
	 * Unlike the buyer block, the seller name and NIP lines are printed even when their values are
	 * empty. The seller section therefore has at least a header, name, NIP and blank line.
	 */
	public final void printSeller(ObdeRaNonFiscalPrintout printout) {
		printout.addLine(app.getString(R.string.printing_print_epos_seller) + ":");
		printout.addLine(invoiceSettings.getName());
		if (!TextUtils.isEmpty(invoiceSettings.getStreet())) printout.addLine(invoiceSettings.getStreet());
		if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) && !TextUtils.isEmpty(invoiceSettings.getCity())) printout.addLine(invoiceSettings.getPostCode() + " " + invoiceSettings.getCity());
		else if (!TextUtils.isEmpty(invoiceSettings.getCity())) printout.addLine(invoiceSettings.getCity());
		else if (!TextUtils.isEmpty(invoiceSettings.getPostCode())) printout.addLine(invoiceSettings.getPostCode());
		printout.addLine(app.getString(R.string.printing_print_epos_nip) + ": " + invoiceSettings.getNip());
		printout.addLine("");
	}

	public final void printTaxTotals(ObdeRaNonFiscalPrintout printout) {
		printout.addLine("");
		printout.addLine(app.getString(R.string.printing_print_epos_total));
		// The header widths 10, 11, 10, 10 line up with the rows below, where the rate column is
		// ten characters plus a percent sign.
		printout.addLine(String.format("%10s%11s%10s%10s", app.getString(R.string.printing_print_epos_gross), app.getString(R.string.printing_print_epos_rate), app.getString(R.string.printing_print_epos_vat), app.getString(R.string.printing_print_epos_net)));
		printout.addStyledLine("------------------------------", ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
		// Only active totalizers are printed. Net is gross minus tax, rounded: gross 12.30 and tax
		// 2.30 give 10.00. Rows use the default locale, so the decimal separator follows the
		// device setting.
		for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
			if (taxTotalizer.isActive()) {
				printout.addLine(String.format(Locale.getDefault(), "%10.2f%10.2f%%%10.2f%10.2f", taxTotalizer.getTotalPrice(), taxTotalizer.getTaxRate(), taxTotalizer.getTotalTax(), PBLUtils.round(taxTotalizer.getTotalPrice() - taxTotalizer.getTotalTax())));
			}
		}
		printout.addLine("");
	}

	@Override
	public String getURL() {
		return "/printNonFiscal";
	}

	@Override
	public String initMessage() {
		try {
			// Each build gives the printout a fresh random UUID.
			ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());
			printout.addStyledLine(app.getString(R.string.printing_print_epos_deposit_confirmation), ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
			printout.addLine("");
			// The copy flag chooses between the copy and original labels under the title.
			if (copy) {
				printout.addStyledLine(app.getString(R.string.printing_copy), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
			} else {
				printout.addStyledLine(app.getString(R.string.printing_original), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
			}
			printout.addLine("");
			// Both the sale date and the issue date come from the order's paid-at time.
			printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_sell_date) + ":", PBLUtils.formatDate(order.getPaidAt())));
			printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_issue_date) + ":", PBLUtils.formatDate(order.getPaidAt())));
			printout.addLine("");

			printSeller(printout);
			printBuyer(printout);

			printout.addLine(app.getString(R.string.printing_print_epos_payment_form) + ":");
			for (Payment payment : order.getActivePayments()) {
				// The receipt type's enum name must match a PaymentType constant. Otherwise
				// valueOf throws, the catch logs it and the whole message becomes empty.
				printout.addLine(PaymentType.valueOf(payment.getReceiptType().name()).getLocalizedString(app) + " " + PBLStringUtils.getMoneyString(payment.getAmount()));
			}

			printTaxTotals(printout);
			
			printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_deposit_taked) + ":", order.getTransactionId()));

			// The active payments listed above are subtracted from the order total.
			double leftToPay = order.getGrossPriceTotal();
			for (Payment p : order.getActivePayments()) {
				leftToPay -= p.getAmount();
			}

			// leftToPay is not clamped. A total of 500.00 with active payments of 200.00 and
			// 100.00 gives 200.00, and payments above the total print a negative amount.
			printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_left_to_pay), PBLStringUtils.getMoneyString(leftToPay, app), ObdeRaNonFiscalLine.Typeface.BOLD));

			// Four blank lines leave room for a handwritten signature above each separator; the
			// separator width comes from the printer.
			printout.addLine("");
			printout.addLine("");
			printout.addLine("");
			printout.addLine("");

			printout.addStyledLine(EPosAbstractCommand.getSeparator(printer.translateWidth()), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
			printout.addStyledLine(app.getString(R.string.printing_print_epos_deposit_take_sign), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);

			printout.addLine("");
			printout.addLine("");
			printout.addLine("");
			printout.addLine("");

			printout.addStyledLine(EPosAbstractCommand.getSeparator(printer.translateWidth()), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
			printout.addStyledLine(app.getString(R.string.printing_print_epos_deposit_give_sign), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);

			return printout.toJson().toString();
		} catch (Exception e) {
			Log.e("ObdeRaDeposit", e.toString(), e);
		}
		return "";
	}
	
	@Override
	public Order getOrder() {
		return order;
	}
	
	public POSlibApp getApp() {
		return app;
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction t, Printer printer) {
		super.onUnableToReadResponse(app, t, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, t, printer, app, AlertType.nonFiscalizationAlert);
	}
	
}
