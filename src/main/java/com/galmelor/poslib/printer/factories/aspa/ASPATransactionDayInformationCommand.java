/*
 * Sends command 67 with an empty payload and checks the fifth comma-separated field of the reply
 * against a static sequence number that all instances share. The first reply after a reset stores
 * the number as a baseline. Later replies succeed only when their number is exactly one higher
 * than that baseline.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.ASPACommandFactory;

public class ASPATransactionDayInformationCommand extends ASPAAbstractCommand {
  public ASPATransactionDayInformationCommand(Printer currentPrinter, OrderPrintType type, Order order) {
    this(currentPrinter, type, order, false);
  }

  /**
   * Passing true clears the shared baseline before the message is built, so the next reply becomes
   * the new baseline.
   */
  public ASPATransactionDayInformationCommand(Printer currentPrinter, OrderPrintType type, Order order, boolean initializeSequence) {
    super(currentPrinter, type);
    this.endpoint = "cmdline";
    this.order = order;
    if (initializeSequence) {
      sequenceNumber = 0;
    }

    this.message = initMessage();
  }

  /**
   * Static, so it is shared by every instance. Zero means no baseline has been stored yet.
   */
  public static int sequenceNumber = 0;

  @Override
  public String initMessage() {
    return generateMessage(67, "");
  }

  @Override
  public ResponseStatus processResponse(String response, POSlibApp context) {
    // A null reply or one containing :"NO clears the global ASPACommandFactory.CONNECTED flag. A
    // reply containing :"ER fails but leaves that flag unchanged.
    if (response == null || response.contains(":\"NO")) {
      ASPACommandFactory.CONNECTED = false;
      Log.e("RESPONSE", "" + response);
      return ResponseStatus.FAILED;
    } else if (response.contains(":\"ER")) {
      Log.e("RESPONSE", response);
      return ResponseStatus.FAILED;
    } else {
      String data[] = response.split(",");
      try {
        // If the reply has fewer than five fields or the field is not a number, an exception is
        // thrown, logged, and the method returns FAILED. For example, with a stored 41, a field of
        // 42 succeeds and a field of 43 fails.
        int currentSequenceNumber = Integer.parseInt(data[4]);
        if (sequenceNumber == 0) {
          sequenceNumber = currentSequenceNumber;
          Log.e("RESPONSE", "" + response);
          return ResponseStatus.SUCCESS;
        } else {
          // the stored number itself is not advanced here
          if (currentSequenceNumber == sequenceNumber + 1) {
            Log.e("RESPONSE", "" + response);
            return ResponseStatus.SUCCESS;
          }
        }
      } catch (Exception e) {
        Log.e(getClass().getSimpleName(), e.toString(), e);
      }
      Log.e("RESPONSE", response);
      return ResponseStatus.FAILED;
    }
  }
}
