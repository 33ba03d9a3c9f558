/*
 * A settings screen for adding a customer-facing display. find runs when the view is created and
 * on refresh. It shows a manual-add row when the selected live-video media route has a
 * presentation display, fills a list adapter with the app's network-connected devices and starts a
 * full scan on the client thread. The manual row calls connectLocalDevice, which reuses or builds
 * a local-socket cfd Device, hands it to the settings activity and shows the local presentation
 * when an order activity exists. A receiver registered in onAttach and removed in onDetach
 * forwards bond and adapter state changes to the current adapter.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.sync.ClientThread;
import com.galmelor.poslib.utils.BistroDevice;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.printers.ClientDisplayAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.welroria.generated.DeviceTableWelroRia;

public class AddCustomerDisplayFragment extends AbstractSettingsFragment implements Constants {

    public static final String LOG_TAG = AddCustomerDisplayFragment.class.getSimpleName();
    @BindView(R.id.manually_add_layout)
    View addManuallyView;
    @BindView(R.id.listview_active_devices)
    ListView devicesList;
    @BindView(R.id.button_refresh)
    Button buttonRefresh;
    @BindView(R.id.cfd_bt_info)
    TextView cfdInfo;
    /**
     * The context the receiver was registered on, kept so onDetach unregisters on the same one; it
     * is set to null afterwards, so a repeated detach skips unregistering.
     */
    public Context attachedContext;
    /**
     * Replaced on every find; the receiver checks for null because a broadcast can arrive before
     * the first find.
     */
    public ClientDisplayAdapter devicesAdapter;
    public final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 0 is the default when the extra is missing; any state other than BOND_BONDED
                // or BOND_BONDING shows the client error toast.
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    if (devicesAdapter != null) {
                        devicesAdapter.onBonded();
                    }
                }
                else if (bondState != BluetoothDevice.BOND_BONDING) {
                    showToast(R.string.cfd_device_error_client, 2);
                }
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (devicesAdapter != null) {
                    // Any adapter state change reaches onEnabled, whether Bluetooth was turned on
                    // or off.
                    devicesAdapter.onEnabled();
                }
            }
        }
    };

    @OnClick(R.id.button_refresh)
    public void find() {
        final List<BistroDevice> connectedClients = getBistroActivity().getApp().getConnectedToNetworkDevices();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final MediaRouter mr = (MediaRouter) getApp().getSystemService(Context.MEDIA_ROUTER_SERVICE);
            final MediaRouter.RouteInfo ri = mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            // The manual row is shown only on API 23 and later, and only when the selected
            // live-video route has a presentation display.
            if (ri.getPresentationDisplay() != null) {
                addManuallyView.setVisibility(View.VISIBLE);
                // The fixed loopback address becomes both the device name and the device address
                // in connectLocalDevice.
                addManuallyView.findViewById(R.id.add_printer).setOnClickListener(view -> onAddManualClick("127.0.0.1", view));
                ((TextView) addManuallyView.findViewById(R.id.edittext_printer_name)).setText(getApp().getTerminalShortId());
                ((TextView) addManuallyView.findViewById(R.id.edittext_printer_ip)).setText(getString(R.string.cfd));
            }
        }

        // A new adapter is built on each refresh, so the list reflects the connected devices as
        // fetched above.
        devicesAdapter = new ClientDisplayAdapter(getBistroActivity(), this, 1, connectedClients);
        devicesList.setAdapter(devicesAdapter);
        // Started after the list is set, on the shared client thread instance for this app.
        ClientThread.getClientThread(getApp()).runFullScan();
    }

    /**
     * Looks up an active cfd record by name for this terminal, or builds a new one. Either way the
     * address and connection type are overwritten, so a stored record is switched to a local
     * socket at this name before being marked selected and connected.
     */
    public final void connectLocalDevice(String deviceName) {
        Device device = DeviceTableWelroRia.
                getFirst("active=1 AND device_type='" + DeviceType.cfd + "' AND " +
                        "device_name='" + deviceName + "' AND terminal_short_id='" + getApp()
                        .getTerminalShortId() + "'", null);

        if (device == null) {
            device = new Device(deviceName, deviceName, DeviceConnectionType.local_socket, DeviceType.cfd,
                    null, 0, getApp().getTerminalShortId());
        }
        device.setDeviceAddress(deviceName);
        device.setConnectionType(DeviceConnectionType.local_socket);
        device.setSelected(true);
        device.setConnected(true);

        getBistroActivity().onDeviceSerialIdRetrieveListener(device);

        final BaseOrderActivity activity = getApp().getBaseOrderActivity();
        if (activity != null) {
            // The local presentation is shown only when an order activity is currently available.
            activity.showLocalPresentation();
        }
    }

    public final void onAddManualClick(final String ip, View v) {
        // Forwards the address as the device name; the clicked view is not read.
        connectLocalDevice(ip);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Listens for both bond changes and adapter on/off changes, and registers on the context
        // passed in here, which attachedContext keeps for onDetach.
        ContextCompat.registerReceiver(context, bondReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        this.attachedContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including attachedContext, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = inflater.inflate(
                getBistroActivity().isTm() ? R.layout.fragment_tm_settings_cfd : R.layout.fragment_settings_cfd, container, false);
        ButterKnife.bind(this, view);

        // Runs on every view creation, so the adapter and manual row are rebuilt for the new
        // views.
        find();

        return view;
    }

    @Override
    public void onDetach() {
        if (attachedContext != null) {
            attachedContext.unregisterReceiver(bondReceiver);
            attachedContext = null;
        }

        super.onDetach();
    }

    /**
     * The info text is hidden for Bluetooth and shown for any other connection type.
     */
    public void changeDeviceType(boolean isBluetooth) {
        if (isBluetooth) {
            cfdInfo.setVisibility(View.GONE);
        } else {
            cfdInfo.setVisibility(View.VISIBLE);
        }
    }
}
