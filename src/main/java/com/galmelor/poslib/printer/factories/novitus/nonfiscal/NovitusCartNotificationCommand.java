/*
 * Assembles a delivery notification for an online cart as a single Transaction of Novitus form
 * commands. The commands run in this order: a totalizer status query, a form start, centred title
 * lines, the predicted time, the cart header, the customer block, the location block, the items
 * between dashed separators, the payment block, a form end and a print confirmation. The add
 * methods append to the shared command list and read the shared layout fields formCode, fontStyle
 * and maxLineLength. initMessage switches those fields to the narrow layout before building
 * anything, so calling an add method directly uses whatever layout is currently set.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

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
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NovitusCartNotificationCommand {


    /**
     * These defaults are the wide layout: form 200, type 0, font 0 and 38 characters per line.
     * initMessage overwrites them with 22, 2, 14 and 31 for old-format or thermal printers.
     */
    public int formCode = 200;
    public int formType = 0;
    public int fontStyle = 0;
    public int maxLineLength = 38;
    /**
     * Every line and empty line built by this class is tagged with the delivery print type.
     */
    public final OrderPrintType printType = OrderPrintType.delivery;
    public final Printer printer;
    public final Cart cart;
    public final POSlibApp app;
    public final Location location;

    public NovitusCartNotificationCommand(Printer printer, Cart cart, POSlibApp application){
        this.printer = printer;
        this.cart = cart;
        this.app = application;
        // The location is fetched once, here, and addLocationSection prints its name and phone.
        location = application.getCurrentLocation();
    }


    public final void addCartItems(List<AbstractCommand> commands){
        // Only parent items are walked, and addCartItem drops any that are inactive.
        for(CartItem cItem : cart.getCartItemParents()){
            addCartItem(commands,cItem);
        }
    }

    public final void addCartHeader(List<AbstractCommand> commands){
        if(cart.getCartNo() != null){
            // Taking the value modulo 1000 keeps the last three digits, so cart 12345 prints as
            // 345.
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_transaction_cart_id) + " " + String.valueOf(cart.getCartNo().intValue() % 1000)));
        }

        if(cart.getSource() != null){
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.source_filters_group_title) + " " + PBLStringUtils.getSourceString(cart.getSource(),app)));
        }

        if(!TextUtils.isEmpty(cart.getNote())){
            String note = cart.getFormatedTextToNote();
            // The first 20 characters share a line with the comments label, and the rest goes to
            // splitStringByNumbers at maxLineLength. For example, a 50-character note prints 20
            // characters beside the label and passes 30 on to be split.
            if(note.length() > 20){
                String shortNote = note.substring(0,20);
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_epos_comments) + " " + shortNote));
                String restNote = note.substring(20);
                List<String> lines = PBLStringUtils.splitStringByNumbers(restNote,maxLineLength);
                for(String line : lines){
                    commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,line));
                }

            }else {
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_epos_comments) + " " + note));
            }
        }
        // A guest count of one or less prints nothing.
        if(cart.getGuestCount() > 1){
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.guest_count,cart.getGuestCount())));
        }

        // This blank line closes the header block whether or not any header line was printed.
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
    }

    public final void addCartItem(List<AbstractCommand> commands,CartItem cItem){
        if(cItem.isActive()){
            // The name, quantity and discounted gross total come first, then a newline, then the
            // description. The whole text is split at maxLineLength, so one item can produce
            // several lines.
            String item = cItem.getItemNameWithSizeAndQuantity() + " " + PBLStringUtils.getMoneyStringWithoutCurrency(cItem.getGrossPriceTotalWithDiscount()) + "\n";
            String descripiton = PBLPrinterUtils.getItemDescription(cItem,false,app);

            // With an empty description the item text ends at the newline after the price.
            if(descripiton.length() > 0){
                item += descripiton;
            }

            List<String> lines = PBLStringUtils.splitStringByNumbers(item,maxLineLength);
            for(String line : lines){
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,line));
            }

        }
    }


    public final void addPaymentSection(List<AbstractCommand> commands){
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));

        String paymentTypeStr = null;
        // A cart ready to pay prints the paid-online text in preference to the recommended payment
        // type. With neither, no payment-type line is printed.
        if (cart.isCartReadyToPay()) {
            paymentTypeStr = app.getString(R.string.order_paid_online_info);
        } else if (cart.getPaymentType() != null) {

            paymentTypeStr = app.getString(R.string.recommended_payment_type_title) + " " + PBLStringUtils.getLocalizedPaymentType(cart.getPaymentType().name(), app);

        }
        if(paymentTypeStr != null){
            // Text longer than the width is cut after maxLineLength characters, and the remainder
            // is split. At width 38, a 45-character string prints 38 characters and then 7.
            if(paymentTypeStr.length() > maxLineLength){
                String firstLine =  paymentTypeStr.substring(0,maxLineLength);
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,firstLine));

                String rest = paymentTypeStr.substring(maxLineLength);
                List<String> lines = PBLStringUtils.splitStringByNumbers(rest,maxLineLength);
                for(String line : lines){
                    commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,line));
                }
            }else {
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,paymentTypeStr));
            }
        }

        // The to-pay total, with currency, is always printed and is not wrapped.
        commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(cart.getGrossPriceTotalWithDiscount(),app)));
    }


    /**
     * Only one block is printed, chosen in order: the delivery address, else the short address,
     * else the buyer from the direct user. Each printed block ends with a blank line, and no block
     * at all may print.
     */
    public final void addCustomerSection(List<AbstractCommand> commands) {
        if (cart.getDeliveryAddress() != null) {
            commands.add(new NovitusFormLineCommand(printer, formCode, fontStyle, printType, app.getString(R.string.printing_print_epos_delivery_to)));
            if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedName())){
                addWrappedLine(commands,cart.getDeliveryAddress().getSanitizedName());
            }else {
                // With no name, one fallback line is printed unwrapped, using the first available
                // contact field or the empty-client-data text.
                commands.add(new NovitusFormLineCommand(printer, formCode, fontStyle, printType, cart.getDeliveryAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app,app.getString(R.string.clients_data_empty))));
            }

            if (cart.getDeliveryAddress().hasSanitizedAddress()) {
                addWrappedLine(commands,cart.getDeliveryAddress().getSanitizedAddress());
                // The postcode is printed only together with the city, and a city alone gets its
                // own line.
                if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())){
                    addWrappedLine(commands,cart.getDeliveryAddress().getSanitizedPostCode() + " " + cart.getDeliveryAddress().getSanitizedCity());
                }else if (!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedCity())) {
                    addWrappedLine(commands,cart.getDeliveryAddress().getSanitizedCity());
                }
            }
            if(!TextUtils.isEmpty(cart.getDeliveryAddress().getSanitizedPhone())){
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, app.getString(R.string.printing_print_epos_phone)+ " " +cart.getDeliveryAddress().getSanitizedPhone()));
            }
            commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        } else if (cart.getShortAddress() != null) {
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, app.getString(R.string.printing_print_epos_delivery_to)));
            if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedName())){
                addWrappedLine(commands,cart.getShortAddress().getSanitizedName());
            }else {
                commands.add(new NovitusFormLineCommand(printer, formCode, fontStyle, printType, cart.getShortAddress().getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(app,app.getString(R.string.clients_data_empty))));
            }

            if(cart.getShortAddress().hasSanitizedAddress()){
                addWrappedLine(commands,cart.getShortAddress().getSanitizedAddress());
                if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPostCode()) && !TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())){
                    addWrappedLine(commands,cart.getShortAddress().getSanitizedPostCode() + " " + cart.getShortAddress().getSanitizedCity());
                }else if (!TextUtils.isEmpty(cart.getShortAddress().getSanitizedCity())) {
                    addWrappedLine(commands,cart.getShortAddress().getSanitizedCity());
                }
            }
            if(!TextUtils.isEmpty(cart.getShortAddress().getSanitizedPhone())){
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, app.getString(R.string.printing_print_epos_phone)+ " " +cart.getShortAddress().getSanitizedPhone()));
            }
            commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        } else {
            // The buyer is printed only when the source is not emenu, postable or poskiosk, a
            // direct user exists, and that user has a non-empty name or email.
            if((cart.getSource() != PushableAbstractBean.Source.emenu && cart.getSource() != PushableAbstractBean.Source.postable && cart.getSource() != PushableAbstractBean.Source.poskiosk) && cart.getDirectUser() != null && !TextUtils.isEmpty(cart.getDirectUser().getSanitizedFullNameOrEmail())){
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, app.getString(R.string.printing_print_epos_buyer)));
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,cart.getDirectUser().getSanitizedFullNameOrEmail()));
                if(!TextUtils.isEmpty(cart.getDirectUser().getSanitizedPhone())){
                    commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_epos_phone) + " " + cart.getDirectUser().getSanitizedPhone()));
                }
                commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
            }
        }
    }

    public final void addLocationSection(List<AbstractCommand> commands){
        // The location name is always printed, and the phone line only when a phone is set.
        commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,location.getName()));
        if(!TextUtils.isEmpty(location.getPhone())){
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
    }

    /**
     * Lines up to maxLineLength are added as they are, and longer ones go through
     * splitStringByNumbers. A null line throws a NullPointerException on the length call.
     */
    public final void addWrappedLine(List<AbstractCommand> commands,String line){
        if(line.length() > maxLineLength){
            List<String> lines = PBLStringUtils.splitStringByNumbers(line,maxLineLength);
            for(String l : lines){
                commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,l));
            }
        }else {
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,line));
        }
    }


    public final void addPredictedTime(List<AbstractCommand> commands){
        Date predictedTime = cart.getRequestedAt();
        // The reference point is now plus 15 minutes. With now at 12:00, a request for 12:30
        // prints its formatted time, while 12:10, a past time or no time at all prints the
        // fast-delivery text.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE,+15);
        if(predictedTime != null && predictedTime.after(calendar.getTime())){
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_predicted_at) + " " + AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictedTime)));
        }else {
            commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType,app.getString(R.string.printing_print_predicted_fast)));
        }
    }

    public Transaction initMessage(){
        // Both branches apply the same narrow layout: form 22, type 2, font 14 and 31 characters.
        // Every other printer keeps the 38-character defaults.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            formCode = 22;
            formType = 2;
            fontStyle = 14;
            maxLineLength = 31;
        }else if(printer.getProtocol() == Printer.Protocol.THERMAL){
            formCode = 22;
            formType = 2;
            fontStyle = 14;
            maxLineLength = 31;
        }


        // The list order is the print order. The layout fields must already be final here, because
        // each command captures them when it is created.
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        // The totalizer status query is queued ahead of the form start, with null for its second
        // argument.
        commands.add(new NovitusStatusTotalizersCommand(printer,null));
        commands.add(new NovitusStartFormCommand(printer,formCode,formType,null,printType));
        // The title and the printing-target text are wrapped in dashes and padded to the line
        // width.
        commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, PBLStringUtils.addSpacesAroundStrings( "- " + app.getString(R.string.cart_online_print) + " -",maxLineLength, true)));
        commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, PBLStringUtils.addSpacesAroundStrings( "- " +cart.getTargetToPrint().getPrintingTargetString(app) + " -",maxLineLength,true)));
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        addPredictedTime(commands);
        addCartHeader(commands);
        addCustomerSection(commands);
        addLocationSection(commands);
        // The dashed separators around the items are padded to the current line width.
        commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, PBLStringUtils.addSpacesAroundStrings("- - - - - - - - - - - - - - -",maxLineLength, true)));
        addCartItems(commands);
        commands.add(new NovitusFormLineCommand(printer,formCode,fontStyle,printType, PBLStringUtils.addSpacesAroundStrings("- - - - - - - - - - - - - - -",maxLineLength,true)));
        addPaymentSection(commands);
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        // The form end carries the non-fiscalization alert, and the print confirmation is the last
        // command in the transaction.
        commands.add(new NovitusEndFormCommand(printer,formCode,printType,AlertType.nonFiscalizationAlert));
        commands.add(new NovitusAppConfirmPrint(printer,null,printType));
        return new Transaction(commands);
    }



}
