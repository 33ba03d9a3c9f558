/*
 * Static helpers that manage the POS terminal's peripheral devices. The lookup methods query the
 * generated device and printer tables with where-strings that always filter on terminal_short_id
 * and usually on the active and selected flags. The start, stop and connect methods map a device's
 * type, connection type and protocol to an action string, then hand that action and the serialized
 * device to the printer service through sendPrinterAction. The sendCFDMessage overloads submit
 * display messages to a shared executor, or broadcast them when the display is reached over a
 * local socket.
 */
package com.galmelor.poslib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnPrinterAndDeviceUsbListener;
import com.galmelor.poslib.sync.SendBTCFDResponseThread;
import com.galmelor.poslib.sync.SendBTCFDThread;
import com.galmelor.poslib.sync.SendCFDThread;
import com.galmelor.poslib.sync.SyncDevicesContentThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.welroria.generated.DeviceTableWelroRia;
import org.welroria.generated.PrinterTableWelroRia;

public class PBLDeviceUtils implements Constants, PrinterCommands {

    /**
     * A single Gson instance, created once in the static block below and shared by every caller of
     * this class.
     */
    public static final Gson GSON;
    /**
     * A fixed list of integer pairs built with double-brace initialization, which creates an
     * anonymous ArrayList subclass. The list is public and mutable, so every caller sees one
     * shared instance.
     */
    public static final List<Pair<Integer, Integer>> DEVICE_BLACKLIST = new ArrayList<Pair<Integer, Integer>>() {{
        add(new Pair(1032, 12291));
        add(new Pair(1060, 60416));
        add(new Pair(5075, 13154));
        add(new Pair(8829, 259));
        add(new Pair(1507, 1552));
        add(new Pair(7531, 2));
        add(new Pair(3034, 22334));
        add(new Pair(9642, 34946));
        add(new Pair(8521, 14002));
        add(new Pair(2004, 8808));
        add(new Pair(2005, 50484));
    }};

    static {
        GSON = new Gson();
    }

    /**
     * Send action with Bundle extras to the printer service
     *
     * @param action
     * @param bundle
     * @param context
     */
    public static void sendPrinterAction(String action, Bundle bundle, POSlibApp context) {
        // Each start, stop and query action in this class reaches the printer service through this
        // one delegation to the application object.
        context.sendPrinterIntents(action, bundle);
    }

    /**
     * Persist Device with current date if it is not in the list of added devices yet.
     *
     * @param context
     * @param device
     * @param devices
     */
    public static void addDevice(Context context, Device device, List<Device> devices) {
        // The device is persisted only when nothing in the given list matches it by isSameDevice.
        // Unlike persistDevice, this method sends no change broadcast.
        if (!PBLDeviceUtils.isDeviceAdded(device, context, devices)) {
            device.persistWithTime(PBLDateUtils.getDate());
        }
    }

    /**
     * Persist Device with current date and notify about device changes
     *
     * @param context
     * @param device
     */
    public static void persistDevice(Context context, Device device) {
        // Persists without checking for duplicates, stamping the row with the current date.
        device.persistWithTime(PBLDateUtils.getDate());
        // The broadcast lets listeners reload their device lists after the write.
        context.sendBroadcast(new Intent("action_devices_changes"));
    }

    public static void connectWithDevice(POSlibApp context, Device device) {
        // The switch has no default branch, so a device of any other type, such as qr_code, is
        // neither started nor checked here.
        switch (device.getType()) {
            case scale:
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_device", device);

                // A scale is not started directly. Instead the printer service is started with a
                // check action and the device in the extras, bypassing sendPrinterAction.
                Intent service = new Intent(context, context.getPrinterService());
                service.setAction("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_CHECK");
                service.putExtras(bundle);
                context.startService(service);
                break;
            case barcode:
            case card_reader:
            case pan:
            case nfc:
                startDeviceThread(context, device);
                break;
        }
    }

