/*
 * Builds the list of Novitus commands for a non-fiscal trial printout of an order. The printout
 * becomes a hotel receipt when the printer supports that mode and the order's client comes from
 * kwhotel and has a payload. initMessage sets the hotel flag and the form dimensions first,
 * because addHeader, addClientInfo, the item helpers and centerText all read those fields as they
 * build lines. Items go through addItem, which can recurse into set members, and the amount to pay
 * comes from the order's gross total rather than from the printed lines. The result is a plain
 * command list, not a Transaction.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Novitus Order Transaction Command non fiscal (no real invoice print)
 */
public class NovitusOrderTransactionCommand
{
    /**
     * Default dimensions and line length, which initMessage narrows for old-format or thermal
     * printers before any line is built.
     */
    private int formWidth = 200;
    private int formOffset = 0;
    private int lineIndent = 0;
    private int lineLength = 38;
    /**
     * Set only in initMessage. When true, the header gets client data and the footer a signature
     * block.
     */
    private boolean hotelReceipt = false;
    private OrderPrintType printType;
    private Order order;
    private Printer printer;
    private POSlibApp context;

    public NovitusOrderTransactionCommand(Printer printer, Order order, POSlibApp context)
    {
        this.printType = OrderPrintType.trial;
        this.order = order;
        this.printer = printer;
        this.context = context;
    }

    /**
     * Leaves printer, order and context null, so initMessage dereferences null fields on an
     * instance made this way.
     */
    public NovitusOrderTransactionCommand()
    {
    }

    /**
     * Puts leading spaces before the text to center it, with 6 columns held back. With lineLength
     * 38 and a 10-character text, (38 - 6 - 10) / 2 = 11 spaces come first. A text longer than
     * lineLength - 6 gets no padding, because the loop count is then zero or negative.
     */
    private String centerText(String text, int lineLength) {
        StringBuilder spaces = new StringBuilder();
        int extra = 6;
                
        // For form width 42 the text comes first, followed by 9 spaces when they fit and then
        // (lineLength - length) / 2 trailing spaces, with no columns held back.
        if (formWidth == 42) {
            extra = 0;
            spaces.append(text);

            if (text.length() + extra + 9 <= lineLength) {
                spaces.append("         ");
            }
        }
        
        for (int i = 0; i < (lineLength - extra - text.length()) / 2; i++) {
            spaces.append(" ");
        }

        if (formWidth != 42) {
            spaces.append(text);
        }

        return spaces.toString();
    }

