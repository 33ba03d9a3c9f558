/*
 * Builds the form command with code cm1 for the given form number. It always uses the print type
 * other.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetSeparatorFormCommand extends PosnetAbstractCommand {

  public int formNumber;

  public PosnetSeparatorFormCommand() {
  }

  public PosnetSeparatorFormCommand(Printer printer, int formNumber) {
    // The print type is fixed to other, so callers cannot set it.
    super(printer, OrderPrintType.other);
    this.formNumber = formNumber;
    message = initMessage();
  }

  /**
   * Creates message
   */
  @Override
  public String initMessage() {
    // Differs from the empty-line command only in its cm1 code. For example, form 4 gives
    // "formcmd\tfn4\tcm1\t".
    return "formcmd\tfn" + formNumber + "\tcm1\t";
  }
}
