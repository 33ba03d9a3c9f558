/*
 * Lists saved caller devices as settings rows and, when a row or its add button is tapped,
 * contacts that device over TCP on a background thread. getView fills a reused holder for each row
 * and points both clickable views at one shared listener. The holder stored as each view's tag is
 * how the listener finds the tapped device. pingDevice sends a BroadcastObject, records the device
 * as seen, and posts a return to the previous fragment onto the activity's handler. On any failure
 * it only logs.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;

class POScallerAdapter extends ArrayAdapter<Device> {

	private SettingsActivity activity;
	private LayoutInflater inflater;

	public POScallerAdapter(SettingsActivity context, int textViewResourceId, ArrayList<Device> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		this.activity = context;
	}

	/*package*/ static class CallerDeviceHolder {
		View rootView;
		ImageButton addButton;
		EditText nameEdit;
		TextView ipText;
		/**
		 * Reassigned on every bind, so clicks on a recycled row act on the item that row currently
		 * shows.
		 */
		Device device;
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// the overlay permission is requested first; the device is contacted once the settings screen returns
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
				final Intent intentOverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
				activity.openActivityForResult(intentOverlay, null, resultIntent -> handleOverlayResult(view, resultIntent));
			}
			else {
				checkDeviceAsync(view);
			}
		}

		private void handleOverlayResult(final View view, final Intent resultIntent) {
			checkDeviceAsync(view);
		}
	};

	private void returnToPrevious(){
		activity.returnToPreviousFragment();
	}

	/**
	 * Runs off the UI thread, started by checkDeviceAsync, because it blocks on the network. The
	 * tag on either the row or the add button is the same CallerDeviceHolder, so either view leads
	 * to the same device.
	 */
	private void pingDevice(final View view) {
		try {
			final Device printer = ((CallerDeviceHolder) view.getTag()).device;
			try (Socket socket = new Socket()) {
			socket.setSoTimeout(20000);
			// Gives up after 3 s if the device cannot be reached and after 20 s on a blocked read.
			// Either failure lands in the catch below, so nothing is updated and the screen stays.
			socket.connect(new InetSocketAddress(printer.getDeviceAddress(), 5002), 3000);
			final DataOutputStream outToCaller = new DataOutputStream(socket.getOutputStream());

			BroadcastObject broadcastObject = new BroadcastObject(PBLNetworkUtils.getIPAddress(true), "4999",
			                                                      activity.getApp().getTerminalShortId(), BroadcastMessageType.reponse, activity.getApp().getLocationId(),
					new ArrayList<>(), null, activity.getApp());
			// The hash sum is computed from the message timestamp and the target's serial number,
			// and it is set before toString so the sent text carries it.
			broadcastObject.setHashSum(BroadcastObject.createHashSumForCaller(broadcastObject.getTimestamp(), printer.getDeviceSerialNumber()));
			PBLAppConnectionUtils.sendBroadCastObject(outToCaller, broadcastObject.toString().getBytes("UTF8"));
			outToCaller.flush();
			outToCaller.close();
			}
			// Reached only after a successful send. The last-seen time is stored only when the
			// device reports it is ready for an update.
			if(printer.isReadyToUpdateLastTimeSeenAt()) {
				final Date now = PBLDateUtils.getDate();
				printer.setLastTimeSeenAt(now);
				printer.persistWithTime(now);
			}

			if (activity != null && !activity.isDestroyed()){
				// Fragment navigation has to run on the UI thread, so it is posted to the
				// activity's handler, and it is skipped if the activity is already destroyed.
				activity.getHandler().post(this::returnToPrevious);
			}
		} catch (Exception e) {
			Log.e(POScallerAdapter.class.getSimpleName(), "network devices service error", e);
		}
	}

	private void checkDeviceAsync(final View view) {
		new Thread(() -> pingDevice(view)).start();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallerDeviceHolder printerHolder;
		View rowView = convertView;

		if (rowView == null) {

			// Inflates only when no recycled row is offered. Otherwise the holder saved in the tag
			// is reused, which avoids repeating the findViewById lookups.
			rowView = inflater.inflate(activity.isTm() ? R.layout.listview_tm_settings_poscaller : R.layout.listview_settings_poscaller,
					parent, false);
			printerHolder = new CallerDeviceHolder();
			printerHolder.rootView = rowView;

			printerHolder.addButton = rowView.findViewById(R.id.add_printer);
			printerHolder.nameEdit = rowView.findViewById(R.id.edittext_printer_name);
			printerHolder.ipText = rowView.findViewById(R.id.edittext_printer_ip);
			// Both the row and the add button carry the holder, because the shared listener reads
			// the device from whichever view was clicked.
			printerHolder.addButton.setTag(printerHolder);
			rowView.setTag(printerHolder);
		} else {
			printerHolder = (CallerDeviceHolder) rowView.getTag();
		}

		Device printer = getItem(position);
		if (printer != null) {
			printerHolder.nameEdit.setText(printer.getDeviceName());
			printerHolder.ipText.setText(printer.getDeviceAddress());

			printerHolder.rootView.setOnClickListener(clickListener);
			printerHolder.addButton.setOnClickListener(clickListener);
			printerHolder.device = printer;
		}
		return rowView;
	}
}
