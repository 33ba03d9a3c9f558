/*
 * Fills a spinner with print-event statuses, where a null entry stands for all types. getView and
 * getDropDownView inflate their own layout when no row is recycled and keep a holder in the view's
 * tag. Both then pass the item to bindView, which writes the label into the android.R.id.text1
 * view. setDropDownViewResource is the only place dropDownResource is set, so it has to run before
 * the drop-down opens.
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
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class OrderPrintEventStatusAdapter extends ArrayAdapter<OrderPrintEvent.OrderPrintEventStatus> implements Constants {

    public static final String LOG_TAG = "OrderPrintEventStatusAdapter";

    public BistroActivity activity;
    public int resource;
    public int dropDownResource;

    /**
     * context must be a BistroActivity, since it is cast and then used for strings and the app
     * object. ArrayAdapter gets textViewResourceId as its layout, but both view methods are
     * overridden and inflate resourceId or dropDownResource instead.
     */
    public OrderPrintEventStatusAdapter(
            Context context,
            int resourceId,
            int textViewResourceId,
            List<OrderPrintEvent.OrderPrintEventStatus> printEventStatuses) {
        super(context, textViewResourceId, printEventStatuses);
        this.resource = resourceId;
        this.activity = (BistroActivity) context;
    }

    public void bindView(OrderPrintEvent.OrderPrintEventStatus paymentMethod, OrderStatusHolder holder) {
        // A null item is the catch-all choice and shows the all-types label in place of a status
        // name.
        if (paymentMethod == null) {
            holder.text.setText(activity.getString(R.string.fiscal_status_all_types));
            return;
        }
        // The label text comes from PBLStringUtils, given the status and the activity's app
        // object.
        holder.text.setText(PBLStringUtils.getOrderPrintEventStatusText(paymentMethod, activity.getApp()));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        OrderStatusHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(resource, parent, false);
            holder = initializeHolder(convertView);
        } else {
            // A recycled view already carries the holder that initializeHolder stored in its tag,
            // so only fresh views need findViewById.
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
        // Both row layouts need a TextView with id android.R.id.text1; otherwise holder.text is
        // null when bindView writes to it.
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
