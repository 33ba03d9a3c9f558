/*
 * Runs printing and peripheral handling as a foreground service. Each start intent goes to a
 * single-thread executor that runs handleIntent, which either changes device state or turns a
 * print action into TransactionPriorityContainer objects on a shared priority queue. One
 * CommThread takes from that queue, opens a connection per transaction through
 * createPrinterConnection, and on an UNKNOWN response has the Timer put the container back after a
 * delay. The connectedPrinters set decides queue order, and fiscalPrints keeps the same fiscal
 * print from being queued twice while it is pending. CommThread is created on the first non-start
 * intent and stopped from onDestroy.
 */
package com.galmelor.poslib.printer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.FiscalReport;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.device.BluetoothBarcodeScannerConnection;
import com.galmelor.poslib.device.BluetoothBarcodeScannerDBSConnection;
import com.galmelor.poslib.device.BluetoothCardReaderConnection;
import com.galmelor.poslib.device.KeyboardScannerConnection;
import com.galmelor.poslib.device.scale.connection.ScaleAbstractConnection;
import com.galmelor.poslib.device.scale.connection.ScaleBTConnection;
import com.galmelor.poslib.device.scale.connection.ScaleUsbConnection;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommandFactory;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.PrintEvent;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.connections.AppPrinterConnection;
import com.galmelor.poslib.printer.connections.BluetoothWizPrinterConnection;
import com.galmelor.poslib.printer.connections.DevConnectionUtils;
import com.galmelor.poslib.printer.connections.HttpServiceConnection;
import com.galmelor.poslib.printer.connections.ItCardPrinterConnection;
import com.galmelor.poslib.printer.connections.NetworkPrinterConnection;
import com.galmelor.poslib.printer.connections.ObdeRaServiceConnection;
import com.galmelor.poslib.printer.connections.PaxPrinterConnection;
import com.galmelor.poslib.printer.connections.SunmiPrinterConnection;
import com.galmelor.poslib.printer.connections.SunmiPrinterXConnection;
import com.galmelor.poslib.printer.connections.USBPrinterConnection;
import com.galmelor.poslib.printer.connections.VivaPrinterConnection;
import com.galmelor.poslib.printer.factories.ASPACommandFactory;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.pegas.PegasSetShiftModeCommand;
import com.galmelor.poslib.sync.ACR1255CardReaderThread;
import com.galmelor.poslib.sync.BistroService;
import com.galmelor.poslib.sync.CardReaderThread;
import com.galmelor.poslib.sync.SyncDevicesInputThread;
import com.galmelor.poslib.tasks.DiscoverPrintersTask;
import com.galmelor.poslib.tasks.VerifyPrinterTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLOrderPrintEventUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import unnamed.EmptyActions;
import unnamed.NotificationChannels;

public class PrinterService extends BistroService implements Constants, PrinterCommands {
    public static final String TAG = "PrinterService";
    public static int PRINTER_RETRY_COUNT = 5;
    /**
     * Printers that answered their last transaction or matched an attached USB device. The USB
     * receiver, the ADD_PRINTER and REMOVE_PRINTER intents and CommThread all change it.
     * Membership decides queue order, but the priority queue does not re-sort existing entries
     * when the set changes, which is why reorderPrintQueue exists.
     */
    public final Set<Printer> connectedPrinters = new CopyOnWriteArraySet<>();
    /**
     * Fiscal report records waiting for their content, keyed by printer. REPORT_DAILY adds an
     * entry only for a selected printer with GET_PRINTER_DATA. REPORT_RETURN_REPORT_DATA fills and
     * persists the record and then removes it, and null data or CANCEL_PRINTER_INFO drops it.
     */
    public final Map<Printer, FiscalReport> printerReports = new ConcurrentHashMap<>();
    // Transactions for printers known to be connected go first, then by the container's own priority
    public final BlockingQueue<TransactionPriorityContainer> printQueue = new PriorityBlockingQueue<>(
            10,
            (container1, container2) -> {
                // The arguments are swapped so that a connected printer sorts first. If
                // container1's printer is connected and container2's is not, this is
                // Boolean.compare(false, true), which is -1, so container1 is taken first.
                int connectionComparison = Boolean.compare(connectedPrinters.contains(container2.getPrinter()),
                        connectedPrinters.contains(container1.getPrinter()));
                if (connectionComparison != 0) {
                    return connectionComparison;
                }
                // When both printers have the same connection state, the container's own compareTo
                // decides the order.
                return container1.compareTo(container2);
            });
    /**
     * With a single worker, intents are handled one at a time in the order onStartCommand
     * submitted them, so handleIntent never runs concurrently with itself.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Holds order and invoice print containers that are queued or waiting for a retry.
     * canEnqueueFiscalPrint and findDuplicateFiscalPrint scan it for duplicates. CommThread
     * removes an entry once a response other than UNKNOWN arrives (app transactions only on
     * SUCCESS), scheduleRetry removes a discarded non-app entry, and removeOldContainers removes
     * entries that report isOld.
     */
    public final List<TransactionPriorityContainer> fiscalPrints = new CopyOnWriteArrayList<>();
    /**
     * Runs delayed re-enqueues for failed transactions on its own thread. CommThread.run cancels
     * it when the loop ends, so no retry lands in the queue after the stop.
     */
    public final Timer timer = new Timer();
    /**
     * Created lazily by onStartCommand and set to null by onDestroy. handleIntent refuses all work
     * while it is null or stopped.
     */
    public CommThread commThread;

