package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A dialog that only shows that the app is busy, with an optional message; the user cannot
 * close it, the screen that opened it dismisses it (an order screen keeps it as its dialog).
 */
public class BistroLoadingDialog extends BistroDialogFragment {
    public static final String BUNDLE_MESSAGE = "bundle_loading_message";

    public static BistroLoadingDialog newInstance(String message) {
        BistroLoadingDialog dialog = new BistroLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_MESSAGE, message);
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(inflater.getContext()));
        String message = getArguments() != null ? getArguments().getString(BUNDLE_MESSAGE) : null;
        if (message != null) {
            TextView text = new TextView(inflater.getContext());
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        return layout;
    }
}
