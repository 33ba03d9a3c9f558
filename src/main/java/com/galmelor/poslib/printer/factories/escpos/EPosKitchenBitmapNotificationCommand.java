package com.galmelor.poslib.printer.factories.escpos;

import android.graphics.Bitmap;
import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.interfaces.OnBitmapPrint;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingFontSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The kitchen ticket of EPosKitchenNotificationCommand drawn as pictures (printers not in the old
 * non-fiscal format), sent as one raster bit image (GS v 0).
 */
public class EPosKitchenBitmapNotificationCommand extends EPosKitchenNotificationCommand implements OnBitmapPrint {

	/** Filled by initMessage, which the superclass constructor runs, hence no initializer. */
	public List<Bitmap> bitmaps;

	public EPosKitchenBitmapNotificationCommand(Printer printer, Order order, List<OrderItem> items, List<OrderItem> removedItems,
												PlaceType placeType, POSlibApp app, boolean reprint) {
		super(printer, order, items, removedItems, placeType, app, reprint);
	}

	public EPosKitchenBitmapNotificationCommand() {
	}

	@Override
	public String initMessage() {
		bitmaps = new ArrayList<>();
		boolean first = true;
		for (String line : getLines()) {
			bitmaps.add(generateBitmap(printer, first ? PrintingFontSize.Big : PrintingFontSize.Normal, first ? 1 : 0,
					Layout.Alignment.ALIGN_NORMAL, line));
			first = false;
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