    private void addCashier(List list)
    {
        // A missing cashier, or one whose sanitized short name or email is empty, prints the
        // empty-data placeholder; the line is added whole, without wrapping.
        String cashierName = PBLStringUtils.sanitizeFiscal(order.getCashier() == null ? context.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail());

        if(cashierName.isEmpty())
        {
            cashierName = context.getString(R.string.clients_data_empty);
        }

        String fullString = context.getString(R.string.printing_print_epos_cashier) + ": " + cashierName;
        NovitusFormLineCommand cashierLineCommand = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString);
        list.add(cashierLineCommand);
    }
    /**
     * Helper method to add wrapped lines when adding client data
     * @param list list of commands
     * @param fullString a string of data
     */
    private void addWrappedText(List list, String fullString)
    {
        // Every string goes through splitStringByNumbers, even one shorter than lineLength, and
        // each returned piece becomes its own line.
        List <String> splitByNumbers = PBLStringUtils.splitStringByNumbers(fullString, lineLength);

        for(String line: splitByNumbers)
        {
            list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, line));
        }
    }

    /**
     * Client data
     * @param list List of commands in this transaction
     * @param client Client object
     */
    private void addClientInfo(List list, Client client)
    {
        // A missing Symbol, ReservationsID or Group reads as empty and its line is skipped. The
        // JSONObject constructor throws when the payload is not JSON. The catch only logs, so the
        // remaining client lines and the closing empty line are then skipped.
        try
        {
            NovitusEmptyLineFormCommand emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
            list.add(emptyLine);

            // The sanitized name is preferred and the email is the fallback; when both are empty,
            // no name line is added.
            if(!TextUtils.isEmpty(client.getSanitizedName()))
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, client.getSanitizedName()));
            }
            else if(!TextUtils.isEmpty(client.getEmail()))
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, client.getEmail()));
            }

            JSONObject payload = new JSONObject(client.getPayload());

            String symbol = payload.optString("Symbol");

            if(!TextUtils.isEmpty(symbol))
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, context.getString(R.string.clients_data_symbol_hint).toUpperCase() + " " + symbol));
            }

            String reservationsID = payload.optString("ReservationsID");

            if(!TextUtils.isEmpty(reservationsID))
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, context.getString(R.string.clients_data_reservation_hint).toUpperCase() + " " + reservationsID));
            }

            String groupName = payload.optString("Group");
            if(!TextUtils.isEmpty(groupName))
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, context.getString(R.string.clients_data_group_hint).toUpperCase() + " " + groupName));
            }

            if(client.getAvailableEndsAt() != null)
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, context.getString(R.string.clients_data_date_to_hint).toUpperCase() + " " + PBLStringUtils.getDateStringReverse(client.getAvailableEndsAt())));
            }

            emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
            list.add(emptyLine);
        }
        catch(Exception e)
        {
            Log.e(NovitusOrderTransactionCommand.class.getName(), e.toString(), e);
        }
    }

    /**
     * Add a transaction header with date, receipt nr, and so on
     * @param list List of commands in this transaction
     */
    private void addHeader(List list)
    {
        // The printed date is the time when this list is built, not the order's creation time.
        String now = PBLUtils.formatCurrentDateTime();

        String fullString = context.getString(R.string.printing_print_transaction_epos_id) + " " + PBLPrinterUtils.getResetTransactionId(order,printer);
        NovitusFormLineCommand headerLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString);
        list.add(headerLine);

        fullString = context.getString(R.string.printing_print_epos_date) + " " + now;
        headerLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString);
        list.add(headerLine);

        if(hotelReceipt)
        {
            // hotelReceipt becomes true only after initMessage has checked that the order client
            // and its client exist, and this call chain relies on that check.
            addClientInfo(list, order.getOrderClient().getClient());
        }

        Note note = this.order.getOrderNote();
        // The note prints wrapped, and only when its text is non-empty and the printer supports
        // notes on receipts.
        if(note != null  && !TextUtils.isEmpty(note.getText()) && printer.supportsMode(Mode.NOTE_ON_RECEIPT))
        {
            String noteString = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.clients_data_note_hint), note.getFormatedTextToPrint());
            this.addWrappedText(list, noteString);
        }
    }

    /**
     * One item line in order
     * @param list List of commands in this transaction
     * @param orderItem Order item
     */
    private void addItem(List list, OrderItem orderItem)
    {
        // Inactive items print nothing, and this includes inactive set members reached through
        // recursion.
        if(!orderItem.isActive()) {
            return;
        }

        // A mixed pizza prints one line with its whole discounted gross price, then one wrapped
        // line for each active member with that member's description.
        if(orderItem.isMixedPizza())
        {
            addItemLine(list, orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));

            for(OrderItem subitem: orderItem.getActiveSetMembers())
            {
                String fullString = String.format(Locale.getDefault(), "   * %s: %s", subitem.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(context, subitem,true));
                this.addWrappedText(list, fullString);
            }
        }
        else if(orderItem.isSet() && orderItem.isPrintItemsIndividually() && orderItem.isNotFiscalPrintItemsIndividually())
        {
            // A set with both individual-print flags prints no line of its own; each member goes
            // through addItem in turn, with its own price.
            for(OrderItem subitem: orderItem.getSetMembersToIterate())
            {
                this.addItem(list, subitem);
            }
        }
        else
        {
            String orderItemDescription = PBLPrinterUtils.getItemDescriptionFiscal(context, orderItem,true);

            addItemLine(list, orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));

            // The ingredients line is added only when the description is non-empty.
            if(orderItemDescription.length() > 0)
            {
                String fullString = String.format(Locale.getDefault(), "   %s: %s", context.getString(R.string.customize_order_item_dialog_fragment_ingredients), orderItemDescription);
                this.addWrappedText(list, fullString);
            }
        }
    }

    /**
     * Fits the name and price into one line. The local lineLength is the measured length of " name
     * price" and hides the field. With the field at 38, a 40-character name and price 12.50
     * measure 47, so missing is 9. Because 10 < 29, the name keeps 30 characters plus a period,
     * and the printed line is 37 characters long.
     */
    private void addItemLine(List list, OrderItem orderItem, double price) {
        String itemName = PBLPrinterUtils.getOrderItemString(orderItem, false, context, printType, QuantityType.normal);

        int lineLength = String.format(Locale.getDefault(), " %s %.2f", itemName, price).length();
        
        if (lineLength > this.lineLength) {
            int missing = lineLength - this.lineLength;
            if (missing + 1 < itemName.length() - 11) {
                itemName = itemName.substring(0, itemName.length() - 1 - missing) + ".";
            } else {
                // When the overflow is too large for that cut, the name becomes its first 12
                // characters plus three dots, however much it overflowed.
                itemName = itemName.substring(0, 12) + "...";
            }
        }

        NovitusFormLineCommand itemLine = new NovitusFormLineCommand(printer, formWidth, this.lineIndent, printType, itemName + " " + String.format(Locale.getDefault(), "%.2f", price));
        list.add(itemLine);
    }
    
    /**
     * Initialize operation sequence
     * @return list of commands
     */
    public List<AbstractCommand> initMessage()
    {
        List list = new LinkedList();

        //setting hotel client
        if(printer.supportsMode(Mode.HOTEL_RECEIPT) && this.order.getOrderClient() != null && this.order.getOrderClient().getClient() != null)
        {
            // The client is refreshed before its source and payload are read, so the hotel
            // decision uses the client as it is after refresh.
            this.order.getOrderClient().getClient().refresh();
            Client client = this.order.getOrderClient().getClient();
            if(client.getSource() == PushableAbstractBean.Source.kwhotel && client.getPayload() != null)
            {
                hotelReceipt = true;
            }
        }

        // The narrow layout must be set before the first command is built, because each command
        // receives the dimensions when it is constructed.
        if(printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL)
        {
            formWidth = 22;
            formOffset = 2;
            lineIndent = 14;
            lineLength = 31;
        }

        NovitusStatusTotalizersCommand command = new NovitusStatusTotalizersCommand(printer, order);
        list.add(command);
        
        NovitusStartFormCommand startFormCommand = new NovitusStartFormCommand(printer, formWidth, formOffset, order, printType);
        list.add(startFormCommand);

        NovitusEmptyLineFormCommand  emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);
        
        // The centered title names either a hotel receipt or a test order, depending on the flag
        // set above.
        String text = hotelReceipt ? context.getString(R.string.settings_printer_hotel_receipt) :  context.getString(R.string.printing_print_epos_test_order);
        NovitusFormLineCommand headerLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, centerText(text, lineLength));
        list.add(headerLine);

        emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);

        addHeader(list);

        emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);

        // Each item from getOrderItems(true) goes through addItem, which skips inactive items and
        // recurses into individually printed sets.
        List orderItems = order.getOrderItems(true);

        for (Object orderItem: orderItems) {
            this.addItem(list, (OrderItem) orderItem);
        }

        emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);

        NovitusFormLineCommand decorativeLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, centerText("-----------------------", lineLength));
        list.add(decorativeLine);

        emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);

        double sum = 0.0;

        // The amount to pay is the order's gross total, printed as the currency followed by the
        // amount with two decimals.
        sum += order.getGrossPriceTotal();

        String sumGross = String.format(Locale.getDefault(), "%s %.2f",
                context.getLocationCurrency(),              
                sum);
        
        String fullString = context.getString(R.string.printing_print_epos_to_pay) + ": " + sumGross;
        list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString));

        // The cashier line appears only when the printer supports the cashier-name mode.
        if(printer.supportsMode(Mode.CASHIER_NAME))
        {
            emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
            list.add(emptyLine);

            addCashier(list);
        }

        // Hotel receipts end with two blank lines, a dashed rule and a centered signature label.
        if(hotelReceipt)
        {
            emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
            list.add(emptyLine);

            emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
            list.add(emptyLine);

            decorativeLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, centerText("- - - - - - - - - - - - - -", lineLength));
            list.add(decorativeLine);

            headerLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, centerText(context.getString(R.string.cash_report_entry_sign), lineLength));
            list.add(headerLine);
        }

        // The thank-you template is formatted with an empty argument and printed centered only
        // when it fits within lineLength; a longer text is left out, not wrapped.
        String closingString = String.format(context.getString(R.string.printing_print_epos_thank_you), "");
        if(closingString.length() <= lineLength) {
            NovitusFormLineCommand thankYouLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, centerText((closingString), lineLength));
            list.add(thankYouLine);
        }
        
        emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);
        
        // The end-form command here receives the order and uses the fiscalization alert type, and
        // the print confirmation follows as the last command.
        NovitusEndFormCommand stopFormCommand = new NovitusEndFormCommand(printer, order, formWidth, printType, AlertType.fiscalizationAlert);
        list.add(stopFormCommand);
        
        NovitusAppConfirmPrint appConfirmPrint = new NovitusAppConfirmPrint(printer, order, printType);
        list.add(appConfirmPrint);
        
        return list;
    }
}
