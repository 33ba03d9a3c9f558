/*
 * Creates the Bluetooth API implementation whose class name is set in a string resource, by
 * reflection, and rethrows any failure as an unchecked exception.
 */
package pl.dortanex.mpos.api.android;

import android.content.Context;

import com.google.common.base.Throwables;

import pl.dortanex.mpos.communication.bluetooth.android.BluetoothAPI;

public class BluetoothApiFactory {

	public BluetoothAPI getSupportedBluetoothApi(Context context) {
		try {
			String fullClassName = context.getResources().getString(R.string.bluetooth_api_implementation);
			// Names containing MockBluetoothApi use the no-arg constructor; every other class must
			// offer a constructor taking a Context.
			if(fullClassName.contains("MockBluetoothApi")){
				return (BluetoothAPI)Class.forName(fullClassName).newInstance();
			} else {
				return (BluetoothAPI)Class.forName(fullClassName).getConstructor(Context.class)
				.newInstance(context);
			}
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}
	

}
