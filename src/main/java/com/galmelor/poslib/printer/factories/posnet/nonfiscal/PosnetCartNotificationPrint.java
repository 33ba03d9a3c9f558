/*
 * Builds the non-fiscal Posnet print job for an online cart notification as a list of printer
 * commands. The constructor stores the cart, app and current location, then calls initMessage.
 * initMessage picks the line styles and width for the printer, creates the commands list and
 * queues a status check, an optional transaction cancel and form start. It then adds the sections
 * from addPredictedTime, addHeader, addDeliveryDetails, addLocationDetails, addItems and
 * addPaymentSummary, and finishes with a confirm command. Each add method appends
 * PosnetSuperFormLine entries to the list it is given, but addAddressLine writes straight to the
 * commands field, so both must be the same list, as they are in initMessage. Callers read the job
 * through getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PosnetCartNotificationPrint extends PosnetAbstractCommand {


    public final Cart cart;
    public final Location location;
    public final POSlibApp app;
    /**
     * Built by initMessage. addAddressLine appends to this field directly rather than to a passed
     * list.
     */
    public List commands;

    /**
     * location must be set before initMessage runs, because addLocationDetails reads it while the
     * list is being built.
     */
    public PosnetCartNotificationPrint(Printer printer, Cart cart, POSlibApp app) {

        super(printer, OrderPrintType.delivery);
        this.cart = cart;

        this.app = app;
        location = app.getCurrentLocation();

        // initMessage returns null, so message stays null and the printable content exists only in
        // commands.
        message = initMessage();

    }


    /**
     * One addItem call per parent item. An inactive parent adds nothing, because addItem filters
     * it out.
     */
    public final void addItems(List messages) {

        List<CartItem> items = cart.getCartItemParents();

        for (CartItem bi : items) {
            addItem(messages, bi);
        }

    }

    public final void addHeader(List messages) {
        // Only the last three digits of the cart number are printed: 12345 % 1000 gives 345, while
        // 7 stays 7.
        if (cart.getCartNo() != null) {
            messages.add(new PosnetSuperFormLine(printer, headerStyle,
                    app.getString(R.string.printing_print_transaction_cart_id), String.valueOf(cart.getCartNo() % 1000), type));
        }

        if (cart.getSource() != null) {
            messages.add(new PosnetSuperFormLine(printer, headerStyle,
                    app.getString(R.string.source_filters_group_title), PBLStringUtils.getSourceString(cart.getSource(), app), type));
        }

        if (!TextUtils.isEmpty(cart.getNote())) {
            String formatedNote = cart.getFormatedTextToNote();
            // A note longer than 20 characters puts its first 20 beside the comments label and
            // passes the rest to splitStringByNumbers in chunks of charsPerLine. For example, a
            // 50-character note gives 20 characters on the label line and 30 after it.
            if (formatedNote.length() > 20) {

                String firstLine = formatedNote.substring(0, 20);

                messages.add(new PosnetSuperFormLine(printer, headerStyle,
                        app.getString(R.string.printing_print_epos_comments), firstLine, type));

                formatedNote = formatedNote.substring(20);
                List<String> parts = PBLStringUtils.splitStringByNumbers(formatedNote, charsPerLine);
                for (String part : parts) {
                    messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                            part, type));
                }
            } else {
                messages.add(new PosnetSuperFormLine(printer, headerStyle,
                        app.getString(R.string.printing_print_epos_comments), formatedNote, type));

            }
        }
        // The guest count is printed only for two or more guests, so a count of 0 or 1 adds no
        // line.
        if (cart.getGuestCount() > 1) {
            messages.add(new PosnetSuperFormLine(printer, headerStyle,
                    app.getString(R.string.guest_count, cart.getGuestCount()), type));
        }
        // A blank header-style line separates the header from the next section.
        messages.add(new PosnetSuperFormLine(printer, headerStyle, "\n", type));
    }

    /**
     * Joins the name with size and quantity, the discounted gross total without currency, a
     * newline and any description into one string. That string is then split by charsPerLine into
     * body lines, so long items wrap over several lines.
     */
    public final void addItem(List messages, CartItem ci) {
        if (ci.isActive()) {
            String name = ci.getItemNameWithSizeAndQuantity() + " " + PBLStringUtils.getMoneyStringWithoutCurrency(ci.getGrossPriceTotalWithDiscount()) + "\n";
            String description = PBLPrinterUtils.getItemDescription(ci, false, app);
            if (description.length() > 0) name += description;
            List<String> parts = PBLStringUtils.splitStringByNumbers(name, charsPerLine);
            for (String part : parts)
                messages.add(new PosnetSuperFormLine(printer, bodyStyle, part, type));
        }
    }

    public final void addPaymentSummary(List messages) {
        messages.add(new PosnetSuperFormLine(printer, headerStyle, "\n", type));

        String paymentTypeLine = null;
        // A cart that is ready to pay is reported as paid online and its payment type is not
        // printed. Otherwise the recommended payment type is shown only when one is set.
        if (cart.isCartReadyToPay()) {
            paymentTypeLine = app.getString(R.string.order_paid_online_info);
        } else if (cart.getPaymentType() != null) {
            paymentTypeLine = app.getString(R.string.recommended_payment_type_title) + " " + PBLStringUtils.getLocalizedPaymentType(cart.getPaymentType().name(), app);
        }

        if (paymentTypeLine != null) {
            // A long payment line is cut at charsPerLine and the remainder is split. With 28
            // columns, a 40-character line gives a 28-character line and then 12 characters.
            if (paymentTypeLine.length() > charsPerLine) {
                String firstLine = paymentTypeLine.substring(0, charsPerLine);

                messages.add(new PosnetSuperFormLine(printer, bodyStyle, firstLine, type));

                paymentTypeLine = paymentTypeLine.substring(charsPerLine);
                List<String> parts = PBLStringUtils.splitStringByNumbers(paymentTypeLine, charsPerLine);
                for (String part : parts) {
                    messages.add(new PosnetSuperFormLine(printer, bodyStyle, part, type));
                }

            } else {
                messages.add(new PosnetSuperFormLine(printer, bodyStyle, paymentTypeLine, type));
            }
        }

        // The amount to pay is always printed, even when no payment type line was added.
        messages.add(new PosnetSuperFormLine(printer, bodyStyle, app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(cart.getGrossPriceTotalWithDiscount(), app), type));

    }

    /**
     * Prints at most one contact block, chosen in this order: the delivery address, then the short
     * address, then the direct buyer. When none applies, nothing is added, not even the trailing
     * blank line.
     */
    public final void addDeliveryDetails(List messages) {
        if (cart.getDeliveryAddress() != null) {

            messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                    app.getString(R.string.printing_print_epos_delivery_to), type));

            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedName())) {

                addAddressLine(cart.getDeliveryAddress().getSanitizedName());

            } else {

                // With no name, the line falls back to
                // getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity, passing the empty-data
                // string as its default.
                messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                        cart.getDeliveryAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app, app.getString(R.string.clients_data_empty)), type));
            }

            // Postcode and city share a line only when both are present. A city alone is printed
            // on its own line, and a postcode alone is not printed.
            if (cart.getDeliveryAddress().hasSanitizedAddress()) {
                addAddressLine(cart.getDeliveryAddress().getSanitizedAddress());
                if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    addAddressLine(cart.getDeliveryAddress().getSanitizedPostCode() + " "
                            + cart.getDeliveryAddress().getSanitizedCity());
                } else if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    addAddressLine(cart.getDeliveryAddress().getSanitizedCity());
                }
            }

            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone())) {

                messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                        app.getString(R.string.printing_print_epos_phone) + " "
                                + (TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone()) ? app.getString(R.string.clients_data_empty) : cart.getDeliveryAddress().getSanitizedPhone()), type));

            }

            // The blank line closes the delivery block before the location details.
            messages.add(new PosnetSuperFormLine(printer, headerStyle, "\n", type));

        } else if (cart.getShortAddress() != null) {

            messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                    app.getString(R.string.printing_print_epos_delivery_to), type));

            if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedName())) {

                addAddressLine(cart.getShortAddress().getSanitizedName());

            } else {

                messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                        cart.getShortAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app, app.getString(R.string.clients_data_empty)), type));
            }

            // The short-address path tests hasAddress rather than hasSanitizedAddress before
            // printing the street line. Its postcode and city rules match the delivery-address
            // path.
            if (cart.getShortAddress().hasAddress()) {
                addAddressLine(cart.getShortAddress().getSanitizedAddress());
                if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    // This branch prints the sanitized postcode, the same value the check above
                    // tests.
                    addAddressLine(cart.getShortAddress().getSanitizedPostCode() + " "
                            + cart.getShortAddress().getSanitizedCity());
                } else if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    addAddressLine(cart.getShortAddress().getSanitizedCity());
                }
            }

            if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone())) {

                messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                        app.getString(R.string.printing_print_epos_phone) + " "
                                + (TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone()) ? app.getString(R.string.clients_data_empty) : cart.getShortAddress().getSanitizedPhone()), type));

            }

            messages.add(new PosnetSuperFormLine(printer, headerStyle, "\n", type));

        } else if (cart.getSource() != PushableAbstractBean.Source.emenu && cart.getSource() != PushableAbstractBean.Source.postable && cart.getSource() != PushableAbstractBean.Source.poskiosk && cart.getDirectUser() != null && !TextUtils.isEmpty(cart.getDirectUser().getSanitizedFullNameOrEmail())) {

            // Reached only when neither address exists, the source is not emenu, postable or
            // poskiosk, and the direct user has a non-empty name or email.
            messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                    app.getString(R.string.printing_print_epos_buyer), type));
            messages.add(new PosnetSuperFormLine(printer, bodyStyle, cart.getDirectUser().getSanitizedFullNameOrEmail(), type));
            // The buyer phone line is added only when a phone is present.
            if (!TextUtils.isEmpty(cart.getDirectUser().getSanitizedPhone())) {
                messages.add(new PosnetSuperFormLine(printer, bodyStyle,
                        app.getString(R.string.printing_print_epos_phone) + " " + cart.getDirectUser().getSanitizedPhone(), type));
            }
            messages.add(new PosnetSuperFormLine(printer, headerStyle, "\n", type));

        }
    }


    /**
     * Returns the same list instance that initMessage built and filled.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }


    public final void addLocationDetails(List commands) {

        // The location name is always printed. The phone line below is printed only when the phone
        // is non-empty.
        commands.add(new PosnetSuperFormLine(printer, bodyStyle, location.getName(), type));

        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new PosnetSuperFormLine(printer, bodyStyle,
                    app.getString(R.string.phone_number) + " " + location.getPhone(), type));
        }

        commands.add(new PosnetSuperFormLine(printer, headerStyle, "\n", type));
    }

    /**
     * Text longer than charsPerLine is split into several body lines, otherwise it is printed as
     * one line. The output always goes to the commands field.
     */
    public final void addAddressLine(String address) {
        if (address.length() > charsPerLine) {
            List<String> parts = PBLStringUtils.splitStringByNumbers(address, charsPerLine);
            for (String part : parts) {
                commands.add(new PosnetSuperFormLine(printer, bodyStyle, part, type));
            }
        } else {
            commands.add(new PosnetSuperFormLine(printer, bodyStyle, address, type));
        }
    }

    /**
     * These defaults match POSNET_P. initMessage replaces them only for printers that support the
     * old non-fiscal format.
     */
    public int headerStyle = 711;
    public int bodyStyle = 711;

    /**
     * charsPerLine is the width used for centring with addSpacesAroundStrings and for every split
     * and cut in this class.
     */
    public int charsPerLine = 38;

    @Override
    public String initMessage() {

        // A printer that is neither POSNET_P nor old-format keeps the current values, which are
        // the defaults 711 and 38.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            headerStyle = 711;
            bodyStyle = 711;
            charsPerLine = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            headerStyle = 183;
            bodyStyle = 183;
            charsPerLine = 28;
        }

        commands = new LinkedList();
        // The status check is always the first command, for every protocol.
        commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.delivery, PrinterStatusCheck.FIRST));
        // Only non-POSNET_P printers get the transaction cancel and the form start. Both are
        // queued before any form line.
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.delivery));
        }
        if (printer.getProtocol() != Printer.Protocol.POSNET_P)
            commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));

        // The title and target headings are centred across charsPerLine columns.
        commands.add(new PosnetSuperFormLine(printer, bodyStyle, addSpacesAroundStrings("- " + app.getString(R.string.cart_online_print) + " -", charsPerLine, bodyStyle), type));
        commands.add(new PosnetSuperFormLine(printer, bodyStyle, addSpacesAroundStrings("- " + cart.getTargetToPrint().getPrintingTargetString(app) + " -", charsPerLine, bodyStyle), type));

        commands.add(new PosnetSuperFormLine(printer, headerStyle,
                ("\n"), type));

        // The section calls run in the same order as the sections appear on paper.
        addPredictedTime(commands);
        addHeader(commands);
        addDeliveryDetails(commands);
        addLocationDetails(commands);
        // Dashed separators frame the item list, centred like the headings.
        commands.add(new PosnetSuperFormLine(printer, bodyStyle, addSpacesAroundStrings("- - - - - - - - - - - - - -", charsPerLine, bodyStyle), type));
        addItems(commands);
        commands.add(new PosnetSuperFormLine(printer, bodyStyle, addSpacesAroundStrings("- - - - - - - - - - - - - -", charsPerLine, bodyStyle), type));
        addPaymentSummary(commands);

        commands.add(new PosnetSuperFormLine(printer, headerStyle,
                ("\n"), type));

        // A non-POSNET_P form is closed with an end-line command. A POSNET_P job, which opened no
        // form, gets four blank lines instead.
        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetSuperFormEndLine(printer));
        } else {
            commands.add(new PosnetSuperFormLine(printer, headerStyle,
                    ("\n"), type));

            commands.add(new PosnetSuperFormLine(printer, headerStyle,
                    ("\n"), type));

            commands.add(new PosnetSuperFormLine(printer, headerStyle,
                    ("\n"), type));

            commands.add(new PosnetSuperFormLine(printer, headerStyle,
                    ("\n"), type));
        }

        // The confirm command is always the last entry in the list.
        commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.delivery));

        // Returns null; the print job is carried only by the commands list.
        return null;
    }

    /**
     * A requested time more than 15 minutes from now is printed with DATE_FORMAT_PREDICTED_AT. A
     * null or nearer time prints the fast-delivery text instead. For example, at 12:00 a request
     * for 12:30 prints the time, while 12:10 or null prints the fast text.
     */
    public final void addPredictedTime(List commands) {
        Date requestedAt = cart.getRequestedAt();
        Calendar plus20 = Calendar.getInstance();
        plus20.add(Calendar.MINUTE, 15);
        if (requestedAt != null && requestedAt.after(plus20.getTime())) {
            commands.add(new PosnetSuperFormLine(printer, headerStyle,
                    app.getString(R.string.printing_print_predicted_at), DATE_FORMAT_PREDICTED_AT.format(requestedAt), type));
        } else {
            commands.add(new PosnetSuperFormLine(printer, bodyStyle,
                    app.getString(R.string.printing_print_predicted_fast), type));
        }

    }
}
