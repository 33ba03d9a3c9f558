/*
 * Asks the printer for its counters with "scnt\t" and extracts the receipt number that follows
 * "hn" in the reply. processResponse stores that number in receiptNo, and tells inherited error
 * replies (FAILED) apart from unrecognised ones (UNKNOWN). onPostExecute parses the reply again.
 * It flags the transaction as unable to respond when checkReceiptCount rejects the number. For app
 * transactions it then sends the status and reply to the device.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosnetStatusCountersCommand extends PosnetAbstractCommand
{
	/**
	 * Group 3 holds the digits after "hn"; in "…hn57\t…" it is "57". The greedy leading group
	 * makes the last such "hn" on the line win.
	 */
	public static final Pattern receiptNoPattern = Pattern.compile("(.*)(" + "hn" + ")(\\d+)(.*)");

    /**
     * Stays -1 until a reply matches the pattern.
     */
    public int receiptNo = -1;

    public int getReceiptNo()
    {
        return receiptNo;
    }

    public PosnetStatusCountersCommand(Printer dbPrinter)
	{
		super(dbPrinter, OrderPrintType.other);
		this.message = initMessage();
	}

    public PosnetStatusCountersCommand(Printer dbPrinter, Order order)
    {
        super(dbPrinter, OrderPrintType.other);
        this.order = order;
        this.message = initMessage();
    }

	public PosnetStatusCountersCommand()
	{
		super();
	}

	@Override
	public String initMessage()
	{
		return "scnt\t";
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction)
	{
		// response must be non-null here, since it goes straight to the matcher. The receipt check
		// runs for app and local transactions alike.
		Matcher matcher = receiptNoPattern.matcher(response);
		if (matcher.find() && !transaction.checkReceiptCount(Integer.valueOf(matcher.group(3))))
		{
			transaction.setUnableResponse(true);
		}

		if (transaction.isAppTransaction())
		{
            try
            {
                AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), response);
            }
            catch (IOException e)
            {
                Log.e("GalmeLor", e.toString(), e);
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

		Matcher matcher = receiptNoPattern.matcher(response);

		if (matcher.find())
		{
			receiptNo = Integer.valueOf(matcher.group(3));
			return ResponseStatus.SUCCESS;
		}

		if (isCommandError(response) || isSyntaxError(response))
		{
			return ResponseStatus.FAILED;
		}

		return ResponseStatus.UNKNOWN;
	}

	@Override
	public long getResponseTimeout()
	{
		return 200L;
	}
}
