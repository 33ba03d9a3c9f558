/*
 * Settings screen for the cash-report reminders and the default cash report type. onCreate builds
 * the spinner adapter from the cash_report_type string array, with item layouts chosen by isTm.
 * onCreateView inflates the matching layout, binds the views, loads the stored preference values
 * into two checkboxes and the spinner, and then attaches listeners. Each change is written
 * straight back through PBLPreferencesUtils. onCreateView depends on the adapter that onCreate has
 * already created.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class CashReportSettingsFragment extends AbstractSettingsFragment implements Constants {

	@BindView(R.id.remind_close_reports)
	CheckBox				checkboxRemindCloseReports;

	@BindView(R.id.remind_close_fiscal_reports)
	CheckBox				checkboxRemindCloseFiscalReport;

	@BindView(R.id.spinner_default_additional_payment)
	Spinner					defaultAdditionalPaymentSpinner;
	@BindView(R.id.settings_payment_title)
	TextView				textView;
	/**
	 * Created once in onCreate and reused each time the view is recreated.
	 */
	public ArrayAdapter		adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] strings = getActivity().getResources().getStringArray(R.array.cash_report_type);
		if (getBistroActivity().isTm()) {
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, strings);
			adapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
		} else {
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, strings);
			adapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (getBistroActivity().isTm()) {
			view = inflater.inflate(R.layout.fragment_settings_other_cashreport_tm, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_settings_other_cashreport, container, false);
		}
		ButterKnife.bind(this, view);
		PBDisplayUtils.fixCheckboxMargins(checkboxRemindCloseReports, getBistroActivity());
		// The stored value is set before the listener is attached, so loading it does not write it
		// back or reset the report counter.
		checkboxRemindCloseReports.setChecked(PBLPreferencesUtils.getRemindCloseReports());
		checkboxRemindCloseReports.setOnCheckedChangeListener((buttonView, isChecked) -> onRemindCloseReportsChanged(buttonView, isChecked));
		PBDisplayUtils.fixCheckboxMargins(checkboxRemindCloseFiscalReport, getBistroActivity());
		checkboxRemindCloseFiscalReport.setChecked(PBLPreferencesUtils.getRemindCloseFiscalDailyReports());
		checkboxRemindCloseFiscalReport.setOnCheckedChangeListener((buttonView, isChecked) -> onRemindCloseFiscalReportsChanged(buttonView, isChecked));

		// Falls back to position 0 when nothing is stored. The value is an index into
		// cash_report_type and must lie within that array.
		int selectedItem = PBLPreferencesUtils.getDefaultCashReportType(0);
		textView.setText(getString(R.string.cashreport_settings_default));
		defaultAdditionalPaymentSpinner.setAdapter(adapter);
		// A Spinner may still report this initial position to the listener after layout, which
		// stores the same index again.
		defaultAdditionalPaymentSpinner.setSelection(selectedItem);
		defaultAdditionalPaymentSpinner.setOnItemSelectedListener(createItemSelectedListener());
		return view;
	}

	private void onRemindCloseReportsChanged(CompoundButton buttonView, boolean isChecked) {
		PBLPreferencesUtils.putRemindCloseReports(isChecked);
		// Only unchecking resets the application's cash report counter to 0. Checking leaves the
		// counter as it is.
		if (!isChecked) {
			getApp().setCashReportCounter(0);
		}
	}

	private void onRemindCloseFiscalReportsChanged(CompoundButton buttonView, boolean isChecked) {
		PBLPreferencesUtils.putRemindCloseFiscalDailyReports(isChecked);
	}

	public final AdapterView.OnItemSelectedListener createItemSelectedListener() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position itself is stored, so reordering cash_report_type changes the
				// meaning of values already saved. For example, a saved 2 would then pick whatever
				// entry sits third.
				PBLPreferencesUtils.putDefaultCashReportType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	@Optional
	@OnClick(R.id.back_button)
	public void onBackButtonClick() {
		getBistroActivity().returnToPreviousFragment();
	}
}
