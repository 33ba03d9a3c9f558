/*
 * Assembles the ordered list of printer commands for a delivery slip and wraps it in a
 * Transaction. initMessage is the entry point: it may narrow the layout, then appends the heading,
 * predicted time, order details, client and location blocks, items between dashed separators,
 * payment, end of form, print confirmation and an optional barcode block. The add helpers only
 * append to the list they are given, and they all read the mutable layout fields formWidth, indent
 * and charsPerLine. Those fields must therefore be settled before any helper runs; calling a
 * helper directly uses the wide defaults.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFBarcodeCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFEndCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFHeaderCommand;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.welroria.generated.UserTableWelroRia;

/**
 * Holds one order's printing context; layout fields are public and mutable, while order, client,
 * printer and location are fixed at construction.
 */
public class NovitusDeliveryCommand {
    public final Printer printer;
    public final Order order;
    public final OrderClient orderClient;
    /**
     * The four layout values below are the wide-format defaults; initMessage replaces them all for
     * old-format non-fiscal or thermal printers.
     */
    public int formWidth = 200;
    /**
     * Used only by the start-of-form command; the line commands take indent instead.
     */
    public int formMargin = 0;
    public int indent = 0;
    /**
     * Wrap width for wrapped text, payment text and item text, and the padding width for centred
     * separators.
     */
    public int charsPerLine = 38;
    public final POSlibApp app;
    public final Location location;

    /**
     * Used only to format the mixed-pizza part lines in addItem.
     */
    public final Locale locale = Locale.ENGLISH;
    /**
     * Passed to every form command and to item string building, so every line is tagged as
     * delivery printing.
     */
    public final OrderPrintType printType = OrderPrintType.delivery;

    public NovitusDeliveryCommand(Printer printer, Order order, OrderClient orderClient, POSlibApp application) {
        this.printer = printer;
        this.order = order;
        this.orderClient = orderClient;
        this.app = application;
        // The current location is read once here, so addLocationInfo prints the location that was
        // current when the command was built.
        this.location = app.getCurrentLocation();
    }

