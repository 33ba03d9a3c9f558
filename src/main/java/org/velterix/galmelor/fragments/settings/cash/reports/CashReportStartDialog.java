/*
 * Asks the user to confirm starting a shift, cashier or driver cash report, and starts the
 * matching background task on OK. getInstance fills public fields through setters rather than
 * fragment arguments, so every value used later comes from those fields. onCreateView picks a
 * layout for the two activity variants and sets the title and OK label from the report type. It
 * wires both buttons to one shared listener, locks orientation and makes the dialog
 * non-cancelable. onDismiss releases the orientation lock, so every lock taken when the view is
 * created is paired with the unlock on dismissal.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class CashReportStartDialog extends BistroDialogFragment {

    @BindView(R.id.ok_button)
    Button buttonOk;
    @BindView(R.id.cancel_button)
    Button buttonCancel;
    @BindView(R.id.title_label)
    TextView titleLabel;
    @BindView(R.id.message_label)
    TextView messageLabel;

    /**
     * Used both as the context for the start tasks and for locking and unlocking orientation, so
     * it must be set before the view is created.
     */
    public BistroActivity activity;
    public long startTime;
    public User cashier;
    public OnCashReportStartedListener cashReportListener;
    /**
     * Chooses the start task on OK and the title on screen; null or any value other than driver is
     * treated like a shift or cashier report.
     */
    public CashReport.CashReportType type;

    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves both buttons, so the view id decides the action; clicks from any
            // other view are ignored.
            if(view.getId() == R.id.ok_button) {
                if (type == CashReport.CashReportType.driver) {
                    // The task overload is picked by whether a listener was supplied, so a null
                    // listener is never passed to the task.
                    if (cashReportListener != null) {
                        CashReportDriverStartAsync.startDriverReportOnline(getApp(), activity, cashReportListener, startTime, cashier);
                    } else {
                        CashReportDriverStartAsync.startDriverReportOnline(getApp(), activity, startTime, cashier);
                    }
                } else {
                    // Every type other than driver, including shift and cashier, starts through
                    // startShiftAndCashierReport.
                    if (cashReportListener != null) {
                        CashReportStartAsync.startShiftAndCashierReport(getApp(), activity, cashReportListener, startTime, cashier);
                    } else {
                        CashReportStartAsync.startShiftAndCashierReport(getApp(), activity, startTime, cashier);
                    }
                }
            }
            else if(view.getId() == R.id.cancel_button) {
                // Dismissing triggers onDismiss, which releases the orientation lock taken in
                // onCreateView.
                CashReportStartDialog.this.dismiss();
            }
        }
    };

    public static CashReportStartDialog getInstance(BistroActivity activity, long startTime, User cashier, OnCashReportStartedListener listener, CashReport.CashReportType type){
        CashReportStartDialog fragment = new CashReportStartDialog();
        fragment.setActivity(activity);
        fragment.setStartTime(startTime);
        fragment.setCashier(cashier);
        fragment.setCashReportListener(listener);
        fragment.setType(type);

        return  fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if(getBistroActivity().isTm()){
            view = inflater.inflate(R.layout.dialog_tm_error, container, false);
        }
        else{
            view = inflater.inflate(R.layout.dialog_start_reports, container, false);
        }
        ButterKnife.bind(this,view);

        // The driver branch reuses the shift retry label, while only the remaining cashier case
        // uses its own retry label.
        if(type == CashReport.CashReportType.shift){
            titleLabel.setText(getString(R.string.cash_report_shift_dialog_title));
            buttonOk.setText(getString(R.string.cash_report_shift_dialog_retry));
        }
        else if(type == CashReport.CashReportType.driver){
            titleLabel.setText(getString(R.string.cash_report_driver_dialog_title));
            buttonOk.setText(getString(R.string.cash_report_shift_dialog_retry));
        }
        else{
            titleLabel.setText(getString(R.string.cash_report_cashier_dialog_title));
            buttonOk.setText(getString(R.string.cash_report_cashier_dialog_retry));
        }
        buttonCancel.setText(getString(android.R.string.cancel));
        if(getBistroActivity().isTm()){
            buttonCancel.setTextColor(ContextCompat.getColor(activity,R.color.order_history_label_grey));
        }
        else{
            buttonCancel.setBackgroundResource(R.drawable.button_cancel_refund_background);
        }
        messageLabel.setText(getString(R.string.cash_report_dialog_message));

        buttonOk.setOnClickListener(buttonClickListener);
        buttonCancel.setOnClickListener(buttonClickListener);
        PBDisplayUtils.lockOrientation(activity);
        // With cancel disabled, back presses and outside touches do not close the dialog, so the
        // cancel button is the way out.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the inflated layout supply the dialog's visible
            // shape.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Unlocking happens before super.onDismiss so the orientation is released even as the
        // fragment is removed.
        PBLDisplayUtils.unlockOrientation(activity);
        super.onDismiss(dialog);
    }


    public void setActivity(BistroActivity activity) {
        this.activity = activity;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setCashReportListener(OnCashReportStartedListener cashReportListener) {
        this.cashReportListener = cashReportListener;
    }

    public void setType(CashReport.CashReportType type){
        this.type = type;
    }
}
