/*
 * Lists printers that can be added, grouped by terminal short id, in an expandable list with a
 * pinned group header. reloadPrinters walks every printer added to each network-connected device,
 * keeps the selected ones that are not app-connected or are dev printers, tags them with the
 * device IP and groups them in a TreeMap. onCreateView must assign titleRow and printerList before
 * the first reload. The refresh button starts a full scan and then rebuilds the list. The instance
 * is retained across configuration changes.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TableRow;

import com.kuterna.phelv.PinnedHeaderExpListView;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.sync.ClientThread;
import com.galmelor.poslib.utils.BistroDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.printers.AppPrinterAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class AddAppPrinterFragment extends AbstractSettingsFragment implements
		Constants {

	public TableRow titleRow;

	public PinnedHeaderExpListView printerList;

	private void refreshDevices(View v) {
		// The list is rebuilt from the app's device data right after the scan is requested.
		ClientThread.getClientThread(getApp()).runFullScan();
		reloadPrinters();
	}

	public final void reloadPrinters() {

		// Keys are strings, so groups sort as text: "10" comes before "9".
		Map<String, List<Printer>> printersPerDevice = new TreeMap<>();

		for (BistroDevice dev : getBistroActivity().getApp()
				.getConnectedToNetworkDevices())
			for (Printer p : dev.getAddedPrintersToThisDevice()) {
				// A printer with no connection type is skipped and shows the old-version toast
				// once for each such printer.
				if (p != null && p.getConnectionType() != null) {
					// Unselected printers are always dropped; a selected app-connected printer is
					// kept only if it is a dev printer.
					if ((DeviceConnectionType.app != p.getConnectionType() && p
							.isSelected()) || (p.isDev() && p.isSelected())) {
						// Mutates the shared printer object, recording which device it was found
						// on.
						p.setDevice(dev.getIP());
						if (printersPerDevice.get(p
								.getTerminalShortId() + "") != null)
							printersPerDevice.get(p
									.getTerminalShortId() + "").add(p);
						else {
							List<Printer> printers = new ArrayList<>();
							printers.add(p);
							printersPerDevice.put(p
									.getTerminalShortId() + "", printers);
						}
					}
				} else {
					if (null != getApp()) {
						getApp().showToast(R.string.printer_old_version, 2);
					}
				}
			}

		// The title row is hidden when no group remains.
		if (null != titleRow) {
			if (printersPerDevice.isEmpty())
				titleRow.setVisibility(View.GONE);
			else
				titleRow.setVisibility(View.VISIBLE);
		}

		AppPrinterAdapter appPrinterAdapter = new AppPrinterAdapter(getBistroActivity(),
				printersPerDevice, getBistroActivity());

		printerList.setAdapter(appPrinterAdapter);
		// Expands group positions 0 to key count minus 1, one for each map key.
		expandAllGroups(printersPerDevice);

	}

	public final void expandAllGroups(Map<String, List<Printer>> printersPerDevice) {
		for (int i = 0; i < printersPerDevice.keySet().size(); i++) {
			printerList.expandGroup(i);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Fields survive configuration changes, but onCreateView reassigns the views each time.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;

		boolean isTm = getBistroActivity().isTm();

		v = inflater
				.inflate(
						isTm ? R.layout.fragment_tm_settings_printer_app
								: R.layout.fragment_settings_printer_app,
						container, false);

		titleRow = (TableRow) v
				.findViewById(R.id.printer_app_tablerow_title);

		printerList = (PinnedHeaderExpListView) v
				.findViewById(R.id.connected_usb_printer_list);
		// Needs printerList assigned above, since reloadPrinters sets its adapter.
		reloadPrinters();

		View view = inflater.inflate(
				isTm ? R.layout.cell_tm_printer_group
						: R.layout.cell_printer_group, printerList, false);

		printerList.setPinnedHeaderView(view);

		View emptyPrinterList = v.findViewById(R.id.no_printer_to_add);
		// Shown in place of the list when the adapter has no groups.
		printerList.setEmptyView(emptyPrinterList);

		printerList.setOnScrollListener(scrollListener);

		View refreshDevices = v.findViewById(R.id.button_setting_refresh_devices);
		refreshDevices.setOnClickListener(this::refreshDevices);

		return v;
	}

	// keeps the pinned group header in line with the first visible item
	public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Realigns the pinned header to the group of the first visible row on each scroll.
			if (view instanceof PinnedHeaderExpListView) {
				((PinnedHeaderExpListView) view)
						.configureHeaderView(firstVisibleItem);
			}
		}
	};

}
