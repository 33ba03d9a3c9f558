/*
 * Triggers the daily report with the message "#r" and waits up to 800 for the reply. Once the
 * report either succeeds or fails, it may follow up by requesting printer data.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class NovitusDailyReportCommand extends NovitusAbstractCommand {

	public NovitusDailyReportCommand(Printer printer) {
		super(printer, OrderPrintType.daily_report);
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		return "#r";
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);

		// The follow-up runs only when the printer is the selected one, supports GET_PRINTER_DATA
		// and is not using the app connection type; it shows a short toast and sends the
		// printer-info intent with both extra arguments set to -1.
		if ((status.equals(ResponseStatus.SUCCESS) || status.equals(ResponseStatus.FAILED)) &&
			super.printer.isSelected() &&
			super.printer.supportsMode(Mode.GET_PRINTER_DATA) &&
			!super.printer.getConnectionType().equals(DeviceConnectionType.app)) {
			app.showToast(app.getString(R.string.printing_get_printer_info_start), Toast.LENGTH_SHORT);
			PBLPrinterUtils.sendGetPrinterInfoIntent(app, printer, -1, -1);

		}
	}

	public NovitusDailyReportCommand() {}

	@Override
	public long getResponseTimeout() {
		// Longer than the 600 used for the custom report.
		return 800;
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