    public static void connectWithDevices(POSlibApp context) {
        List<Device> devices = PBLDeviceUtils.getAddedDevices(context.getTerminalShortId());
        for (Device device : devices) {
            // getAddedDevices returns active rows whether or not they are selected, so this check
            // limits the loop to selected devices.
            if (device.isSelected()) {
                if (device.getType() == DeviceType.card_reader || device.getType() == DeviceType.barcode || device.getType() == DeviceType.pan) {
                    startDeviceThread(context, device);
                } else if (device.getType() == DeviceType.scale) {
                    connectWithDevice(context, device);
                } else if (device.getType() == DeviceType.nfc) {
                    // An NFC device is connected only over Bluetooth. Otherwise it is skipped, and
                    // inside startDeviceThread only the Bluetooth case with the matching scanner
                    // protocol gets an action at all.
                    if (device.getConnectionType() == DeviceConnectionType.bluetooth) {
                        connectWithDevice(context, device);
                    }
                }
            }
        }
    }


    /**
     * Disconnect with Scale
     *
     * @param context
     * @param device
     */
    public static void disconnectScale(POSlibApp context, Device device) {
        // A null device is ignored and nothing is sent.
        if (device != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_device", device);
            sendPrinterAction("org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_DISCONNECT", bundle, context);
        }
    }

    /**
     * Stop thread for device
     *
     * @param context
     * @param device
     */
    public static void stopDeviceThread(POSlibApp context, Device device) {
        if (device != null) {
            Bundle bundle = new Bundle();
            String action = null;
            // For qr_code, and for an NFC device that is not Bluetooth with the matching scanner
            // protocol, action stays null and is still passed to sendPrinterAction.
            switch (device.getType()) {
                case scale:
                    action = "org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_STOP";
                    break;
                case nfc:
                    if (DeviceConnectionType.bluetooth == device.getConnectionType() && Device.ScannerProtocol.ACR1255U.name().equals(device.getProtocol())) {
                        action = "org.velterix.galmelor.printer.ACTION_CARD_ACR1255_BT_THREAD_STOP";
                    }
                    break;
                case barcode:
                    action = "org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_STOP";
                    break;
                case qr_code:
                    break;
                case card_reader:
                case pan:
                    // Card readers and pan devices share one stop action per connection type: the
                    // Bluetooth variant when connected over Bluetooth, the wired variant in every
                    // other case.
                    action = DeviceConnectionType.bluetooth == device.getConnectionType() ? "org.velterix.galmelor.printer.ACTION_CARD_READER_BT_THREAD_STOP" : "org.velterix.galmelor.printer.ACTION_CARD_READER_THREAD_STOP";
                    break;
            }
            // Every stop request carries the device under the same extra key that the start
            // requests use.
            bundle.putSerializable("bundle_device", device);
            sendPrinterAction(action, bundle, context);
        }
    }

    /**
     * Start thread for device
     *
     * @param context
     * @param device
     * @param isPing
     */
    public static void startDeviceThread(POSlibApp context, Device device, boolean isPing) {
        Bundle bundle = new Bundle();
        String action = null;
        // The start mapping matches stopDeviceThread case for case, except that qr_code has a
        // start action here while the stop switch leaves it null.
        switch (device.getType()) {
            case scale:
                action = "org.velterix.galmelor.printer.ACTION_WEIGHT_THREAD_START";
                break;
            case nfc:
                if (DeviceConnectionType.bluetooth == device.getConnectionType() && Device.ScannerProtocol.ACR1255U.name().equals(device.getProtocol())) {
                    action = "org.velterix.galmelor.printer.ACTION_CARD_ACR1255_BT_THREAD_START";
                }
                break;
            case barcode:
                action = "org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_START";
                break;
            case qr_code:
                action = "org.velterix.galmelor.printer.ACTION_QR_CODE_THREAD_START";
                break;
            case card_reader:
            case pan:
                action = DeviceConnectionType.bluetooth == device.getConnectionType() ? "org.velterix.galmelor.printer.ACTION_CARD_READER_BT_THREAD_START" : "org.velterix.galmelor.printer.ACTION_CARD_READER_THREAD_START";
                break;
        }
        if (isPing) {
            // The ping flag is stored under the barcode check action string as a boolean extra.
            // The key is the same for every device type, not only for barcode devices.
            bundle.putBoolean("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK", true);
        }
        bundle.putSerializable("bundle_device", device);
        sendPrinterAction(action, bundle, context);
    }

