/*
 * Provides static printing helpers: they filter the app's printers by selection and supported
 * mode, build the text and bitmap lines printed for items and ingredients, and send every printer
 * action through sendPrinterIntents(action, bundle, app), which hands it to
 * app.sendPrinterIntents. Most beans travel by key: app.addPassableObject receives the object and
 * only the key string goes into the Bundle. Print results become new OrderPrintEvent rows:
 * addTransactionToQueue writes an in_queue row, and the updateFiscalInfo overloads deactivate the
 * in_queue rows of app transactions and, when an order is given, append the final status. Failures
 * raise alerts or are reported back to the sending device.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.enums.SecondaryOrderNumberPrintType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppConnectionUtils;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.app.TransactionContainer;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingFontSize;
import com.galmelor.poslib.utils.printing.PrintingParams;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.welroria.generated.DeviceTableWelroRia;
import org.welroria.generated.InvoiceOrderTableWelroRia;
import org.welroria.generated.InvoicePositionTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;
import org.welroria.generated.PrinterTableWelroRia;

/**
 * <p>Class with utility methods related to printing.
 */

@SuppressWarnings({"unused", "JavaDoc"})
public abstract class PBLPrinterUtils implements Constants, PrinterCommands {

  // Tag for the Log.e calls made when a report intent is requested without a printer.
  protected final static String LOG_TAG = PBLPrinterUtils.class.getSimpleName();

  // Loopback address set as the IP of the device built by getLocalDeviceInstance.
  public static final String LOCAL_IP = "127.0.0.1";

  // Hands the bean to app.addPassableObject under a key derived from the bean id and puts only
  // that key into the bundle under bundleKey. A null bean leaves the bundle untouched, so the
  // receiver finds no entry under bundleKey rather than a key with nothing behind it. The same
  // bundle is returned, which lets callers chain several beans into one intent.
  @SuppressWarnings("unchecked")
  public static Bundle putPassableBeanInBundle(Bundle bundle, POSlibApp app, AbstractBean abstractBean, String bundleKey) {
    if (abstractBean != null) {
      String key = PBLCommunicationUtils.getPassBeanToPrinterKey(abstractBean.getId());
      app.addPassableObject(key, abstractBean);
      bundle.putString(bundleKey, key);
    }
    return bundle;
  }

