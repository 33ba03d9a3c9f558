/*
 * Builds the ordered list of commands that make up a kitchen ticket for one printer, each command
 * holding one line of text. initKitchenCommands writes the order header, then groups items by
 * serving order and hands each top-level item to addOrderItemLines. addOrderItemLines picks one
 * change label for an item from its kitchen statuses, its progress and the previous item list. It
 * then prints the item line and its detail lines, and recurses into set members. Every line goes
 * through addKitchenLine or addKitchenFormattedLine, so all lines share the kitchen_notification
 * print type.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ASPAKitchenHelper {

  /**
   * Fixed locale for every String.format here, so number formatting on the ticket does not follow
   * the device language; the label texts still come from localized resources.
   */
  protected static final Locale LOCALE = Locale.ENGLISH;

  /**
   * Appends one print-line command; the order of the list is the order in which lines appear on
   * the ticket.
   */
  public static void addKitchenLine(List<AbstractCommand> commands, Printer printer,
      String line) {
    commands.add(new ASPANonFiscalPrintLineCommand(printer, OrderPrintType.kitchen_notification,
        line));
  }

  /**
   * Same as addKitchenLine but formats with LOCALE first, e.g. format "  %s:" with argument "X"
   * gives the line "  X:".
   */
  public static void addKitchenFormattedLine(List<AbstractCommand> commands, Printer printer,
      String format, Object... args) {
    commands.add(
        new ASPANonFiscalPrintLineCommand(printer, OrderPrintType.kitchen_notification,
            String.format(LOCALE, format, args)));
  }

  /**
   * Appends the lines for one item: at most one label line chosen by the first matching branch
   * below, the item line, then detail lines (guest number, set members or description, portions,
   * plates) and the item note. A non-null placeType limits which set members are printed; oldList
   * is the item list from the previous print and is used only to spot newly added items.
   */
  public static void addOrderItemLines(OrderPrintType orderPrintType, Order order,
      Printer printer, OrderItem item, POSlibApp app, List<AbstractCommand> commands,
      List<OrderItem> oldList, PlaceType placeType, boolean isAppTransaction,
      boolean isSupportingPrintEvents, boolean showGuestNo) {

    // Kitchen status names for this printer; the branches below test this set by enum name or by
    // placeType.toString().
    Set<String> statuses = item.getKitchenStatus(printer);

    // On CALL_ORDER printers food_alert is dropped, so the call-label branch below never fires for
    // them and that status no longer counts toward exactChanges.
    if (printer.supportsMode(Mode.CALL_ORDER)) {
      statuses.remove(KitchenStatus.food_alert.name());
    }

    // True when no status is left, e.g. a set holding only food_alert on a CALL_ORDER printer
    // becomes empty and counts as no changes.
    boolean exactChanges = statuses.isEmpty();

    String line = PBLPrinterUtils
        .getOrderItemString(item, true, app, orderPrintType);

    // Branch order matters because only the first match prints: a reprint status wins over
    // everything else and prints the line with no label. Next, active items whose progress is
    // on_the_way, completed or taken get the takeout label.
    if (item.isActive() && statuses.contains(KitchenStatus.reprint.name())) {
      addKitchenLine(commands, printer, line);
    } else if (item.isActive() &&
        (ProgressStatus.on_the_way.equals(item.getProgressStatus())
            || ProgressStatus.completed.equals(item.getProgressStatus())
            || ProgressStatus.taken.equals(item.getProgressStatus())
        )) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_takeout));
      addKitchenLine(commands, printer, line);
    } else if (item.isActive() && isAppTransaction) {
      addKitchenLine(commands, printer, line);
    } else if (item.isActive() && !oldList.contains(item)) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_added));
      addKitchenLine(commands, printer, line);
    } else if (placeType != null && statuses.contains(placeType.toString())) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_canceled));
      addKitchenLine(commands, printer, line);
    } else if (item.isActive() && statuses.contains(KitchenStatus.remove.toString())) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_canceled));
      addKitchenLine(commands, printer, line);
    } else if (item.isActive() && statuses.contains(KitchenStatus.food_alert.toString())) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_call));
      addKitchenLine(commands, printer, line);
    } else if (item.isActive() && !exactChanges) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_updated));
      addKitchenLine(commands, printer, line);
      String desc = KitchenStatus.getDescription(app, item, statuses);
      if (!TextUtils.isEmpty(desc)) {
        addKitchenFormattedLine(commands, printer, "   %s", desc);
      }
    } else if (!item.isActive() && !exactChanges) {
      addKitchenFormattedLine(commands, printer, "  %s:",
          app.getString(R.string.printing_print_epos_canceled));
      addKitchenLine(commands, printer, line);
    } else if (item.isActive()) {
      addKitchenLine(commands, printer, line);
    } else {
      // Inactive with no status left: the canceled label is printed only when the printer lacks
      // PRINT_MODIFY_STATUSES; the line itself is printed either way.
      if (!isSupportingPrintEvents) {
        addKitchenFormattedLine(commands, printer, "  %s:", app
            .getString(R.string.printing_print_epos_canceled));
      }
      addKitchenLine(commands, printer, line);
    }

    // Mixed pizzas list their active members inline as "  * name:description" instead of
    // recursing, so the members get no labels or notes of their own.
    if (item.isMixedPizza()) {
      if (showGuestNo) {
        addKitchenLine(commands, printer,
            String.format(LOCALE, "  %s %d", app.getString(R.string.guest_no),
                item.getGuestNo()));
      }
      for (OrderItem member : item.getActiveSetMembers()) {
        // A null placeType means no place filter, so every member is printed.
        if (member.getPlaceType() == placeType || placeType == null) {
          String defaultDescription = PBLPrinterUtils
              .getItemDescriptionFiscal(app, member, false);

          addKitchenLine(commands, printer, String.format(LOCALE, "  * %s:%s",
              member.getItemName(), defaultDescription));
        }
      }
      // The portion count is printed only when above one and not equal to 8, e.g. 4 prints, while
      // 8 and 1 do not.
      if (item.getPizzaSlices() > 1 && item.getPizzaSlices() != 8) {
        addKitchenLine(commands, printer,
            String.format(LOCALE, "    %s: %d",
                app.getString(R.string.printer_kitchen_portions),
                item.getPizzaSlices()));
      }
      if (item.getPlatesCount() > 1) {
        addKitchenLine(commands, printer,
            String.format(LOCALE, "    %s: %d", app.getString(R.string.printer_kitchen_plates),
                item.getPlatesCount()));
      }
    } else if (item.isSet()) {
      // A set's own line is already printed above; each member then goes through this same method
      // with the same filter, so members get their own labels and details.
      for (OrderItem member : item.getSetMembersToIterate()) {
        if (member.getPlaceType() == placeType || placeType == null) {
          addOrderItemLines(orderPrintType, order, printer, member, app, commands, oldList,
              placeType, isAppTransaction, isSupportingPrintEvents, showGuestNo);
        }
      }
      // Returns early, so the set's own note is never printed; member notes come from the
      // recursive calls.
      return;
    } else {
      if (showGuestNo) {
        addKitchenLine(commands, printer,
            String.format(LOCALE, "   %s %d", app.getString(R.string.guest_no),
                item.getGuestNo()));
      }
      String defaultDescription =
          PBLPrinterUtils.getItemDescriptionFiscal(app, item, false);
      // An empty description adds no lines; a non-empty one is split into several lines by
      // PBLStringUtils.splitStringByNumbers.
      if (defaultDescription.length() > 0) {
        List<String> list = PBLStringUtils.splitStringByNumbers(defaultDescription, 42);
        for (String s : list) {
          addKitchenLine(commands, printer, s);
        }
      }
      // Unlike mixed pizzas, 8 portions is hidden only for pizza items: 8 on a pizza prints
      // nothing, 8 on a non-pizza item prints, and 1 never prints.
      if (item.getPizzaSlices() > 1 && (item.getPizzaSlices() != 8 || !item.isPizza())) {
        addKitchenLine(commands, printer,
            String.format(LOCALE, "   %s: %d", app.getString(R.string.printer_kitchen_portions),
                item.getPizzaSlices()));
      }
      if (item.getPlatesCount() > 1) {
        addKitchenLine(commands, printer,
            String.format(LOCALE, "   %s: %d", app.getString(R.string.printer_kitchen_plates),
                item.getPlatesCount()));
      }
    }

    // Item notes go only under active items and are split into lines the same way as the
    // description.
    Note note = order.getOrderItemNote(item);
    if (note != null && item.isActive()) {
      List<String> list = PBLStringUtils
          .splitStringByNumbers(String.format(LOCALE, "    %s",
              note.getFormatedTextToPrint()), 42);
      for (String s : list) {
        addKitchenLine(commands, printer, s);
      }
    }
  }

  /**
   * Uses the device default locale, not LOCALE, when building the target line.
   */
  public static String getOrderTargetString(Order order, Context context) {
    Locale locale = Locale.getDefault();
    return PBLStringUtils.getTargetStringForPrinters(locale, order, context);
  }

  /**
   * Builds a complete kitchen ticket in a new list and returns it. A non-null group names the
   * place in the heading and filters set members in addOrderItemLines; oldList and
   * isAppTransaction are passed through unchanged.
   */
  public static List<AbstractCommand> initKitchenCommands(OrderPrintType orderPrintType,
      Printer printer, Order order, POSlibApp app, List<OrderItem> orderItems,
      List<OrderItem> oldList, PlaceType group, boolean isAppTransaction) {
    List<AbstractCommand> commands = new LinkedList<>();
    // Read once and passed down, so each item can decide whether an inactive item with no statuses
    // still gets a canceled label.
    boolean isSupportingPrintEvents = printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);

    // Heading of the form "- NAME -": the group's label upper-cased in the default locale, or the
    // generic kitchen label when group is null.
    addKitchenLine(commands, printer, "- " + ((group == null) ? app
        .getString(R.string.printer_group_kitchen_print) : app.getString(group.toStringId())
        .toUpperCase(Locale.getDefault())) + " -");

    if (!TextUtils.isEmpty(printer.getPrinterName()) && printer.supportsMode(Mode.NAME)) {
      addKitchenFormattedLine(commands, printer, " %s: %s",
          app.getString(R.string.printer_settings_printer_name), printer.getPrinterName());
    }
    addKitchenFormattedLine(commands, printer, " %s: %s",
        app.getString(R.string.printing_print_epos_date),
        PBLUtils.formatDateTime(order.getUpdatedAt()));
    // No-order tickets print a terminal line and the kitchen-print title in place of the
    // transaction id, order numbers, cashier and target line.
    if (order.isNoOrder()) {
      addKitchenFormattedLine(commands, printer, " %s %s", app
          .getString(R.string.settings_printers_app_terminal), PBLPrinterUtils
          .getResetTransactionId(order, printer));
      addKitchenFormattedLine(commands, printer, " %s",
          app.getString(R.string.order_history_print_kitchen).toUpperCase());
    } else {
      addKitchenFormattedLine(commands, printer, " %s: %s",
          app.getString(R.string.printing_print_transaction_epos_id),
          PBLPrinterUtils.getResetTransactionId(order, printer));
      // Negative secondary order numbers are skipped; zero is printed.
      if (order.getSecondaryOrderNo() > -1) {
        addKitchenFormattedLine(commands, printer, " %s: %s",
            app.getString(R.string.printing_print_short_order_no),
            order.getSecondaryOrderNo());
      }
      if (order.hasPagerNo()) {
        addKitchenFormattedLine(commands, printer, " %s: %s",
            app.getString(R.string.printing_print_short_pager_no),
            order.getPagerNo());
      }

      // A missing user prints the empty-data label instead of a name.
      addKitchenFormattedLine(commands, printer, " %s: %s",
          app.getString(R.string.printing_print_epos_cashier),
          (order.getUser() == null) ? app.getString(R.string.clients_data_empty)
              : PBLUtils.getUserFullName(order.getUser()));

      addKitchenLine(commands, printer,
          getOrderTargetString(order, app));
    }

    // Null client info adds no buyer line; likewise, a null recipient or a null address adds no
    // address line.
    String clientString = PBLUtils.getSanitizedClientInfo(order.getOrderClient(), app);
    if (clientString != null) {
      addKitchenFormattedLine(commands, printer, " %s: %s",
          app.getString(R.string.printing_print_epos_buyer),
          clientString);
    }
    OrderClient orderClient = order.getOrderRecipient();
    if (orderClient != null) {
      String adress = orderClient.getSanitizedStreetAndCity();
      if (adress != null) {
        addKitchenFormattedLine(commands, printer, " %s: %s",
            app.getString(R.string.printing_print_epos_address),
            adress);
      }
    }

    // Prediction lines need both the predicted time and the kitchen start time, otherwise a blank
    // line is printed. Countdown and fixed share the same time text and differ only in their
    // heading, asap prints just a label, and any other type prints nothing, not even the blank
    // line.
    if (order.getPredictedAt() != null && order.getKitchenStartedAt() != null) {
      if (PredictionType.countdown.equals(order.getPredictionType())) {
        addKitchenFormattedLine(commands, printer, " %s:",
            app.getString(R.string.printing_print_epos_prediction_type_countdown));
        addKitchenFormattedLine(commands, printer, " %s",
            PBLStringUtils
                .getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(),
                    order.getPredictionType()));
      } else if (PredictionType.fixed.equals(order.getPredictionType())) {
        addKitchenFormattedLine(commands, printer, " %s:",
            app.getString(R.string.printing_print_epos_prediction_type_fixed));
        addKitchenFormattedLine(commands, printer, " %s",
            PBLStringUtils
                .getPredictedDateForKitchen(app, order.getPredictedAt(), order.getKitchenStartedAt(),
                    order.getPredictionType()));
      } else if (PredictionType.asap.equals(order.getPredictionType())) {
        addKitchenFormattedLine(commands, printer, " %s",
            app.getString(R.string.printing_print_predicted_fast));
      }
    } else {
      addKitchenLine(commands, printer, "");
    }

    // The guest count appears only for two or more guests.
    if(order.getGuestsNumber() > 1){
      addKitchenFormattedLine(commands, printer," %s",
          app.getString(R.string.guest_count, order.getGuestsNumber()));
    }

    Note note = order.getOrderNote();
    if (note != null) {
      addKitchenFormattedLine(commands, printer, " %s: %s",
          app.getString(R.string.printing_print_epos_comments),
          note.getFormatedTextToPrint());
    }

    // TreeMap keeps serving orders in ascending numeric order, so the lowest group prints first;
    // items keep their input order within a group.
    Map<Integer, List<OrderItem>> itemGroup = new TreeMap<>();

    for (OrderItem item : orderItems) {
      List<OrderItem> temp = itemGroup.get(item.getServingOrder());
      if (temp == null) {
        temp = new LinkedList<>();
        itemGroup.put(item.getServingOrder(), temp);
      }
      temp.add(item);
    }

    if (printer.supportsMode(Mode.LINES)) {
      addKitchenLine(commands, printer, " ---------------------------");
    }

    // Separator lines such as " ----------[ 2 ]----------" appear only when the order has
    // different serving orders, and guest numbers only when guests differ.
    boolean isOrderSplittedByPlace = order.hasDifferentServedOrdersForKitchen();
    boolean showGuestNo = order.hasDifferentGuestNo();

    for (Integer key : itemGroup.keySet()) {
      List<OrderItem> temp = itemGroup.get(key);
      if (temp != null) {
        if (isOrderSplittedByPlace) {
          addKitchenFormattedLine(commands, printer,
              " ----------[ %d ]----------", key);
        }
        // print items for current printer
        for (OrderItem item : temp) {
          // Non-set items that have a parent are skipped here; addOrderItemLines prints set
          // members when it handles their parent.
          if (!item.isSet() && item.getOrderItemParent() != null) {
            continue;
          } else {
            addOrderItemLines(orderPrintType, order, printer, item,
                app, commands,
                oldList, group, isAppTransaction,
                isSupportingPrintEvents, showGuestNo);
            if (printer.supportsMode(Mode.LINES)) {
              addKitchenLine(commands, printer, " ---------------");
            }
          }
        }
        // A blank line closes each serving-order group.
        addKitchenLine(commands, printer, "");
      }
    }

    return commands;
  }


}
