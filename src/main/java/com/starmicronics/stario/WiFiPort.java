/*
 * Opens and drives a TCP connection to a printer on port 9100, using UDP datagrams to the same
 * port to wait until the device is free and to read its status. openPort binds the TCP socket
 * first, so its local port can be put in the UDP query, and connects only after a UDP reply is
 * accepted. retreiveStatus, beginCheckedBlock and endCheckedBlock poll the device and the TCP
 * input stream in loops bounded by the timeouts. readAvailable and retreiveStatus call openPort
 * again when the socket is not connected, and the socket, streams and ipAddress set by openPort
 * are shared by every other method.
 */
package com.starmicronics.stario;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.TimeoutException;

class WiFiPort extends TCPPort {

	/**
	 * Host text taken from portName by openPort; retreiveStatus looks it up again for each status
	 * query, so it must be set by openPort first.
	 */
	public String ipAddress;

	public WiFiPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
		super(portName, portSettings, timeoutMillis);
	}

	/**
	 * Waits for the device with UDP queries until the timeout passes, then connects the TCP socket
	 * and creates the data streams; any failure is rethrown as StarIOPortException.
	 */
	@Override
	public synchronized void openPort() throws StarIOPortException {
		try {
			// Keeps the characters from index 4 on, so a port name shorter than four characters
			// ends here with an exception.
			ipAddress = portName.substring(4);
		} catch (IndexOutOfBoundsException e) {
			throw new StarIOPortException(e.getMessage());
		}

		InetSocketAddress endPoint = null;

		try {
			endPoint = new InetSocketAddress(ipAddress, 9100);
			socket = new Socket();

			socket.setSoTimeout(timeout);
			socket.setKeepAlive(keepAlive);
			socket.setTcpNoDelay(noDelay);
			socket.setReuseAddress(true);
			// Binding to null picks a free local port, which must be known before the UDP query
			// below is built.
			socket.bind(null);
		} catch (IOException e) {
			throw new StarIOPortException(e.getMessage());
		}

		DatagramSocket datagramSocket = null;

		// Waits until the device is available by querying it via UDP.
		byte[] recvBuff	= new byte[512];

		// The local TCP port is split into high and low bytes, for example port 50000 gives 195
		// and 80.
		byte[] sendBuff = new byte[]{
			0x00, 0x00,
			0x30, 0x00,
			0x23, (byte) 0x8C,
			0x00, 0x05,
			0x31,
			(byte) (socket.getLocalPort() / 256), (byte) (socket.getLocalPort() % 256),
			0x00,
			0x0A
		};

		// Because the loop is a do-while, at least one query is sent even when timeout is zero.
		long deadline = System.currentTimeMillis() + timeout;

		InetAddress ip = null;
		try {
			ip = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			throw new StarIOPortException(e.getMessage());
		}

		DatagramPacket sendPacket = new DatagramPacket(sendBuff, sendBuff.length, ip, 9100);

		boolean available = false;

		do {
			datagramSocket = null;

			try {
				// A fresh UDP socket is bound to local port 9100 on each attempt and closed in the
				// finally block, so a failed bind or send ends the whole open.
				datagramSocket = new DatagramSocket(9100);
				datagramSocket.setSoTimeout(100);
				datagramSocket.send(sendPacket);
			} catch (IOException e) {
				if (datagramSocket != null) {
					datagramSocket.close();
				}
				throw new StarIOPortException(e.getMessage());
			}

			DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);

			try {
				// With the 100 ms socket timeout, a silent device makes receive throw
				// SocketTimeoutException, which is caught so the loop can retry.
				datagramSocket.receive(recvPacket);
				byte[] resp = recvPacket.getData();

				if (resp.length >= 23) {
					// The device is available when the address in the response is one of this host's addresses.
					byte[] macAddrBytes = new byte[]{resp[8], resp[9], resp[10], resp[11]};
					Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces();
					while (interfaceEnum.hasMoreElements()) {
						NetworkInterface networkInterface = interfaceEnum.nextElement();

						Enumeration<InetAddress> addrEnum = networkInterface.getInetAddresses();
						while (addrEnum.hasMoreElements()) {
							InetAddress address = addrEnum.nextElement();

							if (Arrays.equals(macAddrBytes, address.getAddress())) {
								available = true;
								break;
							}
						}
						if (available == true) {
							break;
						}
					}
				}
			} catch (SocketTimeoutException e) {
				// Do nothing.
			} catch (IOException e) {
				throw new StarIOPortException(e.getMessage());
			} finally {
				datagramSocket.close();
			}
			if (available == true) {
				break;
			}

			Random rand = new Random();

			try {
				// Waits between 300 and 599 ms before the next attempt.
				Thread.sleep(rand.nextInt(300) + 300);
			} catch (InterruptedException e) {
			}

		} while (deadline > System.currentTimeMillis());

		// Reached when the deadline passed without an accepted reply; the TCP socket stays bound
		// but unconnected.
		if (available == false) {
			throw new StarIOPortException("Device is busy.");
		}

		try {
			socket.connect(endPoint, timeout);
			outStream = new DataOutputStream(socket.getOutputStream());
			inStream = new DataInputStream(socket.getInputStream());
		} catch (UnknownHostException e) {
			throw new StarIOPortException("Cannot connect to printer.");
		} catch (IOException e) {
			throw new StarIOPortException("Printer might be power off.");
		}

		// The name is reset to empty on every successful open.
		deviceName = "";
	}

	/**
	 * Copies up to size bytes that are already buffered on the input stream into readBuf starting
	 * at index 0, never blocking for more; 0 means nothing was read or an error occurred.
	 */
	public synchronized int readAvailable(byte[] readBuf, int offset, int size) {
		// A buffer too small for offset plus size gives 0 without reading.
		if (readBuf.length < offset + size) {
			return 0;
		}

		// An unconnected socket is opened again here; if that open fails the caller just sees 0.
		if (!socket.isConnected()) {
			try {
				openPort();
			} catch (StarIOPortException e) {
				return 0;
			}
		}

		int result = 0;

		// Stops as soon as available reports nothing, so the count can be lower than size.
		while (0 < size - result) {
			try {
				if (0 < inStream.available()) {
					result += inStream.read(readBuf, result, size - result);
				} else {
					break;
				}
			} catch (IOException e) {
				// An I/O error drops any bytes already copied and reports 0.
				return 0;
			}
		}
		return result;
	}

	/**
	 * Checks the printer is online, then reads a reply carrying a timeout byte on the TCP stream
	 * and sets checkedTimeout from it, and finally polls until Util.getPrintEndCounter reports
	 * zero, returning the last status read.
	 */
	@Override
	public synchronized StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
		StarPrinterStatus status = this.retreiveStatus();
		if (status.offline) {
			throw new StarIOPortException("Failed because printer is offline.");
		}

		byte[] checkBusyInformBuffer = new byte[]{ };

		try {
			writePort(checkBusyInformBuffer, 0, 22);
		} catch (StarIOPortException e) {
			throw new StarIOPortException(e.getMessage());
		}

		// The wait is never shorter than 10 s: a timeout of 3000 gives 10000, while 15000 stays
		// 15000.
		int localTimeout = timeout > 10000 ? timeout : 10000;
		long time = System.currentTimeMillis();

		byte[] checkBusyResponseBuffer = new byte[512];
		int position;

		try {
			int offset = 0;
			int remaining = 0;
			int readsize;
			position = 0;

			boolean findTarget = false;

			// Reads whatever has arrived and scans it; when fewer than seven bytes remain after
			// position, the scan stops and resumes from the same position after more data arrives.
			while (true) {
				if (inStream.available() > 0) {
					readsize = inStream.read(checkBusyResponseBuffer, offset, checkBusyResponseBuffer.length - offset);
					offset += readsize;
					remaining += readsize;
				}

				tmpLoop:

					while (remaining >= 7) {
						// The byte at position + 4 is not compared, since it carries the value
						// read after the loop.
						if (
							checkBusyResponseBuffer[position] ==  0x1B &&
							checkBusyResponseBuffer[position + 1] ==  0x23 &&
							checkBusyResponseBuffer[position + 2] ==  0x2C &&
							checkBusyResponseBuffer[position + 3] ==  0x31 &&
							checkBusyResponseBuffer[position + 5] ==  0x0A &&
							checkBusyResponseBuffer[position + 6] ==  0x00
						) {
							findTarget = true;
							break tmpLoop;
						}

						position++;
						remaining--;
					}

				if (findTarget) {
					break;
				}

				long currTime = System.currentTimeMillis();
				if (currTime - time > (long) localTimeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException e) {
			throw new StarIOPortException(e.getMessage());
		} catch (TimeoutException e) {
			throw new StarIOPortException(e.getMessage());
		}

		// Moves to the byte that was skipped in the pattern and passes it to
		// Util.calculateCheckedTimeout; a result of zero leaves checkedTimeout unchanged.
		position += 4;
		int newTimeout = Util.calculateCheckedTimeout(new byte[]{checkBusyResponseBuffer[position]}, timeout);
		if (newTimeout != 0) {
			checkedTimeout = newTimeout;
		}

		checkBusyInformBuffer = new byte[]{ };
		writePort(checkBusyInformBuffer, 0, 22);

		checkBusyResponseBuffer = new byte[512];

		checkBusyInformBuffer = new byte[]{ };
		long responseTime = System.currentTimeMillis();

		// Each pass needs at least eight buffered bytes before the counter is examined, and checks
		// the printer status again so going offline ends the wait with an exception.
		do {
			int checkBusyResponseBufferLength;
			checkBusyResponseBufferLength = readAvailable(checkBusyResponseBuffer, 0, checkBusyResponseBuffer.length);
			if (checkBusyResponseBufferLength >= 8) {
				if (Util.getPrintEndCounter(checkBusyResponseBuffer) == 0) {
					writePort(new byte[]{ }, 0, 6);
					return status;
				} else {
					writePort(checkBusyInformBuffer, 0, 6);
				}
			}

			status = this.retreiveStatus();
			if (status.offline) {
				throw new StarIOPortException("Failed because printer is offline before Print End counter is zero.");
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} while (System.currentTimeMillis() - responseTime <= localTimeout);

		throw new StarIOPortException("There was no response of the printer within the timeout period.");
	}

	/**
	 * Polls the TCP input for a seven-byte marker whose seventh byte is 0x01, skipping status
	 * blocks on the way, and returns the latest status; the wait is at least 10 s and is based on
	 * checkedTimeout.
	 */
	@Override
	public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
		byte[] requestPrinterBuff = new byte[]{};
		writePort(requestPrinterBuff, 0, 18);

		int responseBufferSize = 512;

		byte[] checkBusyResponseBuffer = new byte[responseBufferSize];
		byte[] checkBusyInformBuffer = new byte[]{};

		long time = System.currentTimeMillis();
		long localTimeout = checkedTimeout > 10000 ? checkedTimeout : 10000;

		do {
			StarPrinterStatus status = this.retreiveStatus();
			if (status.offline) {
				throw new StarIOPortException("Failed because printer is offline before Print End counter is updated.");
			}

			int checkBusyResponseBufferLength = readAvailable(checkBusyResponseBuffer, 0, checkBusyResponseBuffer.length);
			int checkBusyResponseBufferOffset = 0;
			// Scans the bytes read in this pass; unknown bytes are skipped one at a time.
			while (checkBusyResponseBufferLength >= 8) {
				if (
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset] & 0x91) == 0x01 &&
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset + 1] & 0x91) == 0x80 &&
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset + 2] & 0x91) == 0x00 &&
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset + 3] & 0x91) == 0x00 &&
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset + 4] & 0x91) == 0x00 &&
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset + 5] & 0x91) == 0x00 &&
					(checkBusyResponseBuffer[checkBusyResponseBufferOffset + 6] & 0x91) == 0x00
				) {

					// Skips a status block; its length is encoded in the first byte.
					int statusBytes = ((checkBusyResponseBuffer[checkBusyResponseBufferOffset] & 0x0E) >> 1) + ((checkBusyResponseBuffer[checkBusyResponseBufferOffset] & 0x20) >> 2);
					// For a first byte of 0x23 the mask check passes (0x23 & 0x91 is 0x01) and the
					// block length is 1 plus 8, so nine bytes are skipped.
					checkBusyResponseBufferOffset += statusBytes;
					checkBusyResponseBufferLength -= statusBytes;

					continue;
				} else if (
					checkBusyResponseBuffer[checkBusyResponseBufferOffset] ==  0x1B &&
					checkBusyResponseBuffer[checkBusyResponseBufferOffset + 1] ==  0x1D &&
					checkBusyResponseBuffer[checkBusyResponseBufferOffset + 2] ==  0x03 &&
					checkBusyResponseBuffer[checkBusyResponseBufferOffset + 3] ==  0x00 &&
					checkBusyResponseBuffer[checkBusyResponseBufferOffset + 4] ==  0x00 &&
					checkBusyResponseBuffer[checkBusyResponseBufferOffset + 5] ==  0x00 &&
					checkBusyResponseBuffer[checkBusyResponseBufferOffset + 7] ==  0x00
				) {
					// The byte at offset + 6 decides the result: 0x01 returns the status, any
					// other value sends a write and ends this scan to read again after 200 ms.
					byte printEnd = checkBusyResponseBuffer[checkBusyResponseBufferOffset + 6];
					if (printEnd == 0x01) {
						return status;
					} else {
						writePort(checkBusyInformBuffer, 0, 6);
						break;
					}
				} else {
					checkBusyResponseBufferOffset++;
					checkBusyResponseBufferLength--;
				}
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (System.currentTimeMillis() - time <= localTimeout);
		throw new StarIOPortException("There was no response of the printer within the timeout period.");
	}

	/**
	 * Sends a UDP status query until the deadline and, on a matching reply, parses nine status
	 * bytes, keeping a copy in lastStatus.
	 */
	@Override
	public synchronized StarPrinterStatus retreiveStatus() throws StarIOPortException {
		StarPrinterStatus ret = new StarPrinterStatus();

		DatagramSocket datagramSocket = null;

		// An unconnected TCP socket is opened first, which can itself wait up to the timeout
		// before the status deadline below starts.
		if (!socket.isConnected()) {
			openPort();
		}

		byte[]  recvBuff	= new byte[512];
		byte[]  sendData	= new byte[]{};

		byte[]  targetMacAddr = new byte[]{ };
		byte[]  comparisonMacAddr = new byte[7];

		long deadline = System.currentTimeMillis() + timeout;

		InetAddress targetAddr = null;
		try {
			targetAddr = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			throw new StarIOPortException(e.getMessage());
		}

		DatagramPacket send_packet = new DatagramPacket(sendData, 13, targetAddr, 9100);

		do {
			datagramSocket = null;

			try {
				datagramSocket = new DatagramSocket(9100);
				datagramSocket.setSoTimeout(100);
				datagramSocket.send(send_packet);
			} catch (IOException e) {
				if (datagramSocket != null) {
					datagramSocket.close();
				}
				throw new StarIOPortException(e.getMessage());
			}

			DatagramPacket recv_packet = new DatagramPacket(recvBuff, recvBuff.length);

			try {
				datagramSocket.receive(recv_packet);

				byte[] resp = recv_packet.getData();
				int  pos  = 0;
				int  len  = resp.length;

				// Slides a seven-byte window through the reply one byte at a time, comparing each
				// window with targetMacAddr.
				while (len >= 23) {
					System.arraycopy(resp, pos, comparisonMacAddr, 0, 7);

					if (Arrays.equals(comparisonMacAddr, targetMacAddr)) {
						// The status bytes start 14 bytes past the start of the matched window.
						pos += 14;

						System.arraycopy(resp, pos, ret.raw, 0, 9);

						ret.rawLength = 9;

						Util.parseStatus(ret);

						// The clone, not ret, is stored and returned.
						lastStatus = (StarPrinterStatus) ret.clone();

						return lastStatus;
					}
					pos++;
					len--;
				}

			} catch (SocketTimeoutException e)	{
				// Don't do anything.
			} catch (IOException e) {
				throw new StarIOPortException(e.getMessage());
			} finally {
				datagramSocket.close();
			}

			// A timeout or unmatched reply falls through to a 300 to 599 ms pause before retrying
			// while the deadline has not passed.
			Random rand = new Random();
			try {
				Thread.sleep(rand.nextInt(300) + 300);
			} catch (InterruptedException e) {
			}

		} while (deadline > System.currentTimeMillis());

		throw new StarIOPortException("Couldn't get printer status because device is busy.");
	}
}
