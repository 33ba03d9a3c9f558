/*
 * Builds a form line command for the given form and line numbers. The varargs parameters are
 * joined into a single s1 field, and the constructor builds the message once every field is set.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetFormLineCommand extends PosnetAbstractCommand {

  public int formNumber;
  public int formLine;
  public String[] lineParams;

  public PosnetFormLineCommand() {
  }

  public PosnetFormLineCommand(Printer printer, int formNumber, int formLine, OrderPrintType type, String... lineParams) {
    super(printer, type);
    this.formNumber = formNumber;
    this.formLine = formLine;
    this.lineParams = lineParams;
    message = initMessage();
  }

  /**
   * Creates message
   */
  @Override
  public String initMessage() {
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    builder.append("formline").append("\t").append("s1");
    for (String param : lineParams) {
      if (!first) {
        builder.append("\n");
      }
      builder.append(param);
      first = false;
    }
    builder.append("\t")
        .append("fn").append(formNumber)
        .append("\t")
        .append("fl").append(formLine)
        .append("\t");
    return builder.toString();
  }
}
