/*
 * Shows orders in a spinner. Drop-down rows use a ButterKnife holder over spinner_item_booking,
 * and the closed spinner uses spinner_simple_view with a direct lookup. Both paths label an item
 * the same way: the placeholder "no order" text, the localized current-order text with its gross
 * total in parentheses when the id matches currentOrderId, and otherwise the order's transaction
 * id with its total. The listener supplies the app used for strings and money formatting.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;

public class OrdersSpinnerAdapter extends ArrayAdapter<Order> implements Constants {
    /**
     * Compared with equals against each order's id; when it is null, no order is labelled as
     * current.
     */
    public final UUID currentOrderId;
    public final OnGetAppListener listener;
    
    public OrdersSpinnerAdapter(final Context context, final OnGetAppListener listener, final List<Order> orders, final UUID currentOrderId) {
        super(context, R.layout.spinner_item_booking, orders);

        this.listener = listener;

        this.currentOrderId = currentOrderId;
    }

    @Override
    public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final Order order = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the attach flag is ignored and the inflated row itself is
            // returned.
            convertView = inflater.inflate(R.layout.spinner_item_booking, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        if (order == null)
            return convertView;

        // The no-order check comes before getId, so the placeholder order never has its id read.
        if (order.isNoOrder()) {
            holder.label.setText(R.string.order_null);
        } else {
            if (order.getId().equals(currentOrderId)) {
                // Produces text like "<current-order string> (<gross total as money>)".
                final String text = listener.getApp().getString(R.string.booking_reseravtion_current_order)
                        + String.format(" (%s)", PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), listener.getApp()));
                holder.label.setText(text);
            } else {
                holder.label.setText(order.getTransactionIdWithTotalPrice(listener.getApp()));
            }
        }

        return convertView;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_simple_view, null, true);
        }

        // The closed view looks up its label on every call instead of keeping a holder.
        TextView label = (TextView) convertView.findViewById(R.id.name_label);

        Order order = getItem(position);
        // A null item returns the view with whatever label it already had.
        if (order == null)
            return convertView;

        if (order.isNoOrder()) {
            label.setText(R.string.order_null);
        } else {
            if (order.getId().equals(currentOrderId)) {
                label.setText(listener.getApp().getString(R.string.booking_reseravtion_current_order)
                        + String.format(" (%s)", PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), listener.getApp())));
            } else {
                label.setText(order.getTransactionIdWithTotalPrice(listener.getApp()));
            }
        }
        return convertView;
    }
    
    /**
     * Caches the drop-down row's label so recycled rows skip the lookup.
     */
    public class ViewHolder {
        @BindView(R.id.name_label)
        TextView label;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
