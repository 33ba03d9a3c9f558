/*
 * Lets the user type an open price for an item's meal size, or fill one in from percentage buttons
 * based on the current order's gross total. Input is restricted by a decimal filter. On confirm, a
 * non-empty price is rounded and accepted only inside the meal size's min and max. The item, meal
 * size and recommendation source then go to the active listener and the dialog closes. The
 * listener is the one set through setListener, otherwise the host activity captured in onAttach.
 * Both are cleared on detach. Item, meal size and source are read from arguments in onCreateView.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.interfaces.OnItemSizeSelectedListener;

public class SetItemPriceDialogFragment extends BistroDialogFragment implements Constants {

    public OnItemSizeSelectedListener listener;
    public OnItemSizeSelectedListener activityListener;

    @BindView(R.id.edit_item_price)
    EditText editText;

    public Item item;
    public MealSize mealSize;
    public RecommendationSource recommendationSource;

    /**
     * Rebuilds the text as it would be after the edit and rejects the edit (returns "") unless it
     * is 1–5 digits, optionally followed by a comma or dot and up to two decimals. "123.4" plus
     * "5" gives "123.45" and is kept (null). "123.456" and "123456" are rejected.
     */
    public final InputFilter decimalInputFilter = (source, start, end, dest, dstart, dend) -> {
        String pattern = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);

        if (!pattern.matches("\\d{1,5}(([,.])\\d{0,2})?")) {
            return "";
        }
        return null;
    };

    // set percentage buttons
    @OnClick({R.id.set_price_5,
            R.id.set_price_10,
            R.id.set_price_50,
            R.id.set_price_100,
            R.id.set_price_200
    })
    public void clickPercentage(View v) {
        // The button tag is an integer percentage of the order's gross total. Tag "10" with a
        // total of 42.50 gives 4.25, which is rounded and written into the field.
        double percentHigherPrice = (Integer.parseInt((String) v.getTag())
                * getBistroActivity().getCurrentOrder().getGrossPriceTotal()) / 100.0;
        editText.setText(String.valueOf(PBLUtils.round(percentHigherPrice)));
    }

    public final OnItemSizeSelectedListener getActiveListener() {
        // An explicitly set listener always takes priority over the activity.
        if (listener != null)
            return listener;

        return activityListener;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The activity is cast only when no listener was set; an activity not implementing the
        // interface fails the cast here.
        if (listener == null)
            activityListener = (OnItemSizeSelectedListener) activity;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.dialog_set_item_price;
        if (getBistroActivity().isTm())
            layoutId = R.layout.dialog_set_item_price_tm;

        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);

        if (getArguments() != null) {
            item = (Item) getArguments().getSerializable("bundle_item");
            mealSize = (MealSize) getArguments().getSerializable("bundle_meal_size");
            recommendationSource = (RecommendationSource) getArguments().getSerializable("bundle_recommendation");

            // The hint and the input filter are applied only when both item and meal size arrived
            // in the arguments.
            if (item != null && mealSize != null) {

                editText.setHint(PBLStringUtils.getMoneyString(mealSize.getPrice()));

                if (getDialog() != null && getDialog().getWindow() != null) {
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                editText.setFilters(new InputFilter[]{decimalInputFilter});
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        // drop listener references
        activityListener = null;
        // After detach, getActiveListener returns null.
        listener = null;
        super.onDetach();
    }

    @OnClick(R.id.button_set_item_price)
    public void onSetItemPriceClicked() {
        // if price does not fit inside boundaries it won't persist
        if (!editText.getText().toString().isEmpty()) {

            // Commas are turned into dots before parsing, so "12,5" becomes 12.5.
            double newPrice = PBLUtils.round(Double.parseDouble(editText.getText()
                    .toString()
                    .replace(",", ".")));

            // Both bounds are inclusive. An out-of-range price shows a toast and returns, leaving
            // the dialog open and the listener not called.
            if (newPrice >= mealSize.getMinPrice() && newPrice <= mealSize.getMaxPrice()) {
                mealSize.setPrice(newPrice);
            } else {
                getApp().showToast(R.string.bistro_toast_open_price_exceeded, 2);
                return;
            }
        }

        // With an empty field, the meal size keeps its existing price and is still passed on.
        getActiveListener().onItemPriceSelected(item, mealSize, recommendationSource);
        dismiss();
    }

    public void setListener(OnItemSizeSelectedListener listener) {
        this.listener = listener;
    }
}
