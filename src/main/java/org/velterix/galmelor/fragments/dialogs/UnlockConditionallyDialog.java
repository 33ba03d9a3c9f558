/*
 * Asks the user to confirm a conditional unlock, then opens LockPatternActivity. When that
 * returns, it marks the current location as already unlocked in memory and through an update,
 * shows a notice and closes. It reuses the generic error layout with only the OK button visible.
 * The fragment instance is retained across configuration changes.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.welroria.WelroRiaUpdateBuilder;

public class UnlockConditionallyDialog extends BistroDialogFragment {

	@BindView(R.id.title_label) protected TextView titleLabel;
	@BindView(R.id.message_label) protected TextView messageLabel;
	@BindView(R.id.ok_button) protected Button buttonOk;
	@BindView(R.id.cancel_button) protected Button buttonCancel;
	@BindView(R.id.retry_button) protected Button buttonRetry;
	protected	GalmelorApplication app;

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // app is taken from the host activity, and if that yields null the dialog closes at once,
        // since unlockAndDismiss works through it.
        if (getBistroActivity() != null && (this.app = getBistroActivity().getApp()) == null) {
        	this.dismissAllowingStateLoss();
        }
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// The generic error layout, or its tm variant, is reused; cancel and retry are hidden
		// below so OK is the only action left.
		View v = getBistroActivity().isTm() ? inflater.inflate(R.layout.dialog_tm_error, container, false) : inflater.inflate(R.layout.dialog_error, container, false);
		this.setCancelable(true);
		ButterKnife.bind(this, v);

		this.titleLabel.setText(R.string.unlock_conditionally);
		this.buttonCancel.setVisibility(View.GONE);
		this.buttonRetry.setVisibility(View.GONE);
		this.buttonOk.setText(R.string.unlock_conditionally_confirm);
		this.messageLabel.setText(R.string.unlock_conditionally_message);

		this.setStyle(STYLE_NO_TITLE, 0);
		if (this.getDialog() != null && this.getDialog().getWindow() != null)
			this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return v;
	}

	@Override
	public void onDestroyView() {
		// Keep the retained dialog from being dismissed when its view is destroyed
		if (this.getDialog() != null && getRetainInstance()) {
			this.getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@OnClick(R.id.ok_button)
	public void onOkClicked() {
		// unlockAndDismiss is handed over as the callback for the LockPatternActivity result, and
		// the strings given to getOpeningIntent are passed as they stand.
		this.openActivityForResult(LockPatternActivity.getOpeningIntent(this.getBistroActivity(), this.getString(R.string.unlock_conditionally), null, "logout_without_synchronization", "User"),
				LockPatternActivity.class, intent -> {
					this.unlockAndDismiss(intent);
				});
	}

	private void unlockAndDismiss(Intent intent) {
		// The flag is set on the in-memory location and then sent as already_unlocked = true
		// through update, so both carry the same value.
		this.app.getCurrentLocation().setAlreadyUnlocked(true);

		WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
		builder.put("already_unlocked", Boolean.TRUE);

		this.app.getCurrentLocation().update(builder);

		this.getApp().showToast(R.string.unlock_conditionally_info, 0);

		// The state-loss variant is used because the result may arrive after the activity has
		// saved its state.
		this.dismissAllowingStateLoss();
	}
}
