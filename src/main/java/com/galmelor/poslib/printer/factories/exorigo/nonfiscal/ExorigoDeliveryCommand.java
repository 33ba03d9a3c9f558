/*
 * Builds the print transaction for a delivery ticket on the non-fiscal printer. After the status
 * and start commands it prints a centred target heading, then the predicted time and order details
 * (driver, transaction id, source, note, guest count). The recipient and location blocks follow,
 * then the items between two dashed lines, then the payment lines, an optional barcode, the end
 * command and an app confirmation print. Each helper appends to the one list that initMessage
 * creates and passes in. Every helper uses the shared printer, font, size and print type fields.
 * Text longer than lineLength is split with PBLStringUtils.splitStringByNumbers, and the client
 * record and requested payment method are refreshed before they are read.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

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
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.welroria.generated.UserTableWelroRia;

public class ExorigoDeliveryCommand {
    public String fontCode = "50";
    public String sizeCode = "11";

    public int lineLength = 40;

    /**
     * Used only to format the mixed-pizza member headings in addItem.
     */
    public final Locale locale = Locale.ENGLISH;

    public Printer printer;

    public POSlibApp app;

    public Location location;

    public Order order;

    public OrderClient client;

    /**
     * Every command here is tagged with this delivery print type unless the public field is
     * changed before initMessage.
     */
    public OrderPrintType printType = OrderPrintType.delivery;

    public ExorigoDeliveryCommand(Printer printer, Order order, OrderClient client, POSlibApp app) {
        this.printer = printer;
        this.order = order;
        this.client = client;
        this.app = app;
        // Read once here; addLocationLines prints from this stored location.
        this.location = app.getCurrentLocation();
    }

    public final void addRecipientLines(List commands) {
        // The heading always prints; every client line below is skipped when client is null.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_delivery_to)));
        if (client != null) {
            // The name takes priority over the e-mail, and only the name is wrapped; the e-mail
            // goes out as one line whatever its length.
            if (!TextUtils.isEmpty(client.getSanitizedName())) {
                addWrappedLine(commands, client.getSanitizedName());
            } else if (!TextUtils.isEmpty(client.getEmail())) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, client.getEmail()));
            }

            if (client.hasSanitizedFullStreet()) {
                addWrappedLine(commands, client.getSanitizedFullStreet());
            }

            // Postcode and city share one wrapped line when both are present; a city alone is
            // wrapped, but a postcode alone is not.
            if (!TextUtils.isEmpty(client.getSanitizedPostCode()) && !TextUtils.isEmpty(client.getSanitizedCity())) {
                addWrappedLine(commands, client.getSanitizedPostCode() + " " + client.getSanitizedCity());
            } else if (!TextUtils.isEmpty(client.getSanitizedCity())) {
                addWrappedLine(commands, client.getSanitizedCity());
            } else if (!TextUtils.isEmpty(client.getSanitizedPostCode())) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, client.getSanitizedPostCode()));
            }

            // When the order client has no phone, the linked client record is refreshed and its
            // phone is used, or the empty-data label if that is blank too. The last branch is
            // reached only when the phone is empty and no client is linked, so it prints the
            // empty-data label.
            if (!TextUtils.isEmpty(client.getPhone())) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_phone) + " " + client.getPhone()));
            } else if (TextUtils.isEmpty(client.getPhone()) && client.getClient() != null) {
                client.getClient().refresh();
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(client.getClient().getPhone()) ? app.getString(R.string.clients_data_empty) : client.getClient().getPhone())));
            } else {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(client.getPhone()) ? app.getString(R.string.clients_data_empty) : client.getPhone())));
            }
        }

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        // Prints only when the client-note preference, read with a default of false, is on. A note
        // over 20 characters puts its first 20 after the comments label and passes the rest to
        // splitStringByNumbers with lineLength; a 70-character note gives one labelled line and 50
        // characters to split.
        if (PBLPreferencesUtils.getPrintClientNote(false) && client != null && !TextUtils.isEmpty(client.getNote())) {
            String clientNote = client.getNote();
            if (clientNote.length() > 20) {
                String firstLine = clientNote.substring(0, 20);
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_comments) + " " + firstLine));

                List<String> lines = PBLStringUtils.splitStringByNumbers(clientNote.substring(20), lineLength);

                for (String line : lines) {
                    commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, line));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_comments) + " " + clientNote));
            }
            commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));
        }
    }

    public final void addLocationLines(List commands) {
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, location.getName()));
        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.phone_number) + " " + location.getPhone()));
        }

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));
    }

    public final void addWrappedLine(List commands, String text) {
        // Text at or under lineLength goes out as a single line; longer text is split by
        // splitStringByNumbers at lineLength.
        if (text.length() > lineLength) {
            for (String s : PBLStringUtils.splitStringByNumbers(text, lineLength)) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, s));
            }
        } else {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, text));
        }
    }

    public final void addItemLines(List commands) {
        // Items come from getOrderItems(true), and addItem may recurse into set members for each
        // one.
        for (OrderItem orderItem : order.getOrderItems(true)) {
            addItem(commands, orderItem);
        }
    }

    public final void addOrderInfoLines(List commands) {
        if (order.hasDriver()) {
            // The driver is looked up again by id, and if that lookup returns null the driver line
            // is omitted.
            User driver = UserTableWelroRia.getUser(order.getDriver().getId());
            if (driver != null) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_driver) + " " + driver.getNameOrEmail()));
            }
        }

        // Prints the id from PBLPrinterUtils.getResetTransactionId for this printer, not the
        // order's raw transaction id.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order, printer)));

        if (order.getSource() != null) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.source_filters_group_title) + " " + PBLStringUtils.getSourceString(order.getSource(), app)));
        }
        if (order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText())) {
            Note orderNote = order.getOrderNote();
            String orderNoteString = orderNote.getFormatedTextToPrint();

            // Same layout as the client note: the first 20 characters follow the comments label,
            // and the rest is split at lineLength.
            if (orderNoteString.length() > 20) {
                String firstLine = orderNoteString.substring(0, 20);
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_comments) + " " + firstLine));

                List<String> lines = PBLStringUtils.splitStringByNumbers(orderNoteString.substring(20), lineLength);

                for (String line : lines) {
                    commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, line));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_comments) + " " + orderNote.getFormatedTextToPrint()));
            }
        }
        // The guest count prints only for two or more guests.
        if (order.getGuestsNumber() > 1) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.guest_count, order.getGuestsNumber())));
        }

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));
    }

    public final void addItem(List commands, OrderItem orderItem) {
        StringBuilder itemString = new StringBuilder();
        // The heading joins the item text and its gross total after global discount, ends with a
        // newline, and goes into one buffer that is later split together with any description.
        itemString.append(PBLPrinterUtils.getOrderItemString(orderItem, false, app, printType, QuantityType.normal) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(orderItem.getGrossPriceTotalWithGlobalDiscount()) + "\n");

        // Mixed pizzas list each active member as "  * name:" followed by its description. Sets
        // marked to print individually instead recurse per member and return early, so the set's
        // own heading line is never emitted.
        if (orderItem.isMixedPizza()) {
            for (OrderItem mixedPizzaItem : orderItem.getActiveSetMembers()) {
                String description = PBLPrinterUtils.getItemDescription(app, mixedPizzaItem, printer);
                itemString.append(String.format(locale, "  * %s:\n%s", mixedPizzaItem.getItemName(), description));
            }
        } else if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
            for (OrderItem setItem : orderItem.getSetMembers()) {
                addItem(commands, setItem);
            }

            return;
        } else {
            String description = PBLPrinterUtils.getItemDescription(app, orderItem, printer);
            itemString.append(description);
        }

        // The whole buffer, embedded newlines included, is handed to splitStringByNumbers with
        // lineLength.
        List<String> lines = PBLStringUtils.splitStringByNumbers(itemString.toString(), lineLength);

        for (String line : lines) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, line));
        }
    }

    public final void addPaymentLines(List commands) {
        String toPayString = null;
        // The payment text is chosen in priority order: paid online, paid by loyalty card, a
        // recorded payment type, then the requested method after a refresh. If none applies, no
        // payment-type line prints.
        String paymentTypeString = PBLStringUtils.getPaymentTypeString(order);

        if (order.isPaidOnline()) {
            toPayString = app.getString(R.string.order_paid_online_info);
        } else if (order.isPaidByLoyaltyCard()) {
            toPayString = app.getString(R.string.order_paid_client_card_info);
        } else if (paymentTypeString != null) {
            toPayString = app.getString(R.string.printing_print_epos_payment_type) + " " + paymentTypeString;
        } else if (order.getRequestedPaymentMethod() != null) {
            order.getRequestedPaymentMethod().refresh();
            toPayString = app.getString(R.string.recommended_payment_type_title) + " " + order.getRequestedPaymentMethod().getShortName();
        }

        if (toPayString != null) {
            // Long payment text prints its first lineLength characters as one line and splits the
            // remainder: 55 characters give a 40-character line, and the other 15 go to the
            // splitter.
            if (toPayString.length() > lineLength) {
                String firstLine = toPayString.substring(0, lineLength);
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, firstLine));

                List<String> splitString = PBLStringUtils.splitStringByNumbers(toPayString.substring(lineLength), lineLength);

                for (String line : splitString) {
                    commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, line));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, toPayString));
            }
        }

        // The amount to pay always prints, including for orders already paid online or by loyalty
        // card.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app)));
    }

    public final void addPredictedTimeLines(List commands) {
        // A null prediction date and the asap type both print the fast label. Fixed and countdown
        // print the date under different labels, and any other type with a date prints nothing.
        Date predictedAt = order.getPredictedAt();

        if (predictedAt != null) {

            if (order.getPredictionType() == PredictionType.fixed) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_predicted_at) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedAt)));
            } else if (order.getPredictionType() == PredictionType.countdown) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_predicted_at_to) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedAt)));
            } else if (order.getPredictionType() == PredictionType.asap) {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_predicted_fast)));
            }
        } else {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, app.getString(R.string.printing_print_predicted_fast)));
        }
    }

    public Transaction initMessage() {
        // Command order here is print order: status and start lead, and the end and confirmation
        // commands close the ticket.
        List commands = new LinkedList();

        commands.add(new ExorigoStatusCommand(printer, order, printType));
        commands.add(new ExorigoNFStartCommand(printer, fontCode, order, printType));

        // The target heading is wrapped in dashes and centred by
        // PBLStringUtils.addSpacesAroundStrings, not by the card-confirmation builder's own
        // helper.
        String targetString = "- " + order.getTarget().getPrintingTargetString(app) + " -";

        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, PBLStringUtils.addSpacesAroundStrings(targetString, lineLength, true)));

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));
        addPredictedTimeLines(commands);
        addOrderInfoLines(commands);

        addRecipientLines(commands);
        addLocationLines(commands);

        commands.add(new ExorigoNFDashLineCommand(printer, fontCode, printType));

        addItemLines(commands);

        commands.add(new ExorigoNFDashLineCommand(printer, fontCode, printType));

        addPaymentLines(commands);

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        // The barcode is added only when the printer reports barcode mode.
        if (printer.supportsMode(Mode.BARCODE)) {
            commands.add(new ExorigoNFBarcodeCommand(printer, fontCode, order.getBarcode(), printType));
        }

        commands.add(new ExorigoNFEndCommand(printer, order, printType));

        commands.add(new ExorigoAppConfirmPrint(printer, order, printType));

        // Commands are wrapped in a Transaction here, whereas the card-confirmation builder hands
        // back its raw list.
        return new Transaction(commands);
    }
}
