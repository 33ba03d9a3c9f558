/*
 * Pairs a printer's open connection with the printer record and the thread reading from it, and
 * decides whether that connection is still usable. The constructor accepts only the four socket
 * types the check knows. isConnected tests the reader thread first, then either probes by writing
 * or asks the socket itself.
 */
package com.galmelor.poslib.printer;

import android.bluetooth.BluetoothSocket;
import android.net.LocalSocket;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.galmelor.poslib.db.beans.Printer;

import java.io.IOException;
import java.net.Socket;

public class SocketHolder<E> {

	public static final String logTag = "SocketHolder";

	public final Printer printer;
	public final E socket;
	public final PrinterReadThread readThread;

	public SocketHolder(E socket, Printer printer, PrinterReadThread readThread) throws IOException {
		// Also rejects a null socket, since instanceof is false for null.
		if (!(socket instanceof BTSocket) && 
				!(socket instanceof BluetoothSocket) && 
				!(socket instanceof Socket) && 
				!(socket instanceof LocalSocket)) {
			throw new IOException("can only hold instances of Socket/BluetoothSocket/BTSocket");
		}
		this.socket = socket;
		this.printer = printer;
		this.readThread = readThread;
	}	
	
	public boolean isConnected() {
		if (socket == null) return false;
		if (socket instanceof BTSocket && ((BTSocket) socket).getBluetoothSocket() == null) {
			return false;
		}
		if (readThread == null || !readThread.isConnected()) {
			return false;
		}
		// For protocols other than ESCPOS, a BTSocket or Socket is tested by writing one zero
		// byte, and a failed write means disconnected. A BluetoothSocket or LocalSocket gets no
		// write and is reported as connected.
		if (printer.getProtocol() != Printer.Protocol.ESCPOS) {
			try {
				Log.i(logTag, "Checking printer connection status...");
				if (socket instanceof BTSocket) {
					((BTSocket) socket).getOutputStream().write(new byte[] {0x0});
				} else if (socket instanceof Socket) {
					((Socket) socket).getOutputStream().write(new byte[] {0x0});
				}
				Log.i(logTag, "Printer connection status: OK");
			} catch (Exception e) {
				Log.i(logTag, "Printer connection status: DISCONNECTED");
				return false;
			}
			return true;
		}
		// Each socket type reports its own connection status.
		if (socket instanceof BTSocket) {
			// getBluetoothSocket is non-null here, because the earlier check returned false
			// otherwise.
			return ((BTSocket) socket).getBluetoothSocket().isConnected();
		} else if (socket instanceof BluetoothSocket) {
			return ((BluetoothSocket) socket).isConnected();
		} else if (socket instanceof LocalSocket) {
			return ((LocalSocket) socket).isConnected();
		} else {
			return ((Socket) socket).isConnected();
		}
	}
}
