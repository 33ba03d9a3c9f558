/*
 * Lists caller devices that announce themselves by an in-app broadcast. While the fragment is
 * attached, callerReceiver passes the JSON in each action_new_poscaller intent to
 * addBroadcastObject. That method drops entries with no id or one already listed, then reuses a
 * matching caller row from the device table or builds a new Device. It appends the result and
 * refreshes the adapter. addBroadcastObject depends on onCreateView having created devices and
 * adapter first. onCreateView also opens the overlay permission screen when that permission is
 * missing.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.welroria.generated.DeviceTableWelroRia;

public class AddPOScallerFragment extends AbstractSettingsFragment implements Constants {

    @BindView(R.id.connected_usb_printer_list)
    ListView printerList;

    /**
     * Built in onCreateView around the devices list; addBroadcastObject calls notifyDataSetChanged
     * on it after each append.
     */
    public POScallerAdapter adapter;

    /**
     * Raw list holding Device objects. It is replaced with a fresh empty list on every
     * onCreateView, so callers gathered before the view is re-created are no longer shown.
     */
    public ArrayList devices;

    /**
     * The context the receiver was registered with. onDetach unregisters from it and then nulls
     * it, so a later detach skips the unregister.
     */
    public Context attachedContext;

    /** Hands each caller's announcement (SyncDevicesUtils.sendCallerBroadcast) to the list. */
    public final BroadcastReceiver callerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addBroadcastObject(intent.getStringExtra("bundle_poscaller"));
        }
    };

    /**
     * Parses the payload into a BroadcastObject and adds at most one Device per call. A missing
     * extra or malformed JSON ends in an exception that the catch at the end only logs, so that
     * broadcast is dropped.
     */
    public void addBroadcastObject(String bc) {
        try {
            BroadcastObject broadcastObject = SyncDevicesUtils.getGson().fromJson(bc, BroadcastObject.class);
            if (broadcastObject.getId() == null) {
                Log.w(AddPOScallerFragment.class.getSimpleName(), "Ignoring caller broadcast without id");
                return;
            }

            // Callers are matched by serial number against the broadcast id, so a repeat
            // announcement from a listed caller changes nothing, not even its stored address.
            for (Device device : (ArrayList<Device>) devices) {
                if (device.getDeviceSerialNumber().equals(broadcastObject.getId())){
                    return;
                }
            }

            // the id comes from a network broadcast, so quotes are escaped before it goes into the query
            String safeId = String.valueOf(broadcastObject.getId()).replace("'", "''");
            // Looks for an active caller row that belongs to this terminal and has the same
            // serial. A match keeps its stored id, name and creation time.
            Device device = DeviceTableWelroRia.getFirst("active=1 AND terminal_short_id='" + getApp().getTerminalShortId()
                    + "' AND device_serial_number='" + safeId + "' AND device_type='" + DeviceType.caller.name() + "'", null);

            if (device == null) {
                device = new Device();

                device.setSource(PushableAbstractBean.Source.terminal);
                device.setConnected(true);
                device.setSelected(true);
                device.setType(DeviceType.caller);
                device.setActive(true);
                device.setId(UUID.randomUUID());
                device.setCreatedAt(PBLDateUtils.getDate());
                device.setConnectionType(DeviceConnectionType.app);

                // The announcing side's terminal short id becomes the display name, while the
                // device's own terminalShortId is set to this app's.
                device.setDeviceName(broadcastObject.getTerminalShortId());
                device.setDeviceAddress(broadcastObject.getIp());
                device.setDeviceSerialNumber(broadcastObject.getId());
                device.setTerminalShortId(getApp().getTerminalShortId());
            } else {
                device.setConnected(true);
                device.setSelected(true);
                device.setDeviceAddress(broadcastObject.getIp());
            }

            // Appended whether it came from the table or was just built, and the adapter is told
            // to refresh right after.
            devices.add(device);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(AddPOScallerFragment.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(context, callerReceiver, new IntentFilter("action_new_poscaller"), ContextCompat.RECEIVER_NOT_EXPORTED);
        this.attachedContext = context;
    }

    @Override
    public void onDetach() {
        if (attachedContext != null) {
            attachedContext.unregisterReceiver(callerReceiver);
            attachedContext = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, but onCreateView still runs again and
        // replaces devices and adapter.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getBistroActivity().isTm() ? org.velterix.galmelor.R.layout.fragment_tm_settings_poscaller : org.velterix.galmelor.R.layout.fragment_settings_poscaller, container, false);
        ButterKnife.bind(this, view);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
            printerList.setPadding( 200, 0, 200, 0 );

        devices = new ArrayList<>();

        adapter = new POScallerAdapter(getBistroActivity(),
                1, devices);
        printerList.setAdapter(adapter);
        printerList.setEmptyView( view.findViewById(org.velterix.galmelor.R.id.no_printer_to_add) );

        // canDrawOverlays exists only from API 23, so older versions skip the check. When the
        // permission is missing, the system settings screen for this package is opened, and the
        // callback ignores its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  &&!Settings.canDrawOverlays(getBistroActivity())){
            Intent intent;
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getBistroActivity().getPackageName()));
            getBistroActivity().openActivityForResult(intent, null, result -> {

            });
        }

        return view;
    }
}
