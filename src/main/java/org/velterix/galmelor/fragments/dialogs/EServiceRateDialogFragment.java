package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmelor.poslib.interfaces.OnEServiceValueListener;

import org.velterix.galmelor.R;

/**
 * The eService terminal asks for a number between min and max (a rate): the input dialog with a
 * numeric field; ok passes the number on only inside that range.
 */
public class EServiceRateDialogFragment extends EServiceInputDialogFragment {

    public static EServiceRateDialogFragment newInstance(int min, int max, String answerType, String promptText,
                                                         OnEServiceValueListener listener) {
        EServiceRateDialogFragment fragment = new EServiceRateDialogFragment();
        fragment.setListener(listener);
        fragment.setMin(min);
        fragment.setMax(max);
        fragment.setAnswerType(answerType);
        fragment.setPromptText(promptText);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return view;
    }

    @Override
    public void okButton() {
        String text = editText.getText().toString();
        try {
            int value = Integer.parseInt(text);
            if (value >= minLength && value <= maxLength) {
                listener.onValueSelected(text, answerType);
                dismissAllowingStateLoss();
                return;
            }
        } catch (NumberFormatException e) {
            // not a number: warned below
        }
        showToast(R.string.settings_reports_warn, 2);
    }
}
