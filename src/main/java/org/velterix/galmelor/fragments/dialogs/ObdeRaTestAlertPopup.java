/*
 * Shows a full-screen alert dialog with a transparent window that the user cannot cancel and can
 * leave only through its OK button. onCreateView inflates one of two layouts, binds it with
 * ButterKnife so an OK tap reaches onOkClicked, and then adjusts the dialog window.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import org.velterix.galmelor.R;

public class ObdeRaTestAlertPopup extends BistroDialogFragment {

    public static ObdeRaTestAlertPopup getInstance() {
        return new ObdeRaTestAlertPopup();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The same isTm() result picks both the layout here and the top-centred gravity below, so
        // the two variants stay paired.
        final int layoutId = getBistroActivity().isTm() ? R.layout.dialog_obdera_test_tm : R.layout.dialog_obdera_test;
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);

        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getBistroActivity().isTm()) {
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        // Set full screen
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCancelable(false);

        return view;
    }


    @OnClick(R.id.ok_button)
    public void onOkClicked() {
        // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
