/*
 * Queries the printer status with "!sprn\t", decodes the numeric pr field of the reply into a
 * result and an error kind, and reacts according to which status check this instance represents.
 * _errorType reflects a reply only after processResponse has parsed it, and the FIRST check reads
 * it to pick an alert. Failures on FIRST and SECOND raise fiscalization alerts, while THIRD only
 * reports an unknown response to an app client. A SUCCESS on SECOND or THIRD either confirms the
 * print to the app or updates fiscal info locally.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnPosnetStatusListener;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosnetStatusCommand extends PosnetAbstractCommand implements OnPosnetStatusListener, OnAppPrinterResponse
{
	public enum PrinterErrorType
	{
		unknown,
		paper,
		cover;

		public static PrinterErrorType[] allValues()
		{
			return new PrinterErrorType[] { unknown, paper, cover };
		}
	};

	public PrinterStatusCheck check;

	/**
	 * Starts as unknown and is overwritten only when a reply parses as FAILED; it is never reset,
	 * so a later successful or unreadable reply keeps the previous kind.
	 */
	public PrinterErrorType _errorType = PrinterErrorType.unknown;

    public PosnetStatusCommand(Printer dbPrinter, Order order, OrderPrintType type, PrinterStatusCheck check)
    {
        super(dbPrinter, type);
        this.order = order;
        this.printer = dbPrinter;
        this.type = type;
        this.check = check;
        this.message = initMessage();
    }

    public PosnetStatusCommand()
    {
        super();
    }

	@Override
	public PrinterStatusCheck getCheck()
	{
		return check;
	}

	@Override
	public void setCheck(PrinterStatusCheck check)
	{
		this.check = check;
	}

	@Override
	public String initMessage()
	{
		return "!sprn\t";
	}

	/**
	 * Matches a sprn reply framed by the 0x02 and 0x03 bytes and captures the digits after "pr";
	 * for "\x02sprn\tpr4\t…\x03" group 1 is "4".
	 */
	public static final Pattern statusPattern = Pattern.compile("\\x02sprn\\tpr(\\d+)\\t.*\\x03");

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String resp, POSlibApp app, Transaction transaction)
	{
		if (responseStatus == ResponseStatus.FAILED)
		{
			switch (check)
			{
				case FIRST:
				{
                    PrinterErrorType errorType = _errorType;
                    // unknown, the kind left when no paper or cover failure was recorded, maps to
                    // nonFiscalizationAlert.
                    AlertType alertType = errorType == PrinterErrorType.cover ? AlertType.printerCoverError :
                                          errorType == PrinterErrorType.paper ? AlertType.printerPaperError :
                                          AlertType.nonFiscalizationAlert;
					PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, alertType);
					break;
				}
				case SECOND:
                {
                    // The SECOND check alerts only for local transactions; an app transaction gets
                    // nothing here for this failure.
                    if (!transaction.isAppTransaction())
                    {
                        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.printerStatusError);
                    }
                    break;
                }
				case THIRD:
					if (transaction.isAppTransaction())
                    {
                        try
                        {
                            AppSendConnectionUtils.sendResponseUnknown(app, transaction.getDevice(), transaction);
                        }
                        catch (IOException e)
                        {
                            Log.e("GalmeLor", e.toString(), e);
                        }
                    }
					break;
			}
		}
		else
		{
			// Only SUCCESS on SECOND or THIRD acts; an UNKNOWN status or a FIRST success passes
			// with no action.
			if (responseStatus == ResponseStatus.SUCCESS &&
			(check.equals(PrinterStatusCheck.SECOND) || check.equals(PrinterStatusCheck.THIRD)))
			{
				if (transaction.isAppTransaction())
				{
                    try
                    {
                        AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, type, false, resp);
                    }
                    catch (IOException e)
                    {
                        Log.e("GalmeLor", e.toString(), e);
                    }
                }
				else
				{
					PBLPrinterUtils.updateFiscalInfo(resp, order, responseStatus, app, printer, type, transaction, false);
				}
			}
		}
	}

	@Override
	public ResponseStatus processResponse(String response, POSlibApp app)
	{
		// response may be null or empty
		if (TextUtils.isEmpty(response))
		{
			return ResponseStatus.UNKNOWN;
		}

		Matcher matcher = statusPattern.matcher(response);

		if (matcher.find())
		{
			int status = Integer.parseInt(matcher.group(1));

			// Code 0 is success, 4 and 5 are paper errors, and any other number, for example 1, is
			// recorded as a cover error. A digit run too long for an int makes parseInt throw.
			if (status == 0)
			{
				return ResponseStatus.SUCCESS;
			}
			else if (status == 4 || status == 5)
			{
				_errorType = PrinterErrorType.paper;
				return ResponseStatus.FAILED;
			}
			else
			{
				_errorType = PrinterErrorType.cover;
				return ResponseStatus.FAILED;
			}
		}
		else
		{
			// A non-empty reply without the framed sprn pattern is UNKNOWN rather than FAILED and
			// leaves _errorType untouched.
			return ResponseStatus.UNKNOWN;
		}
	}

	@Override
	public long getResponseTimeout()
	{
		return 800L;
	}
}
