/*
 * Fills a spinner with payment methods and shows each one's name. getView inflates the resourceId
 * layout, and getDropDownView inflates the layout passed to setDropDownViewResource. Both keep a
 * holder in the view's tag and pass item, view and holder to bindView, which writes the name into
 * android.R.id.text1.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.PaymentMethod;

import java.util.List;

import org.velterix.galmelor.activities.BistroActivity;

public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod> implements Constants {

    public static final String LOG_TAG = "PaymentMethodAdapter";

    public BistroActivity activity;
    public int resource;
    public int dropDownResource;
    public Double selectedAmount = null;

    /**
     * context must be a BistroActivity because of the cast. ArrayAdapter receives
     * textViewResourceId as its layout, which the overridden view methods do not use.
     */
    public PaymentMethodAdapter(Context context, int resourceId, int textViewResourceId, List<PaymentMethod> paymentMethods) {
        super(context, textViewResourceId, paymentMethods);
        this.resource = resourceId;
        this.activity = (BistroActivity) context;
    }

    public void bindView(PaymentMethod paymentMethod, View convertView, PaymentMethodHolder holder) {
        // getName is called on each item, so the list must not contain null entries.
        holder.textPaymentMethod.setText(paymentMethod.getName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentMethodHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(resource, parent, false);
            holder = initializeHolder(convertView);
        } else {
            holder = (PaymentMethodHolder) convertView.getTag();
        }
        bindView(getItem(position), convertView, holder);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, final View convertView, ViewGroup parent) {

        PaymentMethodHolder holder;

        // convertView is final here, so a fresh row is inflated into its own variable, bound and
        // returned at once.
        if (convertView == null) {
            View dropDownConvertView = LayoutInflater.from(activity).inflate(dropDownResource, parent, false);
            holder = initializeHolder(dropDownConvertView);
            bindView(getItem(position), dropDownConvertView, holder);
            return dropDownConvertView;
        }

        // A recycled drop-down row already carries its holder in the tag.
        holder = (PaymentMethodHolder) convertView.getTag();
        bindView(getItem(position), convertView, holder);
        return convertView;
    }

    public PaymentMethodHolder initializeHolder(View view) {
        PaymentMethodHolder holder = new PaymentMethodHolder();
        // Both layouts must provide a TextView with id android.R.id.text1.
        holder.textPaymentMethod = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void setDropDownViewResource(int resId) {
        super.setDropDownViewResource(resId);
        // dropDownResource starts at 0, so this must run before the drop-down opens; otherwise
        // inflate is given no valid layout.
        this.dropDownResource = resId;
    }

    public class PaymentMethodHolder {
        public TextView textPaymentMethod;
    }
}
