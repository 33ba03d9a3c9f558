package com.galmelor.poslib.printer.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterPaymentTerminalInfoListener;
import com.galmelor.poslib.interfaces.OnPosnetStatusListener;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.InvoiceTableWelroRia;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.UserNotificationTableWelroRia;

public abstract class AppConnectionUtils implements Constants {

    /** The Constant LOG_TAG. */
    public static final String LOG_TAG = "AppConnectionUtils";

    /** The transaction map. */
    protected final static Map<UUID, TransactionContainer> transactionMap = new ConcurrentHashMap<UUID, TransactionContainer>();

    /** The handler. */
    protected static Handler handler;

    /** The Constant UUID_NO_BEAN4. */
    public final static String UUID_NO_BEAN4 = "44444444-4444-4444-4444-444444444444";

    /**
     * Parses the commands.
     * 
     * @param receivedCommandList
     *            the received command list
     * @param printer
     *            the printer
     * @param order
     *            the order
     * @param invoice
     *            the invoice
     * @param paymentTerminalInfo
     *            the payment terminal info
     * @return the list
     */
    public static List parseCommands(List receivedCommandList, Printer printer, Order order, Invoice invoice,
	    PaymentTerminalInfo paymentTerminalInfo) {
	List commands = new ArrayList();
	for (Object c : receivedCommandList) {
	    String commandPart = (String) c;
	    int classNameSize = Integer.parseInt(commandPart.substring(0, 3));
	    int commandTypeSize = Integer.parseInt(commandPart.substring(3, 5));
	    int commandIdSize = Integer.parseInt(commandPart.substring(5, 7));
	    int substringBegin = 7;
	    int substringEnd = substringBegin + classNameSize;
	    try {
		String commandClassName = commandPart.substring(substringBegin, substringEnd);
		substringBegin = substringEnd;
		substringEnd = substringBegin + commandIdSize;
		UUID uuid = UUID.fromString(commandPart.substring(substringBegin, substringEnd));
		Class<? extends AbstractCommand> commandClass = Class
			.forName(commandClassName, false, AppConnectionUtils.class.getClassLoader())
			.asSubclass(AbstractCommand.class);
		AbstractCommand command = commandClass.newInstance();
		substringBegin = substringEnd;
		substringEnd = substringBegin + commandTypeSize;
		OrderPrintType printType = OrderPrintType.valueOf(commandPart.substring(substringBegin, substringEnd));
		String commandMessage;
		int checkSize;
		if (command instanceof OnPosnetStatusListener) {
		    substringBegin = substringEnd;
		    substringEnd = substringBegin + 2;
		    checkSize = Integer.parseInt(commandPart.substring(substringBegin, substringEnd));
		    substringBegin = substringEnd;
		    substringEnd = substringBegin + checkSize;
		    String checkPart = commandPart.substring(substringBegin, substringEnd);
		    OnPosnetStatusListener listener = (OnPosnetStatusListener) command;
		    listener.setCheck(PrinterStatusCheck.valueOf(checkPart));
		    commandMessage = commandPart.substring(substringEnd);
		} else {
		    substringBegin = substringEnd;
		    commandMessage = commandPart.substring(substringBegin);
		}
		if (invoice != null && command instanceof OnAppPrinterInvoiceListener) {
		    ((OnAppPrinterInvoiceListener) command).setInvoice(invoice);
		}
		if (paymentTerminalInfo != null && command instanceof OnAppPrinterPaymentTerminalInfoListener) {
		    ((OnAppPrinterPaymentTerminalInfoListener) command).setPaymentTerminalInfo(paymentTerminalInfo);
		}
		command.setOrder(order);
		command.setPrinter(printer);
		command.setType(printType);
		command.setId(uuid);
		command.setMessage(commandMessage);
		commands.add(command);
	    } catch (Exception e) {
		Log.e(AppConnectionUtils.class.getSimpleName(), e.toString(), e);
		return null;
	    }
	}
	return commands;
    }

