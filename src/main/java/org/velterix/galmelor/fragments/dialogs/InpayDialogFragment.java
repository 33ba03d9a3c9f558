/*
 * Shows a payment dialog built from an InpayContainer: a QR bitmap, the expected amount and
 * currency, the input address and the seconds left before expiry. The container, the
 * OnInpayPayment listener and the cfd flag are set through newInstance's setters into plain
 * fields, not the arguments bundle, so an instance that never went through newInstance has a null
 * container and onCreateView dismisses it at once. Each of the three buttons dismisses the dialog
 * or hands control to the listener: OK asks for a loading state, cancel reports cancellation
 * (optionally behind a lock pattern check), and the cfd button forwards the container's in-amount.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.helpers.external.InpayContainer;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnInpayPayment;

public class InpayDialogFragment extends BistroDialogFragment implements Constants
{
	@BindView(R.id.qr_code)
	ImageView qrCode;
	@BindView(R.id.price)
	TextView price;
	@BindView(R.id.info)
	TextView info;
	@BindView(R.id.button_cfd)
	Button cfdButton;

	public OnInpayPayment listener;
	public BistroActivity activity;
	public InpayContainer container;
	public boolean cfd = false;

	public static InpayDialogFragment newInstance(InpayContainer container, OnInpayPayment listener, boolean cfd)
	{
		InpayDialogFragment fragment = new InpayDialogFragment();
		fragment.setListener(listener);
		fragment.setInpayContainer(container);
		fragment.setCFD(cfd);
		return fragment;
	}

	@OnClick(R.id.button_cfd)
	public void CFDButton() {
		// Does not dismiss the dialog; the listener receives the container's in-amount and decides
		// what happens next.
		listener.onInpayTransactionCFD(container.getInAmount());
	}

	@OnClick(R.id.button_cancel)
	public void cancelButton()
	{
		// The two keys name the permission being checked; when it is required, cancellation only
		// happens after the lock pattern activity calls back.
		if (shouldAskForPermission("skip_card_payment", "PaymentTerminalTransaction")) {
			openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
					getString(R.string.pattern_operation_skip_card_payment),
					null,
					"skip_card_payment",
					"PaymentTerminalTransaction"), LockPatternActivity.class, intent -> onPatternResult(intent));
		} else {
			// The dialog is dismissed before the listener hears of the cancel, so the listener
			// never sees this dialog still on screen; the state-loss variant also works after the
			// activity has saved its state.
			dismissAllowingStateLoss();
			listener.onInpayTransactionCanceled();
		}
	}

	/**
	 * Runs whenever the lock pattern activity returns through the callback; the returned intent is
	 * not inspected, so any result leads to dismissal and a cancel notification.
	 */
	private void onPatternResult(Intent data) {

		dismissAllowingStateLoss();
		listener.onInpayTransactionCanceled();

	}

	@OnClick(R.id.button_ok)
	public void okButton()
	{
		dismissAllowingStateLoss();
		listener.onInpayTransactionShowLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		activity = getBistroActivity();
		// A missing container means there is nothing to show, so the dialog closes itself and
		// returns no view instead of failing on the container reads below.
		if (this.container == null)
		{
			dismissAllowingStateLoss();
			return null;
		}
		if (activity.isTm())
		{
			view = inflater.inflate(R.layout.dialog_inpay_code_tm, container, false);
		} else {
			view = inflater.inflate(R.layout.dialog_inpay_code, container, false);
		}

		// Back presses and outside touches cannot close the dialog; only the buttons end it.
		setCancelable(false);

		ButterKnife.bind(this, view);

		qrCode.setImageBitmap(this.container.getBtcMap());
		// The pattern prints up to eight fraction digits and drops trailing zeros, so 0.00120000
		// becomes "0.0012" and 5.0 becomes "5".
		String temp = getString(R.string.payment_amount_button)
				+ " "
				+ new DecimalFormat("#.########").format(this.container.getExpectedAmount())
				+ " "
				+ this.container.getExpectedCurrency();
		price.setText(temp);
		// The address fills the first line and the countdown the second, as the time label
		// followed by the seconds and "s", for example "… 900s".
		temp = this.container.getInputAddress() + "\n" + getString(R.string.user_time_label_time) + " " + this.container.getSecondsToExpire() + "s";
		info.setText(temp);

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		if (getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// The cfd button is only made visible here; when the flag is false it keeps whatever
		// visibility the layout gives it.
		if (cfd) cfdButton.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onDestroyView()
	{
		// For a retained fragment, clearing the dismiss message keeps the dialog from being
		// dismissed when only its view is torn down.
		if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog)
	{
		// Uses the activity captured in onCreateView.
		PBLUtils.hideKeyboard(activity);
		super.onDismiss(dialog);
	}

	public void setListener(OnInpayPayment listener)
	{
		this.listener = listener;
	}

	public void setCFD(boolean cfd) {
		this.cfd = cfd;
	}

	public void setInpayContainer(InpayContainer container)
	{
		this.container = container;
	}
}
