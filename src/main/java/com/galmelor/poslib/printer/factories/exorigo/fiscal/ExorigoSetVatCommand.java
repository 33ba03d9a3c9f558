/*
 * Builds the command that programs seven VAT rates, keyed A to G, into an Exorigo printer by
 * turning each Tax into a four-character code. The constructor assigns taxes before initMessage
 * runs, because every code is looked up in that map. A null map would fail on the first lookup.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

import java.util.Locale;
import java.util.Map;

public class ExorigoSetVatCommand extends ExorigoAbstractCommand {

    public Map taxes;

    public ExorigoSetVatCommand(Printer printer, Map<String, Tax> taxes) {
        super(printer, OrderPrintType.other);
        this.taxes = taxes;
        this.message = initMessage();
    }

    public ExorigoSetVatCommand() {
    }

    public final String getVatCode(String key) {
        // Status is checked before rate, so an inactive or free tax gets its marker whatever its
        // rate. A key absent from the map gets the same marker as an inactive tax.
        Tax tax = (Tax) taxes.get(key);
        if (tax != null) {
            double vatValue = tax.getRate();
            if (Tax.TaxStatus.inactive == tax.getStatus()) {
                return "????";
            } else if (Tax.TaxStatus.free == tax.getStatus()) {
                return "====";
            } else if (vatValue == 0.00) {
                return "0000";
            } else if (vatValue < 1) {
                // The value is rounded to the nearest hundredth and zero-padded, so the code
                // stays four characters.
                return String.format(Locale.ROOT, "%04d", Math.round(vatValue * 100));
            } else if (vatValue < 10) {
                // For example, a rate of 8 gives 800, padded to "0800". A rate of 23 reaches the
                // next branch and gives "2300".
                return String.format(Locale.ROOT, "%04d", Math.round(vatValue * 100));
            } else {
                return String.format(Locale.ROOT, "%04d", Math.round(vatValue * 100));
            }
        } else {
            return "????";
        }
    }

    @Override
    public String getCommand() {
        return "KD";
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }

    @Override
    public String initMessage() {
        // KD followed by seven four-character codes, 30 characters in all.
        return getCommand() +
                getVatCode("A") +
                getVatCode("B") +
                getVatCode("C") +
                getVatCode("D") +
                getVatCode("E") +
                getVatCode("F") +
                getVatCode("G");
    }

}
