/*
 * Shows a non-cancelable dialog that asks for an amount, checks the length of the typed text,
 * converts it to hundredths and passes it to OnEServiceValueListener together with the answer type
 * given at creation. newInstance fills the public fields through the setters before the dialog is
 * shown. onCreateView picks a layout according to getBistroActivity().isTm(), binds the views, and
 * applies the prompt and the skip-button visibility from those fields, so setSkip must be called
 * before the view is created to have any effect. OK either reports a value and dismisses, or shows
 * a warning toast and stays open; skip reports "0".
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnEServiceValueListener;

import org.velterix.galmelor.R;

public class EServiceAmountDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * These values are held in plain fields and not in the arguments bundle.
     */
    public OnEServiceValueListener listener;
    public String promptText, answerType;
    public int minLength, maxLength;
    /**
     * Defaults to false, so the skip button stays hidden unless setSkip(true) is called before
     * onCreateView.
     */
    public boolean skipEnabled = false;

    @BindView(R.id.value)
    EditText editText;
    @BindView(R.id.textView1)
    TextView titleText;
    @BindView(R.id.button_skip)
    View skipButton;

    public static EServiceAmountDialogFragment newInstance(int minLength,
                                                   int maxLength,
                                                   String answewrType,
                                                   String promptText,
                                                   OnEServiceValueListener listener) {
        EServiceAmountDialogFragment fragment = new EServiceAmountDialogFragment();
        fragment.setListener(listener);
        fragment.setMax(maxLength);
        fragment.setMin(minLength);
        fragment.setAnswerType(answewrType);
        fragment.setPromptText(promptText);
        return fragment;
    }

    @OnClick(R.id.button_ok)
    public void okButton() {
        try {
            // The bounds apply to the raw text length, separators included, not to the numeric
            // amount: with min 1 and max 6, "12,50" (5 characters) passes, while "1234,50" (7
            // characters) is rejected.
            if (editText.getText().toString().length() < minLength
                    || editText.getText().toString().length() > maxLength) {
                showToast(R.string.settings_reports_warn, 2);
                return;
            }
            // amount is passed on in hundredths
            int value = (int) Math.round(Double.parseDouble(editText.getText().toString().replace(",", ".")) * 100);
            listener.onValueSelected(String.valueOf(value), answerType);
            // dismissAllowingStateLoss lets the dismissal go ahead even after the host has saved
            // its state.
            dismissAllowingStateLoss();
        } catch (NumberFormatException e) {
            // On bad input the dialog stays open with a toast, so the user can correct the value.
            Log.e(EServiceAmountDialogFragment.class.getSimpleName(), e.toString(), e);
            showToast(R.string.settings_reports_warn, 2);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_eservice_value_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_eservice_value, container, false);
        }

        // Back press and outside taps do not close the dialog; only the OK and skip paths dismiss
        // it.
        setCancelable(false);
        ButterKnife.bind(this, view);
        setStyle(STYLE_NO_TITLE, 0);
        // A ColorDrawable of 0 is fully transparent, which removes the default dialog background
        // behind the layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        titleText.setText(promptText);
        // Reads skipEnabled once here; changing it after the view exists does not update the
        // button.
        skipButton.setVisibility(skipEnabled ? View.VISIBLE : View.GONE);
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

    public void setSkip(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    @OnClick(R.id.button_skip)
    public void skipButton(){
        try {
            // Skip sends "0" with the same answer type and does not read the text field.
            listener.onValueSelected(String.valueOf(0), answerType);
            dismissAllowingStateLoss();
        } catch (NumberFormatException e) {
            Log.e(EServiceAmountDialogFragment.class.getSimpleName(), e.toString(), e);
            showToast(R.string.settings_reports_warn, 2);

        }
    }
}
