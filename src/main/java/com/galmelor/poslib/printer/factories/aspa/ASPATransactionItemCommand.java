/*
 * Builds command 49, which sells one order item as the name shortened to 40 characters, a tab, the
 * tax code, a unit price, "*" and the quantity. The unit price is the line total divided by the
 * quantity. On receipts with a global discount, when the printer supports DISCOUNT_LINE, the
 * undiscounted unit price is printed and ";-" plus the discount is appended.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class ASPATransactionItemCommand extends ASPAAbstractCommand {
  public OrderItem item;

  public ASPATransactionItemCommand(Printer currentPrinter, OrderPrintType type, Order order, OrderItem item) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";
    this.order = order;
    this.item = item;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    String itemData = "";
    // This is the line total after global discount, rounded.
    double itemPrice = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());

    // receipts with a global discount print the undiscounted price and a separate discount
    if (type == OrderPrintType.receipt && item.getDiscountGlobal() > 0D && printer.supportsMode(Mode.DISCOUNT_LINE)) {
      double itemDiscount = PBLUtils.round(item.getDiscountGlobal());
      // Adding the discount back gives the undiscounted line total.
      itemPrice += itemDiscount;

      double itemQuantity = item.getQuantity();
      double itemFullPrate = PBLUtils.round(itemPrice / itemQuantity);

      // round it back as print line would
      double roundedPrice = PBLUtils.round(itemFullPrate * itemQuantity);

      // The rounding error of the unit price is moved into the discount, so unit price times
      // quantity minus discount still equals the discounted total. With two-decimal rounding, a
      // total of 9.00 with a discount of 1.00 and quantity 3 gives 10.00 / 3 = 3.33, which
      // multiplies back to 9.99. The discount becomes 1.00 − 0.01 = 0.99, and 9.99 − 0.99 = 9.00.
      itemDiscount = itemDiscount + (roundedPrice - itemPrice);
      int intDiscount = (int) Math.round(itemDiscount * 100);
      // The discount is compared in whole cents. If it rounds to zero cents or less, the line is
      // printed without the ";-" part.
      if (intDiscount > 0) {
        itemData = PBLStringUtils.shorten(item.getItemName(), 40) + "\t" + item.getTaxCode() + PBLUtils.round(itemFullPrate) + "*" + PBLUtils.round(itemQuantity) + ";-" + PBLUtils.round(itemDiscount);
      } else {
        itemQuantity = item.getQuantity();
        itemFullPrate = PBLUtils.round(itemPrice / itemQuantity);

        itemData = PBLStringUtils.shorten(item.getItemName(), 40) + "\t" + item.getTaxCode() + PBLUtils.round(itemFullPrate) + "*" + PBLUtils.round(itemQuantity);
      }

    } else {
      // This is double division, so a zero quantity gives a non-finite unit price instead of
      // throwing.
      double itemQuantity = item.getQuantity();
      double itemFullPrate = PBLUtils.round(itemPrice / itemQuantity);

      itemData = PBLStringUtils.shorten(item.getItemName(), 40) + "\t" + item.getTaxCode() + PBLUtils.round(itemFullPrate) + "*" + PBLUtils.round(itemQuantity);
    }
    return generateMessage(49, itemData);
  }
}
