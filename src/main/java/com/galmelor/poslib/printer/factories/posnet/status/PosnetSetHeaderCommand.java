/*
 * Builds a header-setting command from a Location's name and address, with a layout that depends
 * on the printer protocol, and classifies the printer's reply. The message is built once in the
 * constructor after the location is stored, so later changes to location do not reach message
 * unless initMessage runs again. A reply containing "?2035" is FAILED. Outside app transactions,
 * that reply also brings up the settings_printer_clear_totalizers toast. App transactions instead
 * get the status and raw reply sent to the device.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.IOException;

public class PosnetSetHeaderCommand extends PosnetAbstractCommand
{
	public Location location;

	public PosnetSetHeaderCommand(Printer dbPrinter, Location location)
	{
		super(dbPrinter, OrderPrintType.other);
		this.location = location;
		this.message = initMessage();
	}

	public PosnetSetHeaderCommand()
	{
		super();
	}

	@Override
	public String initMessage()
	{
		// POSNET_ONLINE printers get each address part wrapped in paired numbered markers (&5…&5,
		// &6…&6 and so on), with the text ending in "\tpr1\t". Every other protocol gets plain
		// lines from the formatted street and city and ends with a single tab.
		if (printer.getProtocol() == Printer.Protocol.POSNET_ONLINE)
		{
			// The name is split with "\n&c" as separator and a width argument of 20, while street
			// and additional information use 40.
			String msg = "hdrset\t" + "tx" + "&c&b&1" + PBLStringUtils.splitStringByNumberOfChars(location.getName(),
					"\n&c", 20) + "&c&b&1" + "\n";

			// Each optional part is appended only when its has… check is true, so a missing field
			// adds neither text nor markers. Building and apartment share one line, joined by "/".
			if (location.hasStreet())
				msg += "&c&5" + PBLStringUtils.splitStringByNumberOfChars(location.getStreet(), "\n&c", 40) + "&5&c ";
			if (location.hasBuilding())
				msg += "&c&6" + location.getBuilding() + "&6&c";
			if (location.hasApartment())
				msg += "/&c&7" + location.getApartment() + "&7&c";

			msg += "\n";

			if (location.hasPostalCode())
				msg += "&c&2" + location.getPostcode() + "&2&c ";
			if (location.hasCity())
				msg += "&c&3" + location.getCity() + "&3&c" + "\n";

			if (location.hasAdditionalInfo())
				msg += "\n&c&8" + PBLStringUtils.splitStringByNumberOfChars(location.getAdditionalInformation(), "\n&c", 40) + "&8&c" + "\n";

			msg += "\n";

			msg += "\tpr1\t";
			return msg;
		}
		else
		{
			String street = location.formatAddressLineStreet();
			String city = location.formatAddressLineCity();
			String additionalInformation = location.getAdditionalInformation();

			String name = location.getName();

			String msg = "hdrset\t" + "tx" + "&c&b" + PBLStringUtils.splitStringByNumberOfChars(name, "\n&c&b", 20);

			// These branches test only for null; a non-null empty value still adds its "\n&c" line
			// prefix.
			if (street != null)
			{
				msg += "\n" + "&c" + PBLStringUtils.splitStringByNumberOfChars(street, "\n&c", 40);
			}
			if (city != null)
			{
				msg += "\n" + "&c" + PBLStringUtils.splitStringByNumberOfChars(city, "\n&c", 40);
			}
			if (additionalInformation != null)
			{
				msg += "\n" + "&c" + PBLStringUtils.splitStringByNumberOfChars(additionalInformation, "\n&c", 40);
			}

			msg += "\t";
			return msg;
		}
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
		else if (resp != null)
		{
			if (resp.contains("?2035"))
			{
				app.showToast(R.string.settings_printer_clear_totalizers, 2);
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

		// Any non-empty reply without "?2035" is treated as success.
		if (response != null)
		{
			if (response.contains("?2035"))
			{
				return ResponseStatus.FAILED;
			}
		}

		return ResponseStatus.SUCCESS;
	}

	@Override
	public long getResponseTimeout()
	{
		return 800L;
	}
}
