/*
 * Builds command 1070, which closes a return on the cmdline endpoint. The payment code in the
 * message comes from the first refunded payment found on the order.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Status;

public class ASPAReturnCloseCommand extends ASPAAbstractCommand {
  public double amount;

  public ASPAReturnCloseCommand(Printer currentPrinter, OrderPrintType type, Order order, double amount) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";
    this.order = order;
    this.amount = amount;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    // Cash is the default when none of the order's payments has refunded status.
    PaymentType paymentType = PaymentType.cash;
    for (Payment p : order.getPaymentsList()) {
      if (p.getStatus() == Status.refunded) {
        paymentType = (p.getReceiptType() == PaymentType.credit_card) ? PaymentType.credit_card : p.getReceiptType();
        break;
      }
    }

    // A credit card gives the bare payload "C". Any other type gives "G-" followed by the amount,
    // so 12.5 produces "G-12.5".
    return generateMessage(1070, (paymentType == PaymentType.credit_card) ? "C" : "G-" + amount);
  }
}
