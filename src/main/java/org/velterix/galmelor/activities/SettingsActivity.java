package org.velterix.galmelor.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.interfaces.ProtocolListener;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.viewmodels.SettingsViewModel;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportTabletFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryListFragment;
import org.velterix.galmelor.fragments.settings.other.InfoSettingsFragment;
import org.velterix.galmelor.fragments.settings.other.OtherSettingsFragment;
import org.velterix.galmelor.fragments.settings.other.SettingsBlankFragment;
import org.velterix.galmelor.fragments.settings.printing.AddAlertPrinterFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;
import org.velterix.galmelor.fragments.settings.reports.ReportsMainFragment;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;
import org.velterix.galmelor.tasks.GetSerialIdTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The settings screen, opened over the screen the user came from: the settings bar (the group of
 * section buttons) beside the settings fragment now shown. Its fragments go on a stack above the
 * blank fragment it starts with; going back from the first of them, or touching the blank
 * fragment, hides the settings (the screen ends). It also adds the printers and devices the
 * settings fragments find: their serial id is read (GetSerialIdTask) and they are saved.
 */
public class SettingsActivity extends BistroActivity implements OnObtainDeviceSerialNumberListener {
    public static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    /** How the booking module is shown in the modules list: reservations due soon or overdue. */
    public enum BookingState {
        normal, closing, passed
    }

    public BookingState bookingState = BookingState.normal;

    private final List<String> fragmentTags = new ArrayList<>();
    private RadioGroup group;
    private View settingsBar;
    private int containerId;
    private boolean syncing;
    private User cashier;

    /** Asks the user to turn Bluetooth on when it is off (the Bluetooth device settings need it). */
    public static void checkBT(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            try {
                activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } catch (SecurityException e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }
    }

    @Override
    public SettingsViewModel getViewModel() {
        return new ViewModelProvider(this).get(SettingsViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cashier = getIntent().getSerializableExtra("user") instanceof User
                ? (User) getIntent().getSerializableExtra("user") : getCurrentCashier();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        group = new RadioGroup(this);
        group.setId(R.id.radiogroup);
        group.setOrientation(RadioGroup.VERTICAL);
        addSection(R.id.button_settings_devices, R.string.settings_section_devices, MainDevicesFragment::new);
        addSection(R.id.button_settings_reports, R.string.settings_section_reports, ReportsMainFragment::new);
        addSection(R.id.button_history, R.string.settings_order_history, OrderHistoryListFragment::new);
        addSection(R.id.button_settings_other, R.string.settings_section_other, OtherSettingsFragment::new);
        settingsBar = group;
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setContentView(root);

        if (savedInstanceState == null) {
            // the order screen's Connection button asks for the info page (extra keyed by its class name);
            // it takes the blank page's place, so back from it leaves the settings
            Fragment first = getIntent().getBooleanExtra(InfoSettingsFragment.class.getName(), false)
                    ? new InfoSettingsFragment() : new SettingsBlankFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, first, first.getClass().getSimpleName())
                    .commitNow();
        }
        fragmentTags.clear();
        fragmentTags.add(SettingsBlankFragment.class.getSimpleName());
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            fragmentTags.add(getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }
        if (savedInstanceState == null && getIntent().getBooleanExtra("tag_fragment_order_history_main", false)) {
            group.findViewById(R.id.button_history).performClick();
        }
    }

    /** A section button of the settings bar: a click shows the section's first fragment. */
    private void addSection(int id, int label, Supplier<Fragment> section) {
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(view -> injectSettingsFragment(section.get(), true));
        group.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the settings fragment above the current one (back returns to it); with clearStack the
     * fragments above the blank one are dropped first, so back leaves the settings.
     */
    public void injectSettingsFragment(Fragment fragment, boolean clearStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        if (clearStack && manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            while (fragmentTags.size() > 1) {
                fragmentTags.remove(fragmentTags.size() - 1);
            }
        }
        String tag = fragment.getClass().getSimpleName();
        manager.beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
        fragmentTags.add(tag);
    }

    /** An order was changed in its details: the order history list below them loads anew. */
    public void onRefreshOrdersList() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(OrderHistoryListFragment.class.getSimpleName());
        if (fragment instanceof OrderHistoryListFragment && fragment.isAdded()) {
            ((OrderHistoryListFragment) fragment).loadHistory(true);
        }
    }

