/*
 * Sends "scomm\t" and reads fields from the reply: single characters after fs and tz, the digits
 * after ts and the text after nu up to a tab. processResponse only checks that the pattern is
 * found. For local transactions, onPostExecute labels these values in a multi-line text that is
 * always logged and toasted only when showMessage is set. App transactions get the status and raw
 * reply sent instead.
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

public class PosnetStatusGeneralCommand extends PosnetAbstractCommand
{
	public boolean showMessage;

	public PosnetStatusGeneralCommand(Printer dbPrinter, boolean showMessageOnResult)
	{
		super(dbPrinter, OrderPrintType.other);
		this.message = initMessage();
		showMessage = showMessageOnResult;
	}

	public PosnetStatusGeneralCommand()
	{
		super();
	}

	@Override
	public String initMessage()
	{
		return "scomm\t";
	}

	/**
	 * The hr character is captured as group 4 but read by no method here. Since . does not match
	 * line breaks, every field must sit on one line.
	 */
	public static final Pattern generalPattern = Pattern.compile(".*fs(.).*tz(.).*ts(\\d+).*hr(.).*nu(.*)\\t.*");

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

			Matcher matcher = generalPattern.matcher(response);

			if (matcher.find())
			{
				StringBuilder builder = new StringBuilder();

				builder.append(app.getString(R.string.printing_status_fical_type) + " ");
				builder.append(matcher.group(1));
				builder.append('\n');

				builder.append(app.getString(R.string.printing_status_totalizers_zero) + " ");
				builder.append(matcher.group(2));
				builder.append('\n');

				builder.append(app.getString(R.string.printing_status_started_transaction) + " ");
				builder.append(matcher.group(3));
				builder.append('\n');

				builder.append(app.getString(R.string.printing_status_unique_number) + " ");
				builder.append(matcher.group(5));

				if (showMessage)
				{
					app.showToast(builder.toString(), 0);
				}

				PBLLog.i(this, builder.toString());
			}
			else
			{
				// Here a mismatch is toasted only when showMessage is set, but it is always logged
				// with the raw reply.
				if (showMessage)
				{
					app.showToast(app.getString(R.string.error_wrong_protocol), 2);
				}
				PBLLog.e(this, "status incorrect: " + response);
			}
		}
	}

	public String getSerialId(String response)
	{
		Matcher matcher = generalPattern.matcher(response);

		// matches requires the whole response to fit the pattern, stricter than the find used
		// elsewhere, so a reply containing line breaks gives null.
		if (matcher.matches())
		{
			return matcher.group(5).toString();
		}

		return null;
	}

	@Override
	public ResponseStatus processResponse(String response, POSlibApp app)
	{
		// response may be null or empty
		if (TextUtils.isEmpty(response))
		{
			return ResponseStatus.UNKNOWN;
		}

		Matcher matcher = generalPattern.matcher(response);

		if (matcher.find())
		{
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
		return 800L;
	}

}
