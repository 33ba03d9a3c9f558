/*
 * Shared base for ESC/POS print commands. It holds static control sequences built from a character
 * table, formatting helpers, and bitmap helpers that delegate to BitmapUtils using the printer's
 * translated width. Subclasses set message, usually by calling initMessage in their constructor.
 * getBytes then writes the bytes 1 and 2 ahead of the message encoded with the shared CHARSET.
 * CHARSET is static and replaceable through setCharset, so one call changes encoding for every
 * command encoded afterwards.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingCanvas;
import com.galmelor.poslib.utils.printing.PrintingFontSize;
import com.galmelor.poslib.utils.printing.PrintingMultiLineParams;
import com.galmelor.poslib.utils.printing.PrintingParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

public abstract class EPosAbstractCommand extends AbstractCommand {
	
	/**
	 * Static and non-final: shared by every subclass and read at encoding time in getBytes.
	 */
	protected static Charset CHARSET = Charset.forName(""); //$NON-NLS-1$
	
	protected static final Locale LOCALE = Locale.ENGLISH;
	
	// ORDS
	
	protected static final char[] ASCII = new char[256];
	
	/**
	 * Escape character used alongside the ASCII table in the sequences below.
	 */
	protected static final char ESC = '\u001b';
	
    static {
    	// Fills ASCII so index i holds the char with code i. Static initializers run in source
    	// order, and this block sits above the constants that read ASCII; moving it below them
    	// would leave those constants holding zero chars.
    	for (int i = 0; i < 256; i++) {
    		ASCII[i] = (char) i;
    	}
    }
	
	// HEADER
	
	protected static final String HEADER = "";
	
	// OPEN DRAWER
	
	protected static final String OPEN_DRAWER = "" + ASCII[0] + ASCII[100] + ASCII[100] + "" + ASCII[1] + ASCII[100] + ASCII[100];
	
	// FONTS
	
	protected static final String DEFAULT_FONT = "";
	
	/**
	 * The constants below are fixed sequences that subclasses append into their messages.
	 */
	protected static final String SMALL_FONT_BOLD = "";
	
	protected static final String LARGE_FONT = "";
	
	// LINE FEEDS

	protected static final String DEFAULT_LINE_FEED = "";
	
	protected static final String LARGE_LINE_FEED = "";
	
	// FEED RATES

	protected static final String SMALL_FEED_RATE = "";
	
	// CUTTER
	
	protected static final String CUTTER = "" + ASCII[49] + "";
	
	// ALIGN
	
	protected static final String ALIGN_LEFT = "" + ASCII[0];
	
	/**
	 * Alignment variants differ only in the trailing table entry, 0, 1 or 2.
	 */
	protected static final String ALIGN_CENTER = "" + ASCII[1];
	
	protected static final String ALIGN_RIGHT = "" + ASCII[2];
	
	protected static final String DIAGNOSTIC_INFORMATION = "" + ASCII[2] + "";
	
	// WEIGHT
	
	protected static final String WEIGHT_NORMAL = "" + ASCII[0];
	
	/**
	 * Weight constants are passed as format arguments in getTableDescription around the table part
	 * of a label.
	 */
	protected static final String WEIGHT_BOLD = "" + ASCII[1];
	
	// BUZZER
	
	protected static final String BUZZER = "";
	
	protected static final String BUZZER_DO_RE_MI = "";
	
	// SEPARATOR
	
	protected static final String SEPARATOR = ALIGN_CENTER + "" + ALIGN_LEFT;
	
	protected static final String SEPARATOR_LIGHT = ALIGN_CENTER + "" + ALIGN_LEFT;
	
	protected static final String PRINTER_ID = "" + ASCII[68];
	
	// CONSTANTS
	
	protected static final String NEW_LINE = "\n";

	public EPosAbstractCommand(Printer printer, OrderPrintType type) {
		// Subclass constructors set message themselves after this returns.
		super(printer, type);
	}
	
	/**
	 * Leaves printer, type and message unset.
	 */
	public EPosAbstractCommand() {}
	
	// UTILS
	
	public static void setCharset(Charset charset) {
		// Replaces the charset for every instance, including commands created earlier but not yet
		// encoded.
		EPosAbstractCommand.CHARSET = charset;
	}
	
	public final void append(StringBuilder builder, String format, Object... args) {
		// Formats with the fixed English locale and appends to the given builder.
		builder.append(String.format(LOCALE, format, args));
	}
	
	public final String getTableDescription(Order order, Context context) {

		// Room code is checked before room name, and a table name before the table number. Without
		// a room code or name, or for a non-table target, the generic target string is used.
		if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomCode()) && !TextUtils.isEmpty(order.getTableName())) {
			
			String roomCodeString = String.format(LOCALE, "", order.getRoomCode(), WEIGHT_BOLD, order.getTableName(), WEIGHT_NORMAL);

			return String.format(LOCALE, "", context.getString(R.string.printing_print_epos_type), roomCodeString);
		
		} else if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomCode())) {
			
			String roomCodeString = String.format(LOCALE, "", order.getRoomCode(), WEIGHT_BOLD, order.getTableNo(), WEIGHT_NORMAL);
			
			return String.format(LOCALE, "", context.getString(R.string.printing_print_epos_type), roomCodeString);
			
		} else if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomName()) && !TextUtils.isEmpty(order.getTableName())) {
			
			String roomNameString = String.format(LOCALE, "", order.getRoomName(), WEIGHT_BOLD, order.getTableName(), WEIGHT_NORMAL);

			return String.format(LOCALE, "", context.getString(R.string.printing_print_epos_type), roomNameString);
		
		} else if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomName())) {
				
			String roomNameString = String.format(LOCALE, "", order.getRoomName(), WEIGHT_BOLD, order.getTableNo(), WEIGHT_NORMAL);
			
			return String.format(LOCALE, "", context.getString(R.string.printing_print_epos_type), roomNameString);
			
		} else {
			return String.format(LOCALE, "", context.getString(R.string.printing_print_epos_type), PBLStringUtils.getOrderTargetString(context, order.getTarget(), order.getTableNo()));
		}
	}
	
	public String feed(int lines) {
    	// lines is cast to a single char, so only its low 16 bits are kept.
    	return "" + (char) lines;
    }
    
    public StringBuilder getLogo() {
    	
    	// A new builder each call, returned unfinished so callers can keep appending.
    	StringBuilder builder = new StringBuilder();		
		
		builder.append(ASCII[29]).append(ASCII[40]).append(ASCII[76]).append(ASCII[6]).append(ASCII[0]).append(ASCII[48]).append(ASCII[69]).append(ASCII[48]).append(ASCII[48]).append(ASCII[1]).append(ASCII[1]);
    
    	return builder;
    }
    
	public static Bitmap generateBitmap(Printer printer, PrintingFontSize size, int color, Layout.Alignment textAlign,
			String s) {
		// Each bitmap helper uses printer.translateWidth() as the target width.
		return BitmapUtils.INSTANCE.generateBitmap(new PrintingParams(s, size, color, textAlign), printer.translateWidth());
	}
	
	public static Bitmap generateEmptyLineBitmap(Printer printer, PrintingFontSize size, int color, Layout.Alignment textAlign) {
		return BitmapUtils.INSTANCE.generateBitmap(new PrintingParams("", size, color, textAlign), printer.translateWidth());
	}
	
	public static Bitmap generateBitmapWithPaddingLeft(Printer printer, PrintingFontSize size, int color, Layout.Alignment textAlign,
			String s, int padding) {
		return BitmapUtils.INSTANCE.generateBitmapWithPaddingLeft(new PrintingParams(s, size, color, textAlign), printer.translateWidth(), padding);
	}
	
	public static Bitmap generateBitmap(Printer printer, PrintingFontSize size, int color, Layout.Alignment textAlign,
			String sLeft, String sRight) {
		// Left and right texts go to the multi-text generator as one PrintingMultiLineParams.
		return BitmapUtils.INSTANCE.generateMultiTextBitmap(new PrintingMultiLineParams(sLeft, sRight, size, color, textAlign), printer.translateWidth());
	}
	
	public static Bitmap generateBitmap(Printer printer, PrintingFontSize size, int color, Layout.Alignment textAlign,
			String format, Object... args) {
		// Formats with LOCALE before rendering, so numbers in args follow English conventions.
		return BitmapUtils.INSTANCE.generateBitmap(new PrintingParams(String.format(LOCALE, format, args), size, color, textAlign), printer.translateWidth());
	}
	
	public static String getSeparator(PrintingCanvas canvas) {

		// Larger canvases get a longer dash row; any other value throws.
		switch (canvas) {
			case Large:
				return "--------------------------------------------";
			case Medium:
				return "------------------------------------";
			case Small:
				return "------------------------------";
			default:
				throw new IncompatibleClassChangeError();
		}
	}
	
	@Override
	public Printer.Protocol getProtocol() {
		return Printer.Protocol.ESCPOS;
	}
	
	@Override
	public byte[] getBytes() {
		
		// Logs the unencoded message under the subclass tag before encoding.
		Log.i(getTag(), message + "");
		
		ByteArrayOutputStream apdu = new ByteArrayOutputStream();
		
		// Two prefix bytes always precede the message payload.
		apdu.write(1);
		apdu.write(2);
		
		// Encoded with whatever CHARSET is set when getBytes runs, not when the command was built.
		byte[] data = message.getBytes(CHARSET);
		apdu.write(data, 0, data.length);
		
		// The result is taken before the stream is closed, so the close step cannot change it.
		byte[] bytes = apdu.toByteArray();
		
		try {
			apdu.close();
			apdu.flush();
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.toString(), e);
		}
		
		return bytes;
	}
}