    /**
     * Adds the transaction to queue.
     * 
     * @param remotePrinter
     *            the remote printer
     * @param order
     *            the order
     * @param transaction
     *            the transaction
     * @param app
     *            the app
     * @param commandMessage
     *            the command message
     */
    public static void addTransactionToQueue(Printer remotePrinter, Order order, Transaction transaction, POSlibApp app,
	    String commandMessage) {
	if (!transactionMap.containsKey(transaction.getId())) {
	    TransactionContainer container = new TransactionContainer(remotePrinter, order, transaction, commandMessage);
	    transactionMap.put(transaction.getId(), container);
	}
	if (handler == null) {
	    handler = new Handler(Looper.getMainLooper());
	}
	handler.postDelayed(new CheckTransactionRunnable(app, transaction), 130000L);
    }

    /**
     * Checks if is supported message type.
     * 
     * @param info
     *            the info
     * @return true, if is supported message type
     */
    public static boolean isSupportedMessageType(BroadcastObject info) {
	return info.getMessageType() == BroadcastMessageType.confirmHandShake
		|| info.getMessageType() == BroadcastMessageType.orderData
		|| info.getMessageType() == BroadcastMessageType.handShake
		|| info.getMessageType() == BroadcastMessageType.printData
		|| info.getMessageType() == BroadcastMessageType.transactionInQueue
		|| info.getMessageType() == BroadcastMessageType.confirmPrint
		|| info.getMessageType() == BroadcastMessageType.failurePrint
		|| info.getMessageType() == BroadcastMessageType.printIntent
		|| info.getMessageType() == BroadcastMessageType.userNotification
		|| info.getMessageType() == BroadcastMessageType.kitchen_alert
		|| info.getMessageType() == BroadcastMessageType.progressStatusUpdate
		|| info.getMessageType() == BroadcastMessageType.orderPrintEvent
		|| info.getMessageType() == BroadcastMessageType.progressStatusUpdate;
    }

