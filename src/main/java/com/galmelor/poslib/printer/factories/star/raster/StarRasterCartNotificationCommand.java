/*
 * Renders a cart notification as a Star raster print job. It opens a raster document, adds the
 * shared logo, has the ESC/POS cart bitmap builder draw the cart as bitmaps, and turns each bitmap
 * into a raster command. It then queues three blank lines and the document end command. Every
 * piece goes into the inherited list in print order, and the base initMessage result is returned
 * once the list is complete.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.graphics.Bitmap;
import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.escpos.EPosAbstractCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCartBitmapNotificationCommand;
import com.galmelor.poslib.utils.printing.PrintingFontSize;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterCartNotificationCommand extends StarRasterAbstractCommand {

			//region Fields
			public Cart cart;
			//endregion

			public StarRasterCartNotificationCommand() {
					super();
			}

			//region Constuctor
			public StarRasterCartNotificationCommand(Printer printer, Cart cart, POSlibApp app) {
					super(printer, app, OrderPrintType.delivery);
					// The cart must be assigned before initMessage runs, because building the
					// message reads it; the no-argument constructor builds no message and leaves
					// cart unset.
					this.cart = cart;
					this.message = initMessage();
			}
			//endregion

			//region Command generation
			@Override
			public String initMessage() {
					RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
							RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
					list.add(rasterDoc.BeginDocumentCommandData());

					addGalmeLorLogo();

					EPosCartBitmapNotificationCommand cartBitmap = new EPosCartBitmapNotificationCommand(cart, printer, app.getCurrentLocation(), app);
					// The builder may return several bitmaps; each one becomes its own raster
					// command, kept in the order returned.
					for (Bitmap bitmap : cartBitmap.getBitmap()) {
							list.add(createRasterCommand(bitmap));
					}

					// Three blank normal-size lines feed the paper past the last printed line
					// before the feed-and-full-cut page end set in the raster document.
					list.add(createRasterCommand(EPosAbstractCommand.generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER)));
					list.add(createRasterCommand(EPosAbstractCommand.generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER)));
					list.add(createRasterCommand(EPosAbstractCommand.generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER)));
					list.add(rasterDoc.EndDocumentCommandData());

					return super.initMessage();
			}
			//endregion

			//region Errors handling
			@Override
			public void onUnableToReadResponse(POSlibApp sApp, Transaction transaction, Printer printer) {
					super.onUnableToReadResponse(sApp, transaction, printer);
			}
			//endregion
	}
