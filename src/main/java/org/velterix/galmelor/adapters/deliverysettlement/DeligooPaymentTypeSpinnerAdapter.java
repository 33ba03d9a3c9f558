package org.velterix.galmelor.adapters.deliverysettlement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.enums.PaymentType;

import java.util.List;

import org.velterix.galmelor.R;

/**
 * Spinner of the payment types a delivery platform order can be settled with, each shown by its
 * localized name.
 */
public class DeligooPaymentTypeSpinnerAdapter extends ArrayAdapter<PaymentType> {

    public DeligooPaymentTypeSpinnerAdapter(Context context, List<PaymentType> paymentTypes) {
        super(context, R.layout.spinner_item_payment_type, paymentTypes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getLocalizedString(getContext()));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
