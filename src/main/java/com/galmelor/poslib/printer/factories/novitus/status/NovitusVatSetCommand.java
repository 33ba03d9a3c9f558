/*
 * Builds a command that sends the printer seven tax rates, for codes A to G, as slash-separated
 * values with two decimal places each. With A at 23 and B missing, the message begins
 * "7$p23.00/99.99/". Locale.ENGLISH keeps the decimal separator a dot.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;
import java.util.Map;

public class NovitusVatSetCommand extends NovitusAbstractCommand {

	/**
	 * The keys are tax codes. Values are cast to Tax when read.
	 */
	public Map taxes;
	
	public NovitusVatSetCommand(Printer printer, Map<String, Tax> taxes) {
		super(printer, OrderPrintType.other);
		this.taxes = taxes;
		// initMessage reads taxes through getTaxRate, so taxes must be assigned first.
		this.message = initMessage();
	}
	
    @Override
    public String initMessage() {
        return String.format(Locale.ENGLISH, "7$p%.2f/%.2f/%.2f/%.2f/%.2f/%.2f/%.2f/",
                getTaxRate("A"),
                getTaxRate("B"),
                getTaxRate("C"),
                getTaxRate("D"),
                getTaxRate("E"),
                getTaxRate("F"),
                getTaxRate("G"));
    }
    
	// 99.99 marks an inactive or missing rate, 98.99 a tax-free one
	public final double getTaxRate(String code) {
		Tax tax = (Tax) taxes.get(code);
		if (tax != null) {
			double rate = tax.getRate();
			if (Tax.TaxStatus.inactive == tax.getStatus()) {
				rate = 99.99;	
			}
			if (Tax.TaxStatus.free == tax.getStatus()) {
				rate = 98.99;
			}
			return rate;
		}
		return 99.99;
	}
    
    public NovitusVatSetCommand() {}

	@Override
	public boolean hasChecksum() {
		// Unlike the status commands in this package, this command is sent with a checksum.
		return true;
	}
}
