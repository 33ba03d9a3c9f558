package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.velterix.galmelor.R;

/**
 * Tells the staff that a Glovo order came in rejected (the cart is submitted anyway); ok closes it.
 * Reuses the error layout.
 */
public class GlovoAlertPopup extends BistroDialogFragment {

    public static GlovoAlertPopup getInstance() {
        return new GlovoAlertPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        ((TextView) view.findViewById(R.id.title_label)).setText(R.string.glovo_alert_title);
        ((TextView) view.findViewById(R.id.message_label)).setText(R.string.glovo_alert_message);
        view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        view.findViewById(R.id.retry_button).setVisibility(View.GONE);
        view.findViewById(R.id.ok_button).setOnClickListener(v -> dismissAllowingStateLoss());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
}
