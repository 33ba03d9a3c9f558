/*
 * Sends command 51 with the payload "00" and interprets the reply. The order's gross total in
 * cents is captured when the command is built.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.ASPACommandFactory;
import com.galmelor.poslib.utils.PBLUtils;

public class ASPATransactionSubTotalCommand extends ASPAAbstractCommand {
  /**
   * This is the order's gross total times 100, rounded and cast to int, so 12.34 becomes 1234.
   */
  public int grossPriceCents;

  public ASPATransactionSubTotalCommand(Printer currentPrinter, OrderPrintType type, Order order) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";

    // The total is computed from the constructor argument before this.order is assigned and before
    // the message is built.
    grossPriceCents = (int) PBLUtils.round(order.getGrossPriceTotal() * 100);
    this.order = order;

    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    return generateMessage(51, "00");
  }

  @Override
  public ResponseStatus processResponse(String response, POSlibApp context) {
    // A null reply or one containing :"NO clears the global CONNECTED flag and fails. A reply
    // containing :"ER fails. Any other reply returns SUCCESS.
    if (response == null || response.contains(":\"NO")) {
      ASPACommandFactory.CONNECTED = false;
      Log.e("RESPONSE", "" + response);
      return ResponseStatus.FAILED;
    } else if (response.contains(":\"ER")) {
      Log.e("RESPONSE", response);
      return ResponseStatus.FAILED;
    } else {
      if (response.contains(String.valueOf(grossPriceCents) + ",")) {
        Log.e("RESPONSE", "" + response);
        return ResponseStatus.SUCCESS;
      } else {
        Log.e("RESPONSE", response);
        return ResponseStatus.SUCCESS;
      }
    }
  }

}
