/*
 * Prints a cash drawer entry, money in or money out, as a Star raster receipt built from text.
 * initMessage opens a raster document and adds the logo, then renders text blocks in order: the
 * location header from buildLocationHeader, a separator, an IN/OUT title, the cashier, an optional
 * unique number, the terminal, the date, amount and description, and a signature block. The
 * document is closed last. One StringBuilder is reused and cleared with setLength(0) before each
 * block, and each block becomes its own raster command in the inherited list.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterCashEntryCommand extends StarRasterAbstractCommand {
		public CashReportEntries cashEntry;

		public StarRasterCashEntryCommand() {
				super();
		}

		public StarRasterCashEntryCommand(Printer printer, CashReportEntries cashEntry, POSlibApp app) {
				super(printer, app, OrderPrintType.other);
				this.app = app;
				// cashEntry is set before initMessage because every block after the header reads
				// it.
				this.cashEntry = cashEntry;
				this.message = initMessage();
		}

		//region Messages
		public final String buildLocationHeader() {
				StringBuilder sb = new StringBuilder();
				append(sb, "%s\r\n", app.getCurrentLocation().getName());
				// The street line is written only when a street is set; the building is appended
				// only after a street, and the apartment only after a building, so street Main,
				// building 5, apartment 2 gives "Main 5/2".
				if (!TextUtils.isEmpty(app.getCurrentLocation().getStreet())) {
						append(sb, "%s", app.getCurrentLocation().getStreet());
						if (!TextUtils.isEmpty(app.getCurrentLocation().getBuilding())) {
								append(sb, " %s", app.getCurrentLocation().getBuilding());
								if (!TextUtils.isEmpty(app.getCurrentLocation().getApartment())) {
										append(sb, "/%s", app.getCurrentLocation().getApartment());
								}
						}
						append(sb, "\r\n");
				}
				// If only one of postcode or city is set, only that one is printed.
				if (!TextUtils.isEmpty(app.getCurrentLocation().getPostcode()) || !TextUtils.isEmpty(app.getCurrentLocation().getCity())) {
						append(sb, "%s\r\n", PBLStringUtils.joinPostCodeAndCity(app.getCurrentLocation().getPostcode(), app.getCurrentLocation().getCity()));
				}
				// The NIP line is printed unconditionally as the last header line, after any
				// address lines.
				append(sb, "%s: %s\n", app.getString(R.string.printing_print_epos_nip), app.getCurrentLocation().getNip());
				return sb.toString();
		}
		//endregion

		//region Command generation
		@Override
		public String initMessage() {
				RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
						RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
				list.add(rasterDoc.BeginDocumentCommandData());

				addGalmeLorLogo();

				StringBuilder sb = new StringBuilder();
				sb.append(buildLocationHeader());
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.BOLD, Layout.Alignment.ALIGN_CENTER));

				sb.setLength(0);
				sb.append(getSeparator());
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_NORMAL));

				sb.setLength(0);
				// A negative value marks money taken out; zero or a positive value counts as money
				// put in. The same test later picks how the amount is shown and which second
				// signature label is printed.
				if (cashEntry.getValue() < 0.0) {
						//out money
						sb.append(app.getString(R.string.cash_report_entry_title_out).toUpperCase());
						sb.append("\r\n");
				} else {
						sb.append(app.getString(R.string.cash_report_entry_title_in).toUpperCase());
						sb.append("\r\n");
				}
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.BOLD, Layout.Alignment.ALIGN_CENTER));

				sb.setLength(0);
				// Left-aligned detail lines start with a single space as an indent.
				sb.append(" ");
				sb.append(app.getString(R.string.printing_print_epos_refund_issue_user));
				sb.append(": ");
				sb.append(cashEntry.getCashierName());
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_NORMAL));

				sb.setLength(0);
				// The unique number line is added only when the entry has a number; clearing the
				// builder inside the branch keeps the terminal line from starting with that text.
				if (!TextUtils.isEmpty(cashEntry.getNumber())) {
						sb.append(" ");
						sb.append(app.getString(R.string.printing_status_unique_number));
						sb.append(cashEntry.getNumber());
						list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_NORMAL));
						sb.setLength(0);
				}

				append(sb, " %s %s", app.getString(R.string.settings_printers_app_terminal), app.getTerminalShortId());
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_NORMAL));

				sb.setLength(0);
				sb.append(" ");
				sb.append(app.getString(R.string.cash_report_entry_date));
				sb.append(": ");
				sb.append(PBLStringUtils.getDateTimeString(cashEntry.getCreatedAt()));
				sb.append("\r\n");
				if (cashEntry.getValue() < 0.0) {
						sb.append(" ");
						sb.append(app.getString(R.string.report_cash_button_amount));
						sb.append(" ");
						// The amount is printed without a sign: a value of -50.0 is negated to
						// 50.0, so only the OUT title shows the direction.
						sb.append(PBLStringUtils.getMoneyStringWithoutCurrency(-1.0 * cashEntry.getValue()));
						sb.append("\r\n");
				} else {
						sb.append(" ");
						sb.append(app.getString(R.string.report_cash_button_amount));
						sb.append(" ");
						sb.append(PBLStringUtils.getMoneyStringWithoutCurrency(cashEntry.getValue()));
						sb.append("\r\n");
				}
				sb.append(" ");
				sb.append(app.getString(R.string.cash_report_entry_description));
				sb.append(" ");
				sb.append(cashEntry.getNameForPrint());
				sb.append("\r\n");
				// After the newline that ends the description, two more blank lines separate the
				// detail block from the dashed rule.
				sb.append("\r\n");
				sb.append("\r\n");
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_NORMAL));

				sb.setLength(0);
				sb.append("------------------------------");
				list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER));

				sb.setLength(0);
				// The signature block leaves blank lines above a dashed rule for a handwritten
				// signature, then adds a label chosen by the same sign test as the title.
				sb.append(app.getString(R.string.cash_report_entry_sign));
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append("\r\n");
				sb.append("------------------------------");
				sb.append("\r\n");

				if (cashEntry.getValue() < 0.0) {
						sb.append(app.getString(R.string.printing_print_epos_deposit_take_sign));
						sb.append("\r\n");
						sb.append("\r\n");
				} else {
						sb.append(app.getString(R.string.printing_print_epos_deposit_give_sign));
						sb.append("\r\n");
						sb.append("\r\n");
				}

				list.add(createRasterCommand(sb.toString(), textSize, Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER));

				sb.setLength(0);

				// The end command is queued last, after all text blocks, and super.initMessage is
				// called only once the list is complete.
				list.add(rasterDoc.EndDocumentCommandData());

				return super.initMessage();
		}
		//endregion
}
