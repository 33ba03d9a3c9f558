/*
 * Builds the command that opens a form, holding a form number, a header number and an optional
 * order. The message is built at the end of the constructor from those fields.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

public class PosnetStartFormCommand extends PosnetAbstractCommand implements
    OnAppPrinterResponse {

  public int formNumber;
  public int formHeader;

  public PosnetStartFormCommand() {
  }

  public PosnetStartFormCommand(Printer printer, int formNumber, int formHeader, OrderPrintType type, Order order) {
    super(printer, type);
    this.formNumber = formNumber;
    this.formHeader = formHeader;
    // The order is stored on the base command's field before the message is built.
    this.order = order;
    message = initMessage();
  }

  @Override
  public String initMessage() {
    // Form 2 with header 7 gives "formstart\tfn2\tfh7\t". Locale.US keeps ASCII digits.
    return String.format(Locale.US, "formstart%sfn%d%sfh%d%s", "\t", formNumber,
        "\t", formHeader, "\t");
  }
}
