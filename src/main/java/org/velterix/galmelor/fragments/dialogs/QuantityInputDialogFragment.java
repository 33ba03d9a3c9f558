/*
 * A quantity dialog that reports the typed number to the hosting activity as the
 * "parameter_order_item_quantity" parameter and then dismisses itself. onCreateView picks one of
 * two layouts by isTm, binds the views, installs quantityFilter and an editor-action handler, and
 * posts a focus request to the activity's handler. The OK button and the keyboard Done action both
 * go through submitQuantity, which accepts a comma or a dot as the decimal mark. Empty input or a
 * parse failure reports 1.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;

public class QuantityInputDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.textView1)
    TextView titleText;
    @BindView(R.id.value)
    EditText editText;
    // Accepts up to three integer digits and up to three decimals; a leading separator gets a "0" prefix.
    public final InputFilter quantityFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Builds the text as it would read after the edit: what precedes dstart, the inserted
            // source range, then what follows dend. Typing "." at the end of "12" gives "12.".
            String value = dest.toString().substring(0, dstart) + source.subSequence(start, end) +
                    dest.toString().substring(dend);
            // A value that starts with a separator, such as ".5", is rewritten to "0.5" in the
            // field and the cursor is moved to its end.
            if (value.matches("([.,]\\d{0,3})")) {
                value = "0" + value;
                editText.setText(value);
                int length = editText.length();
                Selection.setSelection(editText.getText(), length);

            }
            // Returning an empty string drops the edit. "123.456" and "7," pass, while "1234" or
            // "1.2345" are refused.
            if (!value.matches("\\d{1,3}(([,.])\\d{0,3})?")) {
                return "";
            }
            // Null keeps the inserted text exactly as typed.
            return null;
        }
    };

    public static QuantityInputDialogFragment newInstance() {
        return new QuantityInputDialogFragment();
    }

    @OnClick(R.id.button_ok)
    public void okButton() {
        submitQuantity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm())
            view = inflater.inflate(R.layout.dialog_quantity_input_tm, container, false);
        else
            view = inflater.inflate(R.layout.dialog_quantity_input, container, false);
        // Back presses and outside touches do not close the dialog; in the code shown here it
        // leaves through submitQuantity.
        setCancelable(false);
        ButterKnife.bind(this, view);

        // setFilters replaces any filters the layout set, so quantityFilter alone limits the
        // input.
        editText.setFilters(new InputFilter[]{quantityFilter});
        editText.setOnEditorActionListener(this::handleEditorAction);

        setStyle(STYLE_NO_TITLE, 0);

        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Posting delays the focus request to a later pass of the handler's queue, after
        // onCreateView has returned the view.
        getBistroActivity().getHandler().post(this::requestEditorFocus);

        return view;
    }

    private void submitQuantity() {
        // If the activity does not implement the listener, nothing is reported, but the dialog is
        // still dismissed below.
        if (getBistroActivity() instanceof OnItemParameterChangeListener) {
            try {
                // The comma is swapped for a dot because Double.parseDouble only reads dots, so
                // "2,5" is sent as 2.5.
                if (editText.getText().length() > 0)
                    ((OnItemParameterChangeListener) getBistroActivity()).onParameterChanges(
                            "parameter_order_item_quantity",
                            Double.parseDouble(editText.getText().toString().replace(',', '.')));
                else
                    ((OnItemParameterChangeListener) getBistroActivity()).onParameterChanges(
                            "parameter_order_item_quantity", (double) 1);
            } catch (Exception e) {
                // Any parse failure is logged and falls back to a quantity of 1, the same value
                // sent for empty input.
                Log.e(QuantityInputDialogFragment.class.getSimpleName(), e.toString(), e);
                ((OnItemParameterChangeListener) getBistroActivity()).onParameterChanges(
                        "parameter_order_item_quantity", (double) 1);

            }
        }
        // Allows dismissal even after the host's state has been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is consumed; returning false for other actions leaves them to the default
        // editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuantity();
            return true;
        }
        return false;
    }

    private void requestEditorFocus() {
        editText.requestFocus();
    }
}