    /**
     * Handles USB attach and detach plus the two permission-result actions. onCreate registers it
     * for many more actions, and any action not matched here is ignored.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) {
                    Log.e(PrinterService.getTag(), "unable to retrieve device from ATTACHED broadcast");
                    return;
                }
                // Every attached device is recorded with the application first, whether or not it
                // turns out to be a printer.
                getApp().addUsbDevice(device);
                // This identifier is the key used to match the device against both configured
                // printers and added input devices, on attach and on detach.
                String deviceSerialNumber = PBLPrinterUtils.getUsbIdentifier(device);
                Log.i(PrinterService.getTag(), "USB device attached: " + deviceSerialNumber);
                boolean isPrinterConnected = false;
                // Every active or inactive USB printer with the same identifier is marked
                // connected. Several printers sharing one identifier would all match.
                for (Printer printer : getApp().getPrinters()) {
                    if ((printer.getConnectionType() == DeviceConnectionType.usb)
                            && deviceSerialNumber.equals(printer.getDeviceSerialNumber())) {
                        connectedPrinters.add(printer);
                        // The system may give a reattached device a different name. The printer's
                        // address and name both take the new name so later connections open the
                        // current device.
                        if (printer.getDeviceName().equals(device.getDeviceName())) {
                            Log.i(PrinterService.getTag(), "device reconnected on " + device.getDeviceName());
                        } else {
                            Log.i(PrinterService.getTag(), "device reconnected on " + device.getDeviceName() + ", was on " + printer.getDeviceName());
                            printer.setDeviceAddress(device.getDeviceName());
                            printer.setDeviceName(device.getDeviceName());
                        }
                        isPrinterConnected = true;
                    }
                }
                // A device that matches no printer is looked up among the devices added for this
                // terminal. The lookup uses a probe Device built from the vendor id, product id
                // and identifier.
                if (!isPrinterConnected) {
                    List<Device> addedDevices = PBLDeviceUtils.getAddedDevices(getApp().getTerminalShortId());
                    Device inputDevice = new Device();
                    inputDevice.setVendorId(device.getVendorId());
                    inputDevice.setProductId(device.getProductId());
                    inputDevice.setConnectionType(DeviceConnectionType.usb);
                    inputDevice.setDeviceSerialNumber(deviceSerialNumber);
                    inputDevice.setSelected(true);
                    inputDevice.setDeviceAddress(device.getDeviceName());
                    inputDevice.setTerminalShortId(getApp().getTerminalShortId());
                    if (PBLDeviceUtils.isDeviceAdded(inputDevice, getApp(), addedDevices)) {
                        Device foundDevice = PBLDeviceUtils.getDevice(inputDevice, getApp(), addedDevices);
                        if (foundDevice != null) {
                            foundDevice.setDeviceAddress(device.getDeviceName());
                            // Persisting the new system device name lets later lookups and threads
                            // open the device where it now is.
                            foundDevice.persistWithTime(PBLDateUtils.getDate());
                            if (foundDevice.isSelected()) {
                                // Without permission, a request is raised whose answer returns to
                                // this receiver as REQUEST_PERMISSION_DEVICE with the Device in
                                // the extras, and the thread starts there. With permission already
                                // held, the thread starts at once for every type except scale.
                                if (!usbManager.hasPermission(device)) {
                                    Intent handleIntent = new Intent();
                                    handleIntent.setAction("org.velterix.galmelor.printer.REQUEST_PERMISSION_DEVICE");
                                    handleIntent.setPackage(getPackageName());
                                    handleIntent.putExtra("bundle_device", foundDevice);
                                    // FLAG_MUTABLE lets the system add EXTRA_PERMISSION_GRANTED
                                    // and EXTRA_DEVICE to the broadcast. setPackage addresses the
                                    // broadcast to this app's own receiver, which is registered as
                                    // not exported.
                                    usbManager.requestPermission(device, PendingIntent.getBroadcast(getApp(),
                                            0,
                                            handleIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                                } else if (foundDevice.getType() != DeviceType.scale) {
                                    PBLDeviceUtils.startDeviceThread(getApp(), foundDevice);
                                }
                            }
                        }
                    }
                } else if (!usbManager.hasPermission(device)) {
                    Log.i(PrinterService.getTag(), "requesting permission for printer " + device);
                    usbManager.requestPermission(device, PendingIntent.getBroadcast(getApp(),
                            0,
                            new Intent("org.velterix.galmelor.printer.REQUEST_PERMISSION_PRINTER").setPackage(getPackageName()),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    String deviceSerialNumber = PBLPrinterUtils.getUsbIdentifier(device);
                    Log.i(PrinterService.getTag(), "USB device detached: " + deviceSerialNumber);
                    boolean isPrinterConnected = false;
                    for (Printer printer : getApp().getPrinters()) {
                        if ((printer.getConnectionType() == DeviceConnectionType.usb)
                                && deviceSerialNumber.equals(printer.getDeviceSerialNumber())) {
                            // Each USB printer with this identifier leaves connectedPrinters, so
                            // its queued work falls behind connected printers the next time the
                            // queue is reordered.
                            connectedPrinters.remove(printer);
                            isPrinterConnected = true;
                        }
                    }
                    // Devices that are not printers go through the same probe lookup as on attach,
                    // without a device address.
                    if (!isPrinterConnected) {
                        List<Device> addedDevices = PBLDeviceUtils.getAddedDevices(getApp().getTerminalShortId());
                        Device inputDevice = new Device();
                        inputDevice.setVendorId(device.getVendorId());
                        inputDevice.setProductId(device.getProductId());
                        inputDevice.setConnectionType(DeviceConnectionType.usb);
                        inputDevice.setDeviceSerialNumber(deviceSerialNumber);
                        inputDevice.setSelected(true);
                        inputDevice.setTerminalShortId(getApp().getTerminalShortId());
                        if (PBLDeviceUtils.isDeviceAdded(inputDevice, getApp(), addedDevices)) {
                            Device foundDevice = PBLDeviceUtils.getDevice(inputDevice, getApp(), addedDevices);
                            if (foundDevice != null
                                    && foundDevice.isActive()
                                    && (foundDevice.getType() == DeviceType.barcode
                                    && foundDevice.getProtocol() != null)) {
                                // The disconnected state is persisted so lists built from stored
                                // devices show it.
                                foundDevice.setConnected(false);
                                foundDevice.persist();
                                ScaleAbstractConnection connection = getOrCreateScaleConnection(foundDevice);
                                if (connection != null) {
                                    try {
                                        connection.close();
                                    } catch (Exception ex) {
                                        Log.e("GalmeLor", ex.toString(), ex);
                                    }
                                }
                            }
                            // Runs for every added device that detached, even when the block above
                            // did not mark it disconnected.
                            PBLDeviceUtils.refreshDevices(getApp());
                        }
                    }
                } else {
                    Log.e(PrinterService.getTag(), "unable to retrieve device from DETACHED broadcast");
                }
            } else if ("org.velterix.galmelor.printer.REQUEST_PERMISSION_PRINTER".equals(action)) {
                // UsbManager reports the user's choice in EXTRA_PERMISSION_GRANTED, and a missing
                // extra counts as denied.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.i(PrinterService.getTag(), "USB device permission obtained for " + device);
                } else {
                    Log.e(PrinterService.getTag(), "USB device permission denied");
                }
            } else if ("org.velterix.galmelor.printer.REQUEST_PERMISSION_DEVICE".equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // The Device was placed in the request intent, so it comes back through the
                    // permission answer and can be started without another lookup.
                    Device device = (Device) intent.getSerializableExtra("bundle_device");
                    if (device != null) {
                        PBLDeviceUtils.startDeviceThread(getApp(), device);
                    }
                    Log.i(PrinterService.getTag(), "USB device permission obtained for " + device);
                } else {
                    Log.e(PrinterService.getTag(), "USB device permission denied");
                }
            }
        }
    };

    /**
     * Tells whether a PRINT_REPORT should skip this printer. An empty room selection means the
     * printer serves every room. For example, selected rooms A and B with default room C give
     * true, so the report is skipped. Any other action, or an exception while reading rooms, gives
     * false, and the report prints.
     */
    public final boolean isReportFilteredByRoom(String action, Printer printer) {
        try {
            if ("org.velterix.galmelor.printer.PRINT_REPORT".equals(action)) {
                String room = PBLPreferencesUtils.getDefaultRoom();
                return !printer.getSelectedRooms().isEmpty() && !printer.getSelectedRooms().contains(room);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return false;
    }

    /**
     * An order is excluded only when all of these hold: it has a room, the printer limits itself
     * to some rooms, the room is one the app knows, and the room id string is not in the printer's
     * list. An order with no room, or with a room the app does not list, goes to every printer.
     */
    public final boolean isOrderRoomExcluded(PrintingBeanContainer bean, Printer printer) {
        return (bean.getOrder().getRoom() != null)
                && !printer.getSelectedRooms().isEmpty()
                && getApp().getRooms().contains(bean.getOrder().getRoom())
                && !printer.getSelectedRooms().contains(bean.getOrder().getRoom().getId().toString());
    }

    public final boolean isTargetExcluded(PrintingBeanContainer bean, Printer printer) {
        try {
            // A printer without targets accepts every target. An exception while checking is
            // logged and treated as not excluded.
            return printer.hasTargets() && !printer.supportsTarget(bean.getOrder().getTarget());
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
    }

    /**
     * Runs on the executor thread for each start intent. Printer list changes, queries and print
     * actions are handled first. The device actions at the end are checked for every intent, after
     * that print handling.
     */
    public final void handleIntent(Intent intent) {
        // onDestroy nulls commThread, so tasks still waiting in the executor after the service
        // stops end here without touching printers or devices.
        if (commThread == null || commThread.isStopped()) {
            Log.e(TAG, "service already terminated, will not process intent");
            return;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // The bundle must carry a parseable printer id, because getPrinterById passes it to
        // UUID.fromString.
        if ("org.velterix.galmelor.printer.ADD_PRINTER".equals(action) && bundle != null) {
            String printerId = bundle.getString("bundle_selected_printer_id");
            Printer printer = getPrinterById(printerId);
            connectedPrinters.add(printer);
        } else if ("org.velterix.galmelor.printer.REMOVE_PRINTER".equals(action) && bundle != null) {
            String printerId = bundle.getString("bundle_selected_printer_id");
            Printer printer = getPrinterById(printerId);
            connectedPrinters.remove(printer);
        } else if ("org.velterix.galmelor.printer.QUERY_CONNECTED_PRINTERS".equals(action)) {
            // The reply carries a copy of the set as it is at this moment.
            Intent connectedPrintersIntent = new Intent("org.velterix.galmelor.printer.CONNECTED_PRINTERS_RESPONSE");
            connectedPrintersIntent.putParcelableArrayListExtra("bundle_connected_printer_list", new ArrayList<>(connectedPrinters));
            sendBroadcast(connectedPrintersIntent);
        } else if ("org.velterix.galmelor.printer.QUERY_VERIFY_PRINTERS".equals(action) && bundle != null) {
            // A throwaway printer with a random id is built only to address the test command. It
            // is never stored in the app's printer list.
            Printer printer = new Printer(UUID.randomUUID());
            printer.setConnectionType(DeviceConnectionType.net);
            printer.setDeviceAddress(bundle.getString("bundle_ip_printer"));
            // Protocol.valueOf throws for a name that is not a protocol constant, and that ends
            // this intent's handling.
            printer.setProtocol(Printer.Protocol.valueOf(bundle.getString("bundle_protocol_printer")));
            if (printer.isSupportVerification()) {
                // One protocol is checked through a discovery thread instead of a queued test
                // command.
                if (printer.getProtocol() == Printer.Protocol.STAR) {
                    DiscoverPrintersTask.findStarPrintersThread(getApp(), bundle.getBoolean("bundle_verify_printer"));
                } else {
                    enqueueCommand(printer,
                            AbstractCommandFactory
                                    .getFactory(printer.getProtocol(), getApp())
                                    .getTestCommand(printer, bundle.getBoolean("bundle_verify_printer")),
                            action,
                            bundle);
                }
            }
        } else if ("org.velterix.galmelor.printer.QUERY_FOUND_PRINTERS".equals(action) && bundle != null) {
            String ip = bundle.getString("bundle_ip_printer");
            Printer.Protocol protocol = Printer.Protocol.valueOf(bundle.getString("bundle_protocol_printer"));
            boolean verifyPrinter = bundle.getBoolean("bundle_verify_printer");
            String fiscalId = bundle.getString("bundle_fiscal_id_printer");
            if ((ip != null) && (fiscalId != null)) {
                // Whitespace is stripped before comparing serial numbers. For example, a reported
                // id of "AB 12 34" is compared as "AB1234".
                String id = fiscalId.replaceAll("\\s+", "");
                for (Printer printer : getApp().getPrinters()) {
                    if (printer.isActive()
                            && (printer.getConnectionType() == DeviceConnectionType.net)
                            && (printer.getProtocol() == protocol)) {
                        // In verify mode, an active network printer of this protocol whose unique
                        // serial number matches but whose address differs is moved to the reported
                        // address. Localhost printers are never moved.
                        if (verifyPrinter) {
                            if (printer.isUniqueSerialNumber()
                                    && printer.getDeviceSerialNumber().equals(id)
                                    && !ip.equals(printer.getDeviceAddress())
                                    && !printer.isLocalhost()) {
                                printer.setDeviceAddress(ip);
                                printer.persistWithTime(PBLDateUtils.getDate());
                                showToast(R.string.setting_printing_label_found, 0);
                                Log.d(PrinterService.class.getSimpleName(), "Verify printer " + printer.getDeviceAddress()
                                        + " serial number: " + id + " - " + protocol.name());
                            }
                        } else {
                            // Outside verify mode the address is the key: the printer already at
                            // this address takes the reported serial number if its stored one
                            // differs.
                            if (ip.equals(printer.getDeviceAddress()) && !id.equals(printer.getDeviceSerialNumber())) {
                                printer.setDeviceSerialNumber(id);
                                printer.persistWithTime(PBLDateUtils.getDate());
                                Log.d(PrinterService.class.getSimpleName(), "Found printer " + printer.getDeviceAddress()
                                        + " serial number: " + id + " - " + protocol.name());
                            }
                        }
                    }
                }
            }
        } else if ((bundle != null) && bundle.containsKey("bundle_selected_printer_id")) {
            // An explicit printer id sends the print to that printer alone, whether or not it is
            // selected. An unknown id gives a null printer, which dispatchPrint ignores.
            UUID printerId = UUID.fromString(bundle.getString("bundle_selected_printer_id"));
            PrintingBeanContainer bean = new PrintingBeanContainer(getApp(), intent);
            dispatchPrint(intent, getApp().getPrinter(printerId), bean);
        } else {
            PrintingBeanContainer bean = new PrintingBeanContainer(getApp(), intent);
            // Kitchen items that were already notified, including set members, are passed on so
            // the notification can tell new lines from repeats. isNew stays true only when none of
            // them was notified before.
            if ("org.velterix.galmelor.printer.NOTIFY_KITCHEN".equals(action)) {
                List<OrderItem> kitchenNotifiedItems = new ArrayList<>();
                boolean isNew = true;
                Order order = bean.getOrder();
                for (OrderItem orderItem : order.getOrderItems(false)) {
                    if (orderItem.isKitchenNotified(order, null)) {
                        kitchenNotifiedItems.add(orderItem);
                        isNew = false;
                    }
                    for (OrderItem orderItemSetMember : orderItem.getSetMembersToIterate()) {
                        if (orderItemSetMember.isKitchenNotified(order, null)) {
                            kitchenNotifiedItems.add(orderItemSetMember);
                            isNew = false;
                        }
                    }
                }
                bean.setKitchenNotifiedItems(kitchenNotifiedItems);
                bean.setNew(isNew);
            } else if ("org.velterix.galmelor.printer.PRINT_KITCHEN_COMPLETION".equals(action)) {
                // The order is refreshed only when a kitchen-completion printer exists, so the
                // ticket uses current item states.
                if (PBLPrinterUtils.isKitchenCompletedPrinterPresent(getApp())) {
                    bean.getOrder().refresh();
                }
            }
            // OPEN_DRAWER is never broadcast to all selected printers here, so a drawer opens only
            // through an intent that names its printer.
            if (!"org.velterix.galmelor.printer.OPEN_DRAWER".equals(action)) {
                for (Printer printer : getApp().getPrinters()) {
                    if (printer.isSelected()) {
                        dispatchPrint(intent, printer, bean);
                    }
                }
            }
        }
        // Device actions are checked for every intent after the print handling above. Because
        // their action strings match no print branch, that handling does nothing for them.
        if ("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_START".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            // A local_socket device is driven as a keyboard scanner. The connected flag is
            // persisted only when it actually changes. If the connection fails, nothing else
            // happens for this device.
            if ((device != null) && (device.getConnectionType() == DeviceConnectionType.local_socket)) {
                KeyboardScannerConnection keyboardScannerConnection = new KeyboardScannerConnection(device, getApp());
                if (keyboardScannerConnection.initConnection()) {
                    if (!device.isConnected()) {
                        device.setConnected(true);
                        PBLDeviceUtils.persistDevice(getApp(), device);
                    }
                    PBLDeviceUtils.refreshDevices(getApp());
                    return;
                }
            } else if (device != null) {
                BluetoothBarcodeScannerConnection customBluetoothBarcodeScannerConnectionManager;
                // Devices with the DBS scanner protocol use the dedicated subclass. Every other
                // protocol uses the base Bluetooth scanner connection.
                if (Device.ScannerProtocol.DBS.toString().equals(device.getProtocol())) {
                    customBluetoothBarcodeScannerConnectionManager = new BluetoothBarcodeScannerDBSConnection(device, getApp());
                } else {
                    customBluetoothBarcodeScannerConnectionManager = new BluetoothBarcodeScannerConnection(device, getApp());
                }
                if (customBluetoothBarcodeScannerConnectionManager.initConnection()) {
                    Intent connectionIntent = new Intent("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
                    // When the request carried the check key, the reply repeats that key with
                    // true, and the device is persisted with the current time. Without the key, a
                    // plain ACTION_GET_DEVICES is still sent.
                    if ((intent.getExtras() != null)
                            && intent.getExtras().containsKey("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK")) {
                        Bundle deviceBundle = new Bundle();
                        deviceBundle.putBoolean("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK", true);
                        connectionIntent.putExtras(deviceBundle);
                        device.persistWithTime(PBLDateUtils.getDate());
                    }
                    getApp().sendBroadcast(connectionIntent);
                } else {
                    // On a failed connection, the reply carries the check key with false so the
                    // asker can tell the outcome.
                    Intent connectionIntent = new Intent("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
                    if ((intent.getExtras() != null)
                            && intent.getExtras().containsKey("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK")) {
                        Bundle deviceBundle = new Bundle();
                        deviceBundle.putBoolean("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK", false);
                        connectionIntent.putExtras(deviceBundle);
                    }
                    getApp().sendBroadcast(connectionIntent);
                    return;
                }
            }
        } else if ("org.velterix.galmelor.printer.ACTION_QR_CODE_THREAD_START".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            // QR code devices are not connected here. The device is only persisted for a check
            // request, and the devices reply is always sent.
            Intent connectionIntent = new Intent("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
            if ((device != null)
                    && (intent.getExtras() != null)
                    && intent.getExtras().containsKey("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK")) {
                Bundle deviceBundle = new Bundle();
                deviceBundle.putBoolean("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK", true);
                connectionIntent.putExtras(deviceBundle);
                device.persistWithTime(PBLDateUtils.getDate());
            }
            getApp().sendBroadcast(connectionIntent);
        } else if ("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_STOP".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            // Stopping mirrors starting: the connection class is chosen the same way,
            // closeConnection gets the device, and the device list is refreshed.
            if ((device != null) && (device.getConnectionType() == DeviceConnectionType.local_socket)) {
                KeyboardScannerConnection keyboardScannerConnection = new KeyboardScannerConnection(device, getApp());
                keyboardScannerConnection.closeConnection(device);
                PBLDeviceUtils.refreshDevices(getApp());
                return;
            }
            if (device != null) {
                BluetoothBarcodeScannerConnection customBluetoothBarcodeScannerManager;
                if (Device.ScannerProtocol.DBS.toString().equals(device.getProtocol())) {
                    customBluetoothBarcodeScannerManager = new BluetoothBarcodeScannerDBSConnection(device, getApp());
                } else {
                    customBluetoothBarcodeScannerManager = new BluetoothBarcodeScannerConnection(device, getApp());
                }
                customBluetoothBarcodeScannerManager.closeConnection(device);
                PBLDeviceUtils.refreshDevices(getApp());
                return;
            }
        } else if ("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_CHECK".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            if (device != null) {
                // Scale connections are looked up by device address, so check, start, stop and
                // disconnect all act on the same cached connection when one exists. Connection
                // types other than Bluetooth and USB give null and end handling.
                ScaleAbstractConnection connection = getOrCreateScaleConnection(device);
                PBLDeviceUtils.refreshDevices(getApp());
                if (connection != null) {
                    try {
                        // connect can throw. The error is logged and the device stays as it was,
                        // so a failing scale never reaches the connected state.
                        if (connection.connect()) {
                            if (!device.isConnected()) {
                                device.setConnected(true);
                                PBLDeviceUtils.persistDevice(getApp(), device);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                } else return;
            }
        } else if ("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_START".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            if (device != null) {
                ScaleAbstractConnection connection = getOrCreateScaleConnection(device);
                if (connection != null) {
                    // startRead decides whether the scale counts as connected. A scale that is
                    // already marked connected is not persisted again.
                    if (connection.startRead()) {
                        if (!device.isConnected()) {
                            device.setConnected(true);
                            device.persistWithTime(PBLDateUtils.getDate());
                        }
                    }
                } else return;
            }
        } else if ("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_STOP".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            if (device != null) {
                ScaleAbstractConnection connection = getOrCreateScaleConnection(device);
                if (connection != null) {
                    connection.stop();
                } else return;
            }
        } else if ("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_DISCONNECT".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            if (device != null) {
                ScaleAbstractConnection connection = getOrCreateScaleConnection(device);
                if (connection != null) {
                    try {
                        // Closing can throw, and the error is only logged.
                        connection.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                } else return;
            }
        } else if ("org.velterix.galmelor.printer.ACTION_CARD_READER_THREAD_START".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            // A reader thread is started only when SyncDevicesInputThread does not already hold
            // one for this device, so repeated start intents do not open two readers.
            if (!SyncDevicesInputThread.contains(device)) {
                new CardReaderThread(getApp(), device).start();
            }
            // The device is marked connected even when its thread was already running.
            if ((device != null) && !device.isConnected()) {
                device.setConnected(true);
                PBLDeviceUtils.persistDevice(getApp(), device);
            }
        } else if ("org.velterix.galmelor.printer.ACTION_CARD_READER_THREAD_STOP".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            // Stopping removes the device's thread from SyncDevicesInputThread.
            SyncDevicesInputThread.unregisterThread(device);
        } else if ("org.velterix.galmelor.printer.ACTION_CARD_READER_BT_THREAD_START".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            BluetoothCardReaderConnection cardReaderSocketManager = new BluetoothCardReaderConnection(device, getApp());
            // The Bluetooth reader must open its connection before the device is marked connected
            // and before any check reply is sent. On failure nothing is sent.
            if ((device != null) && cardReaderSocketManager.initConnection()) {
                if (!device.isConnected()) {
                    device.setConnected(true);
                    device.persistWithTime(PBLDateUtils.getDate());
                }
                if ((intent.getExtras() != null)
                        && intent.getExtras().containsKey("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK")) {
                    Intent connectionIntent = new Intent("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
                    Bundle deviceBundle = new Bundle();
                    deviceBundle.putBoolean("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK", true);
                    connectionIntent.putExtras(deviceBundle);
                    getApp().sendBroadcast(connectionIntent);
                }
                PBLDeviceUtils.refreshDevices(getApp());
            }
        } else if ("org.velterix.galmelor.printer.ACTION_CARD_READER_BT_THREAD_STOP".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            BluetoothCardReaderConnection cardReaderSocketManager = new BluetoothCardReaderConnection(device, getApp());
            if (device != null) {
                cardReaderSocketManager.closeConnection(device);
                PBLDeviceUtils.refreshDevices(getApp());
            }
        } else if ("org.velterix.galmelor.printer.ACTION_DEVICES_CHECK_CONNECTION".equals(action)) {
            PBLDeviceUtils.connectWithDevices(getApp());
        } else if ("org.velterix.galmelor.printer.ACTION_CARD_ACR1255_BT_THREAD_START".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            if (!SyncDevicesInputThread.contains(device)) {
                // Guarded the same way as the card reader thread, so one ACR1255 thread per
                // device.
                new ACR1255CardReaderThread(getApp(), device).start();
            }
        } else if ("org.velterix.galmelor.printer.ACTION_CARD_ACR1255_BT_THREAD_STOP".equals(action)) {
            Device device = (Device) intent.getSerializableExtra("bundle_device");
            SyncDevicesInputThread.unregisterThread(device);
        }
    }

    /**
     * Turns one print action into queue entries for one printer. The room or target filters run
     * first. Then exactly one branch matches the action, and most branches also need the matching
     * printer mode, so a printer without that mode skips the action silently. Any exception is
     * logged and swallowed, so one failing printer does not stop the handleIntent loop from
     * reaching the others.
     */
    public final void dispatchPrint(Intent intent, Printer printer, PrintingBeanContainer bean) {
        if (printer == null) {
            return;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        AbstractCommandFactory factory = AbstractCommandFactory.getFactory(printer.getProtocol(), getApp());
        try {
            // Refunds are filtered by the terminal's default room, not by the order's room, and
            // the target filter does not apply to them.
            if ("org.velterix.galmelor.printer.REFUND_ORDER".equals(action)) {
                String room = PBLPreferencesUtils.getDefaultRoom();
                if (!printer.getSelectedRooms().isEmpty() && !printer.getSelectedRooms().contains(room)) {
                    return;
                }
            } else {
                if (bean.getOrder() != null) {
                    if (isOrderRoomExcluded(bean, printer) || isTargetExcluded(bean, printer)) {
                        return;
                    }
                } else if (bean.getOrder() == null) {
                    // Only reports are filtered when there is no order. Other orderless actions go
                    // to every printer that supports them.
                    if (isReportFilteredByRoom(action, printer)) {
                        return;
                    }
                }
            }
            if ("org.velterix.galmelor.printer.PRINT_TEST".equals(action)) {
                // A printer test is queued with no mode check.
                enqueueCommands(printer, factory.getPrinterTest(printer), "org.velterix.galmelor.printer.PRINT_TEST", bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CASH_ENTRY".equals(action)
                    && bundle != null
                    && bundle.containsKey("bundle_cash_entry")
                    && printer.supportsMode(Mode.PRINT_CASH_REPORT_ENTRY)) {
                CashReportEntries entry = (CashReportEntries) bundle.getSerializable("bundle_cash_entry");
                enqueueCommands(printer, factory.getCashEntryNotification(printer, entry), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_USER_NOTIFICATION".equals(action)
                    && bundle != null
                    && bundle.containsKey("bundle_user_notification")) {
                UserNotification userNotification = (UserNotification) bundle.getSerializable("bundle_user_notification");
                enqueueCommands(printer, factory.getUserNotification(printer, userNotification), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(action)) {
                printOrderInvoice(factory, intent, printer, bean.getOrder(), bean.getInvoice(), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_ORDER_DEPOSIT_CONFIRMATION".equals(action)) {
                boolean printInvoiceCopy = intent.getBooleanExtra("bundle_print_service_print_invoice_copy", false);
                Order order = bean.getOrder();
                InvoiceSettings invoiceSettings = bean.getSettings();
                printDepositConfirmation(factory, printer, order, invoiceSettings, printInvoiceCopy, action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_ORDER_SETTLE_DEPOSIT_CONFIRMATION".equals(action)) {
                boolean printInvoiceCopy = intent.getBooleanExtra("bundle_print_service_print_invoice_copy", false);
                Order order = bean.getOrder();
                InvoiceSettings invoiceSettings = bean.getSettings();
                printSettleDepositConfirmation(factory, printer, order, invoiceSettings, printInvoiceCopy, action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_REPORT".equals(action)) {
                printCashReport(factory, printer, bean.getReport(), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_LINES".equals(action)) {
                printLines(factory, printer, bean.getLines(), action, bundle);
            } else if ("org.velterix.galmelor.printer.RETRY_TRANSACTION".equals(action)
                    && (bundle != null)) {
                String appAction = bundle.getString("bundle_app_action");
                Transaction transaction = bean.getTransaction();
                if (transaction != null) {
                    transaction.resetCounter();
                    TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                            transaction,
                            appAction,
                            bundle);
                    if (canEnqueueFiscalPrint(container, getApp())) {
                        if ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(appAction)
                                || "org.velterix.galmelor.printer.PRINT_ORDER".equals(appAction)) {
                            fiscalPrints.add(container);
                        }
                        printQueue.put(container);
                    }
                }
            } else if ("org.velterix.galmelor.printer.APP_TRANSACTION".equals(action)
                    && (bundle != null)) {
                String appAction = bundle.getString("bundle_app_action");
                TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                        bean.getTransaction(),
                        appAction,
                        bundle);
                // When the same fiscal print is already pending, the new container is queued only
                // if the earlier transaction was flagged as unable to read its response. It then
                // takes over the earlier receipt count and is not added to fiscalPrints again.
                // Otherwise the duplicate is dropped without a toast.
                TransactionPriorityContainer foundContainer = findDuplicateFiscalPrint(container);
                if (foundContainer == null) {
                    if ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(appAction)
                            || "org.velterix.galmelor.printer.PRINT_ORDER".equals(appAction)) {
                        fiscalPrints.add(container);
                    }
                    printQueue.put(container);
                } else if (foundContainer.getTransaction().isUnableResponse()) {
                    container.getTransaction().
                            setReceiptCount(foundContainer.getTransaction().getReceiptCount());
                    printQueue.put(container);
                }
            } else if ("org.velterix.galmelor.printer.NOTIFY_KITCHEN".equals(action)) {
                sendKitchenNotifications(factory,
                        printer,
                        bean.getKitchenNotifiedItems(),
                        bean.isNew(),
                        bean.getOrder(),
                        bundle);
            } else if ("org.velterix.galmelor.printer.NOTIFY_DELIVERY".equals(action)
                    && printer.supportsMode(Mode.DELIVERY)) {
                // The recipient details come from whichever client record matches the order's
                // target, and the client is null for other targets.
                OrderClient orderClient = getOrderClientForTarget(bean);
                Transaction deliveryNotification = factory.getDeliveryNotification(bean.getOrder(), orderClient, printer);
                printQueue.put(new TransactionPriorityContainer(printer, deliveryNotification, action, bundle));
            } else if ("org.velterix.galmelor.printer.NOTIFY_AUTO_DELIVERY".equals(action)
                    && printer.supportsMode(Mode.AUTO_DELIVERY)) {
                Transaction deliveryNotification = factory.getAutoDeliveryNotification(bean.getCart(), printer);
                printQueue.put(new TransactionPriorityContainer(printer, deliveryNotification, action, bundle));
            } else if ("org.velterix.galmelor.printer.PRINT_CHARGE_POINTS".equals(action)
                    && printer.supportsMode(Mode.PRINT_POINTS)) {
                // Charged points are totalled over the items paid with points. For example, items
                // charged 5 and 2.5 give 7.5.
                double sum = 0;
                List<OrderItem> orderItems = bean.getPaidWithPoints();
                for (OrderItem orderItem : orderItems) {
                    sum += orderItem.getPointsCharged();
                }
                Transaction commands = factory.getChargePoints(bean.getOrder(), bean.getCard(), orderItems, sum, printer);
                printQueue.put(new TransactionPriorityContainer(printer, commands, action, bundle));
            } else if ("org.velterix.galmelor.printer.PRINT_ADD_POINTS".equals(action)
                    && printer.supportsMode(Mode.PRINT_POINTS)) {
                double sum = 0;
                // Without a card type nothing is printed and the card is untouched.
                LoyaltyCardType cardType = bean.getCard().getCardType();
                if (cardType != null) {
                    List<OrderItem> orderItems = bean.getPaidWithPoints();
                    boolean hasChargedItems = false;
                    // Active items add points at the card type's rate. Inactive items contribute
                    // the charged points they give back, and any such item marks the print as a
                    // return.
                    for (OrderItem orderItem : orderItems) {
                        if (orderItem.isActive()) {
                            sum += orderItem.getPointsAdded(cardType);
                        } else {
                            sum += orderItem.getPointsChargedRemoved();
                            hasChargedItems = true;
                        }
                    }
                    // The card balance is raised only when no returned item is present. With full
                    // points the sum is floored first. For example, items adding 2.4 and 1.3 raise
                    // the card by floor(3.7), which is 3, and 3 is printed. With a returned item
                    // the card is not raised here and the unfloored sum is printed.
                    if (!hasChargedItems) {
                        bean.getCard().setPoints(bean.getCard().getPoints() + (cardType.isFullPoints() ? Math.floor(sum) : sum));
                    }
                    Transaction commands = factory.getAddPoints(bean.getOrder(),
                            bean.getCard(),
                            orderItems,
                            PBLUtils.round((cardType.isFullPoints() && !hasChargedItems) ? Math.floor(sum) : sum),
                            printer);
                    printQueue.put(new TransactionPriorityContainer(printer, commands, action, bundle));
                }
            } else if ("org.velterix.galmelor.printer.PRINT_ORDER_TRIAL".equals(action)
                    && printer.supportsMode(Mode.TRIAL)) {
                // A trial print fills in what an unsaved order lacks, so the printout has real
                // numbers. The order object itself is changed here.
                User cashier = bean.getCashier();
                Order order = bean.getOrder();
                order.setCashier(cashier);
                // An order number of -1 marks an order that has none yet. It gets the next number,
                // and its created and updated times are both set to now.
                if (order.getOrderNo() == -1) {
                    Date date = PBLDateUtils.getDate();
                    order.setOrderNo(PBLDbUtils.getOrderNo());
                    order.setCreatedAt(date);
                    order.setUpdatedAt(date);
                }
                if (order.getBarcode() == null) {
                    order.generateOrderBarcode(getApp());
                }
                if (order.getSecondaryOrderNo() == -1) {
                    order.setSecondaryOrderNo(getApp());
                }
                enqueueCommands(printer, factory.getTransactionTrial(order, printer), "org.velterix.galmelor.printer.PRINT_ORDER_TRIAL", bundle);
            } else if ("org.velterix.galmelor.printer.REFUND_ORDER".equals(action)
                    && printer.supportsMode(Mode.REFUND)) {
                Transaction itemReturnCommand = factory.getItemReturnCommand(bean.getOrder(),
                        bean.getCancelledBy(),
                        bean.getAlreadyRefunded(),
                        printer);
                printQueue.put(new TransactionPriorityContainer(printer, itemReturnCommand, action, bundle));
            } else if ("org.velterix.galmelor.printer.PRINT_ORDER".equals(action)
                    && (printer.supportsMode(Mode.FISCAL) || printer.supportsMode(Mode.RECEIPT))) {
                Order order = bean.getOrder();
                // Orders with a gross total of zero or less are not printed. The user gets a toast
                // instead.
                if (order.getGrossPriceTotal() > 0) {
                    List<AbstractCommand> commands = factory.getTransaction(order, printer);
                    if (commands != null && !commands.isEmpty()) {
                        try {
                            TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                                    new Transaction(commands),
                                    action,
                                    bundle);
                            // The duplicate guard runs before the container is recorded, so a
                            // print already pending for this printer shows a toast and is not
                            // queued.
                            if (canEnqueueFiscalPrint(container, getApp())) {
                                fiscalPrints.add(container);
                                printQueue.put(container);
                            }
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                } else {
                    showToast(R.string.settings_printer_zero_order_total, 0);
                }
            } else if ("org.velterix.galmelor.printer.OPEN_DRAWER".equals(action)
                    && printer.supportsMode(Mode.DRAWER)) {
                enqueueCommand(printer, factory.getOpenDrawer(printer), "org.velterix.galmelor.printer.OPEN_DRAWER", bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)) {
                Order order = bean.getOrder();
                enqueueCommands(printer,
                        factory.getCreditCardTransactionConfirmation(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                false),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_SHORT_NO".equals(action)
                    && printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
                Order order = bean.getOrder();
                if (PBLPrinterUtils.supportPlaceShortNo(order, printer)) {
                    enqueueCommands(printer, factory.getOrderShortReceiptNo(printer, order), "org.velterix.galmelor.printer.PRINT_SHORT_NO", bundle);
                }
            } else if ("org.velterix.galmelor.printer.PRINT_BARCODE".equals(action)
                    && printer.supportsMode(Mode.BARCODE)) {
                Order order = bean.getOrder();
                enqueueCommands(printer, factory.getOrderBarcode(printer, order), "org.velterix.galmelor.printer.PRINT_BARCODE", bundle);
            } else if ("org.velterix.galmelor.printer.REFUNDABLE_DEPOSIT".equals(action)
                    && printer.supportsMode(Mode.FISCAL)) {
                Order order = bean.getOrder();
                enqueueCommands(printer, factory.getRefundableDepositPrint(printer, order), "org.velterix.galmelor.printer.REFUNDABLE_DEPOSIT", bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CART_NO".equals(action)
                    && printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
                enqueueCommands(printer, factory.getCartNo(printer, bean.getCart()), "org.velterix.galmelor.printer.PRINT_CART_NO", bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION_COPY".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)) {
                Order order = bean.getOrder();
                enqueueCommands(printer,
                        factory.getCreditCardTransactionConfirmation(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                true),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION_COPY",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)
                    && (bundle != null)) {
                Order order = bean.getOrder();
                // A missing amount is read as 0.0.
                double maxAmount = bundle.getDouble("bundle_amount", 0.0);
                enqueueCommands(printer,
                        factory.getCreditCardTransactionCanceled(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                maxAmount,
                                false),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION_COPY".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)
                    && (bundle != null)) {
                Order order = bean.getOrder();
                double maxAmount = bundle.getDouble("bundle_amount", 0.0);
                enqueueCommands(printer,
                        factory.getCreditCardTransactionCanceled(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                maxAmount,
                                true),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION_COPY",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)) {
                Order order = bean.getOrder();
                enqueueCommands(printer,
                        factory.getCreditCardTransactionRefund(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                false),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND_COPY".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)) {
                Order order = bean.getOrder();
                enqueueCommands(printer,
                        factory.getCreditCardTransactionRefund(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                true),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND_COPY",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)) {
                Order order = bean.getOrder();
                enqueueCommands(printer,
                        factory.getCreditCardTransactionVoid(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                false),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID_COPY".equals(action)
                    && printer.supportsMode(Mode.PAYMAX)) {
                Order order = bean.getOrder();
                enqueueCommands(printer,
                        factory.getCreditCardTransactionVoid(getApp(),
                                getApp().getCurrentLocation(),
                                order,
                                printer,
                                bean.getInfo(),
                                true),
                        "org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID_COPY",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_KITCHEN_COMPLETION".equals(action)
                    && printer.supportsMode(Mode.COMPLETED)) {
                printQueue.put(new TransactionPriorityContainer(printer,
                        factory.getCompletedNotification(bean.getOrder(), printer),
                        action,
                        bundle));
            } else if ("org.velterix.galmelor.printer.ACTION_ALLOW_DOUBLE_SELLING_DAY".equals(action)
                    && (printer.getProtocol() == Printer.Protocol.PEGAS)) {
                // This action only applies to printers using the PEGAS protocol.
                enqueueCommand(printer, new PegasSetShiftModeCommand(printer), "org.velterix.galmelor.printer.ACTION_ALLOW_DOUBLE_SELLING_DAY", bundle);
            } else if ("org.velterix.galmelor.printer.CANCEL_TRANSACTION".equals(action) && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getCancelTransactionCommand(0, printer), "org.velterix.galmelor.printer.CANCEL_TRANSACTION", bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_SET_HEADER".equals(action) && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getSetHeaderCommand(getApp().getCurrentLocation(), printer), "org.velterix.galmelor.printer.PRINT_SET_HEADER", bundle);
            } else if ("org.velterix.galmelor.printer.SET_VAT".equals(action) && printer.getProtocol().isFiscal()) {
                // Active taxes are collected into a map keyed by tax code before the factory
                // builds the VAT commands.
                Map<String, Tax> taxMap = new HashMap<>();
                List<Tax> taxList = Tax.getTaxes("active=1",
                        "code,updated_at DESC",
                        0,
                        0);
                for (Tax tax : taxList) {
                    taxMap.put(tax.getCode(), tax);
                }
                enqueueCommands(printer, factory.getSetVatCommand(taxMap, printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_GENERAL".equals(action) && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusGeneral(true, printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_TRANSACTION".equals(action) && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusTransaction(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_MEMORY".equals(action) && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusMemory(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_TOTALIZERS".equals(action) && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusTotalizers(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_COUNTERS".equals(action)
                    && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusCounters(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_DEVICE".equals(action)
                    && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusDevice(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.STATUS_SOFTWARE".equals(action)
                    && printer.getProtocol().isFiscal()) {
                enqueueCommand(printer, factory.getStatusSoftware(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.REPORT_DAILY".equals(action) && printer.getProtocol().isFiscal()) {
                // The report record is persisted before the report is queued, whether or not it
                // will be tracked for content afterwards.
                FiscalReport report = createFiscalReport("daily", printer);
                enqueueCommands(printer, factory.getDailyReport(printer), action, bundle);
                // The record is kept only for selected printers with GET_PRINTER_DATA, so that
                // REPORT_RETURN_REPORT_DATA can fill it. Any earlier pending record for this
                // printer is replaced.
                if (report != null && printer.isSelected() && printer.supportsMode(Mode.GET_PRINTER_DATA)) {
                    printerReports.remove(printer);
                    printerReports.put(printer, report);
                }
            } else if ("org.velterix.galmelor.printer.REPORT_X_DAILY".equals(action) && printer.getProtocol().isFiscal() && factory instanceof ASPACommandFactory) {
                enqueueCommand(printer, ((ASPACommandFactory) factory).getXDailyReport(printer), action, bundle);
            } else if ("org.velterix.galmelor.printer.REPORT_DAILY_DATA".equals(action) && bundle != null) {
                enqueueCommand(printer,
                        factory.getDailyReportData(bundle.getInt("bundle_print_command_mode"),
                                bundle.getInt("bundle_print_command_type"),
                                bundle.getString("bundle_print_last_daily_report_number"),
                                printer),
                        action,
                        bundle);
            } else if ("org.velterix.galmelor.printer.RECEIPT_COPY".equals(action) && printer.supportsMode(Mode.FISCAL) && bundle != null) {
                Order order = bean.getOrder();
                enqueueCommands(printer, factory.getReceiptCopy(printer, order, (Date) bundle.get("bundle_print_service_date")), action, bundle);
            } else if ("org.velterix.galmelor.printer.LOGIN_CASHIER".equals(action)) {
                enqueueCommand(printer, factory.getLoginCashier(printer, bean.getCashier()), action, bundle);
            } else if ("org.velterix.galmelor.printer.LOGOUT_CASHIER".equals(action)) {
                enqueueCommand(printer, factory.getLogOutCashier(printer, bean.getCashier()), action, bundle);
            } else if ("org.velterix.galmelor.printer.ACTION_GET_PRINTER_DATA".equals(action) && bundle != null) {
                enqueueCommand(printer,
                        factory.getPrinterInfo(bundle.getInt("bundle_print_command_mode"), bundle.getInt("bundle_print_command_type"), printer),
                        action,
                        bundle);
            } else if ("org.velterix.galmelor.printer.REPORT_RETURN_REPORT_DATA".equals(action) && bundle != null) {
                String data = bundle.getString("bundle_print_returned_report_data");
                // Content arriving for a printer with no pending record is ignored. Null content
                // discards the pending record.
                if (data != null) {
                    FiscalReport report = printerReports.get(printer);
                    if (report != null) {
                        report.setContent(data);
                        report.persistWithTime(PBLDateUtils.getDate());
                        printerReports.remove(printer);
                        getApp().showToast(getString(R.string.printing_get_printer_info_finish), 0);
                    }
                } else {
                    printerReports.remove(printer);
                }
            } else if ("org.velterix.galmelor.printer.REPORT_MONTHLY".equals(action)) {
                // Monthly and periodic reports create a stored record, but it is never put into
                // printerReports, so returned data cannot fill it.
                enqueueCommands(printer, factory.getMonthlyReport(printer), action, bundle);
                createFiscalReport("monthly", printer);
            } else if ("org.velterix.galmelor.printer.REPORT_CUSTOM".equals(action) && bundle != null) {
                enqueueCommands(printer,
                        factory.getCustomReport((Date) bundle.get("bundle_print_service_date_start"),
                                (Date) bundle.get("bundle_print_service_date_end"),
                                printer),
                        action,
                        bundle);
                createFiscalReport("periodic", printer);
            } else if ("org.velterix.galmelor.printer.CANCEL_PRINTER_INFO".equals(action)) {
                String printerId = intent.getStringExtra("bundle_printer_id");
                if (printerId != null) {
                    // The printer named in the intent replaces the dispatch printer for this
                    // action, so the pending record is dropped for that printer.
                    printer = getApp().getPrinter(UUID.fromString(printerId));
                    printerReports.remove(printer);
                }
            } else if ("org.velterix.galmelor.printer.PRINT_KEKEMEKE".equals(action)
                    && printer.supportsMode(Mode.KEKEMEKE)
                    && (getApp().getCurrentLocation() != null)
                    && getApp().getCurrentLocation().hasKekemeke()) {
                Order order = bean.getOrder();
                enqueueCommands(printer, factory.getKekemekePrint(printer, order), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_DIRECTBISTRO".equals(action)
                    && printer.supportsMode(Mode.DIRECTBISTRO)
                    && (getApp().getCurrentLocation() != null)
                    && getApp().getCurrentLocation().hasDirectBistro()) {
                Order order = bean.getOrder();
                enqueueCommands(printer, factory.getDirectBistroPrint(printer, order), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_QR_PROMO".equals(action)
                    && printer.supportsMode(Mode.QR_PROMO)
                    && (getApp().getCurrentLocation() != null)
                    && getApp().getCurrentLocation().hasQrPromo()) {
                Order order = bean.getOrder();
                enqueueCommands(printer, factory.getQrPromoPrint(printer, order), action, bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_TERMINAL_SETTLEMENT".equals(action) && printer.supportsMode(Mode.PAYMAX)) {
                enqueueCommands(printer,
                        factory.getTerminalSettlementReport(bean.getTerminalSettlementReport(), bean.getInfo(), printer),
                        "org.velterix.galmelor.printer.PRINT_TERMINAL_SETTLEMENT",
                        bundle);
            } else if ("org.velterix.galmelor.printer.PRINT_COMMANDS".equals(action)) {
                enqueueCommands(printer, factory.getPrintCommands(bean.getCommands()), action, bundle);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Scans the pending fiscal prints and refuses a container that isTheSameFiscalPrint matches.
     * The user is told the receipt is already queued, and the printer's device name is included.
     */
    public final boolean canEnqueueFiscalPrint(TransactionPriorityContainer container, POSlibApp app) {
        for (TransactionPriorityContainer printsContainer : fiscalPrints) {
            if (container.isTheSameFiscalPrint(printsContainer)) {
                app.showToast(getString(R.string.receipt_in_queue) + " (" + container.getPrinter().getDeviceName() + ")",
                        2);
                return false;
            }
        }
        return true;
    }

    /**
     * Deposit and settle-deposit confirmations need the DEPOSIT_CONFIRMATION mode, and an empty
     * command list queues nothing. Neither goes through the duplicate guard.
     */
    public final void printDepositConfirmation(AbstractCommandFactory factory, Printer printer, Order order,
                                          InvoiceSettings invoiceSettings, boolean printInvoiceCopy, String action,
                                          Bundle bundle) throws InterruptedException {
        if (!printer.supportsMode(Mode.DEPOSIT_CONFIRMATION)) {
            return;
        }
        List<AbstractCommand> commands = factory.getDepositConfirmation(order, invoiceSettings, printer, printInvoiceCopy);
        if (!commands.isEmpty()) {
            printQueue.put(new TransactionPriorityContainer(printer, new Transaction(commands), action, bundle));
        }
    }

    public final void printSettleDepositConfirmation(AbstractCommandFactory factory, Printer printer, Order order,
                                                InvoiceSettings invoiceSettings, boolean printInvoiceCopy, String action,
                                                Bundle bundle) throws InterruptedException {
        if (!printer.supportsMode(Mode.DEPOSIT_CONFIRMATION)) {
            return;
        }
        List<AbstractCommand> commands = factory.getSettleDepositConfirmation(order, invoiceSettings, printer, printInvoiceCopy);
        if (!commands.isEmpty()) {
            printQueue.put(new TransactionPriorityContainer(printer, new Transaction(commands), action, bundle));
        }
    }

    /**
     * Needs PRINT_REPORTS. A report that yields no commands shows the no-reports toast instead of
     * printing.
     */
    public final void printCashReport(AbstractCommandFactory factory, Printer printer, CashReport report, String action, Bundle bundle) throws InterruptedException {
        if (!printer.supportsMode(Mode.PRINT_REPORTS)) {
            return;
        }
        List<AbstractCommand> commands = factory.getReport(report, printer);
        if (!commands.isEmpty()) {
            printQueue.put(new TransactionPriorityContainer(printer, new Transaction(commands), action, bundle));
        } else {
            showToast(R.string.reports_dialog_fragment_no_reports, 0);
        }
    }

    /**
     * Lines are printed on every printer that reaches here, with no mode check. Empty output shows
     * the same no-reports toast as cash reports.
     */
    public final void printLines(AbstractCommandFactory factory, Printer printer, List<String> lines, String action, Bundle bundle) throws InterruptedException {
        List<AbstractCommand> commands = factory.getPrintLines(lines, printer);
        if (!commands.isEmpty()) {
            printQueue.put(new TransactionPriorityContainer(printer, new Transaction(commands), action, bundle));
        } else {
            showToast(R.string.reports_dialog_fragment_no_reports, 0);
        }
    }

    /**
     * Chooses among three cases in order. With an invoice and INVOICE mode, a deposit order on a
     * fiscal printer prints as a regular fiscal transaction. Any other invoice prints as an
     * invoice checked against the invoice total. Without invoice handling, FISCAL or RECEIPT mode
     * prints a regular receipt. All three cases pass the duplicate guard.
     */
    public final void printOrderInvoice(AbstractCommandFactory factory, Intent intent, Printer printer, Order order, Invoice invoice, String action, Bundle bundle) throws InterruptedException {
        boolean printInvoiceCopy = intent.getBooleanExtra("bundle_print_service_print_invoice_copy", false);
        if ((invoice != null) && printer.supportsMode(Mode.INVOICE) && order.isDeposit()
                && printer.isFiscal()) {
            if (order.getGrossPriceTotal() > 0) {
                List<AbstractCommand> commands = factory.getTransaction(order, printer);
                TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                        new Transaction(commands),
                        action,
                        bundle);
                if (canEnqueueFiscalPrint(container, getApp())) {
                    fiscalPrints.add(container);
                    printQueue.put(container);
                }
            } else {
                showToast(R.string.settings_printer_zero_order_total, 0);
            }
        } else if ((invoice != null) && printer.supportsMode(Mode.INVOICE)) {
            // The invoice case checks the invoice's own price total rather than the order's gross
            // total.
            if (invoice.getPriceTotal() > 0) {
                List<AbstractCommand> commands = factory.getTransactionInvoice(order, invoice, printInvoiceCopy, printer);
                if (!commands.isEmpty()) {
                    TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                            new Transaction(commands),
                            action,
                            bundle);
                    if (canEnqueueFiscalPrint(container, getApp())) {
                        fiscalPrints.add(container);
                        printQueue.put(container);
                    }
                }
            } else {
                showToast(R.string.settings_printer_zero_order_total, 0);
            }
        } else if (printer.supportsMode(Mode.FISCAL) || printer.supportsMode(Mode.RECEIPT)) {
            if (order.getGrossPriceTotal() > 0) {
                List<AbstractCommand> commands = factory.getTransaction(order, printer);
                TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                        new Transaction(commands),
                        action,
                        bundle);
                if (canEnqueueFiscalPrint(container, getApp())) {
                    fiscalPrints.add(container);
                    printQueue.put(container);
                }
            } else {
                showToast(R.string.settings_printer_zero_order_total, 0);
            }
        }
    }

    /**
     * Builds kitchen tickets for one printer. Each place type whose mode the printer supports gets
     * its own ticket, or all of them share one ticket with KITCHEN_GROUP_PRINT. Items are routed
     * by place type or by a pending kitchen status naming it. A ticket is queued only when
     * something changed or an order note applies. After queuing, the statuses are cleared so the
     * same changes are not sent again.
     */
    public final void sendKitchenNotifications(AbstractCommandFactory factory, Printer printer, List<OrderItem> kitchenNotifiedItems, boolean isNew, Order order, Bundle bundle) {
        List<OrderItem> orderItemsSorted = new ArrayList<>(order.getOrderItems());
        // Items are ordered by creation time before routing, and the sorted list is stored back on
        // the order.
        Collections.sort(orderItemsSorted, (orderItem, t1) -> (int) (orderItem.getCreatedAt().getTime() - t1.getCreatedAt().getTime()));
        order.setOrderItems(orderItemsSorted);
        boolean modifyKitchenStatuses = printer.supportsMode(Mode.PRINT_MODIFY_STATUSES);
        // Order notes count only when a pending order_note status exists for this order and
        // printer.
        boolean isOrderNotesPresent = PBLOrderPrintEventUtils.getKitchenStatusForOrder(KitchenStatus.order_note, order, printer) != null;
        boolean isGroupPrint = printer.supportsMode(Mode.KITCHEN_GROUP_PRINT);
        ArrayList<OrderItem> orderItemGroup = null;
        ArrayList<OrderItem> kitchenNotifiedItemsGroup = null;
        boolean foundChangedItems = false;
        boolean destinationPresent = false;
        // Group mode creates the lists once, so items and change flags build up across all place
        // types into a single ticket.
        if (isGroupPrint) {
            orderItemGroup = new ArrayList<>();
            kitchenNotifiedItemsGroup = new ArrayList<>();
        }
        for (PlaceType placeType : PlaceType.values()) {
            Mode mode = Mode.fromPlaceType(placeType);
            if (!printer.supportsMode(mode)) {
                continue;
            }
            // Per-destination mode resets the lists and flags for each place type, so each ticket
            // holds only its own items.
            if (!isGroupPrint) {
                orderItemGroup = new ArrayList<>();
                kitchenNotifiedItemsGroup = new ArrayList<>();
                destinationPresent = false;
                foundChangedItems = false;
            }
            for (OrderItem orderItem : order.getOrderItems(false)) {
                // Service, transformed and already taken items never go to the kitchen. For sets,
                // only the members are routed, and the set line itself is added through
                // addWithParent.
                if (orderItem.isService()
                        || orderItem.isTransformed()
                        || (ProgressStatus.taken == orderItem.getProgressStatus())) {
                    continue;
                }
                if (orderItem.isSet()) {
                    for (OrderItem orderItemSetMember : orderItem.getSetMembersToIterate()) {
                        if (orderItemSetMember.isService() || orderItemSetMember.isTransformed()) {
                            continue;
                        }
                        // A member goes to this place type either by its own place type or when
                        // its kitchen status for this printer contains the place type's name.
                        if ((orderItemSetMember.getPlaceType() == placeType)
                                || orderItemSetMember.getKitchenStatus(printer).contains(placeType.toString())) {
                            foundChangedItems = collectKitchenItem(modifyKitchenStatuses,
                                    kitchenNotifiedItems,
                                    orderItemSetMember,
                                    orderItemGroup,
                                    printer,
                                    kitchenNotifiedItemsGroup,
                                    foundChangedItems);
                            destinationPresent = true;
                        }
                    }
                } else if ((orderItem.getPlaceType() == placeType)
                        || orderItem.getKitchenStatus(printer).contains(placeType.toString())) {
                    foundChangedItems = collectKitchenItem(modifyKitchenStatuses,
                            kitchenNotifiedItems,
                            orderItem,
                            orderItemGroup,
                            printer,
                            kitchenNotifiedItemsGroup,
                            foundChangedItems);
                    destinationPresent = true;
                }
            }
            if (isGroupPrint) {
                continue;
            }
            // A ticket goes out when it has items and at least one changed, or when an order note
            // exists and some item was routed here. For example, an order note with unchanged
            // items still prints the destination's ticket.
            if ((!orderItemGroup.isEmpty() && foundChangedItems)
                    || (isOrderNotesPresent && destinationPresent)) {
                try {
                    Collections.sort(orderItemGroup, OrderItem.itemKitchenGuestComparator);
                    Transaction notificationTransaction = factory.getKitchenNotification(mode,
                            placeType,
                            orderItemGroup,
                            kitchenNotifiedItems,
                            order,
                            printer,
                            isNew);
                    // Only the changed items are marked in_queue. The ticket itself carries the
                    // full group.
                    PBLPrinterUtils.onSendToPrinter(ReceiptStatus.in_queue,
                            getApp(),
                            notificationTransaction,
                            kitchenNotifiedItemsGroup,
                            printer);
                    notificationTransaction.setOrderItems(orderItemGroup);
                    TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                            notificationTransaction,
                            "org.velterix.galmelor.printer.NOTIFY_KITCHEN",
                            bundle);
                    // Statuses are cleared for the items on the ticket right after queuing, so a
                    // later notification does not repeat them.
                    clearKitchenStatus(order, notificationTransaction.getOrderItems(), container.getPrinter());
                    printQueue.put(container);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
        if (isGroupPrint) {
            if ((!orderItemGroup.isEmpty() && foundChangedItems)
                    || (isOrderNotesPresent && destinationPresent)) {
                try {
                    // Group tickets use the group comparator instead of the per-destination one.
                    Collections.sort(orderItemGroup, OrderItem.itemKitchenGroupGuestComparator);
                    Transaction notificationTransaction = factory.getGroupKitchenNotification(orderItemGroup,
                            kitchenNotifiedItems,
                            order,
                            printer,
                            isNew);
                    PBLPrinterUtils.onSendToPrinter(ReceiptStatus.in_queue,
                            getApp(),
                            notificationTransaction,
                            kitchenNotifiedItemsGroup,
                            printer);
                    TransactionPriorityContainer container = new TransactionPriorityContainer(printer,
                            notificationTransaction,
                            "org.velterix.galmelor.printer.NOTIFY_KITCHEN",
                            bundle);
                    notificationTransaction.setOrderItems(orderItemGroup);
                    clearKitchenStatus(order, notificationTransaction.getOrderItems(), container.getPrinter());
                    printQueue.put(container);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * Adds an item to the ticket list and reports whether it counts as a change. The current flag
     * is passed through when it does not. With status tracking, an item that was not notified
     * before is added if active or status-updated, and an item already notified is added only if
     * its status changed. Without tracking, every item is added, and it counts as changed when its
     * status was updated or it was never notified.
     */
    public final boolean collectKitchenItem(boolean modifyKitchenStatuses,
                                       List<OrderItem> kitchenNotifiedItems,
                                       OrderItem orderItem,
                                       ArrayList<OrderItem> orderItemGroup,
                                       Printer printer,
                                       ArrayList<OrderItem> kitchenNotifiedItemsGroup,
                                       boolean foundChangedItems) {
        if (modifyKitchenStatuses
                && !kitchenNotifiedItems.contains(orderItem)) {
            if (orderItem.isActive() || orderItem.isKitchenStatusUpdated(printer)) {
                addWithParent(orderItemGroup, orderItem);
                addWithParent(kitchenNotifiedItemsGroup, orderItem);
                return true;
            }
        } else if (!modifyKitchenStatuses) {
            addWithParent(orderItemGroup, orderItem);
            if (orderItem.isKitchenStatusUpdated(printer) || !kitchenNotifiedItems.contains(orderItem)) {
                addWithParent(kitchenNotifiedItemsGroup, orderItem);
                return true;
            }
        } else if (orderItem.isKitchenStatusUpdated(printer)) {
            addWithParent(orderItemGroup, orderItem);
            addWithParent(kitchenNotifiedItemsGroup, orderItem);
            return true;
        }
        return foundChangedItems;
    }

    public final void clearKitchenStatus(Order order, List<OrderItem> orderItemGroup, Printer printer) {
        // The order-note status for this printer is removed along with each item's status, so the
        // note prints once per change.
        PBLOrderPrintEventUtils.removeKitchenStatusForOrder(order, KitchenStatus.order_note, getApp(), printer);
        for (OrderItem orderItem : orderItemGroup) {
            orderItem.removeKitchenStatus(getApp(), printer);
        }
    }

    /**
     * A set member's parent is added once before the member, so tickets show members under their
     * set. The member itself is added every time.
     */
    public final void addWithParent(List<OrderItem> orderList, OrderItem orderItem) {
        if ((orderItem.getOrderItemParent() != null) && !orderList.contains(orderItem.getOrderItemParent())) {
            orderList.add(orderItem.getOrderItemParent());
        }
        orderList.add(orderItem);
    }

    /**
     * Null commands and empty lists are skipped, so factories can return nothing for printers that
     * do not support an action.
     */
    public final void enqueueCommand(Printer printer, AbstractCommand command, String action, Bundle bundle) {
        if (command != null) {
            try {
                printQueue.put(new TransactionPriorityContainer(printer, new Transaction(command), action, bundle));
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    public final void enqueueCommands(Printer printer, List<AbstractCommand> commands, String action, Bundle bundle) {
        if ((commands != null) && !commands.isEmpty()) {
            try {
                printQueue.put(new TransactionPriorityContainer(printer, new Transaction(commands), action, bundle));
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * The small notification icon follows the app variant. Any variant not tested here uses the
     * default logo.
     */
    public final int getLogoResourceId() {
        if (getApp().isPOSwalker()) {
            return R.drawable.poswalker_logo;
        } else if (getApp().isPOSkiosk()) {
            return R.drawable.poskiosk_logo;
        } else if (getApp().isPOStable()) {
            return R.drawable.postable_logo;
        } else if (getApp().isObdeRa()) {
            return R.drawable.obdera_logo;
        } else {
            return R.drawable.postbistro_logo_white;
        }
    }

    public final Bitmap createNotificationIcon() {
        if (getApp().isPOSwalker()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.poswalker_icon);
        } else if (getApp().isPOSkiosk()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.poskiosk_icon);
        } else if (getApp().isPOStable()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.postable_icon);
        } else if (getApp().isObdeRa()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.obdera_icon);
        } else {
            return BitmapFactory.decodeResource(getResources(), R.drawable.galmelor_icon);
        }
    }

    public final Printer getPrinterById(String id) {
        return getApp().getPrinter(UUID.fromString(id));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Network printers that support verification but have no serial number yet are verified after
     * a successful print, which lets their serial be recorded.
     */
    public final void verifyPrinterIfNeeded(Printer printer) {
        if ((printer.getConnectionType() == DeviceConnectionType.net)
                && (printer.getDeviceAddress() != null)
                && printer.isSupportVerification()
                && (printer.getDeviceSerialNumber() == null)) {
            PBLPrinterUtils.sendVerifyPrinter(getApp(), printer.getDeviceAddress(), printer.getProtocol(), false);
        }
    }

    /**
     * Returns null for connection types without a handler. Dev app printers, OBDERA network
     * printers and the pax_socket variants return their connection directly.
     */
    public final AbstractPrinterConnection createPrinterConnection(Transaction transaction, Printer printer, String action) {
        AbstractPrinterConnection communicator;
        // The connection chosen here is used for exactly one transaction and built anew for each
        // attempt.
        switch (printer.getConnectionType()) {
            case app:
                if (printer.isDev()) {
                    return new DevConnectionUtils(transaction, printer, getApp());
                }
                communicator = new AppPrinterConnection(transaction, printer, getApp(), true, action);
                break;
            case bluetooth:
                communicator = new BluetoothWizPrinterConnection(transaction, printer, getApp(), false);
                break;
            case net:
                if (printer.getProtocol() == Printer.Protocol.OBDERA) {
                    return new ObdeRaServiceConnection(transaction, printer, getApp());
                }
                // Keep-alive is turned off for the kiosk and table variants and on for all others.
                boolean setKeepAlive = (!getApp().isPOSkiosk() && !getApp().isPOStable());
                communicator = new NetworkPrinterConnection(transaction, printer, getApp(), setKeepAlive);
                break;
            case usb:
                communicator = new USBPrinterConnection(transaction, printer, getApp());
                break;
            case http_service:
                communicator = new HttpServiceConnection(transaction, printer, getApp(), true);
                break;
            case local_socket:
                communicator = new LocalSocketPrinterConnection(transaction, printer, getApp());
                break;
            case pax_socket:
                // pax_socket checks the services the app holds in a fixed order and uses the first
                // one present. The last connection class is the fallback. The second service is
                // skipped for printers with PRINT_NON_FISCAL_OLD_FORMAT.
                if (getApp().getITCardService() != null) {
                    return new ItCardPrinterConnection(transaction, printer, getApp());
                } else if ((getApp().getSunmiPrinterX() != null)
                        && !printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
                    return new SunmiPrinterXConnection(transaction, printer, getApp());
                } else if (getApp().getSunmiPrinter() != null) {
                    return new SunmiPrinterConnection(transaction, printer, getApp());
                } else if (getApp().getVivaPrinterService() != null) {
                    return new VivaPrinterConnection(transaction, printer, getApp());
                }
                return new PaxPrinterConnection(transaction, printer, getApp());
            default:
                communicator = null;
        }
        return communicator;
    }

    public final ScaleAbstractConnection getOrCreateScaleConnection(Device device) {
        // An existing connection registered under the device address is reused. Otherwise a new
        // one is built for Bluetooth or USB with the scale protocol's command factory.
        ScaleAbstractConnection connection = ScaleAbstractConnection.getConnection(device.getDeviceAddress());
        if (connection != null) {
            return connection;
        }
        switch (device.getConnectionType()) {
            case bluetooth:
                connection = new ScaleBTConnection(device,
                        getApp(),
                        ScaleAbstractCommandFactory.getFactory(device.getScaleProtocol(),
                                getApp()));
                break;
            case usb:
                connection = new ScaleUsbConnection(device,
                        ScaleAbstractCommandFactory.getFactory(device.getScaleProtocol(),
                                getApp()),
                        getApp());
                break;
            default:
                connection = null;
                break;
        }
        return connection;
    }

    /**
     * Same match as canEnqueueFiscalPrint, but returns the pending container without a toast so
     * the caller can inspect its transaction.
     */
    public final TransactionPriorityContainer findDuplicateFiscalPrint(TransactionPriorityContainer container) {
        for (TransactionPriorityContainer printsContainer : fiscalPrints) {
            if (container.isTheSameFiscalPrint(printsContainer)) {
                return printsContainer;
            }
        }
        return null;
    }

    /**
     * Creates and persists a report record named with the printer's name and this terminal,
     * stamped with the current time.
     */
    public final FiscalReport createFiscalReport(String reportType, Printer printer) {
        // OBDERA printers never get a stored report record.
        if (printer.getProtocol() == Printer.Protocol.OBDERA) {
            return null;
        }
        FiscalReport report = new FiscalReport();
        report.setPrinterName(printer.getPrinterName());
        report.setReportType(reportType);
        report.setTerminalShortId(getApp().getTerminalShortId());
        report.persistWithTime(PBLDateUtils.getDate());
        return report;
    }

    /**
     * Iterates over a copy and removes each container whose isOld is true. This frees the
     * duplicate guard for prints that never got a final answer.
     */
    public final void removeOldContainers() {
        List<TransactionPriorityContainer> localList = new ArrayList<>(fiscalPrints);
        for (TransactionPriorityContainer printsContainer : localList) {
            if (printsContainer.isOld()) {
                fiscalPrints.remove(printsContainer);
            }
        }
    }

    // Takes everything out and puts it back so the queue re-sorts with the current connection states
    public final void reorderPrintQueue() {
        // Each element is removed through the iterator, and addAll re-inserts them all, so the
        // comparator sees the current connectedPrinters. Work for a printer that just failed then
        // waits behind printers that are answering.
        List<TransactionPriorityContainer> localList = new ArrayList<>();
        Iterator<TransactionPriorityContainer> iterator = printQueue.iterator();
        while (iterator.hasNext()) {
            localList.add(iterator.next());
            iterator.remove();
        }
        printQueue.addAll(localList);
    }

    /**
     * Toasts of the service are shown by the application, on the main thread.
     */
    public void showToast(int resId, int duration, Object... formatArgs) {
        POSlibApp.showToast(resId, duration, formatArgs);
    }

    public void showToast(String text, int duration) {
        POSlibApp.showToast(text, duration);
    }

    /**
     * For network, app and http_service printers, a missing device network gives the network-error
     * message. Every other case gets the generic failure message. Both report the failed retry
     * count and the printer name.
     */
    public final void showPrintFailure(Printer printer, Transaction transaction) {
        if (!PBLNetworkUtils.isDeviceConnected(this)
                && ((printer.getConnectionType() == DeviceConnectionType.net)
                || (printer.getConnectionType() == DeviceConnectionType.app)
                || (printer.getConnectionType() == DeviceConnectionType.http_service))) {
            showToast(R.string.settings_printer_printing_failed_network_error, 2,
                    transaction.getRetriesFailed(), printer.getPrinterName());
            return;
        }
        showToast(R.string.settings_printer_printing_failed, 2, transaction.getRetriesFailed(),
                printer.getPrinterName());
    }

    /**
     * Picks the client record that matches the order's target. Any other target gives null.
     */
    public static OrderClient getOrderClientForTarget(PrintingBeanContainer bean) {
        OrderClient orderClient = null;
        if (bean.getOrder().getTarget() == Target.delivery) {
            orderClient = bean.getOrder().getOrderRecipient();
        } else if (bean.getOrder().getTarget() == Target.preorder) {
            orderClient = bean.getOrder().getOrderPreorder();
        } else if (bean.getOrder().getTarget() == Target.catering) {
            orderClient = bean.getOrder().getOrderCatering();
        } else if (bean.getOrder().getTarget() == Target.takeout) {
            orderClient = bean.getOrder().getOrderTakeout();
        }
        return orderClient;
    }

    /**
     * Consumer of printQueue. It handles one transaction at a time, so printers never receive
     * overlapping transactions from this service.
     */
    public class CommThread extends Thread {
        /**
         * volatile so the stop requested from onDestroy's helper thread is seen by the loop.
         */
        public volatile boolean stopped;

        public CommThread() {
            stopped = false;
        }

        /**
         * Network, USB and app printers wait 10000 ms between attempts, and the others 1500 ms.
         * The third failure triples the wait and the fourth quadruples it. For example, a network
         * printer waits 10 s, then 30 s after its third failure and 40 s after its fourth, while a
         * Bluetooth printer waits 4.5 s after its third.
         */
        public static long getRetryDelay(Printer printer, Transaction transaction) {
            long delay = 1500;
            if ((printer.getConnectionType() == DeviceConnectionType.net)
                    || (printer.getConnectionType() == DeviceConnectionType.usb)
                    || (printer.getConnectionType() == DeviceConnectionType.app)) {
                delay = 10000;
            }
            if (transaction.getRetriesFailed() == 3) {
                delay *= 3;
            } else if (transaction.getRetriesFailed() == 4) {
                delay *= 4;
            }
            return delay;
        }

        public final void scheduleRetry(TransactionPriorityContainer container) {
            Transaction transaction = container.getTransaction();
            Printer printer = container.getPrinter();
            // The failure is counted before the limit is checked, so the check includes the
            // attempt that just failed.
            transaction.incrementRetries();
            if (transaction.retryLimitExceeded()) {
                // When the limit is passed, a non-app print leaves fiscalPrints so it can be sent
                // again. An app transaction stays there flagged as unable to read its response, so
                // a repeated APP_TRANSACTION can continue its receipt count.
                if (!transaction.isAppTransaction()) {
                    fiscalPrints.remove(container);
                } else {
                    transaction.setUnableResponse(true);
                }
                int message_resource_id = printer.getProtocol().isFiscal()
                        ? R.string.settings_printer_printing_discarded_fiscal
                        : R.string.settings_printer_printing_discarded;
                showToast(getString(message_resource_id) + "(" + printer.getPrinterName() + ")",
                        2);
                // Commands that implement OnUnableToReadResponse get to react to the abandoned
                // transaction.
                for (AbstractCommand command : transaction.getCommands()) {
                    if (command instanceof OnUnableToReadResponse) {
                        command.onUnableToReadResponse(getApp(), transaction, printer);
                    }
                }
                // A discarded network print starts a printer verification after 5 seconds, which
                // may find the printer at a new address.
                if (printer.getConnectionType() == DeviceConnectionType.net) {
                    VerifyPrinterTask.executeTask(new VerifyPrinterTask(getApp()), 5, TimeUnit.SECONDS);
                }
                return;
            }
            long delay = getRetryDelay(printer, transaction);
            Log.i(PrinterService.getTag(), "Kontener oczekuje na dodanie do kolejki (" + printQueue.size()
                    + ") z transakcj\u0105: " + container.getTransaction().getId()
                    + " dla drukarki: " + container.getPrinter().getPrinterName());
            // The container returns to the queue after the delay. Meanwhile the loop keeps serving
            // other printers.
            timer.schedule(new TimerContainerTask(container), delay);
            showPrintFailure(printer, transaction);
        }

        public boolean isStopped() {
            return stopped;
        }

        public void requestStop() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // The stop flag is only checked between transactions. A thread waiting in take() is
            // woken by the interrupt onDestroy sends after requestStop.
            while (!stopped) {
                try {
                    // Blocks until a container is available. The interrupt from onDestroy ends the
                    // wait with InterruptedException.
                    TransactionPriorityContainer container = printQueue.take();
                    Transaction transaction = container.getTransaction();
                    Printer printer = container.getPrinter();
                    if (transaction != null) {
                        AbstractPrinterConnection connection = createPrinterConnection(transaction, printer, container.getAction());
                        // A connection type without a handler drops the transaction with no retry
                        // and no message.
                        if (connection == null) {
                            continue;
                        }
                        ResponseStatus responseStatus = connection.execute();
                        // Any status other than UNKNOWN means the printer answered, even with an
                        // error. Only UNKNOWN counts as not reached.
                        if (responseStatus != ResponseStatus.UNKNOWN) {
                            // The printer is looked up again in the app's list. A printer deleted
                            // in the meantime gets no bookkeeping, and its container stays in
                            // fiscalPrints until it is old.
                            Printer printerModel = getApp().getPrinter(printer.getId());
                            if (printerModel != null) {
                                // An app transaction that answered without SUCCESS stays in
                                // fiscalPrints, flagged. Every other answered container is
                                // released from the duplicate guard.
                                if (transaction.isAppTransaction() && responseStatus != ResponseStatus.SUCCESS) {
                                    transaction.setUnableResponse(true);
                                } else {
                                    fiscalPrints.remove(container);
                                }
                                connectedPrinters.add(printerModel);
                                if (responseStatus == ResponseStatus.SUCCESS) {
                                    verifyPrinterIfNeeded(printerModel);
                                }
                                // The last-seen time is written only when the printer model says
                                // it is due. It is persisted only while the database is open.
                                if (printerModel.isReadyToUpdateLastTimeSeenAt()) {
                                    Date timestamp = PBLDateUtils.getDate();
                                    printerModel.setLastTimeSeenAt(timestamp);
                                    if (BistroDatabaseHelper.getDatebase() != null) {
                                        printerModel.persistWithTime(timestamp);
                                    }
                                }
                                // Stored print events for the finished transaction are removed for
                                // this terminal.
                                PBLPrinterUtils.removeTransactionEvents(transaction, getApp().getTerminalShortId());
                                // Only transactions carrying an external id are announced on
                                // EventBus, with the response status.
                                if (container.getExternalId() != null) {
                                    EventBus.getDefault().post(new PrintEvent(responseStatus, container.getExternalId()));
                                }
                            }
                        } else {
                            Printer printerModel = getApp().getPrinter(printer.getId());
                            if (printerModel != null) {
                                // A printer that did not answer loses its connected mark before
                                // the queue is reordered, so its retry and its other queued work
                                // move behind responsive printers.
                                connectedPrinters.remove(printerModel);
                                scheduleRetry(container);
                                reorderPrintQueue();
                            }
                        }
                        // Runs after every transaction, answered or not.
                        removeOldContainers();
                    }
                } catch (InterruptedException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            }
            // Cancelled here, once no retry can be scheduled any more.
            timer.cancel();
        }
    }

    /**
     * Puts one retried container back into the queue when the Timer fires. Because the queue is
     * unbounded, the put does not wait for space.
     */
    public class TimerContainerTask extends TimerTask {
        public final TransactionPriorityContainer container;

        public TimerContainerTask(TransactionPriorityContainer container) {
            this.container = container;
        }

        @Override
        public void run() {
            try {
                printQueue.put(container);
            } catch (InterruptedException e) {
                Log.e(PrinterService.getTag(), e.toString(), e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The filter lists more actions than usbReceiver handles, and usbReceiver ignores the
        // rest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.EXTRA_PERMISSION_GRANTED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction("org.velterix.galmelor.printer.REQUEST_PERMISSION_PRINTER");
        filter.addAction("org.velterix.galmelor.printer.REQUEST_PERMISSION_DEVICE");
        filter.addAction("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_START");
        filter.addAction("org.velterix.galmelor.printer.ACTION_QR_CODE_THREAD_START");
        filter.addAction("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_STOP");
        filter.addAction("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_START");
        filter.addAction("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_CHECK");
        filter.addAction("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_STOP");
        filter.addAction("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_DISCONNECT");
        filter.addAction("org.velterix.galmelor.printer.ACTION_CARD_READER_THREAD_START");
        filter.addAction("org.velterix.galmelor.printer.ACTION_CARD_READER_THREAD_STOP");
        filter.addAction("org.velterix.galmelor.printer.ACTION_CARD_READER_BT_THREAD_START");
        filter.addAction("org.velterix.galmelor.printer.ACTION_CARD_READER_BT_THREAD_STOP");
        filter.addAction("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
        filter.addAction("org.velterix.galmelor.printer.ACTION_DEVICES_CHECK_CONNECTION");
        filter.addAction("org.velterix.galmelor.printer.ACTION_CARD_ACR1255_BT_THREAD_START");
        filter.addAction("org.velterix.galmelor.printer.ACTION_CARD_ACR1255_BT_THREAD_STOP");
        // A higher priority only affects the order among receivers of ordered broadcasts.
        filter.setPriority(500);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. System USB broadcasts and this
        // app's own permission answers still arrive.
        ContextCompat.registerReceiver(this, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // From Android O on, the service goes to the foreground with the same notification id used
        // in onStartCommand, so both calls show one notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1448, createForegroundNotification());
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (commThread != null) {
            // Stopping happens on a helper thread. It sets the stop flag, then interrupts any
            // take, then clears queued work, and the loop cancels the Timer when it exits.
            final CommThread stoppingThread = commThread;
            new Thread() {
                @Override
                public void run() {
                    PBLUtils.setThreadName(this);
                    stoppingThread.requestStop();
                    stoppingThread.interrupt();
                    printQueue.clear();
                }
            }.start();
        }
        // Nulling the field makes handleIntent reject any intents still waiting in the executor.
        commThread = null;
        // shutdown accepts no new tasks but lets submitted ones run, and those return early
        // because commThread is now null.
        executor.shutdown();
        // The receiver registered in onCreate is unregistered here, which stops USB events from
        // reaching a destroyed service.
        unregisterReceiver(usbReceiver);
        BluetoothWizPrinterConnection.closeAllSockets();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Returns START_STICKY, so the system may restart the service with a null intent. A null
     * intent starts nothing and is not handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        if (intent != null) {
            // The start action only brings the service to the foreground. It creates no CommThread
            // and is not passed to handleIntent.
            if ("action_start_service".equals(intent.getAction())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(1448, createForegroundNotification());
                }
                return START_STICKY;
            }
            // The consumer thread is created once, on the first real intent, and reused for every
            // later one.
            if (commThread == null) {
                commThread = new CommThread();
                commThread.start();
            }
            // The intent is handled on the executor, off the main thread, so factories and
            // database calls do not block the service callbacks.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PBLUtils.setThreadName(this);
                    handleIntent(intent);
                }
            });
        }
        return START_STICKY;
    }

    /**
     * Builds the ongoing foreground notification. The channel id passed to the channel is also
     * given to the builder, so the notification is posted on that channel. Sound and vibration are
     * turned off on the channel, and the builder sets no sound either.
     */
    public final Notification createForegroundNotification() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if ((mNotificationManager != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            EmptyActions.distinctDoNothing();
            NotificationChannel notificationChannel = NotificationChannels.newChannel("87712", PrinterService.class.getName(), importance);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            // Notification channels exist only from Android O on, so older versions skip this and
            // the builder's channel id has no effect there.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "87712")
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(getText(R.string.settings_sync_background_printer))
                .setSound(null)
                .setSmallIcon(getLogoResourceId())
                .setTicker(getString(R.string.app_name));
        // Tapping the notification opens the app's start activity.
        Intent intent = new Intent(getApp(), getApp().getStartActivity());
        PendingIntent mainPendingIntent;
        // FLAG_IMMUTABLE exists from Android M on. Older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainPendingIntent = PendingIntent.getActivity(getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            mainPendingIntent = PendingIntent.getActivity(getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(mainPendingIntent);
        builder.setLargeIcon(createNotificationIcon());
        return builder.build();
    }
}