    /**
     * The heading line and the trailing empty line are added even when orderClient is null; only
     * the details between them depend on the client.
     */
    public final void addClientInfo(List commands) {
        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_delivery_to)));
        if (orderClient != null) {
            // The name wins over the email; the email fallback is added as a single line without
            // wrapping.
            if (!TextUtils.isEmpty(orderClient.getSanitizedName())) {
                addWrappedLine(commands, orderClient.getSanitizedName());
            } else if (!TextUtils.isEmpty(orderClient.getEmail())) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, orderClient.getEmail()));
            }
            if (orderClient.hasSanitizedFullStreet()) {
                addWrappedLine(commands, orderClient.getSanitizedFullStreet());
            }
            // Postcode and city share one wrapped line when both are present; a lone city is
            // wrapped, while a lone postcode is added as-is.
            if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()) && !TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                addWrappedLine(commands, orderClient.getSanitizedPostCode() + " " + orderClient.getSanitizedCity());
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                addWrappedLine(commands, orderClient.getSanitizedCity());
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode())) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, orderClient.getSanitizedPostCode()));
            }
            if (!TextUtils.isEmpty(orderClient.getPhone())) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_phone) + " " + orderClient.getPhone()));
            } else if (TextUtils.isEmpty(orderClient.getPhone()) && orderClient.getClient() != null) {
                orderClient.getClient().refresh();
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(orderClient.getClient().getPhone()) ? app.getString(R.string.clients_data_empty) : orderClient.getClient().getPhone())));
            } else {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(orderClient.getPhone()) ? app.getString(R.string.clients_data_empty) : orderClient.getPhone())));
            }
        }
        commands.add(new NovitusEmptyLineFormCommand(printer, formWidth, printType));

        // The client note prints only when the preference is enabled; false is passed as the
        // default.
        if (PBLPreferencesUtils.getPrintClientNote(false)) {
            if (orderClient != null && !TextUtils.isEmpty(orderClient.getNote())) {
                String note = orderClient.getNote();
                // The first 20 characters go after the comments label and the rest is split at
                // charsPerLine. For example, a 50-character note gives the label plus 20
                // characters, then the remaining 30 are passed to the splitter.
                if (note.length() > 20) {
                    String firstLine = note.substring(0, 20);
                    commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_comments) + " " + firstLine));

                    List<String> list = PBLStringUtils.splitStringByNumbers(note.substring(20), charsPerLine);
                    for (String line : list) {
                        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, line));
                    }
                } else {
                    commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_comments) + " " + note));
                }
                commands.add(new NovitusEmptyLineFormCommand(printer, formWidth, printType));
            }
        }

    }

    /**
     * The location name line is always added; the phone line only when a phone is set. An empty
     * line closes the block.
     */
    public final void addLocationInfo(List commands) {
        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, location.getName()));
        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        commands.add(new NovitusEmptyLineFormCommand(printer, formWidth, printType));
    }

    /**
     * Text of up to charsPerLine characters becomes one line. With the default of 38, a
     * 38-character street prints as-is and a 39-character one goes through the splitter.
     */
    public final void addWrappedLine(List commands, String text) {
        if (text.length() > charsPerLine) {
            List<String> list = PBLStringUtils.splitStringByNumbers(text, charsPerLine);
            for (String line : list) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, line));
            }
        } else {
            commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, text));
        }
    }

    /**
     * Each item is rendered by addItem in the order returned, so sets can expand into several
     * members.
     */
    public final void addOrderItems(List commands) {
        for (OrderItem orderItem : order.getOrderItems(true)) {
            addItem(commands, orderItem);
        }
    }

    /**
     * The driver line needs both a driver on the order and a user found by that driver's id; the
     * transaction id and the closing empty line are always added.
     */
    public final void addOrderDetails(List commands) {
        if (order.hasDriver()) {
            User user = UserTableWelroRia.getUser(order.getDriver().getId());
            if (user != null) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_driver) + " " + user.getNameOrEmail()));
            }
        }

        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer)));

        if (order.getSource() != null) {
            commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.source_filters_group_title) + " " + PBLStringUtils.getSourceString(order.getSource(), app)));
        }

        if (order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText())) {
            Note orderNote = order.getOrderNote();
            String content = orderNote.getFormatedTextToPrint();
            // This uses the same 20-character first line and charsPerLine split as the client note
            // in addClientInfo.
            if (content.length() > 20) {
                String firstLine = content.substring(0, 20);
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_comments) + " " + firstLine));

                List<String> list = PBLStringUtils.splitStringByNumbers(content.substring(20), charsPerLine);
                for (String line : list) {
                    commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, line));
                }
            } else {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_comments) + " " + orderNote.getFormatedTextToPrint()));
            }

        }

        // The guest count prints only for more than one guest, so zero or one adds nothing.
        if (order.getGuestsNumber() > 1) {
            commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.guest_count, order.getGuestsNumber())));
        }

        commands.add(new NovitusEmptyLineFormCommand(printer, formWidth, printType));
    }

    /**
     * Builds one multi-line string: an item line with the gross total after global discount, no
     * currency, then descriptions. The whole string is split at charsPerLine into form lines.
     */
    public final void addItem(List commands, OrderItem item) {
        StringBuilder itemText = new StringBuilder();
        itemText.append(PBLPrinterUtils.getOrderItemString(item, false, app, printType, QuantityType.normal) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(item.getGrossPriceTotalWithGlobalDiscount()) + "\n");

        // Mixed pizzas list each active part as an indented starred name, followed by that part's
        // description.
        if (item.isMixedPizza()) {
            for (OrderItem pizzaPart : item.getActiveSetMembers()) {
                String itemDescription = PBLPrinterUtils.getItemDescription(app, pizzaPart, printer);
                itemText.append(String.format(locale, "  * %s:\n%s", pizzaPart.getItemName(), itemDescription));
            }
        } else if (item.isSet() && item.isPrintItemsIndividually()) {
            for (OrderItem setMember : item.getSetMembers()) {
                addItem(commands, setMember);
            }
            return;
        } else {
            String itemDescription = PBLPrinterUtils.getItemDescription(app, item, printer);
            itemText.append(itemDescription);
        }

        List<String> list = PBLStringUtils.splitStringByNumbers(itemText.toString(), charsPerLine);
        for (String line : list) {
            commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, line));
        }
    }

    /**
     * The payment line is chosen by priority: paid online, then loyalty card, then the payment
     * type string, then the requested payment method. When none applies, only the amount-to-pay
     * line prints.
     */
    public final void addPayment(List commands) {
        String paymentString = PBLStringUtils.getPaymentTypeString(order);
        String paymentName = null;
        if (order.isPaidOnline()) {
            paymentName = app.getString(R.string.order_paid_online_info);
        } else if (order.isPaidByLoyaltyCard()) {
            paymentName = app.getString(R.string.order_paid_client_card_info);
        } else if (paymentString != null) {
            paymentName = app.getString(R.string.printing_print_epos_payment_type) + " " + paymentString;
        } else if (order.getRequestedPaymentMethod() != null) {
            // The requested method is refreshed before its short name is read.
            order.getRequestedPaymentMethod().refresh();
            paymentName = app.getString(R.string.recommended_payment_type_title) + " " + order.getRequestedPaymentMethod().getShortName();
        }
        if (paymentName != null) {
            // Long payment text keeps its first charsPerLine characters on one line and splits the
            // rest. For example, a 40-character name at width 31 prints 31 characters, then the
            // remaining 9.
            if (paymentName.length() > charsPerLine) {
                String firstLine = paymentName.substring(0, charsPerLine);
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, firstLine));
                List<String> list = PBLStringUtils.splitStringByNumbers(paymentName.substring(charsPerLine), charsPerLine);
                for (String line : list) {
                    commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, line));
                }
            } else {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, paymentName));
            }
        }
        // The total to pay is added in every case, formatted with currency, unlike item prices.
        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), this.app)));
    }

    /**
     * With no predicted date, the slip prints the fast label, the same as asap. Fixed and
     * countdown differ only in label; any other prediction type with a date prints nothing.
     */
    public final void addPredictedTime(List commands) {
        Date predictedAt = order.getPredictedAt();
        if (predictedAt != null) {
            if (order.getPredictionType() == PredictionType.fixed) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_predicted_at) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedAt)));
            } else if (order.getPredictionType() == PredictionType.countdown) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_predicted_at_to) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedAt)));
            } else if (order.getPredictionType() == PredictionType.asap) {
                commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_predicted_fast)));
            }
        } else {
            commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, app.getString(R.string.printing_print_predicted_fast)));
        }
    }


    /**
     * Builds a new command list on each call; the layout fields it may change stay changed for
     * this instance.
     */
    public Transaction initMessage() {
        // Narrower layout for old-format non-fiscal and thermal printers
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)
                || printer.getProtocol() == Printer.Protocol.THERMAL) {
            // These assignments come before any command is created, so the start form, every line
            // and every separator use the narrow values.
            formWidth = 22;
            formMargin = 2;
            indent = 14;
            charsPerLine = 31;
        }

        List commands = new LinkedList<>();
        // The totalizer status command is placed before the form starts.
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        commands.add(new NovitusStartFormCommand(printer, formWidth, formMargin, order, printType));
        // The order target is wrapped in dashes and padded to charsPerLine so it sits centred on
        // the heading line.
        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, PBLStringUtils.addSpacesAroundStrings("- " + order.getTarget().getPrintingTargetString(app) + " -", charsPerLine, true)));

        commands.add(new NovitusEmptyLineFormCommand(printer, formWidth, printType));

        addPredictedTime(commands);
        addOrderDetails(commands);
        addClientInfo(commands);
        addLocationInfo(commands);
        // The same dashed rule is added before and after the items to frame them.
        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, PBLStringUtils.addSpacesAroundStrings("- - - - - - - - - - - - - - -", charsPerLine, true)));
        addOrderItems(commands);
        commands.add(new NovitusFormLineCommand(printer, formWidth, indent, printType, PBLStringUtils.addSpacesAroundStrings("- - - - - - - - - - - - - - -", charsPerLine, true)));
        addPayment(commands);
        commands.add(new NovitusEmptyLineFormCommand(printer, formWidth, printType));

        // The form ends with the non-fiscalization alert type, followed by the print confirmation
        // for this order.
        commands.add(new NovitusEndFormCommand(printer, formWidth, printType, AlertType.nonFiscalizationAlert));

        commands.add(new NovitusAppConfirmPrint(printer, order, printType));

        // The barcode block is a separate non-fiscal print with a fixed width of 22 and margin of
        // 2, independent of formWidth. Thermal and Novitus protocols use their own command
        // families.
        if (printer.supportsMode(Mode.BARCODE)) {
            if (printer.getProtocol() == Printer.Protocol.THERMAL) {
                commands.add(new ThermalNFHeaderCommand(22, 2, printer, order));
                commands.add(new ThermalNFBarcodeCommand(printer, order.getBarcode()));
                commands.add(new ThermalNFEndCommand(22, printer));
            } else {
                commands.add(new NovitusNFHeaderCommand(22, 2, printer, order));
                commands.add(new NovitusNFBarcodeCommand(printer, order.getBarcode()));
                commands.add(new NovitusNFEndCommand(22, printer));
            }
        }

        // The transaction takes the list in the exact order it was built.
        return new Transaction(commands);
    }
}
