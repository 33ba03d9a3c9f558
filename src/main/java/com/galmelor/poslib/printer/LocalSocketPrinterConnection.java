package com.galmelor.poslib.printer;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Printer built into the terminal and reached through an Android local socket whose name is the
 * printer's device address (such as the Novitus NEXT port created by
 * PBLPrinterUtils.createNovitusNEXTDevices). Like NetworkPrinterConnection, the socket and its
 * read thread are shared per printer until the connection is closed.
 */
public class LocalSocketPrinterConnection extends AbstractPrinterConnection {

	public static final Map openConnections = new HashMap();
	public LocalSocket socket;
	public OutputStream outputStream;
	public PrinterReadThread readThread;

	public LocalSocketPrinterConnection(Transaction transaction, Printer printer, POSlibApp app) {
		super(transaction, printer, app, true);
	}

	@Override
	public void initConnection() throws Exception {
		SocketHolder holder = (SocketHolder) openConnections.get(printer);
		if (holder != null && ((LocalSocket) holder.socket).isConnected() && holder.readThread.isConnected()) {
			socket = (LocalSocket) holder.socket;
			readThread = holder.readThread;
		} else {
			socket = new LocalSocket();
			socket.connect(new LocalSocketAddress(printer.getDeviceAddress()));
			readThread = new PrinterReadThread(new BufferedInputStream(socket.getInputStream()));
			readThread.start();
			openConnections.put(printer, new SocketHolder(socket, printer, readThread));
		}
		outputStream = socket.getOutputStream();
	}

	@Override
	public void closeConnection(boolean labeled) throws Exception {
		openConnections.remove(printer);
		if (readThread != null)
			readThread.stopThread();
		PBLUtils.close(outputStream);
		if (socket != null)
			socket.close();
		PBLUtils.joinThread(readThread);
	}

	@Override
	public void write(AbstractCommand cmd) throws Exception {
		outputStream.write(cmd.getBytes());
		outputStream.flush();
	}

	@Override
	public byte[] read() throws Exception {
		return readThread.pollCurrentResponse();
	}
}
