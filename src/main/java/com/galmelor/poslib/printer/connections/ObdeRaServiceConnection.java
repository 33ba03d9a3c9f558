package com.galmelor.poslib.printer.connections;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaTestCommand;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ObdeRa printing service, reached over HTTP at the printer's address on the OBDERA port.
 * Each command goes to its own endpoint (ObdeRaAbstractCommand.getURL): a command with a JSON
 * message is POSTed, one without (status and test commands, "/info") is a GET. The service's
 * JSON reply is what read returns.
 */
public class ObdeRaServiceConnection extends AbstractPrinterConnection {

	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/** True while the last call to an ObdeRa service got an answer. */
	private static volatile boolean serviceBound = false;

	public String responseText;

	public ObdeRaServiceConnection(Transaction transaction, Printer printer, POSlibApp app) {
		super(transaction, printer, app, true);
	}

	public static boolean isServiceBound() {
		return serviceBound;
	}

	public static String getServiceUrl(Printer printer) {
		return "http://" + printer.getDeviceAddress() + ":" + Printer.Protocol.OBDERA.getNetworkPort();
	}

	/**
	 * Asks the service of every active ObdeRa network printer for its device data, off the
	 * calling thread; ObdeRaTestCommand reports each printer that answers.
	 */
	public static void findDevices(POSlibApp app) {
		new Thread(() -> {
			for (Printer printer : app.getPrinters()) {
				if (printer.getProtocol() == Printer.Protocol.OBDERA && printer.getConnectionType() == DeviceConnectionType.net
						&& printer.isActive()) {
					ObdeRaTestCommand command = new ObdeRaTestCommand(printer, false);
					try {
						command.processResponse(call(printer, command), app);
					} catch (Exception e) {
						Log.e(ObdeRaServiceConnection.class.getSimpleName(), e.toString(), e);
					}
				}
			}
		}).start();
	}

	/**
	 * Registers this terminal with the ObdeRa service at ip (found by the network search): the
	 * app's name and the terminal id are POSTed to /registerDevice, and the service's JSON reply
	 * (status "Ok", deviceFiscalId, deviceId) is returned as it came.
	 */
	public static String registerDevice(String ip, String appName, String terminalShortId) throws Exception {
		JSONObject body = new JSONObject();
		body.put("appName", appName);
		body.put("terminalId", terminalShortId);
		return call(new Request.Builder().url("http://" + ip + ":" + Printer.Protocol.OBDERA.getNetworkPort() + "/registerDevice")
				.post(RequestBody.create(JSON, body.toString())));
	}

	private static String call(Printer printer, AbstractCommand command) throws Exception {
		Request.Builder request = new Request.Builder().url(getServiceUrl(printer) + ((ObdeRaAbstractCommand) command).getURL());
		if (TextUtils.isEmpty(command.getMessage())) {
			request.get();
		} else {
			request.post(RequestBody.create(JSON, command.getMessage()));
		}
		return call(request);
	}

	private static String call(Request.Builder request) throws Exception {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.build();
		try (Response response = client.newCall(request.build()).execute()) {
			serviceBound = true;
			return response.body() != null ? response.body().string() : "";
		} catch (Exception e) {
			serviceBound = false;
			throw e;
		}
	}

	@Override
	public void initConnection() {
	}

	@Override
	public void closeConnection(boolean labeled) {
	}

	@Override
	public void write(AbstractCommand cmd) throws Exception {
		responseText = call(printer, cmd);
	}

	/** The reply is handed over once; later reads of the same command return nothing. */
	@Override
	public byte[] read() {
		byte[] bytes = responseText == null ? new byte[0] : responseText.getBytes();
		responseText = null;
		return bytes;
	}
}