    /**
     * Gets the action.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the action
     * @throws IOException
     */
    public static String getAction(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	String action;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encryptedAction = new byte[sizeSyncAction];
	    dis.readFully(encryptedAction, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		action = app.getCipher().decrypt(encryptedAction, sharedKey, Integer.parseInt(indexKey));
	    }
	} else {
	    return null;
	}
	return action;
    }

    /**
     * Gets the alert type.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the alert type
     * @throws IOException
     */
    public static AlertType getAlertType(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	AlertType type = null;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String alertType = app.getCipher().decrypt(encrypted, sharedKey, Integer.parseInt(indexKey));
		type = AlertType.valueOf(alertType);
	    }
	} else {
	    return null;
	}
	return type;
    }

    /**
     * Gets the app printer.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the app printer
     * @throws IOException
     */
    public static Printer getAppPrinter(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	String printerID;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encryptedPrinterID = new byte[sizeSyncAction];
	    dis.readFully(encryptedPrinterID, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		printerID = app.getCipher().decrypt(encryptedPrinterID, sharedKey, Integer.parseInt(indexKey));
		return app.getPrinter(UUID.fromString(printerID));
	    }
	}
	return null;
    }

    /**
     * Gets the command id.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the command id
     * @throws IOException
     */
    public static UUID getCommandId(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	UUID id;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] commandID = new byte[sizeSyncAction];
	    dis.readFully(commandID, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String commandIDStr = app.getCipher().decrypt(commandID, sharedKey, Integer.parseInt(indexKey));
		id = UUID.fromString(commandIDStr);
	    }
	} else {
	    return null;
	}
	return id;
    }

    /**
     * Gets the command info.
     * 
     * @param command
     *            the command
     * @return the command info
     */
    public static String getCommandInfo(AbstractCommand command) {
	StringBuilder commandInfoBuilder = new StringBuilder();
	String commandClassName = command.getClass().getName();
	String commandClassNameSize = String.valueOf(commandClassName.length());
	if (commandClassNameSize.length() == 1) {
	    commandClassNameSize = "00" + commandClassNameSize;
	} else if (commandClassNameSize.length() == 2) {
	    commandClassNameSize = "0" + commandClassNameSize;
	}

	String commandIDStr = command.getId().toString();
	String commandIDStrSize = String.valueOf(commandIDStr.length());
	if (commandIDStrSize.length() == 1) {
	    commandIDStrSize = "0" + commandIDStrSize;
	}

	String commandType = command.getType().name();
	String commandTypeSize = String.valueOf(commandType.length());
	if (commandTypeSize.length() == 1) {
	    commandTypeSize = "0" + commandTypeSize;
	}
	commandInfoBuilder.append(commandClassNameSize).append(commandTypeSize).append(commandIDStrSize)
		.append(commandClassName).append(commandIDStr).append(commandType);
	if (command instanceof OnPosnetStatusListener) {
	    String check = ((OnPosnetStatusListener) command).getCheck().name();
	    String checkStrSize = String.valueOf(check.length());
	    if (checkStrSize.length() == 1) {
		checkStrSize = "0" + checkStrSize;
	    }
	    commandInfoBuilder.append(checkStrSize).append(check);
	}
	return commandInfoBuilder.toString();
    }

    /**
     * Gets the device.
     * 
     * @param app
     *            the app
     * @param info
     *            the info
     * @return the device
     */
    public static BistroDevice getDevice(POSlibApp app, BroadcastObject info) {
	List<BistroDevice> devices = app.getConnectedToNetworkDevices();
	devices.add(PBLPrinterUtils.getLocalDeviceInstance(app));
	BistroDevice device = null;
	for (BistroDevice d : devices) {
	    if (d.getTerminalShortId() != null) {
		if (d.getTerminalShortId().equals(info.getTerminalShortId())) {
		    device = d;
		    if (isSupportedMessageType(info)) {
			device.setAddedPrintersToThisDevice(info.getAddedPrinters());
			device.setIP(info.getIp());
		    }
		    device.updateAvailability();
		    break;
		}
	    } else {
		if (d.getIP().equals(info.getIp())) {
		    device = d;
		    if (isSupportedMessageType(info)) {
			device.setAddedPrintersToThisDevice(info.getAddedPrinters());
		    }
		    device.setTerminalShortId(info.getTerminalShortId());
		    device.updateAvailability();
		    break;
		}
	    }
	}
	return device;
    }

    /**
     * Gets the invoice.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the invoice
     * @throws Exception
     */
    public static Invoice getInvoice(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws Exception {
	StringBuilder encryptedInvoiceStrBuilder = new StringBuilder();
	ByteArrayOutputStream encryptedPartsBaos = new ByteArrayOutputStream();
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    int partsSize = dis.readInt();
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    encryptedPartsBaos.write(encrypted);
	    for (int j = 0; j < partsSize; j++) {
		sizeSyncAction = dis.readInt();
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] partEncrypted = new byte[sizeSyncAction];
		    dis.readFully(partEncrypted, 0, sizeSyncAction);
		    encryptedPartsBaos.write(partEncrypted);
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    }
	    synchronized (app.getCipher()) {
		String orderInvoiceStr = app.getCipher().decrypt(encryptedPartsBaos.toByteArray(), sharedKey,
			Integer.parseInt(indexKey));
		encryptedPartsBaos.reset();
		encryptedInvoiceStrBuilder.append(orderInvoiceStr);
	    }
	    String decryptedInvoiceStr = encryptedInvoiceStrBuilder.toString();
	    if (decryptedInvoiceStr.equals(UUID_NO_BEAN4)) {
		return null;
	    }
	    String invoiceStrArray[] = decryptedInvoiceStr.split("\\n");
	    return InvoiceTableWelroRia.parseBean(new JSONObject(invoiceStrArray[0]), AbstractBean.getDateFormat());
	} else {
	    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
	}
	return null;
    }

    /**
     * Gets the kitchen alert.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the kitchen alert
     * @throws Exception
     */
    public static KitchenAlert getKitchenAlert(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey) throws Exception {
	StringBuilder encryptedAlertStrBuilder = new StringBuilder();
	ByteArrayOutputStream encryptedPartsBaos = new ByteArrayOutputStream();
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    int partsSize = dis.readInt();
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    encryptedPartsBaos.write(encrypted);
	    for (int j = 0; j < partsSize; j++) {
		sizeSyncAction = dis.readInt();
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] partEncrypted = new byte[sizeSyncAction];
		    dis.readFully(partEncrypted, 0, sizeSyncAction);
		    encryptedPartsBaos.write(partEncrypted);
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    }
	    synchronized (app.getCipher()) {
		String orderInvoiceStr = app.getCipher().decrypt(encryptedPartsBaos.toByteArray(), sharedKey,
			Integer.parseInt(indexKey));
		encryptedPartsBaos.reset();
		encryptedAlertStrBuilder.append(orderInvoiceStr);
	    }
	    String dataStr = encryptedAlertStrBuilder.toString();
	    String[] strArray = dataStr.split("\\n");
	    return KitchenAlertTableWelroRia.parseBean(new JSONObject(strArray[0]), AbstractBean.getDateFormat());
	} else {
	    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
	}
	return null;
    }

    /**
     * Gets the message.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the message
     * @throws Exception
     */
    public static String getMessage(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws Exception {
	StringBuilder encryptedInvoiceStrBuilder = new StringBuilder();
	ByteArrayOutputStream encryptedPartsBaos = new ByteArrayOutputStream();
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    int partsSize = dis.readInt();
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    encryptedPartsBaos.write(encrypted);
	    for (int j = 0; j < partsSize; j++) {
		sizeSyncAction = dis.readInt();
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] partEncrypted = new byte[sizeSyncAction];
		    dis.readFully(partEncrypted, 0, sizeSyncAction);
		    encryptedPartsBaos.write(partEncrypted);
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    }
	    synchronized (app.getCipher()) {
		String orderInvoiceStr = app.getCipher().decrypt(encryptedPartsBaos.toByteArray(), sharedKey,
			Integer.parseInt(indexKey));
		encryptedPartsBaos.reset();
		encryptedInvoiceStrBuilder.append(orderInvoiceStr);
	    }
	    return encryptedInvoiceStrBuilder.toString();
	} else {
	    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
	}
	return null;
    }

    /**
     * Gets the order.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the order
     * @throws IOException
     */
    public static Order getOrder(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	Order order = null;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String orderUuidStr = app.getCipher().decrypt(encrypted, sharedKey, Integer.parseInt(indexKey));
		if (orderUuidStr.equals(UUID_NO_BEAN4)) {
		    return null;
		}
		order = new Order(UUID.fromString(orderUuidStr));
	    }
	} else {
	    return null;
	}
	return order;
    }

    /**
     * Gets the order print event.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the order print event
     * @throws Exception
     */
    public static List<OrderPrintEvent> getOrderPrintEvent(DataInputStream dis, POSlibApp app,
	    java.security.Key sharedKey, String indexKey) throws Exception {
	StringBuilder dataStrBuilder = new StringBuilder();
	ByteArrayOutputStream orderPrintEventPartsBaos = new ByteArrayOutputStream();
	int i = 0;
	while (true) {
	    int sizeSyncAction = dis.readInt();
	    if (sizeSyncAction != -1) {
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] encrypted = new byte[sizeSyncAction];
		    int partsSize = dis.readInt();
		    dis.readFully(encrypted, 0, sizeSyncAction);
		    orderPrintEventPartsBaos.write(encrypted);
		    for (int j = 0; j < partsSize; j++) {
			sizeSyncAction = dis.readInt();
			if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
			    byte[] partEncrypted = new byte[sizeSyncAction];
			    dis.readFully(partEncrypted, 0, sizeSyncAction);
			    orderPrintEventPartsBaos.write(partEncrypted);
			} else {
			    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
			    return null;
			}
		    }
		    synchronized (app.getCipher()) {
			String progressStatusStr = app.getCipher().decrypt(orderPrintEventPartsBaos.toByteArray(), sharedKey,
				Integer.parseInt(indexKey) + i);
			orderPrintEventPartsBaos.reset();
			dataStrBuilder.append(progressStatusStr);

		    }
		    i++;
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    } else {
		break;
	    }
	}
	return OrderPrintEvent.parseBeanCollection(new JSONArray(dataStrBuilder.toString()));
    }

    /**
     * Gets the order print type.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the order print type
     * @throws IOException
     */
    public static OrderPrintType getOrderPrintType(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey) throws IOException {
	OrderPrintType printType;

	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] commandType = new byte[sizeSyncAction];
	    dis.readFully(commandType, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String commandTypeStr = app.getCipher().decrypt(commandType, sharedKey, Integer.parseInt(indexKey));
		printType = OrderPrintType.valueOf(commandTypeStr);
	    }
	} else {
	    return null;
	}

	return printType;
    }

    /**
     * Gets the parts count.
     * 
     * @param dis
     *            the dis
     * @return the parts count
     * @throws IOException
     */
    public static int getPartsCount(DataInputStream dis) throws IOException {
	int partSize = dis.readInt();
	return partSize;
    }

    /**
     * Gets the payment terminal info.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the payment terminal info
     * @throws Exception
     */
    public static PaymentTerminalInfo getPaymentTerminalInfo(DataInputStream dis, POSlibApp app,
	    java.security.Key sharedKey, String indexKey) throws Exception {
	StringBuilder builder = new StringBuilder();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    int partsSize = dis.readInt();
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    baos.write(encrypted);
	    for (int j = 0; j < partsSize; j++) {
		sizeSyncAction = dis.readInt();
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] partEncrypted = new byte[sizeSyncAction];
		    dis.readFully(partEncrypted, 0, sizeSyncAction);
		    baos.write(partEncrypted);
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    }
	    synchronized (app.getCipher()) {
		String paymentInfoStr = app.getCipher().decrypt(baos.toByteArray(), sharedKey, Integer.parseInt(indexKey));
		baos.reset();
		builder.append(paymentInfoStr);
	    }
	    String decryptedInvoiceStr = builder.toString();
	    if (decryptedInvoiceStr.equals(UUID_NO_BEAN4)) {
		return null;
	    }
	    String strArray[] = decryptedInvoiceStr.split("\\n");
	    return PaymentTerminalInfo.fromJson(strArray[0]);
	} else {
	    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
	}
	return null;
    }

    /**
     * Gets the printer.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the printer
     * @throws IOException
     */
    public static Printer getPrinter(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encryptedPrinterId = new byte[sizeSyncAction];
	    dis.readFully(encryptedPrinterId, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String printerIdStr = app.getCipher().decrypt(encryptedPrinterId, sharedKey, Integer.parseInt(indexKey));
		return new Printer(UUID.fromString(printerIdStr));
	    }
	}
	return null;
    }

    /**
     * Gets the progress status message.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the progress status message
     * @throws Exception
     */
    public static String getProgressStatusMessage(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey) throws Exception {
	StringBuilder builder = new StringBuilder();
	ByteArrayOutputStream progressStatusPartsBaos = new ByteArrayOutputStream();
	int i = 0;
	while (true) {
	    int sizeSyncAction = dis.readInt();
	    if (sizeSyncAction != -1) {
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] encrypted = new byte[sizeSyncAction];
		    int partsSize = dis.readInt();
		    dis.readFully(encrypted, 0, sizeSyncAction);
		    progressStatusPartsBaos.write(encrypted);
		    for (int j = 0; j < partsSize; j++) {
			sizeSyncAction = dis.readInt();
			if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
			    byte[] partEncrypted = new byte[sizeSyncAction];
			    dis.readFully(partEncrypted, 0, sizeSyncAction);
			    progressStatusPartsBaos.write(partEncrypted);
			} else {
			    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
			    return null;
			}
		    }
		    synchronized (app.getCipher()) {
			String progressStatusStr = app.getCipher().decrypt(progressStatusPartsBaos.toByteArray(), sharedKey,
				Integer.parseInt(indexKey) + i);
			progressStatusPartsBaos.reset();
			builder.append(progressStatusStr);

		    }
		    i++;
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    } else {
		break;
	    }
	}
	return builder.toString();
    }

    /**
     * Gets the received commands.
     * 
     * @param dis
     *            the dis
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @param printer
     *            the printer
     * @param app
     *            the app
     * @param order
     *            the order
     * @param invoice
     *            the invoice
     * @param paymentTerminalInfo
     *            the payment terminal info
     * @return the received commands
     * @throws IOException
     */
    public static List<AbstractCommand> getReceivedCommands(DataInputStream dis, java.security.Key sharedKey,
	    String indexKey, Printer printer, POSlibApp app, Order order, Invoice invoice,
	    PaymentTerminalInfo paymentTerminalInfo) throws IOException {
	List receivedCommandList = new ArrayList();
	ByteArrayOutputStream encryptedParts = new ByteArrayOutputStream();
	int i = 0;
	while (true) {
	    int sizeSyncAction = dis.readInt();
	    if (sizeSyncAction != -1) {
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] encrypted = new byte[sizeSyncAction];
		    int partsSize = dis.readInt();
		    dis.readFully(encrypted, 0, sizeSyncAction);
		    encryptedParts.write(encrypted);
		    for (int j = 0; j < partsSize; j++) {
			sizeSyncAction = dis.readInt();
			if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
			    byte[] partEncrypted = new byte[sizeSyncAction];
			    dis.readFully(partEncrypted, 0, sizeSyncAction);
			    encryptedParts.write(partEncrypted);
			} else {
			    Log.d(AppConnectionUtils.class.getName(), "Wrong size of packet");
			    return null;
			}
		    }
		    synchronized (app.getCipher()) {
			String messageStr = app.getCipher().decrypt(encryptedParts.toByteArray(), sharedKey,
				Integer.parseInt(indexKey) + i);
			encryptedParts.reset();

			receivedCommandList.add(messageStr);
		    }
		    i++;
		} else {
		    Log.d(AppConnectionUtils.class.getName(), "Wrong size of packet");
		    return null;
		}
	    } else {
		break;
	    }
	}
	return parseCommands(receivedCommandList, printer, order, invoice, paymentTerminalInfo);
    }

    /**
     * Gets the response.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the response
     */
    public static String getResponse(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey) {
	String response = "";
	try {
	    int sizeSyncAction = dis.readInt();
	    if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		byte[] encryptedResponse = new byte[sizeSyncAction];
		dis.readFully(encryptedResponse, 0, sizeSyncAction);
		synchronized (app.getCipher()) {
		    String decryptedSyncStatus = app.getCipher().decrypt(encryptedResponse, sharedKey,
			    Integer.parseInt(indexKey));
		    if (!" ".equals(decryptedSyncStatus)) {
			response = decryptedSyncStatus;
		    }
		}
	    }
	} catch (Exception e) {
	    Log.e(AppConnectionUtils.class.getName(), "No value for response. Probably communication with the old version of the application.", e);
	}
	return response;
    }

    /**
     * Gets the response status.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the response status
     * @throws IOException
     */
    public static ResponseStatus getResponseStatus(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey) throws IOException {
	ResponseStatus responseStatus = null;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] commandType = new byte[sizeSyncAction];
	    dis.readFully(commandType, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String commandTypeStr = app.getCipher().decrypt(commandType, sharedKey, Integer.parseInt(indexKey));
		responseStatus = ResponseStatus.valueOf(commandTypeStr);
	    }
	} else {
	    return null;
	}
	return responseStatus;
    }

    /**
     * Gets the tax step.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the tax step
     * @throws IOException
     */
    public static boolean getTaxStep(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	boolean taxStep = false;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] commandType = new byte[sizeSyncAction];
	    dis.readFully(commandType, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String taxStepString = app.getCipher().decrypt(commandType, sharedKey, Integer.parseInt(indexKey));
		taxStep = Boolean.parseBoolean(taxStepString);
	    }
	} else {
	    return false;
	}
	return taxStep;
    }

    /**
     * Gets the transaction.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @param device
     *            the device
     * @return the transaction
     * @throws IOException
     */
    public static Transaction getTransaction(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey, BistroDevice device) throws IOException {
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encryptedTransaction = new byte[sizeSyncAction];
	    dis.readFully(encryptedTransaction, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String transactionUuidStr = app.getCipher().decrypt(encryptedTransaction, sharedKey,
			Integer.parseInt(indexKey));
		if (transactionUuidStr.equals(UUID_NO_BEAN4)) {
		    return null;
		}
		Transaction transaction = new Transaction(UUID.fromString(transactionUuidStr), device);
		return transaction;
	    }
	}
	return null;
    }

    /**
     * Gets the transaction map.
     * 
     * @return the transaction map
     */
    public static Map<UUID, TransactionContainer> getTransactionMap() {
	return transactionMap;
    }

    /**
     * Gets the transaction with command.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @param device
     *            the device
     * @param commandList
     *            the command list
     * @return the transaction with command
     * @throws IOException
     */
    public static Transaction getTransactionWithCommand(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey, BistroDevice device, List<AbstractCommand> commandList) throws IOException {
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encryptedTransaction = new byte[sizeSyncAction];
	    dis.readFully(encryptedTransaction, 0, sizeSyncAction);
	    synchronized (app.getCipher()) {
		String transactionUuidStr = app.getCipher().decrypt(encryptedTransaction, sharedKey,
			Integer.parseInt(indexKey));
		if (transactionUuidStr.equals(UUID_NO_BEAN4)) {
		    return null;
		}
		Transaction transaction = new Transaction(UUID.fromString(transactionUuidStr), device, commandList);
		return transaction;
	    }
	}
	return null;
    }

    /**
     * Gets the user.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the user
     * @throws IOException
     */
    public static User getUser(DataInputStream dis, POSlibApp app, java.security.Key sharedKey, String indexKey)
	    throws IOException {
	User user = null;
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    dis.readFully(encrypted, 0, sizeSyncAction);

	    synchronized (app.getCipher()) {
		String userUuidStr = app.getCipher().decrypt(encrypted, sharedKey, Integer.parseInt(indexKey));
		if (userUuidStr.equals(UUID_NO_BEAN4)) {
		    return null;
		}
		user = new User(UUID.fromString(userUuidStr));

	    }
	} else {
	    return null;
	}
	return user;
    }

    /**
     * Gets the user notification.
     * 
     * @param dis
     *            the dis
     * @param app
     *            the app
     * @param sharedKey
     *            the shared key
     * @param indexKey
     *            the index key
     * @return the user notification
     * @throws Exception
     */
    public static UserNotification getUserNotification(DataInputStream dis, POSlibApp app, java.security.Key sharedKey,
	    String indexKey) throws Exception {
	StringBuilder encryptedNotificationStrBuilder = new StringBuilder();
	ByteArrayOutputStream encryptedPartsBaos = new ByteArrayOutputStream();
	int sizeSyncAction = dis.readInt();
	if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
	    byte[] encrypted = new byte[sizeSyncAction];
	    int partsSize = dis.readInt();
	    dis.readFully(encrypted, 0, sizeSyncAction);
	    encryptedPartsBaos.write(encrypted);
	    for (int j = 0; j < partsSize; j++) {
		sizeSyncAction = dis.readInt();
		if (sizeSyncAction < 2048 && sizeSyncAction > -1) {
		    byte[] partEncrypted = new byte[sizeSyncAction];
		    dis.readFully(partEncrypted, 0, sizeSyncAction);
		    encryptedPartsBaos.write(partEncrypted);
		} else {
		    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
		    return null;
		}
	    }
	    synchronized (app.getCipher()) {
		String orderInvoiceStr = app.getCipher().decrypt(encryptedPartsBaos.toByteArray(), sharedKey,
			Integer.parseInt(indexKey));
		encryptedPartsBaos.reset();
		encryptedNotificationStrBuilder.append(orderInvoiceStr);
	    }
	    String dataStr = encryptedNotificationStrBuilder.toString();
	    String[] strArray = dataStr.split("\\n");
	    return UserNotificationTableWelroRia.parseBean(new JSONObject(strArray[0]), AbstractBean.getDateFormat());
	} else {
	    Log.d(AppConnectionUtils.class.getSimpleName(), "Wrong size of packet");
	}
	return null;
    }

    /**
     * Removes the transaction from queue.
     * 
     * @param transaction
     *            the transaction
     */
    public synchronized static void removeTransactionFromQueue(Transaction transaction) {
	TransactionContainer removed = transactionMap.remove(transaction.getId());
	if (removed != null) {
	    List<TransactionContainer> list = new ArrayList<TransactionContainer>(transactionMap.values());
	    for (TransactionContainer c : list) {
		if (removed.isTheSameFiscalPrint(c)) {
		    transactionMap.remove(c.getTransaction().getId());
		}
	    }
	}
    }

    /**
     * Show app connection error.
     * 
     * @param app
     *            the app
     * @param transaction
     *            the transaction
     * @param printer
     *            the printer
     * @param order
     *            the order
     */
    public static void showAppConnectionError(POSlibApp app, Transaction transaction, Printer printer, Order order) {
	TransactionContainer container = transactionMap.get(transaction.getId());
	if (container == null || !container.isDialogOpen()) {
	    Intent intent = new Intent();
	    intent.setAction("action_show_alert_dialog");
	    Bundle alertData = new Bundle();
	    alertData.putString("dialog_title", app.getString(R.string.error_connection_fiscalization_dialog_title));
	    if (order != null) {
		alertData.putString(
			"dialog_message",
			String.format(Locale.ENGLISH,
				app.getString(R.string.error_connection_printing_app),
				printer.getPrinterName(),
				order.getTransactionId(),
				PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app)));
	    } else {
		alertData.putString("dialog_message", app.getString(R.string.error_connection_fiscalization_title)
			+ " " + printer.getPrinterName());
	    }
	    alertData.putString("dialog_image", String.valueOf(R.drawable.dialog_alert_internet));
	    alertData.putSerializable("dialog_alert", AlertType.appPrinterAlert);
	    alertData.putString("bundle_printer_id", printer.getId().toString());
	    String transactionPass = PBLCommunicationUtils.getPassTransactionToAlert(transaction.getId());
	    alertData.putString("bundle_transaction_id", transactionPass);
	    app.addPassableObject(transactionPass, transaction);
	    if (order != null) {
		String orderPass = PBLCommunicationUtils.getPassOrderToAlert(order.getId());
		alertData.putString("bundle_order_id", orderPass);
		app.addPassableObject(orderPass, order);
	    }
	    intent.putExtras(alertData);
	    app.sendBroadcast(intent);
	}
    }
}
