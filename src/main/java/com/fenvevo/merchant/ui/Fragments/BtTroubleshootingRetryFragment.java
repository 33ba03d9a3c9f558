/*
 * A Bluetooth troubleshooting step shown when the PINPLUS_AIR reader is not found. It overrides
 * the base troubleshooting fragment's hooks. Together they build a status view with a "reader not
 * found" message that includes the serial suffix of the stored device name, and a warning icon
 * drawn on a tinted circle. The left button finishes the activity with RESULT_OK and a
 * "new_air_setup" extra. The right button finishes it without setting a result.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.ReaderUtils;
import com.fenvevo.readerlib.model.ReaderType;

public class BtTroubleshootingRetryFragment extends BtTroubleshootingFragment {

    public static BtTroubleshootingRetryFragment newInstance() {
        return new BtTroubleshootingRetryFragment();
    }

    @Override
    public View createInstructionView(ViewGroup container) {

        // Inflated with attachToRoot false, so the view is handed back to the caller and not added
        // to the container here.
        final View instructionView = LayoutInflater.from(getActivity()).inflate(R.layout.instruction_generic_status, container, false);

        // Update reader not found description in addition to the generic status information.
        TextView statusText = instructionView.findViewById(R.id.tv_status);
        // The suffix comes from the Bluetooth device name saved in user preferences for
        // PINPLUS_AIR. It fills the placeholder of the "reader not found" string.
        final String pinPlusAirSerial = ReaderUtils.getSerialSuffix(CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(ReaderType.PINPLUS_AIR));
        statusText.setText(getString(R.string.sumup_troubleshooting_reader_not_found, pinPlusAirSerial));

        // Set status icons
        ImageView iconView = instructionView.findViewById(R.id.iv_status);

        iconView.setImageDrawable(getTroubleshootingImageIcon());
        iconView.setBackground(getTroubleshootingImageBackground());

        return instructionView;
    }

    @Override
    public int getLeftButtonLayout() {
        return R.layout.button_setup_secondary;
    }

    @Override
    public int getLeftButtonText() {
        return R.string.sumup_pax_setup_add_terminal;
    }

    @Override
    public int getRightButtonLayout() {
        return R.layout.button_setup_primary;
    }

    @Override
    public int getRightButtonText() {
        return R.string.sumup_button_retry;
    }

    @Override
    public Drawable getTroubleshootingImageBackground() {
        // The generic circle drawable is tinted with the theme's warning colour attribute, so it
        // follows the active theme.
        return DrawableUtils.getColoredDrawable(getContext(), R.drawable.generic_circle, R.attr.sumupColorWarning);
    }

    @Override
    public Drawable getTroubleshootingImageIcon() {
        return VectorDrawableCompat.create(getResources(), R.drawable.sumup_vector_warning, null);
    }

    @Override
    public void handleLeftButtonClick() {
        Log.i("Left button clicked");
        Intent resultData = new Intent();
        resultData.putExtra("new_air_setup", true);
        // The result and its extra must be set before finish() so the calling activity receives
        // them.
        getActivity().setResult(Activity.RESULT_OK, resultData);
        getActivity().finish();
    }

    @Override
    public void handleRightButtonClick() {
        Log.i("Right button clicked");
        // No result is set here, so the caller gets the activity's default result (RESULT_CANCELED
        // unless one was set earlier).
        getActivity().finish();
    }
}
