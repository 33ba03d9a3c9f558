/*
 * Background reader that drains a printer InputStream or BTSocket into a shared buffer until the
 * source stops giving data or the thread is stopped. The run loop appends each chunk to buffer,
 * and pollCurrentResponse hands out and clears what has built up, so another thread sees each byte
 * once. stopThread only sets a flag that is checked between reads.
 */
package com.galmelor.poslib.printer;

import android.util.Log;

import com.btwiz.library.BTSocket;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Printer read thread */
public class PrinterReadThread extends Thread {

	public enum Type {
		stream, btsocket;

		public static Type[] getAll() {
			return new Type[] {stream, btsocket};
		}
	}

	public static final String logTag = "PrinterReadThread";

	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * Volatile so that a stop from another thread is seen by the loop. run also sets it when the
	 * loop ends, and isConnected reports it.
	 */
	public volatile boolean stopped = false;

	public Object stream = null;

	public Type type;

	public PrinterReadThread(InputStream in) {
		stream = in;
		type = Type.stream;
	}

	public PrinterReadThread(BTSocket in) {
		stream = in;
		type = Type.btsocket;
	}

	public final byte[] readChunk() throws IOException {
		// Reads at most 256 bytes per call and returns a copy trimmed to the bytes actually read.
		// End of stream, a zero-byte read and a null stream all give an empty array.
		byte[] res = new byte[256];
		if (stream == null)
			return new byte[0];
		switch (type) {
			case stream:
				InputStream is = (InputStream) stream;
				int actualReadBytes = is.read(res);
				if (actualReadBytes > 0) {
					byte[] actualRes = new byte[actualReadBytes];
					System.arraycopy(res, 0, actualRes, 0, actualReadBytes);
					return actualRes;
				} else {
					return new byte[0];
				}
			case btsocket:
				BTSocket btSocket = (BTSocket) stream;
				int btSocketReadBytes = btSocket.read(res);
				if (btSocketReadBytes > 0) {
					byte[] actualRes = new byte[btSocketReadBytes];
					System.arraycopy(res, 0, actualRes, 0, btSocketReadBytes);
					return actualRes;
				} else {
					return new byte[0];
				}
			default:
				return new byte[0];
		}
	}

	/** Polls current response data, the poll is destructive, i.e. all of the accumulated response is lost */
	public byte[] pollCurrentResponse() {
		// ByteArrayOutputStream's write methods lock the stream itself, so holding its monitor
		// keeps a chunk from landing between toByteArray and reset, where it would be lost.
		synchronized (buffer) {
			byte[] ret = buffer.toByteArray();
			buffer.reset();
			return ret;
		}
	}

	/** Runs the client loop */
	public void run() {
		try {
			while (!stopped) {
				byte[] readed = readChunk();
				if (readed.length > 0)
					buffer.write(readed);
				else
					break;
			}
		} catch (Exception e) {
			// A read that is blocked when stopThread is called ends only by returning or throwing;
			// a throw after the flag is set is logged as expected.
			if (stopped) { // as expected
				Log.i(logTag, "caught IOException on printer read finish (as expected)");
			} else {
				Log.e(logTag, "printer read error: " + e.toString());
			}
		} finally {
			stopped = true;
			// Only an InputStream is closed here; a BTSocket is left to whoever opened it.
			if (stream instanceof InputStream) {
				PBLUtils.close((InputStream) stream);
			}
		}
	}

	public boolean isConnected() {
		return !stopped;
	}

	/** Stops the current read thread */
	public void stopThread() {
		stopped = true;
	}
}