    /**
     * The tablet's cash report, behind the cash report permission (the lock pattern when it is
     * asked for): the open one is shown, a new one is started when there is none.
     */
    public void checkPermissionsForTabletReports() {
        if (getApp().shouldAskForPermission("access_cash_report", "CashReport")) {
            Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_access_cash_report), null,
                    "access_cash_report", "CashReport");
            openActivityForResult(intent, LockPatternActivity.class, data -> openTabletReport());
        } else {
            openTabletReport();
        }
    }

    public void openTabletReport() {
        CashReport report = PBLDbUtils.getOpenReport(CashReport.CashReportType.tablet, null, getApp());
        if (report == null) {
            CashReportStartAsync.startTabletReport(PBLDateUtils.getDate().getTime(), getCashier(), getApp());
            report = PBLDbUtils.getOpenReport(CashReport.CashReportType.tablet, null, getApp());
        }
        if (report != null) {
            injectSettingsFragment(CashReportTabletFragment.newInstance(report, getCashier()), false);
        }
    }

    /** Back to the fragment shown before the current one; from the first one the settings end. */
    public void returnToPreviousFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            manager.popBackStack();
            fragmentTags.remove(fragmentTags.size() - 1);
        } else {
            hideSettingsBar();
        }
    }

    @Override
    public void onBackPressed() {
        if (!syncing) {
            returnToPreviousFragment();
        }
    }

    public Fragment getCurrentSettingsFragment() {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The tag of the fragment under the current one (the blank fragment's when only one is shown). */
    public String getPreviousFragmentTag() {
        return fragmentTags.size() > 1 ? fragmentTags.get(fragmentTags.size() - 2) : fragmentTags.get(0);
    }

    /** Hides the settings: back to the screen they were opened over. */
    public void hideSettingsBar() {
        settingsBar.setVisibility(View.GONE);
        finish();
    }

    /** While a device is being added (synced) the bar's buttons and back are off. */
    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void setClickableRadioButtons(boolean clickable) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setClickable(clickable);
        }
    }

    public RadioGroup getGroup() {
        return group;
    }

    /** The user the settings were opened for (the lock pattern's user), else the cashier. */
    public User getCashier() {
        return cashier;
    }

    public UsbManager getManager() {
        return (UsbManager) getSystemService(Context.USB_SERVICE);
    }

    // ---------------------------------------------------------------- adding printers and devices

    @Override
    public void onRequestSerialIdListener(UsbDevice usbDevice, String firstPart, ProtocolListener protocolListener, DeviceType deviceType) {
        startSerialIdTask(firstPart, usbDevice, DeviceConnectionType.usb, protocolListener, deviceType);
    }

    @Override
    public void onRequestSerialIdListener(BluetoothDevice bluetoothDevice, String firstPart, ProtocolListener protocolListener, DeviceType deviceType) {
        startSerialIdTask(firstPart, bluetoothDevice, DeviceConnectionType.bluetooth, protocolListener, deviceType);
    }

    @Override
    public void onSmartCardRequestSerialIdListener(UsbDevice usbDevice, String firstPart, Device.ScannerProtocol scannerProtocol, DeviceType deviceType) {
        startSerialIdTask(firstPart, usbDevice, DeviceConnectionType.usb, scannerProtocol, deviceType);
    }

    private void startSerialIdTask(String label, Object hardware, DeviceConnectionType connectionType, ProtocolListener protocol, DeviceType deviceType) {
        setSyncing(true);
        setClickableRadioButtons(false);
        new GetSerialIdTask(label, getApp(), cashier != null ? cashier : getCurrentCashier(), hardware, connectionType, protocol, deviceType)
                .subscribe(this);
    }

    /**
     * A device found by a settings fragment is saved and connected. A Bluetooth reader is started
     * with the check, whose answer (ACTION_GET_DEVICES) takes its add screen back to the devices list;
     * any other device goes back to the devices list at once.
     */
    @Override
    public void onRequestConnectionListener(Device device) {
        PBLDeviceUtils.persistDevice(this, device);
        if (device.getConnectionType() == DeviceConnectionType.bluetooth
                && device.getType() != DeviceType.scale && device.getType() != DeviceType.beacon) {
            PBLDeviceUtils.startDeviceThread(getApp(), device, true);
        } else {
            PBLDeviceUtils.connectWithDevice(getApp(), device);
            injectSettingsFragment(new MainDevicesFragment(), true);
        }
    }

    /**
     * The printer or device with its serial id is saved, and the printer service told; a printer's alert follows.
     * On the main thread: a payment terminal added by address arrives from the app's executor.
     */
    @Override
    public void onDeviceSerialIdRetrieveListener(AbstractBean abstractBean) {
        runOnUiThread(() -> {
            setSyncing(false);
            setClickableRadioButtons(true);
            if (abstractBean instanceof Printer) {
                Printer printer = (Printer) abstractBean;
                printer.persistWithTime(PBLDateUtils.getDate());
                getApp().addOrReplacePrinter(printer);
                getApp().sendBroadcast(new Intent("sync_on_demand"));
                getApp().sendBroadcast(new Intent("action_printer_changes"));
                injectSettingsFragment(AddAlertPrinterFragment.newInstance(printer), false);
            } else if (abstractBean instanceof Device) {
                onRequestConnectionListener((Device) abstractBean);
            }
        });
    }

    @Override
    public void onFailedSerialIdRetrieve() {
        setSyncing(false);
        setClickableRadioButtons(true);
    }
}
