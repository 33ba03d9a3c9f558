/*
 * Builds standalone rows for a client's open orders, inflating one fresh row per order with no
 * recycling. getView inflates the TM or regular row, and initializeHolder keeps the order and its
 * formatted transaction label in a holder tagged on the row along with the shared click listener.
 * bindOrder then shows the total, the creation date, the label and the order user's image. A click
 * hands the row's order to the selection listener given at construction.
 */
package org.velterix.galmelor.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnClientOpenOrderSelectedListener;

public class ClientOpenOrdersAdapter {
    public class ClientOpenOrderHolder {
        protected TextView             textPrice;
        protected TextView			   textTransaction;
        protected TextView             textDate;
        protected CircularImageView    imageView;
        protected double grossPrice;
        protected String transactionId;
        protected Order order;
    }
    public final BistroActivity       activity;
    public final LayoutInflater       layoutInflater;
    
	/**
	 * Receives the Order object held in the clicked row's holder.
	 */
	public final OnClientOpenOrderSelectedListener selectionListener;
    
    /**
     * Created once at class load in the default locale of that moment, and shared by every
     * instance.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            try {
            	ClientOpenOrderHolder holder = (ClientOpenOrderHolder) v.getTag();
            	// Exceptions from the listener are caught and only logged, so a failed selection
            	// leaves the screen as it is.
            	selectionListener.onClientOpenOrderSelected(holder.order);
            } catch (Exception ex) {
                Log.e(ClientOpenOrdersAdapter.class.getSimpleName(), ex.toString(), ex);
            }
        }
    };
    
    public ClientOpenOrdersAdapter(BistroActivity context, OnClientOpenOrderSelectedListener selectionListener) {
        layoutInflater = LayoutInflater.from(context);
        activity = context;
        this.selectionListener = selectionListener;
    }

    public final void bindOrder(Order order, ClientOpenOrderHolder holder) {
        holder.textPrice.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), activity.getApp()));
        // Shows the creation date, so the row's paid field holds the time the order was opened.
        holder.textDate.setText(dateFormat.format(order.getCreatedAt()));
        // Must run after initializeHolder so that transactionId is already set, and getView keeps
        // that order.
        holder.textTransaction.setText(holder.transactionId);
        PBLDisplayUtils.displayImage(order.getUser().getImageMediumPath(), holder.imageView, ImageType.USER, activity.getApp());
    }
    
    public View getSeparator() {
        // Reuses the deposit separator layout, inflated without a parent for the caller to insert.
        return layoutInflater.inflate(R.layout.deposit_separator, null, false);
    }
    
    public View getView(Order order) {
        View res = layoutInflater.inflate(activity.isTm() ? R.layout.client_open_order_row_tm : R.layout.client_open_order_row, null, false);
        ClientOpenOrderHolder holder = initializeHolder(res, order);
        bindOrder(order, holder);
        return res;
    }
        
    public ClientOpenOrderHolder initializeHolder(View view, Order order) {
        ClientOpenOrderHolder holder = new ClientOpenOrderHolder();
        holder.textPrice = (TextView) view.findViewById(R.id.price);
        holder.textTransaction = (TextView) view.findViewById(R.id.transaction_id);
        holder.textDate = (TextView) view.findViewById(R.id.paid);
        holder.imageView = (CircularImageView) view.findViewById(R.id.user_cashier_image);
        holder.order = order;
        holder.grossPrice = order.getGrossPriceTotal();
        // Locale.US keeps the number in ASCII digits, so terminal short id B with order number 7
        // gives "#B 7".
        holder.transactionId = String.format(Locale.US, "#%s %d", order.getTerminalShortId(), order.getOrderNo());
        view.setTag(holder);
        view.setOnClickListener(clickListener);
        return holder;
    }
}
