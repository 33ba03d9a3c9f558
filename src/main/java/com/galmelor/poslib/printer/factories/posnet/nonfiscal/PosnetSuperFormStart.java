/*
 * Builds the formstart instruction that opens a superform. It holds tab-separated fields for the
 * function number and the constructor's form height, each followed by a tab. Locale.ENGLISH keeps
 * the numbers in ASCII digits.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

public class PosnetSuperFormStart extends PosnetAbstractCommand {
    public final static int FORM_HEIGHT = 31;
    /**
     * Package-private, and PosnetSuperFormLine copies it, so every form line names this same
     * function number.
     */
    final static int FUNCTION_NUMBER = 200;
    public int formHeight;

    public PosnetSuperFormStart(Printer printer, int formHeight) {
        super(printer, OrderPrintType.other);
        this.formHeight = formHeight;

        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return String.format(Locale.ENGLISH,
                "formstart%sfn%d%sfh%d%s",
                "\t",
                FUNCTION_NUMBER,
                "\t",
                formHeight,
                "\t");
    }

    public PosnetSuperFormStart() {
    }

    @Override
    public long getResponseTimeout() {
        // Fixed timeout for this command, independent of formHeight.
        return 200;
    }
}
