/*
 * Shows the application's list of network-connected devices in a ListView and keeps it refreshed
 * through a self-reposting Handler loop. onCreateView inflates one of two layouts depending on
 * isTm, builds the adapter over the application's device list and picks which empty-state text is
 * the list's empty view: "no connection" when offline, "no devices" when online with an empty
 * list. It then schedules updateRunnable one second later. notifyDataSetChanged re-picks the empty
 * view for an empty list and restarts the loop. onDestroyView and onDestroy drop any pending run
 * so the loop stops with the fragment.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.DeviceAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class ActiveDevicesFragment extends AbstractSettingsFragment implements Constants {

	public static final String		TAG						= "ActiveDevicesFragment";


	public DeviceAdapter			adapter;
	public ListView					listView;
	/**
	 * A Handler built with no Looper argument posts to the looper of the thread that constructs
	 * the fragment, so each run happens on that thread.
	 */
	public final Handler			handler					= new Handler();

	// Refreshes the list every second while devices are shown, otherwise every five seconds
	public final Runnable			updateRunnable			= new Runnable() {

																@Override
																public void run() {
																	// The count is read on each tick, so the interval
																	// switches between one and five seconds as devices
																	// appear or disappear.
																	if (adapter.getCount() != 0){
																		adapter.notifyDataSetChanged();
																		handler.postDelayed(updateRunnable, 1000);

																	}else{
																		adapter.notifyDataSetChanged();
																		handler.postDelayed(updateRunnable, 5000);
																	}
																}
															};

	/**
	 * Requires the fragment's view to exist: getView() is null before onCreateView returns and
	 * after onDestroyView. A non-empty list keeps whatever empty view was set before.
	 */
	public void notifyDataSetChanged(){
		if (adapter.getCount() == 0){
			if(!PBLNetworkUtils.isDeviceConnected(getActivity())){
				listView.setEmptyView(getView().findViewById(R.id.text_no_connection));
				getView().findViewById(R.id.text_no_connection).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.text_no_devices_found).setVisibility(View.GONE);

			}else{
				listView.setEmptyView(getView().findViewById(R.id.text_no_devices_found));
				getView().findViewById(R.id.text_no_devices_found).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.text_no_connection).setVisibility(View.GONE);	
			}
		}
		adapter.notifyDataSetChanged();
		try{
			// Removing before posting leaves exactly one pending run, so repeated calls restart
			// the one-second timer instead of starting parallel loops.
			handler.removeCallbacks(updateRunnable);
			handler.postDelayed(updateRunnable, 1000);
		}catch(Exception e){
			Log.e(TAG, "problem updating device list", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Both layouts need the ids listview_active_devices, text_no_connection and
		// text_no_devices_found for the lookups below.
		if (getBistroActivity().isTm()) {
			view = inflater.inflate(R.layout.fragment_active_devices_tm, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_active_devices, container, false);
		}
		ButterKnife.bind(this, view);
		listView = (ListView) view.findViewById(R.id.listview_active_devices);
		this.adapter = new DeviceAdapter(getBistroActivity(), 0, getBistroActivity().getApp().getConnectedToNetworkDevices());
		listView.setAdapter(adapter);
		// Offline, the no-connection text is the empty view whatever the count is. Online with
		// devices, no empty view is set here.
		if(!PBLNetworkUtils.isDeviceConnected(getActivity())){
			listView.setEmptyView(view.findViewById(R.id.text_no_connection));
			view.findViewById(R.id.text_no_devices_found).setVisibility(View.GONE);
		}else{
			if (adapter.getCount() == 0){
				listView.setEmptyView(view.findViewById(R.id.text_no_devices_found));
				view.findViewById(R.id.text_no_connection).setVisibility(View.GONE);
			}
		}
		try{
			// Starts the polling loop. Removing first keeps a recreated view from adding a second
			// loop.
			handler.removeCallbacks(updateRunnable);
			handler.postDelayed(updateRunnable, 1000);
		}catch(Exception e){
			Log.e(TAG, "problem creating device list", e);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(updateRunnable);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the loop as soon as the view goes away, since updateRunnable refreshes an adapter
		// tied to that view. onDestroy repeats this for the final teardown.
		handler.removeCallbacks(updateRunnable);
	}

	@Optional
	@OnClick(R.id.back_button)
	public void onBackButtonClick() {
		getBistroActivity().returnToPreviousFragment();
	}
}
