/*
 * Builds the Novitus form commands for a cash-in or cash-out slip and returns them as a list,
 * without the status query or print confirmation used by the cart notification. The sign of the
 * entry value chooses the title and the signature caption, and the amount is always printed as a
 * positive number. The cashier name and the description are cut to fit the line, with the rest
 * passed to addWrappedLines. The shared layout fields are set at the start of initMessage and read
 * by centerText, addWrappedLines and every line command.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class NovitusCashEntryCommand {

    public int formCode = 200;
    public int formType = 0;
    public int fontStyle = 0;
    public int maxLineLength = 38;
    public OrderPrintType printType;


    public POSlibApp app;
    public CashReportEntries entry;
    public Printer printer;

    /**
     * This constructor leaves printer, app, entry and printType null, so they must be assigned
     * before initMessage runs.
     */
    public NovitusCashEntryCommand(){
        super();
    }

    public NovitusCashEntryCommand(Printer printer, CashReportEntries entry, POSlibApp app){
        printType = OrderPrintType.cash_report;
        this.printer = printer;
        this.app = app;
        this.entry = entry;
    }


    public final String centerText(String text,int lineLength){
        StringBuilder builder = new StringBuilder();

        // With form 42 the text comes first, then nine spaces if text length plus nine fits the
        // width, then half the leftover. At width 38 a 10-character text gets 9 plus 14 trailing
        // spaces.
        if(42 == formCode){
            builder.append(text);
            int spaces = (lineLength - text.length()) / 2;
            if((9 + text.length()) <= lineLength){
                builder.append("         ");
            }

            for (int i = 0 ; i < spaces; i++){
                builder.append(" ");
            }
        }else {
            // Other forms pad in front by half of (width minus 6 minus text length). At width 31 a
            // 10-character text gets (31-16)/2 = 7 leading spaces, and a negative count adds none.
            int spaces = (lineLength - (6 + text.length())) / 2;
            for (int i = 0 ; i < spaces; i++){
                builder.append(" ");
            }
            builder.append(text);
        }

        return builder.toString();
    }


    public final void addWrappedLines(List<AbstractCommand> list, String text){
        try {
            int len = text.length();
            // The line count is length divided by width, plus one, less one on an exact multiple.
            // At width 31, 62 characters make two full lines and 65 make 31, 31 and 3. An empty
            // string still yields one empty line.
            int lines = (len / maxLineLength) + 1;
            if (len % maxLineLength == 0 && lines > 1) {
                lines--;
            }

            for (int i = 0; i < lines; i++) {
                if (i == lines - 1) {
                    CharSequence subStr = text.subSequence(maxLineLength * i, text.length());
                    list.add(new NovitusFormLineCommand(printer, formCode, fontStyle, printType, subStr.toString()));
                }else {
                    CharSequence subStr = text.subSequence(maxLineLength*i, maxLineLength*i + maxLineLength);
                    list.add(new NovitusFormLineCommand(printer, formCode, fontStyle, printType, subStr.toString()));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null text, is only logged, and lines added before the failure
            // stay in the list.
            Log.e(NovitusCashEntryCommand.class.getName(),e.toString(),e);
        }

    }



    public List<AbstractCommand> initMessage() {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

        //old format and thermal printers use the receipt form layout
        if(printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)){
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

        commands.add(new NovitusStartFormCommand(printer,formCode,formType,null,printType));
        //empty line
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));

        String cashTitle;

        // A negative value prints the cash-out title, and zero or a positive value prints the
        // cash-in title.
        if(entry.getValue() < 0){
            cashTitle = app.getString(R.string.cash_report_entry_title_out).toUpperCase();
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText(cashTitle,maxLineLength)));
        }else {
            cashTitle = app.getString(R.string.cash_report_entry_title_in).toUpperCase();
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText(cashTitle,maxLineLength)));
        }


        //empty line
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));

        int refundIssueUserTextLength = app.getString(R.string.printing_print_epos_refund_issue_user).length();
        // If label, ": " and name overflow the width, the first line keeps width minus label minus
        // 2 characters of the name. With a 10-character label at width 31 that is 19 characters,
        // and the rest is wrapped.
        if( (refundIssueUserTextLength + 2 + entry.getCashierName().length()) > maxLineLength  ){
            int textSectionLength = maxLineLength - app.getString(R.string.printing_print_epos_refund_issue_user).length() - 2;
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.printing_print_epos_refund_issue_user) + ": " + entry.getCashierName().substring(0,textSectionLength)));
            String restText = entry.getCashierName().substring(textSectionLength);
            addWrappedLines(commands,restText);
        }else {
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.printing_print_epos_refund_issue_user) + ": " + entry.getCashierName()));
        }

        // The unique number line is printed only when the entry has a number.
        if (!TextUtils.isEmpty(entry.getNumber())) {
            commands.add(new NovitusFormLineCommand(printer, formCode, fontStyle, printType, app.getString(R.string.printing_status_unique_number)+" "+entry.getNumber()));
        }

        commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.settings_printers_app_terminal) + " " + app.getTerminalShortId()));
        commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.cash_report_entry_date) + ": " + PBLStringUtils.getDateTimeString(entry.getCreatedAt())));

        if(entry.getValue() < 0){
            // A negative value is multiplied by -1 so that the amount is printed without its sign.
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.report_cash_button_amount) + " " +  PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue() * -1d)));
        }else {
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.report_cash_button_amount) + " " +  PBLStringUtils.getMoneyStringWithoutCurrency(entry.getValue())));
        }


        // The description uses one space after the label, so the first line keeps width minus
        // label length minus 1 characters, and the rest is wrapped.
        if( (app.getString(R.string.cash_report_entry_description).length() + entry.getNameForPrint().length() + 1) > maxLineLength){
            int textSectionLength = maxLineLength - app.getString(R.string.cash_report_entry_description).length() - 1;
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.cash_report_entry_description) + " " + entry.getNameForPrint().substring(0,textSectionLength)));
            String restText = entry.getNameForPrint().substring(textSectionLength);
            addWrappedLines(commands,restText);

        }else {
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,app.getString(R.string.cash_report_entry_description) + " " + entry.getNameForPrint()));
        }

        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        //empty line
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        //line
        commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText("-----------------------",maxLineLength)));
        //Podpis
        commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText(app.getString(R.string.cash_report_entry_sign),maxLineLength)));
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        //empty line
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));
        commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText("-----------------------",maxLineLength)));
        // For cash out the second caption is the taking signature, and otherwise it is the giving
        // signature.
        if(entry.getValue() < 0){
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText(app.getString(R.string.printing_print_epos_deposit_take_sign),maxLineLength)));
        }else {
            commands.add(new NovitusFormLineCommand(printer,formCode, fontStyle,printType,centerText(app.getString(R.string.printing_print_epos_deposit_give_sign), maxLineLength)));
        }
        //empty line
        commands.add(new NovitusEmptyLineFormCommand(printer,formCode,printType));

        // The form end names the cash-report type directly rather than reading printType.
        commands.add(new NovitusEndFormCommand(printer,formCode,OrderPrintType.cash_report, AlertType.nonFiscalizationAlert));

        return commands;
    }
}
