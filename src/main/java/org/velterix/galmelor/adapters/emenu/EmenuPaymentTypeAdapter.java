/*
 * Lists payment types as selectable rows, reusing the item-size row layout. The listener owns the
 * selection. getView asks it for the selected type to style each row as chosen or not. A click
 * stores the tapped row's type through the listener and calls notifyDataSetChanged, so every row
 * is redrawn against the new choice. Each row's ViewHolder, kept in the view tag, carries the
 * PaymentType the row currently shows.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class EmenuPaymentTypeAdapter extends ArrayAdapter<PaymentType> {

    public static final String LOG_TAG = "EmenuPaymentTypeAdapter";
    public final EmenuActivity activity;
    public final LayoutInflater inflater;
    public EmenuPaymentTypeAdapter.OnPaymentTypeEmenuAdapterListener listener;

    public EmenuPaymentTypeAdapter(EmenuActivity activity, EmenuPaymentTypeAdapter.OnPaymentTypeEmenuAdapterListener listener
            , List<PaymentType> paymentTypes) {
        // Resource 0 is given to the superclass; getView inflates listview_emenu_item_size itself.
        super(activity, 0, paymentTypes);
        this.activity = activity;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final PaymentType paymentType = this.getItem(position);
        EmenuPaymentTypeAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_emenu_item_size, parent, false);
            holder = new EmenuPaymentTypeAdapter.ViewHolder(convertView, paymentType);
            convertView.setTag(holder);
        } else {
            holder = (EmenuPaymentTypeAdapter.ViewHolder) convertView.getTag();
            // On reuse, the holder's type has to follow the new position. Otherwise a click on a
            // recycled row would select the type it showed before.
            holder.paymentType = paymentType;
        }
        // A null item returns the row unstyled, as freshly inflated or as last drawn.
        if (paymentType == null) return convertView;

        holder.sizeName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description), Typeface.NORMAL);
        holder.sizeName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
        // Types other than cash, credit_card and loyalty_card match none of the three branches and
        // keep the row's existing text.
        if (paymentType == PaymentType.cash)
            holder.sizeName.setText(activity.getString(R.string.pay_by_cash));
        else if (paymentType == PaymentType.credit_card)
            holder.sizeName.setText(activity.getString(R.string.pay_by_credit_card));
        else if (paymentType == PaymentType.loyalty_card)
            holder.sizeName.setText(activity.getString(R.string.pay_by_loyalty_card));

        holder.sizePrice.setVisibility(View.GONE);


        // Calling equals on the row's type works even when the listener has no selection yet. In
        // that case no row matches and all rows are drawn unselected.
        if (paymentType.equals(listener.getSelectedPaymentType())) {
            convertView.setBackgroundColor(PBLEmenuDisplayUtils.getActiveMainColor(activity));
            holder.checkView.setImageResource(R.drawable.emenu_selected);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_IN);
        } else {
            // The unselected branch sets the selector drawable again each time, because a recycled
            // view may still carry the solid color of a selected row.
            convertView.setBackground(ContextCompat.getDrawable(activity, R.drawable.selector_emenu_item));
            activity.createColorsMenuStates(convertView.getBackground());
            holder.checkView.setImageResource(R.drawable.emenu_plus);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(activity), PorterDuff.Mode.SRC_IN);
        }

        // The click handler takes the type from the tag, not from this position, so it reads
        // whatever the holder was last given.
        convertView.setOnClickListener(view -> {
            selectPaymentType(view);
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public final void selectPaymentType(View view) {
        // The clicked view must be a row whose tag holds a ViewHolder, as set in getView.
        EmenuPaymentTypeAdapter.ViewHolder holder = (EmenuPaymentTypeAdapter.ViewHolder) view.getTag();
        listener.setSelectedPaymentType(holder.paymentType);
        notifyDataSetChanged();
    }


    public interface OnPaymentTypeEmenuAdapterListener {
        PaymentType getSelectedPaymentType();

        void setSelectedPaymentType(PaymentType selectedPaymentType);
    }

    public static class ViewHolder {
        @BindView(R.id.size_name)
        TextView sizeName;
        @BindView(R.id.size_price)
        TextView sizePrice;
        @BindView(R.id.check_view)
        ImageView checkView;
        public PaymentType paymentType;

        public ViewHolder(View v, PaymentType paymentType) {
            ButterKnife.bind(this, v);
            this.paymentType = paymentType;
        }
    }

}
