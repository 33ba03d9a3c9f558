/*
 * Asks for a free-text value in a non-cancelable dialog and, once the text length lies within the
 * configured bounds, passes it unchanged to OnEServiceValueListener with the stored answer type.
 * newInstance sets the public fields before the dialog is shown, and onCreateView picks the layout
 * according to isTm and writes the prompt. Input outside the bounds leaves the dialog open and
 * shows a warning toast.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnEServiceValueListener;

import org.velterix.galmelor.R;

public class EServiceInputDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * These values live in plain fields set by newInstance, not in the arguments bundle.
     */
    public OnEServiceValueListener listener;
    public String promptText, answerType;
    public int minLength, maxLength;

    @BindView(R.id.value)
    EditText editText;
    @BindView(R.id.textView1)
    TextView titleText;

    public static EServiceInputDialogFragment newInstance(int minLength,
                                                   int maxLength,
                                                   String answewrType,
                                                   String promptText,
                                                   OnEServiceValueListener listener) {
        EServiceInputDialogFragment fragment = new EServiceInputDialogFragment();
        fragment.setListener(listener);
        fragment.setMax(maxLength);
        fragment.setMin(minLength);
        fragment.setAnswerType(answewrType);
        fragment.setPromptText(promptText);
        return fragment;
    }

    @OnClick(R.id.button_ok)
    public void okButton() {
        // Empty text is refused even when minLength is 0. With min 4 and max 6, "123" is too
        // short, "12345" passes, and "1234567" is too long; the accepted text is sent exactly as
        // typed, with no trimming.
        if (!editText.getText().toString().isEmpty()
                && editText.getText().toString().length() >= minLength
                && editText.getText().toString().length() <= maxLength) {
            listener.onValueSelected(editText.getText().toString(), answerType);
            dismissAllowingStateLoss();
        } else {
            showToast(R.string.settings_reports_warn, 2);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Uses the same layouts as the amount dialog, so the value and textView1 ids bind the same
        // way.
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_eservice_value_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_eservice_value, container, false);
        }

        // Back press and outside taps do not close the dialog; only a valid OK dismisses it.
        setCancelable(false);
        ButterKnife.bind(this, view);
        setStyle(STYLE_NO_TITLE, 0);
        // A ColorDrawable of 0 is fully transparent, which removes the default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        titleText.setText(promptText);
        return view;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setListener(OnEServiceValueListener listener) {
        this.listener = listener;
    }

    public void setMax(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMin(int minLength) {
        this.minLength = minLength;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }
}
