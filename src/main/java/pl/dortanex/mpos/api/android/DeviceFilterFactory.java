/*
 * Keeps one process-wide instance that builds, by reflection, the pinpad device filter named in a
 * string resource. It passes that filter the MAC OUI list and the Bluetooth device name prefixes
 * read from array resources.
 */
package pl.dortanex.mpos.api.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;

public class DeviceFilterFactory {


	private Context context;
	private static DeviceFilterFactory deviceFilterFactory;
	
	/**
	 * Synchronized lazy singleton: the context from the first call is kept, and the argument of
	 * every later call is ignored.
	 */
	public static synchronized DeviceFilterFactory getInstance (Context context) {
		if ( deviceFilterFactory == null ) {
			deviceFilterFactory = new DeviceFilterFactory(context);
		}
		return deviceFilterFactory;
	}
	
	private DeviceFilterFactory (Context context) {
		this.context = context;
	}
	
	public DeviceFilter getDeviceFilter(){
		try {
			return createDeviceFilter(context.getResources().getString(R.string.pinpad_filter_type));
		} catch ( Exception e ){
			// Any failure, such as an unknown class or a missing constructor or resource, becomes
			// IllegalStateException without the original cause.
			throw new IllegalStateException("This device is not compatible");
		}
	}
	
	private List<String> getOuiList(){
		String[ ] ouis = context.getResources().getStringArray(R.array.mac_oui_list);
		return Arrays.asList(ouis);
	}
	
	private List<String> getBluetoothDevicesNames(){
		String[ ] devs = context.getResources().getStringArray(R.array.bluetooth_device_prefix_names);
		return Arrays.asList(devs);
	}
	
	private DeviceFilter createDeviceFilter(String className) throws Exception {
		Class<?> clazz = Class.forName(className);
		// The mock filter is created without arguments; every other class needs a (List, List)
		// constructor.
		if ( className.equals("pl.dortanex.mpos.mobile.payment.reader.mock.MockPinpadFilter") ){
			return (DeviceFilter)clazz.getConstructor().newInstance();
		}else {
			return (DeviceFilter)clazz.getConstructor(List.class, List.class).newInstance(getOuiList(), getBluetoothDevicesNames());
		}
	}
}
