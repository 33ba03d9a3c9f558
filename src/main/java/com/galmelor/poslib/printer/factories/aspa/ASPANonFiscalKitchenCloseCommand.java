/*
 * Sends the kitchen close command and, once the printer answers, records the print outcome on each
 * item of the ticket and shares it with other devices. The message body is empty, and all the work
 * happens in the callbacks. orderItems and itemStatuses hold the items and per-item statuses the
 * ticket covered, and only onPostExecute reads them.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ASPANonFiscalKitchenCloseCommand extends ASPAAbstractCommand {

  public List<OrderItem> orderItems;

  /**
   * Statuses per item, passed to setKitchenNotified; an item that is missing from the map gets
   * null.
   */
  public Map<OrderItem, Set<String>> itemStatuses;

  public ASPANonFiscalKitchenCloseCommand(Printer printer,
      OrderPrintType orderPrintType, Order order, List<OrderItem> orderItems,
      Map<OrderItem, Set<String>> itemStatuses) {
    super(printer, orderPrintType);
    this.endpoint = "cmdline";
    this.order = order;
    this.orderItems = orderItems;
    this.itemStatuses = itemStatuses;
    this.message = initMessage();
  }

  @Override
  public String initMessage() {
    String message = "";
    return generateMessage(39, message);
  }

  @Override
  public void onPostExecute(ResponseStatus responseStatus, String responseString,
      POSlibApp app, Transaction transaction) {
    super.onPostExecute(responseStatus, responseString, app, transaction);

    // On success, an app transaction only forwards the response through AppSendConnectionUtils; a
    // failed send is logged, not rethrown, and no item state changes here.
    if (responseStatus == ResponseStatus.SUCCESS) {
      if (transaction.isAppTransaction()) {
        try {
          AppSendConnectionUtils.sendPrintIntent(app, responseStatus,
              transaction.getDevice(), transaction, this.getId(), responseString);
        } catch (IOException e) {
          Log.e("GalmeLor", e.toString(), e);
        }
      } else {
        // All items of the ticket share one timestamp. After they are marked printed, the changed
        // events go to all devices and removeTransactionEvents is called with this terminal's
        // short id.
        Date date = PBLDateUtils.getDate();
        List<OrderPrintEvent> changedEvents = new ArrayList<>();

        for (OrderItem orderItem : orderItems) {
          changedEvents
              .addAll(orderItem.setKitchenNotified(ReceiptStatus.printed, app, printer, date,
                  transaction, itemStatuses.get(orderItem)));
        }

        PBLSyncUtils.sendToAllDevices(app, changedEvents);
        PBLPrinterUtils.removeTransactionEvents(transaction, app.getTerminalShortId());
      }
    } else {
      // Any non-success response, whether from an app transaction or not, marks every item
      // not_printed and syncs the events; transaction events are not removed in this case.
      Date date = PBLDateUtils.getDate();
      List<OrderPrintEvent> changedEvents = new ArrayList<>();

      for (OrderItem orderItem : orderItems) {
        changedEvents
            .addAll(orderItem.setKitchenNotified(ReceiptStatus.not_printed, app, printer, date,
                transaction, itemStatuses.get(orderItem)));
      }

      PBLSyncUtils.sendToAllDevices(app, changedEvents);
    }
  }

  @Override
  public void onUnableToReadResponse(POSlibApp app, Transaction transaction,
      Printer printer) {
    // After the base handling, an unreadable response raises the non-fiscalization alert for this
    // order.
    super.onUnableToReadResponse(app, transaction, printer);

    PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType
        .nonFiscalizationAlert);
  }

}
