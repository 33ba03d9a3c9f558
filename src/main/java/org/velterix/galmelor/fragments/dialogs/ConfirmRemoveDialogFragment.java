package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnRemoveConfirmation;

/**
 * Asks before something is removed (a device, an ordered cart): yes calls the confirmation, no only
 * closes. Reuses the error layout; its retry button is hidden.
 */
public class ConfirmRemoveDialogFragment extends BistroDialogFragment {

    public String message;
    public OnRemoveConfirmation confirmation;

    public static ConfirmRemoveDialogFragment newInstance(String message, OnRemoveConfirmation confirmation) {
        ConfirmRemoveDialogFragment dialogFragment = new ConfirmRemoveDialogFragment();
        dialogFragment.message = message;
        dialogFragment.confirmation = confirmation;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        ((TextView) view.findViewById(R.id.title_label)).setText(message);
        ((TextView) view.findViewById(R.id.message_label)).setText("");
        view.findViewById(R.id.retry_button).setVisibility(View.GONE);

        Button buttonYes = view.findViewById(R.id.ok_button);
        buttonYes.setText(R.string.yes);
        buttonYes.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (confirmation != null) {
                confirmation.confirmRemove();
            }
        });
        Button buttonNo = view.findViewById(R.id.cancel_button);
        buttonNo.setText(R.string.no);
        buttonNo.setOnClickListener(v -> dismissAllowingStateLoss());

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
}
