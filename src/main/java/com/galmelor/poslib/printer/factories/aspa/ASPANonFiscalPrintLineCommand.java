/*
 * Wraps one line of text as a cmdline command; the constructor builds the message at once by
 * passing 42 and the text to generateMessage.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

public class ASPANonFiscalPrintLineCommand extends ASPAAbstractCommand {

  public String text;

  public ASPANonFiscalPrintLineCommand(Printer printer, OrderPrintType orderPrintType, String text) {
    super(printer, orderPrintType);
    this.endpoint = "cmdline";
    this.text = text;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    String message = text;
    return generateMessage(42, message);
  }

}
