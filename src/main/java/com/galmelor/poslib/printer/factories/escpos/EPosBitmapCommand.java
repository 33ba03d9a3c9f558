package com.galmelor.poslib.printer.factories.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.util.Base64;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.printing.PrintingFontSize;

/**
 * Prints a picture given as ESC/POS raster bit-image data (GS v 0 followed by the data of
 * getBytesFromBitMap); its message is that data in Base64, as app printers take it.
 */
public class EPosBitmapCommand extends EPosAbstractCommand {

	public static final byte[] RASTER_BIT_IMAGE = {0x1D, 0x76, 0x30, 0x00};

	public byte[] data;

	public EPosBitmapCommand(byte[] data, Printer printer) {
		super(printer, OrderPrintType.other);
		this.data = data;
		this.message = initMessage();
	}

	public EPosBitmapCommand() {
	}

	@Override
	public String initMessage() {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	@Override
	public byte[] getBytes() {
		return data;
	}

	public static byte[] byteMerger(byte[] first, byte[] second) {
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/**
	 * Raster data of GS v 0: width in bytes and height in dots (each low byte first), then the
	 * rows, eight dots a byte, most significant bit left; a dark pixel is a printed dot.
	 */
	public static byte[] getBytesFromBitMap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int widthBytes = (width + 7) / 8;
		byte[] data = new byte[4 + widthBytes * height];
		data[0] = (byte) (widthBytes % 256);
		data[1] = (byte) (widthBytes / 256);
		data[2] = (byte) (height % 256);
		data[3] = (byte) (height / 256);
		int index = 4;
		for (int y = 0; y < height; y++) {
			for (int xByte = 0; xByte < widthBytes; xByte++) {
				int value = 0;
				for (int bit = 0; bit < 8; bit++) {
					int x = xByte * 8 + bit;
					if (x < width) {
						int pixel = bitmap.getPixel(x, y);
						int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
						if (Color.alpha(pixel) > 127 && luminance < 128) {
							value |= 0x80 >> bit;
						}
					}
				}
				data[index++] = (byte) value;
			}
		}
		return data;
	}

	/** A short text (such as the order's short number) drawn large and centred, as raster data. */
	public static byte[] generateBitmapUltra(String text, Printer printer) {
		Bitmap bitmap = generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, text);
		return byteMerger(RASTER_BIT_IMAGE, getBytesFromBitMap(bitmap));
	}
}
