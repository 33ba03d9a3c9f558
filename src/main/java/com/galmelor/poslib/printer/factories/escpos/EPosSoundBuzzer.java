package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Sounds the printer's buzzer (the BUZZER sequence), as the printer settings' sound test does.
 */
public class EPosSoundBuzzer extends EPosAbstractCommand {

	public EPosSoundBuzzer(Printer printer) {
		super(printer, OrderPrintType.other);
		this.message = initMessage();
	}

	public EPosSoundBuzzer() {
	}

	@Override
	public String initMessage() {
		return BUZZER;
	}
}
