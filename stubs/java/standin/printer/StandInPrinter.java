// Stand-in for a receipt or fiscal printer (a device, so not rebuilt): a TCP listener on
// 127.0.0.1 that keeps every byte it receives and answers what each protocol's status/ACK read
// expects, so the app's printer commands run their whole path in tests and tries. It knows no
// fiscal logic; setPaperOut(true) makes it answer as a printer without paper.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInPrinter implements AutoCloseable {

	/** How the stand-in answers: the framing families of the protocols the app speaks. */
	public enum Kind {
		/** STX cmd ... #crc ETX frames; each answered with STX cmd TAB #crc ETX (POSNET, POSNET_P). */
		POSNET,
		/** ESC P ... ESC \ frames followed by DLE/ENQ status requests; "#s" status frames (NOVITUS, THERMAL). */
		NOVITUS,
		/** ESC 0x80 ... ESC 0x83 frames, each answered with ACK; ESC + status requests (EXORIGO). */
		EXORIGO,
		/** 0x1C 0x01 ... 0x04 [checksum] frames, each answered with ACK (PEGAS). */
		PEGAS,
		/** Raw print data, no answer (ESCPOS, STAR raster). */
		RAW,
		/** HTTP/1.1 POST or GET of a printing service (ASPA, FLINK, OBDERA); see HttpReply. */
		HTTP
	}

	/** Body returned to an HTTP request, chosen by path and body. */
	public interface HttpReply {
		String reply(String path, String body, boolean paperOut);
	}

	private final Kind kind;
	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final List<String> requests = new ArrayList<>();
	private volatile boolean paperOut = false;
	private volatile boolean silent = false;
	/** Fiscal receipts closed so far, reported by the status/counter answers. */
	private volatile int receipts = 0;
	/** A Posnet transaction is open: begun (trinit), not yet ended or cancelled. */
	private volatile boolean transaction = false;
	private HttpReply httpReply = (path, body, paperOut) -> "";
	private final Thread acceptThread;

	/** Listens on 127.0.0.1:port (0 picks a free port) until close(). */
	public StandInPrinter(Kind kind, int port) throws IOException {
		this.kind = kind;
		this.server = new ServerSocket();
		this.server.setReuseAddress(true);
		this.server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptThread = new Thread(() -> {
			try {
				server.setSoTimeout(200);
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread t = new Thread(() -> serve(socket), "stand-in printer client");
						t.setDaemon(true);
						t.start();
					} catch (java.net.SocketTimeoutException ignored) {
					}
				}
			} catch (IOException ignored) {
			} finally {
				close();
			}
		}, "stand-in printer " + kind);
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void setPaperOut(boolean paperOut) {
		this.paperOut = paperOut;
	}

	/** A silent printer takes the bytes and never answers. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setHttpReply(HttpReply httpReply) {
		this.httpReply = httpReply;
	}

	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/** What was received, read as ISO-8859-1 so every byte stays one char. */
	public String receivedText() {
		return new String(received(), StandardCharsets.ISO_8859_1);
	}

	/** HTTP requests as "METHOD path\nbody". */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	@Override
	public void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	private synchronized void keep(byte[] b, int off, int len) {
		received.write(b, off, len);
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(200);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!server.isClosed()) {
				int n;
				try {
					n = in.read(buf);
				} catch (java.net.SocketTimeoutException e) {
					continue;
				}
				if (n < 0) {
					break;
				}
				keep(buf, 0, n);
				if (kind == Kind.HTTP) {
					frame.write(buf, 0, n);
					if (answerHttp(frame, out)) {
						break;
					}
					continue;
				}
				for (int i = 0; i < n; i++) {
					onByte(buf[i] & 0xFF, frame, out);
				}
				out.flush();
			}
		} catch (IOException ignored) {
		}
	}

	private void onByte(int b, ByteArrayOutputStream frame, OutputStream out) throws IOException {
		byte[] f;
		switch (kind) {
			case POSNET:
				if (b == 0x02) {
					frame.reset();
				}
				frame.write(b);
				if (b == 0x03 && !silent) {
					out.write(posnetReply(new String(frame.toByteArray(), StandardCharsets.ISO_8859_1)));
				}
				break;
			case NOVITUS:
				if (frame.size() == 0 && b != 0x1B) {
					if (b == 0x10 && !silent) {
						// DLE status: bit 2 on-line; bit 1 (paper) or bit 0 (error) reports a fault
						out.write(paperOut ? 0x76 : 0x74);
					} else if (b == 0x05 && !silent) {
						out.write(paperOut ? 0x60 : 0x64);
					}
					break;
				}
				frame.write(b);
				f = frame.toByteArray();
				if (f.length == 2 && f[1] != 0x50) {
					frame.reset();
				} else if (f.length >= 4 && f[f.length - 2] == 0x1B && f[f.length - 1] == 0x5C) {
					frame.reset();
					String body = new String(f, 2, f.length - 4, StandardCharsets.ISO_8859_1);
					if (body.contains("$e")) {
						receipts++;
					}
					if (body.contains("#s") && !silent) {
						// status/totalizers: "1#X" last error;fiscal;transaction;..., then the receipt counter and
						// the printer's unique number between slashes
						out.write(("\u001bP1#X0;0;0;0/" + receipts + "/ABC12345678/\u001b\\").getBytes(StandardCharsets.ISO_8859_1));
					}
				}
				break;
			case EXORIGO:
				if (frame.size() == 0 && b != 0x1B) {
					// a byte between frames (the app's zero-byte link probe, SocketHolder.isConnected) is no request
					break;
				}
				frame.write(b);
				f = frame.toByteArray();
				if (f.length == 3 && f[0] == 0x1B && f[1] == '+') {
					// status request (ESC + TAB, ESC + SOH): eight status bytes, byte 4 bit 2 = no paper
					frame.reset();
					if (!silent) {
						out.write(new byte[]{0, 0, 0, 0, (byte) (paperOut ? 0x04 : 0), 0, 0, 0});
					}
				} else if (f.length >= 2 && f[f.length - 2] == 0x1B && (f[f.length - 1] & 0xFF) == 0x83) {
					frame.reset();
					if (!silent) {
						out.write(paperOut ? 0x15 : 0x06);
					}
				}
				break;
			case PEGAS:
				frame.write(b);
				f = frame.toByteArray();
				if (f.length >= 3 && f[0] == 0x1C && f[f.length - 2] == 0x04) {
					// the byte after the 0x04 stop byte is the frame's checksum
					frame.reset();
					if (!silent) {
						out.write(paperOut ? new byte[]{0x15, 0x35} : new byte[]{0x06});
					}
				}
				break;
			default:
				break;
		}
	}

	private byte[] posnetReply(String frame) {
		int tab = frame.indexOf('\t');
		int hash = frame.lastIndexOf('#');
		String command = frame.substring(1, tab > 0 ? tab : Math.max(1, hash));
		if (command.startsWith("!")) {
			command = command.substring(1);
		}
		String body;
		if (command.equals("trend") && !paperOut) {
			receipts++;
		}
		if (command.equals("trinit") || command.equals("trend") || command.equals("trcancel")) {
			transaction = command.equals("trinit");
		}
		if (command.equals("scnt")) {
			// counters: hn is the number of receipts printed so far
			body = command + "\thn" + receipts + "\t";
		} else if (command.equals("scomm")) {
			// fiscal state: fs fiscal mode, tz totalizers zeroed, ts transaction open, hr, nu unique number
			body = command + "\tfs1\ttz0\tts" + (transaction ? 1 : 0) + "\thr0\tnuABC12345678\t";
		} else if (command.equals("sprn")) {
			// printer status: pr0 ready, pr4 no paper
			body = command + "\tpr" + (paperOut ? 4 : 0) + "\t";
		} else if (paperOut) {
			body = command + "\t?323";
		} else {
			body = command + "\t";
		}
		return ("\u0002" + body + "#" + Integer.toHexString(crc16(body)) + "\u0003").getBytes(StandardCharsets.ISO_8859_1);
	}

	/** CRC-16 with polynomial 0x1021 and initial value 0, as the Posnet protocol frames carry. */
	public static int crc16(String data) {
		int crc = 0;
		for (byte b : data.getBytes(StandardCharsets.ISO_8859_1)) {
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit) {
					crc ^= 0x1021;
				}
			}
		}
		return crc & 0xffff;
	}

	/** Answers once the headers and Content-Length bytes of the body are in; returns true when done. */
	private boolean answerHttp(ByteArrayOutputStream frame, OutputStream out) throws IOException {
		String text = new String(frame.toByteArray(), StandardCharsets.UTF_8);
		int end = text.indexOf("\r\n\r\n");
		if (end < 0) {
			return false;
		}
		int length = 0;
		for (String line : text.substring(0, end).split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] all = frame.toByteArray();
		int headerBytes = text.substring(0, end + 4).getBytes(StandardCharsets.UTF_8).length;
		if (all.length - headerBytes < length) {
			return false;
		}
		String body = new String(all, headerBytes, length, StandardCharsets.UTF_8);
		String[] requestLine = text.substring(0, text.indexOf("\r\n")).split(" ");
		synchronized (this) {
			requests.add(requestLine[0] + " " + requestLine[1] + "\n" + body);
		}
		if (silent) {
			return false;
		}
		byte[] reply = httpReply.reply(requestLine[1], body, paperOut).getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(reply);
		out.flush();
		return true;
	}
}
