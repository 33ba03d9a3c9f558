/*
 * A worker thread that builds a Printer or Device bean for the given hardware, works out a serial
 * id for it, and hands the result to a listener on the main thread. For Bluetooth the id is the
 * device address, and for a printer with a status command it is kept only if a test connection
 * succeeds. For USB it comes from PBLPrinterUtils.getUsbIdentifier. Calling subscribe starts the
 * thread. The subscribed flag is checked before posting and again on the main thread, so after
 * unsubscribe no callback reaches the listener.
 */
package org.velterix.galmelor.tasks;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.ProtocolListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.connections.BluetoothWizPrinterConnection;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

public class GetSerialIdTask extends Thread implements Subscriber<OnObtainDeviceSerialNumberListener>, Constants
{
    public static final String LOG_TAG = "GetSerialIdTask";

    public final String label;
    public final User user;
    /**
     * Cast to BluetoothDevice or UsbDevice according to connectionType, so the two must agree.
     */
    public final Object hardware;
    public final GalmelorApplication application;
    public final DeviceConnectionType connectionType;
    /**
     * Cast to Printer.Protocol when building printers; for scales only its toString() is stored.
     */
    public final ProtocolListener protocolListener;
    public final DeviceType deviceType;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, not on this
     * worker.
     */
    public final Handler handler;
    public OnObtainDeviceSerialNumberListener listener;
    /**
     * Written by subscribe/unsubscribe on the caller's thread and read from both the worker and
     * the main thread, hence atomic.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    /**
     * run() fills exactly one of printer and device, chosen by deviceType; deliverSerialId reads
     * the same one.
     */
    public Printer printer;
    public Device device;

    public GetSerialIdTask(String label, GalmelorApplication app, User user, Object hardware, DeviceConnectionType connectionType,
        ProtocolListener protocol, DeviceType deviceType)
    {
        application = app;
        this.user = user;
        this.hardware = hardware;
        this.label = label;
        this.connectionType = connectionType;
        this.protocolListener = protocol;
        this.deviceType = deviceType;
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Uses the Bluetooth address as serial; when a status command is supported, the address
    // is only accepted after a successful connection to the printer
    public final String resolveBluetoothSerial()
    {
        String serialId = null;
        Transaction transaction = null;
        BluetoothDevice bDevice = (BluetoothDevice) hardware;
        serialId = bDevice.getAddress();
        if (deviceType == DeviceType.printer)
            transaction = createStatusTransaction();

        if (transaction != null)
        {
            // A separate throwaway Printer is used for the connection test, so the task's own
            // printer is not touched by it.
            Printer tempPrinter = new Printer("temp-printer", hardware,
                DeviceConnectionType.bluetooth, (Printer.Protocol)protocolListener,
                application.getCurrentLocation().getOrganizationId(),
                application.getTerminalShortId(), user);

            if (new BluetoothWizPrinterConnection(transaction, tempPrinter, application, true)
                .execute() == ResponseStatus.SUCCESS)
                Log.i(LOG_TAG, "BT printer conn successful");
            else {
                Log.e(LOG_TAG, "unable to connect to printer");
                application.showToast(R.string.print_get_id_from_bt_failed, 2);
                // Clearing the id makes deliverSerialId report a failure instead of passing on the
                // unverified address.
                serialId = null;
            }
        }

        return serialId;
    }

    public final Transaction createStatusTransaction()
    {
        Transaction transaction = null;
        // Reads this.printer, which run() sets only for DeviceType.printer, so the bluetooth path
        // calls this only for that device type.
        AbstractCommandFactory factory = AbstractCommandFactory.getFactory(printer.getProtocol(),
            application);

        try
        {
            // When the factory returns no command, or throws CommandNotSupportedException below,
            // the result is null and the Bluetooth address is accepted without a connection test.
            AbstractCommand cmd = factory.getStatusGeneral(false, printer);

            if (cmd == null)
                return null;

            transaction = new Transaction(cmd);
        }
        catch (CommandNotSupportedException e)
        {
        }

        return transaction;
    }

    public final void deliverSerialId(String serialId)
    {
        // Checked again here because unsubscribe may run between the post and this callback.
        if (subscribed.get() == true)
        {
            if (serialId != null)
            {
                if (deviceType == DeviceType.printer)
                {
                    printer.setDeviceSerialNumber(serialId);
                    listener.onDeviceSerialIdRetrieveListener(printer);
                }
                else
                    {
                    device.setDeviceSerialNumber(serialId);
                    listener.onDeviceSerialIdRetrieveListener(device);
                }
            }
            else
            {
                // Reached for a failed connection test, a null USB identifier, or a connection
                // type other than bluetooth or usb.
                listener.onFailedSerialIdRetrieve();
                Log.e(LOG_TAG, "device serial id failed");
            }
        }
    }

    public final void postSerialId(final String serialId)
    {
        // If already unsubscribed, nothing is queued at all.
        if (subscribed.get() == true)
            handler.post(() -> deliverSerialId(serialId));
    }

    @Override
    public void run()
    {
        long timer = System.nanoTime();
        PBLUtils.setThreadName(this);
        String serialId = null;

        if (deviceType == DeviceType.printer)
        {
            printer = new Printer(label, hardware,
                connectionType, (Printer.Protocol)protocolListener,
                application.getCurrentLocation().getOrganizationId(),
                application.getTerminalShortId(), user);

            // Only ESC/POS printers get a width set, and it is the medium paper width.
            if (protocolListener == Printer.Protocol.ESCPOS)
                printer.setWidth(Printer.PaperWidth.medium);
        }
        else if (deviceType == DeviceType.scale)
            device = new Device(hardware, label, connectionType, deviceType,
                protocolListener.toString(), 0, application.getTerminalShortId());
        else
            device = new Device(hardware, label, connectionType, deviceType, null, 0,
                application.getTerminalShortId());

        // Only bluetooth and usb produce an id; any other type leaves serialId null and ends in
        // onFailedSerialIdRetrieve.
        switch (connectionType)
        {
            case bluetooth:
                serialId = resolveBluetoothSerial();
                break;
            case usb:
                serialId = PBLPrinterUtils.getUsbIdentifier((UsbDevice)hardware);
                break;
            default:
                break;
        }

        postSerialId(serialId);
        Log.i(LOG_TAG, "" + (System.nanoTime() - timer));
    }

    @Override
    public void unsubscribe()
    {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnObtainDeviceSerialNumberListener listener)
    {
        // The listener is stored before start(), so the worker thread sees it.
        this.listener = listener;
        subscribed.set(true);
        // Thread.start() may be called only once, so a second subscribe on the same task throws
        // IllegalThreadStateException.
        start();
    }
}
