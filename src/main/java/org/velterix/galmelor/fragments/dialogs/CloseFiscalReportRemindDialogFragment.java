/*
 * Reminds the user to close the fiscal day report. Skip only dismisses the dialog. OK sends a
 * daily-report print intent to each printer that is selected, active and fiscal, then dismisses.
 * The layout depends on isTm, and ButterKnife binds the two button handlers after inflation.
 */
package org.velterix.galmelor.fragments.dialogs;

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
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import org.velterix.galmelor.R;

public class CloseFiscalReportRemindDialogFragment extends BistroDialogFragment implements Constants {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        if(getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.fiscal_report_reminder_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.fiscal_report_remider, container, false);
        }

        // Binding must follow inflation, because the @OnClick handlers attach to views inside this
        // layout.
        ButterKnife.bind(this, view);

        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @OnClick(R.id.skip_button)
    public void skipButton() {
        dismissAllowingStateLoss();
    }

    /**
     * Every printer that passes all three checks gets its own intent, so two fiscal printers print
     * two reports. If none match, the dialog just dismisses.
     */
    @OnClick(R.id.ok_button)
    public void selectTableButton() {
        for (Printer printer : getApp().getPrinters()) {
            if (printer.isSelected() && printer.isActive() && printer.isFiscal()) {
                PBLPrinterUtils.sendPrintDailyReportIntent(getApp(),printer);
            }
        }
        dismissAllowingStateLoss();
    }


    /**
     * For a retained instance, clearing the dismiss message stops it from being sent when the view
     * is torn down on a configuration change.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
