/*
 * Builds the text body sent to an HTTP-service fiscal printer to print an invoice for an order,
 * and handles the printer's reply. The full constructor stores the order, invoice and context,
 * then calls initMessage. initMessage writes the header, receiver block and totals through
 * generateTextLine, the item lines through formatOrderItems and formatOrderItem, and closing T
 * lines that carry a payment code. Each line starts with a record letter, the section number and a
 * fixed placeholder group, and its fields are split by semicolons. After the send, a failed reply
 * is passed on to update the order's fiscal info.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HttpServiceInvoiceCommand extends HttpServiceAbstractCommand implements OnUnableToReadResponse {

	public Invoice invoice;

	/**
	 * Written into the prefix of every P, S and first T line this command builds.
	 */
	public int sectionNumber;

	/**
	 * Static, so one instance is shared by all commands. It prints the invoice's paid-to date as
	 * two-digit day and month and a four-digit year, joined by dots.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
	public Context context;

        public HttpServiceInvoiceCommand() {
        }

        public HttpServiceInvoiceCommand(Printer printer, int sectionNumber, OrderPrintType orderPrintType) {
            super(printer, orderPrintType);
            this.sectionNumber = sectionNumber;
            if (invoice != null) {
                this.message = initMessage();
            }
        }

        public HttpServiceInvoiceCommand(Printer printer, Context context, OrderItem orderItem, OrderPrintType orderPrintType, Order order, Invoice invoice) {
            // Delegates to the full constructor with section number 1.
            this(printer, context, orderPrintType, order, invoice, 1);
        }

	public HttpServiceInvoiceCommand(Printer printer, Context context, OrderPrintType orderPrintType, Order order, Invoice invoice, int sectionNumber) {
		super(printer, orderPrintType);
		this.sectionNumber = sectionNumber;
		this.invoice = invoice;
		this.context = context;
                this.order = order;
		// Runs last because initMessage reads invoice, order, context and sectionNumber. Called
		// earlier, invoice.getPaidToAt() would throw on the still-null invoice.
		this.message = initMessage();
	}

	
	/**
	 * Builds one S sale line: the item text cut to 40 characters and sanitized, the rounded gross
	 * total after global discount, the quantity, the VAT number and a fixed 0.0, with empty fields
	 * between. With section 1 it reads "S,1,______,_,__;Name;12.5;<qty>;;;<vat>;;;;0.0;". A P
	 * description line may follow it.
	 */
	public final String formatOrderItem(OrderItem orderItem) {
		StringBuilder sb = new StringBuilder();
		sb.append("S,");
		sb.append(sectionNumber);
                sb.append(",______,_,__;");
		sb.append(PBLStringUtils.sanitize(PBLStringUtils.shorten(PBLPrinterUtils.getOrderItemString(orderItem, false, context,
                        type, QuantityType.none), 40)));
		sb.append(";");
		sb.append(PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));
		sb.append(";");
		sb.append(orderItem.getQuantity());
		sb.append(";");
		sb.append(";");
		sb.append(";");
		sb.append(HttpServiceAbstractCommand.getVatNumber(orderItem.getTaxCode()));
		sb.append(";");
		sb.append(";");
		sb.append(";");
		sb.append(";");
		sb.append(0.0);
		sb.append(";");

                StringBuilder itemDescriptionBuilder = new StringBuilder();

                // A mixed pizza lists every active member as "   * name: description" on one P
                // line, one semicolon after each member. A pizza with no active members gets no P
                // line.
                if (orderItem.isMixedPizza()) {
                    List<OrderItem> activeSetMembers = orderItem.getActiveSetMembers();
                    if (!activeSetMembers.isEmpty()) {
                        itemDescriptionBuilder.append("P,");
                        itemDescriptionBuilder.append(sectionNumber);
                        itemDescriptionBuilder.append(",______,_,__;");
                        for (OrderItem member : activeSetMembers) {
                            itemDescriptionBuilder.append(String.format(Locale.ENGLISH,"   * %s: %s", PBLStringUtils.sanitize(member.getItemName()), PBLStringUtils.sanitize(PBLPrinterUtils.getItemDescriptionFiscal(context, member, false))));
                            itemDescriptionBuilder.append(";");
                        }
                    }
                } else {
                    String orderItemDescription = PBLStringUtils.sanitize(PBLPrinterUtils.getItemDescriptionFiscal(context, orderItem, false));
                    // An item whose description is null or empty gets no P line.
                    if (orderItemDescription != null && !orderItemDescription.isEmpty()) {
                        itemDescriptionBuilder.append("P,");
                        itemDescriptionBuilder.append(sectionNumber);
                        itemDescriptionBuilder.append(",______,_,__;");
                        itemDescriptionBuilder.append(orderItemDescription);
                        itemDescriptionBuilder.append(";");
                    }
                }
                        
                // The newline is added only when a P line was built, so a plain item stays a
                // single line.
                if (itemDescriptionBuilder.length() > 0) {
                    sb.append("\n");
                    sb.append(itemDescriptionBuilder.toString());
                }

		return sb.toString();
	}

	public final String formatOrderItems() {
		StringBuilder sb = new StringBuilder();
		for (OrderItem item : order.getOrderItems(true)) {
                    // A set flagged to print its items one by one is replaced by its active
                    // members, each priced on its own. Any item or member whose discounted gross
                    // total is zero or less is left out.
                    if (item.isSet() && item.isPrintItemsIndividually()) {
                        for (OrderItem orderItem : item.getActiveSetMembers()) {
                            if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
                                sb.append(formatOrderItem(orderItem));
                                sb.append("\n");
                            }
                        }
                    } else {
                        if (item.getGrossPriceTotalWithGlobalDiscount() > 0) {
                            sb.append(formatOrderItem(item));
                            sb.append("\n");
                        }
                    }
		}
		// Drops the trailing ";\n" left by the last item or description line. This needs at least
		// one item priced above zero. With none, the builder is empty and is returned as it is.
		if (sb.length() < 2) {
			return sb.toString();
		}
		return sb.toString().substring(0, sb.toString().length() - 2); // cut the last two characters of the output
	}
	
	@Override
	public String generateTextLine(String text) {
		// With section 2 and text "Invoice" this gives "P,2,______,_,__;Invoice;;;;;\n". The
		// trailing newline lets calls be appended one after another.
		return "P," + sectionNumber + ",______,_,__;" + text + ";;;;;\n";
	}

	@Override
	public String initMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(generateTextLine("Date of the chargeable event:"));
		// Needs a non-null invoice, so this command cannot build a message before one is set.
		sb.append(generateTextLine(DATE_FORMAT.format(invoice.getPaidToAt())));
		sb.append(generateTextLine("----------------------------"));
		sb.append(generateTextLine(" "));
		sb.append(generateTextLine("          Invoice"));
		sb.append(generateTextLine(invoice.getNumber()));
		sb.append(generateTextLine(" "));
		sb.append(generateTextLine("****************************"));
		sb.append(generateTextLine("****     Receiver        ****"));
		sb.append(generateTextLine("****************************"));
		// Client fields are cut to 40 characters, as item names are. Post code and city are joined
		// before cutting, and a missing one is left out.
		sb.append(generateTextLine(PBLStringUtils.shorten(invoice.getClientName(), 40)));
		sb.append(generateTextLine(PBLStringUtils.shorten(invoice.getClientStreet(), 40)));
		sb.append(generateTextLine(PBLStringUtils.shorten(
				((invoice.getClientPostCode() == null ? "" : invoice.getClientPostCode()) + " "
						+ (invoice.getClientCity() == null ? "" : invoice.getClientCity())).trim(), 40)));
		sb.append(generateTextLine(PBLStringUtils.shorten(invoice.getClientNip(), 40)));
		sb.append(generateTextLine("****************************"));
		sb.append(generateTextLine(" "));
		sb.append(generateTextLine("----------------------------"));
		// Reads the order's items, so order must be set before initMessage runs.
		String orderItemsBlock = formatOrderItems();
		sb.append(orderItemsBlock);
                // The items block has lost its final newline, so one is added here so the next
                // line starts on its own. When no item is priced above zero the block is empty,
                // and this step is skipped to avoid a blank line.
                if (!orderItemsBlock.isEmpty()) {
                    sb.append("\n");
                }
		sb.append(generateTextLine("----------------------------"));
		// Totals come from the order, not from the listed items, so they also count items skipped
		// above for having no positive price.
		sb.append(generateTextLine("  Value without VAT: " + order.getNetPriceTotal()));
		sb.append(generateTextLine("                VAT: " + order.getTaxTotal()));
		sb.append(generateTextLine(" "));
		sb.append(generateTextLine("***************************"));
		sb.append(generateTextLine("Receiver"));
		sb.append(generateTextLine(" "));
		sb.append(generateTextLine("Sign: ______________"));
                sb.append(generateTextLine("****************************"));
		sb.append(generateTextLine("Creator:"));
		sb.append(generateTextLine(" "));
		sb.append(generateTextLine("Sign: ______________"));
                sb.append(generateTextLine("      /Bil creator/"));
		sb.append(generateTextLine("****************************"));

                
                // Opens the payment T line under this command's section.
                sb.append("T,");
                sb.append(sectionNumber);
                sb.append(",______,_,__;");
                
                // Only the first payment sets the code: cash writes 0 and credit card writes 3.
                // With no payment, or another type, the T line ends after its prefix with no
                // fields.
                if (!order.getPaymentsList().isEmpty()) {
                    if (((Payment) order.getPaymentsList().get(0)).getReceiptType() == PaymentType.cash) {
                        sb.append("0;;;;;");
                    } else if (((Payment) order.getPaymentsList().get(0)).getReceiptType() == PaymentType.credit_card) {
                        sb.append("3;;;;;");
                    }
                }
                sb.append("\n");
                // This closing T line always uses section 1 and empty fields, whatever
                // sectionNumber holds.
                sb.append("T,1,______,_,__;;;;;;");
		return sb.toString();
	}

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp api, Transaction transaction) {
        // The base handling runs first. Only a FAILED status with an order present then passes the
        // printer's raw response on to updateFiscalInfo.
        super.onPostExecute(status, response, api, transaction);
        if (status == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, api, printer, type, transaction, false);
        }
    }

}
