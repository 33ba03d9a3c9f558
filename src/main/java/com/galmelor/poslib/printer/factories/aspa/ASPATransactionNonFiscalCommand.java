/*
 * Wraps free text in command 54 on the cmdline endpoint, passing the text unchanged as the
 * payload.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

public class ASPATransactionNonFiscalCommand extends ASPAAbstractCommand {
  public String text;

  public ASPATransactionNonFiscalCommand(Printer currentPrinter, OrderPrintType type, Order order, String text) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";
    this.order = order;
    this.text = text;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    return generateMessage(54, text);
  }

}
