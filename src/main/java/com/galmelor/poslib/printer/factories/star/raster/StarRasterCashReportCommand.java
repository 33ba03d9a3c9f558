/*
 * Prints a cash report as a Star raster job. It opens a raster document, adds the logo, has the
 * ESC/POS cash report builder draw the report as bitmaps, and converts each bitmap into a raster
 * command. It then queues three blank lines and the end command. Because it also implements
 * OnAppPrinterResponse, an unreadable printer response runs the base handling and then shows a
 * non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.graphics.Bitmap;
import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.escpos.EPosAbstractCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCashReportBitmapCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.printing.PrintingFontSize;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterCashReportCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

			public CashReport cashReport;

			public StarRasterCashReportCommand() {
					super();
			}

			public StarRasterCashReportCommand(Printer printer, CashReport cashReport, POSlibApp app) {
					super(printer, app, OrderPrintType.cash_report);
					// cashReport is assigned before initMessage runs, because initMessage passes
					// it to the bitmap builder.
					this.cashReport = cashReport;
					this.message = initMessage();
			}

			//region Getters/Setters
			@Override
			public Order getOrder() {
					// Returns the inherited order field, the same value the alert in
					// onUnableToReadResponse receives.
					return order;
			}
			//endregion

			//region Command generation
			@Override
			public String initMessage() {
					RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
							RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
					list.add(rasterDoc.BeginDocumentCommandData());

					//add logo
					addGalmeLorLogo();

					//print cash report
					EPosCashReportBitmapCommand cashReportBitmap = new EPosCashReportBitmapCommand(printer, cashReport, app);
					// Each bitmap from the report builder is queued as a separate raster command,
					// in the order returned.
					for (Bitmap bitmap : cashReportBitmap.getBitmap()) {
							list.add(createRasterCommand(bitmap));
					}

					// Three blank normal-size lines feed the paper past the last report line
					// before the full cut.
					list.add(createRasterCommand(EPosAbstractCommand.generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER)));
					list.add(createRasterCommand(EPosAbstractCommand.generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER)));
					list.add(createRasterCommand(EPosAbstractCommand.generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER)));

					list.add(rasterDoc.EndDocumentCommandData());
					return super.initMessage();
			}
			//endregion

			//region Errors Handling
			@Override
			public void onUnableToReadResponse(POSlibApp sApp, Transaction transaction, Printer printer) {
					super.onUnableToReadResponse(sApp, transaction, printer);
					// The alert is shown only after the base handler returns, using the
					// nonFiscalizationAlert type.
					PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, sApp, AlertType.nonFiscalizationAlert);
			}
			//endregion
	}
