package org.velterix.galmelor.adapters.deliverysettlement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.PaymentMethod;

import java.util.List;

import org.velterix.galmelor.R;

/**
 * Spinner of the payment methods the delivery list can be filtered by, each shown by its name.
 */
public class PaymentTypeSpinnerAdapter extends ArrayAdapter<PaymentMethod> {

    public PaymentTypeSpinnerAdapter(Context context, List<PaymentMethod> paymentMethods) {
        super(context, R.layout.spinner_item_payment_type, paymentMethods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
