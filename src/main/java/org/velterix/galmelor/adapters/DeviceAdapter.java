/*
 * Shows each BistroDevice as a list row with its name, IP and last-connection text. On the non-TM
 * layout the row also has a checkbox, ticked when printers are attached to that device. Rows are
 * read from the devices collection rather than from the base adapter's own storage, so add and
 * remove update both to keep the two in step. Views are found once per row and reused through a
 * DeviceHolder kept in the row's tag.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.BistroDevice;

import java.util.Collection;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class DeviceAdapter extends ArrayAdapter<BistroDevice> implements Constants {
	public LayoutInflater inflater;
	public BistroActivity activity;
	/**
	 * Raw collection that getView reads by casting it to List, so whatever is stored here must be
	 * a List. setDevices replaces it without touching the base adapter's copy.
	 */
	public Collection devices;
	
	public DeviceAdapter(BistroActivity activity, int textViewResourceId,
			List<BistroDevice> printers) {
		super(activity, textViewResourceId, printers);
		this.inflater = LayoutInflater.from(activity);
		this.devices = printers;
		this.activity = activity;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		DeviceHolder holder;
		if(convertView==null){
			// The layout is chosen by activity.isTm(). The TM layout has no printer checkbox,
			// which is why that view is only looked up when isTm() is false.
			convertView = inflater.inflate(activity.isTm()?R.layout.listview_device_item_tm:R.layout.listview_device_item, parent, false);
			holder = new DeviceHolder();
			holder.nameView = convertView.findViewById(R.id.device_name);
			holder.ipView = convertView.findViewById(R.id.device_ip);
			if(!activity.isTm()) {
				holder.connectedPrinterCheckBox = convertView.findViewById(R.id.device_connected_printer);
			}
			holder.lastConnectionView = convertView.findViewById(R.id.device_last_connection);
			convertView.setTag(holder);
		}else{
			holder = (DeviceHolder) convertView.getTag();
		}
		// Guards against being asked for a row that devices does not hold. For example, position 3
		// with 3 devices returns the row unfilled instead of throwing.
		if(devices.size() <= position){
			return convertView;
		}
		BistroDevice device = (BistroDevice) ((List) devices).get(position);
		holder.nameView.setText(device.getName());
		holder.ipView.setText(device.getIP());
		holder.lastConnectionView.setText(device.getLastConnection(getContext().getResources()));
		// This field is null on TM rows because the holder never looks it up there, so the
		// checkbox step is skipped.
		if(holder.connectedPrinterCheckBox != null){
			if(device.getAddedPrintersToThisDevice().size() > 0){
				holder.connectedPrinterCheckBox.setChecked(true);
			} else {
				holder.connectedPrinterCheckBox.setChecked(false);
			}
		}
		return convertView;
	}
	
	public void setDevices(Collection<BistroDevice> printers) {
		this.devices = printers;
	}
	
	@Override
	public void add(BistroDevice object) {
		int sizeBefore = devices.size();
		super.add(object);
		// Mirrors the change into the list read by getView, unless the base adapter already added
		// it there, so getView and the base adapter keep seeing the same rows.
		if (devices.size() == sizeBefore) {
			devices.add(object);
		}
	}
	
	@Override
	public void remove(BistroDevice object) {
		// Removes the device from the base adapter and from devices, so getView stops drawing it.
		super.remove(object);
		devices.remove(object);
	}
	
	public static class DeviceHolder {
		public TextView nameView;
	    public TextView ipView;
	    public CheckBox connectedPrinterCheckBox;
	    public TextView lastConnectionView;
	}
}
