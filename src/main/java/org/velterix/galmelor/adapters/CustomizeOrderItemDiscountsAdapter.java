/*
 * Shows a list of discounts, each row with its name and a value text from PBLStringUtils, and
 * marks the row that equals the discount the listener reports as selected. The listener is asked
 * on every getView call, so the selection lives with the caller and the adapter keeps no copy of
 * it.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;

public class CustomizeOrderItemDiscountsAdapter extends ArrayAdapter<Discount> implements Constants {

    @LayoutRes
    public int layoutResId; 
    /**
     * Queried for each drawn row and must be non-null, since getView calls it without a check.
     */
    public OnCustomizeOrderItemDiscountsAdapterListener listener;

    public interface OnCustomizeOrderItemDiscountsAdapterListener {

        Discount getSelectedDiscount();
    }

    public CustomizeOrderItemDiscountsAdapter(Context context, OnCustomizeOrderItemDiscountsAdapterListener listener, List<Discount> discountList, @LayoutRes int layoutResId) {
        super(context, layoutResId, discountList);
        this.listener = listener;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Discount discount = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the attach flag has no effect, and the inflated root is returned
            // unattached.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the row as it was, so a recycled row keeps its previous discount's
        // text.
        if (discount == null) {
            return convertView;
        }

        holder.nameLabel.setText(discount.getName());

        // A null selected discount selects no row, as equals returns false for null under its
        // contract.
        if (discount.equals(listener.getSelectedDiscount())) {
            holder.bodyLayout.setSelected(true);
        } else {
            holder.bodyLayout.setSelected(false);
        }

        holder.discountLabel.setText(PBLStringUtils.getDiscountValueText(discount.getCalculationsBase(), discount.getPercent(), discount.getAmount()));

        return convertView;
    }

    public class ViewHolder {

        @BindView(R.id.check_view)
        ImageView checkView; 

        @BindView(R.id.name_label)
        TextView nameLabel; 

        @BindView(R.id.discount_label)
        TextView discountLabel; 

        @BindView(R.id.body)
        LinearLayout bodyLayout;

        public ViewHolder(View layout) {
            ButterKnife.bind(this, layout);
        }
    }

}
