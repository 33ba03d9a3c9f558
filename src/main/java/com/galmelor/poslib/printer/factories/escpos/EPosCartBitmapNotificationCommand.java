package com.galmelor.poslib.printer.factories.escpos;

import android.graphics.Bitmap;
import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnBitmapPrint;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingFontSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The online cart (auto delivery) notification of EPosCartNotificationCommand drawn as pictures,
 * one per printed line without the printer's control codes, sent as one raster bit image
 * (GS v 0); Star raster printers print the same pictures (StarRasterCartNotificationCommand).
 */
public class EPosCartBitmapNotificationCommand extends EPosAbstractCommand implements OnBitmapPrint {

	public List<Bitmap> bitmaps = new ArrayList<>();
	public Cart cart;
	public Location location;
	public POSlibApp app;

	public EPosCartBitmapNotificationCommand(Cart cart, Printer printer, Location location, POSlibApp app) {
		super(printer, OrderPrintType.delivery);
		this.cart = cart;
		this.location = location;
		this.app = app;
		this.message = initMessage();
	}

	public EPosCartBitmapNotificationCommand() {
	}

	@Override
	public String initMessage() {
		String text = new EPosCartNotificationCommand(cart, printer, location, app).initMessage();
		for (String line : text.split("\n")) {
			bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL,
					line.replaceAll("\\p{Cntrl}", "")));
		}
		return "";
	}

	@Override
	public List<Bitmap> getBitmap() {
		return bitmaps;
	}

	@Override
	public byte[] getBytes() {
		return EPosBitmapCommand.byteMerger(EPosBitmapCommand.RASTER_BIT_IMAGE,
				EPosBitmapCommand.getBytesFromBitMap(BitmapUtils.INSTANCE.joinBitmaps(bitmaps, printer.translateWidth())));
	}
}
