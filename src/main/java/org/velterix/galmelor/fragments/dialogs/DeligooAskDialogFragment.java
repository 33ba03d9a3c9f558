/*
 * Asks how many packages of three kinds a delivery needs and how it is paid, then hands both to an
 * OnDeligooAskListener. Three counters, each kept between 0 and 10 by its plus and minus handlers,
 * are shown through updateCounts. The payment spinner offers online, cash and credit card and
 * writes the choice into paymentType. Confirm builds a map of all three counts, resolves the
 * listener (the field, else the parent fragment, else the activity), reports and dismisses; cancel
 * only dismisses.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.utils.integrations.DeligooUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeligooPaymentTypeSpinnerAdapter;

public class DeligooAskDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.own_package)
    TextView ownTextView;
    @BindView(R.id.payment_type)
    Spinner paymentTypeSpinner;
    @BindView(R.id.pizza_no)
    TextView pizzaNoTextView;
    @BindView(R.id.standard_no)
    TextView standardNoTextView;

    public OnDeligooAskListener listener;

    public int pizzaCount = 0;
    public int standardCount = 0;
    public int ownCount = 0;
    /**
     * Defaults to online, the first spinner entry, so it matches the spinner's initial selection
     * even if no selection event arrives.
     */
    public PaymentType paymentType = PaymentType.online;

    public static DeligooAskDialogFragment newInstance(OnDeligooAskListener listener) {
        DeligooAskDialogFragment dialogFragment = new DeligooAskDialogFragment();
        dialogFragment.setListener(listener);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public final void initPaymentSpinner() {
        final List<PaymentType> paymentTypes = new ArrayList<>();
        paymentTypes.add(PaymentType.online);
        paymentTypes.add(PaymentType.cash);
        paymentTypes.add(PaymentType.credit_card);
        // The adapter and the listener share the same list, so a position maps straight back to
        // its PaymentType: position 2 gives credit_card.
        paymentTypeSpinner.setAdapter(new DeligooPaymentTypeSpinnerAdapter(getBistroActivity(), paymentTypes));
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Ignores positions beyond the list instead of throwing.
                if (paymentTypes.size() > position) {
                    paymentType = paymentTypes.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is one of two, chosen by isTm(); both must carry every id bound here, or
        // binding throws.
        final View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_deligoo_ask_tm : R.layout.dialog_deligoo_ask, container, false);
        ButterKnife.bind(this, view);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Needs the views bound just above; it writes the current counters, which are zero on a
        // fresh dialog.
        updateCounts();
        initPaymentSpinner();
        return view;
    }

    public final void updateCounts() {
        ownTextView.setText(String.valueOf(ownCount));
        pizzaNoTextView.setText(String.valueOf(pizzaCount));
        standardNoTextView.setText(String.valueOf(standardCount));
    }

    @OnClick(R.id.yes_button)
    public void onConfirmClicked() {
        // Every kind is put in the map with zeros included, so the listener always gets three
        // entries.
        final Map<DeligooUtils.PackagesType, Integer> packages = new HashMap<>();
        packages.put(DeligooUtils.PackagesType.ownPackaging, ownCount);
        packages.put(DeligooUtils.PackagesType.bigPizza, pizzaCount);
        packages.put(DeligooUtils.PackagesType.standardDish, standardCount);
        // A resolved parent fragment or activity is stored in the field, so later confirms reuse
        // it. When none is found, nothing is reported, but the dialog still closes.
        if (listener == null && getParentFragment() instanceof OnDeligooAskListener) {
            listener = (OnDeligooAskListener) getParentFragment();
        } else if (listener == null && getActivity() instanceof OnDeligooAskListener) {
            listener = (OnDeligooAskListener) getActivity();
        }
        if (listener != null) {
            listener.onDeligooDeliveryConfirmed(packages, paymentType);
        }
        dismiss();
    }

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.own_minus)
    public void onOwnMinusClicked() {
        // Stops at zero so the count never goes negative.
        if (ownCount > 0) {
            --ownCount;
            updateCounts();
        }
    }

    @OnClick(R.id.own_plus)
    public void onOwnPlusClicked() {
        // The upper bound is 10 per kind; at 10 a tap changes nothing and the display is not
        // refreshed. For example, at 9 one tap gives 10 and a second tap is ignored.
        if (ownCount < 10) {
            ++ownCount;
            updateCounts();
        }
    }

    @OnClick(R.id.pizza_minus)
    public void onPizzaMinusClicked() {
        if (pizzaCount > 0) {
            --pizzaCount;
            updateCounts();
        }
    }

    @OnClick(R.id.pizza_plus)
    public void onPizzaPlusClicked() {
        // Same 0 to 10 range as the other two counters.
        if (pizzaCount < 10) {
            ++pizzaCount;
            updateCounts();
        }
    }

    @OnClick(R.id.standard_minus)
    public void onStandardMinusClicked() {
        if (standardCount > 0) {
            --standardCount;
            updateCounts();
        }
    }

    @OnClick(R.id.standard_plus)
    public void onStandardPlusClicked() {
        if (standardCount < 10) {
            ++standardCount;
            updateCounts();
        }
    }

    public void setListener(OnDeligooAskListener listener) {
        this.listener = listener;
    }

    public interface OnDeligooAskListener {
        void onDeligooDeliveryConfirmed(Map<DeligooUtils.PackagesType, Integer> packages, PaymentType paymentType);
    }
}
