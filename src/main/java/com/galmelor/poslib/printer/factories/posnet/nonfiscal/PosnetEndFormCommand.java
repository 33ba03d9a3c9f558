/*
 * Builds the command that closes a form with a given number, and handles the printer's reply for
 * that form. After the base handling, onPostExecute records fiscal info on the order when one is
 * attached. For credit-card confirmations it then either forwards the reply to the originating app
 * device or, for local transactions with terminal info, broadcasts an intent to print a
 * card-confirmation copy. A failed read raises a fiscalization alert only for fiscal print types.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;
import java.util.Locale;

public class PosnetEndFormCommand extends PosnetAbstractCommand implements
    OnAppPrinterResponse {

  public int formNumber;
  public PaymentTerminalInfo info;
  public double amount;

  public PosnetEndFormCommand() {
  }

  public PosnetEndFormCommand(Printer printer, int formNumber, Order order,
      OrderPrintType type) {
    // Passes null info and an amount of 0.0, so commands built this way never send the local
    // card-confirmation copy broadcast.
    this(printer, formNumber, null, order, type, 0.0);
  }

  public PosnetEndFormCommand(Printer printer, int formNumber, PaymentTerminalInfo info,
      Order order, OrderPrintType type, double amount) {
    super(printer, type);
    this.formNumber = formNumber;
    this.order = order;
    this.info = info;
    this.amount = amount;
    message = initMessage();
  }

  @Override
  public String initMessage() {
    // For example, formNumber 5 gives "formend\tfn5\t". Locale.US keeps the number in ASCII
    // digits.
    return String.format(Locale.US, "formend%sfn%d%s", "\t", formNumber, "\t");
  }

  @Override
  public Order getOrder() {
    return order;
  }

  @Override
  public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
    super.onUnableToReadResponse(app, transaction, printer);

    // The alert is raised only when the print type is fiscal. Non-fiscal forms get only the base
    // handling.
    if (type.isFiscalPrint()) {
      PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
  }

  @Override public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
    super.onPostExecute(responseStatus, response, app, transaction);

    // A command built without an order skips the fiscal info update, but still goes through the
    // transaction branches below.
    if (order != null) {
      PBLPrinterUtils.updateFiscalInfo(response, order, responseStatus, app, printer, type, transaction, false);
    }

    if (transaction.isAppTransaction()) {
      // Only credit-card confirmations reply to the app device. An IOException while sending is
      // logged and not rethrown.
      if (type == OrderPrintType.credit_card_confirmation) {
        try {
          AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), response);
        } catch (IOException e) {
          Log.e("GalmeLor", e.toString(), e);
        }
      }
    } else {
      // Requires terminal info, so commands built by the shorter constructor never reach this
      // broadcast.
      if (!transaction.isAppTransaction() && type == OrderPrintType.credit_card_confirmation && info != null) {
        Intent intent = new Intent("action_copy_card_confirmation");
        // The generated key both names the intent extra and stores the terminal info in the app,
        // so the receiver can fetch the object by that key.
        String EXTRA_PAYMENT_TERMINAL_INFO = PBLCommunicationUtils.getObject();
        intent.putExtra("bundle_payment_terminal_info", EXTRA_PAYMENT_TERMINAL_INFO);
        app.addPassableObject(EXTRA_PAYMENT_TERMINAL_INFO, info);
        if (order != null) {
          // The order is handed over under a key derived from its id, together with the
          // bundle_order_id extra.
          String key = PBLCommunicationUtils.getPassBetweenFragmentsKey(order.getId());
          app.prepareBeanToPass(intent, order, "bundle_order_id", key);
        }
        intent.putExtra("bundle_amount", amount);
        app.sendBroadcast(intent);
      }
    }
  }
}
