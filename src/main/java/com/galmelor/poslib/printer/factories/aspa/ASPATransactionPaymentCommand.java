/*
 * Builds command 53, which records one payment as a tab, a one-letter payment code and the amount.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;

public class ASPATransactionPaymentCommand extends ASPAAbstractCommand {
  public double amount;

  public PaymentType paymentType;

  public ASPATransactionPaymentCommand(Printer currentPrinter, OrderPrintType type, Order order, double amount, PaymentType paymentType) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";
    this.amount = amount;
    this.order = order;
    this.paymentType = paymentType;
    this.message = initMessage();
  }

  /**
   * Credit card maps to "C" and gift card to "D". Voucher and transfer both map to "N", and every
   * other type, cash included, maps to "P".
   */
  public final String getPaymentCode(PaymentType paymentType) {

    switch (paymentType) {
    case credit_card:
      return "C";
    case gift_card:
      return "D";
    case voucher:
    case transfer:
      return "N";
    default:
      return "P";
    }
  }

  @Override
    public String initMessage() {
      // Java's double formatting is used, so a credit_card payment of 20.0 produces the payload
      // "\tC20.0".
      return generateMessage(53, "\t" + getPaymentCode(paymentType) + amount);
    }

}
