/*
 * Delivery confirmation dialog that collects a package count from 1 to 8 and a payment type, then
 * reports both to an OnStavaAskListener. The plus and minus buttons change packageNo and refresh
 * its label. The spinner offers online, cash and credit card and writes the selection into
 * paymentType. On confirm, mapPaymentType turns the chosen PaymentType into the StavaUtils value
 * passed to the listener.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.utils.integrations.StavaUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeligooPaymentTypeSpinnerAdapter;

public class StavaAskDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.package_no) TextView packageNoTextView;
    @BindView(R.id.payment_type) Spinner paymentTypeSpinner;

    /**
     * Starts at 1; the plus and minus handlers keep it within 1 to 8.
     */
    public int packageNo = 1;
    public OnStavaAskListener listener;

    /**
     * Default until the spinner reports a selection.
     */
    public PaymentType paymentType = PaymentType.online;

    public static StavaAskDialogFragment newInstance(OnStavaAskListener listener) {
        StavaAskDialogFragment f = new StavaAskDialogFragment();
        f.setListener(listener);
        return f;
    }

    public static void setPaymentType(StavaAskDialogFragment fragment, PaymentType paymentType) {
        fragment.paymentType = paymentType;
    }

    @SuppressWarnings("WeakerAccess")
    public void setListener(OnStavaAskListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.cancel) public void onCancelClicked() {

        dismiss();
    }

    @OnClick(R.id.confirm) public void onConfirmClicked() {

        listener.onStavaDeliveryConfirmed(packageNo, mapPaymentType());
        dismiss();
    }

    @NonNull
    public final StavaUtils.PaymentType mapPaymentType() {

        // cash maps to cash, credit_card to card, and anything else, including the default online,
        // to prepaid.
        if (paymentType == PaymentType.cash) {
            return StavaUtils.PaymentType.cash;
        } else if (paymentType == PaymentType.credit_card) {
            return StavaUtils.PaymentType.card;
        }

        return StavaUtils.PaymentType.prepaid;
    }

    @OnClick(R.id.pizza_minus) public void onPizzaMinusClicked() {

        if (packageNo > 1) {
            packageNo--;
            updatePackageNoText();
        }
    }

    @OnClick(R.id.pizza_plus) public void onPizzaPlusClicked() {

        if (packageNo < 8) {
            packageNo++;
            updatePackageNoText();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Style is set in onCreate, before the dialog is built, so the no-title style takes
        // effect.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_stava_ask_tm, container, false);
        }else {
            view = inflater.inflate(R.layout.dialog_stava_ask, container, false);
        }
        ButterKnife.bind(this, view);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Fills the label once at creation, since the counter handlers only update it when the
        // value changes.
        updatePackageNoText();
        setupPaymentTypeSpinner();

        return view;
    }

    private void updatePackageNoText() {

        packageNoTextView.setText(String.valueOf(packageNo));
    }

    private void setupPaymentTypeSpinner() {

        final List<PaymentType> types = new ArrayList<>();
        types.add(PaymentType.online);
        types.add(PaymentType.cash);
        types.add(PaymentType.credit_card);

        final DeligooPaymentTypeSpinnerAdapter adapter = new DeligooPaymentTypeSpinnerAdapter(getBistroActivity(), types);
        paymentTypeSpinner.setAdapter(adapter);

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position outside the three listed types.
                if (types.size() > position) {
                    setPaymentType(StavaAskDialogFragment.this, types.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Receives the package count and the mapped payment type when the user confirms.
     */
    public interface OnStavaAskListener {

        void onStavaDeliveryConfirmed(int packageNo, @NonNull StavaUtils.PaymentType paymentType);
    }
}
