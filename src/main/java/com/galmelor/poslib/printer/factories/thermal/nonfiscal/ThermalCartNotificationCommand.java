/*
 * Builds the print job for an online cart notification on a thermal printer, as a non-fiscal form
 * of delivery type. initMessage collects AbstractCommand objects in print order and wraps them in
 * a Transaction. The sequence is a totalizers status command, the form start, two centered header
 * lines, predicted time, cart info, client info, location, a dashed separator, the items, another
 * separator, the summary, the form end and an app print confirmation. Every append helper adds to
 * the caller's list and reads formNumber, formHeader and formLine as they are when it runs. Text
 * lines are wrapped or padded to 31 columns.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ThermalCartNotificationCommand {

    public final Printer  printer;
    public final POSlibApp context;
    /**
     * Defaults for the new form layout. initMessage overwrites all three with 22/2/14 when the
     * printer supports the old non-fiscal format. The append helpers are public, so one called
     * before initMessage builds commands with the defaults.
     */
    public int            formNumber = 42;
    public int            formHeader = 0;
    public int            formLine   = 69;

    /**
     * Passed to every form command built here, so the whole printout uses the delivery print type.
     */
    public final OrderPrintType orderPrintType = OrderPrintType.delivery;

    public final Location location;
    public final Cart     cart;

    public ThermalCartNotificationCommand(Printer printer, Cart cart, POSlibApp context) {
        this.printer = printer;
        this.cart = cart;
        this.context = context;
        // The location is read once, at construction. appendLocationInfo prints from this field
        // rather than asking the context again.
        this.location = context.getCurrentLocation();
    }

    public Transaction initMessage() {
        // Must run before any command is created, because each command receives the form numbers
        // as constructor arguments when it is built.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }

        List<AbstractCommand> commands = new LinkedList<>();

        // The totalizers status command is the first command of the transaction, ahead of the form
        // start.
        commands.add(new NovitusStatusTotalizersCommand(printer, null));

        commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, null,
                                                 orderPrintType));

        // The localized title is wrapped in dashes and passed with width 31 to
        // addSpacesAroundStrings, as are the target line and both separators.
        commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                PBLStringUtils.addSpacesAroundStrings(
                                                        "- " + context.getString(
                                                                R.string.cart_online_print)
                                                        + " -", 31, true)));

        commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                PBLStringUtils.addSpacesAroundStrings(
                                                        "- " + cart.getTargetToPrint()
                                                                           .getPrintingTargetString(
                                                                                   context) + " -",
                                                        31, true)));

        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        // The order of these calls is the order in which the sections are printed.
        appendPredictedAt(commands);

        appendCartInfo(commands);
        appendClientInfo(commands);
        appendLocationInfo(commands);

        commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                PBLStringUtils.addSpacesAroundStrings(
                                                        "- - - - - - - - - - - - - - -", 31,
                                                        true)));

        appendCartDetails(commands);

        commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                PBLStringUtils.addSpacesAroundStrings(
                                                        "- - - - - - - - - - - - - - -", 31,
                                                        true)));

        appendCartSummary(commands);

        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        commands.add(
                new ThermalEndFormCommand(printer, formNumber, orderPrintType,
                                          AlertType.nonFiscalizationAlert));
        // The app confirmation command is added after the form end, so it is the last command in
        // the transaction.
        commands.add(new ThermalAppConfirmPrint(printer, null, orderPrintType));

        return new Transaction(commands);
    }

    /**
     * Prints a blank line, then the recommended payment type only when the cart has one, then the
     * amount to pay. A payment message longer than 31 characters prints its first 31 characters on
     * one line. The rest goes through splitStringByNumbers in 31-character chunks. For example, a
     * 45-character message gives a 31-character line and a 14-character line.
     */
    public final void appendCartSummary(List<AbstractCommand> commands) {
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        if (cart.getPaymentType() != null) {
            String message = context.getString(R.string.recommended_payment_type_title) + " "
                             + cart.getPaymentType().getLocalizedString(context);
            if (message.length() > 31) {
                String firstLine = message.substring(0, 31);
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, firstLine));

                List<String> lines = PBLStringUtils.splitStringByNumbers(message.substring(31), 31);
                for (String line : lines) {
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, line));
                }
            } else {
                commands.add(
                        new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, message));
            }
        }

        // Always printed, even when no payment type is set. This line is not wrapped, so a long
        // label plus the amount can exceed 31 characters.
        commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                context.getString(R.string.printing_print_epos_to_pay)
                                                + ": " + PBLStringUtils
                                                        .getMoneyString(cart.getGrossPriceTotalWithDiscount(),
                                                                        this.context)));
    }

    /**
     * Only the parent items from getCartItemParents are iterated here. Each one is formatted by
     * appendCartItem.
     */
    public final void appendCartDetails(List<AbstractCommand> commands) {
        List<CartItem> cartItemParents = cart.getCartItemParents();
        for (CartItem cartItem : cartItemParents) {
            appendCartItem(commands, cartItem);
        }
    }

    public final void appendCartItem(List<AbstractCommand> commands, CartItem cartItem) {
        // An inactive item produces no lines at all.
        if (!cartItem.isActive()) return;
        // The line holds the name with size and quantity, the discounted gross total without
        // currency and a newline. An item description is appended only when it is non-empty. The
        // whole text is then split by splitStringByNumbers into pieces of at most 31 characters.
        String mainMessage =
                cartItem.getItemNameWithSizeAndQuantity() + " " + PBLStringUtils
                        .getMoneyStringWithoutCurrency(
                                cartItem.getGrossPriceTotalWithDiscount()) + "\n";
        String description =
                PBLPrinterUtils.getItemDescription(cartItem, false,
                                                   this.context);
        if (description.length() > 0) {
            mainMessage += description;
        }

        List<String> messageLines = PBLStringUtils.splitStringByNumbers(mainMessage, 31);
        for (String line : messageLines) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, line));
        }

    }

    /**
     * The location name is printed unconditionally and without wrapping. The phone line appears
     * only when the location has a phone. A blank line always follows.
     */
    public final void appendLocationInfo(List<AbstractCommand> commands) {
        commands.add(
                new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, location.getName()));
        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context.getString(
                                                            R.string.phone_number) + " " + location
                                                            .getPhone()));
        }
        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
    }

    /**
     * With a delivery address, prints a header and the name, or a fallback value from the address
     * with a placeholder text. Then come the address lines and the phone, followed by a blank
     * line. Without a delivery address, emenu, postable and poskiosk carts print nothing here, not
     * even the blank line. Any other cart prints a buyer block only when it has a direct user with
     * a non-empty name or email.
     */
    public final void appendClientInfo(List<AbstractCommand> commands) {
        if (cart.getDeliveryAddress() != null) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context.getString(
                                                            R.string.printing_print_epos_delivery_to)));
            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getName())) {
                appendMultipleLines(commands, cart.getDeliveryAddress().getName());
            } else {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                        cart.getDeliveryAddress()
                                                                .getNameOrEmailOrStreetOrNoteOrPhoneOrCity(
                                                                        context, context
                                                                                .getString(
                                                                                        R.string.clients_data_empty))));
            }
            // Postcode and city are shared conditions. The postcode is printed only together with
            // a non-empty city. A city without a postcode is printed alone, and a postcode without
            // a city is dropped.
            if (cart.getDeliveryAddress().hasAddress()) {
                appendMultipleLines(commands, cart.getDeliveryAddress().getAddress());
                if (!TextUtils.isEmpty(
                        cart.getDeliveryAddress().getPostCode()) && !TextUtils.isEmpty(
                        cart.getDeliveryAddress().getCity())) {
                    appendMultipleLines(commands,
                                        cart.getDeliveryAddress().getPostCode() + " " + cart
                                                .getDeliveryAddress().getCity());
                } else if (!TextUtils.isEmpty(cart.getDeliveryAddress().getCity())) {
                    appendMultipleLines(commands, cart.getDeliveryAddress().getCity());
                }
            }
            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getPhone())) {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                        context.getString(
                                                                R.string.printing_print_epos_phone)
                                                        + " " + (TextUtils
                                                                .isEmpty(cart.getDeliveryAddress()
                                                                                 .getPhone())
                                                                 ? context.getString(
                                                                         R.string.clients_data_empty)
                                                                 : cart.getDeliveryAddress()
                                                                         .getPhone())));
            }
            commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
        } else {
            // Carts from these three sources skip the client section entirely.
            if (cart.getSource() == PushableAbstractBean.Source.emenu ||
                cart.getSource() == PushableAbstractBean.Source.postable ||
                cart.getSource() == PushableAbstractBean.Source.poskiosk) {
            } else {
                if (cart.getDirectUser() != null && !TextUtils
                        .isEmpty(cart.getDirectUser().getFullNameOrEmail())) {
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine,
                                                            orderPrintType, context.getString(
                            R.string.printing_print_epos_buyer)));
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine,
                                                            orderPrintType,
                                                            cart.getDirectUser()
                                                                    .getFullNameOrEmail()));
                    // The buyer's phone is optional. Its line is added only when the direct user
                    // has a non-empty phone.
                    if (!TextUtils.isEmpty(cart.getDirectUser().getPhone())) {
                        commands.add(new ThermalFormLineCommand(printer, formNumber, formLine,
                                                                orderPrintType,
                                                                context
                                                                        .getString(
                                                                                R.string.printing_print_epos_phone)
                                                                + " " + cart
                                                                        .getDirectUser()
                                                                        .getPhone()));
                    }
                    commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
                }
            }
        }
    }

    /**
     * A string of up to 31 characters becomes one line. A longer one is split by
     * splitStringByNumbers into 31-character chunks, so a 70-character address prints as 31, 31
     * and 8 characters.
     */
    public final void appendMultipleLines(List<AbstractCommand> commands, String s) {
        if (s.length() > 31) {
            List<String> splitted = PBLStringUtils.splitStringByNumbers(s, 31);
            for (String aSplitted : splitted) {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                        aSplitted));
            }
        } else {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    s));
        }
    }

    /**
     * The cart number is printed modulo 1000, so cart 123456 prints as 456. The source and
     * guest-count lines are optional. A note is wrapped, and a blank line always ends the section.
     */
    public final void appendCartInfo(List<AbstractCommand> commands) {
        if (cart.getCartNo() != null) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context
                                                            .getString(R.string.printing_print_transaction_cart_id) + " "
                                                    + (cart.getCartNo() % 1000)));
        }
        if (cart.getSource() != null) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context.getString(R.string.source_filters_group_title)
                                                    + " " + PBLStringUtils
                                                            .getSourceString(cart.getSource(),
                                                                             context)));
        }
        // A note longer than 20 characters puts only its first 20 characters after the comments
        // label. The remainder is split into 31-character lines. For example, a 50-character note
        // gives 20 characters on the label line and 30 on the next.
        if (!TextUtils.isEmpty(cart.getNote())) {
            String message = cart.getNote();
            if (message.length() > 20) {
                String firstLine = message.substring(0, 20);
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                        context
                                                                .getString(R.string.printing_print_epos_comments) + " "
                                                        + firstLine));

                List<String> lines = PBLStringUtils.splitStringByNumbers(message.substring(20), 31);
                for (String line : lines) {
                    commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, line));
                }
            } else {
                commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                        context
                                                                .getString(R.string.printing_print_epos_comments) + " "
                                                        + message));
            }
        }
        // A guest count of 0 or 1 prints nothing.
        if (cart.getGuestCount() > 1) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context.getString(R.string.guest_count,
                                                                      cart.getGuestCount())));
        }

        commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
    }

    /**
     * The reference time is the current time plus 15 minutes. A missing requested time, or one at
     * or before that mark, prints the "fast" text. Otherwise the requested time is formatted with
     * DATE_FORMAT_PREDICTED_AT. For example, at 12:00 a request for 12:10 prints "fast", while a
     * request for 12:30 prints the formatted time.
     */
    public final void appendPredictedAt(List<AbstractCommand> commands) {
        Date requestedAt = cart.getRequestedAt();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 15);
        if (requestedAt == null || !requestedAt.after(cal.getTime())) {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context
                                                            .getString(R.string.printing_print_predicted_fast)));
        } else {
            commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType,
                                                    context.getString(
                                                            R.string.printing_print_predicted_at) + " "
                                                    + AbstractCommand.DATE_FORMAT_PREDICTED_AT
                                                            .format(requestedAt)));
        }
    }
}
