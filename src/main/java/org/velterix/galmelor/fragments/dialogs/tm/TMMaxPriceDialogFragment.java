/*
 * Dialog that edits the maximum price of the activity's current order. The field is prefilled from
 * the order. Save validates the input and writes it back, and remove clears it. Both then post the
 * "action_refresh_content" result on the parent fragment manager and dismiss, so the listener for
 * that key can redraw.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;

public class TMMaxPriceDialogFragment extends TMDialogAbstractFragment implements Constants {
	@BindView(R.id.edit_max_price)
    EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_max_price_tm, container, false);
        ButterKnife.bind(this, view);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setRetainInstance(true);

		Double maxPrice = getTMActivity().getCurrentOrder().getMaxPrice();
		// Null and zero both mean no limit, leaving the field empty; otherwise the value is shown
		// truncated, e.g. 12.75 is shown as "12".
		if (maxPrice != null && maxPrice != 0) {
			editText.setText(Long.toString(maxPrice.longValue()));
		}

		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		return view;
	}

	@OnClick(R.id.remove_max_price_button)
    public void onRemoveMaxPriceClicked() {
        getTMActivity().getCurrentOrder().setMaxPrice(null);
        // An empty Bundle is enough because listeners react to the result key alone.
        getParentFragmentManager().setFragmentResult("action_refresh_content", new Bundle());
        this.dismiss();
    }

	@OnClick(R.id.button_max_price_save)
    public void onSaveMaxPriceClicked() {
        // Blank input never reaches parsing; it only produces the "do not enter" toast and keeps
        // the dialog open.
        if (!editText.getText().toString().isEmpty()) {
            // Non-numeric text is treated as 0, so it is rejected by the check below.
            double maxPrice;
            try {
                maxPrice = PBLUtils.round(Double.parseDouble(editText.getText().toString()));
            } catch (NumberFormatException e) {
                maxPrice = 0;
            }

            // The limit must be at least 1 and strictly above the order's gross total: with a
            // total of 50, input 50 is rejected and 51 is stored.
            if (maxPrice >= 1 && maxPrice > getTMActivity().getCurrentOrder().getGrossPriceTotal()) {
                getTMActivity().getCurrentOrder().setMaxPrice(maxPrice);
                getParentFragmentManager().setFragmentResult("action_refresh_content", new Bundle());
                this.dismiss();
            } else {
                // On rejection the order is unchanged and the dialog stays open for another try.
                getTMActivity().showToast(R.string.max_price_input_error_price, 2);
            }
        } else {
            getTMActivity().showToast(R.string.max_price_input_do_not_enter, 2);
        }
    }
}
