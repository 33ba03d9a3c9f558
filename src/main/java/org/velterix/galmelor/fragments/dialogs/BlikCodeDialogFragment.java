/*
 * Dialog that collects a six-character BLIK code for a given amount and reports the outcome to an
 * OnBlikPayment listener. newInstance must set the listener, amount and CFD flag before the dialog
 * is shown. onCreateView then binds the views, shows the formatted amount and reveals the CFD
 * button when enabled. Each button click calls one listener method, and refreshAmount can update
 * the amount while the dialog is open.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnBlikPayment;

public class BlikCodeDialogFragment extends BistroDialogFragment implements Constants {

	@BindView(R.id.value)
	EditText editText;
	@BindView(R.id.price)
	TextView price;
	@BindView(R.id.button_cfd)
	Button cfdButton;
	
	public OnBlikPayment listener;
	public double amount;
	public boolean cfdEnabled = false;

	/**
	 * The values are kept only in fields, not in an arguments bundle.
	 */
	public static BlikCodeDialogFragment newInstance(double amount, OnBlikPayment listener, boolean isEnableCFD) {
		BlikCodeDialogFragment frag = new BlikCodeDialogFragment();
		frag.setListener(listener);
		frag.setAmount(amount);
		frag.setCFD(isEnableCFD);
		return frag;
	}
	
	
	/*** ClickListeners ***/
	@OnClick(R.id.button_ok)
	public void okButton() {
		// Only input of exactly six characters is accepted, which makes the isEmpty test
		// redundant. For example, "12345" keeps the dialog open and shows a toast with code 2.
		if (!editText.getText().toString().isEmpty() && editText.getText().toString().length() == 6) {
			// The dialog is dismissed before the listener gets the code and the amount.
			dismissAllowingStateLoss();
			listener.onBlikT6Code(editText.getText().toString(), amount);
		} else {
			showToast(R.string.settings_reports_warn, 2);
		}
	}
	@OnClick(R.id.button_cancel)
	public void cancelButton() {
		dismissAllowingStateLoss();
		listener.onBlikTransactionCanceled();
	}
	@OnClick(R.id.button_cfd)
	public void CFDButton() {
		// Unlike OK and Cancel, this button leaves the dialog open.
		listener.onBlikTransactionCFD(amount);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		if(getBistroActivity().isTm()) {
			v = inflater.inflate(R.layout.dialog_blik_code_tm, container, false);
		} else {
			v = inflater.inflate(R.layout.dialog_blik_code, container, false);
		}
		// Not cancelable, so back or an outside touch cannot close it. Only the OK and Cancel
		// buttons dismiss it.
		setCancelable(false);
		ButterKnife.bind(this, v);
		String amountText = getString(R.string.payment_amount_button) + " " + PBLStringUtils.getMoneyString(amount, getApp(), true);
		price.setText(amountText);
		setStyle(STYLE_NO_TITLE, 0);
		if (getDialog().getWindow()!=null) getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The button is only ever made visible here. When CFD is disabled it keeps the visibility
		// defined in the layout.
		if (cfdEnabled) {
			cfdButton.setVisibility(View.VISIBLE);
		}
		editText.setLetterSpacing(0.1f);
		editText.requestFocus();
		return v;
	}
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		// The keyboard is hidden before the base class handles the dismissal.
		PBLUtils.hideKeyboard(getBistroActivity());
		super.onDismiss(dialog);
	}
	@Override
	public void onDestroyView() {
		// For a retained instance the dismiss message is cleared, so destroying the view does not
		// fire a dismiss callback.
		if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	/*** Methods ***/
	public void setListener(OnBlikPayment listener) {
		this.listener = listener;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setCFD(boolean isEnableCFD) {
		this.cfdEnabled = isEnableCFD;
	}
	/**
	 * Must be called after onCreateView, since it writes to the bound price view.
	 */
	public void refreshAmount(double newAmount) {
		setAmount(newAmount);
		String amountText = getString(R.string.payment_amount_button) + " " + PBLStringUtils.getMoneyString(newAmount, getApp(), true);
		price.setText(amountText);
	}
	
}
