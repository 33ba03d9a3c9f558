/*
 * Sends the "!sprn\t" status query and turns the numeric pr field into a pass or fail result and,
 * for local transactions, into a readable status line. showMessage affects both halves: with it
 * set, processResponse reports SUCCESS for any well-formed reply whatever the code, and
 * onPostExecute shows the text as a toast. The text is logged either way. App transactions skip
 * the text and get the status and raw reply sent to the device.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLLog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosnetStatusDeviceCommand extends PosnetAbstractCommand
{
	public boolean showMessage;
	
	public PosnetStatusDeviceCommand(Printer dbPrinter, boolean showMessageOnResult)
	{
		super(dbPrinter, OrderPrintType.other);
		// initMessage does not read showMessage, so building the message before assigning it
		// changes nothing.
		this.message = initMessage();
		showMessage = showMessageOnResult;
	}

	public PosnetStatusDeviceCommand()
	{
		super();
	}

	@Override
	public String initMessage()
	{
		return "!sprn\t";
	}

	public static final Pattern statusPattern = Pattern.compile("\\x02sprn\\tpr(\\d+)\\t.*\\x03");

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction)
	{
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
		else
		{
			// response must be non-null here, as it is matched directly.
			Matcher matcher = statusPattern.matcher(response);

			if (matcher.find())
			{
				StringBuilder builder = new StringBuilder();

				int status = Integer.parseInt(matcher.group(1));

				builder.append("Status: ");
				// Codes 0 to 10 each append a text: 0 the platform OK string, 4 and 5 the two
				// paper strings, the rest a general error; any other code leaves just "Status: ".
				switch (status)
				{
					case 0:
						builder.append(app.getString(android.R.string.ok));
						break;
					case 1:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 2:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 3:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 4:
						builder.append(app.getString(R.string.printing_status_error_paper_copy));
						break;
					case 5:
						builder.append(app.getString(R.string.printing_status_error_paper_orginal));
						break;
					case 6:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 7:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 8:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 9:
						builder.append(app.getString(R.string.printing_status_error));
						break;
					case 10:
						builder.append(app.getString(R.string.printing_status_error));
						break;
				}

                if (showMessage)
                {
                    app.showToast(builder.toString(), 0);
                }

				PBLLog.i(this, builder.toString());
			}
			else
            {
                // A mismatching reply is toasted as a wrong protocol even when showMessage is
                // false, and the raw reply is logged.
                app.showToast(app.getString(R.string.error_wrong_protocol), 2);
                PBLLog.e(this, "status incorrect: " + response);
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
			// With showMessage set, even code 4 gives SUCCESS, so the code reaches the user only
			// through the text built in onPostExecute.
			if (showMessage) return ResponseStatus.SUCCESS;

			int status = Integer.parseInt(matcher.group(1));

			if (status != 0)
			{
				return ResponseStatus.FAILED;
			}
			return ResponseStatus.SUCCESS;
		}

		// A reply that is neither a status frame nor one of the inherited error forms stays
		// UNKNOWN.
		if (isCommandError(response) || isSyntaxError(response))
		{
			return ResponseStatus.FAILED;
		}

		return ResponseStatus.UNKNOWN;
	}

	@Override
	public long getResponseTimeout()
	{
		return 800L;
	}
}
