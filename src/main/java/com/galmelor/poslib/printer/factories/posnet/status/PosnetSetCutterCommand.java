/*
 * Builds the command that sets the printer's cutter mode and classifies the reply. The constructor
 * stores the mode before building the message, because the message embeds it. processResponse
 * reduces the reply to a status. onPostExecute acts only for app transactions, where it sends that
 * status and the raw reply back to the device.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.io.IOException;
import java.util.Locale;

public class PosnetSetCutterCommand extends PosnetAbstractCommand
{
	public int cutterMode;

	public PosnetSetCutterCommand(Printer dbPrinter, int cutterMode)
	{
		super(dbPrinter, OrderPrintType.other);
		// Must be assigned before initMessage runs on the next line, which reads cutterMode.
		this.cutterMode = cutterMode;
		this.message = initMessage();
	}

	public PosnetSetCutterCommand()
	{
		super();
	}

	@Override
	public String initMessage()
	{
		// Locale.ENGLISH keeps the number in ASCII digits whatever the device locale; for
		// cutterMode 2 the message is "cuttercfgset\tct2\t".
		return "cuttercfgset\t"
				+ "ct" + String.format(Locale.ENGLISH, "%d", cutterMode) + "\t";
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String resp, POSlibApp app, Transaction transaction)
	{
		if (transaction.isAppTransaction())
		{
            try
            {
                AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, getId(), resp);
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

		// Any non-empty reply counts as success; its content is not inspected.
		return ResponseStatus.SUCCESS;
	}

	@Override
	public long getResponseTimeout()
	{
		return 200L;
	}
}
