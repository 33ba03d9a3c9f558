/*
 * Shows this terminal's printers, followed by its other stored devices, in one list. Each row can
 * be switched on or off, and rows and the spinner open the add, detail and role screens. While the
 * fragment is attached, a background thread asks for connected printers every 3 seconds.
 * printerReceiver takes the reply, trims printers and rebuilds listItems, and devicesReceiver
 * reloads the stored devices. adapter is only created in onCreateView, so the receivers,
 * reloadDevices and handleViva all depend on the view having been built. Row taps go through
 * PrinterAndDeviceListener into onAbstractDeviceChecked, which persists the new selection and
 * sends the add, remove or connect request.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.btwiz.library.BTWiz;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractDevice;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletResponseEvent;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.printer.connections.BluetoothWizPrinterConnection;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.fenvevo.merchant.api.SumUpAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.printers.PrinterAndDeviceAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.device.AddBeaconFragment;
import org.velterix.galmelor.fragments.settings.device.AddCustomerDisplayFragment;
import org.velterix.galmelor.fragments.settings.device.AddPOScallerFragment;
import org.velterix.galmelor.fragments.settings.device.AddTerminalFragment;
import org.velterix.galmelor.fragments.settings.device.PingDeviceFragment;
import org.velterix.galmelor.fragments.settings.other.CfdRoleFragment;
import org.velterix.galmelor.utils.PBKDSUtils;

/**
 * The fragment owns the list model and is also the callback target for PrinterAndDeviceAdapter,
 * which receives this instance in onCreateView.
 */
public class MainDevicesFragment extends AbstractSettingsFragment implements Constants, PrinterCommands {

    public static final String LOG_TAG = "MainDevicesFragment";

    @BindView(R.id.listview_printer_and_devices)
    ListView listPrinterAndDevices;
    @BindView(R.id.spinner_devices_type)
    Spinner spinnerDevices;
    /**
     * Non-printer devices stored for this terminal, cleared and refilled by reloadDevices. As a
     * copy-on-write list, it can be iterated while a refill runs without throwing
     * ConcurrentModificationException.
     */
    public final List<Device> addedDevices = new CopyOnWriteArrayList<>();
    /**
     * Copy of the application's printers made in onCreateView. printerReceiver then prunes it to
     * the printers named in the latest reply. isPrinterAvailable reads it, and its emptiness at
     * creation decides whether the no-printers notice shows.
     */
    public List<Printer> printers = new ArrayList<>();
    /**
     * Backing list of the adapter: every app printer first, then addedDevices. Each refresh clears
     * and rebuilds it in that order, so with 2 printers and 1 scale the scale is item 2.
     */
    public final List<AbstractDevice> listItems = new ArrayList<>();
    public PrinterAndDeviceAdapter adapter;
    public SettingsActivity settingsActivity;
    /**
     * Maps the picked spinner row to a screen: 0 printer, 1 generic device and 2 scale (all
     * through AddDeviceFragment), 3 terminal, 4 beacon, 5 customer display, 6 POS caller, 7 ping.
     * Any other position opens nothing.
     */
    public final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            switch (position) {
                case 0:
                    settingsActivity.injectSettingsFragment(AddDeviceFragment.newInstance(AddDeviceFragment.DeviceTypeFragment.printer), false);
                    break;
                case 1:
                    settingsActivity.injectSettingsFragment(AddDeviceFragment.newInstance(AddDeviceFragment.DeviceTypeFragment.device), false);
                    break;
                case 2:
                    settingsActivity.injectSettingsFragment(AddDeviceFragment.newInstance(AddDeviceFragment.DeviceTypeFragment.scale), false);
                    break;
                case 3:
                    settingsActivity.injectSettingsFragment(new AddTerminalFragment(), false);
                    break;
                case 4:
                    settingsActivity.injectSettingsFragment(new AddBeaconFragment(), false);
                    break;
                case 5:
                    settingsActivity.injectSettingsFragment(new AddCustomerDisplayFragment(), false);
                    break;
                case 6:
                    settingsActivity.injectSettingsFragment(new AddPOScallerFragment(), false);
                break;
                case 7:
                    settingsActivity.injectSettingsFragment(new PingDeviceFragment(), false);
                break;
                default:
                    break;
            }
            // Drops the spinner's entries once a choice has been handled; onCreateView sets them
            // again whenever this fragment's view is rebuilt.
            spinnerDevices.setAdapter(null);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * A separate method so that onCreateView can pass it to spinnerDevices.post as a Runnable.
     */
    private void registerSpinnerListener() {
        spinnerDevices.setOnItemSelectedListener(spinnerListener);
    }

