/*
 * Lets the user find or add network printers for one of several protocols. Refresh starts a
 * DiscoverPrintersTask for the selected protocol, locks the spinner, the refresh button and the
 * activity's radio group, and sets running and the activity's syncing flag. The task reports
 * progress through publishProgress and setMax and ends with onDiscoverPrinters. That callback
 * unlocks the UI, passes the found devices to the adapter and stores them in preferences under the
 * protocol name. Selecting a protocol reloads that stored list. The manual form resolves a typed
 * host on the app's executor, probes it for the protocol and builds a Printer that is handed to
 * the activity.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.tasks.DiscoverPrintersTask;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.printers.NetworkPrinterAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class AddNetworkPrinterFragment extends AbstractSettingsFragment implements OnDiscoverPrintersListener, Constants {

	@BindView(R.id.button_setting_refresh_devices)
	Button buttonRefresh;
	@BindView(R.id.manually_add_layout)
	View addManuallyView;
	@BindView(R.id.connected_usb_printer_list)
	ListView printerList;
	@BindView(R.id.printer_protocol)
	Spinner spinnerProtocol;
	@BindView(R.id.textview_protocol_port)
	TextView protocolPort;
	@BindView(R.id.search_progress)
	ProgressBar progress;

	public NetworkPrinterAdapter adapter;
	public DiscoverPrintersTask discoverTask;
	/**
	 * Copied into the progress bar's max whenever the view is built. Because the fragment is
	 * retained, a value set through setMaxProgress carries over to a rebuilt view.
	 */
	protected int maxprogress;
	/**
	 * Set true once a discovery finishes. It is saved into the instance state so the manual form
	 * is shown again after a restore.
	 */
	public boolean editMode = false;
	public View rootView;
	/**
	 * True only between a refresh click and the next onDiscoverPrinters. Results that arrive while
	 * it is false are dropped.
	 */
	public boolean running;
	/**
	 * The spinner listener replaces this field with a new list, so the adapter gets later contents
	 * through notifyDataSetChanged, not through the list given to its constructor.
	 */
	public ArrayList devices;

	/**
	 * Each entry must be a Printer.Protocol constant name. The same text is the preference key
	 * under which found devices are stored for that protocol.
	 */
	public static final String[] protocolNames = {
			Printer.Protocol.ESCPOS.name(),
			Printer.Protocol.NOVITUS.name(),
			Printer.Protocol.NOVITUS_ONLINE.name(),
			Printer.Protocol.POSNET_ONLINE.name(),
			Printer.Protocol.POSNET.name(),
			Printer.Protocol.THERMAL.name(),
			Printer.Protocol.STAR.name(),
			Printer.Protocol.POSNET_P.name(),
			Printer.Protocol.EXORIGO.name()
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getBistroActivity().isTm()) {
			rootView = inflater.inflate(R.layout.fragment_settings_printer_network_tm, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_settings_printer_network, container, false);
		}
		ButterKnife.bind(this, rootView);

		// In landscape, 200 pixels of horizontal padding on each side narrows both the manual form
		// and the list.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int padding = 200;

			addManuallyView.setPadding(padding, 0, padding, 0);
			printerList.setPadding(padding, 0, padding, 0);
		}

		devices = new ArrayList();
		adapter = new NetworkPrinterAdapter(getBistroActivity(), 1, devices);
		progress.setMax(maxprogress);

		// If a search is still running when the view is rebuilt, the controls stay locked and the
		// bar stays visible.
		if(getBistroActivity().isSyncing()) {
			progress.setVisibility(View.VISIBLE);
			buttonRefresh.setEnabled(false);
			spinnerProtocol.setEnabled(false);
		} else {
			progress.setProgress(0);
			progress.setVisibility(View.GONE);
			buttonRefresh.setEnabled(true);
			spinnerProtocol.setEnabled(true);
		}

		addManuallyView.findViewById(R.id.add_printer).setOnClickListener(this::onAddPrinterClick);

		// The restored flag only reveals the form. The editMode field itself is not reassigned
		// here.
		if(savedInstanceState != null) {
			boolean savedEditMode = savedInstanceState.getBoolean("bundle_is_edit_mode", editMode);
			if(savedEditMode) {
				addManuallyView.setVisibility(View.VISIBLE);
			}
		}

		printerList.setAdapter(adapter);

		buttonRefresh.setOnClickListener(this::onRefreshClick);

		ArrayAdapter<String> protocolAdapter;
		if(getBistroActivity().isTm()) {
			protocolAdapter = new ArrayAdapter<>(getBistroActivity(),
					R.layout.spinner_tm_item,
					android.R.id.text1,
					protocolNames);
			protocolAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
		} else {
			protocolAdapter = new ArrayAdapter<>(getBistroActivity(),
					R.layout.spinner_item,
					protocolNames);
			protocolAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
		}
		spinnerProtocol.setAdapter(protocolAdapter);
		spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports its initial selection once the adapter is set, so the
				// saved devices of the first protocol appear when the screen opens.
				Printer.Protocol protocol = Printer.Protocol.valueOf(spinnerProtocol.getSelectedItem().toString().replace("-", "_"));
				protocolPort.setText(String.valueOf(protocol.getNetworkPort()));

				devices = new ArrayList(loadSavedDevices());
				adapter.setProtocol(protocol);
				adapter.notifyDataSetChanged(devices);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				protocolPort.setText("");
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		// discoverTask stays null until the first refresh.
		if(discoverTask != null) {
			discoverTask.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void onDiscoverPrinters(DiscoverResult ipPool) {
		// Drops a result when no search is pending, for example after setRunning(false) has
		// cleared the flag.
		if(!running) {
			return;
		}
		// The UI is touched only while the fragment is attached to a live activity. running is
		// reset in either case.
		if(isAdded() && getBistroActivity() != null && !getBistroActivity().isDestroyed()) {
			getBistroActivity().getGroup().setClickable(true);
			getBistroActivity().setClickableRadioButtons(true);
			addManuallyView.setVisibility(View.VISIBLE);
			editMode = true;
			buttonRefresh.setEnabled(true);
			getBistroActivity().setSyncing(false);
			progress.setVisibility(View.GONE);
			progress.setProgress(0);
			publishProgress(0);
			spinnerProtocol.setEnabled(true);
			// A null pool leaves the list unchanged. Only for STAR is the user told that the
			// search had a problem.
			if(ipPool != null) {
				adapter.notifyDataSetChanged(ipPool.getDevices());
				// Stored under the protocol currently selected. The spinner is locked during the
				// search, so this is the protocol that was searched.
				saveDevices(ipPool.getDevices());
			} else if(Printer.Protocol.valueOf(spinnerProtocol.getSelectedItem().toString().replace("-", "_")).equals(Printer.Protocol.STAR)) {
				getBistroActivity().showToast(R.string.printing_star_search_problem, 2);
			}
		}
		running = false;
	}

	@Override
	public void publishProgress(int iterator) {
		progress.setProgress(iterator);
	}

	@Override
	public void setMax(int max) {
		progress.setMax(max);
	}

	public int getMaxProgress() {
		return progress.getMax();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Stores each non-null device as its toString text in a set, so entries with identical text
	 * collapse into one. loadSavedDevices parses these strings as JSON, so the pair only
	 * round-trips when toString yields JSON that Gson can read.
	 */
	public final void saveDevices(List<BistroDevice> devices) {
		Set<String> set = new HashSet<>();

		for(BistroDevice bd : devices) {
			if(bd != null) {
				set.add(bd.toString());
			}
		}

		try {
			PBLPreferencesUtils.putSetOfNetworkPrinters(spinnerProtocol.getSelectedItem().toString(), set);
		} catch (IOException e) {
			Log.e(BistroFragment.LOG_TAG, e.toString(), e);
		}
	}

	/**
	 * Returns an empty list when nothing is stored for the selected protocol or when reading
	 * fails.
	 */
	public final List loadSavedDevices() {
		Set<String> set = null;
		try {
			set = PBLPreferencesUtils.getSetOfNetworkPrinters(spinnerProtocol.getSelectedItem().toString());
		} catch (Exception e) {
			Log.e(BistroFragment.LOG_TAG, e.toString(), e);
		}
		List<BistroDevice> devices = new CopyOnWriteArrayList<>();

		if(set != null) {
			// Dates inside the stored JSON are parsed with this pattern.
			Gson gson = new GsonBuilder()
					.setDateFormat("dd-MMM-yyyy HH:mm:ss")
					.create();
			for(String bds : set) {
				BistroDevice bd = gson.fromJson(bds, BistroDevice.class);
				devices.add(bd);
			}
		}

		return devices;
	}

	/**
	 * Sets both the field and the live bar, so the maximum also applies to the next rebuilt view.
	 */
	public void setMaxProgress(int i) {
		this.maxprogress = i;
		progress.setMax(i);
	}

	public void setRunning(boolean b) {
		this.running = b;
	}

	/**
	 * Button Refresh onClick method
	 * @param view: Button view
	 */
	private void onRefreshClick(View view) {
		// The protocol is read from the spinner before the spinner is locked below.
		Printer.Protocol protocol = Printer.Protocol.valueOf(spinnerProtocol.getSelectedItem().toString().replace("-", "_"));
		discoverTask = new DiscoverPrintersTask(getApp().getTerminalShortId(), protocol);

		getBistroActivity().getGroup().setClickable(false);
		getBistroActivity().setClickableRadioButtons(false);
		buttonRefresh.setEnabled(false);
		running = true;
		getBistroActivity().setSyncing(true);
		progress.setVisibility(View.VISIBLE);
		// A STAR search shows an indeterminate bar. Other protocols show step progress through
		// publishProgress.
		progress.setIndeterminate(protocol.equals(Printer.Protocol.STAR));
		adapter.setProtocol(protocol);

		spinnerProtocol.setEnabled(false);

		// Subscribing last means every flag, including running, is set before any callback can
		// arrive.
		discoverTask.subscribe(this);
	}

	/**
	 * Method which execute when we want to add new printer using manually button.
	 * This operation can't work without IP address
	 */
	public void onManuallyAddClick() {
		// The host text and protocol are read on the UI thread before the background work starts.
		String ip = ((EditText) addManuallyView.findViewById(R.id.edittext_printer_ip)).getText().toString();
		final Printer.Protocol protocol = Printer.Protocol.valueOf(spinnerProtocol.getSelectedItem().toString().replace("-", "_"));
		getApp().getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				PBLUtils.setThreadName(this);
				// Empty input, an unresolvable host or a failed probe all end silently, with no
				// message to the user.
				if(!ip.isEmpty()) {
					if(checkHost(ip)) {
						if(DiscoverPrintersTask.isPrinter(ip, protocol)) {
							Pattern p = Pattern.compile("(\\d+\\D\\d+)(\\D\\d+\\D\\d+)");
							Matcher m = p.matcher(ip);
							BistroDevice device;

							if(m.matches()) {
								device = new BistroDevice("net" + m.group(2), ip, protocol.getNetworkPort(), getApp().getTerminalShortId());
								createPrinter(protocol, device, ip);
							} else {
								// Otherwise the name uses the text from the last dot onward, or the
								// whole host when it has no dot, e.g. "printer.local" gives "net.local".
								device = new BistroDevice("net" + ip.substring(Math.max(0, ip.lastIndexOf("."))), ip, protocol.getNetworkPort(), getApp().getTerminalShortId());
								createPrinter(protocol, device, ip);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Add printer button onClick method
	 * @param view: Button view
	 */
	private void onAddPrinterClick(View view) {
		onManuallyAddClick();
	}

	/**
	 * Called from the executor thread in onManuallyAddClick. An empty name box falls back to the
	 * device's name, and a null protocol falls back to ESCPOS.
	 */
	public final void createPrinter(Printer.Protocol protocol, BistroDevice device, String ip) {
		EditText editText = addManuallyView.findViewById(R.id.edittext_printer_name);
		String deviceName = editText.getText().toString();
		if(deviceName.isEmpty()) {
			deviceName = device.getName();
		}

		Printer printer = new Printer(deviceName, null, DeviceConnectionType.net, protocol != null ? protocol : Printer.Protocol.ESCPOS, getApp().getCurrentLocation().getOrganizationId(), getApp().getTerminalShortId(), getBistroActivity().getCashier() != null ? getBistroActivity().getCashier() : getBistroActivity().getCurrentCashier());
		printer.setOrganizationId(getApp().getCurrentLocation().getOrganizationId());
		// Removes every "TCP:" marker, so the stored address holds only the host.
		if(ip.contains("TCP:")) {
			ip = ip.replace("TCP:", "");
		}
		if(protocol == Printer.Protocol.ESCPOS) {
			// ESCPOS printers get the medium paper width. Other protocols keep whatever width
			// Printer sets.
			printer.setWidth(Printer.PaperWidth.medium);
		}
		printer.setDeviceAddress(ip);
		getBistroActivity().onDeviceSerialIdRetrieveListener(printer);
	}

	/**
	 * Accepts IP literals and host names that resolve. A name lookup can block, which is why this
	 * runs from the executor and not the UI thread.
	 */
	public final boolean checkHost(String host) {
		try {
			InetAddress address = InetAddress.getByName(host);
			Log.d(BistroFragment.LOG_TAG, "Address: " + address.getHostAddress());
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Uses the same key that onCreateView reads back.
		outState.putBoolean("bundle_is_edit_mode", editMode);
		super.onSaveInstanceState(outState);
	}
}
