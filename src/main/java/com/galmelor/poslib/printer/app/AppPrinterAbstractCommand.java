/*
 * Wraps a ready-made string as a printer command with the app print type, returning it unchanged
 * both as the message and as bytes.
 */
package com.galmelor.poslib.printer.app;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;

public class AppPrinterAbstractCommand extends AbstractCommand {

	public Printer.Protocol protocol;

	public AppPrinterAbstractCommand(Printer printer, String initHex, Printer.Protocol protocol) {
		super(printer, OrderPrintType.app);
		this.message = initHex;
		this.protocol = protocol;
	}
	
	@Override
	public byte[] getBytes() {
		// Uses the platform default charset.
		return message.getBytes();
	}

	@Override
	public Printer.Protocol getProtocol() {
		return protocol;
	}
	
	@Override
	public String initMessage() {
		return this.message;
	}
}
