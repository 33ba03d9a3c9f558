/*
 * Fills a spinner with order statuses, where a null entry means all statuses. Each view method
 * inflates its own layout for a fresh row, keeps a holder in the tag, and lets bindView write the
 * status text into android.R.id.text1. dropDownResource is only set through
 * setDropDownViewResource, which must be called before the drop-down opens.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class OrderStatusAdapter extends ArrayAdapter<Status> implements Constants {

    public static final String LOG_TAG = "OrderStatusAdapter";

    public BistroActivity activity;
    public int resource;
    public int dropDownResource;

    /**
     * context must be a BistroActivity because of the cast. The list given to ArrayAdapter
     * supplies getItem, while the layout passed to super goes unused by the overridden view
     * methods.
     */
    public OrderStatusAdapter(Context context, int resourceId, int textViewResourceId, List<Status> paymentMethods) {
        super(context, textViewResourceId, paymentMethods);
        this.resource = resourceId;
        this.activity = (BistroActivity) context;
    }

    public void bindView(Status paymentMethod, OrderStatusHolder holder) {
        // Null is the catch-all entry and is labelled with the all-statuses string.
        if (paymentMethod == null) {
            holder.text.setText(activity.getString(R.string.all_statuses));
            return;
        }

        // The status name comes from PBLStringUtils, which is given the status and the activity's
        // app object.
        holder.text.setText(PBLStringUtils.getOrderStatusText(paymentMethod, activity.getApp()));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        OrderStatusHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(resource, parent, false);
            holder = initializeHolder(convertView);
        } else {
            // Recycled views reuse the holder set as their tag, so no lookup is repeated.
            holder = (OrderStatusHolder) convertView.getTag();
        }
        bindView(getItem(position), holder);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        OrderStatusHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(dropDownResource, parent, false);
            holder = initializeHolder(convertView);
        } else {
            holder = (OrderStatusHolder) convertView.getTag();
        }

        bindView(getItem(position), holder);
        return convertView;
    }

    public OrderStatusHolder initializeHolder(View view) {
        OrderStatusHolder holder = new OrderStatusHolder();
        // Both row and drop-down layouts need a TextView with id android.R.id.text1.
        holder.text = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void setDropDownViewResource(int resId) {
        super.setDropDownViewResource(resId);
        this.dropDownResource = resId;
    }

    public class OrderStatusHolder {
        public TextView text;
    }
}