  // Records that a transaction was queued for a printer by persisting a new OrderPrintEvent of
  // type app with status in_queue. These are the rows isTransactionNotSendToPrint looks for and
  // removeTransactionEvents deactivates once a result arrives. With a null order nothing is
  // written, and the transaction itself is not sent anywhere here.
  public static void addTransactionToQueue(Transaction transaction, Printer printer, POSlibApp app, Order order) {
    if (order != null) {
      OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order,
          OrderPrintType.app);
      orderPrintEvent.setReceiptStatus(ReceiptStatus.in_queue);
      orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
    }
  }

  /**
   * Following method takes as a
   * param instance of {@link POSlibApp} and {@link BistroDevice}. This method check each of
   * {@link com.galmelor.poslib.db.beans.Printer} belonging to given app, if these printers type is equal to
   * {@link DeviceConnectionType#app} and one of the devices has serial number
   * equal to {@link BistroDevice#getTerminalShortId()} it add this printer to List
   * of printers. Otherwise if given printer doesn't have serial number it will test
   * {@link Printer#getDeviceAddress()} if it is equal to the ip of given {@link BistroDevice}
   *
   * @param app    instance of {@link POSlibApp}
   * @param device instance of {@link BistroDevice}
   * @return a list of {@link Printer} beans i.e connected printers
   */
  public static List getAppConnectedPrinters(POSlibApp app, BistroDevice device) {
    // Raw List holding only Printer objects; refreshActiveAppPrinters casts it back to
    // List<Printer> when iterating.
    List connectedPrinters = new ArrayList();
    // Reads app.getPrinters() rather than retrieveSelectedPrinters, so unselected and inactive
    // printers can match too.
    for (Printer printer : app.getPrinters()) {
      if (printer.getConnectionType() == DeviceConnectionType.app) {
        // A stored serial number takes precedence: when it is present only the serial is compared,
        // and a printer whose serial differs is not tested by address.
        if (printer.getDeviceSerialNumber() != null) {
          if (printer.getDeviceSerialNumber().equals(device.getTerminalShortId())) {
            connectedPrinters.add(printer);
          }
        } else if (printer.getDeviceAddress().equals(device.getIP())) {
          connectedPrinters.add(printer);
        }
      }
    }
    return connectedPrinters;
  }

  // Returns the position of the first element whose id equals printer.getPrinter(), or -1. The
  // comparison is between the given printer's getPrinter() value and each element's getId(), not
  // id against id; refreshActiveAppPrinters uses this to match a local app printer against the
  // printer list reported by the device. Every element must be a Printer, or the cast throws
  // ClassCastException.
  public static int indexOfPrinter(List list, Printer printer) {
    int index = 0;
    Printer p = null;
    for (Object aList : list) {
      p = (Printer) aList;
      if (printer.getPrinter().equals(p.getId()))
        return index;
      index++;
    }
    return -1;
  }

  // Sends the same retry action as retryTransaction, but with only the printer id and no
  // transaction key or app action. A missing printer, printer id or app makes it return without
  // sending.
  public static void cancelGetPrinterInfo(Printer printer, POSlibApp app) {
    if (printer == null || printer.getId() == null || app == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.RETRY_TRANSACTION", bundle, app);
  }

  // Runs only when the device check in PBLUtils passes, and makes sure this terminal has one
  // local_socket printer and one local_socket barcode device. Both lookups filter by active flag,
  // connection type and terminal id, so repeated calls reuse the existing rows instead of creating
  // duplicates.
  public static void createNovitusNEXTDevices(POSlibApp app) {
    if (PBLUtils.isNovitusNext()) {
      DeviceConnectionType deviceConnectionType = DeviceConnectionType.local_socket;

      Printer printer = PrinterTableWelroRia.getFirst("active=1 AND type='" +
          deviceConnectionType + "' AND terminal_short_id='" + app.getTerminalShortId() + "'", null);

      if (printer == null) {
        // The new printer gets fixed serial and address strings, is selected, and supports the
        // fiscal, invoice, report and refund modes. After persisting it, the method broadcasts the
        // printer change, adds the printer to the app's list and sends the add-printer intent, so
        // the UI side and the printer side both learn about it in one call.
        printer = new Printer("NEXT PRINTER", null, deviceConnectionType, Printer.Protocol.NOVITUS_ONLINE,
            app.getCurrentLocation().getOrganizationId(), app.getTerminalShortId(), null);
        printer.setDeviceSerialNumber("pl.novitus.k17.ports.pc");
        printer.setDeviceAddress("pl.novitus.k17.ports.pc");
        printer.setSelected(true);
        printer.addSupportedMode(Mode.FISCAL);
        printer.addSupportedMode(Mode.INVOICE);
        printer.addSupportedMode(Mode.PRINT_REPORTS);
        printer.addSupportedMode(Mode.REFUND);
        printer.persistWithTime(PBLDateUtils.getDate());
        app.sendBroadcast(new Intent("action_printer_changes"));
        app.addPrinter(printer);
        sendAddPrinterIntent(app, printer);
      }

      Device device = DeviceTableWelroRia.getFirst("active=1 AND type='" +
          deviceConnectionType + "' AND terminal_short_id='" + app.getTerminalShortId() + "'", null);

      // A new device is created connected and selected, while an existing one is reused; in both
      // cases PBLDeviceUtils.startDeviceThread is called, so it runs on every call that passes the
      // device check.
      if (device == null) {
        device = new Device("KEYBOARD", "NEXT KEYBOARD", deviceConnectionType, DeviceType.barcode, null, 0,
            app.getTerminalShortId());
        device.setConnected(true);
        device.setSelected(true);
        device.persistWithTime(PBLDateUtils.getDate());
        PBLDeviceUtils.startDeviceThread(app, device);
      } else PBLDeviceUtils.startDeviceThread(app, device);
    }
  }

  // Same matching rule as indexOfPrinter (the given printer's getPrinter() against each element's
  // getId()), returning only whether a match exists.
  public static boolean containsPrinter(List list, Printer printer) {
    Printer p = null;
    for (Object aList : list) {
      p = (Printer) aList;
      if (printer.getPrinter().equals(p.getId()))
        return true;
    }
    return false;
  }

  // True when any active, selected printer uses the net connection type; an empty printer list
  // gives false.
  public static boolean isNetPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.getConnectionType() == DeviceConnectionType.net)
        return true;
    }
    return false;
  }

  // Builds and broadcasts the alert intent. Status, cover and paper errors, and any alert without
  // an order, use the printing-error action; every other case uses the fiscalization-unknown
  // action. The order, if any, and the transaction are passed through app.addPassableObject, while
  // the printer goes by its id string, so the printer, its id and the transaction must all be
  // non-null.
  public static void showPrintingErrorAlert(Order order, Transaction transaction, Printer printer, POSlibApp app, AlertType alertType,
                                            String printResponse) {
    String intentAction;
    if (alertType == AlertType.printerStatusError || alertType == AlertType.printerCoverError || alertType == AlertType.printerPaperError || order == null) {
      intentAction = "action_show_alert_dialog_printing_errorn";
    } else {
      intentAction = "action_show_alert_dialog_fiscalization_unknown";
    }
    Intent intent = new Intent(intentAction);
    Bundle bundle = new Bundle();
    bundle.putSerializable("dialog_alert", alertType);
    bundle.putString("dialog_title", app.getString(R.string.error_connection_fiscalization_title));
    String message;
    // The message depends on the alert type only when an order exists: fiscalization,
    // non-fiscalization and status errors include printer name, transaction id and formatted gross
    // total; paper and cover errors give only the printer name; any other type gives an empty
    // message. Without an order the message is the title string plus the printer name, whatever
    // the type. Only fiscalizationAlert replaces the dialog title set above.
    if (order != null) {
      if (alertType == AlertType.fiscalizationAlert) {
        message = app.getString(R.string.error_connection_fiscalization, printer.getPrinterName(), order.getTransactionId(), PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app));
        bundle.putString("dialog_title", app.getString(R.string.error_connection_fiscalization_dialog_title));
      } else if (alertType == AlertType.nonFiscalizationAlert) {
        message = app.getString(R.string.error_connection_printing_app, printer.getPrinterName(), order.getTransactionId(), PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app));
      } else if (alertType == AlertType.printerStatusError) {
        message = app.getString(R.string.error_connection_printing_error, printer.getPrinterName(), order.getTransactionId(), PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app));
      } else if (alertType == AlertType.printerPaperError) {
        message = app.getString(R.string.error_connection_printing_error_paper, printer.getPrinterName());
      } else if (alertType == AlertType.printerCoverError) {
        message = app.getString(R.string.error_connection_printing_error_cover, printer.getPrinterName());
      } else {
        message = "";
      }
    } else {
      message = app.getString(R.string.error_connection_fiscalization_title) + " " + printer.getPrinterName();
    }
    bundle.putString("dialog_message", message);
    bundle.putString("dialog_print_response", printResponse);
    // The drawable is sent as its resource id in decimal string form, not as an image.
    bundle.putString("dialog_image", String.valueOf(R.drawable.dialog_alert_internet));
    if (order != null) {
      String key = PBLCommunicationUtils.getPassOrderToAlert(order.getId());
      bundle.putString("bundle_order_id", key);
      app.addPassableObject(key, order);
    }
    bundle.putString("bundle_printer_id", printer.getId().toString());
    String key = PBLCommunicationUtils.getPassTransactionToAlert(transaction.getId());
    bundle.putString("bundle_transaction_id", key);
    app.addPassableObject(key, transaction);
    intent.putExtras(bundle);
    app.sendBroadcast(intent);
  }

  // Sends up to three actions in order: open-drawer for qualifying payments, the
  // order-with-invoice print, then the barcode print. isCopy goes into the bundle as a flag, the
  // order and invoice travel as passable keys, and a null invoice simply leaves its key out.
  public static void sendPrintOrderAndInvoiceIntents(POSlibApp app, Order order, Invoice invoice, boolean isCopy) {
    sendOpenDrawerForPayment(order, app);
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    putPassableBeanInBundle(bundle, app, invoice, "bundle_print_service_invoice_id");
    bundle.putBoolean("bundle_print_service_print_invoice_copy", isCopy);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE", bundle, app);
    sendPrintBarcode(app, order);
  }

  /**
   * modifiers for nested ingredient
   *
   * @param context    app context, needed for strings
   * @param itemEntry  order item
   * @param devicePojo printer the description is prepared for
   * @return Nested indgredient description
   */
  public static String getItemDescription(Context context, OrderItem itemEntry, Printer devicePojo) {
    // The indent is four spaces for pizzas and child items and two otherwise; it prefixes the
    // label and, in new-line mode, every following ingredient line.
    final String whiteSpace = itemEntry.isPizza() || itemEntry.getOrderItemParent() != null ? "    " : "  ";
    boolean newLineRequired = devicePojo.supportsMode(Mode.INGREDIENTS_NEW_LINE);
    StringBuilder sb = new StringBuilder();
    for (OrderItemIngredient ingredient : itemEntry.getActiveOrderItemIngredients()) {
      // Included ingredients that were not removed belong to the default recipe and are skipped,
      // so only added extras and removed defaults are listed. Example in inline mode for a
      // two-space item: an extra cheese of quantity 2 and a removed onion give '  <label>: + 2x
      // Cheese, -<without> Onion' followed by a newline.
      if (ingredient.isIncluded() && !ingredient.isReturned()) continue;
      if (sb.length() > 0) {
        // if we are here
        // there are more ingredients to list
        if (newLineRequired) {
          sb.append("\n");
          sb.append(whiteSpace);
        } else {
          sb.append(", ");
        }
      } else {
        // add optional whitespace
        sb.append(whiteSpace);
        // add text for editable ingredients
        sb.append(context.getString(R.string.customize_order_item_dialog_fragment_ingredients));
        sb.append(": ");
        // if required add next line
        if (newLineRequired) {
          sb.append("\n");
          sb.append(whiteSpace);
        }
      }
      // Removed defaults get '-' plus the without string; anything else, including a returned
      // ingredient that was not included, gets '+ '. Quantities strictly above 1 are shown with up
      // to two decimals: 2.0 prints '2x ' and 1.5 prints '1.5x ', while 1.0 and 0.5 print no
      // quantity.
      sb.append(ingredient.isReturned() && ingredient.isIncluded() ? "-" + context.getString(R.string.without) + " " : "+ ");
      if (ingredient.getIngredientQuantity() > 1.0) {
        sb.append(new DecimalFormat("0.##").format(ingredient.getIngredientQuantity())).append("x ");
      }
      sb.append(ingredient.getIngredientName());
    }
    // A trailing newline is added only when something was written, so an unchanged item
    // contributes an empty string and no blank line.
    if (sb.length() > 0) {
      sb.append("\n");
      return sb.toString();
    } else {
      return "";
    }
  }

  // Bitmap counterpart of getItemDescription for graphic printing. margins is in dp and is
  // converted to pixels; the ingredient lines use twice that margin so they sit indented under the
  // label. Every bitmap uses the printer's translateWidth() as its width, and the list is empty
  // when no ingredient qualifies.
  public static List<Bitmap> getItemDescriptionBitmap(Context context, OrderItem itemEntry, Printer devicePojo, PrintingFontSize fontSize, int margins) {
    Bitmap bitmap;
    int margin = PBLDisplayUtils.convertDpToPixel(margins, context);
    int editableNestedMargin = PBLDisplayUtils.convertDpToPixel(margins * 2, context);
    final boolean newLineRequired = devicePojo.supportsMode(Mode.INGREDIENTS_NEW_LINE);
    List<Bitmap> bitmaps = new ArrayList<>();
    // New-line mode: the label bitmap is created before the first qualifying ingredient only, then
    // each ingredient gets its own bitmap, so N changed ingredients produce N + 1 bitmaps.
    if (newLineRequired) {
      for (OrderItemIngredient ingredient : itemEntry.getActiveOrderItemIngredients()) {
        if (ingredient.isIncluded() && !ingredient.isReturned()) continue;
        if (bitmaps.isEmpty()) {
          bitmaps.add(BitmapUtils.INSTANCE.generateBitmapWithPaddingLeft(
              new PrintingParams(context.getString(R.string.customize_order_item_dialog_fragment_ingredients) + ":",
                  fontSize,
                  0,
                  Layout.Alignment.ALIGN_NORMAL),
              devicePojo.translateWidth(),
              margin));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ingredient.isReturned() && ingredient.isIncluded() ? "-" + context.getString(R.string.without) + " " : "+ ");
        if (ingredient.getIngredientQuantity() > 1.0) {
          sb.append(new DecimalFormat("0.##").format(ingredient.getIngredientQuantity())).append("x ");
        }
        sb.append(ingredient.getIngredientName());
        bitmap = BitmapUtils.INSTANCE.generateBitmapWithPaddingLeft(
            new PrintingParams(sb.toString(),
                fontSize,
                0,
                Layout.Alignment.ALIGN_NORMAL),
            devicePojo.translateWidth(),
            editableNestedMargin);
        bitmaps.add(bitmap);
      }
    } else {
      // Inline mode: all changes are joined with ', ' into one string and rendered as a single
      // bitmap at the doubled margin, with no separate label bitmap and no leading indent spaces.
      StringBuilder sb = new StringBuilder();
      for (OrderItemIngredient ingredient : itemEntry.getActiveOrderItemIngredients()) {
        if (ingredient.isIncluded() && !ingredient.isReturned()) continue;
        if (sb.length() > 0) {
          sb.append(", ");
        } else {
          // add text for editable ingredients
          sb.append(context.getString(R.string.customize_order_item_dialog_fragment_ingredients));
          sb.append(": ");
        }
        sb.append(ingredient.isReturned() && ingredient.isIncluded() ? "-" + context.getString(R.string.without) + " " : "+ ");
        if (ingredient.getIngredientQuantity() > 1.0) {
          sb.append(new DecimalFormat("0.##").format(ingredient.getIngredientQuantity())).append("x ");
        }
        sb.append(ingredient.getIngredientName());
      }
      if (sb.length() > 0) {
        bitmap = BitmapUtils.INSTANCE.generateBitmapWithPaddingLeft(
            new PrintingParams(sb.toString(), fontSize, 0, Layout.Alignment.ALIGN_NORMAL), devicePojo.translateWidth(),
            editableNestedMargin);
        bitmaps.add(bitmap);
      }
    }
    return bitmaps;
  }

  /**
   * @param context     to obtain string values
   * @param itemEntry   to retrieve description
   * @param withoutText whether to append ingredient prices
   * @return single line details for fiscal printer
   */
  public static String getItemDescriptionFiscal(Context context, OrderItem itemEntry, boolean withoutText) {
    // Single-line variant with no label or indentation. It walks all ingredients and applies the
    // isActive filter itself, keeping added extras and removed defaults. When withoutText is true
    // each entry gets its gross price total with two decimals in the default locale, e.g. 3.5
    // becomes ' (3.50)', or ' (3,50)' under a comma-decimal locale. Returns an empty string when
    // nothing qualifies.
    StringBuilder sb = new StringBuilder();
    for (OrderItemIngredient ingredient : itemEntry.getOrderItemIngredients()) {
      if (ingredient.isActive() && (ingredient.isReturned() || !ingredient.isIncluded())) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(ingredient.isReturned() && ingredient.isIncluded() ? "-" + context.getString(R.string.without) + " " : "+ ");
        if (ingredient.getIngredientQuantity() > 1.0) {
          sb.append(new DecimalFormat("0.##").format(ingredient.getIngredientQuantity())).append("x ");
        }
        sb.append(ingredient.getIngredientName());
        if (withoutText) {
          sb.append(String.format(Locale.getDefault(), " (%.2f)", ingredient.getGrossPriceTotal()));
        }
      }
    }
    return sb.toString();
  }

  // Describes this terminal as a BistroDevice: loopback IP, a port parsed from a fixed string, the
  // current cipher session key, the terminal short id as both id and name, the Bluetooth address,
  // and a new empty list of added printers. A new instance is built on every call.
  public static BistroDevice getLocalDeviceInstance(POSlibApp app) {
    BistroDevice device = new BistroDevice();
    device.setIP(LOCAL_IP);
    device.setPort(Integer.parseInt("4998"));
    device.setKey(app.getCipher().getSessionKey());
    device.setTerminalShortId(app.getTerminalShortId());
    device.setAddedPrintersToThisDevice(new ArrayList<Printer>());
    device.setName(app.getTerminalShortId());
    device.setBTAddress(PBLDeviceUtils.getBTAddress());
    return device;
  }

  // Reads the active printers of this terminal from the database through retrievePrinters, not the
  // app's in-memory list, and stops at the first net printer, so the result holds zero or one
  // printer.
  public static List<Printer> getNetworkPrinters(POSlibApp app) {
    List<Printer> list = new ArrayList<>();
    List<Printer> printers = retrievePrinters(app.getTerminalShortId());
    for (Printer printer : printers) {
      if (printer.getConnectionType() == DeviceConnectionType.net) {
        list.add(printer);
        break;
      }
    }
    return list;
  }

  // The invoice client takes precedence: when the order has one, the order client is not consulted
  // even if the invoice client's tax id is unusable. A value is kept only if its trimmed length is
  // 6 to 13 characters; ' 1234567890 ' yields '1234567890', while '12345' or a 14-character value
  // yields the empty string.
  public static String getOrderClientTaxID(Order order) {
    String tid = "";
    if (order.hasOrderInvoice()) {
      OrderClient client = order.getOrderInvoice();
      if (!TextUtils.isEmpty(client.getNip())) {
        String temp = client.getNip().trim();
        if (temp.length() > 5 && temp.length() < 14) {
          tid = temp;
        }
      }
    } else if (order.hasOrderClient()) {
      OrderClient client = order.getOrderClient();
      if (!TextUtils.isEmpty(client.getNip())) {
        String temp = client.getNip().trim();
        if (temp.length() > 5 && temp.length() < 14) {
          tid = temp;
        }
      }
    }
    return tid;
  }

  // Shorthand using QuantityType.normal, which prints a quantity prefix only when the quantity is
  // not 1.
  public static String getOrderItemString(OrderItem orderItem, boolean includeParentForPizza, final Context context, OrderPrintType orderPrintType) {
    return getOrderItemString(orderItem, includeParentForPizza, context, orderPrintType, QuantityType.normal);
  }

  // Builds, but does not persist, a new active, unsynced event with a random UUID, creator
  // printer_service, and created and updated times taken from one date reading. Callers set the
  // receipt status and persist it, so each recorded outcome is a new row rather than an update to
  // an earlier one. printer may be null, in which case no printer name is set; transaction must be
  // non-null.
  public static OrderPrintEvent getOrderPrintEventForTransaction(POSlibApp app, Printer printer, Transaction transaction, Order order, OrderPrintType orderPrintType) {
    OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
    orderPrintEvent.setCreator(OrderPrintCreator.printer_service);
    orderPrintEvent.setPrinter(printer);
    orderPrintEvent.setActive(true);
    if (printer != null) {
      orderPrintEvent.setPrinterName(printer.getPrinterName());
    }
    Date date = PBLDateUtils.getDate();
    orderPrintEvent.setCreatedAt(date);
    orderPrintEvent.setTerminalShortId(app.getTerminalShortId());
    orderPrintEvent.setOrder(order);
    orderPrintEvent.setSynced(false);
    orderPrintEvent.setType(orderPrintType);
    orderPrintEvent.setUpdatedAt(date);
    orderPrintEvent.setTransactionID(transaction.getId());
    return orderPrintEvent;
  }

  // Derives a unit price from the printed line total by dividing by quantity and rounding with
  // PBLUtils.round. That price and the item's own unit price are each multiplied back by quantity
  // and rounded to two decimals, half-up, at seven significant digits. For weighable or
  // late-weighted items whose totals agree, the item's own price is kept. Example: own price 3.99,
  // quantity 0.25, printed total 1.00 gives 4.00; 4.00 × 0.25 = 1.00 and 3.99 × 0.25 = 0.9975 →
  // 1.00, so 3.99 is returned. Other items always get the derived price.
  public static double getPrintedGrossPriceSingle(OrderItem orderItem, double printedLateWeightedGrossPriceSingle) {
    double quantity = orderItem.getQuantity();
    double grossPriceSingle = PBLUtils.round(printedLateWeightedGrossPriceSingle / quantity);
    BigDecimal calcTotal = new BigDecimal(grossPriceSingle * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP);
    BigDecimal realTotal = new BigDecimal(orderItem.getGrossPriceSingle() * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP);
    if ((orderItem.isWeighable() || orderItem.isLateWeighted()) && calcTotal.equals(realTotal)) {
      return orderItem.getGrossPriceSingle();
    }
    return grossPriceSingle;
  }

  // Forms the id as prefix, space, order number; if that exceeds 15 characters the space is
  // dropped. Example: 'T1' and 42 give 'T1 42', while a 13-character prefix with 42 gives 16
  // characters, so the result becomes the 15-character prefix followed directly by '42'. Dropping
  // the space saves only one character, so longer inputs can still exceed 15. An order number of
  // -1 yields the prefix alone.
  public static String getResetTransactionId(Order order, Printer printer) {
    String transactionId;

    String orderPrefix = order.getTerminalShortId();
    int orderNumber = order.getOrderNo();

    if (orderNumber != -1) {
      transactionId = String.format(Locale.ENGLISH, "%s %d", orderPrefix, orderNumber);
      if (transactionId.length() > 15) {
        transactionId = String.format(Locale.ENGLISH, "%s%d", orderPrefix, orderNumber);
      }
    } else {
      transactionId = orderPrefix;
    }

    return transactionId;
  }

  /**
   * Method checks last printed event for given {@param transaction} and returns it's {@link OrderPrintType}
   *
   * @return {@link OrderPrintType}
   */
  public static OrderPrintType getTransactionOrderPrintType(Transaction transaction, String appIdentifier) {

    // Only printed and printed_non_fiscal events count, filtered by transaction, active flag and
    // terminal; the first row of the result ordered by created_at descending decides. Returns null
    // when this terminal holds no such event for the transaction.
    List<OrderPrintEvent> list = OrderPrintEventTableWelroRia.get("transaction_id='"
        + transaction.getId() + "' AND active=1 AND terminal_short_id='" + appIdentifier + "' AND ( receipt_status='"
        + ReceiptStatus.printed + "' OR receipt_status='"
        + ReceiptStatus.printed_non_fiscal + "')", "created_at DESC", 1, 0);

    if (list.isEmpty()) {
      return null;
    }

    OrderPrintEvent orderPrintEvent = list.get(0);

    return orderPrintEvent.getType();
  }

  /**
   * Builds an identifier of the usb device from its vendor and product id.
   *
   * @param usbDevice device to describe
   * @return usb device id or null if no device was given
   */
  public static String getUsbIdentifier(UsbDevice usbDevice) {
    // Both ids are formatted in decimal, so vendor 1234 and product 5678 give 'V1234P5678'.
    if (usbDevice == null) {
      return null;
    }
    // V<vendor id>P<product id>
    return String.format(Locale.ENGLISH, "V%dP%d", usbDevice.getVendorId(), usbDevice.getProductId());
  }

  /**
   * Method check if at least one of printers returned by {@link PBLPrinterUtils#retrieveSelectedPrinters(POSlibApp)}
   * supports drawer mode i.e a specified by {@link Mode#DRAWER}
   *
   * @param app instance of {@link POSlibApp}
   * @return true if at least one printer supports drawer, otherwise false
   */
  public static boolean isDrawerPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.DRAWER)) {
        return true;
      }
    }
    return false;
  }

  // Needs the protocol tested here and fiscal mode on the same active, selected printer; fiscal
  // printers on other protocols do not count, and no match gives false.
  public static boolean isFiscalExorigoPrinterPresent(POSlibApp app) {
    boolean isPresent = false;
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (Printer.Protocol.EXORIGO == printer.getProtocol() && printer.supportsMode(Mode.FISCAL)) {
        return true;
      }
    }
    return isPresent;
  }

  /**
   * Method check if at least one of printers returned by {@link PBLPrinterUtils#retrieveSelectedPrinters(POSlibApp)}
   * supports fiscal mode i.e a specified by {@link Mode#FISCAL}
   *
   * @param app instance of {@link POSlibApp}
   * @return true if at least one printer is fiscal, otherwise false
   */
  public static boolean isFiscalPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.FISCAL)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Method check if at least one of printers returned by {@link PBLPrinterUtils#retrieveSelectedPrinters(POSlibApp)}
   * supports non fiscal invoice mode i.e a specified by {@link Mode#INVOICE} and if it is non fiscal
   *
   * @param app instance of {@link POSlibApp}
   * @return true if at least one printer is non fiscal invoice supported printer, otherwise false
   */
  public static boolean isInvoiceNonFiscalPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.INVOICE) && printer.isNonFiscal()) {
        return true;
      }
    }
    return false;
  }

  // True when any active, selected printer supports Mode.COMPLETED.
  public static boolean isKitchenCompletedPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.COMPLETED)) {
        return true;
      }
    }
    return false;
  }

  // Applies the active and selected filter of retrieveSelectedPrinters inline, plus
  // Mode.AUTO_DELIVERY.
  public static boolean isPrinterForAutoDelivery(POSlibApp app) {
    for (Printer printer : app.getPrinters()) {
      if (printer.isActive() && printer.isSelected() && printer.supportsMode(Mode.AUTO_DELIVERY)) return true;
    }
    return false;
  }

  // Maps the place type to its printer mode through Printer.getCorrespondingMode and scans
  // app.getPrinters(); only the selection flag is tested, not the active flag.
  public static boolean isPrinterForSelectedKitchen(POSlibApp app, PlaceType placeType) {
    for (Printer printer : app.getPrinters()) {
      if (printer.supportsMode(Printer.getCorrespondingMode(placeType)) && printer.isSelected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param app      to get printers list
   * @param tableSet modifiable set of {@link PlaceType}
   * @return {@link KitchenPrinterStatus} for selected {@link PlaceType}s from given {@param tableSet}
   * <p>
   * This method checks if the {@link #retrieveSelectedPrinters(POSlibApp)} list supports the given places.
   */
  public static KitchenPrinterStatus isPrinterSupportsPlaces(POSlibApp app, Set<PlaceType> tableSet) {
    // Every place some printer covers is removed from the set passed in, so afterwards the caller
    // sees which places remain uncovered; pass a copy to keep the original. Example: {A, B} with
    // one printer covering A and another covering B leaves an empty set and returns all; only A
    // covered leaves {B} and returns not_all; nothing covered returns none with the set untouched.
    // An empty set also returns none, since status only changes on a removal.
    KitchenPrinterStatus status = KitchenPrinterStatus.none;

    for (Printer printer : retrieveSelectedPrinters(app)) {
      for (Iterator<PlaceType> iterator = tableSet.iterator(); iterator.hasNext(); ) {//it removes all
        PlaceType placeType = iterator.next();
        if (printer.supportsMode(Printer.getCorrespondingMode(placeType))) {
          iterator.remove();
          status = KitchenPrinterStatus.not_all;
        }
      }
    }

    if (status == KitchenPrinterStatus.none) {
      return KitchenPrinterStatus.none;
    }
    if (tableSet.isEmpty()) {
      return KitchenPrinterStatus.all;
    }
    return KitchenPrinterStatus.not_all;
  }

  // True only for an active, selected fiscal printer using one of the three protocols listed here;
  // fiscal printers on any other protocol do not count.
  public static boolean isReceiptCopyPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.FISCAL) && (printer.getProtocol() == Printer.Protocol.POSNET
          || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE
          || printer.getProtocol() == Printer.Protocol.OBDERA)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isReportPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.PRINT_REPORTS)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param appIdentifier from POSLibApp#getTerminalShortId
   * @return true if there is no event for given transaction with status ReceiptStatus#in_queue
   * false otherwise
   */
  public static boolean isTransactionNotSendToPrint(Transaction transaction, String appIdentifier) {

    // Matches in_queue events for this transaction and terminal; an empty result means nothing is
    // waiting, so the method returns true. Rows deactivated by removeTransactionEvents no longer
    // match because of the active=1 filter.
    List<OrderPrintEvent> list = OrderPrintEventTableWelroRia.get("transaction_id='"
        + transaction.getId() + "' AND active=1 AND terminal_short_id='" +
        appIdentifier + "' AND  receipt_status='" + ReceiptStatus.in_queue + "'",
        "created_at DESC", 1, 0);

    return list.isEmpty();
  }

  /**
   * Method check if at least one of printers returned by {@link PBLPrinterUtils#retrieveSelectedPrinters(POSlibApp)}
   * supports trial mode i.e a specified by {@link Mode#TRIAL}
   *
   * @param app instance of {@link POSlibApp}
   * @return true if at least one printer supports trial, otherwise false
   */
  public static boolean isTrialPrinterPresent(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.supportsMode(Mode.TRIAL)) {
        return true;
      }
    }
    return false;
  }

  // Marks every given item as kitchen-notified with the same status, printer, transaction and
  // timestamp. The events returned by each setKitchenNotified call are collected and passed to
  // PBLSyncUtils.sendToAllDevices in one batch after the loop; an empty item list still makes that
  // call with an empty list.
  public static void onSendToPrinter(ReceiptStatus status, POSlibApp app, Transaction transaction, List<OrderItem> orderItems, Printer selectedPrinter) {
    Date date = PBLDateUtils.getDate();
    List<OrderPrintEvent> orderPrintEvents = new ArrayList<>();
    for (OrderItem item : orderItems) {
      orderPrintEvents.addAll(item.setKitchenNotified(status, app, selectedPrinter, date, transaction, null));
    }
    PBLSyncUtils.sendToAllDevices(app, orderPrintEvents);
  }

  /**
   * send order transaction to {@param printer}
   *
   * @param app       application instance
   * @param appAction name of the app action passed with the transaction
   */
  public static void printAppTransaction(Transaction transaction, Printer printer, POSlibApp app, String appAction) {
    // The transaction is passed by key and the printer by its id string, so the printer must have
    // a non-null id.
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(transaction.getId());
    app.addPassableObject(key, transaction);
    bundle.putString("bundle_transaction_id", key);
    bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    bundle.putString("bundle_app_action", appAction);
    sendPrinterIntents("org.velterix.galmelor.printer.APP_TRANSACTION", bundle, app);
  }

  // When the order has an invoice, its invoice order and positions are loaded from the database
  // and attached before sending, so the invoice travels with its content; otherwise the plain
  // receipt path is used. Both paths also trigger the drawer and barcode intents.
  public static void printInvoiceOrReceipt(POSlibApp app, Order order, boolean isCopy) {
    Invoice invoice = order.getInvoice();
    if (invoice != null) {
      invoice.setInvoiceOrder(InvoiceOrderTableWelroRia.getFirst("invoice_id ='" + invoice.getId() + "'", null));
      invoice.setInvoicePositions(InvoicePositionTableWelroRia.get("invoice_id ='" + invoice.getId() + "'", null));
      sendPrintOrderAndInvoiceIntents(app, order, invoice, isCopy);
    } else {
      sendPrintOrderIntents(app, order);
    }
  }

  // True for the ten listed types only; receipt, item_return, kitchen_notification, the report
  // types and other give false. Combined with translateActionToOrderPrintType, PRINT_SHORT_NO maps
  // to short_no and gives true, while PRINT_ORDER maps to receipt and gives false.
  public static boolean printNeedOrderPrintEvent(OrderPrintType type) {
    return type == OrderPrintType.delivery
        || type == OrderPrintType.short_no
        || type == OrderPrintType.barcode
        || type == OrderPrintType.deposit_confirmation
        || type == OrderPrintType.trial
        || type == OrderPrintType.client_card_code
        || type == OrderPrintType.completed
        || type == OrderPrintType.card_points
        || type == OrderPrintType.invoice
        || type == OrderPrintType.credit_card_confirmation;
  }

  /**
   * <p>Method checks if short number should be printed after hold for current order.
   */
  public static boolean printShortNoAfterHold(Order order) {
    // Deposit-status orders and orders that need no kitchen never print. Then the preference
    // decides: pay gives false, always gives true, once and hold give true only while the short
    // number is unprinted, and any other value gives false. Compared with printShortNoAfterPay,
    // always returns true from both methods, and once is allowed by both but gated on
    // isShortNoPrinted each time.
    if (order.getStatus() == Status.paid_refundable_deposit || order.getStatus() == Status.refunded_refundable_deposit)
      return false;
    if (!order.isKitchenNeeded()) return false;

    SecondaryOrderNumberPrintType secondaryType = PBLPreferencesUtils.getSecondaryOrderPrintType();

    if (secondaryType == SecondaryOrderNumberPrintType.pay) {
      return false;
    }
    if (secondaryType == SecondaryOrderNumberPrintType.always) {
      return true;
    }
    if (secondaryType == SecondaryOrderNumberPrintType.once || secondaryType == SecondaryOrderNumberPrintType.hold) {
      return !order.isShortNoPrinted();
    }
    return false;
  }

  /**
   * <p>Method checks if short number should be printed after pay for current order.
   */
  public static boolean printShortNoAfterPay(Order order) {
    // Same guards as printShortNoAfterHold; then hold gives false, always and pay give true, once
    // gives true only while the short number is unprinted, and any other value gives false.
    if (order.getStatus() == Status.paid_refundable_deposit || order.getStatus() == Status.refunded_refundable_deposit)
      return false;
    if (!order.isKitchenNeeded()) return false;

    SecondaryOrderNumberPrintType secondaryType = PBLPreferencesUtils.getSecondaryOrderPrintType();

    if (secondaryType == SecondaryOrderNumberPrintType.hold) {
      return false;
    }
    if (secondaryType == SecondaryOrderNumberPrintType.always || secondaryType == SecondaryOrderNumberPrintType.pay) {
      return true;
    }
    if (secondaryType == SecondaryOrderNumberPrintType.once) {
      return !order.isShortNoPrinted();
    }
    return false;
  }

  /**
   * Updates address data of printers connected through given {@link BistroDevice} and deselects those
   * which are no longer added to that device or are not selected on it.
   *
   * @param app    instance of {@link POSlibApp}
   * @param device instance of {@link BistroDevice}
   */
  public static void refreshActiveAppPrinters(POSlibApp app, BistroDevice device) {
    // activeAppPrinters is the device's own printer list; matching against it goes through
    // containsPrinter and indexOfPrinter, which compare each local printer's getPrinter() with the
    // device printer's id.
    List<Printer> activeAppPrinters = device.getAddedPrintersToThisDevice();
    for (Printer appPrinter : (List<Printer>) getAppConnectedPrinters(app, device)) {
      // A printer matched by address has no serial yet: it receives the device's terminal id as
      // its serial, so later getAppConnectedPrinters calls match it by serial. A printer matched
      // by serial only has its address refreshed when the device IP changed. Each change is
      // persisted at once.
      if (appPrinter.getDeviceSerialNumber() == null) {
        appPrinter.setDeviceSerialNumber(device.getTerminalShortId());
        appPrinter.setDeviceAddress(device.getIP());
        appPrinter.persistWithTime(PBLDateUtils.getDate());
      } else if (!appPrinter.getDeviceAddress().equals(device.getIP())) {
        appPrinter.setDeviceAddress(device.getIP());
        appPrinter.persistWithTime(PBLDateUtils.getDate());
      }
      // A selected printer the device no longer lists is deselected, removed with the flag true
      // and reported by a toast; continue skips the second check, which could not match it anyway.
      if (!containsPrinter(activeAppPrinters, appPrinter) && appPrinter.isSelected()) {
        appPrinter.setSelected(false);
        appPrinter.persistWithTime(PBLDateUtils.getDate());
        sendRemovePrinterIntent(app, appPrinter, true);
        app.showToast(R.string.error_app_printer_turned_off, 2);
        continue;
      }
      // If the device still lists the printer but has deselected it there, the local copy is
      // deselected too and removed with the flag false. Printers already deselected locally are
      // left alone by both checks, so no repeated remove intents or toasts are sent.
      int i = indexOfPrinter(activeAppPrinters, appPrinter);
      if (i > -1) {
        Printer idbPrinter = (Printer) activeAppPrinters.get(i);
        if (idbPrinter != null) {
          if (!idbPrinter.isSelected() && appPrinter.isSelected()) {
            appPrinter.setSelected(false);
            appPrinter.persistWithTime(PBLDateUtils.getDate());
            sendRemovePrinterIntent(app, appPrinter, false);
            app.showToast(R.string.error_app_printer_turned_off, 2);
          }
        }
      }
    }
  }

  // Deactivates every in_queue event of the transaction on this terminal by setting active to
  // false and persisting with one shared timestamp. Called before each outcome of an app
  // transaction is recorded, so a finished transaction no longer counts as queued in
  // isTransactionNotSendToPrint.
  public static void removeTransactionEvents(Transaction transaction, String appIdentifier) {
    List<OrderPrintEvent> list = OrderPrintEventTableWelroRia.get("transaction_id=\"" + transaction.getId() + "\""
        + " AND active=1 AND terminal_short_id='" + appIdentifier + "' AND "
        + " receipt_status=\"" + ReceiptStatus.in_queue + "\"", "created_at DESC", 0, 0);
    Date date = PBLDateUtils.getDate();
    for (OrderPrintEvent event : list) {
      event.setActive(false);
      event.persistWithTime(date);
    }
  }

  /**
   * Following method checks in data base in {@link Printer} which printers are currently active for
   * passed terminal id
   *
   * @param terminalShortId device identifier
   * @return list of printers from database
   */
  public static List<Printer> retrievePrinters(String terminalShortId) {
    // Reads the active printers of the given terminal straight from the database, independent of
    // app.getPrinters().
    List<Printer> list = PrinterTableWelroRia.get("active=1 AND terminal_short_id='" + terminalShortId + "'", null);
    // copy which can be modified while being iterated
    return new CopyOnWriteArrayList<>(list);
  }

  /**
   * Following method returns copies of available printers; printers connected through app
   * or http service are included only when they are dev printers
   *
   * @param app {@link POSlibApp} if application instance
   * @return list of cloned printers
   */
  public static ArrayList<Printer> retrievePrintersToSend(POSlibApp app) {
    // Printers of the app and http_service connection types are included only when isDev() is
    // true; printers of every other type are always included. Each entry is built through the
    // Printer copy constructor rather than being the app's own instance.
    ArrayList<Printer> list = new ArrayList<>();
    for (Printer printer : app.getPrinters()) {
      if (printer.getConnectionType() == DeviceConnectionType.app || printer.getConnectionType() == DeviceConnectionType.http_service) {
        if (printer.isDev()) {
          list.add(new Printer(printer));
        }
      } else {
        Printer library = new Printer(printer);
        list.add(library);
      }
    }
    return list;
  }

  /**
   * Method retrieve list of printers from app instance and filter them to get only these which are active and selected
   *
   * @param app {@link POSlibApp} instance of application
   * @return return array list of {@link Printer}
   */
  public static ArrayList<Printer> retrieveSelectedPrinters(POSlibApp app) {
    // Null entries are skipped. Most is*Present checks and sendOpenDrawer are built on this list,
    // so an unselected or inactive printer is invisible to them.
    ArrayList<Printer> listSelected = new ArrayList<>();
    for (Printer printer : app.getPrinters()) {
      if (printer != null && printer.isSelected() && printer.isActive()) {
        listSelected.add(printer);
      }
    }
    return listSelected;
  }

  // Does nothing if the printer, its id, the transaction or the app is missing; otherwise it sends
  // the transaction key, printer id and app action under the retry action.
  public static void retryTransaction(Transaction transaction, Printer selectedPrinter, POSlibApp app, String appAction) {
    if (selectedPrinter == null || selectedPrinter.getId() == null || transaction == null || app == null) {
      return;
    }
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(transaction.getId());
    app.addPassableObject(key, transaction);
    bundle.putString("bundle_transaction_id", key);
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    bundle.putString("bundle_app_action", appAction);
    sendPrinterIntents("org.velterix.galmelor.printer.RETRY_TRANSACTION", bundle, app);
  }

  // The printer must already have an id, since it is sent as a string.
  public static void sendAddPrinterIntent(POSlibApp app, Printer printer) {
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.ADD_PRINTER", bundle, app);
  }

  // A null cart still sends the action, with an empty bundle.
  public static void sendAutoDeliveryIntents(POSlibApp app, Cart cart) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, cart, "bundle_cart_id");
    sendPrinterIntents("org.velterix.galmelor.printer.NOTIFY_AUTO_DELIVERY", bundle, app);
  }

  // Sends two intents in sequence, the cancellation and then its copy, each with a freshly built
  // bundle holding the order key, the terminal info key and the amount.
  public static void sendCardCancellation(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo, double paymentAmount) {
    Bundle bundle = new Bundle();
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(order.getId());
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle.putDouble("bundle_amount", paymentAmount);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION", bundle, app);

    bundle = new Bundle();
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    key = PBLCommunicationUtils.getPassBeanToPrinterKey(order.getId());
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle.putDouble("bundle_amount", paymentAmount);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION_COPY", bundle, app);
  }

  // The terminal info key comes from PBLCommunicationUtils.getObject() rather than from a bean id,
  // and no order is attached.
  public static void sendCardConfirmation(POSlibApp app, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION", bundle, app);
  }

  public static void sendCardConfirmationCopy(POSlibApp app, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION_COPY", bundle, app);
  }

  // Same as the two-argument version, with the order added as a passable bean after the terminal
  // info.
  public static void sendCardConfirmation(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION", bundle, app);
  }

  public static void sendCardConfirmationCopy(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION_COPY", bundle, app);
  }

  // Pass-through to sendPrinterIntents; the caller supplies both the action and the prepared
  // bundle.
  public static void sendCardConfirmationCopyIntent(String action, Bundle bundle, POSlibApp app) {
    sendPrinterIntents(action, bundle, app);
  }

  // Like the order overload, it sends the cancellation and then the copy; each bundle gets its own
  // getObject() key for the same terminal info object, plus the amount.
  public static void sendCardCancellation(POSlibApp app, PaymentTerminalInfo paymentTerminalInfo, double paymentAmount) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle.putDouble("bundle_amount", paymentAmount);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION", bundle, app);

    bundle = new Bundle();
    key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle.putDouble("bundle_amount", paymentAmount);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION_COPY", bundle, app);
  }

  // The refund and void senders share one shape: terminal info under a getObject() key, the order
  // as a passable bean, then the action; the copy variants differ only in the action string.
  public static void sendCardRefund(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND", bundle, app);
  }

  public static void sendCardRefundCopy(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND_COPY", bundle, app);
  }

  public static void sendCardVoid(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID", bundle, app);
  }

  public static void sendCardVoidCopy(POSlibApp app, Order order, PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getObject();
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID_COPY", bundle, app);
  }

  // Unlike the bean senders, the cash entry goes into the bundle directly as a Serializable. A
  // null entry still sends the action with an empty bundle.
  public static void sendCashEntryPrinterIntent(POSlibApp app, CashReportEntries reportEntry) {
    Bundle bundle = new Bundle();
    if (reportEntry != null) {
      bundle.putSerializable("bundle_cash_entry", reportEntry);
    }
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CASH_ENTRY", bundle, app);
  }

  // The protocol is sent as its enum name(), so printerProtocol must be non-null; the IP and
  // fiscal id are sent as given.
  public static void sendFoundedPrinter(POSlibApp app, String ip, Printer.Protocol printerProtocol, String fiscalId, boolean
      isPosnetPrinter) {
    Bundle bundle = new Bundle();
    bundle.putString("bundle_ip_printer", ip);
    bundle.putString("bundle_protocol_printer", printerProtocol.name());
    bundle.putString("bundle_fiscal_id_printer", fiscalId);
    bundle.putBoolean("bundle_verify_printer", isPosnetPrinter);
    sendPrinterIntents("org.velterix.galmelor.printer.QUERY_FOUND_PRINTERS", bundle, app);
  }

  // Like the other report senders, it logs and returns when no printer is given, so nothing is
  // sent. printerMode and printerType travel as plain ints and lastReceiptReportNumber as a
  // string, next to the printer id.
  public static void sendGetDailyReportDataIntent(POSlibApp app, Printer selectedPrinter, int printerMode, int printerType,
                                                  String lastReceiptReportNumber) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("bundle_print_command_mode", printerMode);
    bundle.putInt("bundle_print_command_type", printerType);
    bundle.putString("bundle_print_last_daily_report_number", lastReceiptReportNumber);
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.REPORT_DAILY_DATA", bundle, app);
  }

  // Same as sendGetDailyReportDataIntent without the last report number;
  // translateActionToOrderPrintType maps this action to daily_report as well.
  public static void sendGetPrinterInfoIntent(POSlibApp app, Printer selectedPrinter, int printerMode, int printerType) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("bundle_print_command_mode", printerMode);
    bundle.putInt("bundle_print_command_type", printerType);
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.ACTION_GET_PRINTER_DATA", bundle, app);
  }

  // The cashier travels as a passable bean; translateActionToOrderPrintType maps both the login
  // and logout actions to receipt.
  public static void sendLoginCashierIntents(POSlibApp app, User cashier) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, cashier, "bundle_print_service_cashier_id");
    sendPrinterIntents("org.velterix.galmelor.printer.LOGIN_CASHIER", bundle, app);
  }

  public static void sendLogoutCashierIntents(POSlibApp app, User cashier) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, cashier, "bundle_print_service_cashier_id");
    sendPrinterIntents("org.velterix.galmelor.printer.LOGOUT_CASHIER", bundle, app);
  }

  // Kitchen and delivery notifications carry only the order key. NOTIFY_DELIVERY maps to delivery,
  // which printNeedOrderPrintEvent accepts; NOTIFY_KITCHEN maps to kitchen_notification, which it
  // does not.
  public static void sendNotifyDeliveryIntents(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.NOTIFY_DELIVERY", bundle, app);
  }

  public static void sendNotifyKitchenIntents(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.NOTIFY_KITCHEN", bundle, app);
  }

  // Clears the id on the caller's own order object before passing it, so the caller's order is
  // changed as well, and the bundle key is derived from a null id. It uses the same action as
  // sendNotifyKitchenIntents.
  public static void sendNotifySummaryKitchenIntents(POSlibApp app, Order order) {
    order.setId((UUID) null);
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.NOTIFY_KITCHEN", bundle, app);
  }

  // Sends one open-drawer intent per active, selected printer with drawer mode; the isSelected
  // test repeats the filter of retrieveSelectedPrinters. With no such printer nothing is sent.
  public static void sendOpenDrawer(POSlibApp app) {
    for (Printer printer : retrieveSelectedPrinters(app)) {
      if (printer.isSelected() && printer.supportsMode(Mode.DRAWER)) {
        sendOpenDrawerIntent(app, printer);
      }
    }
  }

  // The drawer opens when at least one active payment asks for it; break ends the payment loop
  // after the first such payment, so two qualifying payments still open each drawer printer only
  // once. Printers come from app.getPrinters() and are filtered by selection and drawer mode only.
  public static void sendOpenDrawerForPayment(Order order, POSlibApp app) {
    List<Payment> payments = order.getActivePayments();
    for (Payment payment : payments) {
      if (payment.shouldOpenDrawer()) {
        List<Printer> printers = app.getPrinters();
        for (Printer printer : printers) {
          if (printer.isSelected() && printer.supportsMode(Mode.DRAWER)) {
            sendOpenDrawerIntent(app, printer);
          }
        }
        break;
      }
    }
  }

  public static void sendOpenDrawerIntent(POSlibApp app, Printer selectedPrinter) {
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.OPEN_DRAWER", bundle, app);
  }

  // The order and loyalty card go in as passable beans; the item list is registered separately
  // under a key built from the order id. sendPrintChargedPoints builds the same bundle with the
  // charge action, and both actions map to card_points.
  public static void sendPrintAddedPoints(POSlibApp app, Order order, LoyaltyCard card, List<OrderItem> items) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    bundle = putPassableBeanInBundle(bundle, app, card, "bundle_print_service_loyalty_card_id");
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(order.getId());
    bundle.putString("bundle_print_service_paid_with_points", key);
    app.addPassableObject(key, items);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_ADD_POINTS", bundle, app);
  }

  // Also called at the end of the order, invoice and trial print paths.
  public static void sendPrintBarcode(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_BARCODE", bundle, app);
  }

  // The cart goes by key; this action maps to short_no, like PRINT_SHORT_NO.
  public static void sendPrintCartNo(POSlibApp app, Cart cart) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, cart, "bundle_cart_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CART_NO", bundle, app);
  }

  public static void sendPrintChargedPoints(POSlibApp app, Order order, LoyaltyCard card, List<OrderItem> items) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    bundle = putPassableBeanInBundle(bundle, app, card, "bundle_print_service_loyalty_card_id");
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(order.getId());
    bundle.putString("bundle_print_service_paid_with_points", key);
    app.addPassableObject(key, items);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_CHARGE_POINTS", bundle, app);
  }

  // A random UUID makes the key unique per call, so the command lists of two calls never share a
  // key. The printer is optional: with a null printer the bundle carries no printer id.
  public static void sendPrintCommands(POSlibApp app, String externalIdentifier, Printer printer, List<AbstractCommand> abstractCommands) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(UUID.randomUUID());
    bundle.putString("bundle_print_commands", key);
    app.addPassableObject(key, abstractCommands);
    bundle.putString("bundle_external_identifier", externalIdentifier);
    if (printer != null) {
      bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    }
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_COMMANDS", bundle, app);
  }

  // The start and end dates go into the bundle as Serializable values as given; a null printer is
  // logged and nothing is sent.
  public static void sendPrintCustomReportIntent(POSlibApp app, Date dateStart, Date dateEnd, Printer selectedPrinter) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putSerializable("bundle_print_service_date_start", dateStart);
    bundle.putSerializable("bundle_print_service_date_end", dateEnd);
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.REPORT_CUSTOM", bundle, app);
  }

  // After sending, the current date is stored as the last daily-report reminder date; this happens
  // whether or not the report later prints, and not at all when the printer is null.
  public static void sendPrintDailyReportIntent(POSlibApp app, Printer selectedPrinter) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.REPORT_DAILY", bundle, app);
    PBLPreferencesUtils.putRemindCloseFiscalDailyReportsLastDate(PBLDateUtils.getDate());
  }

  // Order and invoice settings go in as passable beans together with the copy flag; the settle
  // variant builds the same bundle under another action, and both map to deposit_confirmation.
  public static void sendPrintDepositConfirmationIntents(POSlibApp app, Order order, InvoiceSettings invoiceSettings, boolean isCopy) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    bundle = putPassableBeanInBundle(bundle, app, invoiceSettings, "bundle_invoice_settings_id");
    bundle.putBoolean("bundle_print_service_print_invoice_copy", isCopy);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_ORDER_DEPOSIT_CONFIRMATION", bundle, app);
  }

  // Sent only when the order's non-loyalty-card fraction is above zero; a fraction of 0 or less
  // sends nothing. sendPrintKekemeke uses the same guard, and both actions map to
  // client_card_code.
  public static void sendPrintDirectBistro(POSlibApp app, Order order) {
    if (order.getNonLoyaltyCardFraction() > 0.0) {
      Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
      sendPrinterIntents("org.velterix.galmelor.printer.PRINT_DIRECTBISTRO", bundle, app);
    }
  }

  public static void sendPrintKekemeke(POSlibApp app, Order order) {
    if (order.getNonLoyaltyCardFraction() > 0.0) {
      Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
      sendPrinterIntents("org.velterix.galmelor.printer.PRINT_KEKEMEKE", bundle, app);
    }
  }

  public static void sendPrintKitchenCompleted(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_KITCHEN_COMPLETION", bundle, app);
  }

  // Same shape as sendPrintCommands, carrying a list of text lines under a random-UUID key.
  public static void sendPrintLines(POSlibApp app, String externalIdentifier, Printer printer, List<String> lines) {
    Bundle bundle = new Bundle();
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(UUID.randomUUID());
    bundle.putString("bundle_print_service_lines", key);
    app.addPassableObject(key, lines);
    bundle.putString("bundle_external_identifier", externalIdentifier);
    if (printer != null) {
      bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    }
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_LINES", bundle, app);
  }

  // Unlike the daily report, the monthly report leaves the stored reminder date unchanged.
  public static void sendPrintMonthlyReportIntent(POSlibApp app, Printer selectedPrinter) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.REPORT_MONTHLY", bundle, app);
  }

  // Sends in this order: open the drawer for qualifying payments, print the order, then the
  // barcode. printInvoiceOrReceipt takes this path when the order has no invoice.
  public static void sendPrintOrderIntents(POSlibApp app, Order order) {
    sendOpenDrawerForPayment(order, app);
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_ORDER", bundle, app);
    sendPrintBarcode(app, order);
  }

  // The order and cancelling cashier go in as passable beans; the set of items already added to
  // transactions is registered under a key built from the order id.
  public static void sendPrintOrderRefundIntents(POSlibApp app, Order order, User cashier, Set<OrderItem> itemsAlreadyAddedToTransactions) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    bundle = putPassableBeanInBundle(bundle, app, cashier, "bundle_order_cancelled_by");
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(order.getId());
    bundle.putString("bundle_order_items_already_refunded", key);
    app.addPassableObject(key, itemsAlreadyAddedToTransactions);
    sendPrinterIntents("org.velterix.galmelor.printer.REFUND_ORDER", bundle, app);
  }

  public static void sendPrintOrderShortNo(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_SHORT_NO", bundle, app);
  }

  // Also sends the barcode action afterwards, like the order print paths, but opens no drawer.
  public static void sendPrintOrderTrialIntents(POSlibApp app, Order order, User cashier) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    bundle = putPassableBeanInBundle(bundle, app, cashier, "bundle_print_service_cashier_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_ORDER_TRIAL", bundle, app);
    sendPrintBarcode(app, order);
  }

  // This action maps to other in translateActionToOrderPrintType.
  public static void sendPrintQrPromo(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_QR_PROMO", bundle, app);
  }

  // This action maps to refundable_deposit, which on success also gets the toast and broadcast in
  // the updateFiscalInfo overload taking a printer response.
  public static void sendPrintRefundableDeposit(POSlibApp app, Order order) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.REFUNDABLE_DEPOSIT", bundle, app);
  }

  // The cash report goes in as a passable bean; the action maps to custom_report.
  public static void sendPrintReport(POSlibApp app, CashReport report) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, report, "bundle_print_service_report_id");
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_REPORT", bundle, app);
  }

  public static void sendPrintSettleDepositConfirmationIntents(POSlibApp app, Order order, InvoiceSettings invoiceSettings, boolean isCopy) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, order, "bundle_print_service_order_id");
    bundle = putPassableBeanInBundle(bundle, app, invoiceSettings, "bundle_invoice_settings_id");
    bundle.putBoolean("bundle_print_service_print_invoice_copy", isCopy);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_ORDER_SETTLE_DEPOSIT_CONFIRMATION", bundle, app);
  }

  // Same null-printer guard as the other reports; no reminder date is stored.
  public static void sendPrintXDailyReportIntent(POSlibApp app, Printer selectedPrinter) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.REPORT_X_DAILY", bundle, app);
  }

  /**
   * sends the printer action without extras
   */
  public static void sendPrinterIntents(String action, POSlibApp app) {
    // The cast selects the Bundle overload, so a null bundle reaches app.sendPrinterIntents.
    sendPrinterIntents(action, (Bundle) null, app);
  }

  // The from-date goes in as a Serializable before the order key; the action maps to receipt.
  public static void sendReceiptCopyIntent(POSlibApp app, Order order, Date fromDate) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("bundle_print_service_date", fromDate);
    bundle = putPassableBeanInBundle(bundle, app, order, "bundle_print_service_order_id");
    sendPrinterIntents("org.velterix.galmelor.printer.RECEIPT_COPY", bundle, app);
  }

  // refreshActiveAppPrinters passes true when the device no longer lists the printer and false
  // when the device only deselected it.
  public static void sendRemovePrinterIntent(POSlibApp app, Printer printer, boolean appConnected) {
    Bundle bundle = new Bundle();
    bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    bundle.putBoolean("bundle_printer_remove", appConnected);
    sendPrinterIntents("org.velterix.galmelor.printer.REMOVE_PRINTER", bundle, app);
  }

  // The returned report string is forwarded unchanged next to the printer id.
  public static void sendReturnReportPrinterData(POSlibApp app, Printer selectedPrinter, String report) {
    if (selectedPrinter == null) {
      Log.e(LOG_TAG, "must specify printer for report");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("bundle_print_returned_report_data", report);
    bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    sendPrinterIntents("org.velterix.galmelor.printer.REPORT_RETURN_REPORT_DATA", bundle, app);
  }

  // The report goes in as a passable bean and the terminal info under a key built from the report
  // id, so the report must be non-null because its id is read directly.
  public static void sendTerminalSettlementReport(POSlibApp app, TerminalSettlementReport terminalSettlementReport,
                                                  PaymentTerminalInfo paymentTerminalInfo) {
    Bundle bundle = putPassableBeanInBundle(new Bundle(), app, terminalSettlementReport, "bundle_print_service_terminal_settlement_id");
    String key = PBLCommunicationUtils.getPassBeanToPrinterKey(terminalSettlementReport.getId());
    bundle.putString("bundle_payment_terminal_info", key);
    app.addPassableObject(key, paymentTerminalInfo);
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_TERMINAL_SETTLEMENT", bundle, app);
  }

  // Both parts are optional: a null notification or printer just leaves its entry out, and the
  // action is sent anyway.
  public static void sendUserNotificationPrinterIntent(Printer selectedPrinter, POSlibApp app, UserNotification userNotification) {
    Bundle bundle = new Bundle();
    if (userNotification != null) {
      bundle.putSerializable("bundle_user_notification", userNotification);
    }
    if (selectedPrinter != null) {
      bundle.putString("bundle_selected_printer_id", selectedPrinter.getId().toString());
    }
    sendPrinterIntents("org.velterix.galmelor.printer.PRINT_USER_NOTIFICATION", bundle, app);
  }

  // Same bundle as sendFoundedPrinter without the fiscal id, under the verify action.
  public static void sendVerifyPrinter(POSlibApp app, String ip, Printer.Protocol printerProtocol, boolean isPosnetPrinter) {
    Bundle bundle = new Bundle();
    bundle.putString("bundle_ip_printer", ip);
    bundle.putString("bundle_protocol_printer", printerProtocol.name());
    bundle.putBoolean("bundle_verify_printer", isPosnetPrinter);
    sendPrinterIntents("org.velterix.galmelor.printer.QUERY_VERIFY_PRINTERS", bundle, app);
  }

  public static void showFiscalizationAlert(Order order, Transaction transaction, Printer printer, POSlibApp app, AlertType alertType, String
      printResponse) {
    // Returns silently if the printer, transaction or app is null. For app transactions the
    // in_queue events are deactivated first; an alert is then shown locally only when a container
    // exists for the transaction with no dialog open, and the container is marked so later
    // failures of the same transaction open no second dialog. Without a container, or with a
    // dialog already open, the failure goes back through AppSendConnectionUtils, and an
    // IOException is only logged. Other transactions always show the alert.
    if (printer == null || transaction == null || app == null) {
      return;
    }
    if (transaction.isAppTransaction()) {
      removeTransactionEvents(transaction, app.getTerminalShortId());
      TransactionContainer transactionContainer = AppConnectionUtils.getTransactionMap().get(transaction.getId());
      if (transactionContainer != null && !transactionContainer.isDialogOpen()) {
        showPrintingErrorAlert(order, transaction, printer, app, alertType, printResponse);
        transactionContainer.setDialogOpen(true);
      } else {
        try {
          AppSendConnectionUtils.sendPrintFailure(transaction, app, alertType, printResponse);
        } catch (IOException e) {
          Log.e("GalmeLor", e.toString(), e);
        }
      }
    } else {
      showPrintingErrorAlert(order, transaction, printer, app, alertType, printResponse);
    }
  }

  /**
   * Method check if printer supports places set in input order, based on {@link OrderItem#getPlaceType()}.
   * It also involves SET_MEMBERS. If {@link Printer} has no place types return true
   */
  public static boolean supportPlaceShortNo(Order order, Printer printer) {
    // A printer without place types accepts every order. Otherwise the first item, or active set
    // member of an item, whose place type the printer supports gives true; an order with no items
    // gives false.
    if (!printer.hasPlaceTypes()) {
      return true;
    }
    List<OrderItem> all = order.getOrderItems(true);
    for (OrderItem item : all) {
      if (printer.supportsPlaceType(item.getPlaceType())) {
        return true;
      }
      for (OrderItem orderItem : item.getActiveSetMembers()) {
        if (printer.supportsPlaceType(orderItem.getPlaceType())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Method check if {@link com.galmelor.poslib.db.beans.Printer} supports the target
   * set in input order. If printer has no targets returns true.
   *
   * @param order   to check target
   * @param printer with supported targets
   * @return true if {@param printer} supports target of the order, false otherwise
   */
  public static boolean supportTarget(Order order, Printer printer) {
    // Same rule for targets: a printer with no configured targets accepts any order target.
    if (!printer.hasTargets()) {
      return true;
    }
    return printer.supportsTarget(order.getTarget());
  }

  /**
   * Method checks input action and based on it finds {@link OrderPrintType}
   *
   * @param action string action from {@link PrinterCommands}..
   * @return {@link OrderPrintType} or {@link OrderPrintType#other} if no action doesn't found
   */
  public static OrderPrintType translateActionToOrderPrintType(String action) {
    // Null and unknown actions both yield other. Several actions share a type: the card void,
    // refund and cancellation actions and their copies all give credit_card_canceled; login,
    // logout, receipt copy and order print give receipt; PRINT_REPORT gives custom_report.
    if (action == null) {
      return OrderPrintType.other;
    }
    switch (action) {
      case "org.velterix.galmelor.printer.REPORT_MONTHLY":
        return OrderPrintType.monthly_report;

      case "org.velterix.galmelor.printer.REPORT_DAILY":
      case "org.velterix.galmelor.printer.REPORT_DAILY_DATA":
      case "org.velterix.galmelor.printer.REPORT_RETURN_REPORT_DATA":
      case "org.velterix.galmelor.printer.ACTION_GET_PRINTER_DATA":
      case "org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA":
        return OrderPrintType.daily_report;

      case "org.velterix.galmelor.printer.REPORT_CUSTOM":
        return OrderPrintType.custom_report;

      case "org.velterix.galmelor.printer.REFUND_ORDER":
        return OrderPrintType.item_return;

      case "org.velterix.galmelor.printer.PRINT_ORDER_TRIAL":
        return OrderPrintType.trial;

      case "org.velterix.galmelor.printer.PRINT_ORDER":
        return OrderPrintType.receipt;

      case "org.velterix.galmelor.printer.PRINT_ORDER_INVOICE":
        return OrderPrintType.invoice;

      case "org.velterix.galmelor.printer.PRINT_SHORT_NO":
        return OrderPrintType.short_no;

      case "org.velterix.galmelor.printer.PRINT_BARCODE":
        return OrderPrintType.barcode;

      case "org.velterix.galmelor.printer.REFUNDABLE_DEPOSIT":
        return OrderPrintType.refundable_deposit;

      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION":
      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION_COPY":
        return OrderPrintType.credit_card_confirmation;

      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID":
      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID_COPY":
      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND":
      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND_COPY":
        return OrderPrintType.credit_card_canceled;

      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION":
      case "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION_COPY":
        return OrderPrintType.credit_card_canceled;

      case "org.velterix.galmelor.printer.PRINT_ORDER_DEPOSIT_CONFIRMATION":
        return OrderPrintType.deposit_confirmation;
      case "org.velterix.galmelor.printer.PRINT_ORDER_SETTLE_DEPOSIT_CONFIRMATION":
        return OrderPrintType.deposit_confirmation;

      case "org.velterix.galmelor.printer.PRINT_KEKEMEKE":
      case "org.velterix.galmelor.printer.PRINT_DIRECTBISTRO":
        return OrderPrintType.client_card_code;

      case "org.velterix.galmelor.printer.PRINT_QR_PROMO":
        return OrderPrintType.other;

      case "org.velterix.galmelor.printer.NOTIFY_DELIVERY":
      case "org.velterix.galmelor.printer.NOTIFY_AUTO_DELIVERY":
        return OrderPrintType.delivery;

      case "org.velterix.galmelor.printer.NOTIFY_KITCHEN":
        return OrderPrintType.kitchen_notification;

      case "org.velterix.galmelor.printer.PRINT_ADD_POINTS":
      case "org.velterix.galmelor.printer.PRINT_CHARGE_POINTS":
        return OrderPrintType.card_points;

      case "org.velterix.galmelor.printer.RECEIPT_COPY":
        return OrderPrintType.receipt;

      case "org.velterix.galmelor.printer.PRINT_CASH_ENTRY":
        return OrderPrintType.cash_report;

      case "org.velterix.galmelor.printer.PRINT_KITCHEN_COMPLETION":
        return OrderPrintType.completed;

      case "org.velterix.galmelor.printer.LOGIN_CASHIER":
      case "org.velterix.galmelor.printer.LOGOUT_CASHIER":
        return OrderPrintType.receipt;

      case "org.velterix.galmelor.printer.PRINT_CART_NO":
        return OrderPrintType.short_no;

      case "org.velterix.galmelor.printer.PRINT_USER_NOTIFICATION":
      case "org.velterix.galmelor.printer.OPEN_DRAWER":
      case "org.velterix.galmelor.printer.PRINT_TEST":
        return OrderPrintType.other;

      case "org.velterix.galmelor.printer.PRINT_REPORT":
        return OrderPrintType.custom_report;
    }
    return OrderPrintType.other;
  }

  // Records a print outcome as a new OrderPrintEvent. App transactions first lose their in_queue
  // events, even when the order is null; a null order then ends the call with nothing else
  // recorded.
  public static void updateFiscalInfo(String printerResponse, Order order, ResponseStatus success, POSlibApp app, Printer printer,
                                      OrderPrintType orderPrintType, Transaction transaction, boolean isLast) {
    if (transaction.isAppTransaction()) {
      removeTransactionEvents(transaction, app.getTerminalShortId());
    }
    if (order == null) {
      return;
    }
    // App transaction: SUCCESS gives printed, FAILED or any last attempt gives printing_error, and
    // any other status gives unknown. The event is persisted before the confirmation is sent to
    // the transaction's device, so an IOException while sending, which is only logged, leaves the
    // event stored.
    if (transaction.isAppTransaction()) {
      try {
        OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order, orderPrintType);
        if (success == ResponseStatus.SUCCESS) {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
        } else if (isLast || success == ResponseStatus.FAILED) {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.printing_error);
        } else {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.unknown);
        }
        orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
        AppSendConnectionUtils.sendPrintConfirmation(app, success, transaction.getDevice(), transaction, orderPrintType, isLast, printerResponse);
      } catch (IOException e) {
        Log.e("GalmeLor", e.toString(), e);
      }
    } else {
      // A local transaction failing with attempts still to come (FAILED, not last) is stored as
      // printing_error with persist() rather than persistWithTime, and the fiscalization alert is
      // raised. Example: a receipt FAILED with isLast false gives printing_error plus the alert,
      // while FAILED with isLast true falls through below to not_printed, a toast and the
      // sale-blocked alert.
      if (success == ResponseStatus.FAILED && !isLast) {
        OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order, orderPrintType);
        orderPrintEvent.setReceiptStatus(ReceiptStatus.printing_error);
        orderPrintEvent.persist();
        showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert, printerResponse);
      } else {
        OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order, orderPrintType);

        PBLLog.dev("  UPDATE FISCAL: " + success);

        // On success, receipts, invoices and refundable deposits also show the success toast and
        // broadcast the order id; other types are only marked printed. A FAILED status reaching
        // here implies isLast: receipts and invoices become not_printed and block sales, and other
        // types become printing_error.
        if (success == ResponseStatus.SUCCESS) {
          if (orderPrintType == OrderPrintType.receipt
              || orderPrintType == OrderPrintType.invoice
              || orderPrintType == OrderPrintType.refundable_deposit) {
            app.showToast(R.string.settings_printer_fiscalization_ok, 0, printer.getPrinterName());

            Intent intent = new Intent("action_order_fiscal_success");
            intent.putExtra("order_id", order.getId().toString());
            app.sendBroadcast(intent);
          }
          orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
        } else if (success == ResponseStatus.FAILED) {
          if (orderPrintType == OrderPrintType.receipt || orderPrintType == OrderPrintType.invoice) {
            app.showToast(R.string.settings_printer_fiscalization_failed, 2, printer.getPrinterName());
            orderPrintEvent.setReceiptStatus(ReceiptStatus.not_printed);
            app.runItemSaleBlockedAlert();
          } else {
            orderPrintEvent.setReceiptStatus(ReceiptStatus.printing_error);
          }
        } else {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.unknown);
        }
        orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
      }
    }
  }

  // Forwards with type invoice and isLast fixed to false, so a failed local invoice always takes
  // the printing_error-plus-alert branch; a null order means nothing is recorded.
  public static void updateFiscalInfoForInvoice(String printResponse, ResponseStatus success, POSlibApp app, Printer printer, Transaction transaction, Order
      transactionOrder) {
    if (transactionOrder != null) {
      updateFiscalInfo(printResponse, transactionOrder, success, app, printer, OrderPrintType.invoice, transaction, false);
    }
  }

  public static String getOrderItemString(OrderItem orderItem, boolean includeParentForPizza, final Context context, OrderPrintType orderPrintType,
                                          QuantityType quantityType) {
    // Builds the printed item line in three steps: choose the name by print type, prefix a
    // quantity according to quantityType, then for non-service items append the size in
    // parentheses and, when requested, ' - ' and the parent name. Example: a kitchen print of
    // 'Margherita', quantity 2, size 'Large', in normal quantity mode gives '2x Margherita
    // (Large)'.
    String string;
    String parentName = null;
    // Receipt-like types (receipt, not_fiscal_receipt, invoice, trial, item_return) may replace
    // the item name with the meal size's other name, but only when the item is configured for it,
    // the other name is non-empty and the item is not a service. The parent name prefers the
    // parent meal size's other name and falls back to the parent item name; the parent's meal size
    // is dereferenced without a check, so it must be set.
    if (orderPrintType == OrderPrintType.receipt || orderPrintType == OrderPrintType.not_fiscal_receipt || orderPrintType == OrderPrintType.invoice
        || orderPrintType == OrderPrintType.trial || orderPrintType == OrderPrintType.item_return) {

      string = orderItem.getItemName();

      if (orderItem.getItem() != null && orderItem.getItem().isGiveDifferentName()
          && orderItem.getMealSize() != null
          && (orderItem.getMealSize().getOtherName() != null && !orderItem.getMealSize().getOtherName().isEmpty())
          && !orderItem.isService() // service will keep specified name

          ) {
        string = orderItem.getMealSize().getOtherName();
      }

      if (includeParentForPizza && orderItem.getOrderItemParent() != null) {

        parentName = orderItem.getOrderItemParent().getMealSize().getOtherName();
        if (parentName == null || parentName.isEmpty()) {
          parentName = orderItem.getOrderItemParent().getItemName();
        }
      }
    } else {
      // Kitchen-side types (completed, kitchen_notification, delivery) print the split-pizza label
      // instead of the name for mixed pizzas; all remaining types use the plain item name and
      // parent item name.
      if (orderPrintType == OrderPrintType.completed || orderPrintType == OrderPrintType.kitchen_notification
          || orderPrintType == OrderPrintType.delivery) {
        if (orderItem.isMixedPizza()) {
          string = context.getString(R.string.pizza_split_label);
        } else {
          string = orderItem.getItemName();
          if (includeParentForPizza && orderItem.getOrderItemParent() != null) {
            parentName = orderItem.getOrderItemParent().getItemName();
          }
        }
      } else {
        string = orderItem.getItemName();
        if (includeParentForPizza && orderItem.getOrderItemParent() != null) {
          parentName = orderItem.getOrderItemParent().getItemName();
        }
      }
    }
    StringBuilder sb = new StringBuilder();

    // always prefixes every quantity, normal only quantities other than 1, and any other mode
    // none. Weighed items keep up to three decimals and others two: 0.4567 prints '0.457x', 2.0
    // prints '2x' and 2.5 prints '2.5x'.
    if (quantityType == QuantityType.always) {
      if (orderItem.isWeighable() || orderItem.isLateWeighted()) {
        sb.append(String.format(Locale.ENGLISH, "%sx %s", new DecimalFormat("0.###").format(orderItem.getQuantity()),string));
      }else{
        sb.append(String.format(Locale.ENGLISH, "%sx %s", new DecimalFormat("0.##").format(orderItem.getQuantity()),string));
      }
    } else if (quantityType == QuantityType.normal){
      if (orderItem.getQuantity() != 1) {
        if (orderItem.isWeighable() || orderItem.isLateWeighted()) {
          sb.append(String.format(Locale.ENGLISH, "%sx %s", new DecimalFormat("0.###").format(orderItem.getQuantity()),string));
        }else{
          sb.append(String.format(Locale.ENGLISH, "%sx %s", new DecimalFormat("0.##").format(orderItem.getQuantity()),string));
        }
      } else {
        sb.append(string);
      }
    }else{
      sb.append(string);
    }

    // The size suffix is skipped when a receipt-like print already used a different name, and when
    // the item has a single meal size whose name equals the booking_priority_normal string. trial
    // is absent from this list, so trial prints can append the size even after renaming.
    if (!orderItem.isService()) {
      if ((!(orderPrintType == OrderPrintType.receipt || orderPrintType == OrderPrintType.not_fiscal_receipt || orderPrintType == OrderPrintType.invoice
          || orderPrintType == OrderPrintType.item_return)
          || orderItem.getItem() == null
          || !orderItem.getItem().isGiveDifferentName() || (string == null || string.isEmpty())) &&
          !(PBLDbUtils.isSingleMealSize(orderItem) && context.getString(R.string.booking_priority_normal).equals(orderItem.getItemSizeName()))) {
        if (orderItem.isTimeItem()) {
          // for time item we omit anything, when needs to be paid in advance
          // but we can show duration, when it is item booked for later
          if (orderItem.isItemSizeTime() && (!orderItem.getMealSize().isPaidInAdvance() || orderItem.getStartOrderItem() != null)) {
            sb.append(String.format(Locale.ENGLISH, " (%s)", orderItem.getItemSizeTime()));
          }
        } else {
          // for other items show size name
          sb.append(String.format(Locale.ENGLISH, " (%s)", orderItem.getItemSizeName()));
        }
      }

      // The parent suffix needs both the flag and a parent, and comes after the size suffix, e.g.
      // 'Half (Large) - Pizza A'.
      if (includeParentForPizza && orderItem.getOrderItemParent() != null) {
        sb.append(" - ");
        sb.append(parentName);
      }
    }

    return sb.toString();
  }

  // These convenience overloads build a bundle with the optional printer id and/or the external
  // identifier, then delegate to the Bundle overload.
  public static void sendPrinterIntents(String action, Printer printer, POSlibApp app) {
    Bundle bundle = new Bundle();
    if (printer != null) {
      bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    }
    sendPrinterIntents(action, bundle, app);
  }

  public static void sendPrinterIntents(String action, POSlibApp app, String externalIdentifier) {
    Bundle bundle = new Bundle();
    bundle.putString("bundle_external_identifier", externalIdentifier);
    sendPrinterIntents(action, bundle, app);
  }

  public static void sendPrinterIntents(String action, Printer printer, POSlibApp app, String externalIdentifier) {
    Bundle bundle = new Bundle();
    if (printer != null) {
      bundle.putString("bundle_selected_printer_id", printer.getId().toString());
    }
    bundle.putString("bundle_external_identifier", externalIdentifier);
    sendPrinterIntents(action, bundle, app);
  }

  // Uses an empty printer response.
  public static void showFiscalizationAlert(Order order, Transaction transaction, Printer printer, POSlibApp app, AlertType alertType) {
    showFiscalizationAlert(order, transaction, printer, app, alertType, "");
  }

  // Every send in this class ends here; the action and bundle go to app.sendPrinterIntents
  // unchanged.
  public static void sendPrinterIntents(String action, Bundle bundle, POSlibApp app) {
    app.sendPrinterIntents(action, bundle);
  }

  // Cart variant with a simpler format than the order item one: no label, no '+ ' prefix and no
  // quantity; a returned ingredient gets only the without string before its name, whether or not
  // it was included. withPrices appends the gross total with two decimals in the default locale.
  public static String getItemDescription(CartItem cartItem, boolean withPrices, Context context) {
    StringBuilder sb = new StringBuilder();
    for (CartItemIngredient ingredient : cartItem.getIngredients()) {
      if (ingredient.isActive() && (!ingredient.isIncluded() || ingredient.isReturned())) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        if (ingredient.isReturned()) {
          sb.append(context.getString(R.string.without));
          sb.append(" ");
        }
        sb.append(ingredient.getName());
        if (withPrices) {
          sb.append(String.format(Locale.getDefault(), " (%.2f)", ingredient.getGrossPriceTotal()));
        }
      }
    }
    return sb.toString();
  }

  // Always renders one inline bitmap, even for printers with the ingredients-new-line mode, using
  // the label, the '+ ' or '-without' prefixes and quantities above 1 like the order item version;
  // devicePojo only supplies the width. An empty list means no active ingredient differs from the
  // recipe.
  public static List<Bitmap> getItemDescriptionBitmap(CartItem cartItem, boolean withPrices, Context context, Printer devicePojo,
                                                      PrintingFontSize fontSize, int margins) {
    int editableNestedMargin = PBLDisplayUtils.convertDpToPixel(margins * 2, context);
    List<Bitmap> bitmaps = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    for (CartItemIngredient ingredient : cartItem.getIngredients()) {
      if (ingredient.isActive() && (!ingredient.isIncluded() || ingredient.isReturned())) {
        if (sb.length() > 0) {
          sb.append(", ");
        } else {
          // add text for editable ingredients
          sb.append(context.getString(R.string.customize_order_item_dialog_fragment_ingredients));
          sb.append(": ");
        }
        sb.append(ingredient.isReturned() && ingredient.isIncluded() ? "-" + context.getString(R.string.without) + " " : "+ ");
        if (ingredient.getQuantity() > 1.0) {
          sb.append(new DecimalFormat("0.##").format(ingredient.getQuantity())).append("x ");
        }
        sb.append(ingredient.getName());
        if (withPrices) {
          sb.append(String.format(Locale.getDefault(), " (%.2f)", ingredient.getGrossPriceTotal()));
        }
      }
    }
    if (sb.length() > 0) {
      bitmaps.add(BitmapUtils.INSTANCE.generateBitmapWithPaddingLeft(
          new PrintingParams(sb.toString(), fontSize, 0, Layout.Alignment.ALIGN_NORMAL), devicePojo.translateWidth(),
          editableNestedMargin));
    }
    return bitmaps;
  }

  // Order-less outcome: app transactions lose their in_queue events and get a confirmation with
  // isLast false, and no OrderPrintEvent is written. Local transactions react only to FAILED,
  // raising the non-fiscal alert with a null order, which showPrintingErrorAlert turns into the
  // printing-error action and the generic title-plus-printer message.
  public static void updateFiscalInfo(String printerResponse, ResponseStatus responseStatus, POSlibApp app, Printer printer, OrderPrintType
      orderPrintType, Transaction transaction) {
    if (transaction.isAppTransaction()) {
      removeTransactionEvents(transaction, app.getTerminalShortId());
    }
    if (transaction.isAppTransaction()) {
      try {
        AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, orderPrintType, false, printerResponse);
      } catch (IOException e) {
        Log.e("GalmeLor", e.toString(), e);
      }
    } else {
      if (responseStatus == ResponseStatus.FAILED) {
        showFiscalizationAlert(null, transaction, printer, app, AlertType.nonFiscalizationAlert, printerResponse);
      }
    }
  }

  // Result of isPrinterSupportsPlaces: none when no selected printer covers any requested place,
  // all when together they cover every one, not_all otherwise.
  public enum KitchenPrinterStatus {
    none, all, not_all;

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static KitchenPrinterStatus[] getAllStatuses() {
      return new KitchenPrinterStatus[]{none, all, not_all};
    }
  }

  public static void updateFiscalInfo(Order order, ResponseStatus responseStatus, POSlibApp app, Printer printer, OrderPrintType orderPrintType, Transaction
      transaction, boolean isLast, User cashier) {
    // Variant that also stores the cashier on each event. Unlike the overload taking a printer
    // response, a null order is logged and returns before any in_queue events are deactivated, the
    // confirmation carries an empty response, and on success only receipts and invoices get the
    // toast, with no broadcast and no refundable_deposit case.
    if (order == null) {
      PBLLog.e(PBLPrinterUtils.class, "null order passed to updateFiscalInfo with ResponseStatus %s", responseStatus);
      return;
    }
    if (transaction.isAppTransaction()) {
      removeTransactionEvents(transaction, app.getTerminalShortId());
    }
    if (transaction.isAppTransaction()) {
      try {
        OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order, orderPrintType);
        if (responseStatus == ResponseStatus.SUCCESS) {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
        } else if (isLast || responseStatus == ResponseStatus.FAILED) {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.printing_error);
        } else {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.unknown);
        }
        orderPrintEvent.setUser(cashier);
        orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
        AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, orderPrintType, isLast, "");
      } catch (IOException e) {
        Log.e("GalmeLor", e.toString(), e);
      }
    } else {
      // Same local failure rule: FAILED before the last attempt records printing_error and raises
      // the fiscalization alert with an empty response, while a FAILED last attempt on a receipt
      // or invoice becomes not_printed and blocks sales.
      if (responseStatus == ResponseStatus.FAILED && !isLast) {
        OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order, orderPrintType);
        orderPrintEvent.setReceiptStatus(ReceiptStatus.printing_error);
        orderPrintEvent.setUser(cashier);
        orderPrintEvent.persist();
        showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
      } else {
        OrderPrintEvent orderPrintEvent = getOrderPrintEventForTransaction(app, printer, transaction, order, orderPrintType);

        PBLLog.dev("  UPDATE FISCAL: " + responseStatus);

        if (responseStatus == ResponseStatus.SUCCESS) {
          if (orderPrintType == OrderPrintType.receipt || orderPrintType == OrderPrintType.invoice) {
            app.showToast(R.string.settings_printer_fiscalization_ok, 0, printer.getPrinterName());
          }
          orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
        } else if (responseStatus == ResponseStatus.FAILED) {
          if (orderPrintType == OrderPrintType.receipt || orderPrintType == OrderPrintType.invoice) {
            app.showToast(R.string.settings_printer_fiscalization_failed, 2, printer.getPrinterName());
            orderPrintEvent.setReceiptStatus(ReceiptStatus.not_printed);
            app.runItemSaleBlockedAlert();
          } else {
            orderPrintEvent.setReceiptStatus(ReceiptStatus.printing_error);
          }
        } else {
          orderPrintEvent.setReceiptStatus(ReceiptStatus.unknown);
        }
        orderPrintEvent.setUser(cashier);
        orderPrintEvent.persistWithTime(PBLDateUtils.getDate());
      }
    }
  }
}
