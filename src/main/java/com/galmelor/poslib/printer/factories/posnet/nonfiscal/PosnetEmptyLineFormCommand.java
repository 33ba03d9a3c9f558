/*
 * Builds the form command that adds an empty line to an open form, with command code cm0 and the
 * stored form number in tab-separated fields.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetEmptyLineFormCommand extends PosnetAbstractCommand {

  public int formNumber;

  public PosnetEmptyLineFormCommand() {
  }

  public PosnetEmptyLineFormCommand(Printer printer, int formNumber, OrderPrintType type) {
    super(printer, type);
    this.formNumber = formNumber;
    // The message is built after formNumber is assigned. Calling initMessage earlier would emit
    // fn0.
    message = initMessage();
  }

  /**
   * Creates message
   */
  @Override
  public String initMessage() {
    return "formcmd\tfn" + formNumber + "\tcm0\t";
  }
}
