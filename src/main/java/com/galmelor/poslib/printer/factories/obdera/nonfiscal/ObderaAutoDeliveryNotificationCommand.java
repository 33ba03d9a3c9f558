/*
 * Builds the text of a non-fiscal delivery-order slip and sends it to the "/printNonFiscal" path
 * of the printer. The constructor stores the cart, location and app, then calls initMessage at
 * once. initMessage fills an ObdeRaNonFiscalPrintout from top to bottom: header, timing, order
 * number, source, note, guests, one customer block, venue, items, payment and total. It keeps the
 * built XML string as the command's message. printCartItem writes each parent item, and
 * onPostExecute adds failure bookkeeping after the superclass has handled the response.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ObderaAutoDeliveryNotificationCommand extends  ObdeRaAbstractCommand{

    public Location location;
    public Cart cart;
    public POSlibApp app;


    /**
     * The three fields must be assigned before initMessage runs, because it reads all of them. The
     * message is built only once, here, so changing cart or location later does not change what
     * gets printed unless initMessage is called again.
     */
    public  ObderaAutoDeliveryNotificationCommand(Cart cart, Printer printer, Location location, POSlibApp app){
        super( printer, OrderPrintType.delivery);

        this.location = location;
        this.cart = cart;
        this.app = app;
        this.message = initMessage();
    }

    /**
     * Inactive items print nothing. An active item gives a name line and then its discounted gross
     * total with two decimals in the default locale, so 12.5 prints as "12.50". A description
     * line, indented by one space, is added only when the description is not empty.
     */
    public final void printCartItem(ObdeRaNonFiscalPrintout printout, CartItem cartItem){
        if(cartItem.isActive()) {
            printout.addLine(cartItem.getItemNameWithSizeAndQuantity());
            printout.addLine(String.format(Locale.getDefault(), "%.2f", cartItem.getGrossPriceTotalWithDiscount()));

            String itemDescription = PBLPrinterUtils.getItemDescription(cartItem, false, app);
            if (itemDescription.length() > 0) {
                printout.addLine(" " + itemDescription);
            }
        }
    }

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public String initMessage(){
        String xml = "";

        try {

            // A fresh random UUID is created each time the printout is built, so two commands for
            // the same cart carry different identifiers.
            UUID uuid = UUID.randomUUID();

            ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout(uuid);

            String title = "- " + app.getString(R.string.cart_online_print) + " -";
            printout.addFormattedLine(title, ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);
            printout.addFormattedLine("- " + cart.getTargetToPrint().getPrintingTargetString(app) + " -", ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);

            Date requestedAt = cart.getRequestedAt();
            // The cutoff is now plus 15 minutes. If it is 12:00, a requested time of 12:20 is
            // after 12:15 and is printed, while 12:10 prints the "fast" line instead. A null
            // requested time also takes the "fast" branch.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 15);

            // The requested time is printed only when it is more than 15 minutes ahead
            if (requestedAt != null && requestedAt.after(calendar.getTime())) {
                printout.addMultiLine(new ObdeRaNonFiscalMultiLine( app.getString(R.string.printing_print_predicted_at) + ":", AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(requestedAt)));
            } else {
                printout.addLine(app.getString(R.string.printing_print_predicted_fast));
            }

            if (cart.getCartNo() != null) {
                // Only the last three digits of the cart number are shown, with no zero padding:
                // 12345 prints as 345 and 1005 prints as 5.
                printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_transaction_cart_id) + ":", String.valueOf(cart.getCartNo().intValue() % 1000), ObdeRaNonFiscalLine.Typeface.BOLD));
            }

            if(cart.getSource() != null){
                printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.source_filters_group_title), PBLStringUtils.getSourceString(cart.getSource(), app)));
            }

            if(!TextUtils.isEmpty(cart.getNote())){
                printout.addLine(cart.getFormatedTextToNote());
            }

            if(cart.getGuestCount() > 1){
                printout.addLine(app.getString(R.string.guest_count, cart.getGuestCount()));
            }

            // This empty line visually separates the order header from the customer block.
            printout.addLine("");

            // At most one customer block is printed. The full delivery address comes first, then
            // the short address, then the direct user. Each chosen block ends with an empty line.
            if(cart.getDeliveryAddress() != null){
                printout.addLine(app.getString(R.string.printing_print_epos_delivery_to));

                // When the name is empty, the combined getter picks the next available field and
                // falls back to the "client data empty" string.
                if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedName())){
                    printout.addLine(cart.getDeliveryAddress().getSanitizedName());
                }else{
                    printout.addLine(cart.getDeliveryAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app, app.getString(R.string.clients_data_empty)));
                }


                if(cart.getDeliveryAddress().hasSanitizedAddress()){
                    printout.addLine(cart.getDeliveryAddress().getSanitizedAddress());

                    // Post code and city go on one line only when both are present. The city alone
                    // is printed when the post code is missing, and a post code without a city is
                    // never printed.
                    if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())){
                        printout.addLine(cart.getDeliveryAddress().getSanitizedPostCode() + " " + cart.getDeliveryAddress().getSanitizedCity());
                    }else if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())){
                        printout.addLine(cart.getDeliveryAddress().getSanitizedCity());
                    }
                }



                if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone())){
                    printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_phone), cart.getDeliveryAddress().getSanitizedPhone()));
                }

                printout.addLine("");

            }else if(cart.getShortAddress() != null){
                printout.addLine(app.getString(R.string.printing_print_epos_delivery_to));

                if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedName())){
                    printout.addLine(cart.getShortAddress().getSanitizedName());
                }else{
                    printout.addLine(cart.getShortAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app, app.getString(R.string.clients_data_empty)));
                }


                if(cart.getShortAddress().hasSanitizedAddress()){
                    printout.addLine(cart.getShortAddress().getSanitizedAddress());

                    if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())){
                        printout.addLine(cart.getShortAddress().getSanitizedPostCode() + " " + cart.getShortAddress().getSanitizedCity());
                    }else if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())){
                        printout.addLine(cart.getShortAddress().getSanitizedCity());
                    }
                }


                if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone())){
                    printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_phone), cart.getShortAddress().getSanitizedPhone()));
                }

                printout.addLine("");
            }else if(cart.getSource() != PushableAbstractBean.Source.emenu && cart.getSource() != PushableAbstractBean.Source.postable && cart.getSource() != PushableAbstractBean.Source.poskiosk && cart.getDirectUser() != null && !TextUtils.isEmpty(cart.getDirectUser().getSanitizedFullNameOrEmail())){
                printout.addLine(app.getString(R.string.printing_print_epos_buyer));
                printout.addLine(cart.getDirectUser().getSanitizedFullNameOrEmail());

                if(!TextUtils.isEmpty(cart.getDirectUser().getSanitizedPhone())){
                    printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_phone), cart.getDirectUser().getSanitizedPhone()));
                }

                printout.addLine("");
            }

            // The location name is always printed, and its phone line only when a phone is set.
            printout.addLine(location.getName());
            if( !TextUtils.isEmpty(location.getPhone()) ){
                printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.phone_number), location.getPhone()));
            }

            // Two identical dashed separators frame the item list, which includes only parent
            // items. Each parent is passed to printCartItem.
            printout.addFormattedLine("------------------------------", ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);

            for (CartItem parent : cart.getCartItemParents()) {
                printCartItem(printout, parent);
            }

            printout.addFormattedLine("------------------------------", ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);

            // The paid-online notice takes precedence over the suggested payment type. If the cart
            // is not ready to pay and has no payment type, neither line is printed.
            if(cart.isCartReadyToPay()){
                printout.addFormattedLine(app.getString(R.string.order_paid_online_info),ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);
            } else if(cart.getPaymentType() != null) {
                printout.addMultiLine(new ObdeRaNonFiscalMultiLine( app.getString(R.string.recommended_payment_type_title) + ":", PBLStringUtils.getLocalizedPaymentType(cart.getPaymentType().name(),app), ObdeRaNonFiscalLine.Typeface.BOLD));
            }

            // The total uses two decimals followed by the location currency. For example, 45.5
            // prints as "45.50" plus a space and the currency string.
            printout.addMultiLine(new ObdeRaNonFiscalMultiLine(app.getString(R.string.printing_print_epos_to_pay) + ":", String.format(Locale.getDefault(), "%.2f %s", cart.getGrossPriceTotalWithDiscount(), app.getLocationCurrency()), ObdeRaNonFiscalLine.Typeface.BOLD));


            // Building the printout produces the XML returned as the message. Any exception thrown
            // before this point leaves xml empty.
            xml = printout.build().toString();


        } catch (Exception e) {
            // Any failure while reading the cart or building the printout is logged and swallowed,
            // so the constructor still completes with an empty message.
            Log.e("ObdeRaCreditCard", e.toString(), e);
        }

        return xml;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        // The superclass handles the response first. Only a FAILED status is then forwarded to
        // updateFiscalInfo, together with this command's printer and type.
        super.onPostExecute(responseStatus, response, app, transaction);
        if(responseStatus == ResponseStatus.FAILED){
            PBLPrinterUtils.updateFiscalInfo(response, responseStatus, app, this.printer, this.type, transaction);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
    }

    /**
     * The no-argument constructor leaves location, cart and app null and does not build a message.
     */
    public ObderaAutoDeliveryNotificationCommand() {}
}
