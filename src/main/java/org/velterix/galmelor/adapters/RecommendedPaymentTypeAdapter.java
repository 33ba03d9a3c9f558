/*
 * Shows payment methods as a selectable list: position 0 is a fixed "any method" row, and each
 * later position shows that method's short name. The row that matches the current selection is
 * styled as selected. That is position 0 when the selection is null, otherwise the row whose
 * method equals it. The activity's isTm flag is read again for every row and picks both the layout
 * and the selected style.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.PaymentMethod;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

/**
 * <p>
 * Adapter for recommended payment types in dialog fragment
 * </p>
 *
 */
@SuppressWarnings("rawtypes")
public class RecommendedPaymentTypeAdapter extends BaseAdapter {
    public List payments;
    public LayoutInflater inflater;
    public BistroActivity activity;
    public PaymentMethod selectedPaymentMethod;

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param activity              Activity
     * @param payments              payment methods to show, the first position stands for any method
     * @param selectedPaymentMethod currently selected payment method, null for any
     */
    public RecommendedPaymentTypeAdapter(final BistroActivity activity, final List<PaymentMethod> payments, final PaymentMethod selectedPaymentMethod) {
        this.activity = activity;
        this.payments = payments;
        this.inflater = LayoutInflater.from(activity);
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public PaymentMethod getItem(final int position) {
        return (PaymentMethod) payments.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are the positions themselves, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int layoutId = activity.isTm() ? R.layout.listview_item_location_tm : R.layout.listview_item_location;
        // A fresh row is inflated on every call and the recycled view is ignored, so no selected
        // styling carries over from an earlier row; unselected rows keep the layout's default
        // look.
        view = inflater.inflate(layoutId, parent, false);
        TextView locationTv = (TextView) view.findViewById(R.id.item_location);

        // Position 0 never reads the list, so the element stored at index 0 is not shown, although
        // getCount still counts it.
        if (position == 0) {
            locationTv.setText(R.string.requested_payment_method_any);
            if (selectedPaymentMethod == null) {
                applySelectedStyle(locationTv);
            }
        } else {
            PaymentMethod paymentMethod = getItem(position);
            locationTv.setText(paymentMethod.getShortName());
            // Matching uses PaymentMethod.equals rather than identity, and the null check keeps a
            // null selection from matching any real method.
            if ((selectedPaymentMethod != null) && (paymentMethod.equals(selectedPaymentMethod))) {
                applySelectedStyle(locationTv);
            }
        }

        return view;
    }

    /**
     * <p>
     * Apply style to selected location textview
     * </p>
     *
     * @param textView to be styled
     */
    public final void applySelectedStyle(final TextView textView) {
        // TM rows get a flat background colour with black text; other rows get a drawable
        // background with white text.
        if (activity.isTm()) {
            textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            textView.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_menu_item_background_selected));
            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }
}
