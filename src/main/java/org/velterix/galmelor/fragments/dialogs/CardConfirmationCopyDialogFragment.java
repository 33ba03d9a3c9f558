/*
 * Two-button dialog about a copy of a card payment confirmation. It holds the terminal info and
 * the order set by newInstance. OK passes both to the host activity through the listener interface
 * and then dismisses; Cancel only dismisses. While the dialog is shown outside terminal mode, the
 * screen orientation is locked. onDismiss unlocks it and posts a sticky
 * CopyCardConfirmationPrintedEvent on every dismissal, whichever button was used.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.helpers.CopyCardConfirmationPrintedEvent;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import org.greenrobot.eventbus.EventBus;
import org.velterix.galmelor.R;

public class CardConfirmationCopyDialogFragment extends BistroDialogFragment implements Constants {

	/**
	 * The host activity must implement this interface.
	 */
	public interface OnCardConfirmationCopyDialogFragmentListener {
		void onPaymentConfirmationCopyConfirmed(PaymentTerminalInfo paymentTerminalInfo, Order order);
	}

	public PaymentTerminalInfo paymentTerminalInfo;
	public Order order;

	/*** Methods ***/
	public static CardConfirmationCopyDialogFragment newInstance(PaymentTerminalInfo paymentTerminalInfo, Order order) {
		CardConfirmationCopyDialogFragment frag = new CardConfirmationCopyDialogFragment();

		frag.setOrder(order);
		frag.setPaymentTerminalInfo(paymentTerminalInfo);

		return frag;
	}

	/**
	 * The activity is cast each time the method is called, so a host that does not implement the
	 * interface throws ClassCastException on OK.
	 */
	public final OnCardConfirmationCopyDialogFragmentListener getListener() {
		return ((OnCardConfirmationCopyDialogFragmentListener) getActivity());
	}

	public void setPaymentTerminalInfo(PaymentTerminalInfo paymentTerminalInfo) {
		this.paymentTerminalInfo = paymentTerminalInfo;
	}

	@Override
	public void setOrder(Order order) {
		this.order = order;
	}

	/*** ClickListeners ***/
	@OnClick(R.id.cancel_button)
	public void onCancelClicked() {
		dismissAllowingStateLoss();
	}

	@OnClick(R.id.ok_button)
	public void onConfirmClicked() {
		// The listener runs before the dismissal.
		getListener().onPaymentConfirmationCopyConfirmed(paymentTerminalInfo, order);
		dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (getBistroActivity().isTm()) {
			v = inflater.inflate(R.layout.dialog_card_confirmation_copy_tm, container, false);
		} else {
			v = inflater.inflate(R.layout.dialog_card_confirmation_copy, container, false);
		}
		ButterKnife.bind(this, v);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The lock is only taken outside terminal mode, which matches the condition for unlocking
		// in onDismiss.
		if (!getBistroActivity().isTm()) {
			getBistroActivity().lockOrientationChanges();
		}

		return v;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// The activity is checked for null because dismissal can happen after the fragment has
		// been detached.
		if (getBistroActivity() != null && !getBistroActivity().isTm()) {
			getBistroActivity().unlockOrientationChanges();
		}
		// The event is posted as sticky, so subscribers that register later still receive the
		// latest one. Cancel triggers it as well.
		EventBus.getDefault().postSticky(new CopyCardConfirmationPrintedEvent());
	}

}
