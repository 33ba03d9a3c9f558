/*
 * Handles messages sent from another device about print jobs, all in the same shape: find the
 * sending device, take its key, then read the message's fields from the stream in a fixed order
 * using that key and the sender's terminal short id. The order of the get* reads has to match the
 * order in which the sender wrote them, since each read consumes the stream. Jobs are looked up in
 * the inherited transactionMap by transaction id. The container's dialog-open flag links the
 * handlers: a confirmation, unknown response or failure alert sets it, a transaction-in-queue
 * message clears it, and failure alerts only show while it is clear. Each handler logs and
 * swallows its exceptions.
 */
package com.galmelor.poslib.printer.app;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.sync.ClientThread;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.Key;
import java.util.UUID;

public class AppHandleConnectionUtils extends AppConnectionUtils {

	public static void handleConfirmationPrint(BroadcastObject mainBroadcastObject, DataInputStream d, POSlibApp app) {
		try {
			BistroDevice device = getDevice(app, mainBroadcastObject);
			// An unknown sender, or one without a key, triggers a lookup of that IP and the
			// message is dropped unread.
			if (device == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			Key key = device.getKey();
			if (key == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			String shortId = mainBroadcastObject.getTerminalShortId();

			// All five fields are read before the container check, so the stream is consumed in
			// full even when no local job matches.
			Transaction transaction = getTransaction(d, app, key, shortId, device);
			TransactionContainer transactionContainer = transaction != null ? transactionMap.get(transaction.getId())
					: null;
			ResponseStatus responseStatus = getResponseStatus(d, app, key, shortId);
			OrderPrintType printType = getOrderPrintType(d, app, key, shortId);
			boolean isFiscalStep = getTaxStep(d, app, key, shortId);
			String alertMessage = getResponse(d, app, key, shortId);

			// With an order the fiscal info is updated along with the fiscal-step flag; without
			// one the shorter overload is used.
			if (transactionContainer != null) {
				if (transactionContainer.getOrder() != null) {
					PBLPrinterUtils.updateFiscalInfo(alertMessage, transactionContainer.getOrder(), responseStatus,
							app, transactionContainer.getPrinter(), printType, transactionContainer.getTransaction(),
							isFiscalStep);
				} else {
					PBLPrinterUtils.updateFiscalInfo(alertMessage, responseStatus, app,
							transactionContainer.getPrinter(), printType, transactionContainer.getTransaction());
				}
				PBLPrinterUtils.refreshActiveAppPrinters(app, device);
				transactionContainer.setDialogOpen(true);
			}

			// Only SUCCESS and FAILED end the job here; any other status leaves the transaction
			// queued.
			if ((responseStatus == ResponseStatus.SUCCESS
					|| responseStatus == ResponseStatus.FAILED) && transaction != null) {
				removeTransactionFromQueue(transaction);
			}
		} catch (Exception e) {
			Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
		}
	}

	public static void handleFailurePrint(BroadcastObject mainBroadcastObject, DataInputStream d, POSlibApp app) {
		try {
			BistroDevice device = getDevice(app, mainBroadcastObject);
			if (device == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			Key key = device.getKey();
			if (key == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			String shortId = mainBroadcastObject.getTerminalShortId();

			Transaction transaction = getTransaction(d, app, key, shortId, device);
			AlertType alertType = getAlertType(d, app, key, shortId);
			String alertMessage = getResponse(d, app, key, shortId);

			TransactionContainer container = transaction != null ? transactionMap.get(transaction.getId()) : null;
			// Skips the alert while a dialog is already open for this job, but the transaction is
			// removed from the queue either way.
			if (container != null && !container.isDialogOpen()) {
				PBLPrinterUtils.showFiscalizationAlert(container.getOrder(), container.getTransaction(),
						container.getPrinter(), app, alertType, alertMessage);
				PBLPrinterUtils.refreshActiveAppPrinters(app, device);
				container.setDialogOpen(true);
			}

			if (transaction != null) {
				removeTransactionFromQueue(transaction);
			}
			Log.e(AppConnectionUtils.class.getName(), "handleFailurePrint");
		} catch (Exception e) {
			Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
		}
	}

	public static void handlePrintData(BroadcastObject mainBroadcastObject, Socket s, DataInputStream d, POSlibApp app) {
		try {
			OutputStream out = s.getOutputStream();
			BistroDevice device = getDevice(app, mainBroadcastObject);
			// Status bytes written back on the socket: 100 for an unknown device, 120 for a
			// missing key, 200 once a transaction is built, and 150 when the printer is missing or
			// unselected or no transaction results.
			if (device == null) {
				out.write(100);
				return;
			}
			Key key = device.getKey();
			if (key == null) {
				out.write(120);
				return;
			}
			String shortId = mainBroadcastObject.getTerminalShortId();
			Printer appPrinter = getAppPrinter(d, app, key, shortId);
			if (appPrinter != null && appPrinter.isSelected()) {
				Order o = getOrder(d, app, key, shortId);
				// Java evaluates arguments left to right before each call, so the reads happen as
				// order, invoice, payment terminal info, then inside getReceivedCommands, then
				// inside getTransactionWithCommand; the action is read last.
				Transaction transaction = getTransactionWithCommand(d, app, key, shortId, device,
						getReceivedCommands(d, key, shortId, appPrinter, app, o,
								getInvoice(d, app, key, shortId),
								getPaymentTerminalInfo(d, app, key, shortId)));
				if (transaction != null) {
					OrderPrintType printType = PBLPrinterUtils.getTransactionOrderPrintType(transaction,
							app.getTerminalShortId());
					String action = getAction(d, app, key, shortId);

					out.write(200);
					// A non-null print type sends a SUCCESS confirmation straight away, without
					// queueing or printing.
					if (printType != null) {
						AppSendConnectionUtils.sendPrintConfirmation(app, ResponseStatus.SUCCESS, device, transaction,
								printType, false, "");
						return;
					} else {
						// If it has not been sent yet, it is queued, printed with the action read
						// above, and the active app printers are refreshed for this device;
						// otherwise the sender is only told that it is in the queue.
						if (PBLPrinterUtils.isTransactionNotSendToPrint(transaction, app.getTerminalShortId())) {
							PBLPrinterUtils.addTransactionToQueue(transaction, appPrinter, app, o);
							PBLPrinterUtils.printAppTransaction(transaction, appPrinter, app, action);
							PBLPrinterUtils.refreshActiveAppPrinters(app, device);
						} else {
							AppSendConnectionUtils.sendTransactionInQueue(app, device, transaction);
						}
						return;
					}
				}
			}
			out.write(150);
		} catch (Exception e) {
			Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
		}
	}

	public static void handlePrintIntent(BroadcastObject mainBroadcastObject, DataInputStream d, POSlibApp app) {
		try {
			BistroDevice device = getDevice(app, mainBroadcastObject);
			if (device == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			Key key = device.getKey();
			if (key == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			String shortId = mainBroadcastObject.getTerminalShortId();
			ResponseStatus responseStatus = getResponseStatus(d, app, key, shortId);
			UUID commandId = getCommandId(d, app, key, shortId);
			String alertMessage = getResponse(d, app, key, shortId);
			// The device argument is null here, unlike in the confirmation handlers.
			Transaction transaction = getTransaction(d, app, key, shortId, null);
			TransactionContainer container = transaction != null ? transactionMap.get(transaction.getId()) : null;
			if (container != null) {
				// There is no break, so each command whose id matches the received command id gets
				// onPostExecute with the reported status and message.
				for (AbstractCommand command : container.getTransaction().getCommands()) {
					if (command.getId().equals(commandId)) {
						command.onPostExecute(responseStatus, alertMessage, app, transaction);
					}
				}
			}
		} catch (Exception e) {
			Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
		}
	}

	public static void handleResponseUnknown(BroadcastObject mainBroadcastObject, DataInputStream d, POSlibApp app) {
		try {
			BistroDevice device = getDevice(app, mainBroadcastObject);
			if (device == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			Key key = device.getKey();
			if (key == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			String shortId = mainBroadcastObject.getTerminalShortId();
			Transaction transaction = getTransaction(d, app, key, shortId, null);
			TransactionContainer transactionContainer = transaction != null ? transactionMap.get(transaction.getId())
					: null;
			// Shows the generic fiscalization alert and marks the dialog open, but leaves the
			// transaction queued.
			if (transactionContainer != null) {
				PBLPrinterUtils.showFiscalizationAlert(transactionContainer.getOrder(),
						transactionContainer.getTransaction(), transactionContainer.getPrinter(), app,
						AlertType.fiscalizationAlert);
				transactionContainer.setDialogOpen(true);
			}
		} catch (Exception e) {
			Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
		}
	}

	public static void handleTransactionInQueue(BroadcastObject mainBroadcastObject, DataInputStream d, POSlibApp app) {
		try {
			BistroDevice device = getDevice(app, mainBroadcastObject);
			if (device == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			Key key = device.getKey();
			if (key == null) {
				ClientThread.getClientThread(app).runFindOne(mainBroadcastObject.getIp());
				return;
			}
			String shortId = mainBroadcastObject.getTerminalShortId();
			Transaction transaction = getTransaction(d, app, key, shortId, device);
			TransactionContainer transactionContainer = transaction != null ? transactionMap.get(transaction.getId())
					: null;
			// Clearing the flag lets a later failure message show its alert again.
			if (transactionContainer != null) {
				transactionContainer.setDialogOpen(false);
			}
		} catch (Exception e) {
			Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
		}
	}
}
