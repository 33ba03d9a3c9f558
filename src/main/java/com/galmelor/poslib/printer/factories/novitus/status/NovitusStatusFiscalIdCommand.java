/*
 * Queries the printer's status and, when the reply carries a unique number, passes that number on
 * to PBLPrinterUtils.sendFoundedPrinter together with the printer's address and protocol. The
 * reply is parsed only after the parent's processResponse has reported SUCCESS.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusStatusFiscalIdCommand extends NovitusAbstractCommand {

	/**
	 * Passed unchanged to sendFoundedPrinter.
	 */
	public boolean notifyUser;

	public NovitusStatusFiscalIdCommand(Printer printer, boolean notifyUser) {
		super(printer, OrderPrintType.other);
		this.notifyUser = notifyUser;
		this.message = initMessage();
	}

	public Matcher getMatcher(String responseMessage) {
		// Group 4 is a run of at least 11 word characters that comes after a slash. Groups 1 to 3
		// are matched but never read here.
		return Pattern.compile(".+#X(\\d+);([01]);([01]);.+/(\\w{11,}).+").matcher(responseMessage);
	}

	public String getResponseCode() {
		return "1#X";
	}

	@Override
	public String initMessage() {
		return "21#s";
	}

	@Override
	public ResponseStatus processResponse(String responseMessage, POSlibApp posApp) {
		ResponseStatus responseStatus = super.processResponse(responseMessage, posApp);
		if (responseStatus != ResponseStatus.SUCCESS) {
			return responseStatus;
		}
		Matcher matcher = getMatcher(responseMessage);
		// If the pattern finds no match, the report is skipped but the method still returns
		// SUCCESS.
		if (matcher.find()) {
			final String fiscalId = matcher.group(4);
			PBLPrinterUtils.sendFoundedPrinter(posApp, printer.getDeviceAddress(),
					printer.getProtocol(), fiscalId, notifyUser);
		}
		return ResponseStatus.SUCCESS;
	}

	@Override
	public boolean hasChecksum() {
		return false;
	}

	@Override
	public long getResponseTimeout() {
		// Uses the same timeout value as the general status command.
		return 800L;
	}

	public NovitusStatusFiscalIdCommand() {}
}
