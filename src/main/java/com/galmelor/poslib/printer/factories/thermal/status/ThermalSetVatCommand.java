/*
 * Builds a checksummed "$p" command that lists seven tax rates, looked up by the names A through G
 * in the supplied map. The message is built once in the constructor.
 */
package com.galmelor.poslib.printer.factories.thermal.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Locale;
import java.util.Map;

public class ThermalSetVatCommand extends ThermalAbstractCommand {

    public Map<String, Tax> taxes;

    public ThermalSetVatCommand(Printer printer, Map<String, Tax> taxes) {
        super(printer, OrderPrintType.other);
        this.taxes = taxes;
        this.message = initMessage();
    }

    public ThermalSetVatCommand() {}

    /**
     * A name absent from the map, or an inactive tax, yields 101. A free tax yields 100, and any
     * other tax yields its own rate. taxes must not be null.
     */
    private double getTaxRate(String taxName) {
        double rate = 101;
        Tax tax = taxes.get(taxName);

        if (tax != null) {
            rate = tax.getRate();
            if (Tax.TaxStatus.inactive == tax.getStatus()) {
                rate = 101;
            } else if (Tax.TaxStatus.free == tax.getStatus()) {
                rate = 100;
            }
        }
        return rate;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$p";
    }

    @Override
    public String initMessage() {
        // Locale.ENGLISH keeps a dot as the decimal separator, and every field ends with a slash.
        // With only A present at 23, the message starts "7$p23.00/101.00/".
        return String.format(Locale.ENGLISH, "7$p%.2f/%.2f/%.2f/%.2f/%.2f/%.2f/%.2f/",
                getTaxRate("A"),
                getTaxRate("B"),
                getTaxRate("C"),
                getTaxRate("D"),
                getTaxRate("E"),
                getTaxRate("F"),
                getTaxRate("G"));
    }
}
