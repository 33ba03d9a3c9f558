/*
 * Builds command 1049, which returns one order item, with the name and the price data in a single
 * payload.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

public class ASPAReturnItemCommand extends ASPAAbstractCommand {
  public OrderItem item;

  public ASPAReturnItemCommand(Printer currentPrinter, OrderPrintType type, Order order, OrderItem item) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";
    this.order = order;
    this.item = item;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {

    // The payload is the name, a tab, then the tax code joined directly to the line total after
    // global discount. The quantity is always the fixed "*1.0", so the whole line total is
    // returned as one unit.
    String itemData = item.getItemName() + "\t" + item.getTaxCode() + item.getGrossPriceTotalWithGlobalDiscount() + "*" + 1D;
    return generateMessage(1049, itemData);
  }
}
