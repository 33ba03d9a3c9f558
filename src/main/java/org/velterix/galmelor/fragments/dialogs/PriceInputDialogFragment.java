/*
 * Asks for a price and sends it to the host activity as either a target or a plain price,
 * depending on radioTarget. Typing is checked by priceFilter. Both the Save button and the
 * keyboard's Done action call submitPrice, which parses the text, calls OnItemPriceChangeListener
 * and closes the dialog. Focus moves to the field through a post to the activity's handler once
 * the view is built.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.enums.ItemChangePriceType;
import org.velterix.galmelor.interfaces.OnItemPriceChangeListener;

public class PriceInputDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.edit_item_price)
    EditText   editItemPrice;
    @BindView(R.id.radio_target)
    RadioButton    radioTarget;

    // A filter that only allows numbers with up to 2 decimal places.
    public final InputFilter priceFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // newVal is the whole text as it would be after this edit: typing "," at the end of
            // "12" gives "12,".
            String newVal = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend, dest.length());

            // A value that starts with a separator, such as ".5", is rewritten in the field as
            // "0.5" with the caret at its end.
            if (newVal.matches("([.,]\\d{0,2})")) {
                newVal = "0" + newVal;
                editItemPrice.setText(newVal);
                int caretPosition = editItemPrice.length();
                Selection.setSelection(editItemPrice.getText(), caretPosition);
            }

            // Up to five whole digits and two decimals pass: "12345,67" is kept, but "123456" and
            // "1.234" are refused. Returning null keeps the edit, and returning "" swaps the typed
            // text for nothing. A deletion has no typed text, so clearing the field is still
            // possible.
            if (newVal.matches("\\d{1,5}(([,.])\\d{0,2})?"))
                return null;
            return "";
        }
    };

    private void focusPriceField() {
        editItemPrice.requestFocus();
    }

    public static PriceInputDialogFragment newInstance() {
        return new PriceInputDialogFragment();
    }

    public final void submitPrice() {
        // If the host does not implement OnItemPriceChangeListener, nothing is sent, but the
        // dialog still closes.
        if (getBistroActivity() instanceof OnItemPriceChangeListener) {
            try {
                // An empty field sends nothing. A comma is read as the decimal separator, so a
                // value such as "3,5" is sent as 3.5.
                if (editItemPrice.getText().length() > 0) {
                    ((OnItemPriceChangeListener) getBistroActivity()).onItemPriceChanged(radioTarget.isChecked() ? ItemChangePriceType.Target : ItemChangePriceType.Price, Double.parseDouble(editItemPrice.getText().toString().replace(',', '.')));
                }
            } catch (Exception ex) {
                // A parse failure is only logged; the dialog closes below either way.
                Log.e(PriceInputDialogFragment.class.getSimpleName(), ex.toString(), ex);
            }
        }
        dismissAllowingStateLoss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.save)
    public void okButton() {
        submitPrice();
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits; returning false for other actions leaves them to default
        // handling.
        if ((actionId == EditorInfo.IME_ACTION_DONE)) {
            submitPrice();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_item_price_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_item_price, container, false);
        }
        setCancelable(true);
        ButterKnife.bind(this, view);

        // setFilters replaces any filters the layout put on the field, so priceFilter is the only
        // one.
        editItemPrice.setFilters(new InputFilter[]{priceFilter});
        editItemPrice.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        setStyle(STYLE_NO_TITLE, 0);

        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Focus is requested later through the activity's handler, after this view has been
        // returned.
        getBistroActivity().getHandler().post(this::focusPriceField);

        return view;
    }
}