    public final BroadcastReceiver printerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only the connected-printer list extra is understood; any other intent reaching this
            // receiver is just logged.
            if (bundle != null && bundle.containsKey("bundle_connected_printer_list")) {
                List<Printer> connectedPrinters;
                // On API 33 and up the typed getParcelableArrayList overload is used, because the
                // untyped one is deprecated there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    connectedPrinters = bundle.getParcelableArrayList("bundle_connected_printer_list", Printer.class);
                } else {
                    connectedPrinters = bundle.getParcelableArrayList("bundle_connected_printer_list");
                }
                // Removes, through the iterator, every printer missing from the reported list; a
                // null list removes nothing. Example: printers [A, B, C] and reply [A, C] leave
                // [A, C]. Nothing is ever added back here; printers is only refilled in
                // onCreateView.
                Iterator<Printer> iter = printers.iterator();
                while (iter.hasNext()) {
                    Printer printer = iter.next();
                    if (connectedPrinters != null && !connectedPrinters.contains(printer)) {
                        iter.remove();
                    }
                }
                // Rows are rebuilt from the application's full printer list, not the pruned one,
                // so disconnected printers stay listed; isPrinterAvailable exposes which ones were
                // reported.
                listItems.clear();
                listItems.addAll(getApp().getPrinters());
                listItems.addAll(addedDevices);
                adapter.notifyDataSetChanged();
            } else {
                Log.e(LOG_TAG, "corrupted printer notification intent in MainPrinterFragment: " + intent);
            }
        }
    };

    public final BroadcastReceiver devicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the stored devices and refreshes the rows when the device-list broadcast
            // arrives.
            if ("org.velterix.galmelor.printer.ACTION_GET_DEVICES".equals(intent.getAction())) {
                reloadDevices();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Both receivers are registered as not exported, so only broadcasts from this app reach
        // them.
        ContextCompat.registerReceiver(getBistroActivity(), printerReceiver, new IntentFilter("org.velterix.galmelor.printer.CONNECTED_PRINTERS_RESPONSE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getBistroActivity(), devicesReceiver, new IntentFilter("org.velterix.galmelor.printer.ACTION_GET_DEVICES"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Polls the printer service for connected printers while the fragment is attached
        new Thread() {
            @Override
            public void run() {
                PBLUtils.setThreadName(this);
                // isAdded() turns false after detach, which ends the loop. An interrupt is only
                // logged and polling continues.
                while (isAdded()) {
                    PBLPrinterUtils.sendPrinterIntents("org.velterix.galmelor.printer.QUERY_CONNECTED_PRINTERS", getApp());
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, e.toString(), e);
                    }
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached here and set to null in onDestroy; spinnerListener, clickButton,
        // onOpenDrawerClicked and onAbstractDeviceChecked use it in between.
        settingsActivity = getBistroActivity();

        // A LinkedList copy, so printerReceiver's iterator removals change only this fragment's
        // view of the printers, never the application's list.
        printers = new LinkedList<>(getApp().getPrinters());
        listItems.clear();
        listItems.addAll(getApp().getPrinters());
        listItems.addAll(addedDevices);

        View view;

        // isTm picks an alternative layout and spinner drop-down style; the header row is added
        // only for the other layout.
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.fragment_tm_settings_devices_main, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_settings_devices_main, container, false);
        }

        ButterKnife.bind(this, view);
        adapter = new PrinterAndDeviceAdapter(getBistroActivity(), listItems, MainDevicesFragment.this);
        // The notice reflects printers at creation only; later pruning by printerReceiver does not
        // toggle it.
        if (printers.isEmpty()) {
            view.findViewById(R.id.no_printers_information).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.no_printers_information).setVisibility(View.GONE);
            if (!getBistroActivity().isTm()) {
                View header = inflater.inflate(R.layout.listview_settings_printer_header, null, false);
                // The adapter is cleared before addHeaderView because older platform versions
                // accept header views only while no adapter is set.
                listPrinterAndDevices.setAdapter(null);
                listPrinterAndDevices.addHeaderView(header);
                listPrinterAndDevices.setHeaderDividersEnabled(false);
            }
        }

        listPrinterAndDevices.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listPrinterAndDevices.setScrollContainer(false);
        listPrinterAndDevices.setAdapter(adapter);

        // One listener object handles both short and long row clicks.
        PrinterAndDeviceListener listener = new PrinterAndDeviceListener();
        listPrinterAndDevices.setOnItemClickListener(listener);
        listPrinterAndDevices.setOnItemLongClickListener(listener);

        ContextCompat.registerReceiver(getBistroActivity(), devicesReceiver, new IntentFilter("org.velterix.galmelor.printer.ACTION_GET_DEVICES"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Must follow the adapter creation above, since reloadDevices calls adapter. It rebuilds
        // listItems a second time, now with freshly loaded devices.
        reloadDevices();

        // Entries come from the devices_add string array, whose order must match the position
        // switch in spinnerListener.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(settingsActivity, R.layout.spinner_item_categories, settingsActivity.getResources().getStringArray(R.array.devices_add));

        int layoutId = getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_devides_drop_down;
        categoryAdapter.setDropDownViewResource(layoutId);

        spinnerDevices.setAdapter(categoryAdapter);
        spinnerDevices.setSelection(0, false);
        // Listener is attached after the initial selection so that it does not fire immediately
        spinnerDevices.post(this::registerSpinnerListener);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach. Because handleViva is sticky, a Viva
        // response posted earlier is delivered at this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        settingsActivity = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Stops printer replies, device reloads and Viva events from reaching this fragment after
        // it leaves the activity.
        getBistroActivity().unregisterReceiver(printerReceiver);
        getBistroActivity().unregisterReceiver(devicesReceiver);
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @OnClick(R.id.button_add_device)
    public void clickButton() {
        // Same destination as spinner position 0.
        settingsActivity.injectSettingsFragment(AddDeviceFragment.newInstance(AddDeviceFragment.DeviceTypeFragment.printer), false);
    }

    /**
     * Opens the printer's cash drawer, first showing the unlock-pattern screen when the activity
     * requires permission for open_drawer in Order. The printer id travels as a string extra on
     * that intent and is read back by sendOpenDrawerFromIntent.
     */
    public void onOpenDrawerClicked(final Printer printer) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        final String operation = "open_drawer";
        final String view = settingsActivity.getString(R.string.pattern_operation_drawer_open);
        if (settingsActivity.shouldAskForPermission(operation, "Order", view)) {
            Intent unlockPatternIntent = LockPatternActivity.getOpeningIntent(this.settingsActivity, this.settingsActivity.getString(R.string.pattern_operation_drawer_open), null, operation, "Order", this.settingsActivity.getString(R.string.pattern_operation_drawer_open));
            unlockPatternIntent.putExtra("bundle_printer_id", printer.getId().toString());
            openActivityForResult(unlockPatternIntent, LockPatternActivity.class, this::sendOpenDrawerFromIntent);
        } else {
            PBLPrinterUtils.sendOpenDrawerIntent(getApp(), printer);
        }
    }

    /**
     * Looks the printer up in the application by the bundle_printer_id extra; if the extra is
     * absent, UUID.fromString receives null and throws.
     */
    public final void sendOpenDrawerFromIntent(Intent intent) {
        PBLPrinterUtils.sendOpenDrawerIntent(getApp(), getApp().getPrinter(UUID.fromString(intent.getStringExtra("bundle_printer_id"))));
    }
    /**
     * Refills addedDevices for this terminal's short id and rebuilds listItems as printers, then
     * devices. It then refreshes the rows and last calls getDevicesConnectedBluetoothDevices,
     * whose result is not used here.
     */
    public void reloadDevices() {
        addedDevices.clear();
        addedDevices.addAll(PBLDeviceUtils.getAddedDevices(getApp().getTerminalShortId()));
        listItems.clear();
        listItems.addAll(getApp().getPrinters());
        listItems.addAll(addedDevices);
        adapter.notifyDataSetChanged();
        PBLDeviceUtils.getDevicesConnectedBluetoothDevices(getApp());
    }

    public void notifyDatasetChanges() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles a printer or device, records who did it and when, persists the result and refreshes
     * the rows. Null input and any other device kind are ignored.
     */
    public void onAbstractDeviceChecked(final AbstractDevice abstractDevice) {
        if (abstractDevice != null) {
            if (AbstractDevice.AbstractDeviceType.printer == abstractDevice.getDeviceType()) {
                Printer printer = (Printer) abstractDevice;
                if (!printer.isSelected()) {
                    // Selecting a printer with no modes is refused with a toast, and the refresh
                    // redraws the row from the unchanged printer.
                    if (!printer.hasModes()) {
                        showToast(R.string.printer_mode_no_modes_error, 2);
                        notifyDatasetChanges();
                    } else {
                        printer.setSelected(true);
                        // The acting cashier is getCashier() when set, otherwise
                        // getCurrentCashier(); unchecking below uses the same rule.
                        printer.setCheckedBy(settingsActivity.getCashier() != null ? settingsActivity.getCashier() : settingsActivity.getCurrentCashier());
                        printer.setCheckedAt(PBLDateUtils.getDate());
                        PBLPrinterUtils.sendAddPrinterIntent(getApp(), printer);
                        notifyDatasetChanges();
                    }
                } else {
                    printer.setSelected(false);

                    // For Bluetooth printers the socket is closed and removed before the remove
                    // request, so no socket stays open for an unselected printer.
                    if (printer.getConnectionType() == DeviceConnectionType.bluetooth) {
                        BTWiz.closeAndRemoveSocket(BluetoothWizPrinterConnection.getBTSocket(printer));
                        BluetoothWizPrinterConnection.closeConnectionForPrinter(printer);
                    }
                    printer.setUncheckedBy(settingsActivity.getCashier() != null ? settingsActivity.getCashier() : settingsActivity.getCurrentCashier());
                    printer.setUncheckedAt(PBLDateUtils.getDate());
                    PBLPrinterUtils.sendRemovePrinterIntent(getApp(), printer, false);
                    notifyDatasetChanges();
                }
                // Runs on every printer path, including the refused one where nothing changed. The
                // action_printer_changes broadcast then goes out through the application context.
                printer.persistWithTime(PBLDateUtils.getDate());
                getApp().sendBroadcast(new Intent("action_printer_changes"));
            } else if (abstractDevice.getDeviceType() == AbstractDevice.AbstractDeviceType.device) {
                Device device = (Device) abstractDevice;
                // A USB device without permission triggers a permission request first; the toggle
                // below goes ahead whatever the answer.
                if (device.getConnectionType() == DeviceConnectionType.usb) {
                    UsbManager usbManager = (UsbManager) getApp().getSystemService(Context.USB_SERVICE);
                    UsbDevice usbDevice = PBLDeviceUtils.getUsbDevice(getApp(), device, usbManager);
                    if (usbDevice != null && !usbManager.hasPermission(usbDevice)) {
                        Log.i(LOG_TAG, "requesting permission for printer " + device.getDeviceName());

                        Intent askPermissionIntent = new Intent();
                        askPermissionIntent.setAction("org.velterix.galmelor.printer.REQUEST_PERMISSION_PRINTER");
                        askPermissionIntent.putExtra("bundle_new_printer", device.getDeviceName());
                        askPermissionIntent.putExtra("bundle_printer_type", DeviceType.scale);

                        // From API 23 the PendingIntent is immutable. FLAG_UPDATE_CURRENT replaces
                        // the extras of an existing broadcast with request code 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(getApp(), 0, askPermissionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        } else {
                            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(getApp(), 0, askPermissionIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }
                }
                // The new state is the opposite of the stored one: selecting connects and
                // unselecting disconnects. A customer display on a local socket also starts or
                // stops the local presentation, if an order activity exists.
                device.setSelected(!device.isSelected());
                if (device.isSelected()) {
                    PBLDeviceUtils.connectWithDevice(getApp(), device);
                    if (device.getConnectionType() == DeviceConnectionType.local_socket && device.getType() == DeviceType.cfd) {
                        BaseOrderActivity orderActivity = getApp().getBaseOrderActivity();
                        if (orderActivity != null)
                            orderActivity.showLocalPresentation();
                    }
                } else {
                    disconnectWithDevice(device);
                    if (device.getConnectionType() == DeviceConnectionType.local_socket && device.getType() == DeviceType.cfd) {
                        BaseOrderActivity orderActivity = getApp().getBaseOrderActivity();
                        if (orderActivity != null)
                            orderActivity.stopLocalPresentation();
                    }
                }
                device.persistWithTime(PBLDateUtils.getDate());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void disconnectWithDevice(final Device device) {
        // Scales get their own disconnect; card_reader, barcode, nfc and pan types have their
        // device thread stopped; other types are left untouched.
        switch (device.getType()) {
            case scale:
                PBLDeviceUtils.disconnectScale(getApp(), device);
                break;
            case card_reader:
            case barcode:
            case nfc:
            case pan:
                PBLDeviceUtils.stopDeviceThread(getApp(), device);
                break;
            default:
                break;
        }
    }

    /**
     * Settlement outcome is passed to the adapter only if this terminal has a Viva payment
     * terminal. A status equal to TerminalStatus.ok's name counts as success. The sticky event is
     * removed in every case so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleViva(VivaWalletResponseEvent responseEvent) {
        if (PBLDeviceUtils.getVivaPaymentTerminal(getApp().getTerminalShortId()) != null)
            if (TerminalStatus.ok.name().equals(responseEvent.getInfo().getTransactionStatus())) {
                adapter.onTerminalSettlementSuccess();
            } else {
                adapter.onTerminalSettlementFailure();
            }
        EventBus.getDefault().removeStickyEvent(responseEvent);
    }

    /**
     * True for printers still in the pruned list: those named in the last connected-printer reply,
     * or all printers present at creation if no reply has arrived.
     */
    public boolean isPrinterAvailable(Printer printer) {
        return printers.contains(printer);
    }

    /**
     * Logs out of SumUp, shows a notice and refreshes the rows.
     */
    public void logoutSumUp() {
        SumUpAPI.logout();
        showToast(R.string.logout_info, 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * A short click on a printer opens its details. On a customer display over a local socket it
     * opens the role screen, and on any other device it toggles selection. A long click opens
     * details for printers only.
     */
    public class PrinterAndDeviceListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        public PrinterAndDeviceListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition accounts for the header row, whose item is null, so the null check
            // skips taps on the header.
            AbstractDevice abstractDevice = (AbstractDevice) parent.getItemAtPosition(position);
            if (abstractDevice != null) {
                if (AbstractDevice.AbstractDeviceType.printer == abstractDevice.getDeviceType()) {
                    Printer printer = (Printer) abstractDevice;
                    PrinterDetailsFragment printerDetailsFragment = PrinterDetailsFragment.newInstance(printer);
                    getBistroActivity().injectSettingsFragment(printerDetailsFragment, false);
                } else {
                    if (abstractDevice.getConnectionType() == DeviceConnectionType.local_socket && ((Device)abstractDevice).getType()==DeviceType.cfd) {
                        // Looks up the kitchen type in the KDS map under PRESENTATION_TYPE_PORT;
                        // if the lookup throws or finds nothing, the application's kitchen type is
                        // used.
                        KitchenType kitchenType = null;
                        try {
                            kitchenType = PBKDSUtils.getKDSes().get(PRESENTATION_TYPE_PORT);
                        } catch (Exception e) {
                            Log.e("GalmeLor", e.toString(), e);
                        }
                        if(kitchenType==null) {
                            kitchenType = getApp().getKitchenType();
                        }
                        getBistroActivity().injectSettingsFragment(CfdRoleFragment.instance(kitchenType, getApp()), false);
                    } else {
                        onAbstractDeviceChecked(abstractDevice);
                    }
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AbstractDevice abstractDevice = (AbstractDevice) parent.getItemAtPosition(position);
            if (abstractDevice != null && AbstractDevice.AbstractDeviceType.printer == abstractDevice.getDeviceType()) {
                Printer printer = (Printer) abstractDevice;
                PrinterDetailsFragment printerDetailsFragment = PrinterDetailsFragment.newInstance(printer);
                getBistroActivity().injectSettingsFragment(printerDetailsFragment, false);
                return true;
            }
            // Returning false reports the long press as unhandled for non-printer rows and for the
            // header.
            return false;
        }
    }
}
