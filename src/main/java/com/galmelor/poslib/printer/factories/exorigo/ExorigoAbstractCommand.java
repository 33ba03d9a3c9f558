/*
 * Frames a command's text for a printer using the EXORIGO protocol and reads the printer's reply.
 * getBytes cleans the message with PBLStringUtils.sanitize, encodes it with the shared charset and
 * wraps it between ESC+MFB and ESC+MFE. processResponse hands the reply to parseStatus, which
 * scans from the end of the reply for the last ACK or NAK byte. The charset is one static value,
 * so a call to setCharset changes the encoding for every subclass from then on.
 */
package com.galmelor.poslib.printer.factories.exorigo;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoPrintStatusCommand;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public abstract class ExorigoAbstractCommand extends AbstractCommand {

	protected static final char CR = 0x0D;
	protected static final char NULL = 0x00;
	protected static final char LF = 0x0A;
	protected static final char SOH = 0x01;
	protected static final char TAB = 0x09;
	protected static final char CAN = 0x18;
	protected static final char MFB = 0x80;
	protected static final char MFB1 = 0x81;
	protected static final char MFB2 = 0x82;
	protected static final char MFE = 0x83;
	protected static final char ESC = 0x1b;
	/**
	 * Static and mutable, so setCharset also affects commands that were built earlier but have not
	 * yet produced their bytes.
	 */
	protected static Charset CHARSET = Charset.forName("windows-1250");

	public ExorigoAbstractCommand(final Printer printer, final OrderPrintType type) {
		super(printer, type);
	}

	public ExorigoAbstractCommand() {
	}

	public static void setCharset(final Charset charset) {
		CHARSET = charset;
	}

	public abstract String getCommand();

	@Override
	public long getResponseTimeout() {
		return 100;
	}

	@Override
	public byte[] getBytes() {
		// A null or empty message gives zero bytes with no ESC markers at all, so nothing framed
		// is written.
		if (TextUtils.isEmpty(message)) {
			return new byte[0];
		}
		// The charset is read when the bytes are built, not when the command is constructed.
		final byte[] buffer = PBLStringUtils.sanitize(message).getBytes(CHARSET);
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(ESC);
		stream.write(MFB);
		stream.write(buffer, 0, buffer.length);
		stream.write(ESC);
		stream.write(MFE);
		return stream.toByteArray();
	}

	@Override
	public Printer.Protocol getProtocol() {
		return Printer.Protocol.EXORIGO;
	}

	@Override
	public ResponseStatus processResponse(final String response, final POSlibApp app) {
		return parseStatus(response);
	}

	private ResponseStatus parseStatus(final String response) {
		if ((response == null) || response.length() == 0) {
			return ResponseStatus.UNKNOWN;
		}
		// The reply is logged in hex, using the same charset, before it is scanned.
		Log.w(ExorigoPrintStatusCommand.class.getName(), "Response byte: " + HexUtils.hexify(response.getBytes(CHARSET), true));
		// Scanning backwards lets the last ACK or NAK win. For the reply 0x15 0x06, index 1 holds
		// 0x06, so the result is SUCCESS. A reply with neither byte gives UNKNOWN.
		for (int index = response.length() - 1; index >= 0; --index) {
			final char sym = response.charAt(index);
			if (isAck(sym)) {
				Log.w(ExorigoAbstractCommand.class.getSimpleName(), "verify char is ACK");
				return ResponseStatus.SUCCESS;
			}
			if (isNak(sym)) {
				Log.w(ExorigoAbstractCommand.class.getSimpleName(), "verify char is NAK");
				return ResponseStatus.FAILED;
			}
		}
		return ResponseStatus.UNKNOWN;
	}

	public final boolean isAck(final int c) {
		return c == 0x06;
	}

	public final boolean isNak(final int c) {
		return c == 0x15;
	}
}
