/*
 * Shows a confirmation screen after a printer is added, reloading the printer from the app by the
 * id that newInstance stored in the arguments. For a printer with the OBDERA protocol it adds the
 * FISCAL and GET_PRINTER_DATA modes and saves the printer. It then reads a deviceActivated flag
 * from the printer's credentials JSON to choose the alert texts and whether to show the activation
 * controls. The OK button replaces this screen with the printer's details.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.util.UUID;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

/**
 * Settings screen shown after a printer is added; for a OBDERA printer it also records fiscal
 * support and shows activation info.
 */
public class AddAlertPrinterFragment extends AbstractSettingsFragment {

	@BindView(R.id.button_ok)
	View buttonOK;
	@BindView(R.id.textview_add_printer_alert)
	TextView textViewAddPrinterAlert;
	@BindView(R.id.textview_add_printer_alert_time)
	TextView textViewAddPrinterAlertTime;
	@BindView(R.id.button_turn_on_obdera)
	View buttonObdeRa;
	@BindView(R.id.obdera_image_info)
	View imageObdeRa;

	public Printer printer;

	/**
	 * Opens the details of the printer loaded in onCreateView; does nothing when getBistroActivity
	 * returns null.
	 */
	private void openPrinterDetails(View v) {

		SettingsActivity activity = getBistroActivity();
		if (activity != null)
			activity.injectSettingsFragment(PrinterDetailsFragment
					.newInstance(printer), false);
	}

	/**
	 * Only the printer's UUID is stored, as a string under the key onCreateView reads back, so the
	 * printer must have a non-null id.
	 */
	public static AddAlertPrinterFragment newInstance(Printer printer) {
		AddAlertPrinterFragment scaleSettings = new AddAlertPrinterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("bundle_printer_details_id", printer.getId().toString());
		scaleSettings.setArguments(bundle);

		return scaleSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;

		// Both layouts must contain all five bound ids, because the binding step requires each of
		// them.
		boolean isTm = getBistroActivity().isTm();

		v = inflater.inflate(
				isTm ? R.layout.fragment_settings_printer_add_alert_tm
						: R.layout.fragment_settings_printer_add_alert,
				container, false);

		// Must run before any bound view field below is used.
		ButterKnife.bind(this, v);

		Bundle bundle = getArguments();
		// Without arguments no printer is loaded and the OK button gets no listener.
		if (bundle != null) {
			printer = getApp().getPrinter(
					UUID.fromString(bundle.getString("bundle_printer_details_id")));

			if (printer.getProtocol() == Printer.Protocol.OBDERA) {
				// platforma obsłuhje fiskal
				printer.addSupportedMode(Mode.FISCAL);
				printer.addSupportedMode(Mode.GET_PRINTER_DATA);
				// Saves the newly added modes together with the current date.
				printer.persistWithTime(PBLDateUtils.getDate());

				boolean deviceActivated;
				try {
					// A missing key and any parse error both count as not activated; for example
					// {"deviceActivated":true} takes the activated branch, while {} or non-JSON
					// text does not.
					JSONObject credentialsJson = new JSONObject(printer.getObderaCredentials());
					if (credentialsJson.has("deviceActivated"))
						deviceActivated = credentialsJson.getBoolean("deviceActivated");
					else
						deviceActivated = false;
				} catch (Exception e) {
					Log.e(BistroFragment.LOG_TAG, e.toString(), e);
					deviceActivated = false;
				}
				if (deviceActivated) {
					textViewAddPrinterAlert.setText(R.string.add_printer_alert_obdera);
					textViewAddPrinterAlertTime.setVisibility(View.GONE);
				} else {
					// When not activated, the info text takes the main line and the activation
					// message moves to the second line.
					textViewAddPrinterAlert.setText(R.string.add_printer_alert_obdera_info);
					textViewAddPrinterAlertTime.setText(R.string.add_printer_alert_obdera);
					// The button is shown only when the device meets the ObdeRa requirements;
					// the info image shows regardless.
					if (PBLDeviceUtils.isReadyForObdeRa(getApp()))
						buttonObdeRa.setVisibility(View.VISIBLE);
					imageObdeRa.setVisibility(View.VISIBLE);
				}
			}

			buttonOK.setOnClickListener(this::openPrinterDetails);
		}

		return v;
	}
}
