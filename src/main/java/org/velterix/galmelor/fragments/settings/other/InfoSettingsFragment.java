/*
 * Shows a settings page of device and connection facts: business, location and address, device id,
 * logged user, app version and update status, network addresses, Wi-Fi signal, data usage, push
 * connection state, last sync age and ping results. onCreate resolves the ping domain and a first
 * unsynced count. onCreateView binds the views, fills network fields from DHCP or from
 * PBLNetworkUtils, calls reload and starts two self-reposting handler tasks: sync info each second
 * and ping every eight seconds. Push state and ping text arrive through the two callback
 * interfaces, and the destroy callbacks stop the tasks and drop the listener.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AndroidVersion;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.SignalState;
import com.galmelor.poslib.interfaces.OnPusherChangeState;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.pusher.client.connection.ConnectionState;

import java.net.InetAddress;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnPingTaskResult;
import org.velterix.galmelor.tasks.PingTask;

public class InfoSettingsFragment extends AbstractSettingsFragment implements Constants, OnPusherChangeState, OnPingTaskResult {

	/**
	 * Class.toString() prefixes the name with "class ", so log lines carry that prefix too.
	 */
	public static final String LOG_TAG = InfoSettingsFragment.class.toString();

	public TextView businessView;
	public TextView locationNoView;
	public TextView locationView;
	public TextView addressView;
	public TextView deviceView;
	public Button fullSyncButton;
	public TextView notificationView;
	public TextView userLoginView;
	public TextView versionView;
	public TextView versionStatusView;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, and
	 * every runnable posted here runs on that thread.
	 */
	public Handler uiHandler = new Handler();

	public Location currentLocation;
	/**
	 * Milliseconds taken from getApp().getLastSync() in reload; 0 means no sync is known, and
	 * getLastConnection then shows the waiting text.
	 */
	public long lastSyncTime;
	public Runnable pingRunnable;
	public Runnable syncInfoRunnable;
	public TextView syncInfoView;
	public TextView pingInfoView;
	public TextView dataUsageView;
	public TextView netMaskView;
	public TextView ipNumberView;
	public TextView gatewayView;

	public WifiManager wifiManager;
	public WifiInfo wifiInfo;

	/**
	 * Set in onCreate and refreshed each second by updateUnsyncedBeans; it drives the button label
	 * and decides whether a long press may open the dialog.
	 */
	public int unsyncedBeansCount;
	public String domain;
	public PingTask pingTask;
	public TableRow serverInfoRow;
	public TextView serverInfoView;
	public TextView signalLevelView;

	/**
	 * Raised by each CountClick tap and set back to 0 by every long press.
	 */
	public int clickCount = 0;

	public InfoSettingsFragment() {
		// Both branches repost after 1000 ms, so once posted this keeps running each second until
		// removeCallbacks in onDestroyView or onDestroy. Each run refreshes the unsynced count
		// first, then shows the sync age only while SyncService is among the running services.
		syncInfoRunnable = new Runnable() {

			@Override
			public void run() {
				updateUnsyncedBeans();
				String o = getLastConnection(getResources());
				if (isSyncServiceRunning()) {
					syncInfoView.setText(o);

					uiHandler.postDelayed(syncInfoRunnable, 1000);
				} else {
					syncInfoView.setText(R.string.setting_info_syncservice_error);
					uiHandler.postDelayed(syncInfoRunnable, 1000);
				}
			}
		};
	}

	/**
	 * Splits the elapsed time into minutes and remaining seconds; a 125,000 ms gap gives 125 s, so
	 * 2 minutes and 5 seconds followed by the "ago" string. lastSyncTime changes only in reload,
	 * so between reloads the age keeps growing.
	 */
	public String getLastConnection(Resources resources) {
		StringBuilder stringBuilder = new StringBuilder();
		if (lastSyncTime != 0) {
			long nowTime = PBLDateUtils.getDate().getTime();
			// Math.abs keeps the age positive even when the stored sync time lies ahead of the
			// current clock.
			long diff = Math.abs(nowTime - lastSyncTime);
			long diffInSeconds = diff / 1000;

			short minutes = (short) (diffInSeconds / 60);
			short seconds = (short) (diffInSeconds % 60);
			stringBuilder.append(String.valueOf(minutes).toString());
			stringBuilder.append(" ");
			stringBuilder.append(resources.getString(R.string.time_minutes));
			stringBuilder.append(" ");
			stringBuilder.append(String.valueOf(seconds).toString());
			stringBuilder.append(" ");
			stringBuilder.append(resources.getString(R.string.time_seconds));
			stringBuilder.append(" ");
			stringBuilder.append(resources.getString(R.string.time_ago));
		} else {
			stringBuilder.append(resources.getString(R.string.setting_info_waiting));
		}

		return stringBuilder.toString();
	}

	@Override
	public void onChangeState(final ConnectionState state) {
		// The state text is written inside a runnable posted to uiHandler, so the view change runs
		// on the handler's thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				notificationView.setText(getStringForState(state));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved once; because the instance is retained, this survives view rebuilds, and
		// startPinging reads this field, which setHost may replace.
		domain = PBLNetworkUtils.getDomain(getBistroActivity());
		pingRunnable = new PingRunnable(domain);
		unsyncedBeansCount = PBLDbUtils.getUnsyncedBeansCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The tm variant uses a different layout here and different backgrounds and version text
		// in reload.
		if (getBistroActivity().isTm()) {
			view = inflater.inflate(R.layout.fragment_settings_info_tm, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_settings_info, container, false);
		}
		// A retained instance skips onCreate on configuration changes, so domain, runnables and
		// counts persist while the views below are bound again.
		setRetainInstance(true);
		businessView = (TextView) view.findViewById(R.id.general_info_business);
		locationNoView = (TextView) view.findViewById(R.id.general_info_location_no);
		locationView = (TextView) view.findViewById(R.id.general_info_location);
		addressView = (TextView) view.findViewById(R.id.general_info_address);
		deviceView = (TextView) view.findViewById(R.id.general_info_device);
		userLoginView = (TextView) view.findViewById(R.id.user_login);

		fullSyncButton = (Button) view.findViewById(R.id.button_full_sync);

		versionView = (TextView) view.findViewById(R.id.galmelor_version);
		versionStatusView = (TextView) view.findViewById(R.id.galmelor_version_status);
		syncInfoView = (TextView) view.findViewById(R.id.sync_info);
		// Before reload runs, lastSyncTime is still 0 on first creation, so this shows the waiting
		// text until the first tick one second later.
		syncInfoView.setText(getLastConnection(getResources()));

		pingInfoView = (TextView) view.findViewById(R.id.ping_info);
		pingInfoView.setText(getString(R.string.setting_info_waiting));



		signalLevelView = (TextView) view.findViewById(R.id.info_signal_level);
		ipNumberView = (TextView) view.findViewById(R.id.info_ip_number);
		netMaskView = (TextView) view.findViewById(R.id.info_net_mask);
		gatewayView = (TextView) view.findViewById(R.id.info_gateway);
		dataUsageView = (TextView) view.findViewById(R.id.info_data_usage);
		notificationView = (TextView) view.findViewById(R.id.info_notification);

		serverInfoRow = (TableRow) view.findViewById(R.id.server_info_row);
		serverInfoView = (TextView) view.findViewById(R.id.server_info);
		InetAddress ipAddress = null;
		// The application context is used to look up the Wi-Fi service.
		wifiManager = (WifiManager) getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean wifiManagerIsReady = wifiManager != null;
		if (wifiManagerIsReady) {
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			wifiInfo = wifiManager.getConnectionInfo();
			// Wi-Fi data is used only when there is connection info with a network id above -1 and
			// DHCP info exists.
			wifiManagerIsReady = (wifiInfo != null && wifiInfo.getNetworkId() > -1 && dhcpInfo != null);
			if (wifiManagerIsReady) {
				ipNumberView.setText(Formatter.formatIpAddress(dhcpInfo.ipAddress));
				netMaskView.setText(Formatter.formatIpAddress(dhcpInfo.netmask));
				gatewayView.setText(Formatter.formatIpAddress(dhcpInfo.gateway));
				// A zero netmask marks the DHCP data as unusable, so the fallback below may
				// overwrite the IP and mask already shown.
				wifiManagerIsReady = dhcpInfo.netmask != 0;
				updateSignalLevel();
			}
		}
		// Without usable Wi-Fi data, addresses come from PBLNetworkUtils; if it returns null, the
		// fields keep their layout text.
		if (!wifiManagerIsReady) {
			ipAddress = PBLNetworkUtils.getIPAddress();
			if (ipAddress != null) {
				ipNumberView.setText(ipAddress.getHostAddress());
				netMaskView.setText(PBLNetworkUtils.getNetmask(ipAddress));
			}
		}
		// reload writes into the views bound above, so it must run after them.
		reload();

		try {
			// Removing before posting keeps a rebuilt view of the retained fragment from
			// scheduling a second copy of each task; the first ping starts after 2000 ms.
			uiHandler.removeCallbacks(syncInfoRunnable);
			uiHandler.postDelayed(syncInfoRunnable, 1000);
			uiHandler.removeCallbacks(pingRunnable);
			uiHandler.postDelayed(pingRunnable, 2000);
		} catch (Exception e) {
			Log.e(LOG_TAG, "syncing refresh problem", e);
		}
		dataUsageView.setText(PBLNetworkUtils.getDataUsage());
		// The listener set here is cleared in onDestroyView, so push updates stop reaching views
		// that no longer exist.
		getApp().setPusherChangeStateListener(this);
		getApp().refreshPusherState();
		fullSyncButton.setOnClickListener(new CountClick());
		fullSyncButton.setOnLongClickListener(new LongClick());
		// The server row stays hidden unless the app reports a dev build.
		if (getApp().isDev()) {
			serverInfoRow.setVisibility(View.VISIBLE);
			serverInfoView.setText(PBLPreferencesUtils.getURLServer("https://api.service.example"));
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops both repeating tasks and unsubscribes the current ping task so no result comes
		// back after destruction.
		uiHandler.removeCallbacks(syncInfoRunnable);
		uiHandler.removeCallbacks(pingRunnable);
		if (pingTask != null) {
			pingTask.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both runnables touch views, so they are removed as soon as the view goes; removing them
		// again in onDestroy does no harm.
		uiHandler.removeCallbacks(syncInfoRunnable);
		uiHandler.removeCallbacks(pingRunnable);
		getApp().setPusherChangeStateListener(null);
	}

	@Override
	public void pingTaskResult(String resultText) {
		pingInfoView.setText(resultText);
	}

	public final String getStringForState(ConnectionState state) {
		// getString needs an attached fragment, so a detached one returns an empty string; a null
		// or unlisted state maps to the "none" text.
		if (isAdded()) {
			if (state != null) {
				switch (state) {
					case CONNECTED:
						return getString(R.string.pusher_state_connected);
					case CONNECTING:
						return getString(R.string.pusher_state_connecting);
					case DISCONNECTED:
						return getString(R.string.pusher_state_disconnected);
					case DISCONNECTING:
						return getString(R.string.pusher_state_disconnecting);
				}
			}
			return getString(R.string.setting_info_none);
		} else {
			return "";
		}
	}

	public void reload() {
		// The sync time is refreshed only while attached to an activity; otherwise the previous
		// value stays.
		if (getActivity() != null) {
			if (getApp().getLastSync() != null) {
				lastSyncTime = getApp().getLastSync().getTime();
			} else {
				lastSyncTime = 0;
			}
		}

		currentLocation = getApp().getCurrentLocation();

		// Without a current location the method returns here, leaving address, version, button and
		// signal fields as they were.
		if (currentLocation == null) {
			return;
		}
		final AndroidVersion newestVersion = PBLDbUtils.getLatestVersion(POSlibApp.getBuildType());

		String appVer = "3.7.9";
		// Street "Main", building "5", apartment "2" and city "Town" give "Main 5/2 Town"; an
		// apartment without a building is dropped, leaving "Main  Town".
		StringBuilder addressBuilder = new StringBuilder();
		if (currentLocation.hasStreet()) {
			addressBuilder.append(currentLocation.getStreet()).append(" ");
		}
		if (currentLocation.hasBuilding()) {
			addressBuilder.append(currentLocation.getBuilding());
		}
		if (currentLocation.hasApartment() && currentLocation.hasBuilding()) {
			addressBuilder.append("/").append(currentLocation.getApartment()).append(" ");
		} else {
			addressBuilder.append(" ");
		}
		if (currentLocation.hasCity()) {
			addressBuilder.append(currentLocation.getCity());
		}

		businessView.setText(currentLocation.getBusiness().getName());
		locationNoView.setText(currentLocation.getIdNumber());
		locationView.setText(currentLocation.getName());
		addressView.setText(addressBuilder.toString());
		deviceView.setText(getApp().getTerminalShortId());
		Preferences preferences = Preferences.getPreferences();
		String loggedUser = preferences.getLoggedUser();
		userLoginView.setText(loggedUser);

		// Same button states as updateUnsyncedBeans: zero means synced and not clickable, any
		// other count shows it and allows clicks.
		if (unsyncedBeansCount == 0) {
			fullSyncButton.setText(R.string.setting_info_data_synced);
			fullSyncButton.setClickable(false);
			if (getBistroActivity().isTm()) {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_ok_tm);
			} else {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_ok);
			}
		} else {
			fullSyncButton.setText(getString(R.string.info_unsynced_beans, unsyncedBeansCount));
			fullSyncButton.setClickable(true);
			if (getBistroActivity().isTm()) {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_error_tm);
			} else {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_alert);
			}
		}
		if (getBistroActivity().isTm()) {
			versionView.setText(String.format("%s %s %s", getString(R.string.app_name), appVer, POSlibApp.getBuildType().toString()));
		} else {
			versionView.setText(String.format("%s %s %s %s", getString(R.string.setting_info_galmelor_version), getString(R.string.app_name), appVer, POSlibApp.getBuildType().toString()));
		}

		// With no version record, the build is shown as newest and the status cannot be clicked.
		if (newestVersion != null) {
			// 379891 is this build's application number
			if (379891 < newestVersion.getApplicationNumber()) {
				// Only a newer published application number makes the status clickable.
				versionStatusView.setText(R.string.setting_info_galmelor_version_old);
				versionStatusView.setBackgroundResource(R.drawable.info_background_info);
				versionStatusView.setClickable(true);
			} else {
				versionStatusView.setText(R.string.setting_info_galmelor_version_newest);
				if (getBistroActivity().isTm()) {
					versionStatusView.setBackgroundResource(R.drawable.info_background_ok_tm);
				} else {
					versionStatusView.setBackgroundResource(R.drawable.info_background_ok);
				}
				versionStatusView.setClickable(false);
			}
		} else {
			versionStatusView.setText(R.string.setting_info_galmelor_version_newest);
			if (getBistroActivity().isTm()) {
				versionStatusView.setBackgroundResource(R.drawable.info_background_ok_tm);
			} else {
				versionStatusView.setBackgroundResource(R.drawable.info_background_ok);
			}
			versionStatusView.setClickable(false);
		}
		dataUsageView.setText(PBLNetworkUtils.getDataUsage());

		updateSignalLevel();
	}

	/**
	 * Compares each running service's class name with SyncService; Integer.MAX_VALUE asks for all
	 * of them.
	 */
	public final boolean isSyncServiceRunning() {
		ActivityManager manager = (ActivityManager) getBistroActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SyncService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void setHost(String domain) {
		this.domain = domain;
	}

	public void startPinging() {
		// Unsubscribing the previous task first means only the newest PingTask reports to
		// pingTaskResult.
		if (pingTask != null) {
			pingTask.unsubscribe();
		}
		pingTask = new PingTask(getApp(), domain);

		pingTask.subscribe(this);
	}

	public final void updateUnsyncedBeans() {
		try {
			// A failed count query is treated as 0, so the button then shows the synced state.
			unsyncedBeansCount = PBLDbUtils.getUnsyncedBeansCount();
		} catch (Exception e) {
			unsyncedBeansCount = 0;
		}
		if (unsyncedBeansCount == 0) {
			fullSyncButton.setText(R.string.setting_info_data_synced);
			fullSyncButton.setClickable(false);
			if (getBistroActivity().isTm()) {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_ok_tm);
			} else {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_ok);
			}
		} else if (unsyncedBeansCount >= 1) {
			fullSyncButton.setText(getString(R.string.info_unsynced_beans, unsyncedBeansCount));
			fullSyncButton.setClickable(true);
			if (getBistroActivity().isTm()) {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_error_tm);
			} else {
				fullSyncButton.setBackgroundResource(R.drawable.info_background_alert);
			}
		}
	}

	/**
	 * Runs only from onCreateView and reload, so the signal text is not refreshed by the repeating
	 * tasks.
	 */
	public final void updateSignalLevel() {
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				int rssi = wifiInfo.getRssi();
				// An RSSI of -200 is treated as no reading.
				if (rssi == -200) {
					signalLevelView.setText(getString(SignalState.noInfo.getString()));
				} else {
					// calculateSignalLevel maps the RSSI onto 0 to stateCount - 1, which indexes
					// SignalState.values(); the raw value is appended, for example "(-55 dBm)".
					int level = WifiManager.calculateSignalLevel(rssi, SignalState.getStateCount());
					signalLevelView.setText(getString(SignalState.values()[level].getString()) + "(" + rssi + " dBm)");
				}
			} else {
				signalLevelView.setText(getString(SignalState.noInfo.getString()));
			}
		} else {
			signalLevelView.setText(getString(SignalState.noInfo.getString()));
		}
	}

	// Three taps followed by a long press shows the list of unsynced beans
	public class LongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			// The dialog opens only after exactly three taps; every long press resets the counter,
			// so a new sequence of taps can start.
			if (clickCount == 3 && unsyncedBeansCount > 0) {
				BistroErrorDialog alertDialog = new BistroErrorDialog();
				Bundle bundle = new Bundle();
				bundle.putString("dialog_title", getString(R.string.info_unsynced_beans, unsyncedBeansCount));
				bundle.putString("dialog_message", PBLDbUtils.getUnsyncedBeansString());
				bundle.putSerializable("dialog_alert", AlertType.unsyncedBeanInfo);
				showDialogFragment(alertDialog, bundle);
			}
			clickCount = 0;
			return true;
		}
	}

	public class CountClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickCount++;
		}
	}

	/**
	 * Pings start 2000 ms after onCreateView and then repeat every 8000 ms, at about 2, 10 and 18
	 * seconds.
	 */
	public class PingRunnable implements Runnable {

		public String host;

		public PingRunnable(String host) {
			this.host = host;
		}

		@Override
		public void run() {
			InfoSettingsFragment.this.startPinging();
			// Reposts the field pingRunnable, which is this object as assigned in onCreate, so the
			// cycle continues until its callbacks are removed.
			uiHandler.postDelayed(pingRunnable, 8000);
		}
	}
}
