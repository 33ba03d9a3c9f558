/*
 * Drives an Elavon payment terminal over TCP. Each command goes out on a new socket to the
 * command's own port, and the reply is read as a 4-byte little-endian length followed by that many
 * bytes, which the command then parses. Before any other command, sendCommand makes sure the
 * terminal's receipt-print setting matches the app's printer flag. It tracks what it last sent in
 * the static printType, which is shared by all instances. The class also probes addresses to find
 * terminals, polls terminal status, sends cancels three times, maps status codes, and creates the
 * protocol's command objects.
 */
package com.galmelor.poslib.device.terminal.factories.elavon;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElavonTerminalFactory extends TerminalAbstractFactory<TerminalAbstractCommand> {

	public final Handler handler = new Handler(Looper.getMainLooper());
	public final OnTerminalInfo terminalInfoListener;

	/**
	 * This is static, so every factory instance in the process shares the print state last
	 * confirmed by an ElavonInitialiseCommand.
	 */
	public static PrintType printType = PrintType.Unknown;

	public ElavonTerminalFactory(Device d, POSlibApp application, OnTerminalInfo terminalInfoListener, PaymentMethod paymentMethod) {
		super(Device.TerminalProtocol.ELAVON, d, application, paymentMethod);
		this.terminalInfoListener = terminalInfoListener;
	}

	/**
	 * Connects and reads with a 10-second timeout. If the connection fails, the method returns
	 * null. Once the connection succeeds, a device is always returned, and the posid becomes its
	 * tag only when the follow-up query succeeds.
	 */
	public static BistroDevice isTerminal(String destinationUrl, POSlibApp app) {

		BistroDevice device = null;
		Device.TerminalProtocol terminalProtocol;

		// probe the terminal's network port
		Socket socket = new Socket();
		try {
			socket.setSoTimeout(10000);

			terminalProtocol = Device.TerminalProtocol.ELAVON;

			socket.connect(new InetSocketAddress(destinationUrl, terminalProtocol.getNetworkPort()), 10000);
			Log.d(ElavonTerminalFactory.class.getName(), "found Elavon terminal at: " + destinationUrl);
			device = new BistroDevice(terminalProtocol.name(), destinationUrl, terminalProtocol.getNetworkPort(), app.getTerminalShortId());

			// try to get the posid of the terminal
			try {

				OutputStream outputStream = socket.getOutputStream();
				InputStream inputStream = socket.getInputStream();

				ElavonGetLastTransactionDataCommand elavonCommand = new ElavonGetLastTransactionDataCommand();
				outputStream.write(elavonCommand.getBytes());
				outputStream.flush();

				byte[] header = new byte[4];
				inputStream.read(header);
				ByteBuffer bb = ByteBuffer.wrap(header);
				bb.order(ByteOrder.LITTLE_ENDIAN);

				// The length prefix is little-endian, so the header bytes 0x20 0x00 0x00 0x00 give
				// 32. A body is read only when the length is greater than 4.
				int lengthOfMessage = bb.getInt();
				if (lengthOfMessage > 4) {

					byte[] responseBytes = readMessage(inputStream, lengthOfMessage);
					PaymentTerminalInfo info = elavonCommand.parseResult(responseBytes);
					if (info != null && !TextUtils.isEmpty(info.getPosid())) {
						device.setTag(info.getPosid());
						Log.e(ElavonTerminalFactory.class.getName(), "Elavon terminal at: " + destinationUrl + " with posid: " + info.getPosid());
					}
				}

			} catch (Exception e) {
				Log.e(ElavonTerminalFactory.class.getName(), e.toString(), e);
			}

		} catch (IOException ex) {
			// no terminal reachable at this address
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				//ignore the exception
			}

		}

		return device;
	}

	/**
	 * Loops because a single read can return fewer bytes than asked for. With a length of 10000,
	 * the chunk is 4096 and the reads are at most 4096, 4096 and 1808. If the stream ends early,
	 * the returned array is shorter than length.
	 */
	private static byte[] readMessage(InputStream inputStream, int length) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(length, 4096)];
		int remaining = length;
		while (remaining > 0) {
			int read = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read < 0) {
				break;
			}
			message.write(chunk, 0, read);
			remaining -= read;
		}
		return message.toByteArray();
	}

	/**
	 * Sends the status request on port 5189 and reads the 17-byte reply in a single read. It then
	 * tells the listener whether a transaction is active and returns the localized status label.
	 */
	@Override
	public String getStatusCommand() throws IOException {

		ElavonStatusCommand command = new ElavonStatusCommand(app);
		Socket socket = createSocket(command, command.getPort());

		OutputStream outputStream = socket.getOutputStream();
		InputStream inputStream = socket.getInputStream();

		outputStream.write(command.getBytes());
		outputStream.flush();

		byte[] responseBytes = new byte[17];
		inputStream.read(responseBytes);

		PaymentTerminalInfo info = command.parseResult(responseBytes);

		socket.close();

		// The listener is called after the socket is closed, using the raw reply bytes. The call
		// runs on the thread that called this method.
		terminalInfoListener.onTerminalProcessingPayment(command.isTransactionActive(responseBytes));

		return info.getTransactionStatus();
	}

	@Override
	public SettlementStatus parseSettlementStatus(String status) {

		// Both "0" and "4" count as a successful settlement. Any other value, including null,
		// counts as an error.
		if ("0".equals(status)) {
			return SettlementStatus.ok;
		} else if ("4".equals(status)) {
			return SettlementStatus.ok;
		} else {
			return SettlementStatus.error;
		}
	}

	@Override
	public TerminalStatus parseTerminalStatus(PaymentTerminalInfo ti) {

		// This overwrites the info's status with the enum name. "15" becomes do_completion, "0"
		// becomes ok, and anything else, including null, becomes error.
		if ("15".equals(ti.getTransactionStatus())) {
			ti.setTransactionStatus(TerminalStatus.do_completion.name());
			return TerminalStatus.do_completion;
		} else if ("0".equals(ti.getTransactionStatus())) {
			ti.setTransactionStatus(TerminalStatus.ok.name());
			return TerminalStatus.ok;
		} else {
			ti.setTransactionStatus(TerminalStatus.error.name());
			return TerminalStatus.error;
		}
	}

	@Override
	public <T> void sendCancelCommand(T commandToSend) throws IOException {
		if (commandToSend instanceof TerminalAbstractCommand) {
			TerminalAbstractCommand command = (TerminalAbstractCommand) commandToSend;
			Socket socket = createSocket(command, command.getPort());
			OutputStream outputStream = socket.getOutputStream();
			InputStream inputStream = socket.getInputStream();

			outputStream.write(command.getBytes());
			byte[] ignore = new byte[4];
			inputStream.read(ignore);

			outputStream.flush();
			socket.close();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e(ElavonTerminalFactory.class.getName(), e.toString(), e);
			}

			socket = createSocket(command, command.getPort());
			outputStream = socket.getOutputStream();
			outputStream.write(command.getBytes());

			outputStream.flush();
			socket.close();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e(ElavonTerminalFactory.class.getName(), e.toString(), e);
			}

			socket = createSocket(command, command.getPort());
			outputStream = socket.getOutputStream();
			outputStream.write(command.getBytes());

			outputStream.flush();
			socket.close();
		}

	}

	@Override
	public <T> PaymentTerminalInfo sendCommand(T commandToSend) throws IOException {

		PaymentTerminalInfo info = null;

		if (commandToSend instanceof TerminalAbstractCommand) {

			//setup our device based on whether we have the printer on or off.
			if (!(commandToSend instanceof ElavonInitialiseCommand)) {
				try {
					// If printType is Enabled or Disabled, an initialise command is sent only when
					// the app's printer flag has changed since the last one. If printType is
					// Unknown, one is always sent. Any failure is logged, and the main command is
					// still sent.
					switch (printType) {
						case Enabled: {
							if (!app.isPaymaxPrinterOn()) {
								sendCommand(new ElavonInitialiseCommand(false));
								Thread.sleep(1000);
							}
							break;
						}
						case Disabled: {
							if (app.isPaymaxPrinterOn()) {
								sendCommand(new ElavonInitialiseCommand(true));
								Thread.sleep(1000);
							}
							break;
						}
						case Unknown: {
							sendCommand(new ElavonInitialiseCommand(app.isPaymaxPrinterOn()));
							Thread.sleep(1000);
							break;
						}
					}
				} catch (Exception e) {
					Log.e(ElavonTerminalFactory.class.getSimpleName(), e.toString(), e);
				}
			}

			TerminalAbstractCommand command = (TerminalAbstractCommand) commandToSend;
			Socket socket = createSocket(command, command.getPort());
			OutputStream outputStream = socket.getOutputStream();
			InputStream inputStream = socket.getInputStream();

			outputStream.write(command.getBytes());
			outputStream.flush();

			byte[] header = new byte[4];
			inputStream.read(header);
			ByteBuffer bb = ByteBuffer.wrap(header);
			bb.order(ByteOrder.LITTLE_ENDIAN);

			int lengthOfMessage = bb.getInt();

			// An initialise reply is not parsed. A further 4 bytes are read and logged, and
			// printType is updated from enablePrint whatever those bytes contain, so this path
			// returns null.
			if (commandToSend instanceof ElavonInitialiseCommand) {

				header = new byte[4];
				inputStream.read(header);
				printType = ((ElavonInitialiseCommand) commandToSend).isEnablePrint() ? PrintType.Enabled : PrintType.Disabled;
				Log.e(ElavonInitialiseCommand.class.getName(), HexUtils.hexify(header, true));

			} else {
				if (lengthOfMessage > 4) {

					byte[] byteArray = readMessage(inputStream, lengthOfMessage);
					info = command.parseResult(byteArray);

					// The settlement report is printed only when the settlement status parses as
					// ok.
					if (commandToSend instanceof ElavonDoSettlementCommand && parseSettlementStatus(info.getTransactionStatus()) == SettlementStatus.ok) {
						PBLPrinterUtils.sendTerminalSettlementReport(app, ((ElavonDoSettlementCommand) commandToSend).getTerminalSettlementReport(), info);
					}

					// The first posid seen is saved as the device serial number, and only when no
					// serial number is stored yet.
					if (info != null && !TextUtils.isEmpty(info.getPosid()) && TextUtils.isEmpty(device.getDeviceSerialNumber())) {
						device.setDeviceSerialNumber(info.getPosid());
						device.persistWithTime(PBLDateUtils.getDate());
					}
				}
			}
			socket.close();

		}
		return info;
	}

	@Override
	public TerminalAbstractCommand getCancelCommand() {
		return new ElavonCancelCommand();
	}

	@Override
	public TerminalAbstractCommand getDoSettlementCommand(boolean sendToGateway) {
		return new ElavonDoSettlementCommand(app);
	}

	@Override
	public TerminalAbstractCommand getDoTransactionCommand() {
		return new ElavonDoTransactionCommand();
	}

	@Override
	public TerminalAbstractCommand getRefundCommand(double totalToPay, User activeEmployee, int level) {
		return new ElavonRefundCommand(app, totalToPay, activeEmployee, level);
	}

	@Override
	public TerminalAbstractCommand getSaleCommand(double totalToPay, User activeEmployee, int level, double gratuity, String transactionId) {
		return new ElavonSaleCommand(app, totalToPay, activeEmployee, level, gratuity);
	}

	@Override
	public TerminalAbstractCommand getVoidCommand(double totalToPay, User activeEmployee, int level, String transactionId) {
		return new ElavonVoidCommand(app, totalToPay, transactionId);
	}

	/**
	 * Unknown is the starting value of the static field, so the first command a process sends is
	 * always preceded by an initialise command.
	 */
	public enum PrintType {

		Enabled, Disabled, Unknown;
	}
}
