/*
 * Shows a confirmation dialog whose message comes from the arguments on first creation and from
 * saved state afterwards, always under the "dialog_message" key. Confirming passes the OK button
 * view to the BistroDialogListener set through setOnClickListener and then dismisses, while
 * cancelling only dismisses. The listener is a plain field that is not saved, so it must be set
 * again after recreation before OK is pressed.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.BistroDialogListener;

public class ItemCodeRemoveDialogFragment extends BistroDialogFragment implements Constants {

    protected String message;
    protected BistroDialogListener onClickListener;

    public void initData(Bundle savedInstanceState) {
        // Expects a non-null bundle; a missing key leaves the message null.
        this.message = savedInstanceState.getString("dialog_message");
    }

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.ok_button)
    public void onConfirmClicked() {
        // The listener must be set before this runs; it receives the OK button view as the clicked
        // view.
        onClickListener.onClick(getView().findViewById(R.id.ok_button));
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle newArguments = getArguments();

        // Arguments are read only on a fresh start; after recreation the saved message wins. If
        // both bundles are null, the else branch passes null to initData, so callers must supply
        // arguments.
        if (savedInstanceState == null && newArguments != null) {
            initData(newArguments);
        } else {
            initData(savedInstanceState);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key initData reads, so the message survives recreation.
        outState.putString("dialog_message", message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on whether the activity reports isTm.
        View view = inflater.inflate(
                getBistroActivity().isTm() ? R.layout.dialog_tm_not_enough_ingredients : R.layout.dialog_not_enough_ingredients,
                container,
                false
        );

        ButterKnife.bind(this, view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageLabel = view.findViewById(R.id.message_label);
        messageLabel.setText(message);

        return view;
    }

    public void setOnClickListener(BistroDialogListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