    public static void startDeviceThread(POSlibApp context, Device device) {
        // A plain start sends no ping flag.
        startDeviceThread(context, device, false);
    }

    /**
     * Get all active devices of the terminal
     */
    public static List<Device> getAddedDevices(String terminalShortId) {
        // The where-string is built by concatenation, with terminalShortId placed between single
        // quotes exactly as given. Unselected devices are included.
        String where = "active=1 AND terminal_short_id='" + terminalShortId + "' ";
        return DeviceTableWelroRia.get(where, null);
    }

    /**
     * Get all active and selected devices of the terminal
     */
    public static List<Device> getSelectedDevices(String terminalShortId) {
        String where = "active=1 AND selected =1 AND terminal_short_id='" + terminalShortId + "' ";
        return DeviceTableWelroRia.get(where, null);
    }

    /**
     * Get selected FROB payment terminals
     */
    public static List<Device> getAllFrobTerminal(String terminalShortId) {
        // The enum constants are concatenated through their string form, so the query matches only
        // if that form equals the values stored in the device_type and protocol columns.
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND protocol='" + Device.TerminalProtocol.FROB
                + "' AND terminal_short_id='" + terminalShortId + "' ";
        return DeviceTableWelroRia.get(where, null);
    }

    /**
     * Find added device by id
     */
    public static Device getDevice(String id, String terminalShortId) {
        List<Device> devicesList = getAddedDevices(terminalShortId);
        for (Device dev : devicesList) {
            // Loads every added device and compares each id's string form with the given id. A
            // null id matches nothing, so the method returns null.
            if (dev.getId().toString().equals(id)) {
                return dev;
            }
        }
        return null;
    }


    /**
     * Get selected payment terminals
     */
    public static List<Device> getPaymentTerminals(String terminalShortId) {
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId + "'";
        return DeviceTableWelroRia.get(where, null);
    }

    public static PaymentTerminalCount isPaymentTerminal(String terminalShortId, Order order) {
        // Skip wins over the count: when the delivery preference is set and the order's target is
        // delivery, no query runs at all.
        if (PBLPreferencesUtils.isDeliverySkipCardPayment() && order.getTarget() == Target.delivery) {
            return PaymentTerminalCount.skip;
        }
        return isPaymentTerminal(terminalShortId);
    }

    /**
     * The payment terminal selected on this terminal, the first when there are several, or null.
     */
    public static Device getPaymentTerminal(String terminalShortId) {
        List<Device> paymentTerminals = getPaymentTerminals(terminalShortId);
        // "First" means first in the order the table helper returns the rows. The query has no
        // ORDER BY clause.
        return paymentTerminals.isEmpty() ? null : paymentTerminals.get(0);
    }

    /**
     * Get how many payment terminals are selected
     */
    public static PaymentTerminalCount isPaymentTerminal(String terminalShortId) {
        // The list size maps to three values. For example, zero selected terminals give none, one
        // gives one, and two or more give few.
        List<Device> paymentTerminals = getPaymentTerminals(terminalShortId);
        if (paymentTerminals.isEmpty()) {
            return PaymentTerminalCount.none;
        }
        if (paymentTerminals.size() == 1) {
            return PaymentTerminalCount.one;
        }
        return PaymentTerminalCount.few;
    }

