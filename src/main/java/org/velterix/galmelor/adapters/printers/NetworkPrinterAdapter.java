/*
 * Each row shows a device name and address that the user can't edit. A tap on the row or its add
 * button builds a Printer for the protocol last given to setProtocol and passes it to the
 * activity. The OBDERA path differs: it calls the registration service on the app's thread pool.
 * It then posts success or failure back through the activity's handler, where the Printer is built
 * from the service response or the row's buttons are re-enabled. Every other protocol builds the
 * Printer at once on the calling thread.
 */
package org.velterix.galmelor.adapters.printers;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.printer.connections.ObdeRaServiceConnection;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

/**
 * Lists discovered network printers and registers the one the user taps. OBDERA devices first
 * have to register with the remote service to get their fiscal id.
 */
public class NetworkPrinterAdapter extends ArrayAdapter<BistroDevice> {

    public LayoutInflater inflater;
    public OnObtainDeviceSerialNumberListener listener;
    public AddPrinterListener clickListener;
    public SettingsActivity activity;
    /**
     * Null until setProtocol is called. Null is treated as ESCPOS when the Printer is built, but
     * then no paper width is set.
     */
    public Printer.Protocol protocol;

    /**
     * The activity is also stored as the listener, so SettingsActivity must implement that
     * interface.
     */
    public NetworkPrinterAdapter(SettingsActivity context, int resouceId, ArrayList<BistroDevice> keys) {
        super(context, resouceId, keys);
        inflater = LayoutInflater.from(context);
        this.listener = context;
        clickListener = new AddPrinterListener();
        this.activity = context;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        NetworkDeviceHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(activity.isTm() ? R.layout.listview_settings_network_device_item_tm : R.layout.listview_settings_network_device_item, parent, false);
            holder = new NetworkDeviceHolder();
            holder.rootView = convertView;
            holder.addPrinter = convertView.findViewById(R.id.add_printer);
            holder.nameView = convertView.findViewById(R.id.edittext_printer_name);
            // Recorded in pixels before any resizing, so getView can restore it on recycled rows.
            holder.defaultTextSize = holder.nameView.getTextSize();
            holder.ipView = convertView.findViewById(R.id.edittext_printer_ip);
            // The name and address fields are neither clickable nor focusable, so they can't be
            // edited here and don't take the focus or the tap.
            holder.ipView.setClickable(false);
            holder.ipView.setFocusable(false);
            holder.nameView.setClickable(false);
            holder.nameView.setFocusable(false);
            // Both the button and the row carry the holder, and the click listener reads it back
            // from either one.
            holder.addPrinter.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (NetworkDeviceHolder) convertView.getTag();
        }
        BistroDevice device = getItem(position);
        if(device != null){
            holder.nameView.setText(device.getName());
            holder.ipView.setText(device.getIP());
            holder.addPrinter.setOnClickListener(clickListener);
            holder.rootView.setOnClickListener(clickListener);
            // Names longer than 10 characters get a smaller text size. Other names get the
            // row's original size back, so a recycled row does not keep the small text.
            if(device.getName() != null && device.getName().length() > 10){
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_smaller));
            } else {
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
            }
        }

        return convertView;
    }

    public class NetworkDeviceHolder {
        public EditText nameView;
        public TextView ipView;
        public ImageButton addPrinter;
        public View rootView;
        public BistroDevice device;
        /**
         * The name field's text size at inflation, in pixels.
         */
        public float defaultTextSize;
    }

    /**
     * Replaces every item with the given list, then redraws.
     */
    public void notifyDataSetChanged(List<BistroDevice> items){
        clear();
        addAll(items);
        super.notifyDataSetChanged();
    }

    public class AddPrinterListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NetworkDeviceHolder holder = (NetworkDeviceHolder) v.getTag();
            // A row with an empty name is ignored.
            if(holder.nameView.getText().toString().isEmpty()){
                return;
            }
            if(protocol == Printer.Protocol.OBDERA){
                // Both click targets are disabled while the network call runs so the device cannot
                // be registered twice. They are enabled again once the call completes.
                holder.addPrinter.setEnabled(false);
                holder.rootView.setEnabled(false);
                // Drops the "TCP:" prefix anywhere in the text; an address without it is left as
                // it is.
                final String ip = holder.ipView.getText().toString().replace("TCP:", "");
                // The service call runs off the UI thread on the app's thread pool.
                activity.getApp().getThreadPoolExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        PBLUtils.setThreadName(this);
                        try {
                            final String response = ObdeRaServiceConnection.registerDevice(ip, activity.getString(R.string.app_name), activity.getApp().getTerminalShortId());
                            final JSONObject jsonObject = new JSONObject(response);
                            // Success only when "status" is exactly "Ok". A missing
                            // "deviceFiscalId" throws and ends up in onRegisterError.
                            if (jsonObject.has("status") && "Ok".equals(jsonObject.getString("status"))) {
                                final String serial = jsonObject.getString("deviceFiscalId");
                                int deviceId = 0;
                                // deviceId stays 0 unless the field holds only digits, for example
                                // "17" gives 17 while "A7" leaves 0.
                                if (jsonObject.has("deviceId") && TextUtils.isDigitsOnly(jsonObject.getString("deviceId"))) {
                                    deviceId = jsonObject.getInt("deviceId");
                                }
                                final int finalDeviceId = deviceId;
                                // Posted to the activity's handler so the views and listener are
                                // used on that handler's thread, not the pool thread.
                                activity.getHandler().post(() -> onRegistered(serial, ip, finalDeviceId, response));
                            } else {
                                activity.getHandler().post(() -> onRegisterFailed(holder));
                            }
                            // The response holds the device credentials, so only its status is logged
                            Log.e(NetworkTerminalAdapter.class.getSimpleName(), jsonObject.optString("status"));
                        } catch (Exception e) {
                            Log.e(NetworkTerminalAdapter.class.getSimpleName(), e.toString(), e);
                            // Any exception, including a JSON parse failure, re-enables the row
                            // through the handler.
                            activity.getHandler().post(() -> onRegisterError(holder));
                        }
                    }

                    // Used when the service answers with a status other than "Ok"; it shows the
                    // same toast as the exception path.
                    public final void onRegisterFailed(NetworkDeviceHolder holder) {
                        activity.showToast(R.string.obdera_failed_connect, 2, new Object[0]);
                        holder.addPrinter.setEnabled(true);
                        holder.rootView.setEnabled(true);
                    }

                    public final void onRegisterError(NetworkDeviceHolder holder) {
                        activity.showToast(R.string.obdera_failed_connect, 2, new Object[0]);
                        holder.addPrinter.setEnabled(true);
                        holder.rootView.setEnabled(true);
                    }

                    // For OBDERA the fiscal id takes the name slot of the Printer and is also its
                    // serial number. The raw response is stored as the credentials and the
                    // deviceId as the product id.
                    public final void onRegistered(String serial, String ip, int deviceId, String response) {
                        Printer printer = new Printer(serial, null, DeviceConnectionType.net, Printer.Protocol.OBDERA,
                                activity.getApp().getCurrentLocation().getOrganizationId(),
                                activity.getApp().getTerminalShortId(),
                                activity.getCashier() != null ? activity.getCashier() : activity.getCurrentCashier());
                        printer.setOrganizationId(((GalmelorApplication) getContext().getApplicationContext()).getCurrentLocation().getOrganizationId());
                        printer.setDeviceAddress(ip);
                        printer.setProductId(deviceId);
                        printer.setDeviceSerialNumber(serial);
                        printer.setObderaCredentials(response);
                        holder.addPrinter.setEnabled(true);
                        holder.rootView.setEnabled(true);
                        listener.onDeviceSerialIdRetrieveListener(printer);
                    }
                });
            } else {
                // Built at once from the name shown in the row; a null protocol becomes ESCPOS.
                Printer printer = new Printer(holder.nameView.getText().toString(), null, DeviceConnectionType.net, protocol != null ? protocol : Printer.Protocol.ESCPOS,
                        activity.getApp().getCurrentLocation().getOrganizationId(),
                        activity.getApp().getTerminalShortId(),
                        activity.getCashier() != null ? activity.getCashier() : activity.getCurrentCashier());
                printer.setOrganizationId(((GalmelorApplication) getContext().getApplicationContext()).getCurrentLocation().getOrganizationId());
                String ip = holder.ipView.getText().toString();
                if(ip.contains("TCP:")){
                    ip = ip.replace("TCP:","");
                }
                // A width is set only when the protocol field is ESCPOS itself, not when it is
                // null.
                if(protocol == Printer.Protocol.ESCPOS){
                    printer.setWidth(Printer.PaperWidth.medium);
                }
                printer.setDeviceAddress(ip);
                listener.onDeviceSerialIdRetrieveListener(printer);
            }
        }

    }

    /**
     * Only affects later clicks; rows are not redrawn because getView never reads the protocol.
     */
    public void setProtocol(Printer.Protocol protocol){
        this.protocol = protocol;
    }
}
