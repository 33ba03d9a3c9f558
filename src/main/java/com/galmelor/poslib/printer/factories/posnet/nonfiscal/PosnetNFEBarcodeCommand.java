/*
 * Builds a tab-separated "formbarcode" frame from a function number and barcode text. For example,
 * function 5 with "123" gives "formbarcode\tfn5\tbc123\t". The frame is made once, in the
 * parameterized constructor.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetNFEBarcodeCommand extends PosnetAbstractCommand {

	public String barcode;
	public int functionNumber;

	public PosnetNFEBarcodeCommand() {
	}

	public PosnetNFEBarcodeCommand(Printer printer, int functionNumber, String barcode) {
		super(printer, OrderPrintType.barcode);
		this.barcode = barcode;
		this.functionNumber = functionNumber;
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		return "formbarcode\tfn" + functionNumber
				+ "\tbc" + barcode
				+ '\t';
	}

}
