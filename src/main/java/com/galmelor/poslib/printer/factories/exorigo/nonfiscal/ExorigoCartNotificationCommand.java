/*
 * Builds the non-fiscal print job that announces an online cart. initMessage creates a new command
 * list, fills it by calling the add* methods in a fixed order, and wraps it in a Transaction. Each
 * add* method appends ExorigoNF line, empty-line or dash-line commands to the list it is given.
 * All of these commands share the line code, style and delivery print type held in final fields.
 * The printer, cart and app are fixed for the instance, and the location is read once from the app
 * when the instance is constructed. Text longer than the 40-character width is cut or passed
 * through PBLStringUtils.splitStringByNumbers.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ExorigoCartNotificationCommand {
    /**
     * Line code and style are passed unchanged to every line command; the width of 40 is the cut
     * point used by every wrapping step below.
     */
    public final String lineCode = "50";
    public final String lineStyle = "11";
    public final int lineWidth = 40;
    public final OrderPrintType printType = OrderPrintType.delivery;

    public final Printer printer;
    public final Cart cart;
    public final POSlibApp app;
    public final Location location;

    public ExorigoCartNotificationCommand(Printer printer, Cart cart, POSlibApp app) {
        this.printer = printer;
        this.cart = cart;
        this.app = app;
        // The location is read only here and is used by addLocationInfo, which dereferences it for
        // its name and phone, so it must be non-null by then.
        this.location = app.getCurrentLocation();
    }

    public final void addCartItems(List<AbstractCommand> commands) {
        // Only parent items are walked, in the order the cart returns them; each goes through
        // addCartItem, which skips inactive ones.
        for (CartItem item : cart.getCartItemParents()) {
            addCartItem(commands, item);
        }
    }

    public final void addCartHeader(List<AbstractCommand> commands) {
        // The cart number is shortened to its last three digits, so 12345 prints as 345 and 7
        // prints as 7.
        if (cart.getCartNo() != null) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    lineCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.printing_print_transaction_cart_id) + " " + (cart.getCartNo().intValue() % 1000)));
        }

        if (cart.getSource() != null) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    lineCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.source_filters_group_title) + " " + PBLStringUtils.getSourceString(cart.getSource(), app)));
        }

        // The raw note decides whether a comment is printed, but the printed text comes from
        // getFormatedTextToNote.
        if (!TextUtils.isEmpty(cart.getNote())) {
            String formatedTextToNote = cart.getFormatedTextToNote();
            // The first line holds the label plus at most 20 note characters, and the rest goes to
            // the splitter at the full width. A 55-character note gives the label with characters
            // 0 to 19, then characters 20 to 54 split by splitStringByNumbers, one line per
            // returned piece.
            if (formatedTextToNote.length() > 20) {
                String firstPartOfComment = formatedTextToNote.substring(0, 20);

                commands.add(new ExorigoNFLineCommand(
                        printer,
                        lineCode,
                        lineStyle,
                        printType,
                        app.getString(R.string.printing_print_epos_comments) + " " + firstPartOfComment));

                List<String> secondPartOfComment = PBLStringUtils.splitStringByNumbers(formatedTextToNote.substring(20), lineWidth);
                for (String aCommentPart : secondPartOfComment) {
                    commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, aCommentPart));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        lineCode,
                        lineStyle,
                        printType,
                        app.getString(R.string.printing_print_epos_comments) + " " + formatedTextToNote));
            }
        }

        // A guest count of 0 or 1 prints nothing; the count is passed as a format argument to the
        // guest_count string.
        if (cart.getGuestCount() > 1) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    lineCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.guest_count, cart.getGuestCount())));
        }
        // The trailing empty line is always added, even when none of the header lines was printed.
        commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));
    }

    public final void addCartItem(List<AbstractCommand> commands, CartItem item) {
        // Inactive items add no lines at all.
        if (item.isActive()) {
            // The name with size and quantity shares one line with the discounted gross total,
            // without currency. A newline and the description, when non-empty, follow. The whole
            // text goes to splitStringByNumbers at the line width, and each returned piece becomes
            // one line command.
            String mainLine = item.getItemNameWithSizeAndQuantity() + " " + PBLStringUtils.getMoneyStringWithoutCurrency(item.getGrossPriceTotalWithDiscount()) + "\n";
            String itemDescription = PBLPrinterUtils.getItemDescription(item, false, app);

            if (itemDescription.length() > 0) {
                mainLine += itemDescription;
            }

            List<String> splittedLine = PBLStringUtils.splitStringByNumbers(mainLine, lineWidth);
            for (String line : splittedLine) {
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, line));
            }
        }
    }

    public final void addPaymentInfo(List<AbstractCommand> commands) {
        commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));

        String paymentInfo;

        // The first matching case wins: a cart ready to pay prints the paid-online text even if a
        // payment type is set, and with neither no payment line is printed.
        if (cart.isCartReadyToPay()) {
            paymentInfo = app.getString(R.string.order_paid_online_info);
        } else if (cart.getPaymentType() != null) {
            paymentInfo = app.getString(R.string.recommended_payment_type_title) + " " + PBLStringUtils.getLocalizedPaymentType(cart.getPaymentType().name(), app);
        } else {
            paymentInfo = null;
        }

        if (paymentInfo != null) {
            // Over-long text is cut at 40 characters and the remainder is split at the same width,
            // so a 55-character text gives one 40-character line followed by the pieces of the
            // last 15.
            if (paymentInfo.length() > lineWidth) {
                String firstPartOfPaymentInfo = paymentInfo.substring(0, lineWidth);
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, firstPartOfPaymentInfo));
                for (String secondPartOfPaymentInfo : PBLStringUtils.splitStringByNumbers(paymentInfo.substring(lineWidth), lineWidth)) {
                    commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, secondPartOfPaymentInfo));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, paymentInfo));
            }
        }

        // The amount to pay is printed in every case, with currency, unlike the item prices, which
        // omit it.
        commands.add(new ExorigoNFLineCommand(
                printer,
                lineCode,
                lineStyle,
                printType,
                app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(cart.getGrossPriceTotalWithDiscount(), app)));
    }

    public final void addDeliveryInfo(List<AbstractCommand> commands) {
        // The full delivery address takes priority over the short address; only when both are null
        // does the buyer block below apply.
        if (cart.getDeliveryAddress() != null) {
            commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, app.getString(R.string.printing_print_epos_delivery_to)));

            // Without a name, a single unwrapped line shows the first available fallback field, or
            // the clients_data_empty text.
            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedName())) {
                addWrappedLine(commands, cart.getDeliveryAddress().getSanitizedName());
            } else {
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType,
                        cart.getDeliveryAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app,
                                app.getString(R.string.clients_data_empty))));
            }
            // Postcode and city are printed only under a street address, and a postcode without a
            // city is dropped.
            if (cart.getDeliveryAddress().hasSanitizedAddress()) {
                addWrappedLine(commands, cart.getDeliveryAddress().getSanitizedAddress());

                if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    addWrappedLine(commands, cart.getDeliveryAddress().getSanitizedPostCode() + " " + cart.getDeliveryAddress().getSanitizedCity());
                } else if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    addWrappedLine(commands, cart.getDeliveryAddress().getSanitizedCity());
                }
            }
            if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone())) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        lineCode,
                        lineStyle,
                        printType,
                        app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone()) ? app.getString(R.string.clients_data_empty) : cart.getDeliveryAddress().getSanitizedPhone())));
            }
            commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));
        } else if (cart.getShortAddress() != null) {
            commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, app.getString(R.string.printing_print_epos_delivery_to)));

            if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedName())) {
                addWrappedLine(commands, cart.getShortAddress().getSanitizedName());
            } else {
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType,
                        cart.getShortAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app,
                                app.getString(R.string.clients_data_empty))));
            }
            if (cart.getShortAddress().hasSanitizedAddress()) {
                addWrappedLine(commands, cart.getShortAddress().getSanitizedAddress());

                if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    addWrappedLine(commands, cart.getShortAddress().getSanitizedPostCode() + " " + cart.getShortAddress().getSanitizedCity());
                } else if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    addWrappedLine(commands, cart.getShortAddress().getSanitizedCity());
                }
            }
            if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone())) {
                commands.add(new ExorigoNFLineCommand(
                        printer,
                        lineCode,
                        lineStyle,
                        printType,
                        app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone()) ? app.getString(R.string.clients_data_empty) : cart.getShortAddress().getSanitizedPhone())));
            }
            commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));
        } else {
            // Carts from the emenu, postable or poskiosk sources never print a buyer. Neither does
            // a cart whose direct user is missing or has an empty name or email. In those cases
            // the method adds nothing, not even the empty line.
            if (cart.getSource() != PushableAbstractBean.Source.emenu && cart.getSource() != PushableAbstractBean.Source.postable && cart.getSource() != PushableAbstractBean.Source.poskiosk && cart.getDirectUser() != null &&
                    !TextUtils.isEmpty(cart.getDirectUser().getSanitizedFullNameOrEmail())) {
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, app.getString(R.string.printing_print_epos_buyer)));
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, cart.getDirectUser().getSanitizedFullNameOrEmail()));
                if (!TextUtils.isEmpty(cart.getDirectUser().getSanitizedPhone())) {
                    commands.add(new ExorigoNFLineCommand(
                            printer,
                            lineCode,
                            lineStyle,
                            printType,
                            app.getString(R.string.printing_print_epos_phone) + " " + cart.getDirectUser().getSanitizedPhone()));
                }
                commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));
            }
        }
    }

    public final void addLocationInfo(List<AbstractCommand> commands) {
        // The location name is printed unwrapped, so a name longer than the width is not split
        // here.
        commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, location.getName()));

        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    lineCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));
    }

    public final void addWrappedLine(List<AbstractCommand> commands, String mainStr) {
        // Strings of 40 characters or fewer become one line; longer ones are split by
        // splitStringByNumbers, one line per piece.
        if (mainStr.length() > lineWidth) {
            List<String> splittedLine = PBLStringUtils.splitStringByNumbers(mainStr, lineWidth);
            for (String line : splittedLine) {
                commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, line));
            }
        } else {
            commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType, mainStr));
        }
    }

    public final void addPredictedTime(List<AbstractCommand> commands) {
        // A requested time is printed only if it lies more than 15 minutes ahead. At 12:00, a cart
        // requested for 12:10 prints the fast text, while one requested for 12:30 prints its time.
        // A null time also gives the fast text.
        Date predictedTime = cart.getRequestedAt();
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 15);
        if (predictedTime != null && predictedTime.after(now.getTime())) {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    lineCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.printing_print_predicted_at) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedTime)));
        } else {
            commands.add(new ExorigoNFLineCommand(
                    printer,
                    lineCode,
                    lineStyle,
                    printType,
                    app.getString(R.string.printing_print_predicted_fast)));
        }
    }

    public Transaction initMessage() {
        // Each call builds a new list, so the returned Transaction never shares commands with an
        // earlier one.
        List<AbstractCommand> commands = new LinkedList<>();

        commands.add(new ExorigoNFStartCommand(printer, lineCode, null, printType));

        // Both title lines are framed with dashes and centred to the line width by
        // PBLStringUtils.addSpacesAroundStrings.
        commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType,
                PBLStringUtils.addSpacesAroundStrings("- " + app.getString(R.string.cart_online_print) + " -", lineWidth, true)));
        commands.add(new ExorigoNFLineCommand(printer, lineCode, lineStyle, printType,
                PBLStringUtils.addSpacesAroundStrings("- " + cart.getTargetToPrint().getPrintingTargetString(app) + " -", lineWidth, true)));

        commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));

        // This order sets the slip layout: time, header, delivery or buyer, location, dashed rule,
        // items, dashed rule, then payment. Each call appends to the same list, so reordering
        // these calls reorders the printout.
        addPredictedTime(commands);
        addCartHeader(commands);
        addDeliveryInfo(commands);
        addLocationInfo(commands);
        commands.add(new ExorigoNFDashLineCommand(printer, lineCode, printType));
        addCartItems(commands);
        commands.add(new ExorigoNFDashLineCommand(printer, lineCode, printType));
        addPaymentInfo(commands);

        commands.add(new ExorigoNFEmptyLineCommand(printer, lineCode, printType));

        commands.add(new ExorigoNFEndCommand(printer, null, printType));
        // ExorigoAppConfirmPrint is placed after the end command as the last entry of the
        // Transaction.
        commands.add(new ExorigoAppConfirmPrint(printer, null, printType));
        return new Transaction(commands);
    }
}
