package com.galmelor.poslib.printer;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * One printer command: the message a protocol frames into bytes (getBytes), and how the printer's
 * reply is judged (processResponse). Connections write it, read the reply and hand the outcome
 * to onPostExecute. The no-argument constructor is used when commands are rebuilt from another
 * device's app transaction (AppConnectionUtils.parseCommands).
 */
public abstract class AbstractCommand {

	public static final SimpleDateFormat DATE_FORMAT_PREDICTED_AT = new SimpleDateFormat("HH:mm", Locale.getDefault());

	protected UUID id = UUID.randomUUID();
	protected Printer printer;
	protected OrderPrintType type;
	protected Order order;
	protected String message;
	/** Set by a command that finds it has nothing to send; the connection then passes it by. */
	protected boolean skip = false;

	public AbstractCommand(Printer printer, OrderPrintType type) {
		this.printer = printer;
		this.type = type;
	}

	public AbstractCommand() {
	}

	public abstract byte[] getBytes();

	public abstract Printer.Protocol getProtocol();

	public abstract String initMessage();

	/** Commands that expect no reply count as printed; protocols with a reply override this. */
	public ResponseStatus processResponse(String response, POSlibApp app) {
		return ResponseStatus.SUCCESS;
	}

	/** Milliseconds to wait before reading the reply again. */
	public long getResponseTimeout() {
		return 100L;
	}

	public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
		if (responseStatus != ResponseStatus.SUCCESS) {
			Log.w(getTag(), responseStatus + " " + (TextUtils.isEmpty(response) ? "" : response));
		}
	}

	/** Called when the printer gave no answer and the transaction is given up. */
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		Log.w(getTag(), "no response from " + (printer != null ? printer.getPrinterName() : null));
	}

	/** Whether the command asks the printer for its ENQ status after the frame (Novitus, Thermal). */
	public boolean hasEnqStatus() {
		return false;
	}

	/** The commands this one stands for: a composite printout overrides it, a plain command is itself. */
	public List<AbstractCommand> getCommands() {
		return Collections.singletonList(this);
	}

	/** The text as the printers take it (PBLStringUtils.sanitize). */
	public String sanitize(String text) {
		return PBLStringUtils.sanitize(text);
	}

	public boolean skip() {
		return skip;
	}

	public String getTag() {
		return getClass().getSimpleName();
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Printer getPrinter() {
		return printer;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public OrderPrintType getType() {
		return type;
	}

	public void setType(OrderPrintType type) {
		this.type = type;
	}
}
