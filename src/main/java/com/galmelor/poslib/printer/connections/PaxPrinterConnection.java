package com.galmelor.poslib.printer.connections;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.PrinterReadThread;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Built-in printer of a payment terminal (pax_socket) when none of the vendor printer services
 * (ITCard, Sunmi, Viva) is present: the printing service on the terminal is reached through a
 * socket at the printer's address on its protocol port. Each command's message (for these
 * printers the Base64 PNG of its raster lines, see StarRasterAbstractCommand.getMessage) is sent
 * as one line; AbstractPrinterConnection reads once and counts the print as done.
 */
public class PaxPrinterConnection extends AbstractPrinterConnection {

	public Socket socket;
	public OutputStream outputStream;
	public PrinterReadThread readThread;

	public PaxPrinterConnection(Transaction transaction, Printer printer, POSlibApp app) {
		super(transaction, printer, app, true);
	}

	@Override
	public void initConnection() throws Exception {
		socket = new Socket();
		socket.setSoTimeout(60000);
		socket.connect(new InetSocketAddress(printer.getDeviceAddress(), printer.getProtocol().getNetworkPort()), 4000);
		readThread = new PrinterReadThread(new BufferedInputStream(socket.getInputStream()));
		readThread.start();
		outputStream = socket.getOutputStream();
	}

	@Override
	public void closeConnection(boolean labeled) throws Exception {
		if (readThread != null)
			readThread.stopThread();
		PBLUtils.close(outputStream);
		PBLUtils.close(socket);
		PBLUtils.joinThread(readThread);
	}

	@Override
	public void write(AbstractCommand cmd) throws Exception {
		outputStream.write((cmd.getMessage() + "\n").getBytes());
		outputStream.flush();
	}

	@Override
	public byte[] read() throws Exception {
		return readThread.pollCurrentResponse();
	}
}