    /**
     * Get selected SumUp payment terminal
     */
    public static Device getSumUpPaymentTerminal(String terminalShortId) {
        // Each protocol-specific lookup returns at most one row through getFirst. isReader below
        // treats a null from getFirst as no match.
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.SumUp.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get added SumUp payment terminal irrespective of selection status
     */
    public static Device getAllSumUpPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.SumUp.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get selected PAX PeP payment terminal
     */
    public static Device getPAXPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.PAX_PeP.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get selected PeP SoftPos payment terminal
     */
    public static Device getPepSoftPosPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.PePSoftPos.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get selected eService SoftPos payment terminal
     */
    public static Device getEserviceSoftposPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.eServiceSoftPos.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get ITCard pos terminal
     */
    public static Device getITCardPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.ITCARD.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get Viva Wallet SoftPos payment terminal irrespective of selection status
     */
    public static Device getVivaPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.VivaWalletSoftPos.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get selected Pridalia SoftPos payment terminal
     */
    public static Device getPridaliaPaymentTerminal(String terminalShortId) {
        String where = "active=1 AND selected=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.PridaliaSoftPos.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get Pridalia pos terminal irrespective of selection status
     */
    public static Device getAllPridaliaPaymentTerminal(String terminalShortId) {
        // The selected condition is left out, so any active Pridalia SoftPos terminal matches.
        String where = "active=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND protocol ='" + Device.TerminalProtocol.PridaliaSoftPos.name() + "' ";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get PAX pos terminal irrespective of selection status
     */
    public static Device getAllPAXPaymentTerminal(String terminalShortId) {
        // The OR alternatives are wrapped in parentheses because AND binds tighter than OR.
        // Without them, a row with the second or third protocol would match from any terminal,
        // inactive or not.
        String where = "active=1 AND device_type='" + DeviceType.payment_terminal
                + "' AND terminal_short_id='" + terminalShortId
                + "' AND (" +
                "protocol ='" + Device.TerminalProtocol.PAX.name() + "' OR " +
                "protocol ='" + Device.TerminalProtocol.PAX_ELAVON.name() + "' OR " +
                "protocol ='" + Device.TerminalProtocol.PAX_PeP.name() + "'" +
                ")";
        return DeviceTableWelroRia.getFirst(where, null);
    }

    /**
     * Get PAX POS printer irrespective of selection status
     */
    public static Printer getAllPAXPrinter(String terminalShortId) {
        // Printers are looked up in the printer table, where the type column holds the connection
        // type.
        String where = "active=1 AND type='" + DeviceConnectionType.pax_socket
                + "' AND terminal_short_id='" + terminalShortId + "' ";
        return PrinterTableWelroRia.getFirst(where, null);
    }

    /**
     * Check if there is an active localhost ObdeRa network printer
     */
    public static boolean hasObdeRaLocalhostPrinter(POSlibApp context) {
        List<Printer> printers = context.getPrinters();
        for (Printer printer : printers) {
            // All four conditions must hold: the printer is active, uses a network connection,
            // uses the OBDERA protocol, and is on localhost.
            if (printer.isActive()
                    && printer.getConnectionType() == DeviceConnectionType.net
                    && printer.getProtocol() == Printer.Protocol.OBDERA
                    && printer.isLocalhost()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if any CFD device is selected
     */
    public static boolean isCFD(String terminalShortId) {
        String where = "active=1 AND selected =1 AND device_type='" + DeviceType.cfd
                + "' AND terminal_short_id='" + terminalShortId + "' ";
        return !DeviceTableWelroRia.get(where, null).isEmpty();
    }

    /**
     * Get selected CFD devices
     */
    public static List<Device> getSelectedCFD(String terminalShortId) {
        String where = "active=1 AND selected =1 AND device_type='" + DeviceType.cfd
                + "' AND terminal_short_id='" + terminalShortId + "' ";
        return DeviceTableWelroRia.get(where, null);
    }

    /**
     * Get list of selected barcode scanners
     */
    public static List<Device> getSelectedBarcode(String terminalShortId) {
        String where = "active=1 AND selected =1 AND device_type='" + DeviceType.barcode
                + "' AND terminal_short_id='" + terminalShortId + "' ";
        return DeviceTableWelroRia.get(where, null);
    }

    /**
     * Get list of selected scales
     */
    public static List<Device> getSelectedScale(String terminalShortId) {
        String where = "active=1 AND selected =1 AND device_type='" + DeviceType.scale
                + "' AND terminal_short_id='" + terminalShortId + "' ";
        return DeviceTableWelroRia.get(where, null);
    }

    /**
     * Send message to the selected network and Bluetooth CFD devices
     *
     * @param message
     * @param context
     */
    public static void sendCFDMessage(String message, POSlibApp context) {
        List<Device> devices = getSelectedCFD(context.getTerminalShortId());
        if (!devices.isEmpty()) {
            // The connected network devices are copied into a new list before the nested loops
            // walk it.
            List<BistroDevice> connectedRBDevices = new ArrayList<>(context.getConnectedToNetworkDevices());
            for (Device device : devices) {
                for (BistroDevice connectedDevice : connectedRBDevices) {
                    // A selected network display is matched to connected devices by name. If two
                    // connected entries share the display's name, the message is submitted once
                    // for each.
                    if (device.getConnectionType() == DeviceConnectionType.net && connectedDevice.getName().equals(device.getDeviceName())) {
                        SyncDevicesContentThread.getExecutorForCfd().submit(new SendCFDThread(message, connectedDevice, context));
                    }
                }
            }
            // Bluetooth displays are sent to in a second pass. A selected display with any other
            // connection type, such as local_socket, gets nothing from this overload.
            for (Device device : devices) {
                if (device.getConnectionType() == DeviceConnectionType.bluetooth) {
                    SyncDevicesContentThread.getExecutorForCfd().submit(new SendBTCFDThread(message, device, context));
                }
            }
        }
    }

    public static void sendCFDMessage(String message, String name, POSlibApp context) {
        // Network devices are matched only by name here, whether or not they belong to a selected
        // display row.
        List<BistroDevice> connectedRBDevices = new ArrayList<>(context.getConnectedToNetworkDevices());
        for (BistroDevice connectedDevice : connectedRBDevices) {
            if (connectedDevice.getName().equals(name)) {
                SyncDevicesContentThread.getExecutorForCfd().submit(new SendCFDThread(message, connectedDevice, context));
            }
        }

        List<Device> devices = getSelectedCFD(context.getTerminalShortId());
        if (!devices.isEmpty()) {
            for (Device device : devices) {
                // The local broadcast goes out only when the name equals this terminal's own short
                // id. It is sent once for each selected local_socket display, so two such rows
                // produce two broadcasts.
                if (device.getConnectionType() == DeviceConnectionType.local_socket && context.getTerminalShortId().equals(name)) {
                    Intent intent = new Intent();
                    intent.putExtra("bundle_object", message);
                    intent.putExtra("terminal_short_id", context.getTerminalShortId());
                    intent.setAction("action_cfd_event");
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    public static void sendCFDMessage(String message, BluetoothSocket bluetoothSocket, POSlibApp context) {
        // Replies on an already open Bluetooth socket through the same executor used by the other
        // overloads.
        SyncDevicesContentThread.getExecutorForCfd().submit(new SendBTCFDResponseThread(message, bluetoothSocket, context));
    }

    /**
     * Broadcast a request to refresh devices
     *
     * @param context
     */
    public static void refreshDevices(POSlibApp context) {
        // Sends the same action string as getDevicesConnectedBluetoothDevices, but as a plain
        // broadcast instead of through the printer service.
        Intent intent = new Intent("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
        context.sendBroadcast(intent);
    }

    /**
     * Ask the printer service for devices
     *
     * @param context
     */
    public static void getDevicesConnectedBluetoothDevices(POSlibApp context) {
        Bundle bundle = new Bundle();
        // The bundle is empty; the action string alone carries the request.
        sendPrinterAction("org.velterix.galmelor.printer.ACTION_GET_DEVICES", bundle, context);
    }

    /**
     * Check if device is already added or not
     *
     * @param device
     * @return true if is already added, false otherwise
     */
    public static boolean isDeviceAdded(Device device, Context context, List<Device> devices) {
        // Returns true on the first device that isSameDevice reports as equal. An empty list
        // always gives false.
        for (Device row : devices) {
            if (device.isSameDevice(row)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the device from the list that is the same as the given one
     *
     * @param device
     * @return matching device from the list, null otherwise
     */
    public static Device getDevice(Device device, Context context, List<Device> devices) {
        // Returns the list's own instance, not the argument, so callers can work with the row as
        // it was loaded.
        for (Device dev : devices) {
            if (device.isSameDevice(dev)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Get the Bluetooth adapter address, or null if there is no adapter
     */
    public static String getBTAddress() {
        String btAddress = null;
        // The default adapter is null on hardware without Bluetooth, and in that case the method
        // returns null.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            btAddress = bluetoothAdapter.getAddress();
        }
        return btAddress;
    }

    /**
     * Get active caller and payment terminal devices
     */
    public static List<Device> getNetworkDevices(POSlibApp context) {
        List<Device> devices = getAddedDevices(context.getTerminalShortId());
        List<Device> networkDevices = new ArrayList<>();
        for (Device device : devices) {
            // The isActive test repeats the query's active=1 condition. Only caller and
            // payment_terminal types are kept, in the list's original order.
            if (device.isActive() && (device.getType() == DeviceType.caller || device.getType() == DeviceType.payment_terminal)) {
                networkDevices.add(device);
            }
        }
        return networkDevices;
    }

    /**
     * This method is using to check if app is ready for ObdeRa application
     *
     * @param context
     * @return
     */
    public static boolean isReadyForObdeRa(POSlibApp context) {
        // Either Sunmi printer is enough, but ObdeRa must also be installed.
        return (context.getSunmiPrinter() != null || context.getSunmiPrinterX() != null) && PBLUtils.isObdeRaInstalled(context);
    }

    /**
     * Check if NFC is enabled or an nfc, barcode or card reader device is selected
     */
    public static boolean isReader(String terminalShortId, POSlibApp context) {
        // When NFC is enabled on the device itself, the method returns true without querying the
        // database.
        final NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        if ((manager != null && manager.getDefaultAdapter() != null && manager.getDefaultAdapter().isEnabled())) {
            return true;
        }
        // The three device types are grouped in parentheses so that the active, selected and
        // terminal filters apply to each of them.
        String where = "active=1 AND selected=1 AND (" +
                "device_type='" + DeviceType.nfc + "' OR "
                + "device_type='" + DeviceType.barcode + "' OR "
                + "device_type='" + DeviceType.card_reader + "'" +
                ") AND "
                + "terminal_short_id='" + terminalShortId + "'";
        Device scanner = DeviceTableWelroRia.getFirst(where, null);
        return scanner != null;
    }

    /**
     * Find a connected Usb device matching product and vendor id from the listener
     *
     * @param context
     * @param usbDevice
     * @param usb
     * @return
     */
    public static UsbDevice getUsbDevice(POSlibApp context, OnPrinterAndDeviceUsbListener usbDevice, UsbManager usb) {
        // The USB manager returns a map of attached devices, and only its values are needed here.
        Map<String, UsbDevice> listOfDevices = usb.getDeviceList();
        List<UsbDevice> listOfConnectedDevices = new ArrayList<>();
        for (Map.Entry<String, UsbDevice> deviceEntry : listOfDevices.entrySet()) {
            listOfConnectedDevices.add(deviceEntry.getValue());
        }

        for (UsbDevice uDevice : listOfConnectedDevices) {
            // A device matches only when both its product id and vendor id equal the listener's.
            // The first match is returned, or null when none is attached.
            if (uDevice.getProductId() == usbDevice.getProductId() && uDevice.getVendorId() == usbDevice.getVendorId()) {
                return uDevice;
            }
        }
        return null;
    }
}
