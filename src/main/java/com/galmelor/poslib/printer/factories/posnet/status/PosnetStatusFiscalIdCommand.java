/*
 * Requests the fiscal identifier with "getrealid\t". On a matching reply it hands the value after
 * "nu" to PBLPrinterUtils.sendFoundedPrinter with the printer's address, protocol and the
 * showResult flag. All the work happens in processResponse, which returns SUCCESS for every
 * non-empty reply, matched or not.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosnetStatusFiscalIdCommand extends PosnetAbstractCommand
{
	/**
	 * Group 2 is greedy: it runs from after "nu" to the last tab before the closing 0x03 byte and
	 * may contain tabs.
	 */
	public static final Pattern fiscalIdPattern = Pattern.compile("\\x02getrealid(.+)\\tnu(.+)\\t.*\\x03");

	public boolean showResult;

	public PosnetStatusFiscalIdCommand(Printer dbPrinter, boolean showResult)
	{
		super(dbPrinter, OrderPrintType.other);
		this.showResult = showResult;
		this.message = initMessage();
	}

	public PosnetStatusFiscalIdCommand()
	{
		super();
	}

	@Override
	public String initMessage()
	{
		return "getrealid\t";
	}

	@Override
	public ResponseStatus processResponse(String response, POSlibApp app)
	{
		// response may be null or empty
		if (TextUtils.isEmpty(response))
		{
			return ResponseStatus.UNKNOWN;
		}

		// find fiscal id
		Matcher matcher = fiscalIdPattern.matcher(response);

		if (matcher.find())
		{
			String fiscalNumber = matcher.group(2);

			PBLPrinterUtils.sendFoundedPrinter(app, printer.getDeviceAddress(), printer.getProtocol(), fiscalNumber, showResult);
		}
		return ResponseStatus.SUCCESS;
	}

	@Override
	public long getResponseTimeout()
	{
		return 800L;
	}

}
