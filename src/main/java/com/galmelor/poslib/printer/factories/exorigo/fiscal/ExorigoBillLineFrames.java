package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The sale line frame of ExorigoBillLineCommand ("D", name, NUL, quantity*price, ESC 129 "a"
 * amount, ESC 130 tax code), for lines built from something else than an order item.
 */
final class ExorigoBillLineFrames {

	private ExorigoBillLineFrames() {
	}

	static String saleLine(Charset charset, String name, double quantity, double unitPrice, double total, char taxCode) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] part = ("D" + PBLStringUtils.sanitizeFiscal(PBLStringUtils.shorten(name, 40)).toUpperCase()).getBytes(charset);
		os.write(part, 0, part.length);
		os.write(0);
		part = (PBLStringUtils.getMoneyStringWithoutCurrency(quantity) + "*" + PBLStringUtils.getMoneyStringWithoutCurrency(unitPrice)).getBytes(charset);
		os.write(part, 0, part.length);
		os.write(27);
		os.write(129);
		part = ("a" + PBLStringUtils.getMoneyStringWithoutCurrency(total)).getBytes(charset);
		os.write(part, 0, part.length);
		os.write(27);
		os.write(130);
		os.write(taxCode);
		return new String(os.toByteArray(), charset);
	}
}
