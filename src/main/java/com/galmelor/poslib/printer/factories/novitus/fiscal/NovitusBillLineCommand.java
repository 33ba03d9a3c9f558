/*
 * Builds the protocol message for one sale line of a Novitus fiscal receipt or invoice, and
 * handles the printer's reply to it. Each constructor sets its fields and then calls initMessage
 * once, keeping the result in the inherited message field. initMessage produces one of three
 * lines: a test line when there is no item, a line with a discount amount, or a line with a zero
 * discount. It appends the item description only when that is non-empty. A failed reply updates
 * the order's fiscal info, and an unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

public class NovitusBillLineCommand extends NovitusAbstractCommand {
  public int lineNumber;
  public OrderItem orderItem;
  public Context context;


  public NovitusBillLineCommand(Printer printer, Context context, int lineNumber, OrderItem orderItem,
      OrderPrintType type, Order order) {
    super(printer, type);
    this.lineNumber = lineNumber;
    this.orderItem = orderItem;
    this.context = context;
    this.order = order;
    // Called last because initMessage reads lineNumber, orderItem and context; order is stored
    // only for the reply handlers.
    this.message = initMessage();
  }

  private boolean isItemAbsent() {
    return orderItem == null;
  }

  @Override
  public String initMessage() {
    if (isItemAbsent()) {
      String productName = (lineNumber == 1) ? "Pstrag z patelni (test)" : "Herbata smakowa (test)";
      double unitPrice = (lineNumber == 1) ? 16.00 : 4.00;
      return String.format(Locale.ENGLISH, "%d$l%s\r%.2f\r%c/%.2f/%.2f/",
          lineNumber, productName, 1.0, 'A', unitPrice, unitPrice);
    } else {
      String itemName   = PBLPrinterUtils.getOrderItemString(orderItem, false, context, this.type, QuantityType.none);
      char   taxCode    = AbstractCommandFactory.getTaxCodeAsChar(orderItem.getTaxCode());
      // Rounded gross total after the global discount; the discount path adds the discount back,
      // and the other paths send this value as the line total.
      double itemSubtotal   = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());

      // Limit (number of characters) to 40 on line.
      // Do NOT limit subsequent lines so that the user always has a full description.
      itemName = PBLStringUtils.sanitizeFiscal(PBLStringUtils.shorten(itemName, 40));

      // build item description
      StringBuilder description = new StringBuilder();
      // A mixed pizza lists each active set member as an indented bullet with its name and its own
      // fiscal description, one per line.
      if (orderItem.isMixedPizza()) {
        for (OrderItem item : orderItem.getActiveSetMembers()) {
          description.append(String.format(Locale.ENGLISH, "   * %s: %s\n",
              item.getItemName(),
              PBLPrinterUtils.getItemDescriptionFiscal(this.context, item, false)));
        }
      } else {
        description.append(PBLPrinterUtils.getItemDescriptionFiscal(this.context, this.orderItem, false));
      }
      String itemDescription = PBLStringUtils.sanitizeFiscal(description.toString());

      // calculate discounted price
      if (orderItem.getDiscountGlobal() > 0 && printer.supportsMode(Mode.DISCOUNT_LINE)) {
        // Reached only for a positive global discount on a printer with discount lines; adding the
        // discount back gives the pre-discount subtotal from which the unit price is taken.
        double itemDiscount = PBLUtils.round(orderItem.getDiscountGlobal());
        itemSubtotal = itemSubtotal + itemDiscount;

        double quantity = orderItem.getQuantity();
        double price = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, itemSubtotal);
        BigDecimal total = new BigDecimal((price * quantity), MathContext.DECIMAL32);
        total = total.setScale(2, RoundingMode.HALF_UP);
        double	roundedTotal	= PBLUtils.round(total.doubleValue());
        // The gap between price times quantity and that subtotal is folded into the discount:
        // subtotal 20.00, discount 2.00, quantity 3 and a price of 6.67 give total 20.01 and
        // Discount 2.01, so total minus Discount stays 18.00.
        double  Discount    = itemDiscount + (total.doubleValue() - itemSubtotal);

        // Compared in whole cents, so a discount under half a cent, or a negative one, takes the
        // zero-discount format.
        if ((int)Math.round(Discount * 100) > 0) {
          if (itemDescription.length() > 0) {
            // The long format adds two fixed fields and places the description after the
            // tax-code/price/total/discount block; the second field is 1 when a discount is sent.
            return String.format(Locale.ENGLISH, "%d;%d;0;1;$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/\r%s\r",
                lineNumber, 1, itemName, quantity, taxCode,
                price, roundedTotal, Discount, itemDescription);
          } else {
            return String.format(Locale.ENGLISH, "%d;%d$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/",
                lineNumber, 1, itemName, quantity, taxCode,
                price, roundedTotal, Discount);
          }
        } else {
          // The discount rounded away to nothing, so the line is rebuilt from the discounted total
          // with discount 0 and the second field 0.
          itemSubtotal = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());

          Discount = 0;
          quantity = orderItem.getQuantity();
          price = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, itemSubtotal);

          if (itemDescription.length() > 0) {
            return String.format(Locale.ENGLISH, "%d;%d;0;1;$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/\r%s\r",
                lineNumber, 0, itemName, quantity, taxCode,
                price, PBLUtils.round(itemSubtotal), Discount, itemDescription);
          } else {
            return String.format(Locale.ENGLISH, "%d;%d$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/",
                lineNumber, 0, itemName, quantity, taxCode,
                price, PBLUtils.round(itemSubtotal), Discount);
          }
        }
      } else {
        // Without a discount line, NOVITUS_ONLINE printers get the second field 1 and other
        // protocols get 0; both send discount 0.00 and the discounted total as the line total.
        if (printer.getProtocol() == Printer.Protocol.NOVITUS_ONLINE) {
          itemSubtotal = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());

          double quantity = orderItem.getQuantity();
          double price     = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, itemSubtotal);

          if (itemDescription.length() > 0) {
            return String.format(Locale.ENGLISH, "%d;%d;0;1;$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/\r%s\r",
                lineNumber, 1, itemName, quantity, taxCode, price, PBLUtils.round(itemSubtotal),
                0.00, itemDescription);

          } else {
            return String.format(Locale.ENGLISH, "%d;%d$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/",
                lineNumber, 1, itemName, quantity, taxCode, price, PBLUtils.round(itemSubtotal),
                0.00);
          }

        } else {
          double quantity = orderItem.getQuantity();
          double price     = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, itemSubtotal);

          if (itemDescription.length() > 0) {
            return String.format(Locale.ENGLISH, "%d;%d;0;1;$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/\r%s\r",
                lineNumber, 0, itemName, quantity, taxCode, price, PBLUtils.round(itemSubtotal),
                0.00, itemDescription);
          } else {
            return String.format(Locale.ENGLISH, "%d;%d$l%s\r%.3f\r%c/%.2f/%.2f/%.2f/",
                lineNumber, 0, itemName, quantity, taxCode, price, PBLUtils.round(itemSubtotal),
                0.00);
          }
        }
      }
    }
  }


  @Override
  public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
    super.onPostExecute(status, response, app, transaction);

    if (status == ResponseStatus.FAILED) {
      if (super.order != null) {
        if ("p".equals(response)) {
          PBLPrinterUtils.updateFiscalInfo(response, super.order, status, app, super.printer, super.type, transaction, true);
        } else {
          PBLPrinterUtils.updateFiscalInfo(response, super.order, status, app, super.printer, super.type, transaction, false);
        }
      }
    }
  }

  @Override
  public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
    super.onUnableToReadResponse(app, transaction, printer);
    PBLPrinterUtils.showFiscalizationAlert(super.order, transaction, printer, app, AlertType.fiscalizationAlert);
  }

  public NovitusBillLineCommand() {}

  /**
   * orderItem stays null, so this builds the test line for the given number.
   */
  public NovitusBillLineCommand(Printer printer, int lineNumber, OrderPrintType type) {
    super(printer, type);
    this.lineNumber = lineNumber;
    this.message = initMessage();
  }

  @Override
  public boolean hasChecksum() {
    return true;
  }
}
