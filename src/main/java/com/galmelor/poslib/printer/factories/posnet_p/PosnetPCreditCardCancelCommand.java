/*
 * Builds a credit-card cancellation receipt as an ordered list of printer commands rather than a
 * single message. The list starts with a status check and then takes the location header from
 * appendLocationInfo. It continues with the order number, terminal details, date and time, the
 * status text, the amount and the copy label, and ends with PosnetAppConfirmPrint. All lines
 * target form 711. Callers read the list through getCommands. If the read fails, a
 * non-fiscalization alert is raised when an order is attached.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetPCreditCardCancelCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

  /**
   * Both formatters are static and use the default locale captured when the class loads. Every
   * instance shares them.
   */
  public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
  public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
  public PaymentTerminalInfo info;
  public Location location;
  public Context context;
  public boolean copy;
  /**
   * The width handed to addSpacesAroundStrings for the header, status and copy-label lines.
   */
  public int maxLength = 38;
  public double amount;
  public List<AbstractCommand> commands;
  /**
   * Every form line in the list is sent to this form number.
   */
  public int formNumber = 711;

  public PosnetPCreditCardCancelCommand() {
  }

  /**
   * @param order may be null
   * @param info  may be null
   */
  public PosnetPCreditCardCancelCommand(Printer printer, Context context, double amount,
      Location location, Order order, boolean copy, PaymentTerminalInfo info) {
    // Location and context must be non-null, because initMessage reads them unconditionally. Order
    // and info may be null.
    super(printer, OrderPrintType.credit_card_canceled);
    this.location = location;
    this.context = context;
    this.order = order;
    this.copy = copy;
    this.amount = amount;
    this.info = info;
    // Building the message also fills commands. The message itself ends up null.
    message = initMessage();
  }

  @Override
  public String initMessage() {
    // A new list is created on every call, so calling initMessage again rebuilds the receipt
    // instead of appending to it.
    commands = new LinkedList<>();
    commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));
    // Must run after the list is created, because appendLocationInfo adds to commands.
    appendLocationInfo();

    if (order != null) {
      commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.delivery_settlement_settle_order_number),
              order.getTransactionId(), type));
    }

    // The whole terminal block, covering POS ID, MID, AID, PAN, auth code and TC, is printed only
    // when terminal info exists.
    if (info != null) {
      commands.add(new PosnetSuperFormLine(printer, formNumber, "POS ID: ", info.getPosid(), type));
      commands.add(new PosnetSuperFormLine(printer, formNumber, "MID: ", info.getMid(), type));
      commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
      if (info.getAid() != null) {
        commands.add(new PosnetSuperFormLine(printer, formNumber, "AID: ", info.getAid(), type));
      }
      // Only the last four digits are kept. For example, "1234567890123456" prints as
      // "************3456". A null PAN or one of four characters or fewer prints just the twelve
      // asterisks.
      commands.add(new PosnetSuperFormLine(printer, formNumber, "PAN: ", String.format(Locale.getDefault(), "************%s",
              info.getPan() != null && info.getPan().length() > 4 ? info.getPan().substring(info.getPan().length() - 4) : ""), type));
      // The plain auth code is preferred. The transaction auth code is used only when the auth
      // code is null.
      if (info.getTransactionAuthCode() != null || info.getAuthCode() != null) {
        commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_auth_code),
                info.getAuthCode() == null ? info.getTransactionAuthCode() : info.getAuthCode(), type));
      }
      commands.add(new PosnetSuperFormLine(printer, formNumber, "TC: ", info.getTransactionCode(), type));
    }

    // Date and time come from the terminal's transaction date when info exists, otherwise from
    // PBLDateUtils.getDate().
    commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_date),
            DATE_FORMAT_DATE.format(info != null ? info.getTransactionDate() : PBLDateUtils.getDate()), type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_hour),
            DATE_FORMAT_TIME.format(info != null ? info.getTransactionDate() : PBLDateUtils.getDate()), type));

    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(context.getString(R.string.paymax_confirmation_sale), maxLength, formNumber), type));
    // The status line depends only on info: paymax_error when terminal info is present,
    // paymax_canceled when it is null.
    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(info != null ? context.getString(R.string.paymax_error) :
            context.getString(R.string.paymax_canceled), maxLength, formNumber), type));

    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    // The amount is formatted to two decimals in the default locale and followed by the location's
    // currency. For example, 12.5 gives "12.50" plus the currency, or "12,50" where the locale
    // uses a decimal comma.
    commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_amount) + ":",
            String.format(Locale.getDefault(), "%.2f %s", amount, location.getCurrency()), type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    // The copy flag selects between the client-copy and original labels.
    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(copy ? context.getString(R.string.paymax_confirmation_client_copy) :
        context.getString(R.string.paymax_confirmation_original), maxLength, formNumber), type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    // The confirm-print command is always the last entry, after four blank lines.
    commands.add(new PosnetAppConfirmPrint(printer, order, type));
    // Returning null leaves the base message empty. The printable content lives only in commands.
    return null;
  }

  @Override
  public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
    super.onUnableToReadResponse(app, transaction, printer);

    // Without an order, no alert is shown beyond the base handling.
    if (order != null) {
      PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
  }

  @Override
  public Order getOrder() {
    return order;
  }

  /**
   * Adds the header lines: name, street line, postcode and city, NIP, then a blank line. It
   * depends on commands already existing.
   */
  public final void appendLocationInfo() {

    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getName(), maxLength, formNumber), type));
    // The street line needs a street. The building is appended only with a street, and the
    // apartment only with a building. For example, "Main", "5" and "2" give "Main 5/2", while an
    // empty street drops the line even when a building is set.
    if (!TextUtils.isEmpty(location.getStreet())) {
      if (!TextUtils.isEmpty(location.getBuilding())) {
        if (!TextUtils.isEmpty(location.getApartment())) {
          commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding() +
              "/" + location.getApartment(), maxLength, formNumber), type));
        } else {
          commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding(), maxLength,
              formNumber), type));
        }
      } else {
        commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getStreet(), maxLength, formNumber), type));
      }
    }

    // If only one of postcode or city is set, the other is left out.
    if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
      commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), maxLength, formNumber),
          type));
    }
    // The NIP line is always added. A null NIP prints as "null" through string concatenation.
    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip) + ": " + location.getNip(),
            maxLength, formNumber), type));
    commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
  }

  /**
   * Returns the list built by the constructor, or null for an instance made with the no-argument
   * constructor.
   */
  public List<AbstractCommand> getCommands() {
    return commands;
  }
}
