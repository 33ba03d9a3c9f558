/*
 * Sends one cash report entry as command 70 on the cmdline endpoint, with the parameter
 * "value,name" taken from the entry.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

public class ASPACashEntryCommand extends ASPAAbstractCommand {

    public CashReportEntries entry;

    public ASPACashEntryCommand(Printer p, OrderPrintType aType, CashReportEntries entry) {
        super(p, aType);
        this.endpoint = "cmdline";
        this.entry = entry;
        // The message is built once here, so entry must already be set and later changes to it are
        // not reflected.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return generateMessage(70, entry.getValue()+","+entry.getNameForPrint());
    }

}
